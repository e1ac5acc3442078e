package ru.pelraro.mailapp;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Configuration tree where every field keeps a companion "Set" flag. The flag records whether a
 * value was explicitly assigned, as opposed to still holding its built-in default, and every
 * mergeFrom in the tree relies on that distinction.
 */
public class DTOConfigurationImpl implements DTOConfiguration
{
	public static class ConfigImpl implements Config
	{
		public static class MassOperationsAnyFolderImpl implements MassOperationsAnyFolder
		{
			public static class AnyFolderActionsImpl implements AnyFolderActions
			{
				public static class AnyFolderHasUnreadMailImpl implements AnyFolderHasUnreadMail
				{
					private String displayMode = "select_all";
					private boolean displayModeSet = false;
					private List<String> filters = Collections.emptyList();
					private boolean filtersSet = false;
					@Override
					public String getDisplayMode()
					{
						return displayMode;
					}

					@Override
					public boolean isDisplayModeSet()
					{
						return displayModeSet;
					}

					/**
					 * Assigning any value marks the field as explicit, even if the value equals
					 * the default "select_all". A later mergeFrom will then leave it untouched.
					 */
					public void setDisplayMode(String displayMode)
					{
						this.displayModeSet = true;
						this.displayMode = displayMode;
					}

					@Override
					public List<String> getFilters()
					{
						return filters;
					}

					@Override
					public boolean isFiltersSet()
					{
						return filtersSet;
					}

					/**
					 * Stores the caller's list reference as is. The default is the shared
					 * immutable empty list, so code must not mutate the list returned by
					 * getFilters before a real list has been set.
					 */
					public void setFilters(List<String> filters)
					{
						this.filtersSet = true;
						this.filters = filters;
					}

					@Override
					public void mergeFrom(AnyFolderHasUnreadMail other)
					{
						if (!displayModeSet && other.isDisplayModeSet())
							setDisplayMode(other.getDisplayMode());
						if (!filtersSet && other.isFiltersSet())
							setFilters(other.getFilters());
					}
				}
				public static class AnyFolderNoUnreadMailImpl implements AnyFolderNoUnreadMail
				{
					private String displayMode = "just_text";
					private boolean displayModeSet = false;
					private List<String> filters = Collections.emptyList();
					private boolean filtersSet = false;
					@Override
					public String getDisplayMode()
					{
						return displayMode;
					}

					@Override
					public boolean isDisplayModeSet()
					{
						return displayModeSet;
					}

					public void setDisplayMode(String displayMode)
					{
						this.displayModeSet = true;
						this.displayMode = displayMode;
					}

					@Override
					public List<String> getFilters()
					{
						return filters;
					}

					@Override
					public boolean isFiltersSet()
					{
						return filtersSet;
					}

					public void setFilters(List<String> filters)
					{
						this.filtersSet = true;
						this.filters = filters;
					}

					@Override
					public void mergeFrom(AnyFolderNoUnreadMail other)
					{
						if (!displayModeSet && other.isDisplayModeSet())
							setDisplayMode(other.getDisplayMode());
						if (!filtersSet && other.isFiltersSet())
							setFilters(other.getFilters());
					}
				}
				private AnyFolderHasUnreadMail hasUnreadMail = new AnyFolderHasUnreadMailImpl();
				private boolean hasUnreadMailSet = false;
				private AnyFolderNoUnreadMail noUnreadMail = new AnyFolderNoUnreadMailImpl();
				private boolean noUnreadMailSet = false;

				@Override
				public AnyFolderHasUnreadMail getHasUnreadMail()
				{
					return hasUnreadMail;
				}

				@Override
				public boolean isHasUnreadMailSet()
				{
					return hasUnreadMailSet;
				}

				/**
				 * Replaces the whole child object and drops any values already set on the previous
				 * child. The supplied object becomes the one that later merges write into.
				 */
				public void setHasUnreadMail(AnyFolderHasUnreadMail hasUnreadMail)
				{
					this.hasUnreadMailSet = true;
					this.hasUnreadMail = hasUnreadMail;
				}

				@Override
				public AnyFolderNoUnreadMail getNoUnreadMail()
				{
					return noUnreadMail;
				}

				@Override
				public boolean isNoUnreadMailSet()
				{
					return noUnreadMailSet;
				}

				public void setNoUnreadMail(AnyFolderNoUnreadMail noUnreadMail)
				{
					this.noUnreadMailSet = true;
					this.noUnreadMail = noUnreadMail;
				}

				@Override
				public void mergeFrom(AnyFolderActions other)
				{
					hasUnreadMail.mergeFrom(other.getHasUnreadMail());
					noUnreadMail.mergeFrom(other.getNoUnreadMail());
				}
			}
			/**
			 * Boxed Boolean, so setEnabled(null) is accepted and marks the field as set. Callers
			 * unboxing getEnabled must allow for null.
			 */
			private Boolean enabled = false;
			private boolean enabledSet = false;
			private AnyFolderActions actions = new AnyFolderActionsImpl();
			private boolean actionsSet = false;

			@Override
			public Boolean getEnabled()
			{
				return enabled;
			}

			@Override
			public boolean isEnabledSet()
			{
				return enabledSet;
			}

			public void setEnabled(Boolean enabled)
			{
				enabledSet = true;
				this.enabled = enabled;
			}

			@Override
			public AnyFolderActions getActions()
			{
				return actions;
			}

			@Override
			public boolean isActionsSet()
			{
				return actionsSet;
			}

			public void setActions(AnyFolderActions actions)
			{
				this.actionsSet = true;
				this.actions = actions;
			}

			@Override
			public void mergeFrom(MassOperationsAnyFolder other)
			{
				if (!enabledSet && other.isEnabledSet())
					setEnabled(other.getEnabled());
				actions.mergeFrom(other.getActions());
			}
		}
		public static class MassOperationsSearchImpl implements MassOperationsSearch
		{
			public static class SearchActionsImpl implements SearchActions
			{
				public static class SearchHasUnreadMailImpl implements SearchHasUnreadMail
				{
					private String displayMode = "select_all";
					private boolean displayModeSet = false;
					private List<String> filters = Collections.emptyList();
					private boolean filtersSet = false;
					@Override
					public String getDisplayMode()
					{
						return displayMode;
					}

					@Override
					public boolean isDisplayModeSet()
					{
						return displayModeSet;
					}

					public void setDisplayMode(String displayMode)
					{
						this.displayModeSet = true;
						this.displayMode = displayMode;
					}

					@Override
					public List<String> getFilters()
					{
						return filters;
					}

					@Override
					public boolean isFiltersSet()
					{
						return filtersSet;
					}

					public void setFilters(List<String> filters)
					{
						this.filtersSet = true;
						this.filters = filters;
					}

					@Override
					public void mergeFrom(SearchHasUnreadMail other)
					{
						if (!displayModeSet && other.isDisplayModeSet())
							setDisplayMode(other.getDisplayMode());
						if (!filtersSet && other.isFiltersSet())
							setFilters(other.getFilters());
					}
				}
				public static class SearchNoUnreadMailImpl implements SearchNoUnreadMail
				{
					private String displayMode = "just_text";
					private boolean displayModeSet = false;
					private List<String> filters = Collections.emptyList();
					private boolean filtersSet = false;
					@Override
					public String getDisplayMode()
					{
						return displayMode;
					}

					@Override
					public boolean isDisplayModeSet()
					{
						return displayModeSet;
					}

					public void setDisplayMode(String displayMode)
					{
						this.displayModeSet = true;
						this.displayMode = displayMode;
					}

					@Override
					public List<String> getFilters()
					{
						return filters;
					}

					@Override
					public boolean isFiltersSet()
					{
						return filtersSet;
					}

					public void setFilters(List<String> filters)
					{
						this.filtersSet = true;
						this.filters = filters;
					}

					@Override
					public void mergeFrom(SearchNoUnreadMail other)
					{
						if (!displayModeSet && other.isDisplayModeSet())
							setDisplayMode(other.getDisplayMode());
						if (!filtersSet && other.isFiltersSet())
							setFilters(other.getFilters());
					}
				}
				private SearchHasUnreadMail hasUnreadMail = new SearchHasUnreadMailImpl();
				private boolean hasUnreadMailSet = false;
				private SearchNoUnreadMail noUnreadMail = new SearchNoUnreadMailImpl();
				private boolean noUnreadMailSet = false;

				@Override
				public SearchHasUnreadMail getHasUnreadMail()
				{
					return hasUnreadMail;
				}

				@Override
				public boolean isHasUnreadMailSet()
				{
					return hasUnreadMailSet;
				}

				public void setHasUnreadMail(SearchHasUnreadMail hasUnreadMail)
				{
					this.hasUnreadMailSet = true;
					this.hasUnreadMail = hasUnreadMail;
				}

				@Override
				public SearchNoUnreadMail getNoUnreadMail()
				{
					return noUnreadMail;
				}

				@Override
				public boolean isNoUnreadMailSet()
				{
					return noUnreadMailSet;
				}

				public void setNoUnreadMail(SearchNoUnreadMail noUnreadMail)
				{
					this.noUnreadMailSet = true;
					this.noUnreadMail = noUnreadMail;
				}

				/**
				 * Both children are merged unconditionally, in the same way as
				 * AnyFolderActionsImpl.
				 */
				@Override
				public void mergeFrom(SearchActions other)
				{
					hasUnreadMail.mergeFrom(other.getHasUnreadMail());
					noUnreadMail.mergeFrom(other.getNoUnreadMail());
				}
			}
			private Boolean enabled = false;
			private boolean enabledSet = false;
			private SearchActions actions = new SearchActionsImpl();
			private boolean actionsSet = false;

			@Override
			public Boolean getEnabled()
			{
				return enabled;
			}

			@Override
			public boolean isEnabledSet()
			{
				return enabledSet;
			}

			public void setEnabled(Boolean enabled)
			{
				enabledSet = true;
				this.enabled = enabled;
			}

			@Override
			public SearchActions getActions()
			{
				return actions;
			}

			@Override
			public boolean isActionsSet()
			{
				return actionsSet;
			}

			public void setActions(SearchActions actions)
			{
				this.actionsSet = true;
				this.actions = actions;
			}

			@Override
			public void mergeFrom(MassOperationsSearch other)
			{
				if (!enabledSet && other.isEnabledSet())
					setEnabled(other.getEnabled());
				actions.mergeFrom(other.getActions());
			}
		}
		public static class QuickActionsTutorialImpl implements QuickActionsTutorial
		{
			private Boolean enabled = false;
			private boolean enabledSet = false;
			/**
			 * Defaults to a single show. setMaxCount accepts any Integer, including null or
			 * negative values, without checking it.
			 */
			private Integer maxCount = 1;
			private boolean maxCountSet = false;
			private String style = "small_swipe_with_background";
			private boolean styleSet = false;

			@Override
			public Boolean getEnabled()
			{
				return enabled;
			}

			@Override
			public boolean isEnabledSet()
			{
				return enabledSet;
			}

			public void setEnabled(Boolean enabled)
			{
				this.enabledSet = true;
				this.enabled = enabled;
			}

			@Override
			public Integer getMaxCount()
			{
				return maxCount;
			}

			@Override
			public boolean isMaxCountSet()
			{
				return maxCountSet;
			}

			public void setMaxCount(Integer maxCount)
			{
				this.maxCountSet = true;
				this.maxCount = maxCount;
			}

			@Override
			public String getStyle()
			{
				return style;
			}

			@Override
			public boolean isStyleSet()
			{
				return styleSet;
			}

			public void setStyle(String style)
			{
				this.styleSet = true;
				this.style = style;
			}

			@Override
			public void mergeFrom(QuickActionsTutorial other)
			{
				if (!enabledSet && other.isEnabledSet())
					setEnabled(other.getEnabled());
				if (!maxCountSet && other.isMaxCountSet())
					setMaxCount(other.getMaxCount());
				if (!styleSet && other.isStyleSet())
					setStyle(other.getStyle());
			}
		}
		public static class NotificationFilterPromoImpl implements NotificationFilterPromo
		{
			private Boolean enabled = false;
			private boolean enabledSet = false;
			private Integer maxShows = 3;
			private boolean maxShowsSet = false;
			/**
			 * Defaults are 3 shows at 30-day intervals. Both values are stored unvalidated,
			 * exactly as given.
			 */
			private Integer intervalDays = 30;
			private boolean intervalDaysSet = false;

			@Override
			public Boolean getEnabled()
			{
				return enabled;
			}

			@Override
			public boolean isEnabledSet()
			{
				return enabledSet;
			}

			public void setEnabled(Boolean enabled)
			{
				this.enabledSet = true;
				this.enabled = enabled;
			}

			@Override
			public Integer getMaxShows()
			{
				return maxShows;
			}

			@Override
			public boolean isMaxShowsSet()
			{
				return maxShowsSet;
			}

			public void setMaxShows(Integer maxShows)
			{
				this.maxShowsSet = true;
				this.maxShows = maxShows;
			}

			@Override
			public Integer getIntervalDays()
			{
				return intervalDays;
			}

			@Override
			public boolean isIntervalDaysSet()
			{
				return intervalDaysSet;
			}

			public void setIntervalDays(Integer intervalDays)
			{
				this.intervalDaysSet = true;
				this.intervalDays = intervalDays;
			}

			@Override
			public void mergeFrom(NotificationFilterPromo other)
			{
				if (!enabledSet && other.isEnabledSet())
					setEnabled(other.getEnabled());
				if (!maxShowsSet && other.isMaxShowsSet())
					setMaxShows(other.getMaxShows());
				if (!intervalDaysSet && other.isIntervalDaysSet())
					setIntervalDays(other.getIntervalDays());
			}
		}
		public static class EditModeTutorialImpl implements EditModeTutorial
		{
			public static class EditModeTutorialSlideImpl implements EditModeTutorialSlide
			{
				private Boolean showTitle = false;
				private boolean showTitleSet = false;
				private Boolean showSubtitle = true;
				private boolean showSubtitleSet = false;
				private Boolean showImage = true;
				private boolean showImageSet = false;

				@Override
				public Boolean getShowTitle()
				{
					return showTitle;
				}

				@Override
				public boolean isShowTitleSet()
				{
					return showTitleSet;
				}

				public void setShowTitle(Boolean showTitle)
				{
					this.showTitleSet = true;
					this.showTitle = showTitle;
				}

				@Override
				public Boolean getShowSubtitle()
				{
					return showSubtitle;
				}

				@Override
				public boolean isShowSubtitleSet()
				{
					return showSubtitleSet;
				}

				public void setShowSubtitle(Boolean showSubtitle)
				{
					this.showSubtitleSet = true;
					this.showSubtitle = showSubtitle;
				}

				@Override
				public Boolean getShowImage()
				{
					return showImage;
				}

				@Override
				public boolean isShowImageSet()
				{
					return showImageSet;
				}

				public void setShowImage(Boolean showImage)
				{
					this.showImageSet = true;
					this.showImage = showImage;
				}

				@Override
				public void mergeFrom(EditModeTutorialSlide other)
				{
					if (!showTitleSet && other.isShowTitleSet())
						setShowTitle(other.getShowTitle());
					if (!showSubtitleSet && other.isShowSubtitleSet())
						setShowSubtitle(other.getShowSubtitle());
					if (!showImageSet && other.isShowImageSet())
						setShowImage(other.getShowImage());
				}
			}
			public static class EditModeTutorialListImpl implements EditModeTutorialList
			{
				private String listType = "pulsar";
				private boolean listTypeSet = false;

				@Override
				public String getListType()
				{
					return listType;
				}

				@Override
				public boolean isListTypeSet()
				{
					return listTypeSet;
				}

				public void setListType(String listType)
				{
					this.listTypeSet = true;
					this.listType = listType;
				}

				@Override
				public void mergeFrom(EditModeTutorialList other)
				{
					if (!listTypeSet && other.isListTypeSet())
						setListType(other.getListType());
				}
			}
			private Boolean enabled = true;
			private boolean enabledSet = false;
			private Integer startDelay = 0;
			private boolean startDelaySet = false;
			/**
			 * Integer.MAX_VALUE as the default means the show count is effectively unlimited until
			 * it is set. Arithmetic on it, such as maxShows + 1, overflows to a negative number.
			 */
			private Integer maxShows = Integer.MAX_VALUE;
			private boolean maxShowsSet = false;
			private Integer skipCount = 0;
			private boolean skipCountSet = false;
			private Integer dismissCount = 0;
			private boolean dismissCountSet = false;
			private String type = "slide";
			private boolean typeSet = false;
			private EditModeTutorialSlide slide = new EditModeTutorialSlideImpl();
			private boolean slideSet = false;
			private EditModeTutorialList list = new EditModeTutorialListImpl();
			private boolean listSet = false;

			@Override
			public Boolean getEnabled()
			{
				return enabled;
			}

			@Override
			public boolean isEnabledSet()
			{
				return enabledSet;
			}

			public void setEnabled(Boolean enabled)
			{
				this.enabledSet = true;
				this.enabled = enabled;
			}

			@Override
			public Integer getStartDelay()
			{
				return startDelay;
			}

			@Override
			public boolean isStartDelaySet()
			{
				return startDelaySet;
			}

			public void setStartDelay(Integer startDelay)
			{
				this.startDelaySet = true;
				this.startDelay = startDelay;
			}

			@Override
			public Integer getMaxShows()
			{
				return maxShows;
			}

			@Override
			public boolean isMaxShowsSet()
			{
				return maxShowsSet;
			}

			public void setMaxShows(Integer maxShows)
			{
				this.maxShowsSet = true;
				this.maxShows = maxShows;
			}

			@Override
			public Integer getSkipCount()
			{
				return skipCount;
			}

			@Override
			public boolean isSkipCountSet()
			{
				return skipCountSet;
			}

			public void setSkipCount(Integer skipCount)
			{
				this.skipCountSet = true;
				this.skipCount = skipCount;
			}

			@Override
			public Integer getDismissCount()
			{
				return dismissCount;
			}

			@Override
			public boolean isDismissCountSet()
			{
				return dismissCountSet;
			}

			public void setDismissCount(Integer dismissCount)
			{
				this.dismissCountSet = true;
				this.dismissCount = dismissCount;
			}

			@Override
			public String getType()
			{
				return type;
			}

			@Override
			public boolean isTypeSet()
			{
				return typeSet;
			}

			public void setType(String type)
			{
				this.typeSet = true;
				this.type = type;
			}

			@Override
			public EditModeTutorialSlide getSlide()
			{
				return slide;
			}

			@Override
			public boolean isSlideSet()
			{
				return slideSet;
			}

			public void setSlide(EditModeTutorialSlide slide)
			{
				this.slideSet = true;
				this.slide = slide;
			}

			@Override
			public EditModeTutorialList getList()
			{
				return list;
			}

			@Override
			public boolean isListSet()
			{
				return listSet;
			}

			public void setList(EditModeTutorialList list)
			{
				this.listSet = true;
				this.list = list;
			}

			@Override
			public void mergeFrom(EditModeTutorial other)
			{
				if (!enabledSet && other.isEnabledSet())
					setEnabled(other.getEnabled());
				if (!startDelaySet && other.isStartDelaySet())
					setStartDelay(other.getStartDelay());
				if (!maxShowsSet && other.isMaxShowsSet())
					setMaxShows(other.getMaxShows());
				if (!skipCountSet && other.isSkipCountSet())
					setSkipCount(other.getSkipCount());
				if (!dismissCountSet && other.isDismissCountSet())
					setDismissCount(other.getDismissCount());
				if (!typeSet && other.isTypeSet())
					setType(other.getType());
				// Relies on other.getSlide() and other.getList() being non-null. Those getters
				// return whatever was last passed to setSlide or setList.
				slide.mergeFrom(other.getSlide());
				list.mergeFrom(other.getList());
			}
		}
		public static class HighlightsImpl implements Highlights
		{
			/**
			 * Empty strings are the defaults for label and color. isLabelSet and isColorSet, not
			 * emptiness, tell whether a value was supplied.
			 */
			private String label = "";
			private boolean labelSet = false;
			private Boolean highlighted = false;
			private boolean highlightedSet = false;
			private Boolean pinned = false;
			private boolean pinnedSet = false;
			private String color = "";
			private boolean colorSet = false;
			private Boolean visible = false;
			private boolean visibleSet = false;

			@Override
			public String getLabel()
			{
				return label;
			}

			@Override
			public boolean isLabelSet()
			{
				return labelSet;
			}

			public void setLabel(String label)
			{
				this.labelSet = true;
				this.label = label;
			}

			@Override
			public Boolean getHighlighted()
			{
				return highlighted;
			}

			@Override
			public boolean isHighlightedSet()
			{
				return highlightedSet;
			}

			public void setHighlighted(Boolean highlighted)
			{
				this.highlightedSet = true;
				this.highlighted = highlighted;
			}

			@Override
			public Boolean getPinned()
			{
				return pinned;
			}

			@Override
			public boolean isPinnedSet()
			{
				return pinnedSet;
			}

			public void setPinned(Boolean pinned)
			{
				this.pinnedSet = true;
				this.pinned = pinned;
			}

			@Override
			public String getColor()
			{
				return color;
			}

			@Override
			public boolean isColorSet()
			{
				return colorSet;
			}

			public void setColor(String color)
			{
				this.colorSet = true;
				this.color = color;
			}

			@Override
			public Boolean getVisible()
			{
				return visible;
			}

			@Override
			public boolean isVisibleSet()
			{
				return visibleSet;
			}

			public void setVisible(Boolean visible)
			{
				this.visibleSet = true;
				this.visible = visible;
			}

			@Override
			public void mergeFrom(Highlights other)
			{
				if (!labelSet && other.isLabelSet())
					setLabel(other.getLabel());
				if (!highlightedSet && other.isHighlightedSet())
					setHighlighted(other.getHighlighted());
				if (!pinnedSet && other.isPinnedSet())
					setPinned(other.getPinned());
				if (!colorSet && other.isColorSet())
					setColor(other.getColor());
				if (!visibleSet && other.isVisibleSet())
					setVisible(other.getVisible());
			}
		}
		public static class BarActionsImpl implements BarActions
		{
			public static class MessagesInThreadImpl implements MessagesInThread
			{
				/**
				 * The three tag lists default to the same shared immutable empty list and are
				 * stored by reference when set.
				 */
				private List<String> primaryTags = Collections.emptyList();
				private boolean primaryTagsSet = false;
				private List<String> secondaryTags = Collections.emptyList();
				private boolean secondaryTagsSet = false;
				private List<String> tertiaryTags = Collections.emptyList();
				private boolean tertiaryTagsSet = false;

				@Override
				public List<String> getPrimaryTags()
				{
					return primaryTags;
				}

				@Override
				public boolean isPrimaryTagsSet()
				{
					return primaryTagsSet;
				}

				public void setPrimaryTags(List<String> primaryTags)
				{
					this.primaryTagsSet = true;
					this.primaryTags = primaryTags;
				}

				@Override
				public List<String> getSecondaryTags()
				{
					return secondaryTags;
				}

				@Override
				public boolean isSecondaryTagsSet()
				{
					return secondaryTagsSet;
				}

				public void setSecondaryTags(List<String> secondaryTags)
				{
					this.secondaryTagsSet = true;
					this.secondaryTags = secondaryTags;
				}

				@Override
				public List<String> getTertiaryTags()
				{
					return tertiaryTags;
				}

				@Override
				public boolean isTertiaryTagsSet()
				{
					return tertiaryTagsSet;
				}

				public void setTertiaryTags(List<String> tertiaryTags)
				{
					this.tertiaryTagsSet = true;
					this.tertiaryTags = tertiaryTags;
				}

				@Override
				public void mergeFrom(MessagesInThread other)
				{
					if (!primaryTagsSet && other.isPrimaryTagsSet())
						setPrimaryTags(other.getPrimaryTags());
					if (!secondaryTagsSet && other.isSecondaryTagsSet())
						setSecondaryTags(other.getSecondaryTags());
					if (!tertiaryTagsSet && other.isTertiaryTagsSet())
						setTertiaryTags(other.getTertiaryTags());
				}
			}
			private MessagesInThread messagesInThread = new MessagesInThreadImpl();
			private boolean messagesInThreadSet = false;

			@Override
			public MessagesInThread getMessagesInThread()
			{
				return messagesInThread;
			}

			@Override
			public boolean isMessagesInThreadSet()
			{
				return messagesInThreadSet;
			}

			public void setMessagesInThread(MessagesInThread messagesInThread)
			{
				this.messagesInThreadSet = true;
				this.messagesInThread = messagesInThread;
			}

			@Override
			public void mergeFrom(BarActions other)
			{
				messagesInThread.mergeFrom(other.getMessagesInThread());
			}
		}
		/**
		 * Unlike the fields around it, webviewEvent, tags, prebid, featureEnabled, featureShown
		 * and cacheTtl carry no Set flag, so a merge cannot tell an explicit value from a default.
		 */
		private WebviewEvent webviewEvent = new WebviewEventImpl();
		private MessageFromShortcutConfig messageFromShortcutConfig = new MessageFromShortcutConfigImpl();
		private boolean messageFromShortcutConfigSet = false;
		/**
		 * Defaults to the shared immutable empty list. A list must be assigned before elements can
		 * be added.
		 */
		private List<AccountSettings> accountSettings = Collections.emptyList();
		private boolean accountSettingsSet = false;
		private List<String> tags = Collections.emptyList();
		private Prebid prebid = new PrebidImpl();
		private Boolean featureEnabled = false;
		private Boolean featureShown = false;
		/**
		 * The default TTL is 0L.
		 */
		private Long cacheTtl = 0L;
	}
	/**
	 * serverUrl, deviceId and locale start as null and have no Set flags, so null here means no
	 * value has been assigned.
	 */
	private String serverUrl = null;
	/**
	 * Unlike the list defaults, this starts as a mutable HashMap, so entries can be added without
	 * assigning a new map first.
	 */
	private Map<String, String> extraParams = new HashMap<>();
	private boolean extraParamsSet = false;
	private String deviceId = null;
	private boolean configChanged = false;
	private String locale = null;
	private Config config = new ConfigImpl();
}
