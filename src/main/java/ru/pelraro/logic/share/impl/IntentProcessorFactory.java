/*
 * Builds the two kinds of intent processor with the same set of handlers. Each factory call
 * creates one fresh builder and hands that single instance to the processor, to its
 * DefaultCantProcessHandler and to every registered handler, so whichever handler runs writes into
 * the builder the processor holds. The two methods differ only in the processor class, and the
 * to-myself variant also takes the context.
 */
package ru.pelraro.logic.share.impl;

import android.content.Context;

import ru.pelraro.logic.share.IntentProcessor;
import ru.pelraro.logic.share.MailIntentProcessor;
import ru.pelraro.logic.share.MailToMyselfIntentProcessor;
import ru.pelraro.logic.share.NewMailParameters;

public class IntentProcessorFactory {

    public static IntentProcessor createMailProcessor(Context context) {
        NewMailParameters.Builder builder = new NewMailParameters.Builder();
        MailIntentProcessor intentProcessor = new MailIntentProcessor(builder,
                new DefaultCantProcessHandler(builder, context));
        registerHandlers(context, builder, intentProcessor);
        return intentProcessor;
    }

    public static IntentProcessor createMailToMyselfProcessor(Context context) {
        NewMailParameters.Builder builder = new NewMailParameters.Builder();
        MailToMyselfIntentProcessor intentProcessor = new MailToMyselfIntentProcessor(context, builder,
                new DefaultCantProcessHandler(builder, context));
        registerHandlers(context, builder, intentProcessor);
        return intentProcessor;
    }

    /**
     * Handlers are added in this fixed order, with DefaultSendHandler last. The two cursor
     * handlers split content URIs by authority through isPicasaUri, so at most one of them accepts
     * a given URI.
     */
    private static void registerHandlers(Context context, NewMailParameters.Builder builder, MailIntentProcessor mIntentProcessor) {
        mIntentProcessor.addHandler(new DefaultTextShareIntentHandler(builder, context));
        mIntentProcessor.addHandler(new FlipboardShareHandler(builder, context));
        mIntentProcessor.addHandler(new DefaultAttachHandler(builder, context));
        mIntentProcessor.addHandler(new KommersntHandler(builder, context));
        mIntentProcessor.addHandler(new FileManagerShareHandler(builder, context));
        mIntentProcessor.addHandler(new SelectAttachHandlerCursor(builder, context));
        mIntentProcessor.addHandler(new SelectAttachHandlerCursorPicasa(builder, context));
        mIntentProcessor.addHandler(new SelectAttachHandlerFile(builder, context));
        mIntentProcessor.addHandler(new DefaultSendHandler(builder, context));
    }
}
