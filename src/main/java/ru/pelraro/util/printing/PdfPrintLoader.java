/*
 * Exports a print adapter's output to a PDF file on a loader background thread and delivers a
 * user-facing status message as a String. loadInBackground calls saveToFile, which builds fixed
 * print attributes, opens an output descriptor for the file name, and then drives the adapter's
 * layout and write steps. The message is cached in result so that onStartLoading can redeliver it
 * instead of exporting again. onReset releases the cached message through discardResult.
 */
package ru.pelraro.util.printing;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.print.PageRange;
import android.print.PrintAttributes;

import androidx.loader.content.AsyncTaskLoader;

import com.my.mail.R;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "PdfPrintLoader")
public class PdfPrintLoader extends AsyncTaskLoader {
    private static final Log log = Log.getLog(PdfPrintLoader.class);
    private final PdfPrintAdapter adapter;
    private final String fileName;
    /**
     * Last message produced by a load, kept so that a restarted loader can redeliver it; onReset
     * clears it.
     */
    private String result;

    @Override
    public void deliverResult(Object o) {
        publishResult((String) o);
    }

    @Override
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public Object loadInBackground() {
        return saveToFile();
    }

    @Override
    public void onCanceled(Object o) {
        cancelResult((String) o);
    }

    public PdfPrintLoader(Context context, PdfPrintAdapter adapter, String fileName) {
        super(context);
        this.adapter = adapter;
        this.fileName = fileName;
    }

    public void publishResult(String data) {
        if (isReset()) {
            if (data != null) {
                discardResult(data);
            }
        }
        result = data;
        // Listeners get the message only while the loader is started; otherwise it waits in result
        // for the next onStartLoading.
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            publishResult(result);
        } else {
            // There is no cached message, so the export runs again on a background thread.
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    public void cancelResult(String data) {
        super.onCanceled(data);
        discardResult(data);
    }

    // Hook for releasing a result that is no longer needed.
    protected void discardResult(String data) {
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Cancels any load still running before the cached message is released; setting result to
        // null makes the next start export anew.
        onStopLoading();
        if (result != null) {
            discardResult(result);
            result = null;
        }
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public String saveToFile() {
        PdfPrintAdapter.PdfAdapterParams params = buildParams();
        // When OutFileFactory could not open the output, the error message is returned and the
        // adapter is never asked to lay out or write.
        if (params.getDescriptor() == null) {
            return getContext().getString(R.string.error_file_saving);
        }
        // The adapter is driven in print-framework order: layout with the old and new attributes
        // first, then a write of all pages to the descriptor.
        adapter.onLayout(params.getOldAttributes(), params.getNewAttributes(),
                params.getCancellationSignal(), params.getLayoutCallback(),
                params.getExtras());
        adapter.onWrite(params.getPageRanges(), params.getDescriptor(),
                params.getWriteSignal(), params.getWriteCallback());
        // The success message names the output directory, which buildParams stores as the job
        // name.
        return getContext().getString(R.string.file_saved_in_folder, params.getJobName());
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private PdfPrintAdapter.PdfAdapterParams buildParams() {
        // Fixed export settings are A3 paper, zero minimum margins and 300 by 400 dpi. The old
        // attributes are an empty build, so every setting differs from the previous layout.
        final PrintAttributes.MediaSize mediaSize = PrintAttributes.MediaSize.ISO_A3;
        final PrintAttributes.Margins minimalMargins = new PrintAttributes.Margins(0, 0, 0, 0);
        final PrintAttributes.Resolution resolution =
                new PrintAttributes.Resolution("Dpi:300x400", "Stub", 300, 400);

        final PrintAttributes oldAttrs = new PrintAttributes.Builder().build();
        final PrintAttributes newAttrs = new PrintAttributes.Builder().
                setMinMargins(minimalMargins).
                setMediaSize(mediaSize).
                setResolution(resolution).
                build();

        OutFileFactory outFileFactory = new OutFileFactory(fileName, getContext());
        return new PdfPrintAdapter.PdfAdapterParams.Builder().
                setOldAttributes(oldAttrs).
                setNewAttributes(newAttrs).
                setDescriptor(outFileFactory.openDescriptor()).
                setJobName(outFileFactory.getOutputDirectory()).
                setPageRanges(new PageRange[]{PageRange.ALL_PAGES}).
                build();
    }
}
