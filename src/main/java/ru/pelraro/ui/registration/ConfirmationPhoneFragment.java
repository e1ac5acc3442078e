/*
 * Runs a two-phase phone confirmation whose phase is read from mAccountData. While it has no id,
 * Next stores the typed phone and runs RegCodeCmd; on success that stores the returned id and
 * chains RegTokenCmd. Once an id exists, Next passes the typed code to SignupConfirmDelegateImpl.
 * The delegate and the commands report back through onAccountRegistered and the two
 * onRegistrationFail overloads, each of which stops the progress that onNextClicked started.
 * Command results arrive on the main thread and are dropped once the fragment is no longer added.
 */
package ru.pelraro.ui.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.my.mail.R;

import java.util.List;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.CompleteObserver;
import ru.pelraro.mailbox.cmd.ExecutorSelectors;
import ru.pelraro.mailbox.cmd.Schedulers;
import ru.pelraro.registration.RegFlowAnalytics;
import ru.pelraro.registration.request.RegCodeCmd;
import ru.pelraro.registration.request.RegServerIdRequest;
import ru.pelraro.registration.request.RegTokenCmd;
import ru.pelraro.registration.ui.AbstractRegistrationFragment;
import ru.pelraro.registration.ui.ConfirmResultReceiver;
import ru.pelraro.registration.ui.ConfirmationBaseFragment;
import ru.pelraro.registration.ui.ErrorStatus;
import ru.pelraro.registration.ui.ErrorValue;
import ru.pelraro.registration.ui.SignupConfirmDelegate;
import ru.pelraro.registration.ui.SignupConfirmDelegateImpl;
import ru.pelraro.ui.auth.universal.authDesign.AuthDesignFactory;
import ru.pelraro.utils.PhoneUtils;
import ru.pelraro.widget.PhoneEditor;

/**
 * Confirms a new mailbox by phone: the first Next starts the sign-up with the phone typed (RegCodeCmd)
 * and has a code sent to it (RegTokenCmd); the next ones finish the sign-up with the code typed.
 */
public class ConfirmationPhoneFragment extends ConfirmationBaseFragment implements ConfirmResultReceiver {

    private PhoneEditor mPhone;
    private EditText mCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout comes from the registration design, so every design's confirm-phone layout
        // must contain the phone, code and next ids.
        View view = inflater.inflate(new AuthDesignFactory(getActivity()).createRegistrationDesign().getConfirmPhoneLayoutRes(),
                container, false);
        mPhone = (PhoneEditor) view.findViewById(R.id.phone);
        mCode = (EditText) view.findViewById(R.id.code);
        view.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextClicked();
            }
        });
        return view;
    }

    private void onNextClicked() {
        // Errors of the previous attempt are cleared and progress shown before either branch; each
        // result that reaches this fragment ends in stopProgress.
        removeErrors();
        startProgress();
        // If RegCodeCmd failed, the id is still null, so the next press sends the phone again
        // rather than a code.
        if (mAccountData.getId() == null) {
            mAccountData.setPhone(PhoneUtils.addPlusPrefix(mPhone.getDigits()));
            execute(new RegCodeCmd(getActivity(), mAccountData));
        } else {
            new SignupConfirmDelegateImpl(this, getActivity()).onStartRegTokenConfirm(mAccountData, mCode.getText().toString());
        }
    }

    /**
     * The sign-up's id that RegCodeCmd gives is kept in the account data; RegTokenCmd then sends
     * the code, which the user types.
     */
    @SuppressWarnings("unchecked")
    private void execute(final Command command) {
        command.execute(ExecutorSelectors.defaultSelector()).observe(Schedulers.mainThread(), new CompleteObserver<Object>() {
            @Override
            public void onComplete() {
                // A result arriving after the fragment was removed is ignored, because getActivity
                // and the views are no longer usable then.
                if (!isAdded()) {
                    return;
                }
                // Any result that is not OK fails the step. Only an ERROR whose data is a list
                // passes that list on; every other result passes null.
                CommandStatus<?> result = (CommandStatus<?>) command.getResult();
                if (!(result instanceof CommandStatus.OK)) {
                    onRegistrationFail(result instanceof CommandStatus.ERROR && result.getData() instanceof List
                            ? (List<ErrorValue>) result.getData() : null);
                } else if (command instanceof RegCodeCmd) {
                    // The id is stored before RegTokenCmd runs, because that command is built from
                    // mAccountData and because the id switches the next press of Next to the code
                    // branch. Progress stays shown across the chained command.
                    mAccountData.setId(((RegServerIdRequest.Result) result.getData()).getId());
                    execute(new RegTokenCmd(getActivity(), mAccountData));
                } else {
                    // Only RegCodeCmd and RegTokenCmd pass through execute, so this branch means
                    // RegTokenCmd succeeded and the code can now be typed.
                    stopProgress();
                    mCode.requestFocus();
                }
            }
        });
    }

    @Override
    protected String getAction() {
        // Null when the hosting activity's intent carries no such extra.
        return getActivity().getIntent().getStringExtra(AbstractRegistrationFragment.CONFIRMATION_ACTION);
    }

    @Override
    protected void showResErrors(List<ErrorValue> registrationErrors) {
        for (ErrorValue error : registrationErrors) {
            // the code is this step's only field: an invalid one is told as the delete screen tells it
            addError(getString(error.getErr() == ErrorStatus.INVALID ? R.string.invalid_code : error.getErr().getErrorMsg()));
        }
        // All errors are added first and then shown together in one call.
        showErrors();
    }

    @Override
    public void onAccountRegistered(SignupConfirmDelegate.RegistrationResult result) {
        stopProgress();
        // Hands over to the base class's three-argument variant, tagging the flow as the phone
        // method for analytics.
        onAccountRegistered(result, mAccountData, RegFlowAnalytics.PHONE);
    }

    @Override
    public void onRegistrationFail(@Nullable List<ErrorValue> errors) {
        stopProgress();
        processErrors(errors);
    }

    @Override
    public void onRegistrationFail(int errorMsg) {
        stopProgress();
        addError(getString(errorMsg));
        showErrors();
    }
}
