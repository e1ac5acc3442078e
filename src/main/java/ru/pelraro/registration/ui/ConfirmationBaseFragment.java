/*
 * Adds server error handling and an error panel to the account data fragments. processErrors
 * either shows a generic toast, passes the errors with the account data and action to the chooser
 * receiver, or leaves display to the subclass. The panel and scroll view found in onViewCreated
 * back addError, showErrors and removeErrors, which need the view to exist.
 */
package ru.pelraro.registration.ui;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.Toast;

import java.util.List;

import ru.pelraro.Authenticator.R;
import ru.pelraro.auth.BaseToolbarActivity;
import ru.pelraro.widget.RegErrorsViewInterface;

public abstract class ConfirmationBaseFragment extends BaseAccountDataFragment {

    private RegErrorsViewInterface mRegErrors;
    private ScrollView mScrollView;

    protected abstract String getAction();

    protected abstract void showResErrors(List<ErrorValue> registrationErrors);

    protected void processErrors(List<ErrorValue> registrationErrors) {
        // A null or empty list produces only a generic toast.
        if (registrationErrors == null || registrationErrors.isEmpty()) {
            showUnknownError();
            return;
        }

        if (needMoveToPreviousActivity(registrationErrors)) {
            // The receiver is null while the fragment is detached.
            getRegChooserResultReceiver().onChooseQuestionError(registrationErrors, mAccountData, getAction());
        } else {
            showResErrors(registrationErrors);
        }
    }

    private void showUnknownError() {
        Toast.makeText(getActivity(), R.string.unknown_error, Toast.LENGTH_SHORT).show();
    }

    protected boolean needMoveToPreviousActivity(List<ErrorValue> registrationErrors) {
        // Returns true as soon as canProcessError accepts one error, and a single such error sends
        // the whole list to the chooser.
        for (ErrorValue value : registrationErrors) {
            if (AbstractRegistrationFragment.canProcessError(value)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRegErrors = getErrorsView(view);
        mScrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        ((BaseToolbarActivity) getActivity()).initActionBar();
    }

    protected RegErrorsViewInterface getErrorsView(View view) {
        return ((RegErrorsViewInterface) view.findViewById(R.id.reg_errors));
    }

    protected void addError(String message) {
        mRegErrors.addMessage(message);
    }

    protected void showErrors() {
        mRegErrors.showMessages();
        // An empty Rect in the panel's own coordinates asks the scroll view to bring the panel's
        // top-left corner on screen.
        mScrollView.requestChildRectangleOnScreen((View) mRegErrors, new Rect(), false);
    }

    protected void removeErrors() {
        mRegErrors.clearMessages();
    }
}
