/*
 * Decides whether the leeloo design is on and keeps the dark theme setting consistent with it. The
 * state is resolved at construction from configuration flags, the stored design setting and three
 * stored enable flags (secret phrase, dark theme, plate). It is resolved again, and applyDesign
 * runs, when the actual configuration reports it has loaded. The enable paths only write their
 * flag to default shared preferences and ask the user to relaunch, because leelooEnabled changes
 * only on the next resolve. applyDesign runs three theme checks in order and reapplies the theme
 * if one of them changed it.
 */
package ru.pelraro.logic.design

import android.content.Context
import android.preference.PreferenceManager
import com.my.mail.R
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsLogger
import ru.pelraro.analytics.DummyContext
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.config.InitConfigurationRepoManager
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity
import ru.pelraro.util.DarkThemeUtils
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import ru.pelraro.util.reporter.AppReporter

@LogConfig(logTag = "DesignManagerImpl", logLevel = Level.I)
class DesignManagerImpl(val context: Context) : DesignManager {

    private val log = Log.getLog(DesignManagerImpl::class.java)

    private val configurationRepository = ConfigurationRepository.getInstance(context)
    private val darkThemeUtils = DarkThemeUtils(context)

    /**
     * Property initializers run in declaration order, so this is computed before the init block.
     * After that only the configuration-loaded listener changes it.
     */
    private var leelooEnabled = resolveDesignState()

    init {
        darkThemeUtils.applyPendingAfterRestart()
        darkThemeUtils.applyCurrentSetting()
        // Registered for the lifetime of this manager and never removed here. Each load recomputes
        // the state from the new configuration, then applies the design.
        InitConfigurationRepoManager.getInstance(context)
            .addListener(object : InitConfigurationRepoManager.LoadActualConfigurationListener {
                override fun onLoaded() {
                    leelooEnabled = recomputeDesignState()
                    applyDesign()
                }
            })
    }

    override fun applyDesign() {
        // The || short-circuits, so at most one handler acts per call. For example, with the
        // legacy design handleDarkThemeEnableState resets the theme and returns true, so the auto
        // and default checks are skipped. The theme is reapplied only when some handler returns
        // true.
        if (handleDarkThemeEnableState() || handleAutoDarkTheme() || handleDefaultDarkTheme()) {
            darkThemeUtils.applyCurrentSetting()
        }
    }

    /**
     * Restores the default theme when the saved setting is AUTO but the config does not allow
     * following the system.
     */
    private fun handleAutoDarkTheme(): Boolean {
        val savedSetting = darkThemeUtils.getSavedSetting()
        val isAutoNow = (savedSetting == DarkThemeUtils.DarkThemeSetting.AUTO)
        val isAuthForbidden = !darkThemeUtils.darkThemeConfig.followSystem

        return if (isAutoNow && isAuthForbidden) {
            log.i("handleAutoDarkTheme isAutoNow = $isAutoNow isAuthForbidden = $isAuthForbidden")
            darkThemeUtils.restoreDefaultTheme()
            true
        } else {
            false
        }

    }

    /**
     * Restores the config's default theme when the user has not approved a choice and the saved
     * setting differs from that default.
     */
    private fun handleDefaultDarkTheme(): Boolean {
        val userNotApproved = !darkThemeUtils.isUserApproved()
        val actualDiffDefault = (darkThemeUtils.getSavedSetting() != darkThemeUtils.darkThemeConfig.setting)

        return if (userNotApproved && actualDiffDefault) {
            log.i("handleDefaultDarkTheme userNotApproved = $userNotApproved actualDiffDefault = $actualDiffDefault")
            darkThemeUtils.restoreDefaultTheme()
            true
        } else false
    }

    /**
     * Turns dark theme off whenever the design is legacy or the config disables dark theme. Being
     * first in applyDesign, it takes precedence over the other two checks.
     */
    private fun handleDarkThemeEnableState(): Boolean {
        val isLegacyDesign = !leelooEnabled
        val lightThemeOnly = !darkThemeUtils.darkThemeConfig.enabled

        return if (isLegacyDesign || lightThemeOnly) {
            log.i("handleDarkThemeEnableState isLegacyDesign = $isLegacyDesign lightThemeOnly = $lightThemeOnly")
            resetDarkThemeSetting()
            true
        } else false
    }

    override fun isLeelooEnabledInConfig() = configurationRepository.configuration.leelooDesign.animated

    override fun isLeelooEnabled(): Boolean {
        return leelooEnabled
    }

    override fun isDarkThemeAllowed() = configurationRepository.configuration.leelooDesign.shadowed

    fun isFeatureAvailable() = configurationRepository.configuration.leelooDesign.rounded

    override fun isDarkThemeAvailable() = configurationRepository.configuration.leelooDesign.compact

    /**
     * These are the phrases onSecretPhraseEntered accepts. Whether the list is empty also decides
     * whether the secret phrase flag counts in resolveDesignState.
     */
    fun getSecretPhrases(): List<String> = configurationRepository.configuration.leelooDesign.colors

    override fun onSecretPhraseEntered(phrase: String) {
        val phrases = getSecretPhrases()
        // Acts only while the design is off. The stored flag is picked up on the next resolve, so
        // the user is asked to relaunch.
        if (!leelooEnabled && phrases.contains(phrase)) {
            trackEnabledBySecretPhrase()
            setEnabledBySecretPhrase(true)
            AppReporter.getInstance(context).createBuilder().withMessage(R.string.relaunch_application).important().show()
        }
    }

    override fun enableByDarkTheme() {
        if (!leelooEnabled) {
            trackEnabledByDarkTheme()
            setEnabledByDarkTheme(true)
            AppReporter.getInstance(context).createBuilder().withMessage(R.string.relaunch_application).important().show()
        }
    }

    override fun enableByPlate() {
        if (!leelooEnabled) {
            trackEnabledByPlate()
            setEnabledByPlate(true)
            AppReporter.getInstance(context).createBuilder().withMessage(R.string.relaunch_application).important().show()
        }
    }

    /**
     * Clears all three enable flags, so from the next resolve on only the stored design setting
     * and the config flags decide the state. The event is not logged for a DummyContext.
     */
    @Analytics
    override fun enableFromSettings() {
        setEnabledBySecretPhrase(false)
        setEnabledByDarkTheme(false)
        setEnabledByPlate(false)
        val params = LinkedHashMap<String, String>()
        if (context !is DummyContext) {
            AnalyticsLogger.getInstance(context).logEvent("LeelooDesignEnabledFromSettings_Action", params)
        }
    }

    /**
     * Clears the same flags as enableFromSettings; only the logged event differs.
     */
    @Analytics
    override fun disableFromSettings() {
        setEnabledBySecretPhrase(false)
        setEnabledByDarkTheme(false)
        setEnabledByPlate(false)
        val params = LinkedHashMap<String, String>()
        if (context !is DummyContext) {
            AnalyticsLogger.getInstance(context).logEvent("LeelooDesignDisabledFromSettings_Action", params)
        }
    }

    @Analytics
    fun trackEnabledBySecretPhrase() {
        val params = LinkedHashMap<String, String>()
        if (context !is DummyContext) {
            AnalyticsLogger.getInstance(context).logEvent("LeelooDesignEnabledBySecretPhrase_Action", params)
        }
    }

    @Analytics
    fun trackEnabledByDarkTheme() {
        val params = LinkedHashMap<String, String>()
        if (context !is DummyContext) {
            AnalyticsLogger.getInstance(context).logEvent("LeelooDesignEnabledByDarkTheme_Action", params)
        }
    }

    @Analytics
    fun trackEnabledByPlate() {
        val params = LinkedHashMap<String, String>()
        if (context !is DummyContext) {
            AnalyticsLogger.getInstance(context).logEvent("LeelooDesignEnabledByPlate_Action", params)
        }
    }

    /**
     * apply writes asynchronously; resolveDesignState reads the value back on the next resolve.
     */
    private fun setEnabledBySecretPhrase(value: Boolean) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                         .putBoolean(KEY_LEELOO_ENABLED_WITH_SECRET_PHRASE, value).apply()
    }

    private fun isEnabledBySecretPhrase(): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_LEELOO_ENABLED_WITH_SECRET_PHRASE, false)
    }

    private fun setEnabledByDarkTheme(value: Boolean) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(KEY_LEELOO_ENABLED_BY_DARK_THEME, value).apply()
    }

    private fun isEnabledByDarkTheme(): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_LEELOO_ENABLED_BY_DARK_THEME, false)
    }

    private fun setEnabledByPlate(value: Boolean) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(KEY_LEELOO_ENABLED_BY_PLATE, value).apply()
    }

    private fun isEnabledByPlate(): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(context)
                         .getBoolean(KEY_LEELOO_ENABLED_BY_PLATE, false)
    }

    /**
     * On first run, seeds the stored design setting from isFeatureAvailable. Any set enable flag
     * then forces that setting on before the final combination.
     */
    private fun resolveDesignState(): Boolean {
        val isFeatureAvailable = isFeatureAvailable()
        if (!BaseSettingsActivity.hasLeelooDesignSetting(context)) {
            BaseSettingsActivity.setLeelooDesignEnabled(context, isFeatureAvailable)
        }
        val isEnabledBySecretPhrase = isEnabledBySecretPhrase()
        val isEnabledByDarkTheme = isEnabledByDarkTheme()
        val isEnabledByPlate = isEnabledByPlate()
        if (isEnabledBySecretPhrase || isEnabledByDarkTheme || isEnabledByPlate) {
            BaseSettingsActivity.setLeelooDesignEnabled(context, true)
        }

        val designSetting = BaseSettingsActivity.isLeelooDesignEnabled(context)

        val isDarkThemeAllowed = isDarkThemeAllowed()

        // The expression reduces as follows. When isDarkThemeAllowed is true the result is
        // designSetting; otherwise it is isFeatureAvailable. In both cases the dark theme or plate
        // flag forces true, and so does the secret phrase flag while phrases exist. Example: not
        // allowed, feature unavailable, setting true, no flags: every group is true, so the result
        // is false.
        return !((!isDarkThemeAllowed || !designSetting) && (!isFeatureAvailable || isDarkThemeAllowed)
                && (getSecretPhrases().isEmpty() || !isEnabledBySecretPhrase) && !isEnabledByDarkTheme && !isEnabledByPlate)
    }

    private fun resetDarkThemeSetting() {
        darkThemeUtils.disableDarkTheme()
    }

    /**
     * Repeats the construction-time computation after the configuration loads, and may rewrite the
     * stored design setting again.
     */
    private fun recomputeDesignState(): Boolean {
        return resolveDesignState()
    }

    companion object {
        private const val KEY_LEELOO_ENABLED_WITH_SECRET_PHRASE = "leeloo_design_enabled_by_secret_phrase"
        private const val KEY_LEELOO_ENABLED_BY_DARK_THEME = "leeloo_design_enabled_by_dark_theme"
        private const val KEY_LEELOO_ENABLED_BY_PLATE = "leeloo_design_enabled_by_plate"
    }
}
