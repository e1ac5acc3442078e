/*
 * Registers HtmlFormatter lazily. createHtmlFormatter passes the application both directly and
 * wrapped in a new HtmlFormatter.FormatterParams, and neither object is built before the first
 * lookup.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.logic.content.HtmlFormatter;

/**
 * Lazy, so the link rules of the formatter are read from the configuration on first lookup rather
 * than at start.
 */
class SetUpHtmlFormatter extends SetUpServiceLazy<HtmlFormatter> {

    protected SetUpHtmlFormatter() {
        super(HtmlFormatter.class);
    }

    public HtmlFormatter createHtmlFormatter(MailApplication application) {
        return new HtmlFormatter(application, new HtmlFormatter.FormatterParams(application));
    }

    @Override
    public HtmlFormatter create(MailApplication application) {
        return createHtmlFormatter(application);
    }
}
