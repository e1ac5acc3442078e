/*
 * Loads an avatar into memory and records its cache metadata for later reads. downloadToStream
 * fetches a preview from the server, either through an authorized command in the mailbox context
 * of the account named by the tag, or without cookies when there is no tag. When the server marks
 * the image as not an avatar and contact reading is granted, a picture from the address book
 * replaces it. The expiry date, etag, max age and local flag are held in fields set during
 * downloadToStream, so the getters mean something only after it has run.
 */
package ru.pelraro.imageloader.downloader;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import ru.pelraro.MailApplication;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.imageloader.ImageDownloader;
import ru.pelraro.imageloader.ImageParameters;
import ru.pelraro.imageloader.cmd.LoadAvatarFromLocalAdressbookCommand;
import ru.pelraro.imageloader.cmd.LoadPreviewCommand;
import ru.pelraro.imageloader.cmd.LoadPreviewCommandWithoutCookie;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ObservableFuture;
import ru.pelraro.serverapi.AuthorizedCommandImpl;
import ru.pelraro.serverapi.ServerCommandBase;
import ru.pelraro.ui.fragments.settings.SettingsActivity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.streams.AbstractByteArrayOutputStreamWrapper;

@LogConfig(logTag = "AvatarDownloader", logLevel = Level.D)
public class AvatarDownloader implements ImageDownloader {

    private static final Log log = Log.getLog(AvatarDownloader.class);
    /**
     * Set from the server result or from the address book result; it stays null if neither is
     * used, and then getExpiredDate throws.
     */
    private Date expiredDate = null;
    /**
     * True only after an address book picture has replaced the server image.
     */
    private boolean localAvatar = false;
    /**
     * etag and maxAge are set only on the server path; on the address book path they keep whatever
     * they held before.
     */
    private String etag = null;
    private long maxAge = 0;


    /**
     * Parameters given at construction. Their tag selects the account and they feed the address
     * book lookup, apart from the parameters passed to downloadToStream.
     */
    private final ImageParameters parameters;
    /**
     * Wait limit for the server command; 0 means wait with no limit.
     */
    private final long timeoutMs;

    public AvatarDownloader(ImageParameters parameter, long timeoutMs) {
        this.parameters = parameter;
        this.timeoutMs = timeoutMs;
    }

    /**
     * Runs the preview command and waits for it, returning its status, or null when the wait is
     * interrupted or times out; an ExecutionException is rethrown wrapped in a RuntimeException.
     */
    private CommandStatus<?> loadPreview(ImageParameters parameters,
                                         Context context,
                                         ByteArrayOutputStream os,
                                         MailboxContext mailboxContext) {
        log.d("Params : " + parameters);
        log.d("Params Current Acc: " + parameters.getTag());
        log.d("Params Avatar Email: " + parameters.getFileName());

        final RequestArbiter arbiter = Locator.locate(context, RequestArbiter.class);
        try {
            // The branch depends on the tag of the constructor's parameters, while both commands
            // are built from the parameters argument.
            if (this.parameters.getTag() != null) {

                MailboxContext accountMailboxContext = resolveMailboxContext(context, mailboxContext);

                LoadPreviewCommand loadCommand = accountMailboxContext.getTransport().loadPreview(context, accountMailboxContext, parameters, os);

                AuthorizedCommandImpl command = AuthorizedCommandImpl.create(context, MailboxContextUtil.getLogin(accountMailboxContext), MailboxContextUtil.asFolderState(accountMailboxContext), loadCommand);
                ObservableFuture<?> promise = command.execute(arbiter);
                CommandStatus<?> status = (CommandStatus<?>) getWithTimeout(promise);

                log.d("LoadPreviewCommand executed: " + status);
                return status;
            } else {
                // Without a tag, the request goes out without cookies but still carries the
                // current login, the folder state and the preview size from settings.
                ObservableFuture<?> promise = new LoadPreviewCommandWithoutCookie(
                        os, context,
                        new LoadPreviewCommand.Params(parameters.getUrl(), parameters.getEtag(), parameters.getMaxAge(), MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext)),
                        SettingsActivity.getPreviewSize(context)
                ).execute(arbiter);

                CommandStatus<?> status = (CommandStatus<?>) getWithTimeout(promise);
                log.d("LoadPreviewCommand without cookie executed: " + status);
                return status;
            }
        } catch (InterruptedException | TimeoutException unused) {
            log.w("Interrupted or Timeout, data = " + parameters);
            return null;
        } catch (ExecutionException e) {
            log.e("Failed while loading avatar, data = " + parameters, e);
            throw new RuntimeException(e);
        }
    }

    private <R> R getWithTimeout(ObservableFuture<R> promise) throws ExecutionException, InterruptedException, TimeoutException {
        if (timeoutMs == 0) {
            return promise.get();
        } else {
            return promise.get(timeoutMs, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Reads the contact picture for the constructor's parameters into os. It waits with no
     * timeout, unlike loadPreview, and returns null if interrupted.
     */
    private CommandStatus<?> loadFromAddressBook(Context context, ByteArrayOutputStream os) {
        LoadAvatarFromLocalAdressbookCommand cmd = new LoadAvatarFromLocalAdressbookCommand(os, context, parameters);
        ObservableFuture<?> promise = cmd.execute(Locator.locate(context, RequestArbiter.class));
        try {
            return (CommandStatus<?>) promise.get();
        } catch (InterruptedException ignored) {
            return null;
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public ImageDownloader.Result downloadToStream(ImageParameters parameters,
                                                   Context context, int width, int height) {
        final MailApplication application = (MailApplication) context.getApplicationContext();

        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        CommandStatus<?> status = loadPreview(parameters, context, byteArrayOS, application.getMailboxContext());

        // NOT_MODIFIED counts as success alongside OK; in both cases the status data is read below
        // as a LoadPreviewCommand.Result.
        boolean success = ServerCommandBase.statusOK(status) || status instanceof CommandStatus.NOT_MODIFIED;
        // Receives the bytes that are returned; it stays empty when the load failed, so a failed
        // result carries an empty stream.
        AbstractByteArrayOutputStreamWrapper.Default copy = createOutputWrapper();

        if (success) {
            LoadPreviewCommand.Result result = (LoadPreviewCommand.Result) status.getData();
            // The address book is consulted only when the server result is flagged as not an
            // avatar and READ_CONTACTS is granted.
            if (!result.isAvatar() && Permission.READ_CONTACTS.isGranted(context)) {
                ByteArrayOutputStream localAvatar = new ByteArrayOutputStream();
                CommandStatus<?> localStatus = loadFromAddressBook(context, localAvatar);
                if (ServerCommandBase.statusOK(localStatus)) {
                    LoadAvatarFromLocalAdressbookCommand.Result avatarResult = (LoadAvatarFromLocalAdressbookCommand.Result) ((CommandStatus.OK)localStatus).getData();
                    // On a successful copy the server bytes are dropped and the address book
                    // picture is returned with its date; if the copy fails, control falls through
                    // and the server data is stored instead.
                    if (copyAvatarData(copy, byteArrayOS, localAvatar)) {
                        expiredDate = avatarResult.getDate();
                        this.localAvatar = true;
                        return new ImageDownloader.Result(true, copy.toInputStream());
                    }
                }
            }

            // The server metadata is recorded before the bytes are copied, so it is set even if
            // the copy then fails.
            maxAge = result.getMaxAge();
            etag = result.getEtag();
            expiredDate = result.getExpiredDate();
            success = writeStreamTo(copy, byteArrayOS);
        }
        return new ImageDownloader.Result(success, copy.toInputStream());
    }

    private AbstractByteArrayOutputStreamWrapper.Default createOutputWrapper() {
        return new AbstractByteArrayOutputStreamWrapper.Default(new ByteArrayOutputStream());
    }

    /**
     * Copies the whole buffer into outputStream and closes both streams in every case; returns
     * false only on an IOException from the copy.
     */
    private boolean writeStreamTo(OutputStream outputStream, ByteArrayOutputStream stream) {
        try {
            stream.writeTo(outputStream);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes only the source into the destination; the replaced stream is just closed.
     */
    private boolean copyAvatarData(AbstractByteArrayOutputStreamWrapper destination, ByteArrayOutputStream replaced,
                                   ByteArrayOutputStream source) {
        // All three streams are closed in finally, destination included, so the caller calls
        // toInputStream on an already closed wrapper.
        try {
            source.writeTo(destination);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (replaced != null) {
                try {
                    replaced.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (source != null) {
                try {
                    source.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (destination != null) {
                try {
                    destination.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Throws IllegalStateException until a load has set a date; the returned Date is a clone, so
     * callers cannot change the stored one.
     */
    @Override
    public Date getExpiredDate() {
        if (expiredDate == null)
            throw new IllegalStateException("run getExpiredDate() if load status == ok");
        else
            return (Date) expiredDate.clone();
    }

    @Override
    public boolean isLocalAvatar() {
        return localAvatar;
    }

    @Override
    public long getMaxAge() {
        return maxAge;
    }

    @Override
    public String getEtag() {
        return etag;
    }

    private MailboxContext resolveMailboxContext(Context context, MailboxContext mailboxContext) {
        // A new context is built from the stored profile only when the tag names a different login
        // that is not unauthorized. For example, current login A with tag B for a signed-in
        // account gives B's context, while tag A keeps the current one.
        if (!mailboxContext.getProfile().getLogin().equals(parameters.getTag()) &&
                (!MailboxProfile.isUnauthorized(parameters.getTag(), Authenticator.getAccountManagerWrapper(context)))) {
            final MailboxProfile profile = CommonDataManager.getInstance(context).getProfileByLogin(parameters.getTag());
            return new BaseMailboxContext(profile);
        } else {
            return mailboxContext;
        }
    }
}
