/*
 * Splits a list of mail attachments into scaling work and collects the per-quality totals that the
 * result exposes. The constructor queues one scale command per ScaleSize for each entry whose
 * content type contains "image", and one pass-through command for each other entry. As each child
 * command finishes, onExecuteCommand feeds its result into the shared scalesData. Scaled images go
 * through logScaledAttach, which records them and sends an analytics event. Other attachments are
 * added to every quality at once. Callers read the totals through getResult or getScalesData once
 * the group has run.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import androidx.annotation.NonNull;

import com.my.mail.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.logic.content.MailAttachEntryWrapper;
import ru.pelraro.logic.content.MailAttacheEntry;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.serverapi.AuthorizedCommandImpl;
import ru.pelraro.ui.dialogs.ArraySelectionDialog;
import ru.pelraro.utils.SdkUtils;

public class CalcImageAttachSizes extends AuthorizedCommandImpl {

    // Base between size units: 1000 or 1024, depending on the platform
    private static final double SIZE_UNIT_BASE = SdkUtils.useDecimalSizeUnits() ? 1000.0D : 1024.0D;


    /**
     * Single accumulator shared by all child commands; it starts with an empty ScaleDimension for
     * each of the four ScaleSize values.
     */
    private final AttachScalesData scalesData = new AttachScalesData();

    public CalcImageAttachSizes(Context context, MailboxContext mailboxContext, List<MailAttacheEntry> mailAttacheEntries) {
        super(context, MailboxContextUtil.getLogin(mailboxContext),
                MailboxContextUtil.asFolderState(mailboxContext));
        for (MailAttacheEntry entry : mailAttacheEntries) {
            String contentType = entry.getContentType();
            // A null content type takes the non-image branch, so such an entry is counted at its
            // own size under every quality.
            if (contentType != null && contentType.contains("image")) {
                for (ScaleSize size : ScaleSize.values()) {
                    // A wrapped entry is replaced by the entry it wraps, so each of the four scale
                    // commands starts from the underlying attachment.
                    MailAttacheEntry attach = entry instanceof MailAttachEntryWrapper ? ((MailAttachEntryWrapper) entry).getWrappedEntry() : entry;
                    addCommand(new ScaleImageAttachCommand(context, new ScaleImageAttachCommand.Params(attach, size)));
                }
            } else {
                // Unlike the image branch, the entry is passed as it is, wrapper included.
                addCommand(new ProcessNotImageAttachCommand(entry));
            }

        }
    }

    @Override
    public Object getResult() {
        return getScalesData();
    }

    public synchronized AttachScalesData getScalesData() {
        return scalesData;
    }

    @Override
    @Nullable
    @CheckForNull
    protected <T> T onExecuteCommand(Command<?, T> cmd, ExecutorSelector executorSelector) throws JSONException {
        // Timing starts before the child runs, so the logged processing time covers the whole
        // child command.
        long startTime = new Date().getTime();
        T result = super.onExecuteCommand(cmd, executorSelector);
        // A null child result records nothing, so the attachment is missing from every total.
        if (result != null) {
            if (cmd instanceof ScaleImageAttachCommand) {
                ScaleSize size = ((ScaleImageAttachCommand.Params) cmd.getParams()).getScaleSize();

                ScaleImageAttachCommand.Result attacheResult = (ScaleImageAttachCommand.Result) result;
                double resizeSize = attacheResult.getSize();
                int sampleSize = attacheResult.getSampleSize();

                // The size is recorded inside logScaledAttach, so removing this analytics call
                // would also drop the attachment from scalesData.
                logScaledAttach(size, resizeSize, ((ScaleImageAttachCommand.Params) cmd.getParams()).getAttach(), sampleSize, new Date().getTime() - startTime);
            } else if (cmd instanceof ProcessNotImageAttachCommand) {
                // The pass-through command returns its own params, so the result here is the
                // original entry.
                scalesData.addNotImageAttach((MailAttacheEntry) result);
            }
        }

        return result;
    }

    @Analytics
    private void logScaledAttach(@Analytics.Param ScaleSize size, double resizeSize, @Analytics.Param MailAttacheEntry mailAttacheEntry, final int sampleSize, @Analytics.Param long processingTime) {
        // The data is recorded before the analytics event, and it is recorded even when the event
        // is skipped for a DummyContext.
        scalesData.addSize(size, resizeSize, mailAttacheEntry, sampleSize);

        Context context = getContext();
        Map<String, String> data = new LinkedHashMap<>();
        data.put("Quality", String.valueOf(size));
        data.put("Attach_name", String.valueOf(mailAttacheEntry.getFullName()));
        data.put("Processing_Time", String.valueOf(processingTime));
        // With a DummyContext the event is not sent, but the recording above has already happened.
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getInstance(context).logEvent("Compress_Image_State", data);
        }
    }

    public enum ScaleSize implements ArraySelectionDialog.ActionEnum {
        /**
         * The int is the quality passed to the constructor, which resId and tagResId map to string
         * resources; 0 also falls through to the default case.
         */
        SMALL(480), MEDIUM(960), BIG(1920), ACTUAL(0);

        /**
         * Mutable per-constant value shown by toString(Context); each enum constant is a single
         * shared instance, so whatever set it last applies to every user of that constant.
         */
        private double scaledSize;

        ScaleSize(int quality) {
            this.size = quality;
            this.resId = resId(quality);
            this.tagResId = tagResId(quality);
        }

        private int size;
        private int resId;
        private int tagResId;

        public int getSize() {
            return size;
        }

        private static int resId(int quality) {
            switch (quality) {
                case 480:
                    return R.string.scale_attach_small;
                case 960:
                    return R.string.scale_attach_medium;
                case 1920:
                    return R.string.scale_attach_big;
                case 0:
                default:
                    return R.string.actual;
            }
        }

        @Override
        public String toString(Context context) {
            // Fills the resource's format arguments with scaledSize, converted by scaleToUnit, and
            // the unit string picked from that same unconverted value.
            return context.getResources().getString(this.resId, scaleToUnit(scaledSize), getUnitName(context, scaledSize));
        }

        @Override
        public String getTag(Context context) {
            return context.getResources().getString(tagResId);
        }

        @Override
        public int getId() {
            return ordinal();
        }

        /**
         * Divides once when the value exceeds the base. With base 1024, 2048 becomes 2.0, while
         * 1024 stays 1024 because the test is strictly greater.
         */
        private double scaleToUnit(double attachSize) {
            return (attachSize > SIZE_UNIT_BASE) ? (attachSize / SIZE_UNIT_BASE) : attachSize;
        }

        public void setAttachScalesSizeKb(final double dataSizeKb) {
            // Stores the argument divided by the base. With base 1000, 2500 is stored as 2.5.
            scaledSize = (dataSizeKb / SIZE_UNIT_BASE);
        }

        private String getUnitName(Context context, double attachSize) {
            // Uses the same strict threshold as scaleToUnit, so a value scaleToUnit divided is
            // labelled with R.string.megobytes and any other value with R.string.kilobytes.
            return context.getString(attachSize > SIZE_UNIT_BASE ? R.string.megobytes : R.string.kilobytes);
        }

        @Override
        public int getIconResId() {
            return 0;
        }

        private static int tagResId(int quality) {
            switch (quality) {
                case 480:
                    return R.string.resize_small;
                case 960:
                    return R.string.resize_medium;
                case 1920:
                    return R.string.resize_large;
                case 0:
                default:
                    return R.string.resize_actual;
            }
        }
    }

    /**
     * Does no work on the entry itself; it only routes it through the executor so it arrives at
     * the group's onExecuteCommand like any other child result.
     */
    private static class ProcessNotImageAttachCommand extends Command {
        @Override
        protected Object onExecute(ExecutorSelector executorSelector) {
            return getAttachEntry(executorSelector);
        }

        ProcessNotImageAttachCommand(MailAttacheEntry dataToPass) {
            super(dataToPass);
        }

        @NonNull
        @Override
        protected CommandExecutor selectCodeExecutor(ExecutorSelector executorSelector) {
            // Runs on the "COMPUTATION" executor.
            return executorSelector.getExecutor("COMPUTATION");
        }

        @Nullable
        protected MailAttacheEntry getAttachEntry(ExecutorSelector executorSelector) {
            return (MailAttacheEntry) getParams();
        }
    }

    public static class AttachScalesData implements Serializable {
        private static final long serialVersionUID = -7036934239628052915L;

        public AttachScalesData() {
            // All four qualities are present from the start, so mScaleDimensions.get never returns
            // null for a ScaleSize.
            mScaleDimensions = new HashMap<ScaleSize, ScaleDimension>() {
                {
                    put(ScaleSize.SMALL, new ScaleDimension());
                    put(ScaleSize.MEDIUM, new ScaleDimension());
                    put(ScaleSize.BIG, new ScaleDimension());
                    put(ScaleSize.ACTUAL, new ScaleDimension());
                }
            };
        }

        Map<ScaleSize, ScaleDimension> mScaleDimensions;

        public void addSize(ScaleSize size, double scaledDataSize, MailAttacheEntry attachEntry, int sampleSize) {
            ScaleDimension scaleDimension = mScaleDimensions.get(size);
            scaleDimension.addSize(scaledDataSize);
            // Entries for every size except ACTUAL are wrapped with the sample size and the scaled
            // size, cast to long, which drops any fraction. ACTUAL keeps the entry unwrapped.
            scaleDimension.addScaleAttachments(size != ScaleSize.ACTUAL ? new MailAttachEntryWrapper(attachEntry, sampleSize, (long) scaledDataSize) : attachEntry);
            // The flag is only ever switched on. For example, MEDIUM with sampleSize 2 sets it,
            // while sampleSize 1 or the ACTUAL size never does.
            if (!scaleDimension.isHasScale() && sampleSize != 1 && size != ScaleSize.ACTUAL) {
                scaleDimension.setHasScale(true);
            }
        }

        public double getScaledSize(ScaleSize scaleSize) {
            return mScaleDimensions.get(scaleSize).getSize();
        }

        public List<MailAttacheEntry> getScaledAttachEntry(ScaleSize scaleSize) {
            return mScaleDimensions.get(scaleSize).getScaleAttachments();
        }

        public boolean isAttachHasScale(ScaleSize scaleSize) {
            return mScaleDimensions.get(scaleSize).isHasScale();
        }

        public void addNotImageAttach(MailAttacheEntry attacheEntry) {
            // Each non-image entry is added to all four qualities, so every quality's list and
            // total include it.
            for (ScaleDimension scaleDimension : mScaleDimensions.values()) {
                scaleDimension.addScaleAttachments(attacheEntry);
                scaleDimension.addSize(attacheEntry.getSize());
            }
        }

        /**
         * True when any quality has its flag set; since addSize never flags ACTUAL, this depends
         * on SMALL, MEDIUM or BIG.
         */
        public boolean hasScaledAttachments() {
            for (ScaleDimension scaleDimension : mScaleDimensions.values()) {
                if (scaleDimension.isHasScale()) {
                    return true;
                }
            }
            return false;
        }

        private static class ScaleDimension implements Serializable {
            private static final long serialVersionUID = -3906615153781811354L;
            /**
             * Running sum of the sizes added through addSize; it is never reset.
             */
            private double mSize;
            private boolean hasScale;

            public double getSize() {
                return mSize;
            }

            public void addSize(double size) {
                mSize += size;
            }


            public boolean isHasScale() {
                return hasScale;
            }

            public void setHasScale(boolean hasScale) {
                this.hasScale = hasScale;
            }

            private List<MailAttacheEntry> mScaleAttachments;

            {
                mScaleAttachments = new ArrayList<>();
            }

            /**
             * Returns the live list, so callers see later additions and can modify it.
             */
            public List<MailAttacheEntry> getScaleAttachments() {
                return mScaleAttachments;
            }

            public void addScaleAttachments(MailAttacheEntry mailAttacheEntry) {
                mScaleAttachments.add(mailAttacheEntry);
            }
        }
    }
}
