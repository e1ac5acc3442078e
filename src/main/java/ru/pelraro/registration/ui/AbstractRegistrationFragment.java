/*
 * Runs a registration form with first name, surname and email fields and a user-agreement
 * checkbox. It wires validators and listeners, runs local validation when the next button is
 * pressed, and passes valid input on to the subclass through processNextButtonClicked. When the
 * email field gains focus, it asks the server for addresses built from the name or for
 * alternatives to the typed login, and shows the answers in a dropdown. Errors returned by the
 * confirmation screen or by the server commands are mapped by key to field highlights and to
 * messages in one shared error container. Counters and flags record clicks and errors for
 * subclasses, and user actions are logged to analytics unless the host activity is a DummyContext.
 */
package ru.pelraro.registration.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.Authenticator.R;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.CompleteObserver;
import ru.pelraro.mailbox.cmd.ExecutorSelectors;
import ru.pelraro.mailbox.cmd.Schedulers;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.registration.request.CheckEmailCmd;
import ru.pelraro.registration.request.GetAltEmailByNameCmd;
import ru.pelraro.registration.validator.EmailValidator;
import ru.pelraro.registration.validator.NameValidator;
import ru.pelraro.registration.validator.SurnameValidator;
import ru.pelraro.uikit.dialog.ProgressDialog;
import ru.pelraro.util.log.Log;
import ru.pelraro.utils.ColorUtil;
import ru.pelraro.utils.ContextResourceProvider;
import ru.pelraro.utils.NetworkUtils;
import ru.pelraro.utils.ResourceProvider;
import ru.pelraro.widget.DisableBrowserMovementMethod;
import ru.pelraro.widget.RegErrorsViewInterface;
import ru.pelraro.widget.RegViewInterface;

/**
 * Abstract base for a registration screen. Subclasses must supply getDomain and
 * processNextButtonClicked, and may override the layout, text and data hooks. It acts as the
 * listener for every ValueChecker it creates, so validator messages go into the same error
 * container as server errors. onCreateView must run before any other method, because it assigns
 * every view field.
 */
public abstract class AbstractRegistrationFragment extends Fragment implements ValueChecker.CheckResultListener {
    /**
     * Intent extra key under which AccountData goes to the confirmation screen, and under which it
     * is read back when that screen is cancelled.
     */
    public static final String ACCOUNT_DATA = "account_data";

    /**
     * Extra key for the List of ErrorValue returned by a cancelled confirmation screen.
     */
    public static final String ERRORS_LIST = "errors_list";

    /**
     * Used literally as the field name in email error messages, and as the error key matched in
     * showErrorExistEmail.
     */
    public static final String E_MAIL = "e-mail";

    /**
     * onActivityResult handles only results carrying this request code; it ignores all others.
     */
    public final static int REQUEST_CONFIRM = 211;

    /**
     * Largest number of suggestions shown before a "more" row is added. For example, 5
     * alternatives produce 3 addresses plus that row.
     */
    private static final int SHOW_EMAILS = 3;

    private static final Log LOG = Log.getLog(AbstractRegistrationFragment.class);

    public static final String CONFIRMATION_ACTION = "confirmation_action";

    private RegViewInterface mFirstNameRegView;

    private RegViewInterface mSecondNameRegView;

    private RegViewInterface mEmailRegView;

    private EditText mFirstNameEditText;

    private EditText mSecondNameEditText;

    private AutoCompleteTextView mEmailTextView;

    /**
     * The Checkable fields are the same view objects as the matching text fields, cast to a second
     * type so their validators can run.
     */
    private Checkable mFirstNameCheck;

    private Checkable mSecondNameCheck;

    private Checkable mEmailCheck;

    private RegErrorsViewInterface mErrors;

    private ScrollView mScrollView;

    private CheckBox mUserAgreementCheckBox;
    private Button mNextButton;

    /**
     * Set when the server reports the typed login as taken, and cleared on every edit of the email
     * text. While it is set, isAccountDataValid adds the taken-email message again.
     */
    private boolean mIsEmailExist = false;

    /**
     * Cached account data. The suggestion requests replace it, getAccountData refreshes it in
     * place, and a cancelled confirmation restores it from the returned intent.
     */
    private AccountData mAccountData;

    private ProgressDialog mRequestDialog;

    /**
     * This and the following counters and flags only grow or stay set; nothing here resets them.
     * Subclasses read them through the getters near the end of the class.
     */
    private int mServerErrorsCount = 0;

    private boolean mHasEmailAlreadyExistsErrors = false;

    private int mNextButtonClicksCount = 0;

    private int mLocalErrorsCount = 0;

    private boolean mHasNameErrors = false;

    private boolean mHasSecondNameErrors = false;

    /**
     * Full text of the last suggestion the user picked. An empty string means no suggestion has
     * been picked yet.
     */
    private String mLastClickedSuggestedEmail = "";

    /**
     * Set by reportWeakPassError and sent as HasWeakPassword in the next-click analytics event.
     */
    protected boolean mIsWeakPassError = false;

    /**
     * Any change to the email text discards an earlier server verdict. It clears the taken flag,
     * the message container and the email highlight, so a stale "already exists" state cannot
     * block the new value.
     */
    private TextWatcher mEmailWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            setEmailExists(false);
            hideErrorContainer();
            mEmailRegView.setError(false);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    protected void setEmailExists(boolean isEmailExists) {
        mIsEmailExist = isEmailExists;
    }

    /**
     * Shared by both name fields. It clears only the message container and leaves field highlights
     * in place until focus or validation changes them.
     */
    private TextWatcher mNamesWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            hideErrorContainer();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);

        CheckBox regCheckBox = (CheckBox) view.findViewById(R.id.aB);
        if (regCheckBox != null) {
            // The second state uses the negated attribute, so the first drawable shows when the
            // box is checked and the second when it is not.
            StateListDrawable d = new StateListDrawable();
            d.addState(new int[]{android.R.attr.state_checked}, getContext().getDrawable(R.drawable.h));
            d.addState(new int[]{-android.R.attr.state_checked}, getContext().getDrawable(R.drawable.g));
            regCheckBox.setButtonDrawable(d);
        }

        mFirstNameRegView = getFirstNameRegView(view);
        mFirstNameEditText = (EditText) view.findViewById(R.id.be);
        mFirstNameCheck = (Checkable) view.findViewById(R.id.be);
        mSecondNameRegView = getSurNameRegView(view);
        mSecondNameEditText = (EditText) view.findViewById(R.id.ai);
        mSecondNameCheck = (Checkable) view.findViewById(R.id.ai);
        mEmailTextView = (AutoCompleteTextView) view.findViewById(R.id.I);
        mEmailRegView = (RegViewInterface) view.findViewById(R.id.I);
        mEmailCheck = (Checkable) view.findViewById(R.id.I);
        mErrors = (RegErrorsViewInterface) view.findViewById(R.id.aN);
        mScrollView = (ScrollView) view.findViewById(R.id.aV);
        mUserAgreementCheckBox = (CheckBox) view.findViewById(R.id.e);
        TextView license = (TextView) view.findViewById(R.id.f);
        license.setMovementMethod(DisableBrowserMovementMethod.getInstance());
        license.setText(Html.fromHtml(getResources().getString(getLicenseTextResId(), getAgreementUrl(), ColorUtil.getColorString(getContext(), R.color.d))));
        mNextButton = (Button) view.findViewById(R.id.aq);
        initUIListeners();
        return view;
    }

    @Analytics
    protected void onNextButtonClicked() {
        mNextButtonClicksCount++;
        if (mUserAgreementCheckBox.isChecked()) {
            startRegConfirmActivity();
        } else {
            mScrollView.scrollTo(0, mScrollView.getBottom());
        }
        FragmentActivity activity = getActivity();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("RegistrationNextClick"));
        params.put("Place", String.valueOf("Registration"));
        params.put("HasWeakPassword", String.valueOf(hasWeakPass()));
        // Analytics are skipped when the host activity is a DummyContext. The same guard is
        // repeated in every logging method below.
        if (!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.getInstance(activity).logEvent("Registration_Action", params);
        }
    }

    @Keep
    private boolean hasWeakPass() {
        return mIsWeakPassError;
    }

    @LayoutRes
    protected int getLayoutId() {
        return R.layout.p;
    }

    protected TextView getFirstName() {
        return mFirstNameEditText;
    }

    protected TextView getSecondName() {
        return mSecondNameEditText;
    }

    @StringRes
    protected int getLicenseTextResId() {
        return R.string.j;
    }

    protected String getAgreementUrl() {
        return getString(R.string.co);
    }

    /**
     * Hook that lets a subclass take the surname highlight view from a different id; the same
     * applies to getFirstNameRegView.
     */
    protected RegViewInterface getSurNameRegView(View view) {
        return (RegViewInterface) view.findViewById(R.id.aO);
    }

    protected RegViewInterface getFirstNameRegView(View view) {
        return (RegViewInterface) view.findViewById(R.id.aR);
    }

    /**
     * The first-name, surname and email validators all report to this fragment. The email field
     * also gets a focus listener that fetches suggestions.
     */
    private void initUIListeners() {
        final ResourceProvider resourceProvider = ContextResourceProvider.from(getActivity());
        mFirstNameEditText.addTextChangedListener(mNamesWatcher);
        mFirstNameCheck.setValueChecker(new ValueChecker<>(new NameValidator(resourceProvider), this));
        mSecondNameEditText.addTextChangedListener(mNamesWatcher);
        mSecondNameCheck.setValueChecker(new ValueChecker<>(new SurnameValidator(resourceProvider), this));
        mEmailTextView.addTextChangedListener(mEmailWatcher);
        mEmailTextView.setOnFocusChangeListener(mFocusEmailChange);
        mEmailCheck.setValueChecker(new ValueChecker<>(new EmailValidator(resourceProvider), this));
        mUserAgreementCheckBox.setOnCheckedChangeListener(mCheckListener);
        mNextButton.setOnClickListener(mOnClickNext);
        initFocusListeners();
    }

    /**
     * Overridable. Gaining focus on a name field clears that field's highlight and the message
     * container.
     */
    protected void initFocusListeners() {
        ErrorViewHolder errorViewHolderFirstName = new ErrorViewHolder(mFirstNameRegView);
        ErrorViewHolder errorViewHolderSecondNameHolder = new ErrorViewHolder(mSecondNameRegView);
        mFirstNameEditText.setOnFocusChangeListener(errorViewHolderFirstName);
        mSecondNameEditText.setOnFocusChangeListener(errorViewHolderSecondNameHolder);
    }

    private View.OnClickListener mOnClickNext = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            onNextButtonClicked();
        }
    };

    /**
     * The next button's enabled state follows the agreement checkbox. Each toggle is logged
     * together with its new state.
     */
    private CompoundButton.OnCheckedChangeListener mCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        @Analytics
        public void onCheckedChanged(final CompoundButton buttonView, @Analytics.Param final boolean isChecked) {
            mNextButton.setEnabled(isChecked);
            FragmentActivity activity = getActivity();
            Map<String, String> params = new LinkedHashMap<>();
            params.put("Action", String.valueOf("UserAgreement"));
            params.put("State", String.valueOf(isChecked));
            if (!((Object) activity instanceof DummyContext)) {
                AnalyticsLogger.getInstance(activity).logEvent("Registration_Action", params);
            }
        }
    };

    /**
     * Suggestions are fetched only when the field gains focus and is enabled, but the error reset
     * happens on any focus gain.
     */
    private View.OnFocusChangeListener mFocusEmailChange = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus && v.isEnabled()) {
                getEmailSuggests();
            }
            if (hasFocus) {
                mEmailRegView.setError(false);
                hideErrorContainer();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CONFIRM) {
            if (resultCode == Activity.RESULT_OK) {
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            } else if (resultCode == Activity.RESULT_CANCELED && data != null) {
                mAccountData = (AccountData) data.getSerializableExtra(ACCOUNT_DATA);
                List<ErrorValue> errorValueList = (List<ErrorValue>) data.getSerializableExtra(ERRORS_LIST);
                if (errorValueList != null) {
                    showResErrors(errorValueList);
                    reportWeakPassError(errorValueList);
                }
            }
        }
    }

    /**
     * Stops at the first WEAK error on the "password" key, sets the flag and logs it. Any other
     * list clears the flag. For example, a list of [email INVALID, password WEAK] sets it to true.
     */
    private void reportWeakPassError(List<ErrorValue> errorValueList) {
        for (final ErrorValue value : errorValueList) {
            if (value.getErr().equals(ErrorStatus.WEAK) && value.getKey().equals("password")) {
                mIsWeakPassError = true;
                logRegWeakPass();
                return;
            }
        }
        mIsWeakPassError = false;
    }

    @Analytics
    private void logRegWeakPass() {
        FragmentActivity activity = getActivity();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("ReturnWeakPassword"));
        params.put("From", String.valueOf(getExtraFrom()));
        if (!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.getInstance(activity).logEvent("Registration_View", params);
        }
    }

    /**
     * Returns null when the launching intent has no extras or lacks the key. String.valueOf then
     * turns that null into the text "null" in the logged event.
     */
    @Keep
    private String getExtraFrom() {
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null && extras.containsKey("extra_registration_from")) {
            return extras.getString("extra_registration_from");
        }
        return null;
    }

    /**
     * Clears old messages and highlights, then handles each error in list order. The container is
     * shown only for a non-empty list, so an empty list just clears the screen.
     */
    public void showResErrors(List<ErrorValue> res) {
        hideErrorContainer();
        hideErrorViews();
        for (int i = 0; i < res.size(); i++) {
            processError(res.get(i));
        }
        if (!res.isEmpty()) {
            showErrors();
        }
    }

    @Analytics
    protected void processError(@Analytics.Param ErrorValue value) {
        if (value.getErr().equals(ErrorStatus.REACHED_ACCOUNTS) && value.getKey().equals("auth_token")) {
            addError(getString(R.string.bL));
        } else if (value.getKey().equals("login") || value.getKey().equals("email")) {
            addError(getErrorMessage(E_MAIL, value));
            mEmailRegView.setError(true);
        } else if (value.getKey().equals("domain")) {
            mEmailRegView.setError(true);
        } else if (value.getKey().equals("name.first")) {
            addError(getErrorMessage(mFirstNameRegView.getTextAsString(), value));
            mFirstNameRegView.setError(true);
        } else if (value.getKey().equals("name.last")) {
            addError(getErrorMessage(mSecondNameRegView.getTextAsString(), value));
            mSecondNameRegView.setError(true);
        } else if (value.getKey().equals("password")) {
            processPasswordError(value);
        } else if ((value.getErr() == ErrorStatus.REQUIRED)
                && TextUtils.equals(value.getKey(), "phones")) {
            addError(getString(R.string.bK));
        } else {
            addError(getString(value.getErr().getErrorMsg()));
        }
        FragmentActivity activity = getActivity();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Place", String.valueOf("Registration"));
        params.put("Error", String.valueOf(value));
        if (!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.getInstance(activity).logEvent("Registration_Error", params);
        }
    }

    /**
     * Empty by default, so password errors add neither a message nor a highlight unless a subclass
     * overrides this.
     */
    protected void processPasswordError(ErrorValue val) {
    }

    /**
     * Called only after local validation passes and the device reports an internet connection.
     */
    protected abstract void processNextButtonClicked();

    /**
     * Static check for whether an error key is one of the field keys that processError maps to a
     * field branch. The auth_token and phones cases are not included.
     */
    public static boolean canProcessError(ErrorValue value) {
        return value.getKey().equals("login") || value.getKey().equals("email")
                || value.getKey().equals("domain")
                || value.getKey().equals("name.first")
                || value.getKey().equals("name.last")
                || value.getKey().equals("password");
    }

    /**
     * Clears only the messages; field highlights stay until hideErrorViews or setError(false) is
     * called.
     */
    protected void hideErrorContainer() {
        mErrors.clearMessages();
    }

    protected void hideErrorViews() {
        mFirstNameRegView.setError(false);
        mSecondNameRegView.setError(false);
        mEmailRegView.setError(false);
    }

    /**
     * Every status yields its own message; only INVALID adds the field name and a closing text.
     * For example, INVALID on a first name of "Ann" gives the invalid text, a space, "Ann", a
     * space, then the INVALID_END text.
     */
    protected String getErrorMessage(String fieldName, ErrorValue error) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getString(error.getErr().getErrorMsg()));
        if (error.getErr() == ErrorStatus.INVALID) {
            buffer.append(" ");
            buffer.append(fieldName);
            buffer.append(" ");
            buffer.append(getString(ErrorStatus.INVALID_END.getErrorMsg()));
        }
        return buffer.toString();
    }

    /**
     * Runs all three checks rather than stopping at the first failure, so every failing field is
     * highlighted and logged. The name-error flags stay set after later successes. A taken email
     * adds a message but does not make the result false.
     */
    protected boolean isAccountDataValid() {
        hideErrorContainer();
        hideErrorViews();
        boolean result = true;
        if (!mFirstNameCheck.checkValue()) {
            firstNameValidatorFailed();
            mHasNameErrors = true;
            result = false;
        } else {
            mFirstNameRegView.setError(false);
        }
        if (!mSecondNameCheck.checkValue()) {
            secondNameValidatorFailed();
            mHasSecondNameErrors = true;
            result = false;
        } else {
            mSecondNameRegView.setError(false);
        }
        if (!mEmailCheck.checkValue()) {
            emailValidatorFailed();
            result = false;
        } else {
            mEmailRegView.setError(false);
        }
        if (mIsEmailExist) {
            mErrors.addMessage(getString(R.string.bb));
        }
        return result;
    }

    /**
     * Highlights the first-name field and logs the local failure; the surname and email methods
     * below follow the same pattern.
     */
    @Analytics
    private void firstNameValidatorFailed() {
        mFirstNameRegView.setError(true);
        FragmentActivity activity = getActivity();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Error", String.valueOf("first_name_local_validator_failed"));
        params.put("Place", String.valueOf("Registration"));
        if (!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.getInstance(activity).logEvent("Registration_Error", params);
        }
    }

    @Analytics
    private void secondNameValidatorFailed() {
        mSecondNameRegView.setError(true);
        FragmentActivity activity = getActivity();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Error", String.valueOf("second_name_local_validator_failed"));
        params.put("Place", String.valueOf("Registration"));
        if (!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.getInstance(activity).logEvent("Registration_Error", params);
        }
    }

    @Analytics
    private void emailValidatorFailed() {
        mEmailRegView.setError(true);
        FragmentActivity activity = getActivity();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Error", String.valueOf("email_local_validator_failed"));
        params.put("Place", String.valueOf("Registration"));
        if (!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.getInstance(activity).logEvent("Registration_Error", params);
        }
    }

    @Override
    public void onValueValidationError(String errorMessage) {
        addError(errorMessage);
    }

    /**
     * The dialog is created once and reused. Its message and cancelable setting are applied again
     * on every call.
     */
    protected void startProgress() {
        if (mRequestDialog == null) {
            mRequestDialog = new ProgressDialog(getActivity());
        }
        mRequestDialog.setMessage(getResources().getString(R.string.l));
        mRequestDialog.setCancelable(true);
        mRequestDialog.show();
    }

    /**
     * Does nothing if startProgress was never called.
     */
    protected void stopProgress() {
        if (mRequestDialog != null) {
            mRequestDialog.dismiss();
        }
    }

    protected void addError(String error) {
        mErrors.addMessage(error);
    }

    /**
     * Passing an empty Rect at the child's origin asks the scroll view to bring the top of the
     * error container into view.
     */
    protected void showErrors() {
        mErrors.showMessages();
        mScrollView.requestChildRectangleOnScreen((View) mErrors, new Rect(), false);
    }

    protected RegErrorsViewInterface getErrors() {
        return mErrors;
    }

    /**
     * On valid data, it clears any message that isAccountDataValid left behind, such as the
     * taken-email note that does not fail validation. Without a connection it only shows a toast.
     * Invalid data increments the local error count and shows the collected messages.
     */
    private void startRegConfirmActivity() {
        if (isAccountDataValid()) {
            hideErrorContainer();
            if (NetworkUtils.hasInternetConnection(getActivity())) {
                processNextButtonClicked();
            } else {
                Toast.makeText(getActivity(), R.string.aG, Toast.LENGTH_SHORT).show();
            }
        } else {
            mLocalErrorsCount++;
            showErrors();
        }
    }

    /**
     * Default hooks return null; subclasses with sex, birthday or password inputs override them.
     */
    @Nullable
    protected AccountData.Sex getSex() {
        return null;
    }

    @Nullable
    protected Calendar getBirthday() {
        return null;
    }

    protected String getPassword() {
        return null;
    }

    /**
     * Domain part of the address; it is joined with getLogin to form the full email.
     */
    protected abstract String getDomain();

    /**
     * Reuses one instance and overwrites it from the current fields. Data restored from a
     * cancelled confirmation is therefore replaced by what the form shows now.
     */
    public AccountData getAccountData() {
        if (mAccountData == null) {
            mAccountData = new AccountData(getUserName(), getSurName(), getBirthday(), getSex(),
                    getLogin(), getDomain(), getPassword());
        } else {
            mAccountData.setAccountData(getUserName(), getSurName(), getBirthday(), getSex(),
                    getLogin(), getDomain(), getPassword());
        }
        return mAccountData;
    }

    protected void putExtrasInConfirmationIntent(Intent confirmationIntent) {
        confirmationIntent.putExtra(ACCOUNT_DATA, getAccountData());
    }

    private String getUserName() {
        return mFirstNameEditText.getText().toString();
    }

    /**
     * Sends a request only when the login passes local validation and both names are non-empty.
     * The callback runs on the main thread and is ignored once the fragment is detached or the
     * activity is finishing. The taken-email error is raised only if the server's address still
     * equals the current login and domain, so an edit made meanwhile suppresses it. Alternatives
     * are offered whenever the server reports that the address exists.
     */
    private void requestAlternativeEmails() {
        hideErrorContainer();

        // Если поле e-mail не прошло локальную валидацию, не делаем запрос имейлов
        if (!mEmailCheck.checkValue()) {
            return;
        }

        if (mFirstNameEditText.getText().toString().equals("") || mSecondNameEditText.getText().toString().equals("")) {
            return;
        }

        mAccountData = new AccountData(getUserName(), getSurName(), getBirthday(), getSex(), getLogin(), getDomain(), getPassword());

        final CheckEmailCmd cmd = getCheckEmailCmd();
        cmd.execute(ExecutorSelectors.defaultSelector()).observe(Schedulers.mainThread(), new CompleteObserver() {
            @Override
            public void onComplete() {
                if (!isAdded() || getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                CommandStatus result = (CommandStatus) cmd.getResult();
                if (result instanceof CommandStatus.OK) {
                    GetAltEmailByNameCmd.Result r = (GetAltEmailByNameCmd.Result) result.getData();
                    if (r.isEmailExist()) {
                        if (r.getEmail().equals(getLogin()) && getDomain().equals(r.getDomain())) {
                            setEmailExistsError(getString(R.string.bb));
                        }
                        setEmailSuggestions(r.getAlternatives());
                    }
                } else if (result instanceof CommandStatus.ERROR && result.getData() != null) {
                    List<ErrorValue> errorValueList = (List<ErrorValue>) result.getData();
                    showErrorExistEmail(errorValueList);
                }
            }
        });
    }

    /**
     * Building the params calls getAccountData, which refreshes mAccountData from the fields once
     * more.
     */
    protected CheckEmailCmd<CheckEmailCmd.Params> getCheckEmailCmd() {
        final CheckEmailCmd.Params params = new CheckEmailCmd.Params(getAccountData());
        return new CheckEmailCmd<>(getActivity(), params);
    }

    /**
     * Shows the container directly, without scrolling to it. It also marks the email as taken,
     * highlights it, and counts the error as a server error.
     */
    @Analytics
    protected void setEmailExistsError(String errorMsg) {
        mErrors.addMessage(errorMsg);
        setEmailExists(true);
        mErrors.showMessages();
        mEmailRegView.setError(true);
        mServerErrorsCount++;
        mHasEmailAlreadyExistsErrors = true;
        FragmentActivity activity = getActivity();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Error", String.valueOf("email_already_exists"));
        params.put("Place", String.valueOf("Registration"));
        if (!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.getInstance(activity).logEvent("Registration_Error", params);
        }
    }

    /**
     * A response is dropped if the email field has lost focus by the time it arrives, or if it
     * carries no alternatives.
     */
    protected void setEmailSuggestions(List<String> alternatives) {
        if (!mEmailTextView.isFocused()) {
            return;
        }
        if (alternatives.isEmpty()) {
            return;
        }
        showAltEmails(alternatives);
    }

    /**
     * With more than 3 alternatives, the first 3 are copied into a new list and the "more" label
     * becomes row 3. The listener keeps the full list. For example, 5 alternatives show rows 0 to
     * 2 as addresses and row 3 as the label.
     */
    private void showAltEmails(List<String> alternatives) {
        if (alternatives.size() > SHOW_EMAILS) {
            List<String> shortEmailList = new ArrayList<>(alternatives.subList(0, SHOW_EMAILS));
            shortEmailList.add(getActivity().getString(R.string.bW));
            mEmailTextView.setOnItemClickListener(new EmailsSuggestShowMoreListener(alternatives));
            alternatives = shortEmailList;
        } else {
            mEmailTextView.setOnItemClickListener(new EmailsSuggestClickListener());
        }

        ArrayAdapter<String> emailsAdapter = createSuggestsAdapter(alternatives);

        mEmailTextView.setAdapter(emailsAdapter);
        mEmailTextView.showDropDown();
    }

    /**
     * Keeps only the text before the first '@', because the domain comes from getDomain. An item
     * without '@' is used whole. setText fires mEmailWatcher, so any taken-email state is cleared
     * too.
     */
    protected void onEmailSuggestClicked(String item) {
        String[] input = item.split("@");

        mEmailTextView.setText(input[0]);

        //Move cursor position to the end of the string.
        mEmailTextView.setSelection(input[0].length());

        mLastClickedSuggestedEmail = item;
    }

    /**
     * Clears the typed text, switches to the full list with the plain click listener, and posts
     * showDropDown to the view's handler. Posting makes it run after the current item-click
     * handling rather than inside it.
     */
    private void onShowMoreClicked(List<String> emails) {
        ArrayAdapter<String> emailsAdapter = createSuggestsAdapter(emails);

        mEmailTextView.setText("");
        mEmailTextView.setAdapter(emailsAdapter);
        mEmailTextView.setOnItemClickListener(new EmailsSuggestClickListener());
        mEmailTextView.getHandler().post(new Runnable() {
            @Override
            public void run() {
                mEmailTextView.showDropDown();
            }
        });
    }

    private ArrayAdapter<String> createSuggestsAdapter(List<String> emails) {
        return new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item,
                android.R.id.text1, emails);
    }

    /**
     * An invalid or empty login leads to suggestions built from the names; a valid login leads to
     * alternatives for that login.
     */
    protected void getEmailSuggests() {
        if (!mEmailCheck.checkValue() || getLogin().equals("")) {
            requestEmailSuggestsByName();
        } else {
            requestAlternativeEmails();
        }
    }

    /**
     * Needs both names. Unlike requestAlternativeEmails, the callback checks only isAdded. Errors
     * from a BAD_REQUEST are checked for a taken email only when a login has been typed.
     */
    private void requestEmailSuggestsByName() {
        hideErrorContainer();

        final String userName = mFirstNameEditText.getText().toString();
        final String userSurname = mSecondNameEditText.getText().toString();

        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(userSurname)) {
            return;
        }

        mAccountData = new AccountData(getUserName(), getSurName(), getBirthday(), getSex(),
                getLogin(), getDomain(), getPassword());

        final GetAltEmailByNameCmd cmd = getGetAltEmailByNameCmd();
        cmd.execute(ExecutorSelectors.defaultSelector())
                .observe(Schedulers.mainThread(), new CompleteObserver() {
                    @Override
                    public void onComplete() {
                        if (!isAdded()) {
                            return;
                        }
                        CommandStatus result = (CommandStatus) cmd.getResult();
                        if (result instanceof CommandStatus.OK) {
                            GetAltEmailByNameCmd.Result r = (GetAltEmailByNameCmd.Result) result.getData();
                            setEmailSuggestions(r.getAlternatives());
                        } else if (result instanceof NetworkCommandStatus.BAD_REQUEST) {
                            List<ErrorValue> errorValueList = (List<ErrorValue>) result.getData();
                            if (!getLogin().equals("")) {
                                showErrorExistEmail(errorValueList);
                            }
                        }
                    }
                });
    }

    /**
     * Sends the current account data and passes null as the second parameter.
     */
    protected GetAltEmailByNameCmd<GetAltEmailByNameCmd.Params> getGetAltEmailByNameCmd() {
        return new GetAltEmailByNameCmd<>(getActivity(),
                new GetAltEmailByNameCmd.Params(getAccountData(), null));
    }

    private String getSurName() {
        return mSecondNameEditText.getText().toString();
    }

    /**
     * Each matching entry calls setEmailExistsError, so two matching errors add the message twice
     * and raise the server error count by 2.
     */
    private void showErrorExistEmail(List<ErrorValue> errors) {
        // если при получении альтернативных email'ов возникла ошибка "Имя занято",
        // значит конкретно такой email уже существует, сообщаем об ошибке
        for (final ErrorValue it : errors) {
            if (it.getKey().equals(E_MAIL)) {
                setEmailExistsError(getString(R.string.bd));
            }
        }
    }

    /**
     * Final and lowercased, so every comparison with server or suggestion values uses the
     * lowercase form.
     */
    protected final String getLogin() {
        return mEmailTextView.getText().toString().toLowerCase();
    }

    protected TextView getLoginView() {
        return mEmailTextView;
    }

    /**
     * Lets subclasses count server errors they handle themselves, in addition to the count kept by
     * setEmailExistsError.
     */
    protected void incServerErrorsCount() {
        mServerErrorsCount++;
    }

    protected int getServerErrorsCount() {
        return mServerErrorsCount;
    }

    protected boolean hasEmailAlreadyExistsErrors() {
        return mHasEmailAlreadyExistsErrors;
    }

    protected int getNextButtonClicksCount() {
        return mNextButtonClicksCount;
    }

    protected int getLocalErrorsCount() {
        return mLocalErrorsCount;
    }

    protected boolean hasNameErrors() {
        return mHasNameErrors;
    }

    protected boolean hasSecondNameErrors() {
        return mHasSecondNameErrors;
    }

    /**
     * Reads the clicked item from the adapter currently attached, so it works for both the short
     * list and the full list.
     */
    private class EmailsSuggestClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> p1, View p2, int position, long p4) {
            String item = p1.getAdapter().getItem(position).toString();
            onEmailSuggestClicked(item);
        }
    }

    /**
     * Used only for the shortened list. The last row is the "more" entry, and every other row is a
     * normal address.
     */
    private class EmailsSuggestShowMoreListener implements AdapterView.OnItemClickListener {

        private final List<String> mAllEmails;

        private EmailsSuggestShowMoreListener(@NotNull List<String> emails) {
            mAllEmails = emails;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            boolean isMoreEntry = position == adapterView.getAdapter().getCount() - 1;
            if (isMoreEntry) {
                onShowMoreClicked(mAllEmails);
            } else {
                String item = adapterView.getAdapter().getItem(position).toString();
                onEmailSuggestClicked(item);
            }
        }
    }

    /**
     * True once any suggestion has been picked, even if the field was edited afterwards, because
     * the stored value is never cleared here.
     */
    protected boolean isSuggestedEmailClicked() {
        return !TextUtils.isEmpty(mLastClickedSuggestedEmail);
    }

    /**
     * True only when the lowercased login, "@" and getDomain rebuild the picked item exactly. An
     * item containing uppercase letters therefore never matches.
     */
    protected boolean isSuggestedEmailUsed() {
        String fullEmail = getLogin() + "@" + getDomain();
        return fullEmail.equals(mLastClickedSuggestedEmail);
    }

    /**
     * Per-field focus listener: gaining focus clears that field's highlight and the shared message
     * container.
     */
    private class ErrorViewHolder implements View.OnFocusChangeListener {

        private final RegViewInterface mErrorView;

        public ErrorViewHolder(RegViewInterface errorView) {
            mErrorView = errorView;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                getErrorView().setError(false);
                hideErrorContainer();
            }
        }

        protected RegViewInterface getErrorView() {
            return mErrorView;
        }
    }
}
