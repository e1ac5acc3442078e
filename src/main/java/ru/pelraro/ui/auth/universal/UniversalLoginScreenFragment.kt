/*
 * Runs a two-step login screen whose presenter, theme and error displays come from an
 * AuthDesignResolver, with step-specific screens that switch between the standard and inner
 * restore-password buttons. When the user picks a domain suggestion, it records the choice in
 * DomainSuggestionState. On proceed, it turns that record into an analytics flow label by
 * comparing the stored suggestion with the current login. Suggestions are built as one
 * "account@domain" string per whitelisted domain. Several one-off analytics events cover edits,
 * logo taps and suggestion use, and none is sent for a DummyContext.
 */
package ru.pelraro.ui.auth.universal

import android.accounts.AccountManager
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.my.mail.R
import kotlin.properties.Delegates
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsLogger
import ru.pelraro.analytics.DummyContext
import ru.pelraro.auth.BaseLoginScreenFragment
import ru.pelraro.auth.ErrorDelegate
import ru.pelraro.auth.LoginFragmentSearcher
import ru.pelraro.auth.Message
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.ui.KeyboardVisibilityHelper
import ru.pelraro.ui.auth.MailTwoStepLoginScreenFragment
import ru.pelraro.ui.auth.TwoStepAuthPresenter
import ru.pelraro.uikit.view.FontTextView
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.LogConfig
import ru.pelraro.utils.CastUtils

/**
 * The base fragment calls createAuthPresenter, which sets authDesignResolver, before onCreateView
 * builds the error delegates that read it.
 */
@LogConfig(logLevel = Level.D, logTag = "UniversalLoginScreenFragment")
open class UniversalLoginScreenFragment : MailTwoStepLoginScreenFragment() {

    private var restoreInnerPassword: View? = null

    private var emailServicesLogos: View? = null
    private lateinit var addAccountButton: FontTextView

    /**
     * Flips to true on the first text change and never resets, so the edit-started event fires at
     * most once per fragment instance.
     */
    private var textEdited = false

    /**
     * Keeps the last selected suggestion across selections so getSuggestionState can tell a kept
     * suggestion from an edited or replaced one.
     */
    private var domainSuggestionState = DomainSuggestionState()

    /**
     * Throws on read until createPresenter assigns it.
     */
    private var authDesignResolver: AuthDesignResolver by Delegates.notNull()

    override fun createAuthPresenter(): TwoStepAuthPresenter {
        return createPresenter()
    }

    /**
     * Lets the inner screen classes reach the inner restore view, which is null if the layout
     * lacks it.
     */
    protected val restoreInnerPasswordButton: View?
        get() = restoreInnerPassword

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Replaces the base keyboard listener so the add-account control hides while the keyboard
        // is visible.
        keyboardListener = createHideCreateAccountListener()
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // initViews needs a non-null view, so a null result from the base class fails here with an
        // exception.
        loginField.clearFocus()
        initViews(view!!)
        return view
    }

    override fun createLoginErrorDelegate(view: View): ErrorDelegate {
        return authDesignResolver.createLoginErrorDelegate(view)
    }

    override fun createErrorDelegate(view: View): ErrorDelegate {
        return authDesignResolver.createPasswordErrorDelegate(view)
    }

    /**
     * The start icons are shown only when the resolver reports the universal window.
     */
    override fun showsStartIcons() = authDesignResolver.isUniversalWindow()

    override fun onAuthError(error: String?, serverCode: Int) {
        super.onAuthError(error, serverCode)
        // A null message falls back to the generic network error string, so the user always sees
        // some text after the base handling.
        if (error != null) {
            showError(error)
        } else {
            showError(resources.getString(R.string.network_error))
        }
    }

    /**
     * Each presenter step is mapped to its universal screen; a step with no entry here is left to
     * whatever the base class provides.
     */
    override fun createScreens() {
        screens.put(TwoStepAuthPresenter.View.Step.PASSWORD, UniversalPasswordScreen())
        screens.put(TwoStepAuthPresenter.View.Step.PASSWORD_WITHOUT_RESTORE, UniversalPasswordWithoutRestoreScreen())
        screens.put(TwoStepAuthPresenter.View.Step.PASSWORD_WITH_SMS, UniversalPasswordWithSmsScreen())
        screens.put(TwoStepAuthPresenter.View.Step.LOGIN, UniversalLoginScreen())
    }

    protected open fun createPresenter(): UniversalAuthPresenter {
        // The resolver must be set here before onCreateView runs, because createLoginErrorDelegate and
        // createErrorDelegate read it and the notNull delegate throws while it is unset.
        authDesignResolver = AuthDesignFactory(context!!).createResolver()
        return UniversalAuthPresenter(
            context!!.applicationContext,
            authDesignResolver.getTheme(),
            this)
    }

    override fun hideProgress() {
        // If the activity still hosts a login fragment, progress is hidden normally; otherwise the
        // whole activity finishes.
        if ((CastUtils.checkedCastTo(activity, LoginFragmentSearcher::class.java)).findLoginFragment() != null) {
            super.hideProgress()
        } else {
            activity?.finish()
        }
    }

    override fun onDomainSuggestionSelected(position: Int) {
        // The state is updated before logging and before the base handling of the selection.
        updateSuggestionState(position)
        val domainSuggestion = domainSuggestionsAdapter.getSuggestion(position)
        val candidate = domainSuggestion?.split('@')
        if (candidate?.size == 2) {
            val domain = candidate[1]
            val configuration = ConfigurationRepository
                    .from(context).configuration
            // indexOf returns -1 for a domain that is not whitelisted, and the check below then
            // suppresses the event.
            var indexInConfig = configuration.whitelistedDomains.indexOf(domain)
            // positions beyond 50 are reported as 50
            if (indexInConfig > 50) {
                indexInConfig = 50
            }
            // The local copy of the nullable context allows the non-null smart cast in the check
            // below.
            val context = context
            if (indexInConfig >= 0 && context != null) {
                logDomainClicked(indexInConfig, context)
            }
        }
        super.onDomainSuggestionSelected(position)
    }

    private fun updateSuggestionState(position: Int) {
        val domainSuggestion = domainSuggestionsAdapter.getSuggestion(position)
        val state = domainSuggestionState
        // setValue runs only for a different suggestion, so re-picking the same one does not mark
        // the state as changed.
        if (state.getValue() == null
            || state.getValue() != domainSuggestion) {
            state.setValue(domainSuggestion)
        }
    }

    @Analytics
    private fun logDomainClicked(@Analytics.Param indexInConfig: Int, context: Context) {
        val params = mutableMapOf<String, String>()
        params["indexInConfig"] = indexInConfig.toString()
        // A DummyContext never reaches the event logger.
        if (context !is DummyContext) {
            AnalyticsLogger.getEventLogger(context).logEvent("Login_Domain_Clicked_Action", params)
        }

    }

    @Analytics
    private fun logDomainSuggestionFlow(@Analytics.Param flow: String, context: Context) {
        val params = mutableMapOf<String, String>()
        params["flow"] = flow
        if (context !is DummyContext) {
            AnalyticsLogger.getEventLogger(context).logEvent("Login_Domain_Suggestion_Flow_Event", params)
        }
    }

    override fun onProceedClicked() {
        // The flow label is logged before the base class continues, so it reflects the state at
        // the moment of proceeding.
        context?.let { logDomainSuggestionFlow(getSuggestionState().state, it) }
        super.onProceedClicked()
    }

    override fun showPasswordInput() {
        context?.let { logDomainSuggestionFlow(getSuggestionState().state, it) }
        super.showPasswordInput()
    }

    // Compares the last selected suggestion with the login currently entered
    fun getSuggestionState(): DomainSuggestionState.State {
        val suggestion = domainSuggestionState.getValue()
        return when {
            suggestion == null -> {
                DomainSuggestionState.State.FIRST
            }
            suggestion != login -> {
                DomainSuggestionState.State.FOURTH
            }
            domainSuggestionState.isChanged() -> {
                DomainSuggestionState.State.THIRD
            }
            else -> {
                DomainSuggestionState.State.SECOND
            }
        }
    }

    override fun createDomainSuggestionsBuilder(potentialLogin: String,
                                                context: Context): BaseLoginScreenFragment.DomainSuggestionsBuilder {
        return ConfigurableDomainSuggestionsBuilder(potentialLogin, context)
    }

    class DomainSuggestionState {

        /**
         * Each constant carries the string that goes out as the "flow" analytics parameter.
         */
        enum class State(val state: String) {

            FIRST("enteredManually"),

            SECOND("suggestSelected"),

            THIRD("suggestChanged"),

            FOURTH("changedManually");
        }

        private var value: String? = null
        private var changed = false

        fun getValue() = value

        /**
         * changed becomes true only when a value was already stored, so the first selection leaves
         * it false and any later different one sets it for good.
         */
        fun setValue(suggestion: String?) {
            if (value != null) {
                changed = true
            }
            value = suggestion
        }

        fun isChanged() = changed
    }

    @Analytics
    private fun logImageClicked(context: Context) {
        val params = mutableMapOf<String, String>()
        if (context !is DummyContext) {
            AnalyticsLogger.getEventLogger(context).logEvent("Login_Image_Clicked_Event", params)
        }
    }

    @Analytics
    private fun logEditStarted(context: Context) {
        val params = mutableMapOf<String, String>()
        if (context !is DummyContext) {
            AnalyticsLogger.getEventLogger(context).logEvent("Login_Edit_Started_Event", params)
        }
    }

    protected override fun getMessageVisitor(): Message.Visitor {
        return UniversalMessageVisitor()
    }

    protected open fun createHideCreateAccountListener(): KeyboardVisibilityHelper.KeyboardVisibilityListener {
        return UniversalHideCreateAccountListener()
    }

    private fun initViews(view: View) {
        with(view) {
            restoreInnerPassword = findViewById(R.id.restore_inner_password)
            addAccountButton = findViewById(R.id.add_account_container)
            restoreInnerPassword?.setOnClickListener(retryClickListener)

            emailServicesLogos = findViewById(R.id.email_services_logos_imageview)
            emailServicesLogos?.setOnClickListener {
                this@UniversalLoginScreenFragment.context?.let { context -> logImageClicked(context) }
            }
        }

        addAccountButton.setOnClickListener(addAccountClickListener)
    }

    private class ConfigurableDomainSuggestionsBuilder(private val mAccount: String,
                                                       private val context: Context) : BaseLoginScreenFragment.DomainSuggestionsBuilder {

        private val mBuffer = StringBuilder()

        override fun build(): Pair<Int, List<String>> {
            val configuration = ConfigurationRepository.from(context).configuration
            val domains = configuration.whitelistedDomains
            val result = ArrayList<String>(domains.size)

            for (domain in domains) {
                appendSuggestion(domain, result)
            }

            // The suggested event is logged on every build with at least one domain, and not at
            // all for an empty list.
            if (domains.isNotEmpty()) {
                logSuggested(context)
            }

            // The first element is always SUGGESTIONS_COUNT, whatever the list length.
            return Pair(SUGGESTIONS_COUNT, result)
        }

        private fun appendSuggestion(domain: String, suggestions: MutableList<String>) {
            val item = mBuffer.append(mAccount)
                    .append('@').append(domain).toString()
            suggestions.add(item)
            // Clearing the shared buffer after each item keeps earlier suggestions out of the next
            // one.
            mBuffer.setLength(0)
        }

        @Analytics
        fun logSuggested(context: Context) {
            val params = mutableMapOf<String, String>()
            if (context !is DummyContext) {
                AnalyticsLogger.getEventLogger(context).logEvent("Login_Domain_Suggested_Event", params)
            }
        }
    }

    open inner class UniversalTextWatcher : TextWatcher {

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Because the flag lives on the fragment, repeated watchers still produce a single
            // edit-started event.
            if (!textEdited) {
                context?.let { logEditStarted(it) }
                textEdited = true
            }
        }

        override fun afterTextChanged(s: Editable?) {
        }
    }

    open inner class UniversalLoginScreen : LoginScreen() {

        override fun reset() {
            super.reset()
            // A new watcher is added on every reset, and earlier ones are not removed here.
            attachTextWatcher()
        }

        private fun attachTextWatcher() {
            loginField.addTextChangedListener(createTextWatcher())
        }

        protected open fun createTextWatcher(): TextWatcher {
            return UniversalTextWatcher()
        }
    }

    inner class UniversalPasswordScreen : PasswordScreen() {

        override fun reset() {
            super.reset()
            // Hides the standard restore button and shows the inner one from the universal layout
            // in its place.
            restorePasswordButton.visibility = View.GONE
            restoreInnerPasswordButton?.visibility = View.VISIBLE
        }
    }

    inner class UniversalPasswordWithSmsScreen : PasswordWithSmsScreen() {

        override fun reset() {
            super.reset()
            restorePasswordButton.visibility = View.GONE
            // On the SMS step, both restore buttons are hidden and the extra view is shown.
            restoreInnerPasswordButton?.visibility = View.GONE
            extraView?.visibility = View.VISIBLE
        }
    }

    inner class UniversalPasswordWithoutRestoreScreen : PasswordWithoutRestore() {

        override fun reset() {
            super.reset()
            restorePasswordButton.visibility = View.GONE
            restoreInnerPasswordButton?.visibility = View.GONE
            extraView?.visibility = View.GONE
        }
    }

    inner class UniversalHideCreateAccountListener : HideCreateAccountListener() {

        /**
         * The create-account control is hidden while the keyboard is up and shown again when it closes.
         */
        override fun onKeyboardShown() {
            // addAccountButton is lateinit and set in initViews, so these callbacks must not run
            // before onCreateView.
            addAccountButton.visibility = View.GONE
        }

        override fun onKeyboardHidden() {
            addAccountButton.visibility = View.VISIBLE
        }

    }

    inner class UniversalMessageVisitor : TwoStepLoginMessageVisitor() {

        override fun onNeedSendServerSettings(msg: Message?) {
            // When the fragment is detached or has no fragment manager, the message is dropped
            // instead of opening the login screen.
            if (isAdded && fragmentManager != null) {
                openLoginScreen(msg)
            }
        }

        override fun createLoginArguments(msg: Message?): Bundle {
            return super.createLoginArguments(msg).also {
                // Adds a marker to the base login arguments that the opened login screen can read.
                it.putString("EMAIL_SERVICE_TYPE", "LOGIN_TO_OTHER_DOMAIN")
            }
        }

        override fun onAuthenticate(msg: Message?) {
            // If the message, its extras or the account name is null, the field is left unchanged;
            // otherwise the cursor goes to the end of the filled-in name.
            msg?.extras?.getString(AccountManager.KEY_ACCOUNT_NAME)?.let {
                loginField.setText(it)
                loginField.setSelection(it.length)
            }
        }
    }

    companion object {
        /**
         * Sent as the first element of the pair from ConfigurableDomainSuggestionsBuilder.build.
         */
        const val SUGGESTIONS_COUNT = 5
    }
}
