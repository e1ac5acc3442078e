/*
 * Runs the same in-memory authorized load as its parent, but gets the command from the transport's
 * loadImagePreview instead of loadPreview; the rest of the flow is inherited unchanged.
 */
package ru.pelraro.imageloader.downloader;

import android.content.Context;

import java.io.OutputStream;

import ru.pelraro.imageloader.ImageParameters;
import ru.pelraro.imageloader.cmd.LoadPreviewCommand;
import ru.pelraro.logic.content.MailboxContext;

public class CommonImageDownloaderTornado extends CommonImageDownloader {

    @Override
    protected LoadPreviewCommand createLoadCommand(MailboxContext mailboxContext, Context context, ImageParameters parameters, OutputStream outputStream) {
        return mailboxContext.getTransport().loadImagePreview(context, mailboxContext, parameters, outputStream);
    }

}
