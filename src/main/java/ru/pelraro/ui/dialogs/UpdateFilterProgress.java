/*
 * Shows a progress dialog while a mail filter is saved. newInstance stores the filter parameters,
 * account name and filter id next to the base arguments that carry the saving message. execute
 * posts an UpdateFilterEvent, whose access reads those values and calls updateFilter with the
 * event as listener. Both outcomes first dismiss the dialog and toast any names reported as
 * already existing. Success then toasts and sends RESULT_OK with the updated filter id; failure
 * toasts an error and logs an analytics event.
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.my.mail.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.ui.fragments.mailbox.FilterParameters;
import ru.pelraro.utils.streams.StringUtils;

public class UpdateFilterProgress extends BaseCommandCompleteDialog {

    public static BaseCommandCompleteDialog newInstance(String accountName, FilterParameters filterParameters, String filterId) {
        BaseCommandCompleteDialog dialog = new UpdateFilterProgress();
        Bundle args = createArgumentsWithId(0, R.string.filter_saving_progress);
        args.putSerializable("filter_parameters", filterParameters);
        args.putString("account_name", accountName);
        args.putString("filter_id", filterId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected void execute() {
        getAccessorComponent().postEvent(new UpdateFilterEvent(this));
    }

    private void showAlreadyExistError(List<String> alreadyExistedNames) {
        // A null or empty list shows nothing. For a list of two names, the plural form for 2 is
        // chosen and the joined names fill its format placeholder.
        if (alreadyExistedNames != null && alreadyExistedNames.size() > 0) {
            String filterAlreadyExist = getResources().getQuantityString(R.plurals.filterAlreadyExist, alreadyExistedNames.size());
            Toast.makeText(getActivity(), String.format(filterAlreadyExist, StringUtils.join(alreadyExistedNames)), Toast.LENGTH_LONG).show();
        }
    }

    private void finishWithUpdatedFilter(String updatedFilterId) {
        Toast.makeText(getActivity(), R.string.filter_has_been_changed, Toast.LENGTH_LONG).show();
        Intent updatedFilterIdIntent = new Intent();
        updatedFilterIdIntent.putExtra("updated_filter_id", updatedFilterId);
        // The dialog is not dismissed here, because the success handler has already done that
        // before calling this method.
        sendResult(Activity.RESULT_OK, updatedFilterIdIntent);
    }

    @Analytics
    private void showChangeError(@Analytics.Param String error) {
        Toast.makeText(getActivity(), R.string.unable_to_change_filter, Toast.LENGTH_LONG).show();
        FragmentActivity activity = getActivity();
        Map<String, String> params = new LinkedHashMap<>();
        // String.valueOf turns a null error into the text "null", so the parameter map always
        // holds a value.
        params.put("Error", String.valueOf(error));
        // Logging is skipped when the activity is a DummyContext. The cast to Object keeps the
        // instanceof check legal whatever DummyContext's relation to FragmentActivity.
        if (!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(activity).logEvent("Settings_Filters_Error", params);
        }

    }

    private static class UpdateFilterEvent extends FilterDialogFragmentAccessEvent<UpdateFilterProgress, DataManager.UpdateFilterListener> {

        private static final long serialVersionUID = 3356667228099994405L;

        protected UpdateFilterEvent(UpdateFilterProgress owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            UpdateFilterProgress owner = getOwnerOrThrow();
            Bundle args = owner.getArguments();
            FilterParameters filterParameters = (FilterParameters) args.getSerializable("filter_parameters");
            String accountName = args.getString("account_name");
            String filterId = args.getString("filter_id");
            // The event itself is passed as the listener, so the outcome is delivered through the
            // listener built in getCallHandler.
            getDataManagerOrThrow().updateFilter(accountName, accessCallBackHolder, filterParameters, filterId, this);
        }

        @NonNull
        @Override
        protected DataManager.UpdateFilterListener getCallHandler(@NonNull final UpdateFilterProgress dialog) {
            return new DataManager.UpdateFilterListener() {
                @Override
                public void onFilterUpdated(List<String> alreadyExistedNames, String updatedFilterId) {
                    // The duplicate-name toast comes before the success toast, and the result is
                    // sent only after the dialog is gone.
                    dismissWithFilterErrors(alreadyExistedNames);
                    dialog.finishWithUpdatedFilter(updatedFilterId);
                }

                @Override
                public void onFilterUpdateFailed(List<String> alreadyExistedNames, String error) {
                    dismissWithFilterErrors(alreadyExistedNames);
                    dialog.showChangeError(error);
                }

                // Both outcomes use this helper, so names that already exist are reported even
                // when the update succeeds.
                private void dismissWithFilterErrors(List<String> alreadyExistedNames) {
                    dialog.dismissAllowingStateLoss();
                    dialog.showAlreadyExistError(alreadyExistedNames);
                }

            };
        }
    }
}
