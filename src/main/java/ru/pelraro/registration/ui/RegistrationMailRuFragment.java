/*
 * Runs one registration form screen on top of AbstractRegistrationFragment's shared flow.
 * onCreateView wires up the domain spinner, the birthday picker, the password field with its
 * show-password toggle, and the gender radio group, which is also set by guessing from the typed
 * name. isAccountDataValid adds gender and password checks to the superclass ones.
 * processNextButtonClicked shows progress and runs CheckEmailCmd, and unless the address already
 * exists it launches the confirmation screen with request code 211. onActivityResult reads that
 * code back, either to mark completion or to take a new confirmation action for the next attempt.
 * Most user steps log analytics events unless the host activity is a DummyContext.
 */
package ru.pelraro.registration.ui;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.fragment.app.FragmentActivity;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.Authenticator.R;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.auth.AuthUtil;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.CompleteObserver;
import ru.pelraro.mailbox.cmd.ExecutorSelectors;
import ru.pelraro.mailbox.cmd.Schedulers;
import ru.pelraro.registration.request.CheckEmailCmd;
import ru.pelraro.registration.request.GetAltEmailByNameCmd;
import ru.pelraro.registration.validator.GenderValidator;
import ru.pelraro.registration.validator.PasswordValidator;
import ru.pelraro.uikit.dialog.DatePickerDialog;
import ru.pelraro.uikit.view.FontEditText;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.ContextResourceProvider;
import ru.pelraro.widget.DateEditor;
import ru.pelraro.widget.RegCheckRadioGroup;
import ru.pelraro.widget.RegViewInterface;

@LogConfig(logTag = "RegistrationMailRuFragment", logLevel = Level.V)
public class RegistrationMailRuFragment extends AbstractRegistrationFragment implements ValueChecker.CheckResultListener {

    private DateEditor mBirthDay;
    private DomainsAdapter mDomainAdapter;

    /**
     * Starts as the moment of creation; onCreateView rolls it back one year, and it then caps both
     * the picker and the accepted birthdays, keeping the creation time of day.
     */
    private GregorianCalendar mMaxDate = new GregorianCalendar();
    /**
     * Confirmation action sent with the confirmation intent; it is reset in onCreateView and
     * replaced by the value a cancelled confirmation screen returns.
     */
    private String mCurAction;
    private EditText mPassword;

    private RegViewInterface mViewPassword;
    private Spinner mDomains;

    private RegViewInterface mViewGender;
    private RegCheckRadioGroup mGender;
    /**
     * Set when a validation finds no gender chosen and never cleared, so the SignUp event reports
     * whether the user ever hit that error.
     */
    private boolean mHasGenderErrors = false;
    /**
     * True only after a picker choice was accepted; the default date set in onCreateView doesn't
     * count.
     */
    private boolean mBirthDayWasChosen = false;

    /**
     * Set when the confirmation screen started with request 211 returns RESULT_OK.
     */
    protected boolean mRegistrationFinished = false;
    /**
     * Opens the picker preset to the date currently shown in the birthday field.
     */
    private View.OnClickListener mOnBirthdayClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Calendar calendar = mBirthDay.getDate();
            showDatePickerDialog(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }
    };

    DatePickerDialog.OnDateSetListener mDialogListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
            GregorianCalendar calendar = new GregorianCalendar(year, month, dayOfMonth);
            // The picked date is at midnight while mMaxDate keeps its creation time of day, so the
            // boundary day itself passes: picking exactly one year ago gives midnight, which is
            // before that day's time in mMaxDate. Later dates show a toast and leave the field
            // unchanged.
            if (calendar.before(mMaxDate)) {
                mBirthDay.setDate(calendar);
                mBirthDayWasChosen = true;
            } else {
                Toast.makeText(getActivity(), R.string.invalid_birthday, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Toggles masking: a null transformation shows plain text, while a new
     * PasswordTransformationMethod masks it again.
     */
    private CompoundButton.OnCheckedChangeListener showPasswordListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        @Analytics
        public void onCheckedChanged(CompoundButton buttonView, @Analytics.Param boolean isChecked) {
            FontEditText passwordEditText = (FontEditText) getView().findViewById(R.id.password);
            // The caret position is saved and restored because swapping the transformation method
            // can move the selection.
            int position = passwordEditText.getSelectionStart();
            passwordEditText.setTransformationMethod(isChecked ? null : new PasswordTransformationMethod());
            passwordEditText.setSelection(position);
            passwordEditText.updateTypeface();
            FragmentActivity activity = getActivity();
            Map<String, String> attributes = new LinkedHashMap<>();
            attributes.put("Action", String.valueOf("View_Password"));
            attributes.put("Place", String.valueOf("Registration"));
            attributes.put("State", String.valueOf(isChecked));
            // Analytics is skipped when the host activity is a DummyContext; the same guard wraps
            // every event logged in this class.
            if (!((Object) activity instanceof DummyContext)) {
                AnalyticsLogger.getEventLogger(activity).logEvent("Registration_Action", attributes);
            }
        }
    };

    /**
     * Gaining focus fetches email suggestions and clears both the shared error container and the
     * password error mark; losing focus does nothing.
     */
    private View.OnFocusChangeListener mPasswordFocusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                getEmailSuggests();
                hideErrorContainer();
                mViewPassword.setError(false);
            }
        }
    };

    /**
     * Any gender change clears its error mark and the error container, so the error shows only
     * until the user reacts.
     */
    private RadioGroup.OnCheckedChangeListener mGenderChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
            mViewGender.setError(false);
            hideErrorContainer();
        }
    };

    /**
     * Enter on key-down moves focus to the view named by the source view's nextFocusDown id.
     */
    View.OnKeyListener mOnNextKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    int nextViewId = v.getNextFocusDownId();
                    if (nextViewId != View.NO_ID) {
                        final View view = getView().findViewById(nextViewId);
                        if (view != null) {
                            // Posted rather than called directly, so focus moves after the current
                            // key event has finished dispatching.
                            view.post(new Runnable() {

                                @Override
                                public void run() {
                                    view.requestFocus();
                                }
                            });
                        }
                    }

                    // Enter key-down is consumed even when no next view exists; its key-up and all
                    // other keys return false and fall through.
                    return true;
                }
            }
            return false;
        }
    };

    private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            // IME_NULL covers a hardware Enter; it and the soft keyboard's done and next actions
            // all submit the form the same way.
            if (actionId == EditorInfo.IME_NULL ||
                    actionId == EditorInfo.IME_ACTION_DONE ||
                    actionId == EditorInfo.IME_ACTION_NEXT) {
                onNextButtonClicked();
                handled = true;
            }
            return handled;
        }
    };

    /**
     * Every change to the password text clears the error container.
     */
    private TextWatcher mPasswordWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            hideErrorContainer();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Reruns gender guessing with the whole current text on each edit of the name field.
     */
    private TextWatcher mNameWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            setSexByName(s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Set on every view creation, so a recreated view starts again from this action.
        mCurAction = "confirmation_code_action";
        mDomains = (Spinner) view.findViewById(R.id.domain);
        String[] domains = getResources().getStringArray(R.array.domains);
        // Spinner items come from the domains string array and use the platform's stock item and
        // dropdown layouts.
        mDomainAdapter = new DomainsAdapter(getActivity(), android.R.layout.simple_spinner_item, android.R.id.text1, domains);
        mDomainAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mDomains.setAdapter(mDomainAdapter);
        mDomains.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mDomainAdapter.setSelectedItemPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mBirthDay = (DateEditor) view.findViewById(R.id.birthday);
        // The latest selectable birthday is one year before today
        mMaxDate.roll(Calendar.YEAR, -1);
        // The birthday field is looked up as optional; when present, it starts at mMaxDate, the
        // latest allowed date.
        if (mBirthDay != null) {
            mBirthDay.setOnClickListener(mOnBirthdayClick);
            mBirthDay.setDate(mMaxDate);
        }

        CheckBox showPasswordCheckBox = (CheckBox) view.findViewById(R.id.show_password);
        if (showPasswordCheckBox != null) {
            showPasswordCheckBox.setOnCheckedChangeListener(showPasswordListener);
        }
        mViewPassword = (RegViewInterface) view.findViewById(R.id.password_view);
        mPassword = (EditText) view.findViewById(R.id.password);
        mPassword.setOnFocusChangeListener(mPasswordFocusListener);
        mPassword.addTextChangedListener(mPasswordWatcher);
        mPassword.setOnEditorActionListener(mOnEditorActionListener);
        PasswordValidator passwordValidator = new PasswordValidator(ContextResourceProvider.from(getActivity()));
        // getLogin() is read once here, when the view is built.
        passwordValidator.setLogin(getLogin());
        ((Checkable) mPassword).setValueChecker(new ValueChecker<>(passwordValidator, this));
        // Only the login field gets the Enter-to-next key listener; the password field submits
        // through mOnEditorActionListener instead.
        view.findViewById(R.id.login).setOnKeyListener(mOnNextKeyListener);
        EditText nameEditText = (EditText) view.findViewById(R.id.be);
        nameEditText.addTextChangedListener(mNameWatcher);
        mViewGender = (RegViewInterface) view.findViewById(R.id.gender_view);
        mGender = (RegCheckRadioGroup) view.findViewById(R.id.gender);
        GenderValidator genderValidator = new GenderValidator();
        // Gender validation reports to this fragment as well, so its messages also reach
        // onValueValidationError and addError.
        mGender.setValueChecker(new ValueChecker<>(genderValidator, this));
        mGender.setOnCheckedChangeListener(mGenderChangeListener);

        // Each radio button gets its own drawable in place of the default button graphic.
        RadioButton maleGenderRadioButton = (RadioButton) view.findViewById(R.id.male);
        maleGenderRadioButton.setButtonDrawable(getContext().getDrawable(R.drawable.male_radio_button));
        RadioButton femaleGenderRadioButton = (RadioButton) view.findViewById(R.id.female);
        femaleGenderRadioButton.setButtonDrawable(getContext().getDrawable(R.drawable.female_radio_button));

        return view;
    }

    @Override
    protected void hideErrorContainer() {
        super.hideErrorContainer();
    }

    @Override
    protected void hideErrorViews() {
        super.hideErrorViews();
        // Besides the superclass error views, this also clears the password error mark.
        mViewPassword.setError(false);
    }

    protected void showDatePickerDialog(int year, int month, int day) {
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), mDialogListener, year, month, day);
        // The picker's max date matches the check in mDialogListener, so the dialog itself blocks
        // later days; the dialog is passed as its own button click handler.
        dialog.getDatePicker().setMaxDate(mMaxDate.getTimeInMillis());
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getString(android.R.string.ok), dialog);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getString(android.R.string.cancel), dialog);
        dialog.show();
    }

    @Override
    protected String getDomain() {
        // setDomain matches items that begin with '@', and this drops the first character, so an
        // item '@x' yields 'x'.
        String domain = mDomainAdapter.getItem(mDomains.getSelectedItemPosition());
        return domain.substring(1, domain.length());
    }

    @Override
    protected void onEmailSuggestClicked(String email) {
        super.onEmailSuggestClicked(email);
        // Takes the second '@'-separated segment of the suggested address and selects the spinner
        // item that matches it with '@' prepended; with no match, the selection stays unchanged.
        // Focus then moves to the password.
        setDomain("@" + email.split("@")[1]);
        if (mPassword != null) {
            mPassword.requestFocus();
        }
    }

    protected void setDomain(String domain) {
        // The loop does not stop at the first match, so with duplicate items the last one is
        // selected.
        for (int i = 0; i < mDomainAdapter.getCount(); ++i) {
            if (domain.equals(mDomainAdapter.getItem(i))) {
                mDomains.setSelection(i);
            }
        }
    }

    @Override
    protected boolean isAccountDataValid() {
        // Every check runs even after an earlier failure, so each invalid field gets its error
        // mark in one pass.
        boolean isValid = super.isAccountDataValid();

        if (mGender.checkValue()) {
            mViewGender.setError(false);
        } else {
            mViewGender.setError(true);
            mHasGenderErrors = true;
            isValid = false;
        }

        if (((Checkable) mPassword).checkValue()) {
            mViewPassword.setError(false);
        } else {
            passwordValidatorFailed();
            isValid = false;
        }

        return isValid;
    }

    @Analytics
    private void passwordValidatorFailed() {
        mViewPassword.setError(true);
        FragmentActivity activity = getActivity();
        Map<String, String> attributes = new LinkedHashMap<>();
        attributes.put("Error", String.valueOf("password_local_validator_failed"));
        attributes.put("Place", String.valueOf("Registration"));
        if (!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(activity).logEvent("Registration_Error", attributes);
        }
    }

    @Override
    protected Calendar getBirthday() {
        return mBirthDay.getDate();
    }

    protected void setBirthday(Calendar birthday) {
        // Only year, month and day are copied into a calendar made for the current moment, so the
        // stored time of day is the current one, not the argument's.
        GregorianCalendar birthdayCalendar = new GregorianCalendar();
        birthdayCalendar.set(Calendar.YEAR, birthday.get(Calendar.YEAR));
        birthdayCalendar.set(Calendar.MONTH, birthday.get(Calendar.MONTH));
        birthdayCalendar.set(Calendar.DAY_OF_MONTH, birthday.get(Calendar.DAY_OF_MONTH));
        mBirthDay.setDate(birthdayCalendar);

    }

    @Override
    protected String getPassword() {
        return mPassword.getText().toString();
    }

    @Override
    protected AccountData.Sex getSex() {
        // Returns null when neither button is checked.
        if (mGender.getCheckedRadioButtonId() == R.id.male) {
            return AccountData.Sex.MAN;
        } else if (mGender.getCheckedRadioButtonId() == R.id.female) {
            return AccountData.Sex.WOMAN;
        } else {
            return null;
        }
    }

    private void setSexByName(String name) {
        // Names shorter than two characters are ignored. The male list is checked first, and when
        // neither list matches, the current choice is left as it is.
        if (name.length() >= 2) {
            String[] manNames = getResources().getStringArray(R.array.male_names);
            String[] womanNames = getResources().getStringArray(R.array.female_names);
            if (containsName(manNames, name)) {
                RadioButton man = (RadioButton) mGender.findViewById(R.id.male);
                man.setChecked(true);
            } else if (containsName(womanNames, name)) {
                RadioButton woman = (RadioButton) mGender.findViewById(R.id.female);
                woman.setChecked(true);
            }
        }
    }

    protected void setSex(AccountData.Sex sex) {
        if (sex == AccountData.Sex.MAN) {
            RadioButton man = (RadioButton) mGender.findViewById(R.id.male);
            man.setChecked(true);
        } else if (sex == AccountData.Sex.WOMAN) {
            RadioButton woman = (RadioButton) mGender.findViewById(R.id.female);
            woman.setChecked(true);
        }
    }

    private boolean containsName(String[] array, String name) {
        // Case-insensitive exact match: 'ABC' matches 'abc', but a prefix or a name with trailing
        // spaces does not.
        name = name.toLowerCase();
        for (String s : array) {
            s = s.toLowerCase();
            if (s.equals(name)) {
                return true;
            }
        }

        return false;
    }

    @Override
    @Analytics
    protected void processPasswordError(ErrorValue error) {
        // Remote password error: a message built from the field's text goes into the error list,
        // the field is marked, and the failure is logged separately from the local one.
        addError(getErrorMessage(mViewPassword.getTextAsString(), error));
        mViewPassword.setError(true);
        FragmentActivity activity = getActivity();
        Map<String, String> attributes = new LinkedHashMap<>();
        attributes.put("Error", String.valueOf("password_remote_validator_failed"));
        attributes.put("Place", String.valueOf("Registration"));
        if (!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(activity).logEvent("Registration_Error", attributes);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Completion is recorded before the superclass handler runs.
        if (requestCode == 211 && resultCode == Activity.RESULT_OK) {
            mRegistrationFinished = true;
        }

        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled confirmation may return another action; the next startConfirmationActivity
        // sends it along.
        if (requestCode == 211 && resultCode == Activity.RESULT_CANCELED && data != null) {
            mCurAction = data.getStringExtra("confirmation_action");
        }
    }

    @Override
    @Analytics
    protected void processNextButtonClicked() {
        startProgress();
        startCreatingAccount();
        FragmentActivity activity = getActivity();
        Map<String, String> attributes = new LinkedHashMap<>();
        attributes.put("Action", String.valueOf("LocalChecksPassed"));
        attributes.put("Place", String.valueOf("Registration"));
        if (!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(activity).logEvent("Registration_View", attributes);
        }
    }

    protected void startCreatingAccount() {
        CheckEmailCmd.Params params = new CheckEmailCmd.Params(getAccountData());
        final CheckEmailCmd cmd = new CheckEmailCmd<>(getActivity(), params);
        cmd.execute(ExecutorSelectors.defaultSelector()).observe(Schedulers.mainThread(), new CompleteObserver<CommandStatus<?>>() {
            @Override
            public void onComplete() {
                // The result arrives later on the main thread; if the fragment is no longer
                // attached, the result is dropped and progress is not stopped.
                if (!isAdded()) {
                    return;
                }
                stopProgress();
                CommandStatus cmdStatus = (CommandStatus) cmd.getResult();
                // Only an OK status whose data reports an existing address stops the flow; any
                // other status, failures included, goes on to confirmation.
                if (cmdStatus instanceof CommandStatus.OK && ((GetAltEmailByNameCmd.Result) cmdStatus.getData()).isEmailExist()) {
                    setEmailExistsError(getString(R.string.email_already_exists));
                } else {
                    startConfirmationActivity();
                }
            }
        });
    }

    @Analytics
    protected void startConfirmationActivity() {
        Intent intent = new Intent(getString(R.string.confirmation_intent_action))
                .setPackage(getActivity().getPackageName())
                .putExtra("confirmation_action", mCurAction);
        Intent in = getActivity().getIntent();
        // Passes the authenticator response and the restore parameters from the hosting activity's
        // intent on to the confirmation screen.
        AuthUtil.copyParcelableExtra(intent, in.getExtras(), AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        AuthUtil.copyByteArrayExtra(intent, in.getExtras(), "proxy_auth_restore_params");
        putExtrasInConfirmationIntent(intent);
        // Request code 211 is the value onActivityResult checks for.
        startActivityForResult(intent, 211);
        FragmentActivity activity = getActivity();
        Map<String, String> attributes = new LinkedHashMap<>();
        attributes.put("Action", String.valueOf("SignUp"));
        // Summarises the whole attempt, including the counters and flags kept by this class and
        // its superclass.
        attributes.put("LocalErrorsCount", String.valueOf(getLocalErrorsCount()));
        attributes.put("ServerErrorsCount", String.valueOf(getServerErrorsCount()));
        attributes.put("NextButtonClicksCount", String.valueOf(getNextButtonClicksCount()));
        attributes.put("HasExistingEmailErrors", String.valueOf(hasEmailAlreadyExistsErrors()));
        attributes.put("HasNameErrors", String.valueOf(hasNameErrors()));
        attributes.put("HasSecondNameErrors", String.valueOf(hasSecondNameErrors()));
        attributes.put("HasGenderErrors", String.valueOf(hasGenderErrors()));
        attributes.put("SuggestedEmailClicked", String.valueOf(isSuggestedEmailClicked()));
        attributes.put("SuggestedEmailUsed", String.valueOf(isSuggestedEmailUsed()));
        attributes.put("BirthDayWasChosen", String.valueOf(isBirthDayChosen()));
        attributes.put("Place", String.valueOf("Registration"));
        if (!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(activity).logEvent("Registration_Action", attributes);
        }
    }

    @Override
    public void onValueValidationError(String message) {
        // Messages from both the password and the gender checker land in the shared error list.
        addError(message);
    }

    private boolean hasGenderErrors() {
        return mHasGenderErrors;
    }

    private boolean isBirthDayChosen() {
        return mBirthDayWasChosen;
    }
}
