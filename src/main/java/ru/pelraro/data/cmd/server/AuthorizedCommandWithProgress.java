/*
 * Abstract authorized group for the mailbox's account whose progress reports reach the listener it
 * was made with. Being a ProgressListener itself, it can be handed to a request as that request's
 * listener, and updateProgress then forwards each report unchanged. isWrapper returns true, so the
 * group takes the result of the request it wraps.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import androidx.annotation.Nullable;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.ProgressListener;
import ru.pelraro.serverapi.AuthorizedCommandImpl;

/**
 * An authorized group of the mailbox's account that hands the progress its commands report on to
 * the listener it was made with.
 */
public abstract class AuthorizedCommandWithProgress<T> extends AuthorizedCommandImpl<Object> implements ProgressListener<T> {

    @Nullable
    private final ProgressListener<T> progressListener;

    protected AuthorizedCommandWithProgress(Context context, MailboxContext mailboxContext, boolean requestParams,
                                            @Nullable ProgressListener<T> progressListener) {
        // Login and folder state come from the mailbox context; requestParams is passed on to the
        // base unchanged.
        super(context, requestParams, MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
        this.progressListener = progressListener;
    }

    /**
     * The group wraps the request it reports the progress of: the request's result is its own.
     */
    @Override
    protected boolean isWrapper() {
        return true;
    }

    @Override
    public void updateProgress(T progress) {
        // With no listener, reports are dropped.
        if (progressListener != null) {
            progressListener.updateProgress(progress);
        }
    }
}
