/*
 * Registers MarkdownTextCompiler lazily. On its first lookup, createMarkdownTextCompiler locates
 * the VariableParser and passes it to the compiler's constructor. Because that lookup happens at
 * build time, the parser needs to be registered only before the compiler's first lookup.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.logic.markdown.MarkdownTextCompiler;
import ru.pelraro.logic.markdown.parser.VariableParser;
import ru.pelraro.utils.Locator;

/**
 * Lazy; the compiler takes the VariableParser registered by SetUpVariableParser.
 */
class SetUpMarkdownTextCompiler extends SetUpServiceLazy<MarkdownTextCompiler> {

    protected SetUpMarkdownTextCompiler() {
        super(MarkdownTextCompiler.class);
    }

    public MarkdownTextCompiler createMarkdownTextCompiler(MailApplication application) {
        return new MarkdownTextCompiler(Locator.locate(application, VariableParser.class));
    }

    @Override
    public MarkdownTextCompiler create(MailApplication application) {
        return createMarkdownTextCompiler(application);
    }
}
