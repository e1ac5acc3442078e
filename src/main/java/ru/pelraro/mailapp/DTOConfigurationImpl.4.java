package ru.pelraro.mailapp;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DTOConfigurationImpl implements DTOConfiguration {

	/**
	 * The boolean that follows each field records whether a setter was called. It does not record
	 * whether the value differs from the default. A field holding its initial value counts as
	 * unset.
	 */
	private String serverUrl = null;
	private boolean titleSet = false;
	/**
	 * Each instance gets its own HashMap, so filling one config's default map never leaks into
	 * another config.
	 */
	private Map<String, String> extraParams = new HashMap<String, String>();
	private boolean extraParamsSet = false;
	private String deviceId = null;
	private boolean configChanged = false;
	private String locale = null;
	private boolean regionSet = false;
	/**
	 * The section starts as an empty implementation rather than null, so merging into it or
	 * reading from it needs no null check.
	 */
	private Config config = new ConfigImpl();
	private boolean configSet = false;

	/**
	 * Holds the remote configuration. Every field has a default and a matching "set" flag, and
	 * mergeFrom relies on those flags rather than on the values.
	 */
	public static class ConfigImpl implements Config {

		private WebviewEvent webviewEvent = new WebviewEventImpl();
		private boolean webviewEventSet = false;
		private MessageFromShortcutConfig messageFromShortcutConfig = new MessageFromShortcutConfigImpl();
		private boolean messageFromShortcutConfigSet = false;
		/**
		 * Collections.emptyList() is a shared immutable list. Adding to the default instead of
		 * calling the setter throws UnsupportedOperationException.
		 */
		private List<AccountSettings> accountSettings = Collections.emptyList();
		private boolean accountSettingsSet = false;
		private List<String> languages = Collections.emptyList();
		private boolean featureFlagsSet = false;
		private Prebid prebid = new PrebidImpl();
		private boolean prebidSet = false;
		/**
		 * Boxed Boolean defaults are non-null here. A setter can still store null, and that null
		 * then counts as set.
		 */
		private Boolean flagK = false;
		private boolean flagKSet = false;
		private Boolean flagM = false;
		private boolean flagMSet = false;
		private Long longO = 0L;
		private boolean longOSet = false;
		private Boolean flagQ = false;
		private boolean flagQSet = false;
		private Boolean flagS = false;
		private boolean flagSSet = false;
		private Boolean flagU = false;
		private boolean flagUSet = false;
		/**
		 * The true default applies only while unset. It is lost once a merge copies an explicitly
		 * set false.
		 */
		private Boolean flagW = true;
		private boolean flagWSet = false;
		private Boolean flagY = true;
		private boolean flagYSet = false;
		private ClickerConfig clickerConfig = new ClickerConfigImpl();
		private boolean clickerConfigSet = false;
		private DarkTheme darkTheme = new DarkThemeImpl();
		private boolean darkThemeSet = false;
		private RestoreAuthFlowConfig restoreAuthFlowConfig = new RestoreAuthFlowConfigImpl();
		private boolean restoreAuthFlowConfigSet = false;
		private Boolean flagG = false;
		private boolean flagGSet = false;
		private List<String> stickerPacks = Collections.emptyList();
		private boolean stickerPacksSet = false;
		private List<PayFromLetterPlatesPulsarPromo> payFromLetterPlatesPromos = Collections.emptyList();
		private boolean payFromLetterPlatesPromosSet = false;
		private List<String> filterTags = Collections.emptyList();
		private boolean filterTagsSet = false;
		/**
		 * The default is used only until a setter or a merge supplies a value. It does not mark
		 * the field as set, so a merge can still replace it.
		 */
		private String layoutMode = "extended";
		private boolean layoutModeSet = false;
		/**
		 * The default link is kept until a set value arrives. A merge replaces it only when the
		 * other config marks its link as set.
		 */
		private String finesDocumentsUrl = "https://inbox.example/fines/documents?openStatus=1";
		private boolean finesDocumentsUrlSet = false;
		private MailsListPaymentPlates mailsListPaymentPlates = new MailsListPaymentPlatesImpl();
		private boolean mailsListPaymentPlatesSet = false;
		/**
		 * The placeholder default counts as unset, so any explicitly set name from a merge
		 * replaces it.
		 */
		private String defaultName = "withoutname";
		private boolean defaultNameSet = false;
		private Map<String, String> categoryMap = new HashMap<String, String>();
		private boolean categoryMapSet = false;
		private Boolean optionDefaultOn = true;
		private boolean optionDefaultOnSet = false;
		private Map<String, String> extraMap = new HashMap<String, String>();
		private boolean extraMapSet = false;
		private List<PushCategoryMap> pushCategoryMapList = Collections.emptyList();
		private boolean pushCategoryMapListSet = false;
		private List<PushTypes> pushTypes = Collections.emptyList();
		private boolean pushTypesSet = false;
		private NotificationSmartReplies notificationSmartReplies = new NotificationSmartRepliesImpl();
		private boolean notificationSmartRepliesSet = false;
		private TechStats techStats = new TechStatsImpl();
		private AuthFlow authFlow = new AuthFlowImpl();
		private Promo promo = new PromoImpl();
		private Resources resources = new ResourcesImpl();
		private boolean optionEqSet = false;
		private boolean optionEsSet = false;
		private boolean optionEuSet = false;
		private boolean optionEwSet = false;
		private boolean optionEySet = false;
		private boolean optionDmSet = false;
		private boolean optionEcSet = false;
		private boolean optionEeSet = false;
		private boolean optionEgSet = false;
		private boolean optionEiSet = false;
		private boolean optionEk2Set = false;
		private boolean optionEmSet = false;
		private boolean optionEoSet = false;
		private boolean optionEq2Set = false;
		private boolean optionEs2Set = false;
		private boolean optionEu2Set = false;
		private boolean optionEw2Set = false;
		private boolean optionEy2Set = false;
		private boolean optionFaSet = false;
		private boolean optionFcSet = false;
		private boolean optionFeSet = false;
		private boolean optionFgSet = false;
		private boolean optionDi2Set = false;
		private boolean optionEk3Set = false;
		private boolean optionEm3Set = false;
		private boolean optionEo3Set = false;
		private boolean optionEq3Set = false;
		private boolean optionEs3Set = false;
		private boolean optionDm2Set = false;
		private boolean optionEu3Set = false;
		private boolean optionEw3Set = false;
		private boolean optionEy3Set = false;
		private boolean accountSettings2Set = false;
		private boolean optionEm4Set = false;
		private boolean optionEo4Set = false;
		private boolean optionEq4Set = false;
		private boolean optionEs4Set = false;
		private boolean optionEu4Set = false;
		private boolean optionEw4Set = false;
		private ChangeCategoryConfig changeCategoryConfig = new ChangeCategoryConfigImpl();
		private ScheduleSendConfig scheduleSendConfig = new ScheduleSendConfigImpl();
		private AppSyncConfig appSyncConfig = new AppSyncConfigImpl();
		private boolean optionDm3Set = false;
		private boolean optionEs5Set = false;
		private boolean optionFiSet = false;
		private boolean optionFkSet = false;
		private boolean optionFmSet = false;
		private boolean optionEk4Set = false;
		private boolean optionFoSet = false;
		private boolean optionFqSet = false;
		private boolean optionFsSet = false;
		private boolean optionEm5Set = false;
		private boolean optionEo5Set = false;
		private boolean optionFuSet = false;
		private boolean optionFwSet = false;
		private boolean optionEc2Set = false;

		// Takes over each value that is set in the other config but not yet set here; nested sections merge themselves.
		@Override
		public void mergeFrom(Config config){
			// Nested sections are always merged, never replaced. Each section applies the same
			// rule to its own fields, so a value set on either side survives at every depth.
			webviewEvent.mergeFrom(config.getWebviewEvent());
			messageFromShortcutConfig.mergeFrom(config.getMessageFromShortcutConfig());
			// Pattern for every plain field below: the value already here wins once its flag is
			// set. The other config's value is taken only when it was explicitly set there. A
			// default on the other side never overwrites anything, even if it differs from the
			// default here.
			if (!accountSettingsSet && config.isAccountSettingsSet()) {
				// Going through the setter matters because it also raises the flag. After a merge,
				// this config reports the value as set, and a later merge from a third config
				// cannot replace it.
				setAccountSettings(config.getAccountSettings());
			}
			if (!featureFlagsSet && config.isFeatureFlagsSet()) {
				setLanguages(config.getLanguages());
			}
			prebid.mergeFrom(config.getPrebid());
			if (!flagKSet && config.isFlagKSet()) {
				setOptionEk(config.getFlagK());
			}
			if (!flagMSet && config.isFlagMSet()) {
				setOptionDi(config.getFlagM());
			}
			// The flags decide the merge, not the values. If both sides hold 0L and only the other
			// side set it, the flag moves over and the value stays 0L.
			if (!longOSet && config.isLongOSet()) {
				setLongO(config.getLongO());
			}
			if (!flagQSet && config.isFlagQSet()) {
				setFlagQ(config.getFlagQ());
			}
			if (!flagSSet && config.isFlagSSet()) {
				setFlagS(config.getFlagS());
			}
			if (!flagUSet && config.isFlagUSet()) {
				setFlagU(config.getFlagU());
			}
			if (!flagWSet && config.isFlagWSet()) {
				setFlagW(config.getFlagW());
			}
			if (!flagYSet && config.isFlagYSet()) {
				setFlagY(config.getFlagY());
			}
			clickerConfig.mergeFrom(config.getClickerConfig());
			darkTheme.mergeFrom(config.getDarkTheme());
			restoreAuthFlowConfig.mergeFrom(config.getRestoreAuthFlowConfig());
			if (!flagGSet && config.isFlagGSet()) {
				setFlagG(config.getFlagG());
			}
			if (!stickerPacksSet && config.isStickerPacksSet()) {
				setStickerPacks(config.getStickerPacks());
			}
			if (!payFromLetterPlatesPromosSet && config.isPayFromLetterPlatesPromosSet()) {
				setPayFromLetterPlatesPromos(config.getPayFromLetterPlatesPromos());
			}
			if (!filterTagsSet && config.isFilterTagsSet()) {
				setFilterTags(config.getFilterTags());
			}
			// If this side still holds its default "extended" and the other side explicitly set
			// "extended", the flag is still taken over. Later merges then keep it.
			if (!layoutModeSet && config.isLayoutModeSet()) {
				setLayoutMode(config.getLayoutMode());
			}
			if (!finesDocumentsUrlSet && config.isFinesDocumentsUrlSet()) {
				setFinesDocumentsUrl(config.getFinesDocumentsUrl());
			}
			mailsListPaymentPlates.mergeFrom(config.getMailsListPaymentPlates());
			if (!defaultNameSet && config.isDefaultNameSet()) {
				setDefaultName(config.getDefaultName());
			}
			// The map is taken by reference, not copied. Edits made through either config
			// afterwards show up in both.
			if (!categoryMapSet && config.isCategoryMapSet()) {
				setCategoryMap(config.getCategoryMap());
			}
			if (!optionDefaultOnSet && config.isOptionDefaultOnSet()) {
				setOptionDefaultOn(config.getOptionDefaultOn());
			}
			if (!extraMapSet && config.isExtraMapSet()) {
				setExtraMap(config.getExtraMap());
			}
			if (!pushCategoryMapListSet && config.isPushCategoryMapListSet()) {
				setPushCategoryMapList(config.getPushCategoryMapList());
			}
			if (!pushTypesSet && config.isPushTypesSet()) {
				setPushTypes(config.getPushTypes());
			}
			// The order of the calls has no effect on the result. Each field is guarded only by
			// its own flag, and each section merges only into itself.
			notificationSmartReplies.mergeFrom(config.getNotificationSmartReplies());
			techStats.mergeFrom(config.getTechStats());
			authFlow.mergeFrom(config.getAuthFlow());
			promo.mergeFrom(config.getPromo());
			resources.mergeFrom(config.getResources());
			if (!optionEqSet && config.isOptionEqSet()) {
				setOptionEq(config.getOptionEq());
			}
			if (!optionEsSet && config.isOptionEsSet()) {
				setOptionEs(config.getOptionEs());
			}
			if (!optionEuSet && config.isOptionEuSet()) {
				setOptionEu(config.getOptionEu());
			}
			if (!optionEwSet && config.isOptionEwSet()) {
				setOptionEw(config.getOptionEw());
			}
			if (!optionEySet && config.isOptionEySet()) {
				setOptionEy(config.getOptionEy());
			}
			if (!optionDmSet && config.isOptionDmSet()) {
				setOptionDm(config.getOptionDm());
			}
			if (!optionEcSet && config.isOptionEcSet()) {
				setOptionEc(config.getOptionEc());
			}
			if (!optionEeSet && config.isOptionEeSet()) {
				setOptionEe(config.getOptionEe());
			}
			if (!optionEgSet && config.isOptionEgSet()) {
				setOptionEg(config.getOptionEg());
			}
			if (!optionEiSet && config.isOptionEiSet()) {
				setOptionEi(config.getOptionEi());
			}
			if (!optionEk2Set && config.isOptionEk2Set()) {
				setOptionEk2(config.getOptionEk2());
			}
			if (!optionEmSet && config.isOptionEmSet()) {
				setOptionEm(config.getOptionEm());
			}
			if (!optionEoSet && config.isOptionEoSet()) {
				setOptionEo(config.getOptionEo());
			}
			if (!optionEq2Set && config.isOptionEq2Set()) {
				setOptionEq2(config.getOptionEq2());
			}
			if (!optionEs2Set && config.isOptionEs2Set()) {
				setOptionEs2(config.getOptionEs2());
			}
			if (!optionEu2Set && config.isOptionEu2Set()) {
				setOptionEu2(config.getOptionEu2());
			}
			if (!optionEw2Set && config.isOptionEw2Set()) {
				setOptionEw2(config.getOptionEw2());
			}
			if (!optionEy2Set && config.isOptionEy2Set()) {
				setOptionEy2(config.getOptionEy2());
			}
			if (!optionFaSet && config.isOptionFaSet()) {
				setOptionFa(config.getOptionFa());
			}
			if (!optionFcSet && config.isOptionFcSet()) {
				setOptionFc(config.getOptionFc());
			}
			if (!optionFeSet && config.isOptionFeSet()) {
				setOptionFe(config.getOptionFe());
			}
			if (!optionFgSet && config.isOptionFgSet()) {
				setOptionFg(config.getOptionFg());
			}
			if (!optionDi2Set && config.isOptionDi2Set()) {
				setOptionDi2(config.getOptionDi2());
			}
			if (!optionEk3Set && config.isOptionEk3Set()) {
				setOptionEk3(config.getOptionEk3());
			}
			if (!optionEm3Set && config.isOptionEm3Set()) {
				setOptionEm3(config.getOptionEm3());
			}
			if (!optionEo3Set && config.isOptionEo3Set()) {
				setOptionEo3(config.getOptionEo3());
			}
			if (!optionEq3Set && config.isOptionEq3Set()) {
				setOptionEq3(config.getOptionEq3());
			}
			if (!optionEs3Set && config.isOptionEs3Set()) {
				setOptionEs3(config.getOptionEs3());
			}
			if (!optionDm2Set && config.isOptionDm2Set()) {
				setOptionDm2(config.getOptionDm2());
			}
			if (!optionEu3Set && config.isOptionEu3Set()) {
				setOptionEu3(config.getOptionEu3());
			}
			if (!optionEw3Set && config.isOptionEw3Set()) {
				setOptionEw3(config.getOptionEw3());
			}
			if (!optionEy3Set && config.isOptionEy3Set()) {
				setOptionEy3(config.getOptionEy3());
			}
			if (!accountSettings2Set && config.isAccountSettings2Set()) {
				setAccountSettings2(config.getAccountSettings2());
			}
			if (!optionEm4Set && config.isOptionEm4Set()) {
				setOptionEm4(config.getOptionEm4());
			}
			if (!optionEo4Set && config.isOptionEo4Set()) {
				setOptionEo4(config.getOptionEo4());
			}
			if (!optionEq4Set && config.isOptionEq4Set()) {
				setOptionEq4(config.getOptionEq4());
			}
			if (!optionEs4Set && config.isOptionEs4Set()) {
				setOptionEs4(config.getOptionEs4());
			}
			if (!optionEu4Set && config.isOptionEu4Set()) {
				setOptionEu4(config.getOptionEu4());
			}
			if (!optionEw4Set && config.isOptionEw4Set()) {
				setOptionEw4(config.getOptionEw4());
			}
			changeCategoryConfig.mergeFrom(config.getChangeCategoryConfig());
			scheduleSendConfig.mergeFrom(config.getScheduleSendConfig());
			appSyncConfig.mergeFrom(config.getAppSyncConfig());
			if (!optionDm3Set && config.isOptionDm3Set()) {
				setOptionDm3(config.getOptionDm3());
			}
			if (!optionEs5Set && config.isOptionEs5Set()) {
				setOptionEs5(config.getOptionEs5());
			}
			if (!optionFiSet && config.isOptionFiSet()) {
				setOptionFi(config.getOptionFi());
			}
			if (!optionFkSet && config.isOptionFkSet()) {
				setOptionFk(config.getOptionFk());
			}
			if (!optionFmSet && config.isOptionFmSet()) {
				setOptionFm(config.getOptionFm());
			}
			if (!optionEk4Set && config.isOptionEk4Set()) {
				setOptionEk4(config.getOptionEk4());
			}
			if (!optionFoSet && config.isOptionFoSet()) {
				setOptionFo(config.getOptionFo());
			}
			if (!optionFqSet && config.isOptionFqSet()) {
				setOptionFq(config.getOptionFq());
			}
			if (!optionFsSet && config.isOptionFsSet()) {
				setOptionFs(config.getOptionFs());
			}
			if (!optionEm5Set && config.isOptionEm5Set()) {
				setOptionEm5(config.getOptionEm5());
			}
			if (!optionEo5Set && config.isOptionEo5Set()) {
				setOptionEo5(config.getOptionEo5());
			}
			if (!optionFuSet && config.isOptionFuSet()) {
				setOptionFu(config.getOptionFu());
			}
			if (!optionFwSet && config.isOptionFwSet()) {
				setOptionFw(config.getOptionFw());
			}
			if (!optionEc2Set && config.isOptionEc2Set()) {
				setOptionEc2(config.getOptionEc2());
			}
			if (!settingCySet && config.isSettingCySet()) {
				setSettingCy(config.getSettingCy());
			}
			if (!settingCASet && config.isSettingCASet()) {
				setSettingCA(config.getSettingCA());
			}
			if (!settingCCSet && config.isSettingCCSet()) {
				setSettingCC(config.getSettingCC());
			}
			if (!settingCESet && config.isSettingCESet()) {
				setSettingCE(config.getSettingCE());
			}
			if (!settingCGSet && config.isSettingCGSet()) {
				setSettingCG(config.getSettingCG());
			}
			// Merging is one-directional and never clears anything. Calling it twice with the same
			// source changes nothing the second time, because every copied field is now marked as
			// set.
			sectionCI.mergeFrom(config.getSectionCI());
			if (!settingCKSet && config.isSettingCKSet()) {
				setSettingCK(config.getSettingCK());
			}
			if (!settingCMSet && config.isSettingCMSet()) {
				setSettingCM(config.getSettingCM());
			}
			if (!settingCOSet && config.isSettingCOSet()) {
				setSettingCO(config.getSettingCO());
			}
			if (!settingCQSet && config.isSettingCQSet()) {
				setSettingCQ(config.getSettingCQ());
			}
			if (!settingCSSet && config.isSettingCSSet()) {
				setSettingCS(config.getSettingCS());
			}
			if (!settingCUSet && config.isSettingCUSet()) {
				setSettingCU(config.getSettingCU());
			}
			if (!settingCWSet && config.isSettingCWSet()) {
				setSettingCW(config.getSettingCW());
			}
			if (!settingCYSet && config.isSettingCYSet()) {
				setSettingCY(config.getSettingCY());
			}
			if (!settingDaSet && config.isSettingDaSet()) {
				setSettingDa(config.getSettingDa());
			}
			sectionDc.mergeFrom(config.getSectionDc());
			if (!settingDeSet && config.isSettingDeSet()) {
				setSettingDe(config.getSettingDe());
			}
			if (!settingDgSet && config.isSettingDgSet()) {
				setSettingDg(config.getSettingDg());
			}
			if (!settingDiSet && config.isSettingDiSet()) {
				setSettingDi(config.getSettingDi());
			}
			if (!settingDkSet && config.isSettingDkSet()) {
				setSettingDk(config.getSettingDk());
			}
			if (!settingDmSet && config.isSettingDmSet()) {
				setSettingDm(config.getSettingDm());
			}
			if (!settingDoSet && config.isSettingDoSet()) {
				setSettingDo(config.getSettingDo());
			}
			if (!settingDqSet && config.isSettingDqSet()) {
				setSettingDq(config.getSettingDq());
			}
			if (!settingDsSet && config.isSettingDsSet()) {
				setSettingDs(config.getSettingDs());
			}
			sectionDu.mergeFrom(config.getSectionDu());
			sectionDw.mergeFrom(config.getSectionDw());
			sectionDy.mergeFrom(config.getSectionDy());
			sectionDA.mergeFrom(config.getSectionDA());
			sectionDC.mergeFrom(config.getSectionDC());
			if (!settingDESet && config.isSettingDESet()) {
				setSettingDE(config.getSettingDE());
			}
			if (!settingDGSet && config.isSettingDGSet()) {
				setSettingDG(config.getSettingDG());
			}
			if (!settingDISet && config.isSettingDISet()) {
				setSettingDI(config.getSettingDI());
			}
			sectionDK.mergeFrom(config.getSectionDK());
			if (!settingDMSet && config.isSettingDMSet()) {
				setSettingDM(config.getSettingDM());
			}
			if (!settingDOSet && config.isSettingDOSet()) {
				setSettingDO(config.getSettingDO());
			}
			if (!settingDQSet && config.isSettingDQSet()) {
				setSettingDQ(config.getSettingDQ());
			}
			if (!settingDSSet && config.isSettingDSSet()) {
				setSettingDS(config.getSettingDS());
			}
			sectionDU.mergeFrom(config.getSectionDU());
			sectionDW.mergeFrom(config.getSectionDW());
			sectionDY.mergeFrom(config.getSectionDY());
			if (!settingEaSet && config.isSettingEaSet()) {
				setSettingEa(config.getSettingEa());
			}
			if (!settingEcSet && config.isSettingEcSet()) {
				setSettingEc(config.getSettingEc());
			}
			if (!settingEeSet && config.isSettingEeSet()) {
				setSettingEe(config.getSettingEe());
			}
			if (!settingEgSet && config.isSettingEgSet()) {
				setSettingEg(config.getSettingEg());
			}
			if (!settingEiSet && config.isSettingEiSet()) {
				setSettingEi(config.getSettingEi());
			}
			if (!settingEkSet && config.isSettingEkSet()) {
				setSettingEk(config.getSettingEk());
			}
			if (!settingEmSet && config.isSettingEmSet()) {
				setSettingEm(config.getSettingEm());
			}
			sectionEo.mergeFrom(config.getSectionEo());
			if (!settingEqSet && config.isSettingEqSet()) {
				setSettingEq(config.getSettingEq());
			}
			sectionEs.mergeFrom(config.getSectionEs());
			sectionEu.mergeFrom(config.getSectionEu());
			if (!settingEwSet && config.isSettingEwSet()) {
				setSettingEw(config.getSettingEw());
			}
			if (!settingEySet && config.isSettingEySet()) {
				setSettingEy(config.getSettingEy());
			}
			sectionEA.mergeFrom(config.getSectionEA());
			sectionEC.mergeFrom(config.getSectionEC());
			sectionEE.mergeFrom(config.getSectionEE());
			if (!settingEGSet && config.isSettingEGSet()) {
				setSettingEG(config.getSettingEG());
			}
			if (!settingEISet && config.isSettingEISet()) {
				setSettingEI(config.getSettingEI());
			}
			if (!settingEKSet && config.isSettingEKSet()) {
				setSettingEK(config.getSettingEK());
			}
			sectionEM.mergeFrom(config.getSectionEM());
			if (!settingEOSet && config.isSettingEOSet()) {
				setSettingEO(config.getSettingEO());
			}
			sectionEQ.mergeFrom(config.getSectionEQ());
			if (!settingESSet && config.isSettingESSet()) {
				setSettingES(config.getSettingES());
			}
			if (!settingEUSet && config.isSettingEUSet()) {
				setSettingEU(config.getSettingEU());
			}
			if (!settingEWSet && config.isSettingEWSet()) {
				setSettingEW(config.getSettingEW());
			}
			sectionEY.mergeFrom(config.getSectionEY());
			if (!settingFaSet && config.isSettingFaSet()) {
				setSettingFa(config.getSettingFa());
			}
			sectionFc.mergeFrom(config.getSectionFc());
		}

		/**
		 * Plain value holder. Every setter stores the given reference unchanged and raises the
		 * field's flag, including for null or empty input.
		 */
		public static class TaxiV2Impl implements TaxiV2 {

			/**
			 * Lists start as the shared immutable empty list. Callers that want to add items must
			 * pass their own list to the setter.
			 */
			private List<String> urls = Collections.emptyList();
			private boolean urlsSet = false;
			/**
			 * Strings start as "" rather than null, so getters return a non-null value until a
			 * setter stores null.
			 */
			private String title = "";
			private boolean titleSet = false;
			private List<String> routes = Collections.emptyList();
			private boolean routesSet = false;
			private String subtitle = "";
			private boolean subtitleSet = false;
			private List<String> tags = Collections.emptyList();
			private boolean tagsSet = false;
			private String footer = "";
			private boolean footerSet = false;

			@Override
			public List<String> getUrls() {
				return urls;
			}

			/**
			 * The list is stored as given, not copied. Later changes made by the caller stay
			 * visible through getUrls.
			 */
			public void setUrls(List<String> urls) {
				this.urlsSet = true;
				this.urls = urls;
			}

			@Override
			public String getTitle() {
				return title;
			}

			public void setTitle(String title) {
				this.titleSet = true;
				this.title = title;
			}

			@Override
			public List<String> getRoutes() {
				return routes;
			}

			public void setRoutes(List<String> routes) {
				this.routesSet = true;
				this.routes = routes;
			}

			@Override
			public String getSubtitle() {
				return subtitle;
			}

			public void setSubtitle(String subtitle) {
				this.subtitleSet = true;
				this.subtitle = subtitle;
			}

			@Override
			public List<String> getTags() {
				return tags;
			}

			public void setTags(List<String> tags) {
				this.tagsSet = true;
				this.tags = tags;
			}

			@Override
			public String getFooter() {
				return footer;
			}

			public void setFooter(String footer) {
				this.footerSet = true;
				this.footer = footer;
			}

		}

		/**
		 * Name and version start as "" and are replaced only through the setters.
		 */
		public static class InstalledPackagesImpl implements InstalledPackages {

			private String packageName = "";
			private boolean packageNameSet = false;
			private String version = "";
			private boolean versionSet = false;

			@Override
			public String getPackageName() {
				return packageName;
			}

			public void setPackageName(String packageName) {
				this.packageNameSet = true;
				this.packageName = packageName;
			}

			@Override
			public String getVersion() {
				return version;
			}

			public void setVersion(String version) {
				this.versionSet = true;
				this.version = version;
			}

		}


		/**
		 * Unlike screen and color, id, link and text have no default. They read as null until set.
		 */
		public static class PromoFeatureConfigImpl implements PromoFeatureConfig {

			private String id;
			private boolean screenSet = false;
			/**
			 * A screen default is present even when unset. Readers cannot tell it from a set value
			 * by the value alone, only by the flag.
			 */
			private String screen = "mailview_fragment";
			private boolean idSet = false;
			private String link;
			private boolean linkSet = false;
			private String text;
			private boolean textSet = false;
			private String color = "";
			private boolean colorSet = false;
			/**
			 * Starts as false, so an unset promo reads as disabled.
			 */
			private Boolean enabled = false;
			private boolean enabledSet = false;
			/**
			 * No conditions by default. An empty list is the unset state here, and it is
			 * immutable.
			 */
			private List<PromoFeatureConditions> conditions = Collections.emptyList();
			private boolean conditionsSet = false;

			@Override
			public String getId() {
				return id;
			}

			public void setId(String id) {
				this.idSet = true;
				this.id = id;
			}

			@Override
			public String getScreen() {
				return screen;
			}

			public void setScreen(String screen) {
				this.screenSet = true;
				this.screen = screen;
			}

			@Override
			public String getLink() {
				return link;
			}

			public void setLink(String link) {
				this.linkSet = true;
				this.link = link;
			}

			@Override
			public String getText() {
				return text;
			}

			public void setText(String text) {
				this.textSet = true;
				this.text = text;
			}

			@Override
			public String getColor() {
				return color;
			}

			public void setColor(String color) {
				this.colorSet = true;
				this.color = color;
			}

			@Override
			public Boolean getEnabled() {
				return enabled;
			}

			public void setEnabled(Boolean enabled) {
				this.enabledSet = true;
				this.enabled = enabled;
			}

			@Override
			public List<PromoFeatureConditions> getConditions() {
				return conditions;
			}

			public void setConditions(List<PromoFeatureConditions> conditions) {
				this.conditionsSet = true;
				this.conditions = conditions;
			}

			/**
			 * One key, operator and value triple. All three read as null until their setters run.
			 */
			public static class PromoFeatureConditionsImpl implements PromoFeatureConditions {

				private String key;
				private boolean keySet = false;
				private String operator;
				private boolean operatorSet = false;
				private String value;
				private boolean valueSet = false;

				@Override
				public String getKey() {
					return key;
				}

				public void setKey(String key) {
					this.keySet = true;
					this.key = key;
				}

				@Override
				public String getOperator() {
					return operator;
				}

				public void setOperator(String operator) {
					this.operatorSet = true;
					this.operator = operator;
				}

				@Override
				public String getValue() {
					return value;
				}

				public void setValue(String value) {
					this.valueSet = true;
					this.value = value;
				}

			}

		}

		/**
		 * The build info starts as null rather than as an empty BuildInfoImpl, so readers must
		 * handle null here.
		 */
		public static class DistributorAnchoresImpl implements DistributorAnchores {

			private String anchor;
			private boolean anchorSet = false;
			private BuildInfo buildInfo = null;
			private boolean buildInfoSet = false;
			/**
			 * Variables start as the shared immutable empty list. Pass a new list to the setter to
			 * supply values.
			 */
			private List<DistributorVariables> variables = Collections.emptyList();
			private boolean variablesSet = false;

			@Override
			public String getAnchor() {
				return anchor;
			}

			public void setAnchor(String anchor) {
				this.anchorSet = true;
				this.anchor = anchor;
			}

			@Override
			public BuildInfo getBuildInfo() {
				return buildInfo;
			}

			/**
			 * Storing null still marks the build info as set.
			 */
			public void setBuildInfo(BuildInfo buildInfo) {
				this.buildInfoSet = true;
				this.buildInfo = buildInfo;
			}

			@Override
			public List<DistributorVariables> getVariables() {
				return variables;
			}

			public void setVariables(List<DistributorVariables> variables) {
				this.variablesSet = true;
				this.variables = variables;
			}

			public static class DistributorVariablesImpl implements DistributorVariables {

				private String name;
				private boolean nameSet = false;
				private String value;
				private boolean valueSet = false;

				@Override
				public String getName() {
					return name;
				}

				public void setName(String name) {
					this.nameSet = true;
					this.name = name;
				}

				@Override
				public String getValue() {
					return value;
				}

				public void setValue(String value) {
					this.valueSet = true;
					this.value = value;
				}

			}

			/**
			 * Every field defaults to null, unlike most sections, which default to "" or an empty
			 * list.
			 */
			public static class BuildInfoImpl implements BuildInfo {

				private String buildType = null;
				private boolean buildTypeSet = false;
				private String buildNumber = null;
				private boolean buildNumberSet = false;
				private String branch = null;
				private boolean branchSet = false;
				private String commit = null;
				private boolean commitSet = false;
				private String environment = null;
				private boolean environmentSet = false;
				private String platform = null;
				private boolean platformSet = false;
				private String version = null;
				private boolean versionSet = false;
				private String flavor = null;
				private boolean flavorSet = false;
				private String channel = null;
				private boolean channelSet = false;
				private String region = null;
				private boolean regionSet = false;
				private String label = null;
				private boolean labelSet = false;

				@Override
				public String getBuildType() {
					return buildType;
				}

				public void setBuildType(String buildType) {
					this.buildTypeSet = true;
					this.buildType = buildType;
				}

				@Override
				public String getBuildNumber() {
					return buildNumber;
				}

				public void setBuildNumber(String buildNumber) {
					this.buildNumberSet = true;
					this.buildNumber = buildNumber;
				}

				@Override
				public String getBranch() {
					return branch;
				}

				public void setBranch(String branch) {
					this.branchSet = true;
					this.branch = branch;
				}

				@Override
				public String getCommit() {
					return commit;
				}

				public void setCommit(String commit) {
					this.commitSet = true;
					this.commit = commit;
				}

				@Override
				public String getEnvironment() {
					return environment;
				}

				public void setEnvironment(String environment) {
					this.environmentSet = true;
					this.environment = environment;
				}

				@Override
				public String getPlatform() {
					return platform;
				}

				public void setPlatform(String platform) {
					this.platformSet = true;
					this.platform = platform;
				}

				@Override
				public String getVersion() {
					return version;
				}

				public void setVersion(String version) {
					this.versionSet = true;
					this.version = version;
				}

				@Override
				public String getFlavor() {
					return flavor;
				}

				public void setFlavor(String flavor) {
					this.flavorSet = true;
					this.flavor = flavor;
				}

				@Override
				public String getChannel() {
					return channel;
				}

				public void setChannel(String channel) {
					this.channelSet = true;
					this.channel = channel;
				}

				@Override
				public String getRegion() {
					return region;
				}

				public void setRegion(String region) {
					this.regionSet = true;
					this.region = region;
				}

				@Override
				public String getLabel() {
					return label;
				}

				public void setLabel(String label) {
					this.labelSet = true;
					this.label = label;
				}

			}

		}

		/**
		 * Position is boxed and has no default, so it reads as null until set. Unboxing it before
		 * then throws a NullPointerException.
		 */
		public static class AppWallSectionInfoImpl implements AppWallSectionInfo {

			private String title = null;
			private boolean titleSet = false;
			private String subtitle = null;
			private boolean subtitleSet = false;
			private Integer position;
			private boolean positionSet = false;

			@Override
			public String getTitle() {
				return title;
			}

			public void setTitle(String title) {
				this.titleSet = true;
				this.title = title;
			}

			@Override
			public String getSubtitle() {
				return subtitle;
			}

			public void setSubtitle(String subtitle) {
				this.subtitleSet = true;
				this.subtitle = subtitle;
			}

			@Override
			public Integer getPosition() {
				return position;
			}

			public void setPosition(Integer position) {
				this.positionSet = true;
				this.position = position;
			}

		}

		/**
		 * Scheme and host read as null until set, while params starts as a fresh mutable map owned
		 * by this instance.
		 */
		public static class MailAppDeepLinkImpl implements MailAppDeepLink {

			private String scheme;
			private boolean schemeSet = false;
			private String host;
			private boolean hostSet = false;
			private Map<String, String> params = new HashMap<String, String>();
			private boolean paramsSet = false;

			@Override
			public String getScheme() {
				return scheme;
			}

			public void setScheme(String scheme) {
				this.schemeSet = true;
				this.scheme = scheme;
			}

			@Override
			public String getHost() {
				return host;
			}

			public void setHost(String host) {
				this.hostSet = true;
				this.host = host;
			}

			@Override
			public Map<String, String> getParams() {
				return params;
			}

			/**
			 * Replaces the instance's own map with the caller's reference. After that, edits made
			 * through either side are shared.
			 */
			public void setParams(Map<String, String> params) {
				this.paramsSet = true;
				this.params = params;
			}

		}

	}

}
