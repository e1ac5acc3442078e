/*
 * Loads an image preview like its cookie-less parent, but builds request URLs without
 * platform-specific parameters or a signature. getHostProvider wraps the inherited provider. The
 * URL builder and user agent come from it unchanged, while the two calls that would add platform
 * parameters and sign the URI do nothing.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.net.Uri;

import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.imageloader.cmd.LoadPreviewCommand;
import ru.pelraro.imageloader.cmd.LoadPreviewCommandWithoutCookie;
import ru.pelraro.network.HostProvider;

public class LoadPreviewWithoutSign extends LoadPreviewCommandWithoutCookie {

    /**
     * Mirrors the parent constructor; the variant below also takes an OutputStream and hands it to
     * the parent.
     */
    public LoadPreviewWithoutSign(Context context, LoadPreviewCommand.Params params, int requiredThumbWidth) {
        super(context, params, requiredThumbWidth);
    }

    public LoadPreviewWithoutSign(OutputStream outputStream, Context context, LoadPreviewCommand.Params params, int requiredThumbWidth) {
        super(outputStream, context, params, requiredThumbWidth);
    }

    @NotNull
    @Override
    protected HostProvider getHostProvider() {
        // A new wrapper is made on every call, around whatever the parent provider returns at that
        // moment.
        return new NoSignHostProvider(super.getHostProvider());
    }

    /**
     * Decorator over another HostProvider; only the URL builder and the user agent pass through.
     */
    private static class NoSignHostProvider implements HostProvider {
        private HostProvider delegate;

        private NoSignHostProvider(HostProvider delegate) {
            this.delegate = delegate;
        }

        @Override
        public Uri.Builder getUrlBuilder() {
            return delegate.getUrlBuilder();
        }

        @Override
        public String getUserAgent() {
            return delegate.getUserAgent();
        }

        @Override
        public void getPlatformSpecificParams(Uri.Builder uriBuilder) {
            // Do nothing...
        }

        @Override
        public void sign(Uri.Builder uriBuilder, SignCreator signCreator) {
            // Do nothing...
        }
    }
}
