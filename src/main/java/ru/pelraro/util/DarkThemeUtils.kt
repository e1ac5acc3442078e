/*
 * Stores the user's light, dark or auto choice in default shared preferences and turns it into
 * either an AppCompat default night mode or a rewritten resources configuration. A stored choice
 * counts only after an approval flag is set. Until then getSavedSetting falls back to the remote
 * config's default, and every apply path reads through that method. Dark theme can be enabled at
 * once or deferred through a pending key, which applyPendingAfterRestart later copies into the
 * main key. Static helpers compare the system UiModeManager mode with the current resources night
 * bits and patch both activity and application resources when they differ.
 */
package ru.pelraro.util

import android.app.Activity
import android.app.UiModeManager
import android.content.Context
import android.content.res.Resources
import android.preference.PreferenceManager
import android.webkit.WebView
import androidx.appcompat.app.AppCompatDelegate
import ru.pelraro.config.Configuration
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.logic.content.MailFeature
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import ru.pelraro.utils.Locator
import ru.pelraro.utils.SdkUtils

/**
 * Утилиты для изменения цветовой темы приложения
 */
@LogConfig(logLevel = Level.D, logTag = "DarkThemeUtils")
class DarkThemeUtils(
    private val context: Context
) {
    /**
     * All state lives in this preferences file under the four keys declared at the end of the
     * file, so separate instances for the same app read and write the same values.
     */
    private val prefs = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Resolved through the Locator on first access; its setting is the fallback used whenever the
     * user has not approved a choice.
     */
    val darkThemeConfig: Configuration.DarkThemeConfig by lazy {
        val configurationRepository = Locator.from(context).locate(ConfigurationRepository::class.java)
        configurationRepository.configuration.darkThemeConfig
    }

    /**
     * Approval is cleared before LIGHT is written, so getSavedSetting returns the config default
     * rather than LIGHT until something approves again.
     */
    fun disableDarkTheme() {
        log.i("Disable dark theme")
        clearUserApproval()
        prefs.edit()
            .putString(KEY_PREF_DARK_THEME, DarkThemeSetting.LIGHT.prefName)
            .apply()
    }

    /**
     * Same order as disableDarkTheme: approval is cleared, then the config default is written, so
     * the stored name matches what getSavedSetting will return.
     */
    fun restoreDefaultTheme() {
        val defaultSetting = darkThemeConfig.setting
        log.i("Restore to default. Default = ${defaultSetting.prefName}")
        clearUserApproval()
        prefs.edit()
            .putString(KEY_PREF_DARK_THEME, defaultSetting.prefName)
            .apply()
    }

    /**
     * Returns true only when the AppCompat default night mode actually changed; a setting equal to
     * the current mode returns false.
     */
    fun applyCurrentSetting(): Boolean {
        val setting = getSavedSetting()
        log.i("Applying ${setting.prefName}")
        return setting.apply()
    }

    /**
     * Approves the resolved setting first, so applyCurrentSetting then reads the stored preference
     * instead of the config fallback.
     */
    fun reapplySetting(): Boolean {
        val setting = getSavedSetting()
        approveSetting(setting)
        return applyCurrentSetting()
    }

    fun getSavedSetting(): DarkThemeSetting {
        // The LIGHT default covers a missing key; a stored name that matches no constant makes
        // fromPrefName throw.
        val savedSetting = DarkThemeSetting.fromPrefName(prefs.getString(KEY_PREF_DARK_THEME, DarkThemeSetting.LIGHT.prefName)!!)

        // Example: with DARK stored, approval false and a config default of AUTO, the result is
        // AUTO; once approval is set, the same preferences yield DARK.
        return if (!isUserApproved()) {
            darkThemeConfig.setting
        } else {
            savedSetting
        }
    }

    fun isUserApproved(): Boolean {
        log.i("Set approved by user")
        return prefs.getBoolean(KEY_PREF_DARK_THEME_USER_APPROVED, false)
    }

    /**
     * Approves and stores DARK, then applies it immediately; approving here also records the
     * design once through saveEnabledDesign.
     */
    fun enableDarkTheme() {
        val setting = DarkThemeSetting.DARK
        approveSetting(setting)
        prefs.edit().putString(KEY_PREF_DARK_THEME, setting.prefName).apply()
        setting.apply()
    }

    /**
     * Writes DARK only to the pending key and leaves the main key and the current mode untouched;
     * approval is set now, before the pending value is copied.
     */
    fun scheduleDarkThemeAfterRestart() {
        log.i("setEnableAfterRestart")
        val setting = DarkThemeSetting.DARK
        approveSetting(setting)
        prefs.edit().putString(KEY_PREF_DARK_THEME_AFTER_ENABLE, setting.prefName).apply()
    }

    /**
     * Copies a pending value into the main key and removes the pending key, so a second call does
     * nothing. It does not apply the theme; a later applyCurrentSetting or applyTheme does that.
     */
    fun applyPendingAfterRestart() {
        log.i("Start apply after restart")
        prefs.getString(KEY_PREF_DARK_THEME_AFTER_ENABLE, null)?.let {
            val setting = DarkThemeSetting.fromPrefName(it)
            prefs.edit().putString(KEY_PREF_DARK_THEME, setting.prefName).apply()
            clearAfterEnableFlag()
        }
    }

    private fun clearAfterEnableFlag() {
        prefs.edit().remove(KEY_PREF_DARK_THEME_AFTER_ENABLE).apply()
        log.i("Reset flag KEY_PREF_DARK_THEME_AFTER_ENABLED")
    }

    /**
     * The design is recorded before the approval flag is written.
     */
    private fun approveSetting(setting: DarkThemeSetting) {
        log.i("User approved")
        saveEnabledDesign(setting)
        prefs.edit().putBoolean(KEY_PREF_DARK_THEME_USER_APPROVED, true).apply()
    }

    private fun clearUserApproval() {
        prefs.edit().putBoolean(KEY_PREF_DARK_THEME_USER_APPROVED, false).apply()
    }

    /**
     * Records the design only the first time DARK is approved. Once the key holds a value other
     * than none, later calls leave it alone, and the value comes from the feature check at that
     * moment.
     */
    private fun saveEnabledDesign(setting: DarkThemeSetting) {
        val needSaveActual = getEnabledDesign() == DarkThemeEnabledDesign.NONE
        val isDarkThemeEnabled = setting == DarkThemeSetting.DARK

        log.i("NeedSaveActual design notSavedYet = $needSaveActual isDarkThemeEnabled = $isDarkThemeEnabled")
        if (needSaveActual && isDarkThemeEnabled) {
            val feature = CommonDataManager.getInstance(context).isFeatureEnabled(MailFeature.leelooDesignFeature, context)
            val design = if (feature) DarkThemeEnabledDesign.LEELOO else DarkThemeEnabledDesign.LEGACY
            log.i("Saving KEY_PREF_DARK_THEME_ENABLED_FROM: $design")
            prefs.edit().putString(KEY_PREF_DARK_THEME_ENABLED_FROM, design.prefVal).apply()
        }
    }

    /**
     * A missing key maps to NONE; an unknown stored value makes fromPrefVal throw.
     */
    fun getEnabledDesign(): DarkThemeEnabledDesign {
        return prefs.getString(KEY_PREF_DARK_THEME_ENABLED_FROM, null)?.let {
            DarkThemeEnabledDesign.fromPrefVal(it)
        } ?: DarkThemeEnabledDesign.NONE
    }

    /**
     * AUTO follows the system UiModeManager mode and may also rewrite application resources; LIGHT
     * or DARK rewrites only this activity's resources.
     */
    fun applyTheme(activity: Activity) {
        val selectedSetting = getSavedSetting()
        val resources = activity.resources
        when (selectedSetting) {
            DarkThemeSetting.AUTO -> applyThemeForActivity(activity)
            else -> setThemeResources(resources, selectedSetting)
        }
    }

    /**
     * prefName is the stored string; flag is the Configuration night bit that setThemeResources
     * ORs in, and AUTO's 0 sets no bit.
     */
    enum class DarkThemeSetting(val prefName: String, val flag: Int) {
        LIGHT("LIGHT", android.content.res.Configuration.UI_MODE_NIGHT_NO) {
            override fun apply() = setNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        },
        DARK("DARK", android.content.res.Configuration.UI_MODE_NIGHT_YES) {
            override fun apply() = setNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        },
        AUTO("AUTO", 0) {
            // FOLLOW_SYSTEM when SdkUtils.canFollowSystemDarkTheme() holds, otherwise AppCompat's time-based auto mode.
            override fun apply() = if (SdkUtils.canFollowSystemDarkTheme()) setNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
            else setNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_TIME)
        },
        ;

        /**
         * Each constant maps itself to an AppCompat mode and returns whether setNightMode changed
         * anything.
         */
        abstract fun apply(): Boolean

        companion object {
            /**
             * firstOrNull followed by !! means an unknown name throws NullPointerException instead
             * of returning a default.
             */
            fun fromPrefName(
                prefName: String
            ): DarkThemeSetting = values().firstOrNull { it.prefName == prefName }!!
        }
    }

    enum class DarkThemeEnabledDesign(val prefVal: String) {
        LEGACY("legacy"),
        LEELOO("leeloo"),
        NONE("none");

        companion object {
            fun fromPrefVal(
                prefVal: String
            ): DarkThemeEnabledDesign = values().firstOrNull { it.prefVal == prefVal }!!
        }
    }

    companion object {
        private val log = Log.getLog(DarkThemeUtils::class.java)

        /**
         * A companion-level flag shared by all instances; it limits the WebView creation and apply
         * in applyThemeIfChanged to one time per process.
         */
        private var isWebViewReady = false

        @JvmStatic
        fun isDarkThemeActive(context: Context): Boolean {
            val resources = context.resources
            // Masks out everything except the night bits of the current resources configuration.
            val currentNightMode = resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK
            // UI_MODE_NIGHT_UNDEFINED and any other value are reported as not dark.
            return when (currentNightMode) {
                android.content.res.Configuration.UI_MODE_NIGHT_NO -> false // Night mode is not active, we're using the light theme
                android.content.res.Configuration.UI_MODE_NIGHT_YES -> true // Night mode is active, we're using dark theme
                else -> false
            }
        }

        /**
         * Если сохранённая тема отличается от системной, один раз создаём WebView и применяем сохранённую тему.
         */
        @JvmStatic
        fun applyThemeIfChanged(context: Context) {
            // Compares the resolved setting with the system UiModeManager mode mapped to a
            // setting, so a saved AUTO against system auto counts as equal.
            val isPrefNotEqualToSystemTheme = !DarkThemeUtils(context).getSavedSetting().equals(
                getSystemDarkTheme(
                    context
                )
            )

            // Both conditions must hold. Once the flag is set, later calls return without work
            // even if the setting changes again.
            if (!isWebViewReady && isPrefNotEqualToSystemTheme) {
                // A WebView is constructed and discarded before the setting is applied.
                WebView(context)
                isWebViewReady = true
                DarkThemeUtils(context).applyCurrentSetting()
            }
        }

        /**
         * Применяем тему по системе [DarkThemeSetting.AUTO].
         *
         * Не применяем, если [DarkThemeUtils] сконфигурирован с другой темой.
         */
        @JvmStatic
        fun applyIfAuto(activity: Activity) {
            // Despite the name, this only checks that the resolved setting is AUTO.
            val isDarkThemeAsDefault = DarkThemeUtils(activity).getSavedSetting() == DarkThemeSetting.AUTO
            if (isDarkThemeAsDefault) {
                applyThemeForActivity(activity)
            }
        }

        private fun applyThemeForActivity(activity: Activity) {
            // Only the resource night bits are consulted, so an undefined night mode counts as
            // LIGHT here.
            val currentTheme = if (isDarkThemeActive(activity)) DarkThemeSetting.DARK else DarkThemeSetting.LIGHT
            val themeFromSystem = getSystemDarkTheme(activity)
            // System auto mode gives no concrete light or dark value to copy, so nothing is
            // changed.
            if (themeFromSystem == DarkThemeSetting.AUTO) {
                return
            }
            if (themeFromSystem != currentTheme) {
                val resources = activity.resources
                setThemeResources(resources, themeFromSystem)

                // Application resources are patched as well, not only the activity's.
                val application = activity.application
                setThemeResources(application.resources, themeFromSystem)
            }
        }

        private fun setThemeResources(resources: Resources, setting: DarkThemeSetting) {
            // Works on a copy of the configuration and writes it back through updateConfiguration.
            val config = android.content.res.Configuration(resources.configuration)
            // Clearing every setting's flag removes both night bits; AUTO's mask of 0 inverts to
            // all ones and leaves the mode unchanged.
            val masks = DarkThemeSetting.values().map { it.flag }
            val uiMode = resources.configuration.uiMode.let {
                masks.fold(it) { mode: Int, mask: Int ->
                    mode and (mask.inv())
                }
            }
            // Example: uiMode 0x21 (UI_MODE_NIGHT_YES | UI_MODE_TYPE_NORMAL) with LIGHT is cleared
            // to 0x01 and becomes 0x11; with AUTO it stays 0x01, leaving night undefined.
            config.uiMode = setting.flag or uiMode
            resources.updateConfiguration(config, resources.displayMetrics)
        }

        private fun getSystemDarkTheme(context: Context): DarkThemeSetting {
            val uiManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
            val currentNightMode = uiManager.nightMode
            // Any value other than the three handled ones maps to LIGHT.
            return when (currentNightMode) {
                UiModeManager.MODE_NIGHT_NO -> DarkThemeSetting.LIGHT
                UiModeManager.MODE_NIGHT_AUTO -> DarkThemeSetting.AUTO
                UiModeManager.MODE_NIGHT_YES -> DarkThemeSetting.DARK
                else -> DarkThemeSetting.LIGHT
            }
        }

        private fun setNightMode(mode: Int): Boolean {
            log.i("AppCompatDelegate.setDefaultNightMode($mode)")
            // Skipping setDefaultNightMode for an unchanged mode lets callers use the return value
            // to tell whether anything changed.
            val theSameMode = AppCompatDelegate.getDefaultNightMode() == mode
            return if (!theSameMode) {
                AppCompatDelegate.setDefaultNightMode(mode)
                true
            } else false
        }
    }
}

/**
 * Main key, holding the prefName of the chosen setting.
 */
private const val KEY_PREF_DARK_THEME = "key_pref_dark_theme"
/**
 * Boolean gate read by getSavedSetting; false means the stored choice is ignored.
 */
private const val KEY_PREF_DARK_THEME_USER_APPROVED = "key_pref_dark_theme_user_approved"
/**
 * Pending setting, written by scheduleDarkThemeAfterRestart and consumed by
 * applyPendingAfterRestart.
 */
private const val KEY_PREF_DARK_THEME_AFTER_ENABLE = "key_pref_dark_theme_after_enable"
/**
 * prefVal of the design recorded the first time DARK was approved.
 */
private const val KEY_PREF_DARK_THEME_ENABLED_FROM = "key_pref_dark_theme_enabled_from"
