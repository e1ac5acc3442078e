/*
 * Holds one comparison, a variable name, a clause and a value, as an immutable Serializable object
 * whose equals and hashCode compare all three fields. Operator strings such as ">=" or "match"
 * become the Clause enum through mapClause, either via the String constructor or by calling it
 * directly.
 */
package ru.pelraro.logic.markdown;

import java.io.Serializable;

public class Condition implements Serializable {

    public static final String UNDEFINED = "undefined";

    private final String mVariable;
    private final Clause mClause;
    private final String mValue;

    /**
     * Maps the clause before delegating, so an unknown clause string gives a Condition with a null
     * clause rather than an exception. A null clause string makes the switch in mapClause throw
     * NullPointerException.
     */
    public Condition(String variable, String clause, String value) {
       this(variable, mapClause(clause), value);
    }

    public Condition(String variable, Clause clause, String value) {
        mVariable = variable;
        mClause = clause;
        mValue = value;
    }

    public String getVariable() {
        return mVariable;
    }

    public Clause getClause() {
        return mClause;
    }

    public String getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return "Condition{" +
                "mVariable='" + mVariable + '\'' +
                ", mClause='" + mClause + '\'' +
                ", mValue='" + mValue + '\'' +
                '}';
    }

    public enum Clause {
        GREATER,
        LESS,
        EQUAL,
        NOT_EQUAL,
        GREATER_OR_EQUAL,
        LESS_OR_EQUAL,
        MATCH
    }

    /**
     * Only these seven exact spellings are mapped; anything else, such as "=" or "MATCH", returns
     * null. Example: mapClause("<=") gives LESS_OR_EQUAL.
     */
    public static Clause mapClause(String clause) {
        switch (clause) {
            case ">":
                return Clause.GREATER;
            case "<":
                return Clause.LESS;
            case "==":
                return Clause.EQUAL;
            case "!=":
                return Clause.NOT_EQUAL;
            case ">=":
                return Clause.GREATER_OR_EQUAL;
            case "<=":
                return Clause.LESS_OR_EQUAL;
            case "match":
                return Clause.MATCH;
            default:
                return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Condition)) return false;

        Condition condition = (Condition) o;

        // Two null variables count as equal; a null and a non-null do not.
        if (mVariable != null ? !mVariable.equals(condition.mVariable) : condition.mVariable != null) return false;
        if (mClause != condition.mClause) return false;
        return mValue != null ? mValue.equals(condition.mValue) : condition.mValue == null;

    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, with 0 for nulls, so equal conditions hash
        // equally.
        int result = mVariable != null ? mVariable.hashCode() : 0;
        result = 31 * result + (mClause != null ? mClause.hashCode() : 0);
        result = 31 * result + (mValue != null ? mValue.hashCode() : 0);
        return result;
    }
}
