/*
 * Copies a contact's photo from the device address book into a caller-supplied output stream,
 * running on the IPC executor. The image parameters' file name is treated as an email.
 * getContactId validates it and looks up the contact id through the Email content lookup URI, then
 * openContactPhoto opens that contact's photo stream. copyStream pipes it byte by byte into
 * outputStream and closes both streams. Success yields OK with a Result carrying an expiry one day
 * ahead; a missing contacts app, missing photo, invalid email, unknown contact or IO failure
 * yields ERROR.
 */
package ru.pelraro.imageloader.cmd;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.imageloader.ImageParameters;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.InstallationChecker;
import ru.pelraro.utils.safeutils.BaseRequestImpl;

@LogConfig(logTag = "LoadAvatarFromLocalAdressbookCommand", logLevel = Level.D)
public class LoadAvatarFromLocalAdressbookCommand extends Command {

    private static final Log log = Log.getLog(LoadAvatarFromLocalAdressbookCommand.class);

    private final Context context;
    /**
     * copyStream closes this stream after copying, even when the copy fails partway, so the caller
     * cannot keep writing to it after a run that reached the copy.
     */
    private OutputStream outputStream;

    @Override
    protected Object onExecute(ExecutorSelector executorSelector) {
        return loadAvatar(executorSelector);
    }

    public LoadAvatarFromLocalAdressbookCommand(OutputStream outputStream, Context context, ImageParameters params) {
        super(params);
        this.context = context;
        this.outputStream = outputStream;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector executorSelector) {
        return executorSelector.getExecutor("IPC");
    }

    /**
     * The caught lookup and IO failures are only logged at debug level and fall through to ERROR,
     * the same result as a missing contacts app or a contact without a photo.
     */
    protected CommandStatus<?> loadAvatar(ExecutorSelector executorSelector) {
        InputStream photoIS = null;
        try {
            if (InstallationChecker.isContactsAppInstalled(context)) {
                photoIS = openContactPhoto(getContactId());
                if(photoIS != null) {
                    copyStream(photoIS);
                    return new CommandStatus.OK<Result>(new Result(getExpiryDate()));
                }
            }
        } catch (ContactNotFoundException | IOException | IllegalArgumentException e) {
            log.d(e.getMessage());
        }
        return new CommandStatus.ERROR<>();
    }

    private boolean isValidEmail(String email) {
        // A null or empty email is rejected here before the credential check is consulted.
        if (TextUtils.isEmpty(email)) {
            return false;
        }
        // The credential check receives the email together with a fixed non-empty password string.
        return Authenticator.isValidCredentials(email, "noempty_password");
    }

    /**
     * Throws IllegalArgumentException for an invalid email, and ContactNotFoundException when the
     * lookup gives no cursor or no rows. Otherwise it returns column 0 of the first row, which is
     * contact_id, the only projected column.
     */
    protected long getContactId() throws ContactNotFoundException, IllegalArgumentException {

        if (!isValidEmail(((ImageParameters) getParams()).getFileName())) {
            throw new IllegalArgumentException("invalid email:" + ((ImageParameters) getParams()).getFileName());
        }

        Cursor contactLookupCursor = null;
        try {
            // The email is URI-encoded before being appended, so characters such as @ or + stay
            // inside one path segment.
            contactLookupCursor = queryContact(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_LOOKUP_URI,
                    Uri.encode(((ImageParameters) getParams()).getFileName())));

            if (contactLookupCursor != null && contactLookupCursor.moveToFirst()) {
                Long identity = contactLookupCursor.getLong(0);
                log.d("CONTACT ID =" + identity + "   >" + ((ImageParameters) getParams()).getFileName());
                return identity;
            }

        } finally {
            if (contactLookupCursor != null) {
                contactLookupCursor.close();
            }
        }

        throw new ContactNotFoundException("not find id for this email:" + ((ImageParameters) getParams()).getFileName());
    }

    @Nullable
    private Cursor queryContact(final Uri uri) {
        // The query runs through BaseRequestImpl with null as its error fallback. getContactId
        // turns any null cursor into ContactNotFoundException.
        return new BaseRequestImpl<Cursor, ContentResolver>(context.getContentResolver()) {

            @Override
            protected Cursor executeWith(ContentResolver contentResolver) {
                return contentResolver.query(uri, new String[]{"contact_id"},
                        null, null, null);
            }
        }.onErrorReturn2(null)
            .execute();
    }

    private InputStream openContactPhoto(long contactId) {
        // openContactPhotoInputStream returns null when the contact has no photo, and loadAvatar
        // treats that as an error.
        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        return ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), uri);
    }

    private void copyStream(InputStream input)
            throws IOException {

        // Reads and writes one byte at a time until read returns -1. Both streams are closed in
        // finally whether or not the copy succeeds, and close failures are only printed.
        try {
            int read;
            while ((read = input.read()) != -1) {
                outputStream.write(read);
            }
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Expiry is the current time plus one calendar day; a run at 10:00 on the 5th of a month
     * expires at 10:00 on the 6th.
     */
    private Date getExpiryDate() {
        Calendar date = Calendar.getInstance();
        date.setTime(new Date());
        date.add(Calendar.DAY_OF_MONTH, 1);
        return date.getTime();
    }

    public static class ContactNotFoundException extends Exception {
        public ContactNotFoundException(String detailMessage) {
            super(detailMessage);
        }
    }

    /**
     * The date is copied on the way in and on the way out, so no holder can change the stored
     * expiry.
     */
    public static class Result {
        @NonNull
        private final Date date;

        public Result(@NonNull Date date) {
            this.date = new Date(date.getTime());
        }

        public Date getDate() {
            return new Date(date.getTime());
        }
    }

}
