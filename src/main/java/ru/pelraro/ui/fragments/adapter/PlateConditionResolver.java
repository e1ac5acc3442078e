/*
 * Evaluates one condition clause against a variable's typed value as a Variable.VariableVisitor.
 * The condition's operand arrives as a string and is read as an int, a regular expression or a
 * boolean, depending on which visit method the variable calls. Each visit method returns the
 * Boolean outcome of the matching compare method. An operand that cannot be read, or a clause the
 * type does not support, raises VariableFormatException.
 */
package ru.pelraro.ui.fragments.adapter;

import android.text.TextUtils;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import ru.pelraro.logic.markdown.Condition;
import ru.pelraro.logic.markdown.variable.Variable;
import ru.pelraro.logic.markdown.variable.VariableFormatException;

public class PlateConditionResolver implements Variable.VariableVisitor {

    /**
     * The operand and the comparison, both fixed at construction; the variable's own value arrives
     * through the visit methods.
     */
    private final String value;
    private final Condition.Clause clause;

    @Override
    public Object visitInt(int value) throws VariableFormatException {
        return compareInt(value);
    }

    @Override
    public Object visitString(String value) throws VariableFormatException {
        return matchesString(value);
    }

    @Override
    public Object visitBoolean(boolean value) throws VariableFormatException {
        return compareBoolean(value);
    }

    public PlateConditionResolver(final String value, final Condition.Clause clause) {
        this.value = value;
        this.clause = clause;
    }

    public Boolean compareInt(final int resourceValue) throws VariableFormatException {
            try {
                // Example: value "10", clause GREATER, resourceValue 12 gives true; value "abc"
                // (or null) makes parseInt throw and is rethrown as "not a number".
                final int intValue = Integer.parseInt(value);
                switch (clause) {
                    case GREATER:
                        return resourceValue > intValue;
                    case LESS:
                        return resourceValue < intValue;
                    case EQUAL:
                        return resourceValue == intValue;
                    case NOT_EQUAL:
                        return resourceValue != intValue;
                    case GREATER_OR_EQUAL:
                        return resourceValue >= intValue;
                    case LESS_OR_EQUAL:
                        return resourceValue <= intValue;
                    default:
                        // This exception is not a NumberFormatException, so it passes through the
                        // catch below unchanged.
                        throw new VariableFormatException("Unsupported clause " + clause);
                }
            } catch (NumberFormatException e) {
                throw new VariableFormatException("Value '" + value + "' is not a number");
        }
    }

    public Boolean matchesString(final String resourceValue) throws VariableFormatException {
        // A variable holding "undefined" fails every string condition, including not-equal, before
        // the clause is even checked.
        if (TextUtils.equals(resourceValue, "undefined")) {
            return false;
        }
        switch (clause.ordinal()) {
            case 2: // equal
                return TextUtils.equals(resourceValue, value);
            case 3: // not equal
                return !TextUtils.equals(resourceValue, value);
            case 6: // regular expression match
                try {
                    final Pattern pattern = Pattern.compile(value);
                    // matches() needs the whole value to match: pattern "a.*" matches "abc", but
                    // pattern "b" does not. The pattern is compiled on each call.
                    return pattern.matcher(resourceValue).matches();
                } catch (PatternSyntaxException e) {
                    throw new VariableFormatException("Pattern syntax error: " + e.getMessage());
                }
            default:
                throw new VariableFormatException("Unsupported clause " + clause);
        }
    }

    public Boolean compareBoolean(final boolean resourceValue) throws VariableFormatException {
        // Boolean.valueOf yields true only for "true" in any letter case; anything else, null
        // included, counts as false, so "yes" with NOT_EQUAL against false gives false.
        final boolean boolValue = Boolean.valueOf(value);

        switch (clause) {
            case EQUAL:
                return boolValue == resourceValue;
            case NOT_EQUAL:
                return boolValue != resourceValue;
            default:
                throw new VariableFormatException("Unsupported clause " + clause);
        }
    }
}
