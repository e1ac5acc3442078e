package ru.pelraro.logic.share;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Offers the intent to the handlers in the order they were added; each that takes it fills its
 * part of the shared builder (the text, the files). An intent no handler takes goes to the
 * can't-process handler.
 */
public class MailIntentProcessor implements IntentProcessor {

    private final NewMailParameters.Builder builder;
    private final AppIntentHandler cantProcessHandler;
    private final List<AppIntentHandler> handlers = new ArrayList<>();

    public MailIntentProcessor(NewMailParameters.Builder builder, AppIntentHandler cantProcessHandler) {
        this.builder = builder;
        this.cantProcessHandler = cantProcessHandler;
    }

    public void addHandler(AppIntentHandler handler) {
        handlers.add(handler);
    }

    protected NewMailParameters.Builder getBuilder() {
        return builder;
    }

    @Override
    public NewMailParameters process(Intent intent) {
        if (!handle(intent)) {
            cantProcessHandler.handleIntent(intent);
        }
        return builder.build();
    }

    private boolean handle(Intent intent) {
        boolean handled = false;
        for (AppIntentHandler handler : handlers) {
            handled |= handler.handleIntent(intent);
        }
        return handled;
    }
}
