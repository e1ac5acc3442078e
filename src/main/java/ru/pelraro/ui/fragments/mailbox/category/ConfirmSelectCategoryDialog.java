/*
 * Shows a confirmation dialog for a transaction category chosen or cleared on a mail message, then
 * reports the outcome. newInstance packs the header info, the optional category and the view type
 * into the fragment arguments, and every getter reads them back from there. The confirm button and
 * the negative button each set the tri-state cancelled flag and notify CategoryChangedReporter.
 * onDialogDismissed then logs the outcome and sends RESULT_OK or RESULT_CANCELED with the category
 * in the result intent, reporting the change itself only when no button was pressed.
 */
package ru.pelraro.ui.fragments.mailbox.category;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.my.mail.R;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.analytics.LogEvaluator;
import ru.pelraro.config.Configuration;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.converter.CategoryViewModelConverter;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.dialogs.ResultReceiverDialog;
import ru.pelraro.ui.fragments.adapter.metathreads.Colorizer;
import ru.pelraro.uikit.dialog.AlertDialog;

public class ConfirmSelectCategoryDialog extends ResultReceiverDialog {

    /**
     * Tri-state: null until a button is pressed, true after the negative button, false after the
     * confirm button; it picks both the logged action and the result code.
     */
    private Boolean cancelled;
    /**
     * Built from the message's header info in onCreate, not from the category being confirmed; it
     * only feeds the analytics "type" parameter.
     */
    private CategoryViewModel category;

    public static ConfirmSelectCategoryDialog newInstance(HeaderInfo headerInfo,
                                                          @Nullable MailItemTransactionCategory category,
                                                          Configuration.CategoryChangeBehavior.ViewType viewType) {
        ConfirmSelectCategoryDialog selectFilterDialog = new ConfirmSelectCategoryDialog();
        Bundle args = new Bundle();
        args.putParcelable("header_info", headerInfo);
        // The key is left out for a null category, so getTransactionCategory then returns null and
        // reportCategoryChanged reports a removal instead of a change.
        if (category != null) {
            args.putSerializable("transaction_cat", category);
        }
        args.putSerializable("view_type", viewType);
        selectFilterDialog.putCancelAfterConfigChange(args);
        selectFilterDialog.setArguments(args);
        return selectFilterDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Computed once per fragment creation, so getCategory returns null until onCreate has run.
        category = CategoryViewModelConverter.convert(getHeaderInfo(), getContext());
    }

    @NonNull
    @Override
    @Analytics
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The negative button calls sendCancelResult, which sets cancelled to true.
        builder.setNegativeButton(R.string.done, (dialog, which) -> sendCancelResult())
                .setView(createConfirmView());
        Dialog dialog = builder.create().getDialog();

        final FragmentActivity activity = getActivity();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("view_type", String.valueOf(getViewType()));
        // The view event goes out only when the plate-type evaluator is inactive and the host is
        // not a DummyContext; an active evaluator suppresses the dismiss event the same way.
        ChangeCategoryPlateTypeEvaluator changeCategoryPlateTypeEvaluator = new ChangeCategoryPlateTypeEvaluator(getCategory());
        params.put("type", String.valueOf(changeCategoryPlateTypeEvaluator.evaluate("")));
        final boolean reported = changeCategoryPlateTypeEvaluator.isActive();
        // The cast to Object lets the instanceof test compile against DummyContext whatever its
        // relation to FragmentActivity.
        if (!((Object) activity instanceof DummyContext) && !reported) {
            AnalyticsLogger.from(activity).logEvent("AddCategoryAlert_AddFilterAlert_View", params);
        }
        return dialog;
    }

    @Override
    protected void sendCancelResult() {
        // Set before reporting so that the later onDialogDismissed sees true, logs "no" and sends
        // RESULT_CANCELED.
        cancelled = true;
        reportCategoryChanged();
    }

    @Override
    protected void sendOkResult() {
        // Set before the dismiss that follows in the confirm button's handler, so
        // onDialogDismissed sees false, logs "ok" and sends RESULT_OK.
        cancelled = false;
        reportCategoryChanged();
    }

    @Analytics
    @Override
    protected void onDialogDismissed() {
        // This runs for a normal dismiss and also for a config-change cancel. If neither button
        // was pressed, cancelled stays null: the action logs as "void" and the result is
        // RESULT_CANCELED.
        final FragmentActivity activity = getActivity();

        Map<String, String> params = new LinkedHashMap<>();
        params.put("view_type", String.valueOf(getViewType()));
        // Mapping: null gives "void", true gives "no", false gives "ok"; isResolved is always
        // false, so only the plate-type evaluator or a DummyContext host can suppress this event.
        DismissActionEvaluator dismissActionEvaluator = new DismissActionEvaluator(isCancelled());
        params.put("action", String.valueOf(dismissActionEvaluator.evaluate("")));
        boolean reported = dismissActionEvaluator.isResolved();
        ChangeCategoryPlateTypeEvaluator changeCategoryPlateTypeEvaluator = new ChangeCategoryPlateTypeEvaluator(getCategory());
        params.put("type", String.valueOf(changeCategoryPlateTypeEvaluator.evaluate("")));
        if (changeCategoryPlateTypeEvaluator.isActive()) {
            reported = true;
        }

        if (!((Object) activity instanceof DummyContext) && !reported) {
            AnalyticsLogger.from(activity).logEvent("AddCategoryAlert_AddFilterAlert_Action", params);
        }

        // A button press has already called reportCategoryChanged, so only report here when
        // neither button was pressed.
        if (isCancelled() == null) {
            reportCategoryChanged();
        }
        // Only an explicit "ok" (cancelled == false) is reported as RESULT_OK
        sendResult(isCancelled() != null && !isCancelled() ? Activity.RESULT_OK : Activity.RESULT_CANCELED, createResultIntent());
    }

    /**
     * Maps the cancelled flag to the analytics action string; unlike the presenter's evaluator of
     * the same name it says "no" for cancel and never reports itself resolved.
     */
    static class DismissActionEvaluator implements LogEvaluator<String> {

        private Boolean cancelled;

        public DismissActionEvaluator(Boolean cancelled) {
            this.cancelled = cancelled;
        }

        @Override
        public String evaluate(String defaultValue) {
            if (cancelled == null) {
                return "void";
            }
            return cancelled ? "no" : "ok";
        }

        public boolean isResolved() {
            return false;
        }
    }

    /**
     * Treating a config-change cancel as a dismissal keeps logging, reporting and the result on
     * one path.
     */
    @Override
    protected void onConfigChangeCancelled() {
        onDialogDismissed();
    }

    @Keep
    public Boolean isCancelled() {
        return cancelled;
    }

    @NonNull
    private Intent createResultIntent() {
        Intent result = new Intent();
        // Carries the category passed to newInstance, or a null extra when none was given, in both
        // the OK and the cancelled result.
        result.putExtra("transaction_cat", getTransactionCategory());
        return result;
    }

    private View createConfirmView() {
        // Inflated without a parent because the AlertDialog builder attaches it through setView.
        View confirmView = LayoutInflater.from(getContext()).inflate(R.layout.confirm_category_dialog, null);
        CategoryConfirmationViewModel categoryConfirmationViewModel = CategoryConfirmationViewModelConverter.convert(getTransactionCategory(), getHeaderInfo(), getContext());
        ImageView categoryIcon = (ImageView) confirmView.findViewById(R.id.category_icon);
        // mutate gives this drawable its own state, so the colouring applied next does not affect
        // other users of the same vector resource.
        final Drawable drawable = VectorDrawableCompat.create(getResources(), categoryConfirmationViewModel.getDrawableResId(), null).mutate();
        Colorizer.colorize(drawable, getResources().getColor(categoryConfirmationViewModel.getColorRes()));
        categoryIcon.setImageDrawable(drawable);
        ((TextView) confirmView.findViewById(R.id.main_text)).setText(categoryConfirmationViewModel.getMainText());
        ((TextView) confirmView.findViewById(R.id.description)).setText(categoryConfirmationViewModel.getConfirmationText());
        Button button = confirmView.findViewById(R.id.btn_confirm);
        button.setText(categoryConfirmationViewModel.getButtonText());
        // Confirming sets cancelled to false and reports the change before dismissing;
        // dismissAllowingStateLoss lets the dismiss go through even after the host has saved its
        // state.
        button.setOnClickListener(v -> {
            sendOkResult();
            dismissAllowingStateLoss();
        });
        return confirmView;
    }

    private HeaderInfo getHeaderInfo() {
        return getArguments().getParcelable("header_info");
    }

    private MailItemTransactionCategory getTransactionCategory() {
        return (MailItemTransactionCategory) getArguments().getSerializable("transaction_cat");
    }

    @Keep
    public Configuration.CategoryChangeBehavior.ViewType getViewType() {
        return (Configuration.CategoryChangeBehavior.ViewType) getArguments().getSerializable("view_type");
    }

    private void reportCategoryChanged() {
        Context context = getContext();
        final Bundle arguments = getArguments();
        // Skipped when the fragment has no context, as when detached, or has no arguments, so a
        // late call reports nothing.
        if (arguments != null && context != null) {
            MailItemTransactionCategory transactionCategory = (MailItemTransactionCategory) arguments.getSerializable("transaction_cat");
            // Example: newInstance(header, null, type) stores no key, so this branch reports
            // onCategoryRemoved; a non-null category reports onTransactionCategoryChanged with it.
            if (transactionCategory != null) {
                new CategoryChangedReporter(context).onTransactionCategoryChanged(transactionCategory);
            } else {
                new CategoryChangedReporter(context).onCategoryRemoved();
            }
        }
    }

    @Keep
    public CategoryViewModel getCategory() {
        return category;
    }

}
