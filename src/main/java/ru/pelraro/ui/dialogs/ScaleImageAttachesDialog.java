/*
 * Lets the user pick a compression size for image attachments before sending. Creator filters the
 * ScaleSize values against the computed AttachScalesData and records the scaled sizes. It then
 * packs the remaining choices and the data into the dialog arguments. When an item is chosen,
 * customizeResultIntent puts the matching scaled attachment entry into the result intent and logs
 * the choice to analytics.
 */
package ru.pelraro.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.logic.cmd.CalcImageAttachSizes;
import ru.pelraro.logic.cmd.CalcImageAttachSizes.AttachScalesData;
import ru.pelraro.logic.cmd.CalcImageAttachSizes.ScaleSize;

/**
 * Dialog for selecting the image attach scale size
 */
public class ScaleImageAttachesDialog extends ArraySelectionDialog {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A stray touch outside the list does not cancel this dialog.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }


    protected static Bundle newArguments(int titleId, ArraySelectionDialog.ActionEnum[] actions,
                                         CalcImageAttachSizes.AttachScalesData attachScalesData) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("actions", actions);
        bundle.putInt("title_res_id", titleId);
        // The same key is reused in the result intent. There it holds only the entry for the
        // chosen size, not the whole AttachScalesData.
        bundle.putSerializable("extra_scaled_attachments", attachScalesData);
        return bundle;
    }

    @Override
    protected void customizeResultIntent(@NonNull Intent data, int index) {
        // The adapter item at index is cast to ScaleSize, so every action in the arguments is
        // expected to be a ScaleSize, as Creator supplies.
        applyScaleChoice(data, (CalcImageAttachSizes.ScaleSize)getAdapter().getItem(index));
    }

    @Analytics
    private void applyScaleChoice(@NonNull Intent data, @NonNull @Analytics.Param ScaleSize scaleSize) {
        data.putExtra("extra_scaled_attachments",
                (Serializable) ((CalcImageAttachSizes.AttachScalesData)getArguments()
                        .getSerializable("extra_scaled_attachments"))
                        .getScaledAttachEntry(scaleSize));
        final Context context = getActivity();
        final Map<String, String> params = new LinkedHashMap<>();
        params.put("Quality", String.valueOf(scaleSize));
        // Under a DummyContext only the analytics call is skipped; the result extra has already
        // been written above.
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context)
                    .logEvent("Choose_Image_Compression_Action", params);
        }
    }

    /**
     * Computes the available sizes once, in the constructor. hasScaleSizes tells whether any size
     * passed the filter. createDialog builds the dialog from whatever passed, even when nothing
     * did.
     */
    public static class Creator {

        private final AttachScalesData scalesData;
        private final ScaleSize[] scaleSizes;
        private final boolean ignoreSizeLimit;

        public Creator(AttachScalesData scalesData, boolean ignoreSizeLimit) {
            this.scalesData = scalesData;
            this.ignoreSizeLimit = ignoreSizeLimit;
            this.scaleSizes = filterScaleSizes(scalesData);
        }

        public boolean hasScaleSizes() {
            return scaleSizes.length > 0;
        }

        public ScaleImageAttachesDialog createDialog(int titleId) {
            ScaleImageAttachesDialog dialog = new ScaleImageAttachesDialog();
            dialog.setArguments(newArguments(titleId, scaleSizes, scalesData));
            return dialog;
        }

        private ScaleSize[] filterScaleSizes(AttachScalesData scalesData) {
            List<ScaleSize> filteredScaleSizes = new ArrayList<>();
            for (ScaleSize scaleSize : ScaleSize.values()) {
                if (isScaleAvailable(scalesData, scaleSize)) {
                    // The size is written onto the shared enum constant, so the constant holds the
                    // value from the most recently built Creator.
                    scaleSize.setAttachScalesSizeKb(scalesData.getScaledSize(scaleSize));
                    filteredScaleSizes.add(scaleSize);
                }
            }
            return filteredScaleSizes.toArray(new ScaleSize[filteredScaleSizes.size()]);
        }

        private boolean isScaleAvailable(AttachScalesData scalesData, ScaleSize scaleSize) {
            // && binds tighter than ||. A size qualifies if the attach has that scale, or if it is
            // ACTUAL and some attachments were scaled. After that, its scaled size must be at most
            // 2.62144E07 unless ignoreSizeLimit is set. For example, with the limit on, a scale of
            // size 3.0E07 is dropped even though the attach has it.
            return (scalesData.isAttachHasScale(scaleSize)
                            || scaleSize == ScaleSize.ACTUAL
                            && scalesData.hasScaledAttachments())
                    && (ignoreSizeLimit || scalesData.getScaledSize(scaleSize) <= 2.62144E07);
        }
    }
}
