/*
 * Chooses and opens a new PDF file in the storage root, named after the message subject. It falls
 * back to a default name when the subject is empty or its file cannot be opened. openDescriptor
 * returns a write-only descriptor, possibly null, and records the file's folder.
 * getOutputDirectory reads null until openDescriptor has run.
 */
package ru.pelraro.util.printing;

import android.content.Context;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.my.mail.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import ru.pelraro.logic.content.AttachmentHelper;
import ru.pelraro.util.DirectoryRepository;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag ="OutFileFactory")
public class OutFileFactory {

    private static final Log LOG = Log.getLog(OutFileFactory.class);

    private final Context context;
    private final String subject;

    /**
     * Set by openDescriptor even when no descriptor could be opened.
     */
    private String outputDirectory;

    public OutFileFactory(String mailMessageSubject, Context context) {
        subject = mailMessageSubject;
        this.context = context;
    }

    public ParcelFileDescriptor openDescriptor() {
        String sanitizedSubject = sanitizeName(subject);
        // A subject made up only of removed characters sanitizes to an empty string and takes the
        // default name.
        File file = createFile(!TextUtils.isEmpty(sanitizedSubject)
                ? uniqueFileName(buildFileName(sanitizedSubject)) : uniqueFileName(defaultFileName()));
        ParcelFileDescriptor fileDescriptor = null;
        try {
            fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_WRITE_ONLY);
        } catch (FileNotFoundException e) {
            LOG.d("error creating file descriptor by subj", e);
            // A file that exists but cannot be deleted is not replaced, so the second open retries
            // that same file.
            if (!file.exists() || file.delete()) {
                file = createDefaultFile();
            } else {
                LOG.d("error delete file", e);
            }

            try {
                fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_WRITE_ONLY);
            } catch (FileNotFoundException e1) {
                LOG.d("error creating file descriptor by default name", e1);
            }
        }
        outputDirectory = file.getParentFile().getAbsolutePath();
        // Null when both open attempts fail, so callers must check it.
        return fileDescriptor;

    }

    private String defaultFileName() {
        return buildFileName("Letter");
    }

    private String buildFileName(String fileName) {
        return new StringBuilder(context.getString(R.string.app_name))
                .append(" - ")
                .append(sanitizeName(fileName))
                .append(".pdf").toString();
    }

    private String sanitizeName(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            // The character class removes / ? : | * < >; for example "Re: a/b" becomes "Re ab".
            return fileName.replaceAll("[\\/?:|*<>]+", "");
        }

        return fileName;
    }

    private File createDefaultFile() {
        return createFile(uniqueFileName(defaultFileName()));
    }

    /**
     * Tries root/fileName first, then AttachmentHelper.addIndexToName with 1, 2 and so on until no
     * file exists under that name. It returns just the name, which createFile resolves against the
     * same root.
     */
    private String uniqueFileName(String fileName) {
        File root = DirectoryRepository.from(context).getStorageRoot();
        String anotherFileName = new StringBuilder(root.getAbsolutePath())
                .append(File.separator)
                .append(fileName).toString();
        File testFile = new File(anotherFileName);
        int i = 1;
        while (testFile.exists()) {
            testFile = new File(root,
                    AttachmentHelper.addIndexToName(fileName, i));
            i += 1;
        }
        return testFile.getName();
    }

    public String getOutputDirectory() {
        return outputDirectory;
    }

    private File createFile(String fileName) {
        File file = new File(DirectoryRepository.from(context).getStorageRoot(),
                fileName);
        if (!file.exists()) {
            try {
                // A failed creation is only logged. The File is still returned, and the later open
                // reports the failure.
                file.createNewFile();
            } catch (IOException e) {
                LOG.e("can not create new pdf file", e);
            }
        }
        return file;
    }
}
