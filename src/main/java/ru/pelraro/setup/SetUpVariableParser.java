/*
 * Registers the variable parser under the VariableParser interface, so lookups get a
 * CompositeVariableParser built with the application; create delegates to createVariableParser,
 * which passes the application on to it.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.logic.markdown.parser.CompositeVariableParser;
import ru.pelraro.logic.markdown.parser.VariableParser;

/**
 * Lazy, so the variable parsers are built on first lookup.
 */
class SetUpVariableParser extends SetUpServiceLazy<VariableParser> {

    protected SetUpVariableParser() {
        super(VariableParser.class);
    }

    public VariableParser createVariableParser(MailApplication application) {
        return new CompositeVariableParser(application);
    }

    @Override
    public VariableParser create(MailApplication application) {
        return createVariableParser(application);
    }
}
