package ru.pelraro.mailapp;

import java.util.List;
import java.util.Map;

/**
 * DTO definition for DTOConfiguration
 *
 */
public interface DTOConfiguration {
	/**
	 * Получить AppName
	 * Наименование приложения.
	 * Обязательный параметр.
	 * Тип: строка.
	 */
	String getAppName();

	/**
	 * Получить Debug
	 * Показывать отладочную информацию в интерфейсе.
	 * Обязательный параметр.
	 * Тип: boolean.
	 */
	boolean isDebugEnabled();

	/**
	 * Получить FeatureFlags
	 * Указание прочих свойств в формате 'ключ-значение'.
	 * Обязательный параметр.
	 * Тип: Map.
	 */
	Map<String , String> getFeatureFlags();

	/**
	 * Получить Analytics
	 * Включить аналитику.
	 * Обязательный параметр.
	 * Тип: boolean.
	 */
	boolean isAnalyticsEnabled();

	/**
	 * Получить ServerUrl
	 * URL сервера конфигурации.
	 * Обязательный параметр.
	 * Тип: строка.
	 */
	String getServerUrl();

	/**
	 * Получить PushEnabled
	 * Включить уведомления.
	 * Обязательный параметр.
	 * Тип: boolean.
	 */
	boolean isPushEnabled();

	/**
	 * Получить ApiKey
	 * Ключ API для доступа к сервису.
	 * Обязательный параметр.
	 * Тип: строка.
	 */
	String getApiKey();

	/**
	 * Получить OfflineModeEnabled
	 * Включить офлайн-режим приложения.
	 * Обязательный параметр.
	 * Тип: boolean.
	 */
	boolean isOfflineModeEnabled();

	/**
	 * Получить Config
	 * Дополнительные параметры конфигурации.
	 * Обязательный параметр.
	 * Тип: Config.
	 */
	DTOConfiguration.Config getConfig();

	/**
	 * Получить TestBuild
	 * Включить тестовый режим и тестовые функции.
	 * Обязательный параметр.
	 * Тип: boolean.
	 */
	boolean isTestBuild();

	/**
	 * Optional settings block returned by getConfig(). Each value is a boxed or reference type
	 * with its own has-method, so an unset field can be told apart from one explicitly set to
	 * false, zero or empty.
	 */
	interface Config {
		/**
		 * Конфигурация кликера
		 *
		 * @return ClickerConfig
		 */
		DTOConfiguration.Config.ClickerConfig getClickerConfig();

		/**
		 * Check this before reading getClickerConfig(). The getter's type is a reference, so an
		 * absent block cannot be told apart from a default one without this flag.
		 */
		boolean hasClickerConfig();

		/**
		 * Настройки для Дарк Темы
		 *
		 * @return DarkTheme
		 */
		DTOConfiguration.Config.DarkTheme getDarkTheme();

		/**
		 * Presence flag for getDarkTheme(). Test it first, because only the flag tells an absent
		 * block from an empty one.
		 */
		boolean hasDarkTheme();

		/**
		 * Настройки для восстановления бандла авторизации
		 *
		 * @return RestoreAuthFlowConfig
		 */
		DTOConfiguration.Config.RestoreAuthFlowConfig getRestoreAuthFlowConfig();

		/**
		 * Presence flag for getRestoreAuthFlowConfig(). Read it before the getter.
		 */
		boolean hasRestoreAuthFlowConfig();

		/**
		 * Включить умные ответы
		 *
		 * @return Boolean
		 */
		Boolean getSmartReplyEnabled();

		/**
		 * True only when the smart reply flag was supplied. getSmartReplyEnabled() returns a
		 * Boolean, so without this check an unset value cannot be told from a value read as false.
		 */
		boolean hasSmartReplyEnabled();

		/**
		 * Поддерживаемые локали в формате ROOT-BCP47
		 *
		 * @return java.util.List<java.lang.String>
		 */
		List<String> getSupportedLocales();

		/**
		 * Tells whether the locale list was supplied at all. An empty list and a missing list are
		 * different states once this flag is consulted.
		 */
		boolean hasSupportedLocales();

		/**
		 * Оплата чека от биллинга через промо
		 *
		 * @return java.util.List<ru.pelraro.mailapp.DTOConfiguration.Config.PayFromLetterPlatesPulsarPromo>
		 */
		List<DTOConfiguration.Config.PayFromLetterPlatesPulsarPromo> getPayFromLetterPromos();

		/**
		 * Presence flag for the promo list. Check it before treating an empty or missing list as
		 * "no promos".
		 */
		boolean hasPayFromLetterPromos();

		/**
		 * Заблокированные email-адреса или домены
		 *
		 * @return java.util.List<java.lang.String>
		 */
		List<String> getBlockedSenders();

		/**
		 * Presence flag for the blocked senders list. A supplied empty list differs from one that
		 * was never sent.
		 */
		boolean hasBlockedSenders();

		/**
		 * Идентификатор кампании для аналитики
		 *
		 * @return String
		 */
		String getCampaignId();

		/**
		 * Presence flag for getCampaignId(). Use it rather than a null or empty check on the
		 * string.
		 */
		boolean hasCampaignId();

		/**
		 * Источник кампании для аналитики
		 *
		 * @return String
		 */
		String getCampaignSource();

		/**
		 * Presence flag for getCampaignSource().
		 */
		boolean hasCampaignSource();

		/**
		 * Плиты для дабавления в списка писем
		 *
		 * @return ru.pelraro.mailapp.DTOConfiguration.Config.MailsListPaymentPlates
		 */
		DTOConfiguration.Config.MailsListPaymentPlates getMailsListPaymentPlates();

		/**
		 * Presence flag for getMailsListPaymentPlates(). The nested block carries its own
		 * per-field flags.
		 */
		boolean hasMailsListPaymentPlates();

		/**
		 * Сегмент пользователя для монетизации
		 *
		 * @return String
		 */
		String getUserSegment();

		/**
		 * Presence flag for getUserSegment().
		 */
		boolean hasUserSegment();

		/**
		 * Временные флаги экспериментов
		 *
		 * @return java.util.Map<java.lang.String,java.lang.String>
		 */
		Map<String, String> getExperiments();

		/**
		 * Presence flag for the experiments map. An explicitly empty map still reports true here.
		 */
		boolean hasExperiments();

		/**
		 * Включить синхронизацию папок
		 *
		 * @return Boolean
		 */
		Boolean getSyncEnabled();

		/**
		 * Presence flag for getSyncEnabled(). The Boolean getter alone cannot distinguish "off"
		 * from "unset".
		 */
		boolean hasSyncEnabled();

		/**
		 * Общие настройки для webview
		 *
		 * @return ru.pelraro.mailapp.DTOConfiguration.Config.WebviewEvent
		 */
		DTOConfiguration.Config.WebviewEvent getWebviewEvent();

		/**
		 * Presence flag for getWebviewEvent().
		 */
		boolean hasWebviewEvent();

		/**
		 * Combines another Config into this one. Every field in this interface comes with a
		 * has-method, so those flags are what let a caller see which fields a given instance
		 * actually carries. The nested blocks declare their own merge of the same shape, so a
		 * caller can combine them level by level.
		 */
		void merge(DTOConfiguration.Config authFlow);


		/**
		 * Текст заголовка splash
		 *
		 * @return String
		 */
		String getSplashTitle();

		/**
		 * Presence flag for getSplashTitle().
		 */
		boolean hasSplashTitle();

		/**
		 * Текст подзаголовка splash
		 *
		 * @return String
		 */
		String getSplashSubtitle();

		/**
		 * Presence flag for getSplashSubtitle().
		 */
		boolean hasSplashSubtitle();

		/**
		 * URL для Help
		 *
		 * @return String
		 */
		String getHelpUrl();

		/**
		 * Presence flag for getHelpUrl().
		 */
		boolean hasHelpUrl();

		/**
		 * URL для Terms
		 *
		 * @return String
		 */
		String getTermsUrl();

		/**
		 * Presence flag for getTermsUrl().
		 */
		boolean hasTermsUrl();

		/**
		 * URL для privacy
		 *
		 * @return String
		 */
		String getPrivacyUrl();

		/**
		 * Presence flag for getPrivacyUrl().
		 */
		boolean hasPrivacyUrl();

		/**
		 * URL для support
		 *
		 * @return String
		 */
		String getSupportUrl();

		/**
		 * Presence flag for getSupportUrl().
		 */
		boolean hasSupportUrl();

		/**
		 * Включить offline баннер
		 *
		 * @return Boolean
		 */
		Boolean getOfflineBannerEnabled();

		/**
		 * Presence flag for the offline banner Boolean.
		 */
		boolean hasOfflineBannerEnabled();

		/**
		 * Включить историю поисковых запросов
		 *
		 * @return Boolean
		 */
		Boolean getSearchHistoryEnabled();

		/**
		 * Presence flag for the search history Boolean.
		 */
		boolean hasSearchHistoryEnabled();

		/**
		 * Включить виджет
		 *
		 * @return Boolean
		 */
		Boolean getWidgetEnabled();

		/**
		 * Presence flag for the widget Boolean.
		 */
		boolean hasWidgetEnabled();

		/**
		 * Включить ночной режим
		 *
		 * @return Boolean
		 */
		Boolean getNightModeEnabled();

		/**
		 * Presence flag for the night mode Boolean.
		 */
		boolean hasNightModeEnabled();

		/**
		 * Включить синхронизацию календаря
		 *
		 * @return Boolean
		 */
		Boolean getCalendarSyncEnabled();

		/**
		 * Presence flag for the calendar sync Boolean.
		 */
		boolean hasCalendarSyncEnabled();

		/**
		 * Провайдер аккаунта
		 *
		 * @return String
		 */
		String getAccountProvider();

		/**
		 * Presence flag for getAccountProvider().
		 */
		boolean hasAccountProvider();

		/**
		 * Шаблон URL аватара
		 *
		 * @return String
		 */
		String getAvatarUrlTemplate();

		/**
		 * Presence flag for getAvatarUrlTemplate().
		 */
		boolean hasAvatarUrlTemplate();

		/**
		 * Переопределения заголовков для запросов
		 *
		 * @return java.util.Map<java.lang.String,java.lang.String>
		 */
		Map<String, String> getHeaderOverrides();

		/**
		 * Presence flag for the header override map.
		 */
		boolean hasHeaderOverrides();

		/**
		 * Соответствие категорий пуш-сообщений их типам
		 *
		 * @return java.util.List<ru.pelraro.mailapp.DTOConfiguration.Config.PushCategoryMap>
		 */
		List<DTOConfiguration.Config.PushCategoryMap> getPushCategoryMaps();

		/**
		 * Presence flag for the push category list.
		 */
		boolean hasPushCategoryMaps();

		/**
		 * Настройки типов push-уведомлений
		 *
		 * @return java.util.List<ru.pelraro.mailapp.DTOConfiguration.Config.PushTypes>
		 */
		List<DTOConfiguration.Config.PushTypes> getPushTypes();

		/**
		 * Presence flag for the push type list.
		 */
		boolean hasPushTypes();

		/**
		 * Настройки умных ответов для нотификаций
		 *
		 * @return ru.pelraro.mailapp.DTOConfiguration.Config.NotificationSmartReplies
		 */
		DTOConfiguration.Config.NotificationSmartReplies getNotificationSmartReplies();

		/**
		 * Presence flag for getNotificationSmartReplies().
		 */
		boolean hasNotificationSmartReplies();

		/**
		 * Настройки технических метрик
		 *
		 * @return ru.pelraro.mailapp.DTOConfiguration.Config.TechStats
		 */
		DTOConfiguration.Config.TechStats getTechStats();

		/**
		 * Presence flag for getTechStats().
		 */
		boolean hasTechStats();

		/**
		 * Настройки Auth Flow
		 *
		 * @return ru.pelraro.mailapp.DTOConfiguration.Config.AuthFlow
		 */
		DTOConfiguration.Config.AuthFlow getAuthFlow();

		/**
		 * Presence flag for getAuthFlow(). AuthFlow nests TwoStepAuth, Smartlock and
		 * AccountManager, and each of those has its own flags.
		 */
		boolean hasAuthFlow();

		/**
		 * Настройки промо
		 *
		 * @return ru.pelraro.mailapp.DTOConfiguration.Config.Promo
		 */
		DTOConfiguration.Config.Promo getPromo();

		/**
		 * Presence flag for getPromo(). The promo rules are read through a visitor, not these
		 * flags.
		 */
		boolean hasPromo();

		/**
		 * Локально-заданные ресурсы
		 *
		 * @return ru.pelraro.mailapp.DTOConfiguration.Config.Resources
		 */
		DTOConfiguration.Config.Resources getResources();

		/**
		 * Presence flag for getResources().
		 */
		boolean hasResources();

		/**
		 * Динамические тексты
		 *
		 * @return java.util.List<ru.pelraro.mailapp.DTOConfiguration.Config.DynamicStrings>
		 */
		List<DTOConfiguration.Config.DynamicStrings> getDynamicStrings();

		/**
		 * Presence flag for the dynamic strings list.
		 */
		boolean hasDynamicStrings();

		/**
		 * Наборы стикеров
		 *
		 * @return java.util.List<ru.pelraro.mailapp.DTOConfiguration.Config.StickerPack>
		 */
		List<DTOConfiguration.Config.StickerPack> getStickerPacks();

		/**
		 * Presence flag for the sticker pack list.
		 */
		boolean hasStickerPacks();

		/**
		 * Включить предпросмотр вложений
		 *
		 * @return Boolean
		 */
		Boolean getAttachmentPreviewEnabled();

		boolean hasAttachmentPreviewEnabled();

		/**
		 * Включить автосохранение черновиков
		 *
		 * @return Boolean
		 */
		Boolean getComposeAutosaveEnabled();

		boolean hasComposeAutosaveEnabled();

		/**
		 * Включить уведомления о прочтении
		 *
		 * @return Boolean
		 */
		Boolean getReadReceiptsEnabled();

		boolean hasReadReceiptsEnabled();

		/**
		 * Включить автоматическую отправку
		 *
		 * @return Boolean
		 */
		Boolean getAutoSendEnabled();

		boolean hasAutoSendEnabled();

		/**
		 * Количество повторных попыток отправки
		 *
		 * @return Integer
		 */
		Integer getRetryCount();

		/**
		 * Presence flag for getRetryCount(). An Integer left unset must not be unboxed without
		 * this check, or it will throw NullPointerException.
		 */
		boolean hasRetryCount();

		/**
		 * Список доверенных доменов отправителей
		 *
		 * @return java.util.List<java.lang.String>
		 */
		List<String> getTrustedDomains();

		boolean hasTrustedDomains();

		/**
		 * Список заблокированных доменов
		 *
		 * @return java.util.List<java.lang.String>
		 */
		List<String> getBlockedDomains();

		boolean hasBlockedDomains();

		/**
		 * Включить компактный режим интерфейса
		 *
		 * @return Boolean
		 */
		Boolean getCompactModeEnabled();

		boolean hasCompactModeEnabled();

		/**
		 * Включить жесты свайпа
		 *
		 * @return Boolean
		 */
		Boolean getSwipeActionsEnabled();

		boolean hasSwipeActionsEnabled();

		/**
		 * Включить планшетный режим
		 *
		 * @return Boolean
		 */
		Boolean getTabletLayoutEnabled();

		boolean hasTabletLayoutEnabled();

		/**
		 * Включить альбомную ориентацию
		 *
		 * @return Boolean
		 */
		Boolean getLandscapeEnabled();

		boolean hasLandscapeEnabled();

		/**
		 * Настройки смены категорий
		 *
		 * @return ru.pelraro.mailapp.DTOConfiguration.Config.ChangeCategoryConfig
		 */
		DTOConfiguration.Config.ChangeCategoryConfig getChangeCategoryConfig();

		boolean hasChangeCategoryConfig();

		/**
		 * Настройки отложенной отправки
		 *
		 * @return ru.pelraro.mailapp.DTOConfiguration.Config.ScheduleSendConfig
		 */
		DTOConfiguration.Config.ScheduleSendConfig getScheduleSendConfig();

		boolean hasScheduleSendConfig();

		/**
		 * Настройки синхронизации приложения
		 *
		 * @return ru.pelraro.mailapp.DTOConfiguration.Config.AppSyncConfig
		 */
		DTOConfiguration.Config.AppSyncConfig getAppSyncConfig();

		boolean hasAppSyncConfig();

		/**
		 * Закрепленные папки
		 *
		 * @return java.util.List<java.lang.String>
		 */
		List<String> getPinnedFolders();

		boolean hasPinnedFolders();

		/**
		 * Игнорируемые папки
		 *
		 * @return java.util.List<java.lang.String>
		 */
		List<String> getIgnoredFolders();

		boolean hasIgnoredFolders();

		/**
		 * Включить подсказки поиска
		 *
		 * @return Boolean
		 */
		Boolean getSearchSuggestEnabled();

		boolean hasSearchSuggestEnabled();

		/**
		 * Включить индикатор набора
		 *
		 * @return Boolean
		 */
		Boolean getTypingIndicatorEnabled();

		boolean hasTypingIndicatorEnabled();

		/**
		 * Включить разбиение писем по тредам
		 *
		 * @return Boolean
		 */
		Boolean getThreadingEnabled();

		boolean hasThreadingEnabled();

		/**
		 * Включить спам-фильтр
		 *
		 * @return Boolean
		 */
		Boolean getSpamFilterEnabled();

		boolean hasSpamFilterEnabled();

		/**
		 * Правила замены ссылок в письмах
		 *
		 * @return java.util.List<ru.pelraro.mailapp.DTOConfiguration.Config.LinksReplacementRule>
		 */
		List<DTOConfiguration.Config.LinksReplacementRule> getLinksReplacementRules();

		boolean hasLinksReplacementRules();

		/**
		 * Правила добавления query-параметров к ссылкам
		 *
		 * @return java.util.List<ru.pelraro.mailapp.DTOConfiguration.Config.AppendingQueryParamsRule>
		 */
		List<DTOConfiguration.Config.AppendingQueryParamsRule> getAppendingQueryParamsRules();

		boolean hasAppendingQueryParamsRules();

		/**
		 * Диплинки для mail app
		 *
		 * @return java.util.List<ru.pelraro.mailapp.DTOConfiguration.Config.MailAppDeepLink>
		 */
		List<DTOConfiguration.Config.MailAppDeepLink> getMailAppDeepLinks();

		boolean hasMailAppDeepLinks();

		/**
		 * Включить встраивание изображений
		 *
		 * @return Boolean
		 */
		Boolean getInlineImagesEnabled();

		boolean hasInlineImagesEnabled();

		/**
		 * Включить предзагрузку изображений
		 *
		 * @return Boolean
		 */
		Boolean getPrefetchEnabled();

		boolean hasPrefetchEnabled();

		/**
		 * Включить кэширование
		 *
		 * @return Boolean
		 */
		Boolean getCacheEnabled();

		boolean hasCacheEnabled();

		/**
		 * Разрешенные схемы ссылок
		 *
		 * @return java.util.List<java.lang.String>
		 */
		List<String> getAllowedSchemes();

		boolean hasAllowedSchemes();

		/**
		 * Включить идентификацию устройства для тестов A/B
		 *
		 * @return Boolean
		 */
		Boolean getDeviceTagEnabled();

		boolean hasDeviceTagEnabled();

		/**
		 * Включить анимации в интерфейсе
		 *
		 * @return Boolean
		 */
		Boolean getAnimationsEnabled();

		boolean hasAnimationsEnabled();

		/**
		 * Настройки запуска писем из ярлыков
		 *
		 * @return ru.pelraro.mailapp.DTOConfiguration.Config.MessageFromShortcutConfig
		 */
		DTOConfiguration.Config.MessageFromShortcutConfig getMessageFromShortcutConfig();

		boolean hasMessageFromShortcutConfig();

		/**
		 * Включить длинное нажатие
		 *
		 * @return Boolean
		 */
		Boolean getLongPressEnabled();

		boolean hasLongPressEnabled();

		/**
		 * Включить тактильную обратную связь
		 *
		 * @return Boolean
		 */
		Boolean getHapticEnabled();

		boolean hasHapticEnabled();

		/**
		 * Включить звуки
		 *
		 * @return Boolean
		 */
		Boolean getSoundEnabled();

		boolean hasSoundEnabled();

		/**
		 * Настройки секций Wall приложения
		 *
		 * @return java.util.List<ru.pelraro.mailapp.DTOConfiguration.Config.AppWallSectionInfo>
		 */
		List<DTOConfiguration.Config.AppWallSectionInfo> getAppWallSections();

		boolean hasAppWallSections();

		/**
		 * Общие настройки лицензионного соглашения
		 *
		 * @return ru.pelraro.mailapp.DTOConfiguration.Config.LicenseAgreement
		 */
		DTOConfiguration.Config.LicenseAgreement getLicenseAgreement();

		boolean hasLicenseAgreement();

		/**
		 * Максимальное количество вложений
		 *
		 * @return Integer
		 */
		Integer getMaxAttachments();

		/**
		 * Presence flag for the Integer attachment limit. Check it before unboxing.
		 */
		boolean hasMaxAttachments();

		/**
		 * Максимальное количество получателей
		 *
		 * @return Integer
		 */
		Integer getMaxRecipients();

		/**
		 * Presence flag for the Integer recipient limit. Check it before unboxing.
		 */
		boolean hasMaxRecipients();

		/**
		 * Квота хранилища в байтах
		 *
		 * @return Long
		 */
		Long getQuotaBytes();

		/**
		 * Quota is a Long. Check this flag before unboxing to avoid a NullPointerException.
		 */
		boolean hasQuotaBytes();

		/**
		 * Интервал обновления в секундах
		 *
		 * @return Integer
		 */
		Integer getRefreshIntervalSeconds();

		/**
		 * Interval is in seconds per its description. Check presence before unboxing.
		 */
		boolean hasRefreshIntervalSeconds();

		/**
		 * How long the downloaded (RB) configuration stays fresh, in milliseconds; a day unless
		 * set.
		 */
		Integer getRbUpdatePeriod();

		/**
		 * TTL кэша в секундах
		 *
		 * @return Integer
		 */
		Integer getCacheTtlSeconds();

		/**
		 * TTL is in seconds. Check presence before unboxing.
		 */
		boolean hasCacheTtlSeconds();

		/**
		 * Срок хранения данных в днях
		 *
		 * @return Integer
		 */
		Integer getRetentionDays();

		boolean hasRetentionDays();

		/**
		 * Размер пакета для синхронизации
		 *
		 * @return Integer
		 */
		Integer getBatchSize();

		boolean hasBatchSize();

		/**
		 * Код региона
		 *
		 * @return String
		 */
		String getRegionCode();

		boolean hasRegionCode();

		/**
		 * Включить сбор данных о сбоях
		 *
		 * @return Boolean
		 */
		Boolean getCrashReportingEnabled();

		boolean hasCrashReportingEnabled();

		/**
		 * Включить персонализацию
		 *
		 * @return Boolean
		 */
		Boolean getPersonalizationEnabled();

		boolean hasPersonalizationEnabled();

		/**
		 * Включить доступ к геолокации
		 *
		 * @return Boolean
		 */
		Boolean getLocationEnabled();

		boolean hasLocationEnabled();

		/**
		 * Тема интерфейса
		 *
		 * @return String
		 */
		String getThemeName();

		boolean hasThemeName();

		/**
		 * Включить вибрацию
		 *
		 * @return Boolean
		 */
		Boolean getVibrationEnabled();

		boolean hasVibrationEnabled();

		/**
		 * Включить доступ к камере
		 *
		 * @return Boolean
		 */
		Boolean getCameraEnabled();

		boolean hasCameraEnabled();

		/**
		 * Включить доступ к микрофону
		 *
		 * @return Boolean
		 */
		Boolean getMicrophoneEnabled();

		boolean hasMicrophoneEnabled();

		/**
		 * Экран запуска
		 *
		 * @return String
		 */
		String getStartScreen();

		boolean hasStartScreen();

		/**
		 * Вкладка по умолчанию
		 *
		 * @return String
		 */
		String getDefaultTab();

		boolean hasDefaultTab();

		/**
		 * Включить уведомления
		 *
		 * @return Boolean
		 */
		Boolean getNotificationsEnabled();

		boolean hasNotificationsEnabled();

		/**
		 * Включить фоновую синхронизацию
		 *
		 * @return Boolean
		 */
		Boolean getBackgroundSyncEnabled();

		boolean hasBackgroundSyncEnabled();

		/**
		 * Минимальная поддерживаемая версия
		 *
		 * @return Integer
		 */
		Integer getMinVersion();

		/**
		 * Min and max versions are separate optional Integers. Either one can be absent on its
		 * own.
		 */
		boolean hasMinVersion();

		/**
		 * Максимальная версия функционала
		 *
		 * @return Integer
		 */
		Integer getMaxVersion();

		boolean hasMaxVersion();

		/**
		 * Настройки массовых операций в любой папке
		 *
		 * @return ru.pelraro.mailapp.DTOConfiguration.Config.MassOperationsAnyFolder
		 */
		DTOConfiguration.Config.MassOperationsAnyFolder getMassOperationsAnyFolder();

		boolean hasMassOperationsAnyFolder();

		/**
		 * Настройки массовых операций в режиме поиска
		 *
		 * @return ru.pelraro.mailapp.DTOConfiguration.Config.MassOperationsSearch
		 */
		DTOConfiguration.Config.MassOperationsSearch getMassOperationsSearch();

		boolean hasMassOperationsSearch();

		/**
		 * Включить фильтрацию поиска
		 *
		 * @return Boolean
		 */
		Boolean getSearchFilterEnabled();

		boolean hasSearchFilterEnabled();

		/**
		 * Включить свайпы по папкам
		 *
		 * @return Boolean
		 */
		Boolean getFolderSwipeEnabled();

		boolean hasFolderSwipeEnabled();

		/**
		 * Включить выбор всех элементов
		 *
		 * @return Boolean
		 */
		Boolean getSelectAllEnabled();

		boolean hasSelectAllEnabled();

		/**
		 * Настройки туториала для режима редактирования
		 *
		 * @return ru.pelraro.mailapp.DTOConfiguration.Config.EditModeTutorial
		 */
		DTOConfiguration.Config.EditModeTutorial getEditModeTutorial();

		boolean hasEditModeTutorial();

		/**
		 * Текст подсказки для режима редактирования
		 *
		 * @return String
		 */
		String getEditModeHint();

		boolean hasEditModeHint();

		/**
		 * Автоматический запуск режима редактирования
		 *
		 * @return Boolean
		 */
		Boolean getEditModeAutoStart();

		boolean hasEditModeAutoStart();

		/**
		 * Сохранять состояние режима редактирования
		 *
		 * @return Boolean
		 */
		Boolean getEditModeSaveState();

		boolean hasEditModeSaveState();

		/**
		 * Заголовок для highlights
		 *
		 * @return String
		 */
		String getHighlightsTitle();

		boolean hasHighlightsTitle();

		/**
		 * Настройки для highlights
		 *
		 * @return ru.pelraro.mailapp.DTOConfiguration.Config.Highlights
		 */
		DTOConfiguration.Config.Highlights getHighlights();

		boolean hasHighlights();

		/**
		 * Кнопки с действиями
		 *
		 * @return ru.pelraro.mailapp.DTOConfiguration.Config.BarActions
		 */
		DTOConfiguration.Config.BarActions getBarActions();

		boolean hasBarActions();

		/**
		 * Настройки туториала для быстрых действий
		 *
		 * @return ru.pelraro.mailapp.DTOConfiguration.Config.QuickActionsTutorial
		 */
		DTOConfiguration.Config.QuickActionsTutorial getQuickActionsTutorial();

		boolean hasQuickActionsTutorial();

		/**
		 * Список ID и настроек быстрых действий
		 *
		 * @return java.util.List<java.lang.String>
		 */
		List<String> getQuickActionIds();

		boolean hasQuickActionIds();

		/**
		 * Настройки Accelerated Mobile Pages
		 *
		 * @return ru.pelraro.mailapp.DTOConfiguration.Config.AmpConfig
		 */
		DTOConfiguration.Config.AmpConfig getAmpConfig();

		boolean hasAmpConfig();

		/**
		 * Включить Accelerated Mobile Pages
		 *
		 * @return Boolean
		 */
		Boolean getAmpEnabled();

		boolean hasAmpEnabled();

		/**
		 * Включить предпросмотр AMP
		 *
		 * @return Boolean
		 */
		Boolean getAmpPreviewEnabled();

		boolean hasAmpPreviewEnabled();

		/**
		 * Включить автообновление AMP
		 *
		 * @return Boolean
		 */
		Boolean getAmpAutoRefresh();

		boolean hasAmpAutoRefresh();

		/**
		 * Белый список URL для AMP
		 *
		 * @return java.util.List<java.lang.String>
		 */
		List<String> getAmpWhitelist();

		boolean hasAmpWhitelist();

		/**
		 * Включить строгий режим AMP
		 *
		 * @return Boolean
		 */
		Boolean getAmpStrictMode();

		boolean hasAmpStrictMode();

		/**
		 * Список задач к выполнению
		 *
		 * @return java.util.List<java.lang.String>
		 */
		List<String> getDoItems();

		boolean hasDoItems();

		/**
		 * Список выполненных задач
		 *
		 * @return java.util.List<java.lang.String>
		 */
		List<String> getDoneItems();

		boolean hasDoneItems();

		/**
		 * Информация о поставщиках приложения
		 *
		 * @return java.util.List<ru.pelraro.mailapp.DTOConfiguration.Config.DistributorAnchores>
		 */
		List<DTOConfiguration.Config.DistributorAnchores> getDistributorAnchores();

		/**
		 * Presence flag for the distributor list.
		 */
		boolean hasDistributorAnchores();

		/**
		 * Настройки кнопки OAuth
		 *
		 * @return ru.pelraro.mailapp.DTOConfiguration.Config.OAuthButtonConfig
		 */
		DTOConfiguration.Config.OAuthButtonConfig getOAuthButtonConfig();

		boolean hasOAuthButtonConfig();

		/**
		 * Настройки метатредов
		 *
		 * @return ru.pelraro.mailapp.DTOConfiguration.Config.MetaThreadConfig
		 */
		DTOConfiguration.Config.MetaThreadConfig getMetaThreadConfig();

		boolean hasMetaThreadConfig();

		/**
		 * Настройки массовых операций
		 *
		 * @return ru.pelraro.mailapp.DTOConfiguration.Config.MassOperations
		 */
		DTOConfiguration.Config.MassOperations getMassOperations();

		boolean hasMassOperations();

		/**
		 * Настройки аккаунтов
		 *
		 * @return java.util.List<ru.pelraro.mailapp.DTOConfiguration.Config.AccountSettings>
		 */
		List<DTOConfiguration.Config.AccountSettings> getAccountSettings();

		boolean hasAccountSettings();

		/**
		 * Настройки бонусов для offline-режима
		 *
		 * @return ru.pelraro.mailapp.DTOConfiguration.Config.BonusOffline
		 */
		DTOConfiguration.Config.BonusOffline getBonusOffline();

		boolean hasBonusOffline();

		/**
		 * Настройки рейтинга отправителей
		 *
		 * @return ru.pelraro.mailapp.DTOConfiguration.Config.SenderKarmaSettings
		 */
		DTOConfiguration.Config.SenderKarmaSettings getSenderKarmaSettings();

		boolean hasSenderKarmaSettings();

		/**
		 * Информация об обновлении приложения
		 *
		 * @return ru.pelraro.mailapp.DTOConfiguration.Config.AppUpdate
		 */
		DTOConfiguration.Config.AppUpdate getAppUpdate();

		boolean hasAppUpdate();

		/**
		 * Включить автоматические обновления
		 *
		 * @return Boolean
		 */
		Boolean getAutoUpdateEnabled();

		boolean hasAutoUpdateEnabled();

		/**
		 * Список сервисов такси
		 *
		 * @return java.util.List<ru.pelraro.mailapp.DTOConfiguration.Config.TaxiV2>
		 */
		List<DTOConfiguration.Config.TaxiV2> getTaxiV2List();

		boolean hasTaxiV2List();

		/**
		 * Включить такси
		 *
		 * @return Boolean
		 */
		Boolean getTaxiEnabled();

		boolean hasTaxiEnabled();

		/**
		 * Настройки экрана приветственного входа
		 *
		 * @return ru.pelraro.mailapp.DTOConfiguration.Config.WelcomeLoginScreen
		 */
		DTOConfiguration.Config.WelcomeLoginScreen getWelcomeLoginScreen();

		boolean hasWelcomeLoginScreen();

		/**
		 * Включить skip экран приветствия
		 *
		 * @return Boolean
		 */
		Boolean getWelcomeSkipEnabled();

		boolean hasWelcomeSkipEnabled();

		/**
		 * Настройки дизайна Leeloo
		 *
		 * @return ru.pelraro.mailapp.DTOConfiguration.Config.LeelooDesign
		 */
		DTOConfiguration.Config.LeelooDesign getLeelooDesign();

		boolean hasLeelooDesign();

		/**
		 * Включить Leeloo дизайн
		 *
		 * @return Boolean
		 */
		Boolean getLeelooEnabled();

		boolean hasLeelooEnabled();

		/**
		 * Включить beta-версию Leeloo
		 *
		 * @return Boolean
		 */
		Boolean getLeelooBetaEnabled();

		boolean hasLeelooBetaEnabled();

		/**
		 * Включить предпросмотр Leeloo
		 *
		 * @return Boolean
		 */
		Boolean getLeelooPreviewEnabled();

		boolean hasLeelooPreviewEnabled();

		/**
		 * Настройки предложений Email To Myself
		 *
		 * @return ru.pelraro.mailapp.DTOConfiguration.Config.EmailToMyselfSuggestions
		 */
		DTOConfiguration.Config.EmailToMyselfSuggestions getEmailToMyselfSuggestions();

		boolean hasEmailToMyselfSuggestions();

		/**
		 * Список ID предложений email
		 *
		 * @return java.util.List<java.lang.String>
		 */
		List<String> getEmailSuggestionIds();

		boolean hasEmailSuggestionIds();

		/**
		 * Включить предложения email
		 *
		 * @return Boolean
		 */
		Boolean getEmailSuggestEnabled();

		boolean hasEmailSuggestEnabled();

		/**
		 * Лимит показов предложений email
		 *
		 * @return Integer
		 */
		Integer getEmailSuggestLimit();

		boolean hasEmailSuggestLimit();

		/**
		 * Задержка предложений email в мс
		 *
		 * @return Integer
		 */
		Integer getEmailSuggestDelay();

		boolean hasEmailSuggestDelay();

		/**
		 * Время жизни кэша предложений email
		 *
		 * @return Integer
		 */
		Integer getEmailSuggestTtl();

		boolean hasEmailSuggestTtl();

		/**
		 * Включить свайпы в списке входящих
		 *
		 * @return Boolean
		 */
		Boolean getInboxSwipeEnabled();

		boolean hasInboxSwipeEnabled();

		/**
		 * Размер страницы для выгрузки входящих писем
		 *
		 * @return Integer
		 */
		Integer getInboxPageSize();

		boolean hasInboxPageSize();

		/**
		 * Промо для письма "Важное"
		 *
		 * @return ru.pelraro.mailapp.DTOConfiguration.Config.NotificationFilterPromo
		 */
		DTOConfiguration.Config.NotificationFilterPromo getNotificationFilterPromo();

		boolean hasNotificationFilterPromo();

		/**
		 * Включить промо для письма "Важное"
		 *
		 * @return Boolean
		 */
		Boolean getNotificationFilterEnabled();

		boolean hasNotificationFilterEnabled();

		/**
		 * Напоминание о важном письме
		 *
		 * @return ru.pelraro.mailapp.DTOConfiguration.Config.ImportantLetterReminder
		 */
		DTOConfiguration.Config.ImportantLetterReminder getImportantLetterReminder();

		boolean hasImportantLetterReminder();

		/**
		 * Включить promo для пункта в меню
		 *
		 * @return ru.pelraro.mailapp.DTOConfiguration.Config.MenuItemPromo
		 */
		DTOConfiguration.Config.MenuItemPromo getMenuItemPromo();

		boolean hasMenuItemPromo();

		/**
		 * Настройки фич
		 *
		 * @return java.util.List<ru.pelraro.mailapp.DTOConfiguration.Config.PromoFeatureConfig>
		 */
		List<DTOConfiguration.Config.PromoFeatureConfig> getPromoFeatureConfigs();

		boolean hasPromoFeatureConfigs();

		/**
		 * Смежные приложения
		 *
		 * @return java.util.List<ru.pelraro.mailapp.DTOConfiguration.Config.InstalledPackages>
		 */
		List<DTOConfiguration.Config.InstalledPackages> getInstalledPackages();

		boolean hasInstalledPackages();

		/**
		 * Включить промо
		 *
		 * @return Boolean
		 */
		Boolean getPromoEnabled();

		boolean hasPromoEnabled();

		/**
		 * Настройки попапа о новом письме
		 *
		 * @return ru.pelraro.mailapp.DTOConfiguration.Config.NewEmailPopup
		 */
		DTOConfiguration.Config.NewEmailPopup getNewEmailPopup();

		boolean hasNewEmailPopup();

		/**
		 * Включить группы
		 *
		 * @return java.util.List<java.lang.String>
		 */
		List<String> getGroupIds();

		boolean hasGroupIds();

		/**
		 * Настройки рекламы Prebid
		 *
		 * @return ru.pelraro.mailapp.DTOConfiguration.Config.Prebid
		 */
		DTOConfiguration.Config.Prebid getPrebid();

		boolean hasPrebid();

		/**
		 * Включить проверку версии приложения
		 *
		 * @return Boolean
		 */
		Boolean getVersionGateEnabled();

		boolean hasVersionGateEnabled();

		/**
		 * Включить удаленное логирование
		 *
		 * @return Boolean
		 */
		Boolean getRemoteLogEnabled();

		boolean hasRemoteLogEnabled();

		/**
		 * Таймаут сессии в мс
		 *
		 * @return Long
		 */
		Long getSessionTimeoutMillis();

		boolean hasSessionTimeoutMillis();

		/**
		 * Включить поддержание соединения
		 *
		 * @return Boolean
		 */
		Boolean getKeepAliveEnabled();

		boolean hasKeepAliveEnabled();

		/**
		 * Синхронизация только по Wi-Fi
		 *
		 * @return Boolean
		 */
		Boolean getSyncOnWifiOnly();

		boolean hasSyncOnWifiOnly();

		/**
		 * Включить меню отладки
		 *
		 * @return Boolean
		 */
		Boolean getDebugMenuEnabled();

		boolean hasDebugMenuEnabled();

		/**
		 * Включить бета-тестирование
		 *
		 * @return Boolean
		 */
		Boolean getBetaOptInEnabled();

		boolean hasBetaOptInEnabled();

		/**
		 * Включить телеметрию
		 *
		 * @return Boolean
		 */
		Boolean getTelemetryEnabled();

		/**
		 * Last top-level flag. The nested interfaces below describe the shape of each block
		 * returned above.
		 */
		boolean hasTelemetryEnabled();

		/**
		 * List entry type with no has-methods and no merge, unlike the single-object blocks. Its
		 * getters are plain reads.
		 */
		interface TaxiV2 {

			/**
			 * ID загруженных сервисов такси
			 *
			 * @return java.util.List<java.lang.String>
			 */
			List<String> getIds();

			/**
			 * Название сервиса такси
			 *
			 * @return String
			 */
			String getTitle();

			/**
			 * Теги сервиса такси
			 *
			 * @return java.util.List<java.lang.String>
			 */
			List<String> getTags();

			/**
			 * Иконка сервиса
			 *
			 * @return String
			 */
			String getIconUrl();

			/**
			 * Кастомные лейблы
			 *
			 * @return java.util.List<java.lang.String>
			 */
			List<String> getLabels();

			/**
			 * Описание сервиса
			 *
			 * @return String
			 */
			String getDescription();
		}


		interface InstalledPackages {

			/**
			 * Package смежного приложения
			 *
			 * @return String
			 */
			String getPackageName();

			/**
			 * Версия приложения
			 *
			 * @return String
			 */
			String getVersion();
		}


		interface PromoFeatureConfig {

			/**
			 * ID фичи
			 *
			 * @return String
			 */
			String getId();

			/**
			 * Заголовок
			 *
			 * @return String
			 */
			String getTitle();

			/**
			 * Описание
			 *
			 * @return String
			 */
			String getDescription();

			/**
			 * Иконка фичи
			 *
			 * @return String
			 */
			String getImageUrl();

			/**
			 * Действие по нажатию
			 *
			 * @return String
			 */
			String getAction();

			/**
			 * Включенное состояние фичи
			 *
			 * @return Boolean
			 */
			Boolean getEnabled();

			/**
			 * Условия активации фичи
			 *
			 * @return java.util.List<ru.pelraro.mailapp.DTOConfiguration.Config.PromoFeatureConfig.PromoFeatureConditions>
			 */
			List<DTOConfiguration.Config.PromoFeatureConfig.PromoFeatureConditions> getConditions();

			/**
			 * Same type, key and value shape as the other condition types, but it is a distinct
			 * interface and not interchangeable with them.
			 */
			interface PromoFeatureConditions {

				/**
				 * Тип условия
				 *
				 * @return String
				 */
				String getType();

				/**
				 * Ключ переменной
				 *
				 * @return String
				 */
				String getKey();

				/**
				 * Значение условия
				 *
				 * @return String
				 */
				String getValue();
			}
		}


		/**
		 * The name is kept as it stands in the API; renaming it would break implementors.
		 */
		interface DistributorAnchores {

			/**
			 * Путь к папке с сертификатами поставщика
			 *
			 * @return String
			 */
			String getName();

			/**
			 * Информация о версии, ветке, коммите, таймстампе, и т.д.
			 *
			 * @return ru.pelraro.mailapp.DTOConfiguration.Config.DistributorAnchores.BuildInfo
			 */
			DTOConfiguration.Config.DistributorAnchores.BuildInfo getBuildInfo();

			/**
			 * Переменные поставщика
			 *
			 * @return java.util.List<ru.pelraro.mailapp.DTOConfiguration.Config.DistributorAnchores.DistributorVariables>
			 */
			List<DTOConfiguration.Config.DistributorAnchores.DistributorVariables> getVariables();

			interface DistributorVariables {

				/**
				 * Ключ переменной
				 *
				 * @return String
				 */
				String getKey();

				/**
				 * Значение переменной
				 *
				 * @return String
				 */
				String getValue();
			}


			interface BuildInfo {

				/**
				 * Версия сборки
				 *
				 * @return String
				 */
				String getVersion();

				/**
				 * Номер или ID сборки
				 *
				 * @return String
				 */
				String getBuildNumber();

				/**
				 * Ветка сборки
				 *
				 * @return String
				 */
				String getBranch();

				/**
				 * Коммит сборки
				 *
				 * @return String
				 */
				String getCommit();

				/**
				 * Таймстамп сборки
				 *
				 * @return String
				 */
				String getTimestamp();

				/**
				 * Платформа сборки
				 *
				 * @return String
				 */
				String getPlatform();

				/**
				 * Архитектура сборки
				 *
				 * @return String
				 */
				String getArch();

				/**
				 * Flavor сборки
				 *
				 * @return String
				 */
				String getFlavor();

				/**
				 * Канал распространения сборки
				 *
				 * @return String
				 */
				String getChannel();

				/**
				 * Кто подписал сборку
				 *
				 * @return String
				 */
				String getSigner();

				/**
				 * Хэш сборки
				 *
				 * @return String
				 */
				String getHash();
			}
		}


		interface AppWallSectionInfo {

			/**
			 * Заголовок секции
			 *
			 * @return String
			 */
			String getTitle();

			/**
			 * Подзаголовок секции
			 *
			 * @return String
			 */
			String getSubtitle();

			/**
			 * Позиция секции на экране
			 *
			 * @return Integer
			 */
			Integer getPosition();
		}


		interface MailAppDeepLink {

			/**
			 * Схема диплинка
			 *
			 * @return String
			 */
			String getScheme();

			/**
			 * Хост диплинка
			 *
			 * @return String
			 */
			String getHost();

			/**
			 * Дополнительные параметры
			 *
			 * @return java.util.Map<java.lang.String,java.lang.String>
			 */
			Map<String, String> getParams();
		}


		interface AppendingQueryParamsRule {

			/**
			 * Паттерн URL для применения правила
			 *
			 * @return String
			 */
			String getPattern();

			/**
			 * Названия параметров для добавления
			 *
			 * @return java.util.List<java.lang.String>
			 */
			List<String> getParamNames();

			/**
			 * Разделитель параметров
			 *
			 * @return String
			 */
			String getSeparator();

			/**
			 * Режим добавления параметров
			 *
			 * @return String
			 */
			String getMode();

			/**
			 * Дополнительные параметры правила
			 *
			 * @return java.util.Map<java.lang.String,java.lang.String>
			 */
			Map<String, String> getExtra();
		}


		interface LinksReplacementRule {

			/**
			 * Паттерн для поиска ссылок
			 *
			 * @return String
			 */
			String getPattern();

			/**
			 * Правила замены ссылок
			 *
			 * @return java.util.Map<java.lang.String,java.lang.String>
			 */
			Map<String, String> getReplacements();

			/**
			 * Условия замены ссылок
			 *
			 * @return java.util.List<ru.pelraro.mailapp.DTOConfiguration.Config.LinksReplacementRule.LinksReplacementRuleConditions>
			 */
			List<DTOConfiguration.Config.LinksReplacementRule.LinksReplacementRuleConditions> getConditions();

			/**
			 * Новый адрес ссылки
			 *
			 * @return String
			 */
			String getReplacement();

			interface LinksReplacementRuleConditions {

				/**
				 * Тип условия
				 *
				 * @return String
				 */
				String getType();

				/**
				 * Ключ переменной
				 *
				 * @return String
				 */
				String getKey();

				/**
				 * Значение условия
				 *
				 * @return String
				 */
				String getValue();
			}
		}


		interface StickerPack {

			/**
			 * ID набора стикеров
			 *
			 * @return String
			 */
			String getId();

			/**
			 * Название набора стикеров
			 *
			 * @return String
			 */
			String getName();

			/**
			 * Список стикеров
			 *
			 * @return java.util.List<ru.pelraro.mailapp.DTOConfiguration.Config.StickerPack.StickerEntry>
			 */
			List<DTOConfiguration.Config.StickerPack.StickerEntry> getStickers();

			interface StickerEntry {

				/**
				 * URL стикера
				 *
				 * @return String
				 */
				String getUrl();
			}
		}


		interface DynamicStrings {

			/**
			 * Список значений шаблона
			 *
			 * @return java.util.List<java.lang.String>
			 */
			List<String> getValues();

			/**
			 * Ключ строки
			 *
			 * @return String
			 */
			String getKey();

			/**
			 * Значение по умолчанию
			 *
			 * @return String
			 */
			String getDefaultValue();

			/**
			 * Описание количества, с учетом плюралов
			 *
			 * @return String
			 */
			String getDescription();

			/**
			 * Дополнительные параметры форматирования
			 *
			 * @return java.util.Map<java.lang.String,java.lang.String>
			 */
			Map<String, String> getArgs();
		}


		interface PushTypes {

			/**
			 * Имя типа push-уведомления
			 *
			 * @return String
			 */
			String getName();

			/**
			 * Список заголовков уведомлений
			 *
			 * @return java.util.List<java.lang.String>
			 */
			List<String> getTitles();

			/**
			 * Список текстов уведомлений
			 *
			 * @return java.util.List<java.lang.String>
			 */
			List<String> getBodies();

			/**
			 * Список действий для кнопок уведомлений
			 *
			 * @return java.util.List<java.lang.String>
			 */
			List<String> getActions();
		}


		interface PushCategoryMap {

			/**
			 * Категория push-уведомления
			 *
			 * @return String
			 */
			String getCategory();

			/**
			 * Соответствующие категории типы
			 *
			 * @return java.util.List<java.lang.Integer>
			 */
			List<Integer> getTypeIds();
		}


		interface PayFromLetterPlatesPulsarPromo {

			/**
			 * ID промо
			 *
			 * @return String
			 */
			String getId();

			/**
			 * Список ID плашек для отображения
			 *
			 * @return java.util.List<java.lang.String>
			 */
			List<String> getPlates();
		}


		interface AccountSettings {

			/**
			 * Имя настройки
			 *
			 * @return String
			 */
			String getName();

			/**
			 * Значение настройки
			 *
			 * @return String
			 */
			String getValue();

			/**
			 * Тип настройки
			 *
			 * @return String
			 */
			String getType();
		}


		/**
		 * Single-object block: each field has a has-method and the block has a merge that takes
		 * another instance of the same type.
		 */
		interface NewEmailPopup {

			/**
			 * Включить попап о новом письме
			 *
			 * @return Boolean
			 */
			Boolean getEnabled();

			void merge(DTOConfiguration.Config.NewEmailPopup emailPopupDto);

			boolean hasEnabled();

			/**
			 * Показывать попап при запуске приложения
			 *
			 * @return Boolean
			 */
			Boolean getShowOnLaunch();

			boolean hasShowOnLaunch();

			/**
			 * Задержка попапа после запуска в мс
			 *
			 * @return Integer
			 */
			Integer getDelay();

			boolean hasDelay();
		}


		interface EmailToMyselfSuggestions {

			/**
			 * Включить предложения Email To Myself
			 *
			 * @return Boolean
			 */
			Boolean getEnabled();

			void merge(DTOConfiguration.Config.EmailToMyselfSuggestions emailDto);

			boolean hasEnabled();

			/**
			 * Включить автоматические предложения
			 *
			 * @return Boolean
			 */
			Boolean getAutoSuggest();

			boolean hasAutoSuggest();
		}


		interface LeelooDesign {

			/**
			 * Включить Leeloo дизайн
			 *
			 * @return Boolean
			 */
			Boolean getEnabled();

			void merge(DTOConfiguration.Config.LeelooDesign leelooDesignDto);

			boolean hasEnabled();

			/**
			 * Включить тёмный режим
			 *
			 * @return Boolean
			 */
			Boolean getDarkMode();

			boolean hasDarkMode();

			/**
			 * Список экранов для применения темы
			 *
			 * @return java.util.List<java.lang.String>
			 */
			List<String> getScreens();

			boolean hasScreens();

			/**
			 * Включить компактный режим
			 *
			 * @return Boolean
			 */
			Boolean getCompact();

			boolean hasCompact();

			/**
			 * Включить анимации Leeloo
			 *
			 * @return Boolean
			 */
			Boolean getAnimated();

			boolean hasAnimated();
		}


		interface WelcomeLoginScreen {

			/**
			 * Включить экран приветственного входа
			 *
			 * @return Boolean
			 */
			Boolean getEnabled();

			void merge(DTOConfiguration.Config.WelcomeLoginScreen welcomeLoginDto);

			boolean hasEnabled();

			/**
			 * Возможность пропустить экран входа
			 *
			 * @return Boolean
			 */
			Boolean getSkippable();

			boolean hasSkippable();

			/**
			 * Заголовок экрана
			 *
			 * @return String
			 */
			String getTitle();

			boolean hasTitle();
		}


		interface AppUpdate {

			/**
			 * Включить обновления приложения
			 *
			 * @return Boolean
			 */
			Boolean getEnabled();

			void merge(DTOConfiguration.Config.AppUpdate appUpdateDto);

			boolean hasEnabled();

			/**
			 * Список правил обновления
			 *
			 * @return java.util.List<ru.pelraro.mailapp.DTOConfiguration.Config.AppUpdate.UpdateRule>
			 */
			List<DTOConfiguration.Config.AppUpdate.UpdateRule> getRules();

			boolean hasRules();

			/**
			 * Version range given as two optional Integers, minCode and maxCode. This type has no
			 * has-methods, so a null may mean the value is absent.
			 */
			interface UpdateRule {

				/**
				 * Версия для обновления
				 *
				 * @return String
				 */
				String getVersion();

				/**
				 * URL для скачивания обновления
				 *
				 * @return String
				 */
				String getUrl();

				/**
				 * Сообщение пользователю об обновлении
				 *
				 * @return String
				 */
				String getMessage();

				/**
				 * Минимальная текущая версия
				 *
				 * @return Integer
				 */
				Integer getMinCode();

				/**
				 * Максимальная текущая версия
				 *
				 * @return Integer
				 */
				Integer getMaxCode();

				/**
				 * Приоритет обновления
				 *
				 * @return Integer
				 */
				Integer getPriority();

				/**
				 * Количество попыток обновления
				 *
				 * @return Integer
				 */
				Integer getRetryCount();
			}
		}


		interface SenderKarmaSettings {

			/**
			 * Пороговое значение рейтинга
			 *
			 * @return Integer
			 */
			Integer getThreshold();

			void merge(DTOConfiguration.Config.SenderKarmaSettings karmaDto);

			boolean hasThreshold();

			/**
			 * Вес рейтинга отправителя
			 *
			 * @return Integer
			 */
			Integer getWeight();

			boolean hasWeight();
		}


		interface BonusOffline {

			/**
			 * Включить бонусы для offline-режима
			 *
			 * @return Boolean
			 */
			Boolean getEnabled();

			void merge(DTOConfiguration.Config.BonusOffline bonusDto);

			boolean hasEnabled();

			/**
			 * Показывать баннер бонуса
			 *
			 * @return Boolean
			 */
			Boolean getShowBanner();

			boolean hasShowBanner();

			/**
			 * Автоматически активировать бонус
			 *
			 * @return Boolean
			 */
			Boolean getAutoClaim();

			boolean hasAutoClaim();

			/**
			 * Показывать уведомления о бонусах
			 *
			 * @return Boolean
			 */
			Boolean getNotify();

			boolean hasNotify();

			/**
			 * Размер бонуса
			 *
			 * @return Integer
			 */
			Integer getAmount();

			boolean hasAmount();

			/**
			 * Заголовок бонуса
			 *
			 * @return String
			 */
			String getTitle();

			boolean hasTitle();

			/**
			 * Описание бонуса
			 *
			 * @return String
			 */
			String getDescription();

			boolean hasDescription();
		}


		interface MenuItemPromo {

			/**
			 * Заголовок пункта меню
			 *
			 * @return String
			 */
			String getTitle();

			void merge(DTOConfiguration.Config.MenuItemPromo menuItemPromoDto);

			boolean hasTitle();

			/**
			 * URL для пункта меню
			 *
			 * @return String
			 */
			String getUrl();

			boolean hasUrl();
		}


		interface ImportantLetterReminder {

			/**
			 * Включить напоминание о важном письме
			 *
			 * @return Boolean
			 */
			Boolean getEnabled();

			void merge(DTOConfiguration.Config.ImportantLetterReminder importantDto);

			boolean hasEnabled();

			/**
			 * Задержка напоминания в часах
			 *
			 * @return Integer
			 */
			Integer getDelayHours();

			boolean hasDelayHours();

			/**
			 * Количество повторений напоминания
			 *
			 * @return Integer
			 */
			Integer getRepeatCount();

			boolean hasRepeatCount();

			/**
			 * Интервал между повторениями в часах
			 *
			 * @return Integer
			 */
			Integer getIntervalHours();

			boolean hasIntervalHours();

			/**
			 * Максимальное количество напоминаний
			 *
			 * @return Integer
			 */
			Integer getMaxCount();

			boolean hasMaxCount();

			/**
			 * Час начала показа напоминаний
			 *
			 * @return Integer
			 */
			Integer getStartHour();

			boolean hasStartHour();

			/**
			 * Час окончания показа напоминаний
			 *
			 * @return Integer
			 */
			Integer getEndHour();

			boolean hasEndHour();
		}


		interface NotificationFilterPromo {

			/**
			 * Включить промо для фильтра уведомлений
			 *
			 * @return Boolean
			 */
			Boolean getEnabled();

			void merge(DTOConfiguration.Config.NotificationFilterPromo filterDto);

			boolean hasEnabled();

			/**
			 * Лимит показов промо
			 *
			 * @return Integer
			 */
			Integer getLimit();

			boolean hasLimit();

			/**
			 * Период ожидания между показами в часах
			 *
			 * @return Integer
			 */
			Integer getCooldown();

			boolean hasCooldown();
		}


		interface QuickActionsTutorial {

			/**
			 * Включить туториал
			 *
			 * @return Boolean
			 */
			Boolean getEnabled();

			void merge(DTOConfiguration.Config.QuickActionsTutorial quickActionsDto);

			boolean hasEnabled();

			/**
			 * Номер шага туториала
			 *
			 * @return Integer
			 */
			Integer getStep();

			boolean hasStep();

			/**
			 * Текст туториала
			 *
			 * @return String
			 */
			String getText();

			boolean hasText();
		}


		interface BarActions {

			/**
			 * Настройки действий в тредах писем
			 *
			 * @return ru.pelraro.mailapp.DTOConfiguration.Config.BarActions.MessagesInThread
			 */
			DTOConfiguration.Config.BarActions.MessagesInThread getMessagesInThread();

			void merge(DTOConfiguration.Config.BarActions BarActionsInfo);

			boolean hasMessagesInThread();

			/**
			 * Nested block with its own merge, so merging BarActions can descend into
			 * MessagesInThread.
			 */
			interface MessagesInThread {

				/**
				 * Список действий для писем в треде
				 *
				 * @return java.util.List<java.lang.String>
				 */
				List<String> getActions();

				void merge(DTOConfiguration.Config.BarActions.MessagesInThread MessagesInThreadInfo);

				boolean hasActions();

				/**
				 * Дополнительные опции для действий
				 *
				 * @return java.util.List<java.lang.String>
				 */
				List<String> getExtras();

				boolean hasExtras();

				/**
				 * Список кнопок в панели действий
				 *
				 * @return java.util.List<java.lang.String>
				 */
				List<String> getButtons();

				boolean hasButtons();
			}
		}


		interface Highlights {

			/**
			 * Заголовок highlights
			 *
			 * @return String
			 */
			String getTitle();

			void merge(DTOConfiguration.Config.Highlights HighlightsInfo);

			boolean hasTitle();

			/**
			 * Включить highlights
			 *
			 * @return Boolean
			 */
			Boolean getEnabled();

			boolean hasEnabled();

			/**
			 * Показывать highlights один раз
			 *
			 * @return Boolean
			 */
			Boolean getShowOnce();

			boolean hasShowOnce();

			/**
			 * Подзаголовок highlights
			 *
			 * @return String
			 */
			String getSubtitle();

			boolean hasSubtitle();

			/**
			 * Включить возможность закрыть highlights
			 *
			 * @return Boolean
			 */
			Boolean getDismissable();

			boolean hasDismissable();
		}


		interface EditModeTutorial {

			/**
			 * Включить туториал для режима редактирования
			 *
			 * @return Boolean
			 */
			Boolean getEnabled();

			void merge(DTOConfiguration.Config.EditModeTutorial editModeTutorialInfo);

			boolean hasEnabled();

			/**
			 * Количество шагов в туториале
			 *
			 * @return Integer
			 */
			Integer getStepCount();

			boolean hasStepCount();

			/**
			 * Задержка перед показом туториала
			 *
			 * @return Integer
			 */
			Integer getDelay();

			boolean hasDelay();

			/**
			 * Количество повторений туториала
			 *
			 * @return Integer
			 */
			Integer getRepeat();

			boolean hasRepeat();

			/**
			 * Продолжительность показа туториала в секундах
			 *
			 * @return Integer
			 */
			Integer getDuration();

			boolean hasDuration();

			/**
			 * Заголовок туториала
			 *
			 * @return String
			 */
			String getTitle();

			boolean hasTitle();

			/**
			 * Настройки слайда туториала
			 *
			 * @return ru.pelraro.mailapp.DTOConfiguration.Config.EditModeTutorial.EditModeTutorialSlide
			 */
			DTOConfiguration.Config.EditModeTutorial.EditModeTutorialSlide getSlide();

			boolean hasSlide();

			/**
			 * Настройки списка туториала
			 *
			 * @return ru.pelraro.mailapp.DTOConfiguration.Config.EditModeTutorial.EditModeTutorialList
			 */
			DTOConfiguration.Config.EditModeTutorial.EditModeTutorialList getList();

			boolean hasList();

			interface EditModeTutorialList {

				/**
				 * ID списка туториалов
				 *
				 * @return String
				 */
				String getId();

				void merge(DTOConfiguration.Config.EditModeTutorial.EditModeTutorialList editModeTutorialInfo);

				boolean hasId();
			}


			interface EditModeTutorialSlide {

				/**
				 * Включить слайды туториала
				 *
				 * @return Boolean
				 */
				Boolean getEnabled();

				void merge(DTOConfiguration.Config.EditModeTutorial.EditModeTutorialSlide editModeTutorialInfo);

				boolean hasEnabled();

				/**
				 * Показывать подсказки в слайдах
				 *
				 * @return Boolean
				 */
				Boolean getShowHints();

				boolean hasShowHints();

				/**
				 * Автоматическое переключение слайдов
				 *
				 * @return Boolean
				 */
				Boolean getAutoAdvance();

				boolean hasAutoAdvance();
			}
		}


		interface MassOperationsSearch {

			/**
			 * Включить массовые операции в поиске
			 *
			 * @return Boolean
			 */
			Boolean getEnabled();

			void merge(DTOConfiguration.Config.MassOperationsSearch massOpsInfo);

			boolean hasEnabled();

			/**
			 * Действия в зависимости от статуса писем
			 *
			 * @return ru.pelraro.mailapp.DTOConfiguration.Config.MassOperationsSearch.SearchActions
			 */
			DTOConfiguration.Config.MassOperationsSearch.SearchActions getActions();

			boolean hasActions();

			/**
			 * Holds two sibling blocks, for mail with unread messages and without, each with its
			 * own label, id list and merge.
			 */
			interface SearchActions {

				/**
				 * Действия для писем с непрочитанными
				 *
				 * @return ru.pelraro.mailapp.DTOConfiguration.Config.MassOperationsSearch.SearchActions.SearchHasUnreadMail
				 */
				DTOConfiguration.Config.MassOperationsSearch.SearchActions.SearchHasUnreadMail getHasUnread();

				void merge(DTOConfiguration.Config.MassOperationsSearch.SearchActions massOperationsSearchConfigDto);

				boolean hasHasUnread();

				/**
				 * Действия для писем без непрочитанных
				 *
				 * @return ru.pelraro.mailapp.DTOConfiguration.Config.MassOperationsSearch.SearchActions.SearchNoUnreadMail
				 */
				DTOConfiguration.Config.MassOperationsSearch.SearchActions.SearchNoUnreadMail getNoUnread();

				boolean hasNoUnread();

				interface SearchNoUnreadMail {

					/**
					 * Лейбл действия в случае отсутствия непрочитанных
					 *
					 * @return String
					 */
					String getLabel();

					void merge(DTOConfiguration.Config.MassOperationsSearch.SearchActions.SearchNoUnreadMail massOperationsEmailsDto);

					boolean hasLabel();

					/**
					 * Список ID действий для писем без непрочитанных
					 *
					 * @return java.util.List<java.lang.String>
					 */
					List<String> getIds();

					boolean hasIds();
				}


				interface SearchHasUnreadMail {

					/**
					 * Лейбл действия в случае наличия непрочитанных
					 *
					 * @return String
					 */
					String getLabel();

					void merge(DTOConfiguration.Config.MassOperationsSearch.SearchActions.SearchHasUnreadMail massOperationsEmailsDto);

					boolean hasLabel();

					/**
					 * Список ID действий для писем с непрочитанными
					 *
					 * @return java.util.List<java.lang.String>
					 */
					List<String> getIds();

					boolean hasIds();
				}
			}
		}


		interface MassOperationsAnyFolder {

			/**
			 * Включить массовые операции в любой папке
			 *
			 * @return Boolean
			 */
			Boolean getEnabled();

			void merge(DTOConfiguration.Config.MassOperationsAnyFolder massOpsInfo);

			boolean hasEnabled();

			/**
			 * Действия в зависимости от статуса писем
			 *
			 * @return ru.pelraro.mailapp.DTOConfiguration.Config.MassOperationsAnyFolder.AnyFolderActions
			 */
			DTOConfiguration.Config.MassOperationsAnyFolder.AnyFolderActions getActions();

			boolean hasActions();

			/**
			 * Same structure as the search actions, but a separate type under
			 * MassOperationsAnyFolder.
			 */
			interface AnyFolderActions {

				/**
				 * Действия для писем с непрочитанными
				 *
				 * @return ru.pelraro.mailapp.DTOConfiguration.Config.MassOperationsAnyFolder.AnyFolderActions.AnyFolderHasUnreadMail
				 */
				DTOConfiguration.Config.MassOperationsAnyFolder.AnyFolderActions.AnyFolderHasUnreadMail getHasUnread();

				void merge(DTOConfiguration.Config.MassOperationsAnyFolder.AnyFolderActions massOperationsAnyFolderConfigDto);

				boolean hasHasUnread();

				/**
				 * Действия для писем без непрочитанных
				 *
				 * @return ru.pelraro.mailapp.DTOConfiguration.Config.MassOperationsAnyFolder.AnyFolderActions.AnyFolderNoUnreadMail
				 */
				DTOConfiguration.Config.MassOperationsAnyFolder.AnyFolderActions.AnyFolderNoUnreadMail getNoUnread();

				boolean hasNoUnread();

				interface AnyFolderNoUnreadMail {

					/**
					 * Лейбл действия в случае отсутствия непрочитанных
					 *
					 * @return String
					 */
					String getLabel();

					void merge(DTOConfiguration.Config.MassOperationsAnyFolder.AnyFolderActions.AnyFolderNoUnreadMail massOperationsEmailsDto);

					boolean hasLabel();

					/**
					 * Список ID действий для писем без непрочитанных
					 *
					 * @return java.util.List<java.lang.String>
					 */
					List<String> getIds();

					boolean hasIds();
				}


				interface AnyFolderHasUnreadMail {

					/**
					 * Лейбл действия в случае наличия непрочитанных
					 *
					 * @return String
					 */
					String getLabel();

					void merge(DTOConfiguration.Config.MassOperationsAnyFolder.AnyFolderActions.AnyFolderHasUnreadMail massOperationsEmailsDto);

					boolean hasLabel();

					/**
					 * Список ID действий для писем с непрочитанными
					 *
					 * @return java.util.List<java.lang.String>
					 */
					List<String> getIds();

					boolean hasIds();
				}
			}
		}


		interface MassOperations {

			/**
			 * Включить массовые операции
			 *
			 * @return Boolean
			 */
			Boolean getEnabled();

			void merge(DTOConfiguration.Config.MassOperations massOpsInfo);

			boolean hasEnabled();

			/**
			 * Список ID для массовых операций
			 *
			 * @return java.util.List<java.lang.Long>
			 */
			List<Long> getIds();

			boolean hasIds();

			/**
			 * Действия в зависимости от статуса писем
			 *
			 * @return ru.pelraro.mailapp.DTOConfiguration.Config.MassOperations.Actions
			 */
			DTOConfiguration.Config.MassOperations.Actions getActions();

			boolean hasActions();

			/**
			 * Same structure again, under MassOperations. Its parent's id list holds Longs, while
			 * the id lists in these action blocks hold Strings.
			 */
			interface Actions {

				/**
				 * Действия для писем с непрочитанными
				 *
				 * @return ru.pelraro.mailapp.DTOConfiguration.Config.MassOperations.Actions.HasUnreadMail
				 */
				DTOConfiguration.Config.MassOperations.Actions.HasUnreadMail getHasUnread();

				void merge(DTOConfiguration.Config.MassOperations.Actions massOperationsConfigDto);

				boolean hasHasUnread();

				/**
				 * Действия для писем без непрочитанных
				 *
				 * @return ru.pelraro.mailapp.DTOConfiguration.Config.MassOperations.Actions.NoUnreadMail
				 */
				DTOConfiguration.Config.MassOperations.Actions.NoUnreadMail getNoUnread();

				boolean hasNoUnread();

				interface NoUnreadMail {

					/**
					 * Лейбл действия в случае отсутствия непрочитанных
					 *
					 * @return String
					 */
					String getLabel();

					void merge(DTOConfiguration.Config.MassOperations.Actions.NoUnreadMail massOperationsEmailsDto);

					boolean hasLabel();

					/**
					 * Список ID действий для писем без непрочитанных
					 *
					 * @return java.util.List<java.lang.String>
					 */
					List<String> getIds();

					boolean hasIds();
				}


				interface HasUnreadMail {

					/**
					 * Лейбл действия в случае наличия непрочитанных
					 *
					 * @return String
					 */
					String getLabel();

					void merge(DTOConfiguration.Config.MassOperations.Actions.HasUnreadMail massOperationsEmailsDto);

					boolean hasLabel();

					/**
					 * Список ID действий для писем с непрочитанными
					 *
					 * @return java.util.List<java.lang.String>
					 */
					List<String> getIds();

					boolean hasIds();
				}
			}
		}


		interface MetaThreadConfig {

			/**
			 * Включить метатреды
			 *
			 * @return Boolean
			 */
			Boolean getEnabled();

			void merge(DTOConfiguration.Config.MetaThreadConfig metaDto);

			boolean hasEnabled();

			/**
			 * Список ID метатредов
			 *
			 * @return java.util.List<java.lang.Long>
			 */
			List<Long> getIds();

			boolean hasIds();

			/**
			 * Статус метатреда
			 *
			 * @return ru.pelraro.mailapp.DTOConfiguration.Config.MetaThreadConfig.Status
			 */
			DTOConfiguration.Config.MetaThreadConfig.Status getStatus();

			boolean hasStatus();

			/**
			 * Показывать аватары в метатредах
			 *
			 * @return Boolean
			 */
			Boolean getShowAvatars();

			boolean hasShowAvatars();

			/**
			 * Сворачивать метатреды
			 *
			 * @return Boolean
			 */
			Boolean getCollapse();

			boolean hasCollapse();

			/**
			 * Раскрывать все метатреды
			 *
			 * @return Boolean
			 */
			Boolean getExpandAll();

			boolean hasExpandAll();

			/**
			 * Nested status block with its own merge and flags.
			 */
			interface Status {

				/**
				 * Лейбл статуса метатреда
				 *
				 * @return String
				 */
				String getLabel();

				void merge(DTOConfiguration.Config.MetaThreadConfig.Status metaStatusDto);

				boolean hasLabel();

				/**
				 * Цвет статуса метатреда
				 *
				 * @return String
				 */
				String getColor();

				boolean hasColor();

				/**
				 * Иконка статуса метатреда
				 *
				 * @return String
				 */
				String getIcon();

				boolean hasIcon();

				/**
				 * Текст для статуса метатреда
				 *
				 * @return String
				 */
				String getText();

				boolean hasText();
			}
		}


		interface OAuthButtonConfig {

			/**
			 * Включить кнопку OAuth
			 *
			 * @return Boolean
			 */
			Boolean getEnabled();

			void merge(DTOConfiguration.Config.OAuthButtonConfig oauthDto);

			boolean hasEnabled();

			/**
			 * Кнопка видна пользователю
			 *
			 * @return Boolean
			 */
			Boolean getVisible();

			boolean hasVisible();
		}


		interface AmpConfig {

			/**
			 * Включить Accelerated Mobile Pages
			 *
			 * @return Boolean
			 */
			Boolean getEnabled();

			void merge(DTOConfiguration.Config.AmpConfig ampDto);

			boolean hasEnabled();

			/**
			 * URL для AMP
			 *
			 * @return String
			 */
			String getUrl();

			boolean hasUrl();

			/**
			 * Разметка AMP
			 *
			 * @return String
			 */
			String getTemplate();

			boolean hasTemplate();

			/**
			 * Версия AMP
			 *
			 * @return String
			 */
			String getVersion();

			boolean hasVersion();

			/**
			 * Включить кэширование AMP
			 *
			 * @return Boolean
			 */
			Boolean getCache();

			boolean hasCache();

			/**
			 * TTL кэша AMP
			 *
			 * @return Integer
			 */
			Integer getTtl();

			boolean hasTtl();

			/**
			 * Точка доступа для AMP
			 *
			 * @return String
			 */
			String getEndpoint();

			boolean hasEndpoint();
		}


		interface LicenseAgreement {

			/**
			 * Заголовок лицензионного соглашения
			 *
			 * @return String
			 */
			String getTitle();

			void merge(DTOConfiguration.Config.LicenseAgreement licenseAgreementDto);

			boolean hasTitle();

			/**
			 * Текст лицензионного соглашения
			 *
			 * @return String
			 */
			String getText();

			boolean hasText();

			/**
			 * URL лицензионного соглашения
			 *
			 * @return String
			 */
			String getUrl();

			boolean hasUrl();

			/**
			 * Версия лицензионного соглашения
			 *
			 * @return String
			 */
			String getVersion();

			boolean hasVersion();
		}


		interface AppSyncConfig {

			/**
			 * Интервал синхронизации приложения в секундах
			 *
			 * @return Integer
			 */
			Integer getInterval();

			void merge(DTOConfiguration.Config.AppSyncConfig appSyncConfig);

			boolean hasInterval();

			/**
			 * Размер пакета данных для синхронизации
			 *
			 * @return Integer
			 */
			Integer getBatchSize();

			boolean hasBatchSize();

			/**
			 * Количество повторных попыток синхронизации
			 *
			 * @return Integer
			 */
			Integer getRetries();

			boolean hasRetries();

			/**
			 * Таймаут операции синхронизации в мс
			 *
			 * @return Integer
			 */
			Integer getTimeout();

			boolean hasTimeout();

			/**
			 * Размер страницы для синхронизации
			 *
			 * @return Integer
			 */
			Integer getPageSize();

			boolean hasPageSize();

			/**
			 * Максимальное количество элементов для синхронизации
			 *
			 * @return Integer
			 */
			Integer getMaxItems();

			boolean hasMaxItems();
		}


		interface ScheduleSendConfig {

			/**
			 * Включить отложенную отправку писем
			 *
			 * @return Boolean
			 */
			Boolean getEnabled();

			void merge(DTOConfiguration.Config.ScheduleSendConfig scheduleConfigDto);

			boolean hasEnabled();

			/**
			 * Время по умолчанию для отложенной отправки
			 *
			 * @return String
			 */
			String getDefaultTime();

			boolean hasDefaultTime();

			/**
			 * Максимальная задержка отправки в часах
			 *
			 * @return Integer
			 */
			Integer getMaxDelay();

			boolean hasMaxDelay();
		}


		interface ChangeCategoryConfig {

			/**
			 * Список категорий для смены
			 *
			 * @return java.util.List<java.lang.String>
			 */
			List<String> getCategories();

			void merge(DTOConfiguration.Config.ChangeCategoryConfig categoryConfigDto);

			boolean hasCategories();

			/**
			 * Категории по умолчанию
			 *
			 * @return java.util.List<java.lang.String>
			 */
			List<String> getDefaults();

			boolean hasDefaults();

			/**
			 * Разрешить создание пользовательских категорий
			 *
			 * @return Boolean
			 */
			Boolean getAllowCustom();

			boolean hasAllowCustom();

			/**
			 * Список скрытых категорий
			 *
			 * @return java.util.List<java.lang.String>
			 */
			List<String> getHidden();

			boolean hasHidden();
		}


		interface Resources {

			/**
			 * Включить переопределение ресурсов
			 *
			 * @return Boolean
			 */
			Boolean getEnabled();

			void merge(DTOConfiguration.Config.Resources overridesDto);

			boolean hasEnabled();

			/**
			 * Список переопределения для drawable
			 *
			 * @return java.util.List<ru.pelraro.mailapp.DTOConfiguration.Config.Resources.Drawable>
			 */
			List<DTOConfiguration.Config.Resources.Drawable> getDrawables();

			boolean hasDrawables();

			/**
			 * Список переопределения для strings
			 *
			 * @return java.util.List<ru.pelraro.mailapp.DTOConfiguration.Config.Resources.Strings>
			 */
			List<DTOConfiguration.Config.Resources.Strings> getStrings();

			boolean hasStrings();

			interface Strings {

				/**
				 * Список значений шаблона
				 *
				 * @return java.util.List<java.lang.String>
				 */
				List<String> getValues();

				/**
				 * Ключ строки
				 *
				 * @return String
				 */
				String getKey();

				/**
				 * Значение по умолчанию
				 *
				 * @return String
				 */
				String getDefaultValue();

				/**
				 * Описание количества, с учетом плюралов
				 *
				 * @return String
				 */
				String getDescription();

				/**
				 * Дополнительные параметры форматирования
				 *
				 * @return java.util.Map<java.lang.String,java.lang.String>
				 */
				Map<String, String> getArgs();
			}


			interface Drawable {

				/**
				 * Список значений шаблона
				 *
				 * @return java.util.List<ru.pelraro.mailapp.DTOConfiguration.Config.Resources.Drawable.DrawableValue>
				 */
				List<DTOConfiguration.Config.Resources.Drawable.DrawableValue> getValues();

				/**
				 * Название ресурса
				 *
				 * @return String
				 */
				String getName();

				interface DrawableValue {

					/**
					 * Денсити ресурса
					 *
					 * @return String
					 */
					String getDensity();

					/**
					 * Путь к ресурсу
					 *
					 * @return String
					 */
					String getPath();
				}
			}
		}


		/**
		 * Rule and plate lists with their own presence flags. Each rule entry is a subtype of
		 * CommonRulesBase and is read through accept and Visitor.
		 */
		interface Promo {

			/**
			 * Список параметров для пула правил показа промо плашек
			 *
			 * @return java.util.List<ru.pelraro.mailapp.DTOConfiguration.Config.Promo.CommonRulesBase>
			 */
			List<DTOConfiguration.Config.Promo.CommonRulesBase> getRules();

			void merge(DTOConfiguration.Config.Promo promo);

			boolean hasRules();

			/**
			 * Список промо плашек
			 *
			 * @return java.util.List<ru.pelraro.mailapp.DTOConfiguration.Config.Promo.PromoPlate>
			 */
			List<DTOConfiguration.Config.Promo.PromoPlate> getPlates();

			boolean hasPlates();

			/**
			 * One of the six CommonRulesBase subtypes that Visitor has an overload for. Adding a
			 * new subtype means adding a visit overload, and every Visitor implementation will
			 * then fail to compile until it handles the new case.
			 */
			interface CommonRulesHelper extends CommonRulesBase {

				/**
				 * Минимальное значение
				 *
				 * @return Integer
				 */
				Integer getMin();

				/**
				 * Максимальное значение
				 *
				 * @return Integer
				 */
				Integer getMax();

				/**
				 * Величина шага
				 *
				 * @return Integer
				 */
				Integer getStep();
			}


			interface CommonRulesCondition extends CommonRulesBase {

				/**
				 * Список условий правила
				 *
				 * @return java.util.List<ru.pelraro.mailapp.DTOConfiguration.Config.Promo.CommonRulesCondition.CommonRulesConditions>
				 */
				List<DTOConfiguration.Config.Promo.CommonRulesCondition.CommonRulesConditions> getConditions();

				interface CommonRulesConditions {

					/**
					 * Тип условия
					 *
					 * @return String
					 */
					String getType();

					/**
					 * Ключ переменной
					 *
					 * @return String
					 */
					String getKey();

					/**
					 * Значение условия
					 *
					 * @return String
					 */
					String getValue();
				}
			}


			interface CommonRulesExpression extends CommonRulesBase {

				/**
				 * Выражение правила
				 *
				 * @return String
				 */
				String getExpression();
			}


			interface CommonRulesDaySequence extends CommonRulesBase {

				/**
				 * Список дней для покупки
				 *
				 * @return java.util.List<java.lang.Integer>
				 */
				List<Integer> getDays();

				/**
				 * Начальный день для покупки
				 *
				 * @return Integer
				 */
				Integer getStart();

				/**
				 * АКонечный день для покупки
				 *
				 * @return Integer
				 */
				Integer getEnd();
			}


			interface CommonRulesCalendarRange extends CommonRulesBase {

				/**
				 * Начальная дата правила
				 *
				 * @return String
				 */
				String getFrom();

				/**
				 * Конечная дата правила
				 *
				 * @return String
				 */
				String getTo();
			}


			interface CommonRulesCounter extends CommonRulesBase {

				/**
				 * Имя счётчика
				 *
				 * @return String
				 */
				String getName();

				/**
				 * Ключ счётчика
				 *
				 * @return String
				 */
				String getKey();

				/**
				 * Лимит счётчика
				 *
				 * @return Integer
				 */
				Integer getLimit();

				/**
				 * Текущее значение счётчика
				 *
				 * @return Integer
				 */
				Integer getCount();
			}


			/**
			 * Root of the promo-level rule hierarchy. accept hands the object to the matching
			 * Visitor.visit overload, so callers need no instanceof checks.
			 */
			interface CommonRulesBase {
				<T> T accept(DTOConfiguration.Config.Promo.CommonRulesBase.Visitor<T> paramVisitor);

				/**
				 * One overload per rule subtype. The order of the overloads has no effect, but the
				 * set must match the subtypes that exist.
				 */
				interface Visitor<T> {
					/**
					 * Overload resolution picks the overload by the argument's static type. An
					 * implementation of accept must pass this with its concrete subtype, or the
					 * call will not compile against these overloads.
					 */
					T visit(DTOConfiguration.Config.Promo.CommonRulesHelper paramCommonRulesHelper);

					T visit(DTOConfiguration.Config.Promo.CommonRulesCalendarRange paramCommonRulesCalendarRange);

					T visit(DTOConfiguration.Config.Promo.CommonRulesDaySequence paramCommonRulesDaySequence);

					T visit(DTOConfiguration.Config.Promo.CommonRulesCondition paramCommonRulesCondition);

					T visit(DTOConfiguration.Config.Promo.CommonRulesExpression paramCommonRulesExpression);

					T visit(DTOConfiguration.Config.Promo.CommonRulesCounter paramCommonRulesCounter);
				}
			}


			/**
			 * Plate entry type with no has-methods. Its rules use the separate
			 * PromoPlate.RulesBase hierarchy, not CommonRulesBase.
			 */
			interface PromoPlate {

				/**
				 * ID промо плашки
				 *
				 * @return String
				 */
				String getId();

				/**
				 * Заголовок промо плашки
				 *
				 * @return String
				 */
				String getTitle();

				/**
				 * Список параметров для пула правил показа промо плашки
				 *
				 * @return java.util.List<ru.pelraro.mailapp.DTOConfiguration.Config.Promo.PromoPlate.RulesBase>
				 */
				List<DTOConfiguration.Config.Promo.PromoPlate.RulesBase> getRules();

				/**
				 * Включена ли промо плашка
				 *
				 * @return Boolean
				 */
				Boolean getEnabled();

				/**
				 * Список тэгов промо плашки
				 *
				 * @return java.util.List<java.lang.String>
				 */
				List<String> getTags();

				/**
				 * Тип промо плашки
				 *
				 * @return String
				 */
				String getType();

				/**
				 * Значение может усатановлен ли дефолтный дизмис
				 *
				 * @return Boolean
				 */
				Boolean getDismissable();

				/**
				 * Цвет бара в BARBEE плашке
				 *
				 * @return String
				 */
				String getColor();

				/**
				 * Список текстов промо плашки
				 *
				 * @return java.util.List<ru.pelraro.mailapp.DTOConfiguration.Config.Promo.PromoPlate.CustomPlateText>
				 */
				List<DTOConfiguration.Config.Promo.PromoPlate.CustomPlateText> getTexts();

				/**
				 * Список кнопок промо плашки
				 *
				 * @return java.util.List<ru.pelraro.mailapp.DTOConfiguration.Config.Promo.PromoPlate.CustomPlateButton>
				 */
				List<DTOConfiguration.Config.Promo.PromoPlate.CustomPlateButton> getButtons();

				/**
				 * Настройка кнопки
				 *
				 * @return ru.pelraro.mailapp.DTOConfiguration.Config.Promo.PromoPlate.CloseButton
				 */
				DTOConfiguration.Config.Promo.PromoPlate.CloseButton getCloseButton();

				/**
				 * URL изображения промо плашки
				 *
				 * @return String
				 */
				String getImageUrl();

				/**
				 * Ссылка перехода промо плашки
				 *
				 * @return String
				 */
				String getLink();

				/**
				 * Цвет фона
				 *
				 * @return String
				 */
				String getBackground();

				/**
				 * Нижний текст промо плашки
				 *
				 * @return String
				 */
				String getFooter();

				/**
				 * Верхний текст промо плашки
				 *
				 * @return String
				 */
				String getHeader();

				/**
				 * Текст под промо плашкой
				 *
				 * @return String
				 */
				String getCaption();

				/**
				 * Параметры для сбора статистики
				 *
				 * @return java.util.List<ru.pelraro.mailapp.DTOConfiguration.Config.Promo.PromoPlate.Statistics>
				 */
				List<DTOConfiguration.Config.Promo.PromoPlate.Statistics> getStatistics();

				/**
				 * Mirrors CommonRulesHelper, but extends PromoPlate.RulesBase, so objects of one
				 * hierarchy cannot be passed where the other is expected.
				 */
				interface RulesHelper extends RulesBase {

					/**
					 * Минимальное значение
					 *
					 * @return Integer
					 */
					Integer getMin();

					/**
					 * Максимальное значение
					 *
					 * @return Integer
					 */
					Integer getMax();

					/**
					 * Величина шага
					 *
					 * @return Integer
					 */
					Integer getStep();
				}


				interface RulesCondition extends RulesBase {

					/**
					 * Список условий правила
					 *
					 * @return java.util.List<ru.pelraro.mailapp.DTOConfiguration.Config.Promo.PromoPlate.RulesCondition.RulesConditions>
					 */
					List<DTOConfiguration.Config.Promo.PromoPlate.RulesCondition.RulesConditions> getConditions();

					interface RulesConditions {

						/**
						 * Тип условия
						 *
						 * @return String
						 */
						String getType();

						/**
						 * Ключ переменной
						 *
						 * @return String
						 */
						String getKey();

						/**
						 * Значение условия
						 *
						 * @return String
						 */
						String getValue();
					}
				}


				interface RulesExpression extends RulesBase {

					/**
					 * Выражение правила
					 *
					 * @return String
					 */
					String getExpression();
				}


				interface RulesDaySequence extends RulesBase {

					/**
					 * Список дней для покупки
					 *
					 * @return java.util.List<java.lang.Integer>
					 */
					List<Integer> getDays();

					/**
					 * Начальный день для покупки
					 *
					 * @return Integer
					 */
					Integer getStart();

					/**
					 * АКонечный день для покупки
					 *
					 * @return Integer
					 */
					Integer getEnd();
				}


				interface RulesCalendarRange extends RulesBase {

					/**
					 * Начальная дата правила
					 *
					 * @return String
					 */
					String getFrom();

					/**
					 * Конечная дата правила
					 *
					 * @return String
					 */
					String getTo();
				}


				interface RulesCounter extends RulesBase {

					/**
					 * Имя счётчика
					 *
					 * @return String
					 */
					String getName();

					/**
					 * Ключ счётчика
					 *
					 * @return String
					 */
					String getKey();

					/**
					 * Лимит счётчика
					 *
					 * @return Integer
					 */
					Integer getLimit();

					/**
					 * Текущее значение счётчика
					 *
					 * @return Integer
					 */
					Integer getCount();
				}


				/**
				 * Plate-level counterpart of CommonRulesBase, with its own Visitor. A visitor
				 * written for one hierarchy cannot visit the other.
				 */
				interface RulesBase {
					<T> T accept(DTOConfiguration.Config.Promo.PromoPlate.RulesBase.Visitor<T> paramVisitor);

					/**
					 * Six overloads matching the six PromoPlate rule subtypes. Keep this set in
					 * step with the subtypes.
					 */
					interface Visitor<T> {
						/**
						 * Dispatch is by static overload, as at the promo level.
						 */
						T visit(DTOConfiguration.Config.Promo.PromoPlate.RulesHelper paramRulesHelper);

						T visit(DTOConfiguration.Config.Promo.PromoPlate.RulesCalendarRange paramRulesCalendarRange);

						T visit(DTOConfiguration.Config.Promo.PromoPlate.RulesDaySequence paramRulesDaySequence);

						T visit(DTOConfiguration.Config.Promo.PromoPlate.RulesCondition paramRulesCondition);

						T visit(DTOConfiguration.Config.Promo.PromoPlate.RulesExpression paramRulesExpression);

						T visit(DTOConfiguration.Config.Promo.PromoPlate.RulesCounter paramRulesCounter);
					}
				}


				interface Statistics {

					/**
					 * Имя счётчика
					 *
					 * @return String
					 */
					String getName();

					/**
					 * Значение счётчика
					 *
					 * @return String
					 */
					String getValue();
				}


				interface CustomPlateButton {

					/**
					 * Идентификатор кнопки
					 *
					 * @return String
					 */
					String getId();

					/**
					 * Действия для кнопки
					 *
					 * @return ru.pelraro.mailapp.DTOConfiguration.Config.Promo.PromoPlate.CustomPlateButton.Payload
					 */
					DTOConfiguration.Config.Promo.PromoPlate.CustomPlateButton.Payload getPayload();

					/**
					 * Текст кнопки
					 *
					 * @return String
					 */
					String getLabel();

					/**
					 * Цвет кнопки
					 *
					 * @return String
					 */
					String getColor();

					/**
					 * URL для CHANGE_URL действия
					 *
					 * @return String
					 */
					String getUrl();

					/**
					 * URL иконки для кнопки
					 *
					 * @return String
					 */
					String getIcon();

					/**
					 * Стиль кнопки
					 *
					 * @return String
					 */
					String getStyle();

					/**
					 * Текст тултипа
					 *
					 * @return String
					 */
					String getTooltip();

					/**
					 * Действие для кнопки
					 *
					 * @return String
					 */
					String getAction();

					/**
					 * Same fields as ClosePayload, but a separate type; code handling one does not
					 * accept the other.
					 */
					interface Payload {

						/**
						 * Тип действия
						 *
						 * @return String
						 */
						String getType();

						/**
						 * Значение действия
						 *
						 * @return String
						 */
						String getValue();

						/**
						 * Данные для Intent закрытия плашки
						 *
						 * @return ru.pelraro.mailapp.DTOConfiguration.Config.Promo.PromoPlate.CustomPlateButton.Payload.PlateButtonIntent
						 */
						DTOConfiguration.Config.Promo.PromoPlate.CustomPlateButton.Payload.PlateButtonIntent getIntent();

						/**
						 * Extras is a list of maps, so one payload can carry several groups of
						 * key-value pairs.
						 */
						interface PlateButtonIntent {

							/**
							 * Действие для Intent
							 *
							 * @return String
							 */
							String getAction();

							/**
							 * Имя пакета приложения для Intent
							 *
							 * @return String
							 */
							String getPackageName();

							/**
							 * Имя компонента для Intent
							 *
							 * @return String
							 */
							String getComponent();

							/**
							 * Данные для Intent
							 *
							 * @return String
							 */
							String getData();

							/**
							 * Mime Type данных для Intent
							 *
							 * @return String
							 */
							String getMimeType();

							/**
							 * Категория для Intent
							 *
							 * @return String
							 */
							String getCategory();

							/**
							 * Дополнительные параметры для Intent
							 *
							 * @return java.util.List<java.util.Map<java.lang.String,java.lang.String>>
							 */
							List<Map<String, String>> getExtras();
						}
					}
				}


				interface CustomPlateText {

					/**
					 * Идентификатор текста
					 *
					 * @return String
					 */
					String getId();

					/**
					 * Значение текста
					 *
					 * @return String
					 */
					String getText();

					/**
					 * Стиль текста
					 *
					 * @return String
					 */
					String getStyle();

					/**
					 * Максимальное количество строк
					 *
					 * @return Integer
					 */
					Integer getMaxLines();

					/**
					 * Размер текста
					 *
					 * @return Integer
					 */
					Integer getSize();

					/**
					 * Выравнивание текста
					 *
					 * @return String
					 */
					String getAlign();
				}


				interface CloseButton {

					/**
					 * Текст кнопки
					 *
					 * @return String
					 */
					String getLabel();

					/**
					 * Действия для кнопки
					 *
					 * @return ru.pelraro.mailapp.DTOConfiguration.Config.Promo.PromoPlate.CloseButton.ClosePayload
					 */
					DTOConfiguration.Config.Promo.PromoPlate.CloseButton.ClosePayload getPayload();

					interface ClosePayload {

						/**
						 * Тип действия закрытия
						 *
						 * @return String
						 */
						String getType();

						/**
						 * Значение действия закрытия
						 *
						 * @return String
						 */
						String getValue();

						/**
						 * Данные для Intent закрытия плашки
						 *
						 * @return ru.pelraro.mailapp.DTOConfiguration.Config.Promo.PromoPlate.CloseButton.ClosePayload.ClosePlateButtonIntent
						 */
						DTOConfiguration.Config.Promo.PromoPlate.CloseButton.ClosePayload.ClosePlateButtonIntent getIntent();

						/**
						 * Structurally identical to PlateButtonIntent, yet a distinct interface.
						 */
						interface ClosePlateButtonIntent {

							/**
							 * Действие для Intent
							 *
							 * @return String
							 */
							String getAction();

							/**
							 * Имя пакета приложения для Intent
							 *
							 * @return String
							 */
							String getPackageName();

							/**
							 * Имя компонента для Intent
							 *
							 * @return String
							 */
							String getComponent();

							/**
							 * Данные для Intent
							 *
							 * @return String
							 */
							String getData();

							/**
							 * Mime Type данных для Intent
							 *
							 * @return String
							 */
							String getMimeType();

							/**
							 * Категория для Intent
							 *
							 * @return String
							 */
							String getCategory();

							/**
							 * Дополнительные параметры для Intent
							 *
							 * @return java.util.List<java.util.Map<java.lang.String,java.lang.String>>
							 */
							List<Map<String, String>> getExtras();
						}
					}
				}
			}
		}


		/**
		 * Holds three nested blocks, each with its own merge and flags.
		 */
		interface AuthFlow {

			/**
			 * Настройки двухэтапной аутентификации
			 *
			 * @return ru.pelraro.mailapp.DTOConfiguration.Config.AuthFlow.TwoStepAuth
			 */
			DTOConfiguration.Config.AuthFlow.TwoStepAuth getTwoStepAuth();

			void merge(DTOConfiguration.Config.AuthFlow authFlowConfigDto);

			boolean hasTwoStepAuth();

			/**
			 * Включить Auth Flow
			 *
			 * @return Boolean
			 */
			Boolean getEnabled();

			boolean hasEnabled();

			/**
			 * Разрешено ли пропустить Auth Flow
			 *
			 * @return Boolean
			 */
			Boolean getSkipAllowed();

			boolean hasSkipAllowed();

			/**
			 * Провайдер аутентификации
			 *
			 * @return String
			 */
			String getProvider();

			boolean hasProvider();

			/**
			 * Следует ли запоминать устройство
			 *
			 * @return Boolean
			 */
			Boolean getRememberDevice();

			boolean hasRememberDevice();

			/**
			 * Автоматический логин
			 *
			 * @return Boolean
			 */
			Boolean getAutoLogin();

			boolean hasAutoLogin();

			/**
			 * URL для входа в систему
			 *
			 * @return String
			 */
			String getLoginUrl();

			boolean hasLoginUrl();

			/**
			 * URL для выхода из системы
			 *
			 * @return String
			 */
			String getLogoutUrl();

			boolean hasLogoutUrl();

			/**
			 * Настройки Smart Lock
			 *
			 * @return ru.pelraro.mailapp.DTOConfiguration.Config.AuthFlow.Smartlock
			 */
			DTOConfiguration.Config.AuthFlow.Smartlock getSmartlock();

			boolean hasSmartlock();

			/**
			 * Настройки Account Manager для входа
			 *
			 * @return ru.pelraro.mailapp.DTOConfiguration.Config.AuthFlow.AccountManager
			 */
			DTOConfiguration.Config.AuthFlow.AccountManager getAccountManager();

			boolean hasAccountManager();

			interface AccountManager {

				/**
				 * Включить Account Manager для входа
				 *
				 * @return Boolean
				 */
				Boolean getEnabled();

				void merge(DTOConfiguration.Config.AuthFlow.AccountManager accountManagerDto);

				boolean hasEnabled();

				/**
				 * Типы Account Manager
				 *
				 * @return java.util.List<java.lang.String>
				 */
				List<String> getTypes();

				boolean hasTypes();

				/**
				 * Типы аккаунтов для Account Manager
				 *
				 * @return java.util.List<java.lang.String>
				 */
				List<String> getAccountTypes();

				boolean hasAccountTypes();
			}


			interface Smartlock {

				/**
				 * Включить Smart Lock
				 *
				 * @return Boolean
				 */
				Boolean getEnabled();

				void merge(DTOConfiguration.Config.AuthFlow.Smartlock authFlowSmartlockDto);

				boolean hasEnabled();
			}


			interface TwoStepAuth {

				/**
				 * Включить двухэтапную аутентификацию
				 *
				 * @return Boolean
				 */
				Boolean getEnabled();

				void merge(DTOConfiguration.Config.AuthFlow.TwoStepAuth authFlowTwoStepDto);

				boolean hasEnabled();

				/**
				 * Обязательна ли двухэтапная аутентификация
				 *
				 * @return Boolean
				 */
				Boolean getRequired();

				boolean hasRequired();

				/**
				 * Метод двухэтапной аутентификации (SMS, APP, и т.д.)
				 *
				 * @return String
				 */
				String getMethod();

				boolean hasMethod();

				/**
				 * Включить резервные коды для аутентификации
				 *
				 * @return Boolean
				 */
				Boolean getBackupCodes();

				boolean hasBackupCodes();

				/**
				 * Запоминать ли устройство для двухэтапной аутентификации
				 *
				 * @return Boolean
				 */
				Boolean getRemember();

				boolean hasRemember();

				/**
				 * Текст подсказки для двухэтапной аутентификации
				 *
				 * @return String
				 */
				String getPrompt();

				boolean hasPrompt();

				/**
				 * Разрешить повторную отправку кода аутентификации
				 *
				 * @return Boolean
				 */
				Boolean getResend();

				boolean hasResend();
			}
		}


		interface TechStats {

			/**
			 * Частота сбора технических данных
			 *
			 * @return Integer
			 */
			Integer getSampleRate();

			void merge(DTOConfiguration.Config.TechStats techStats);

			boolean hasSampleRate();

			/**
			 * Размер пакета технических данных
			 *
			 * @return Integer
			 */
			Integer getBatchSize();

			boolean hasBatchSize();

			/**
			 * События для отслеживания
			 *
			 * @return java.util.List<java.lang.String>
			 */
			List<String> getEvents();

			boolean hasEvents();
		}


		interface NotificationSmartReplies {

			/**
			 * Включить смарт-ответы в уведомлениях
			 *
			 * @return Boolean
			 */
			Boolean getEnabled();

			void merge(DTOConfiguration.Config.NotificationSmartReplies notificationSmartRepliesDto);

			boolean hasEnabled();

			/**
			 * Показывать смарт-ответы в виде инлайн
			 *
			 * @return Boolean
			 */
			Boolean getShowInline();

			boolean hasShowInline();

			/**
			 * Шаблон для смарт-ответов
			 *
			 * @return String
			 */
			String getTemplate();

			boolean hasTemplate();

			/**
			 * Максимальное количество смарт-ответов
			 *
			 * @return Integer
			 */
			Integer getMaxReplies();

			boolean hasMaxReplies();

			/**
			 * Таймаут ожидания смарт-ответов
			 *
			 * @return Integer
			 */
			Integer getTimeout();

			boolean hasTimeout();

			/**
			 * Время жизни кэша смарт-ответов
			 *
			 * @return Long
			 */
			Long getTtl();

			boolean hasTtl();
		}


		/**
		 * Has two String lists, getPlates() and getIds(), each with its own presence flag.
		 */
		interface MailsListPaymentPlates {

			/**
			 * Список плит для отображения платежей.
			 *
			 * @return java.util.List<java.lang.String>
			 */
			List<String> getPlates();

			void merge(DTOConfiguration.Config.MailsListPaymentPlates mailsListPaymentPlatesDto);

			boolean hasPlates();

			/**
			 * Включить отображение плит платежей.
			 *
			 * @return Boolean
			 */
			Boolean getEnabled();

			boolean hasEnabled();

			/**
			 * Показывать значок плит.
			 *
			 * @return Boolean
			 */
			Boolean getShowBadge();

			boolean hasShowBadge();

			/**
			 * Лимит плит.
			 *
			 * @return Integer
			 */
			Integer getLimit();

			boolean hasLimit();

			/**
			 * Заголовок плиты.
			 *
			 * @return String
			 */
			String getTitle();

			boolean hasTitle();

			/**
			 * Список идентификаторов плит.
			 *
			 * @return java.util.List<java.lang.String>
			 */
			List<String> getIds();

			boolean hasIds();

			/**
			 * Список тегов плит.
			 *
			 * @return java.util.List<java.lang.String>
			 */
			List<String> getTags();

			boolean hasTags();
		}


		/**
		 * Cooldown is in milliseconds per its description, while most other delays in this file
		 * are in seconds or hours.
		 */
		interface RestoreAuthFlowConfig {

			/**
			 * Включить восстановление настроек Auth Flow.
			 *
			 * @return Boolean
			 */
			Boolean getEnabled();

			void merge(DTOConfiguration.Config.RestoreAuthFlowConfig restoreAuthFlowConfigDto);

			boolean hasEnabled();

			/**
			 * Максимальное количество попыток восстановления Auth Flow.
			 *
			 * @return Integer
			 */
			Integer getMaxAttempts();

			boolean hasMaxAttempts();

			/**
			 * Коды для восстановления Auth Flow.
			 *
			 * @return java.util.List<java.lang.Integer>
			 */
			List<Integer> getCodes();

			boolean hasCodes();

			/**
			 * Автоматическое восстановление Auth Flow.
			 *
			 * @return Boolean
			 */
			Boolean getAutoRestore();

			boolean hasAutoRestore();

			/**
			 * Время ожидания между попытками восстановления Auth Flow (в миллисекундах).
			 *
			 * @return Integer
			 */
			Integer getCooldown();

			boolean hasCooldown();
		}


		interface DarkTheme {

			/**
			 * Включить темную тему.
			 *
			 * @return Boolean
			 */
			Boolean getEnabled();

			void merge(DTOConfiguration.Config.DarkTheme darkThemeConfig);

			boolean hasEnabled();

			/**
			 * Автоматическое переключение темной темы.
			 *
			 * @return Boolean
			 */
			Boolean getAuto();

			boolean hasAuto();

			/**
			 * Режим темы (например, auto, light, dark).
			 *
			 * @return String
			 */
			String getMode();

			boolean hasMode();
		}


		interface ClickerConfig {

			/**
			 * Включить конфигурацию Clicker.
			 *
			 * @return Boolean
			 */
			Boolean getEnabled();

			void merge(DTOConfiguration.Config.ClickerConfig clickerConfigDto);

			boolean hasEnabled();

			/**
			 * Цель для Clicker конфигурации.
			 *
			 * @return String
			 */
			String getTarget();

			boolean hasTarget();

			/**
			 * Лейбл для Clicker конфигурации.
			 *
			 * @return String
			 */
			String getLabel();

			boolean hasLabel();
		}


		interface Prebid {

			/**
			 * Включить функцию предварительных ставок Prebid.
			 *
			 * @return Boolean
			 */
			Boolean getEnabled();

			void merge(DTOConfiguration.Config.Prebid prebidConfig);

			boolean hasEnabled();

			/**
			 * Идентификатор рекламного блока для Prebid.
			 *
			 * @return String
			 */
			String getAdUnit();

			boolean hasAdUnit();

			/**
			 * Идентификатор размещения для Prebid.
			 *
			 * @return String
			 */
			String getPlacement();

			boolean hasPlacement();
		}


		interface MessageFromShortcutConfig {

			/**
			 * Текст ярлыка для быстрых действий из сообщения.
			 *
			 * @return String
			 */
			String getLabel();

			void merge(DTOConfiguration.Config.MessageFromShortcutConfig shortcutConfigDto);

			boolean hasLabel();

			/**
			 * Конфигурация для сниппетов быстрых действий из сообщения.
			 *
			 * @return ru.pelraro.mailapp.DTOConfiguration.Config.MessageFromShortcutConfig.SnackbarConfig
			 */
			DTOConfiguration.Config.MessageFromShortcutConfig.SnackbarConfig getSnackbar();

			boolean hasSnackbar();

			interface SnackbarConfig {

				/**
				 * Включить сниппеты для быстрых действий из сообщения.
				 *
				 * @return Boolean
				 */
				Boolean getEnabled();

				void merge(DTOConfiguration.Config.MessageFromShortcutConfig.SnackbarConfig snackbarConfigDto);

				boolean hasEnabled();

				/**
				 * Сниппет можно закрыть.
				 *
				 * @return Boolean
				 */
				Boolean getDismissable();

				boolean hasDismissable();

				/**
				 * Текст сниппета.
				 *
				 * @return String
				 */
				String getText();

				boolean hasText();
			}
		}


		interface WebviewEvent {

			/**
			 * Включить события Webview.
			 *
			 * @return Boolean
			 */
			Boolean getEnabled();

			void merge(DTOConfiguration.Config.WebviewEvent webviewConfigDto);

			boolean hasEnabled();

			/**
			 * Имя события Webview.
			 *
			 * @return String
			 */
			String getName();

			boolean hasName();

			/**
			 * Параметры события Webview.
			 *
			 * @return java.util.List<java.lang.String>
			 */
			List<String> getParams();

			boolean hasParams();
		}

	}
}
