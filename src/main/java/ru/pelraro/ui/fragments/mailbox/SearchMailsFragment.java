/*
 * Runs a mail search screen: the query text plus a tab that picks the matched field (any text,
 * sender, recipient or subject), narrowed by an expandable panel of unread, flagged, attachment,
 * folder, date-range and transaction-category filters. Filter and tab changes go through
 * performSearch, which builds a MailboxSearch from the field text, the selected tab's
 * SearchFactory and the filter fields, stores it in searchQuery and resets the list controller
 * that createController builds around it. While a query is being composed, the result list is
 * dimmed by a reversible animator and a touch interceptor. Data-layer work is posted as
 * FragmentAccessEvent subclasses.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.text.style.CharacterStyle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;
import org.apache.commons.collections4.Transformer;
import org.jetbrains.annotations.NotNull;

import com.my.mail.R;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.data.entities.RecentMailboxSearch;
import ru.pelraro.data.transport.HttpTransportComposite;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.EmptyCallHandler;
import ru.pelraro.logic.content.EmptyCompleteListener;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.MailFeature;
import ru.pelraro.logic.content.MailItem;
import ru.pelraro.logic.content.MailItemListState;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.content.MailItemsHolder;
import ru.pelraro.logic.content.MailListItem;
import ru.pelraro.logic.content.SnackbarUpdater;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.MailsOperationCountEvaluator;
import ru.pelraro.logic.content.impl.SearchAnalyticBase;
import ru.pelraro.logic.design.DesignManager;
import ru.pelraro.logic.folders.BaseMessagesController;
import ru.pelraro.logic.folders.SearchController;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.CustomSearchToolbar;
import ru.pelraro.ui.EditModeListener;
import ru.pelraro.ui.HiddenViewDelegate;
import ru.pelraro.ui.MassOperationsToolBar;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.ToolbarAnimatorFactory;
import ru.pelraro.ui.dialogs.FolderSelectDialog;
import ru.pelraro.ui.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.ui.fragments.adapter.MailItemsAdapter;
import ru.pelraro.ui.fragments.adapter.PeopleSearchSuggestionsAdapter;
import ru.pelraro.ui.fragments.adapter.RecentSearchesAdapter;
import ru.pelraro.ui.fragments.adapter.SectionedListAdapter;
import ru.pelraro.ui.fragments.adapter.SectionedSearchSuggestionsAdapter;
import ru.pelraro.ui.fragments.adapter.SimpleSearchSuggestionsAdapter;
import ru.pelraro.ui.fragments.adapter.mailholders.MailHeaderViewHolder;
import ru.pelraro.ui.fragments.adapter.mailholders.viewholders.ThreadMailItemViewHolderViews;
import ru.pelraro.ui.fragments.view.DarkenLayerTypeProperty;
import ru.pelraro.ui.fragments.view.ExpandableViewGroup;
import ru.pelraro.ui.fragments.view.SlidingTabLayout;
import ru.pelraro.ui.fragments.view.quickactions.QuickActionsAdapter;
import ru.pelraro.ui.fragments.view.toolbar.base.ConfigToolbarConfigurationCreator;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarConfiguration;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarManager;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarManagerFactory;
import ru.pelraro.ui.fragments.view.toolbar.bottom.HiddenViewsIdProvider;
import ru.pelraro.ui.fragments.view.toolbar.hidden.HiddenViewProvider;
import ru.pelraro.ui.fragments.view.toolbar.massoperations.MassOperationsToolBarConfigurator;
import ru.pelraro.ui.fragments.view.toolbar.massoperations.ToolbarConfigurationSearch;
import ru.pelraro.uikit.animation.ToolBarAnimator;
import ru.pelraro.uikit.dialog.DatePeriodPickerDialog;
import ru.pelraro.uikit.view.CheckableLinearLayout;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.D, logTag = "SearchMailsFragment")
public class SearchMailsFragment extends MailsAbstractFragment
		implements BaseMessagesController.OnRefreshControllerCallback, SnackbarHolder,
		ExpandableViewGroup.ExpandableViewListener, SlidingTabLayout.OnTabClickListener, HiddenViewProvider,
		DatePeriodPickerDialog.DatePickerResultHandler {
	/**
	 * Writes the darken on and off debug messages in setDarkenEnabled.
	 */
	private static final Log LOGGER = Log.getLog(SearchMailsFragment.class);

	/**
	 * Bundle keys shared by onSaveInstanceState and restoreState; onCreateView also passes the
	 * fragment arguments to restoreState, so a caller can prefill a search with these same keys.
	 */
	private static final String EXTRA_SELECTED_FOLDER = "extra_selected_folder";
	private static final String EXTRA_SEARCH_QUERY = "extra_search_query";
	private static final String EXTRA_ACTION_BAR_TEXT = "extra_action_bar_text";
	private static final String EXTRA_ADVANCED_SEARCH_VISIBLE = "extra_advanced_search_visible";
	/**
	 * One tag serves both the folder dialog and the transaction category dialog.
	 */
	private static final String DIALOG_TAG = "select_folder_dialog";
	private static final String DATE_PICKER_DIALOG = "date_picker_dialog";
	/**
	 * Read in onCreate only when there is no saved state, so a recreated fragment starts with
	 * useOpenAnimation false.
	 */
	private static final String ARG_USE_OPENING_ANIM = "use_open_animation";
	private static final String EXTRA_BEGIN_DATE = "extra_begin_date";
	private static final String EXTRA_END_DATE = "extra_end_date";
	private static final String EXTRA_SEARCH_TYPE = "extra_search_type";
	private static final String EXTRA_DARKEN = "extra_screen_darken";
	private static final String EXTRA_SELECTED_CATEGORY = "extra_selected_category";
	/**
	 * Sent as the requestFrom value of the start-search analytic event.
	 */
	private static final String FROM_SEARCH_RESULT_LIST = "searchList";
	/**
	 * Found in onCreateView through HiddenViewsIdProvider; null when the id is NO_ID or the found
	 * view is not a PositionableAndHiddenView, and updateMassOperationsToolbar checks for that.
	 */
	@Nullable
	private HiddenViewDelegate.PositionableAndHiddenView mMassOperationsView;

	private View rootView;

	private ExpandableViewGroup advancedSearchView;
	/**
	 * Built lazily by getDarkenAnimator and reused in both directions: start() dims the list,
	 * reverse() undims it.
	 */
	private ObjectAnimator darkenAnimator;
	/**
	 * Built lazily and kept, so the interceptor removed from the RecyclerView is the same object
	 * that was added.
	 */
	private DarkScreenTouchItemInterceptor darkScreenTouchInterceptor;
	/**
	 * Target dim state; setDarkenEnabled returns early when it already matches, so repeated focus,
	 * click and text events do not restart the animation.
	 */
	private boolean darkenEnabled;
	private TextView folderTextView;
	private TextView dateTextView;
	private CheckBox unreadCheckBox;
	private CheckBox flaggedCheckBox;
	private CheckBox withAttachmentsCheckBox;

	private View tabsLayout;
	private SlidingTabLayout tabLayout;
	private CheckableLinearLayout folderLayout;

	private View folderCancelView;
	private View dateCancelView;
	private ImageButton advancedSearchButton;

	private ToolbarManager toolbarManager;
	private CheckableLinearLayout dateLayout;
	private SearchTypeAdapter searchTypeAdapter;
	private SnackbarUpdater snackbarUpdater;

	private CustomSearchToolbar searchToolbar;

	/**
	 * When true, opening and closing run the toolbar expand and collapse animations; onBackPressed
	 * clears it after an orientation change so closing resets the list at once.
	 */
	private boolean useOpenAnimation;
	/**
	 * Set by the first animated closeSearch so later calls do not start the collapse and tab fade
	 * again.
	 */
	private boolean closeAnimationStarted;
	/**
	 * Set by the first global layout in onResume; until then updateEditModeUi leaves the toolbar
	 * icons alone.
	 */
	private boolean toolbarInitialized;

	/**
	 * Last built search, read by createController, the analytics helpers and onSaveInstanceState;
	 * restoreState sets it to null when the bundle has no EXTRA_SEARCH_QUERY.
	 */
	@Nullable
	private MailboxSearch searchQuery;
	/**
	 * The date filter is an interval: both ends set or both null. updateDateField throws for a
	 * half-set pair and hasAdvancedCriteria ignores one.
	 */
	private Date beginDate;
	private Date endDate;
	/**
	 * Null means no folder filter; the folder cancel view clears it.
	 */
	@Nullable
	private MailBoxFolder selectedFolder;
	/**
	 * Null means no category filter; the category cancel view clears it.
	 */
	@Nullable
	private MailItemTransactionCategory selectedCategory;

	/**
	 * One listener instance is shared by the unread, flagged and attachments checkboxes.
	 */
	private final AdvancedSearchCheckboxListener checkboxListener = new AdvancedSearchCheckboxListener();
	/**
	 * Remembers the last reported search so the start event is sent only when the search changes.
	 */
	private final StartSearchAnalytic startSearchAnalytic = new StartSearchAnalytic();

	/**
	 * Given to the toolbar as its collapse animation listener in onResume; it resets the list when
	 * the collapse ends.
	 */
	private Animator.AnimatorListener revertAnimationListener = new RevertAnimationListener();
	/**
	 * Filled by setSearchSuggestions when the suggestion request completes; null until then, which
	 * showRecentSearchesDropDown checks for recentSearches.
	 */
	private List<PeopleSearchSuggestion> peopleSuggestions;
	private List<RecentMailboxSearch> recentSearches;
	private View transactionCategoryCancelView;
	private CheckableLinearLayout transactionCategoryLayout;
	private TextView transactionCategoryTextView;

	/**
	 * Starts with an empty text search so searchQuery is non-null until restoreState or
	 * performSearch replaces it.
	 */
	public SearchMailsFragment() {
		searchQuery = MailboxSearch.createSearchForText("");
	}

	/**
	 * Navigation button. In edit mode it goes through the adapter's deselectAll(). Otherwise it
	 * collapses an open advanced panel and arms advancedSearchListener, so the search closes only
	 * once the panel has fully collapsed. With the panel already closed, it closes the search at
	 * once.
	 */
	private View.OnClickListener toolbarNavigationListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isEditMode()) {
				getAdapter().deselectAll();
			} else {
				if (advancedSearchView.isExpanded()) {
					advancedSearchView.collapse();
					advancedSearchView.setListener(advancedSearchListener);
				} else {
					closeSearch();
				}
				hideKeyboard();
			}
		}
	};

	/**
	 * Registered only by the navigation button; an offset of exactly 0 means the panel is fully
	 * collapsed, and only then is the search closed.
	 */
	private ExpandableViewGroup.ExpandableViewListener advancedSearchListener = new ExpandableViewGroup.ExpandableViewListener() {
		@Override
		public void onSlideOffsetChanged(float slideOffset) {
			if (slideOffset == 0) {
				closeSearch();
			}
		}
	};

	/**
	 * Given to the toolbar as its external end listener in onResume, so it runs after the expand
	 * animation. The isAdded check skips the UI work when the fragment was detached before the
	 * animation ended.
	 */
	private final AnimatorListenerAdapter animationEndListener = new AnimatorListenerAdapter() {
		@Override
		public void onAnimationEnd(Animator animation) {
			if (isAdded()) {
				updateEditModeUi(isEditMode(), true);
				showRecentSearchesDropDown();
			}
		}
	};

	@Override
	public void onDataLoaded(Object data) {
		// Loaded data reaching this callback is cast to a holder of MailMessage items before being
		// handed to onMailsLoaded.
		onMailsLoaded((MailItemsHolder<MailMessage>) data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so the framework calls onCreateOptionsMenu for this fragment.
		setHasOptionsMenu(true);
		if (getArguments() != null && savedInstanceState == null) {
			useOpenAnimation = getArguments().getBoolean(ARG_USE_OPENING_ANIM, false);
		}
		if (useOpenAnimation) {
			// Zero enter and exit animations suppress the activity transition, leaving the toolbar
			// expand animation started in onResume as the only opening effect.
			getActivity().overridePendingTransition(0, 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The order below matters: setupToolbar creates toolbarManager, which initViews reads, and
		// initTabs creates searchTypeAdapter, which restoreState needs.
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		setupToolbar();

		initViews();
		updateFeatureVisibility();
		initTabs();

		toolbarManager.applyStyle();
		// Snackbars are placed in the coordinator layout and tied to the mass-operations toolbar
		// id.
		snackbarUpdater = new SnackbarUpdater((ViewGroup) rootView.findViewById(R.id.coordinator_layout), inflater, getContext(),
				R.id.search_mass_operations_toolbar);

		final Bundle startupState;
		// Saved state takes precedence over the arguments; both are read with the same keys.
		if (savedInstanceState != null) {
			startupState = savedInstanceState;
		} else {
			startupState = getArguments();
		}
		if (startupState != null) {
			restoreState(startupState);
		}
		// Listeners are bound after restoreState, so the checkbox states it restores do not
		// trigger performSearch through checkboxListener.
		bindListeners();

		initSearchField();

		loadSearchSuggestions();

		bindRefreshListener();
		if (rootView != null) {
			// The provider may return NO_ID, in which case findHiddenView returns null and the bar
			// is left unset.
			int hiddenViewId = new HiddenViewsIdProvider(getContext()).getHiddenViewId(this, null, null);
			mMassOperationsView = findHiddenView(rootView, hiddenViewId);
			if(mMassOperationsView != null) {
				mMassOperationsView.setExtraDataSupplier((MassOperationsToolBarConfigurator.ExtraDataSupplier) null);
				mMassOperationsView.setActionsCallback(new MassOperationsToolbarListener());
			}
		}
		return rootView;
	}

	private void setupToolbar() {
		// Making the toolbar the support action bar routes its navigation button to
		// onOptionsItemSelected as android.R.id.home.
		searchToolbar = (CustomSearchToolbar) rootView.findViewById(R.id.toolbar);
		((AppCompatActivity) getActivity()).setSupportActionBar(searchToolbar);
		// The configuration chosen here supplies the menu and the icons used by initViews,
		// onCreateOptionsMenu and the edit-mode icon switch.
		final ToolbarConfiguration toolbarConfiguration = new ConfigToolbarConfigurationCreator(getContext()).createToolbarConfiguration();
		toolbarManager = new ToolbarManagerFactory(getContext()).createSupportManager(getActivity(), toolbarConfiguration, searchToolbar);
		getSearchToolbar().inflateMenu(toolbarConfiguration.getMailsSearchMenu());
		toolbarManager.onViewAttached(rootView.findViewById(R.id.toolbar_divider));
		toolbarManager.onViewDetached(rootView);
	}

	private void initViews() {
		advancedSearchButton = (ImageButton) rootView.findViewById(R.id.advanced_search);
		// This drop-down icon is the one onSlideOffsetChanged rotates as the panel opens.
		final int searchIcon = toolbarManager.getConfiguration().getDropDownIcon();
		advancedSearchButton.setImageResource(searchIcon);
		advancedSearchView = (ExpandableViewGroup) rootView.findViewById(R.id.advanced_search_view);
		unreadCheckBox = (CheckBox) rootView.findViewById(R.id.unread);
		flaggedCheckBox = (CheckBox) rootView.findViewById(R.id.flagged);
		withAttachmentsCheckBox = (CheckBox) rootView.findViewById(R.id.with_attachments);

		folderTextView = (TextView) rootView.findViewById(R.id.folder);
		folderLayout = (CheckableLinearLayout) rootView.findViewById(R.id.folder_layout);
		folderCancelView = rootView.findViewById(R.id.folder_cancel);

		dateLayout = (CheckableLinearLayout) rootView.findViewById(R.id.date_layout);
		dateTextView = (TextView) rootView.findViewById(R.id.date);
		dateCancelView = rootView.findViewById(R.id.date_cancel);

		initTransactionCategoryViews();
	}

	private void initTransactionCategoryViews() {
		transactionCategoryTextView = (TextView) rootView.findViewById(R.id.transaction_category_field);
		transactionCategoryLayout = (CheckableLinearLayout) rootView.findViewById(R.id.transaction_category_layout);
		transactionCategoryCancelView = rootView.findViewById(R.id.transaction_category_cancel);
	}

	private void bindListeners() {
		advancedSearchButton.setOnClickListener(new ToggleAdvancedSearchListener());
		advancedSearchView.setListener(this);
		unreadCheckBox.setOnCheckedChangeListener(checkboxListener);
		flaggedCheckBox.setOnCheckedChangeListener(checkboxListener);
		withAttachmentsCheckBox.setOnCheckedChangeListener(checkboxListener);
		folderLayout.setOnClickListener(new FolderFieldClickListener());
		folderCancelView.setOnClickListener(new FolderCancelClickListener());
		dateLayout.setOnClickListener(new DateFieldClickListener());
		dateCancelView.setOnClickListener(new DateCancelClickListener());
		bindTransactionCategoryListeners();
	}

	private void bindTransactionCategoryListeners() {
		transactionCategoryLayout.setOnClickListener(new TransactionCategoryClickListener());
		transactionCategoryCancelView.setOnClickListener(new TransactionCategoryCancelClickListener());
	}

	private void updateFeatureVisibility() {
		// A clickable panel consumes taps on its empty areas instead of letting them reach the
		// list beneath.
		advancedSearchView.setClickable(true);
		final CommonDataManager dataManager = Locator.from(getActivity()).locate(CommonDataManager.class);
		final boolean expandingSearch = dataManager.getMailboxContext().hasFeature(MailFeature.advancedSearchFeature);
		updateTransactionCategoryVisibility();
		// Without the advanced search feature only the attachments row is hidden; the transaction
		// category row is handled by updateTransactionCategoryVisibility.
		if (!expandingSearch) {
			rootView.findViewById(R.id.with_attachments_parent).setVisibility(View.GONE);
		}
	}

	private void updateTransactionCategoryVisibility() {
		CommonDataManager dataManager = Locator.from(getActivity()).locate(CommonDataManager.class);
		final boolean getTransactionsInfo = dataManager.getMailboxContext().hasFeature(MailFeature.transactionCategorySearchFeature);
		ConfigurationRepository configRepo = Locator.from(getContext()).locate(ConfigurationRepository.class);
		// The category container is made visible only when the MESSAGES_SEARCH strategy name is in
		// the new API config list and the category feature is on; otherwise its visibility is left
		// as the layout sets it.
		if (configRepo.getConfiguration().getNewApiConfig()
				.contains(HttpTransportComposite.ResolveTransportStrategy.MESSAGES_SEARCH.name()) && getTransactionsInfo) {
			rootView.findViewById(R.id.transaction_category_container).setVisibility(View.VISIBLE);
		}
	}

	private void updateMassOperationsToolbar(boolean hasItems, boolean hasUnreadItems) {
		if (mMassOperationsView != null) {
			// The bar configuration is rebuilt on every call from the current edit mode and unread
			// state; hasItems fills two setup parameters.
			ru.pelraro.ui.fragments.view.toolbar.massoperations.ToolbarConfiguration toolbarConfiguration = new ToolbarConfigurationSearch()
					.setAlternate(isEditMode())
					.applyContent(getConfiguration(), hasUnreadItems);
			mMassOperationsView.setup(getToolbarAnimator(), isLoginHintEnabled(),
					hasItems, hasItems, toolbarConfiguration);
		}
	}

	private boolean isLoginHintEnabled() {
		// Tied to the search mass-operations flag; onResume also uses it to decide whether to send
		// the toolbar-shown event.
		return getConfiguration().isSearchMassOperationsEnabled();
	}

	private Configuration getConfiguration() {
		return ConfigurationRepository.getInstance(getContext()).getConfiguration();
	}

	@Nullable
	private ToolBarAnimator getToolbarAnimator() {
		// The host activity is expected to implement ToolbarAnimatorFactory; returns null once the
		// fragment is detached.
		return getActivity() != null ? (((ToolbarAnimatorFactory) getActivity()).getToolBarAnimator()) : null;
	}

	private void setAdvancedSearchVisible(boolean visible) {
		// Both branches animate; restoreState uses expandImmediately instead so a restored panel
		// opens without animation.
		if (visible) {
			advancedSearchView.expand();
		} else {
			advancedSearchView.collapse();
		}
	}

	CustomSearchToolbar getSearchToolbar() {
		return searchToolbar;
	}

	private void restoreState(Bundle savedInstanceState) {
		// First the separately saved fields are read; if a query is present, its own folder, dates
		// and category override them further down.
		selectedCategory = (MailItemTransactionCategory)savedInstanceState.getSerializable(EXTRA_SELECTED_CATEGORY);
		selectedFolder = (MailBoxFolder) savedInstanceState.getSerializable(EXTRA_SELECTED_FOLDER);
		beginDate = (Date) savedInstanceState.getSerializable(EXTRA_BEGIN_DATE);
		endDate = (Date) savedInstanceState.getSerializable(EXTRA_END_DATE);
		// TEXT is the default when the key is missing; an unknown name makes valueOf throw
		// IllegalArgumentException.
		final String searchTypeName = savedInstanceState.getString(EXTRA_SEARCH_TYPE, SearchType.TEXT.toString());
		final SearchType lastSearchType = SearchType.valueOf(searchTypeName);
		// Enum constants compare by ordinal and values() is in ordinal order, so the binary search
		// returns the ordinal, e.g. "TO" gives index 2, the tab position of TO.
		int index = Arrays.binarySearch(SearchType.values(), lastSearchType);
		searchTypeAdapter.setSelectedPosition(index);
		// A bundle without this key sets searchQuery to null, and the field, checkbox and filter
		// refresh below is skipped.
		searchQuery = (MailboxSearch) savedInstanceState.getSerializable(EXTRA_SEARCH_QUERY);

		if (savedInstanceState.getBoolean(EXTRA_ADVANCED_SEARCH_VISIBLE)) {
			advancedSearchView.expandImmediately();
		}
		// Seeding the analytic with the restored search stops updateSearch from reporting it again
		// as a newly started search.
		startSearchAnalytic.setSearch(searchQuery);
		if (searchQuery != null) {
			String caption = savedInstanceState.getString(EXTRA_ACTION_BAR_TEXT);
			// Arguments usually carry no caption, so the text is taken from the query by the
			// current tab's factory, e.g. getFrom() on the FROM tab.
			if (caption == null) {
				caption = getCurrentSearchFactory().extractSearchString(searchQuery);
			}
			getSearchField().setText(caption);
			// A null Boolean in the query means the filter was not set and leaves the box
			// unchecked.
			unreadCheckBox.setChecked(searchQuery.getUnread() == null ? false : searchQuery.getUnread());
			flaggedCheckBox.setChecked(searchQuery.getFlagged() == null ? false : searchQuery.getFlagged());
			withAttachmentsCheckBox.setChecked(searchQuery.getWithAttachments() == null ? false : searchQuery.getWithAttachments());
			selectedFolder = searchQuery.getMailBoxFolder();
			beginDate = searchQuery.getBeginDate() == null ? null : searchQuery.getBeginDate().getDate();
			endDate = searchQuery.getEndDate() == null ? null : searchQuery.getEndDate().getDate();
			selectedCategory = searchQuery.getTransactionCategory();

			updateFolderField();
			updateDateField();
			updateAdvancedSearchButton();
			updateTransactionCategoryField();
		}
	}

	private void updateDateField() {
		// Example: begin and end on the same day of the current year give one date without a year;
		// begin last year and end this year set showYear and print both dates in the short format
		// joined by " - ". Date.getYear is only compared for equality.
		if (beginDate == null && endDate == null) {
			dateTextView.setText(R.string.advanced_search_empty_field);
			dateCancelView.setVisibility(View.INVISIBLE);
			dateLayout.setChecked(false);
		} else if (beginDate != null && endDate != null) {
			Date currentDate = new Date();
			boolean showYear = beginDate.getYear() != currentDate.getYear() || endDate.getYear() != currentDate.getYear();
			if (beginDate.equals(endDate)) {
				dateTextView.setText(formatDate(beginDate, showYear));
			} else {
				dateTextView.setText(formatDate(beginDate, showYear) + " - " + formatDate(endDate, showYear));
			}
			dateLayout.setChecked(true);
			dateCancelView.setVisibility(View.VISIBLE);
		} else {
			// Reached only when exactly one end is set; onDatePeriodSelected and the date cancel
			// view always set or clear both.
			throw new IllegalStateException("please use only interval");
		}
	}

	private void updateAdvancedSearchButton() {
		advancedSearchButton.setSelected(hasAdvancedCriteria());
	}

	private String formatDate(Date date, boolean showYear) {
		// With showYear the locale's short numeric date including the year is used; otherwise both
		// dates are in the current year and DateUtils prints the date without the year.
		if (showYear) {
			return SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT).format(date);
		}
		return DateUtils.formatDateRange(getActivity(), date.getTime(), date.getTime(), DateUtils.FORMAT_SHOW_DATE);
	}

	private void updateFolderField() {
		// Field text, cancel icon and checked look all follow selectedFolder, so any change to it
		// must be followed by this call.
		if (selectedFolder == null) {
			folderTextView.setText(R.string.advanced_search_empty_field);
		} else {
			folderTextView.setText(selectedFolder.getName(getActivity()));
		}
		folderCancelView.setVisibility(selectedFolder == null ? View.INVISIBLE : View.VISIBLE);
		folderLayout.setChecked(selectedFolder != null);
	}

	private void updateTransactionCategoryField() {
		// If a selected category has no TransactionInfo, the previous text stays while the cancel
		// icon and checked look still show a selection.
		if (selectedCategory == null) {
			transactionCategoryTextView.setText(R.string.advanced_search_empty_field);
		} else {
			final MailItemTransactionCategory.TransactionInfo transactionInfo = selectedCategory.getTransactionInfo();
			if (transactionInfo != null) {
				transactionCategoryTextView.setText(transactionInfo.getTitleRes());
			}
		}
		transactionCategoryCancelView.setVisibility(selectedCategory == null ? View.INVISIBLE : View.VISIBLE);
		transactionCategoryLayout.setChecked(selectedCategory != null);
	}

	private void initTabs() {
		// Tabs come from SearchType in enum order; a tab's position equals its constant's ordinal,
		// and clicks arrive in onTabClick.
		tabLayout = (SlidingTabLayout) rootView.findViewById(R.id.tabs);
		tabsLayout = rootView.findViewById(R.id.tabs_layout);
		searchTypeAdapter = new SearchTypeAdapter();
		tabLayout.setCustomTabView(R.layout.tab_item, R.id.text);
		tabLayout.setCustomTabColorizer(new SimpleColorizer());
		tabLayout.setAdapter(searchTypeAdapter);
		tabLayout.setOnTabClickListener(this);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// With saved state, restoreState runs again here after onCreateView already ran it, this
		// time with listeners bound.
		if(savedInstanceState != null) {
			restoreState(savedInstanceState);
		}

		final SwipeRefreshLayout swipeRefreshLayout = getSwipeRefreshLayout();
		// Pull-to-refresh stays off until FromDarkToLightAnimationListener enables it at the end
		// of an undimming animation.
		swipeRefreshLayout.setEnabled(false);
		// Runs the search for the restored or initial state before the dim state is decided.
		performSearch();
		if (savedInstanceState != null) {
			boolean darkenScreenEnabled = savedInstanceState.getBoolean(EXTRA_DARKEN);
			setDarkenEnabled(darkenScreenEnabled);
		} else {
			// A fresh screen dims when there is no query text, e.g. the constructor's empty search
			// or a null query from the arguments turns dimming on.
			setDarkenEnabled(searchQuery == null || TextUtils.isEmpty(searchQuery.getSearchText()));
		}
	}

	@Override
	public void onItemClick(MailHeaderViewHolder<ThreadMailItemViewHolderViews, ? extends MailItem<?>> holder) {
		super.onItemClick(holder);
		// The click analytic is sent only when a query exists; the base class handles the click
		// itself first.
		if (searchQuery != null) {
			new SearchResultListClickAnalytic(searchQuery).sendClickAnalytic(getContext());
		}
	}

	@Override
	protected int getListTopOffset() {
		// The list content starts below the search type tabs.
		return super.getListTopOffset() + tabsLayout.getHeight();
	}

	/**
	 * Suggestions are requested only when the MailFeature.searchSuggestionsFeature flag is on. The result arrives
	 * asynchronously through setSearchSuggestions.
	 */
	void loadSearchSuggestions() {
		if (getDataManager().getMailboxContext().hasFeature(MailFeature.searchSuggestionsFeature)) {
			getAccessorComponent().postEvent(new GetSearchSuggestsEvent(this));
		}
	}

	private void setSearchSuggestions(@NonNull List<PeopleSearchSuggestion> suggestions, @NonNull List<RecentMailboxSearch> recentSearches) {
		// Without an activity the lists are only stored; the suggestion adapter is built here only
		// while attached.
		peopleSuggestions = suggestions;
		this.recentSearches = recentSearches;
		if (getActivity() != null) {
			updateSuggestionsAdapter();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// An expanded toolbar uses the base class menu; a collapsed one gets the configured search
		// menu.
		if (getSearchToolbar().isExpanded()) {
			super.onCreateOptionsMenu(menu, inflater);
		} else {
			inflater.inflate(toolbarManager.getConfiguration().getMailsSearchMenu(), menu);
		}
	}

	@Override
	public String buildTitle(int totalCount, int selectedCount) {
		// The title shows only the selected count.
		return getString(R.string.selected, selectedCount);
	}

	@Override
	protected void onFolderLoaded(MailBoxFolder folder) {
		// The title is the fixed search title whatever folder was loaded.
		setActionBarTitle(getString(R.string.mapp_search_letters));
	}

	@Override
	protected ToolbarManager getToolbarManager() {
		return toolbarManager;
	}

	@Override
	public boolean isDataLoaded() {
		return getDataManager().isArchiveEnabled();
	}

	private int getFolderFilterIndex() {
		// Defaults to 0 when the argument is missing.
		return getArguments().getInt("extra_folder_filter_index", 0);
	}

	private MailBoxFolder getArgumentsFolder() {
		// The folder is passed to the toolbar in onResume along with the filter index.
		return (MailBoxFolder) getArguments().getSerializable("extra_folder");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home in edit mode restores the archive navigation icon when the adapter's isMultiSelect() check is
		// false. Outside edit mode, home reruns the search.
		if (item.getItemId() == android.R.id.home) {
			if (isEditMode()) {
				super.onOptionsItemSelected(item);
				if (!getAdapter().isMultiSelect()) {
					int archiveIcon = toolbarManager.getConfiguration().getSearchIcon();
					getSearchToolbar().setNavigationIcon(archiveIcon);
				}
			} else {
				performSearch();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void initSearchField() {
		// Focus, tap and text changes all turn dimming on; a suggestion click runs the search.
		getSearchField().setSelectAllOnFocus(false);
		getSearchField().setOnFocusChangeListener(new SearchFocusChangedLister());
		getSearchField().setOnItemClickListener(new SuggestClickListener());
		getSearchField().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setDarkenEnabled(true);
			}
		});
		addSearchTextWatcher();

		getSearchField().setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Fires for the IME search action or for any key-down event such as a hardware
				// Enter; the event is null for plain IME actions, so it is checked before use.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
					performSearch();
					// Refreshes the mass-operations bar from the adapter right after starting the
					// search.
					updateMassOperationsToolbar(getAdapter().getItemCount() > 0, hasUnreadItems());
					// With the panel open the start analytic waits until
					// ToggleAdvancedSearchListener closes it.
					if (!isAdvancedSearchVisible()) {
						startSearchAnalytic.updateSearch(getContext(), searchQuery);
					}
					getSearchField().dismissDropDown();
					hideKeyboard();
					return true;
				}
				return false;
			}
		});
		// An empty field gets focus with the cursor at the start so the user can type at once.
		if (getSearchField().getText().length() == 0) {
			getSearchField().requestFocus();
			getSearchField().setSelection(0);
		}
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getSearchField().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void addSearchTextWatcher() {
		getSearchField().addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any edit dims the list and strips styling, such as spans carried in by pasted or
				// suggested text.
				setDarkenEnabled(true);
				removeSpans(s);
			}
		});
	}

	private void removeSpans(Spannable s) {
		// strips any styling spans from the typed text
		CharacterStyle spans[] = s.getSpans(0, s.length(), CharacterStyle.class);
		for (CharacterStyle span : spans) {
			s.removeSpan(span);
		}
	}

	public void setDarkenEnabled(boolean enable) {
		// Example: focusing the field enables dimming, so start() runs 1.0 to 0.4 and the
		// light-to-dark listener adds the touch interceptor; the first touch on the list then
		// disables it, reverse() runs back to 1.0 and the dark-to-light listener removes the
		// interceptor at the end.
		if (darkenEnabled == enable) {
			return; // nothing to do
		}

		darkenEnabled = enable;
		ObjectAnimator objectAnimator = getDarkenAnimator();
		if (darkenEnabled) {
			LOGGER.d("Darken enabled");
			// Each call adds a one-shot listener that removes itself on end or cancel, so
			// listeners from earlier runs do not fire again.
			objectAnimator.addListener(new FromLightToDarkAnimationListener());
			objectAnimator.start();
		} else {
			LOGGER.d("Darken disabled");
			objectAnimator.addListener(new FromDarkToLightAnimationListener());
			objectAnimator.reverse();
		}
	}

	private ObjectAnimator getDarkenAnimator() {
		if (darkenAnimator == null) {
			// Animates DarkenLayerTypeProperty on the RecyclerView from 1.0 to 0.4 over the
			// platform short animation time.
			darkenAnimator = ObjectAnimator.ofFloat(getRecyclerView(), new DarkenLayerTypeProperty(), 1.0f, 0.4f);
			int duration = getResources().getInteger(android.R.integer.config_shortAnimTime);
			darkenAnimator.setDuration(duration);
		}
		return darkenAnimator;
	}

	private RecyclerView.OnItemTouchListener getDarkScreenTouchInterceptor() {
		if (darkScreenTouchInterceptor == null) {
			darkScreenTouchInterceptor = new DarkScreenTouchItemInterceptor();
		}
		return darkScreenTouchInterceptor;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The toolbar-shown event is tied to the same flag as the mass-operations bar hint.
		if (isLoginHintEnabled()) {
			sendAnalyticToolbarShown();
		}

		final CustomSearchToolbar searchToolbar = getSearchToolbar();
		// Setup waits for a global layout so the toolbar has its size before the expand animation;
		// toolbarInitialized makes the setup run only once per fragment instance.
		searchToolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (!toolbarInitialized) {
					toolbarInitialized = true;
					CustomSearchToolbar toolbar = getSearchToolbar();
					toolbar.setTitle("");
					toolbar.setFolder(getArgumentsFolder(), getFolderFilterIndex());
					toolbar.setBackIcon(getToolbarDrawable());
					toolbar.setCollapseAnimationListener(revertAnimationListener);
					toolbar.setCancelClickListener(toolbarNavigationListener);
					toolbar.setExternalEndListener(animationEndListener);
					// The left offset comes from an intent extra and is -1 when absent; with
					// useOpenAnimation false the expand is not animated.
					toolbar.animateExpand(useOpenAnimation, getSearchViewLeftOffset());
					toolbar.setSearchMode(isEditMode());
					animateTabsAppearance();
					// The outer searchToolbar variable refers to the same toolbar as
					// getSearchToolbar(), so this removes the listener from the tree it was added
					// to.
					searchToolbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			}
		});
	}

	private int getSearchViewLeftOffset() {
		return getActivity().getIntent().getIntExtra("extra_search_view_left_offset", -1);
	}

	private void animateTabsAppearance() {
		tabsLayout.setAlpha(0);
		// Tabs fade in over the toolbar's fade duration alongside the toolbar expand.
		tabsLayout.animate().alpha(1).setDuration(getSearchToolbar().getFadeDuration()).start();
	}

	@Override
	public boolean onBackPressed() {
		// Back is consumed in every case: the open panel closes first, then edit mode ends, and
		// only then is the search closed.
		if (isAdvancedSearchVisible()) {
			setAdvancedSearchVisible(false);
			return true;
		}

		int realOrientation = ((BaseMailActivity) getActivity()).getOrientation();
		final int arrivalOrientation = getActivity().getIntent().getIntExtra("extra_prev_orientation", 0);
		// An arrival orientation of 0 means the extra was absent; a rotated screen skips the close
		// animation because its offsets no longer match.
		if (realOrientation != arrivalOrientation && arrivalOrientation != 0) {
			useOpenAnimation = false;
		}

		final CustomSearchToolbar searchToolbar = getSearchToolbar();
		if (isEditMode()) {
			searchToolbar.setSearchMode(false);
			cancelMetaThreadEdit();
			return true;
		}

		closeSearch();
		return true;
	}

	private void closeSearch() {
		// Without the open animation the list resets at once; with it, the toolbar collapses and
		// RevertAnimationListener resets the list when the collapse ends.
		if (!useOpenAnimation) {
			getListener().onListReset();
		} else if (!closeAnimationStarted) {
			closeAnimationStarted = true;
			getSearchToolbar().collapse(useOpenAnimation, getSearchViewLeftOffset());
			tabsLayout.animate().alpha(0).setDuration(getSearchToolbar().getCancelFadeDuration()).start();
		}
	}

	private AutoCompleteTextView getSearchField() {
		return getSearchToolbar().getSearchInput();
	}

	private boolean hasSearchCriteria() {
		// Whitespace-only text is not a criterion, e.g. "  " with no filters takes the
		// blank-search branch of performSearch.
		return !TextUtils.isEmpty(getSearchField().getText().toString().trim()) || hasAdvancedCriteria();
	}

	private boolean hasAdvancedCriteria() {
		// Dates count only as a full interval; a single set end does not make the search advanced.
		return unreadCheckBox.isChecked()
				|| flaggedCheckBox.isChecked()
				|| withAttachmentsCheckBox.isChecked()
				|| selectedFolder != null
				|| (beginDate != null && endDate != null)
				|| selectedCategory != null;
	}


	@Analytics
	@Override
	public void onStart() {
		super.onStart();
		Context context = getActivity();
		Map<String, String> params = new LinkedHashMap<>();
		// Analytics are skipped whenever the activity is a DummyContext; the same check guards
		// every log call here.
		if (!(context instanceof DummyContext))
			AnalyticsLogger.getEventLogger(context).log("Search_View", params);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void performSearch() {
		// Edit mode is left before a new search so selections made on the old results are dropped.
		if (isEditMode()) {
			updateEditModeUi(false, true);
			cancelMetaThreadEdit();
		}
		if (hasSearchCriteria()) {
			// The local and server search traces start after the search has been built and posted.
			startSearch();
			PerformanceMonitor performanceMonitor = PerformanceMonitor.fromContext(getContext().getApplicationContext());
			performanceMonitor.getSearchLocalTrace().start();
			performanceMonitor.getSearchServerTrace().start();
		} else {
			// Without any criterion the query becomes an empty-text search and the controller is
			// reset with it.
			searchQuery = new MailboxSearch.Builder().setSearchText("").build();
			resetController();
		}
		// Runs after either branch.
		updateCounterForFolder();
	}

	@Analytics
	private void startSearch() {
		// With the panel open, focus, keyboard and dimming are kept so the user can keep editing
		// filters.
		if (!advancedSearchView.isExpanded()) {
			getSearchField().clearFocus();
			getSearchField().setSelection(getSearchField().getText().length());
			hideKeyboard();

			setDarkenEnabled(false);
		}
		// createController reads searchQuery, so it is assigned before resetController.
		searchQuery = createSearch();
		applySearchToDesign();
		resetController();
		Context context = getActivity();
		// SaveSearchResult skips queries with blank text, so only text searches become recent
		// searches.
		getAccessorComponent().postEvent(new SaveSearchResult(this, searchQuery));
		Map<String, String> params = new LinkedHashMap<>();
		params.put("Event", String.valueOf("Results"));
		params.put("Type", String.valueOf(getCurrentType()));
		if (!(context instanceof DummyContext))
			AnalyticsLogger.getEventLogger(context).log("Search_Event", params);
	}

	private void applySearchToDesign() {
		DesignManager designManager = Locator.from(getContext()).locate(DesignManager.class);
		// Only non-empty text is passed, trimmed, to DesignManager.onSecretPhraseEntered.
		if (searchQuery != null && !TextUtils.isEmpty(searchQuery.getSearchText())) {
			designManager.onSecretPhraseEntered(searchQuery.getSearchText().trim());
		}
	}

	private SearchFactory getCurrentSearchFactory() {
		// The selected tab position is used directly as an index into SearchType.values().
		return SearchType.values()[searchTypeAdapter.getSelectedPosition()].mSearchFactory;
	}

	private MailboxSearch createSearch() {
		SearchFactory searchFactory = getCurrentSearchFactory();
		MailboxSearch.Builder builder = searchFactory.createSearchBuilder(getSearchField().getText().toString().replace("\u00AD",""));
		applyUnread(builder);
		applyFlagged(builder);
		applyWithAttachments(builder);
		applyDates(builder);
		applyFolder(builder);
		applyTransactionCategory(builder);
		return builder.build();
	}

	private void applyTransactionCategory(MailboxSearch.Builder builder) {
		builder.setTransactionCategory(selectedCategory);
	}

	private void applyFolder(MailboxSearch.Builder builder) {
		builder.setFolder(selectedFolder);
	}

	private void applyDates(MailboxSearch.Builder builder) {
		builder.setBeginDate(beginDate);
		builder.setEndDate(endDate);
	}

	private void applyWithAttachments(MailboxSearch.Builder builder) {
		// Unchecked boxes leave the builder untouched rather than setting false; the same holds
		// for flagged and unread below.
		if (withAttachmentsCheckBox.isChecked()) {
			builder.setWithAttachments();
		}
	}

	private void applyFlagged(MailboxSearch.Builder builder) {
		if (flaggedCheckBox.isChecked()) {
			builder.setFlagged(true);
		}
	}

	private void applyUnread(MailboxSearch.Builder builder) {
		if (unreadCheckBox.isChecked()) {
			builder.setUnread(true);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Both the whole query and its parts are saved; restoreState prefers the query's parts
		// when the query is present.
		outState.putSerializable(EXTRA_SEARCH_QUERY, searchQuery);
		outState.putString(EXTRA_SEARCH_TYPE, SearchType.values()[searchTypeAdapter.getSelectedPosition()].toString());
		outState.putSerializable(EXTRA_SELECTED_FOLDER, selectedFolder);
		// The raw field text is saved so unsubmitted typing survives recreation.
		outState.putString(EXTRA_ACTION_BAR_TEXT, getSearchField().getText().toString());
		outState.putSerializable(EXTRA_BEGIN_DATE, beginDate);
		outState.putSerializable(EXTRA_END_DATE, endDate);
		outState.putBoolean(EXTRA_ADVANCED_SEARCH_VISIBLE, isAdvancedSearchVisible());
		outState.putBoolean(EXTRA_DARKEN, darkenEnabled);
		outState.putSerializable(EXTRA_SELECTED_CATEGORY, selectedCategory);
		super.onSaveInstanceState(outState);
	}

	private boolean isAdvancedSearchVisible() {
		return advancedSearchView.isExpanded();
	}

	@Override
	protected BaseMessagesController<?, ?, ?> createController() {
		EditModeMailsSearchController searchController = new EditModeMailsSearchController(this);
		// The controller is built around the current searchQuery and this fragment's folder id,
		// with an edit-mode controller tied to this fragment.
		BaseMessagesController controller = new SearchController(this, getSwipeRefreshLayout(), this,
				this, searchQuery, searchController, this, getFolderId());
		BaseMailMessagesAdapter messagesAdapter = controller.getAdapter();
		// Only a MailItemsAdapter gets this fragment as its external item click listener, which
		// leads to onItemClick.
		if (messagesAdapter instanceof MailItemsAdapter) {
			((MailItemsAdapter) messagesAdapter).setExternalItemClickListener(this);
		}
		controller.getAdapter().setActionsFactory(getActionsFactory());
		return controller;
	}

	@Override
	protected void onEditModeEnabled(@Nullable EnablingEditModeReason reason, boolean show) {
		// A null reason skips only the logging; the UI update still runs.
		if (reason != null) {
			logEnableEditMode(reason);
		}
		updateEditModeUi(true, show);
	}

	@Override
	protected void onEditModeDisabled(@Nullable DisablingEditModeReason reason, boolean show) {
		// A null reason skips only the logging; the UI update still runs.
		if (reason != null) {
			logDisableEditMode(reason);
		}
		updateEditModeUi(false, show);
	}

	/**
	 * Toolbar icons are switched only after the first-layout initialization, and only while the
	 * toolbar's isExpanded() check is true. The mass-operations toolbar and the activity are always
	 * notified.
	 */
	private void updateEditModeUi(boolean editModeEnabled, boolean show) {
		final CustomSearchToolbar toolbar = getSearchToolbar();
		// The adapter events service is switched first, so isEditMode() below reflects the new
		// state.
		getAdapterEventsService().setEditMode(editModeEnabled, show);
		boolean anyItems = getAdapter().getItemCount() > 0;
		updateMassOperationsToolbar(anyItems, hasUnreadItems());
		if (toolbarInitialized && getSearchToolbar().isExpanded()) {
			toolbar.setSearchMode(isEditMode());
			if (isEditMode()) {
				int searchIcon = getToolbarManager().getConfiguration().getUpIcon();
				getSearchToolbar().setNavigationIcon(searchIcon);
				getSearchToolbar().getNavigationView().setVisibility(View.VISIBLE);
				updateActionBarTitle();
			} else {
				int archiveIcon = toolbarManager.getConfiguration().getSearchIcon();
				getSearchToolbar().setNavigationIcon(archiveIcon);
			}
		}
		if (isEditMode()) {
			refreshAdapter();
		}

		if (getActivity() instanceof EditModeListener) {
			((EditModeListener) getActivity()).onEditModeChanged(editModeEnabled);
		}
	}

	private void updateSuggestionsAdapter() {
		FragmentActivity activity = getActivity();
		// The sectioned adapter gets the people suggestions, while its people section gets an
		// empty list.
		SectionedSearchSuggestionsAdapter sectionedAdapter = new SectionedSearchSuggestionsAdapter(
				activity, peopleSuggestions, getDataManager().getMailboxContext());
		// The recent searches section has no header; the people and in-letters sections follow in
		// that order.
		sectionedAdapter.addSection(new SectionedListAdapter.Section(
				new RecentSearchesAdapter(activity, recentSearches)));
		sectionedAdapter.addSection(new SectionedListAdapter.Section(
				getResources().getString(R.string.search_suggestions_people),
				new PeopleSearchSuggestionsAdapter(activity, new ArrayList<PeopleSearchSuggestion>())));
		sectionedAdapter.addSection(new SectionedListAdapter.Section(
				getResources().getString(R.string.search_suggestions_in_letters),
				new SimpleSearchSuggestionsAdapter(activity)));
		getSearchField().setAdapter(sectionedAdapter);

		// Rebuilding the adapter also tries to open the dropdown with recent searches.
		showRecentSearchesDropDown();
	}

	private void showRecentSearchesDropDown() {
		CustomSearchToolbar searchToolbar = getSearchToolbar();
		// The dropdown opens only for a null, empty or "*" query, with the toolbar expanded, the
		// fragment added, the anchor view present in the activity and at least one recent search.
		if (searchToolbar.isExpanded() &&
				(searchQuery == null || searchQuery.getSearchText().equals("*") || searchQuery.getSearchText().length() == 0)) {
			FragmentActivity activity = getActivity();
			if (isAdded() && activity != null && activity.findViewById(getSearchField().getDropDownAnchor()) != null
					&& recentSearches != null && !recentSearches.isEmpty()) {
				getSearchField().showDropDown();
				sendRecentViewAnalytic();
			}
		}
	}

	@Analytics
	private void sendRecentViewAnalytic() {
		Context context = getActivity();
		Map<String, String> params = new LinkedHashMap<>();
		if (!(context instanceof DummyContext))
			AnalyticsLogger.getEventLogger(context).log("Search_Recent_View", params);
	}

	public void onMailsLoaded(MailItemsHolder<MailMessage> mailItemsHolder) {
		BaseMailMessagesAdapter<MailMessage, ?> adapter = getMessagesAdapter();
		// The adapter's messages are replaced by the loaded items before edit state is restored
		// over them.
		adapter.setMailMessages(mailItemsHolder.getItems());
		restoreEditState();
	}

	@Override
	public void onStateChanged(MailItemListState newState) {
		// Any list state change refreshes the mass-operations bar from the adapter's current
		// items.
		boolean anyItems = getAdapter().getItemCount() > 0;
		updateMassOperationsToolbar(anyItems, hasUnreadItems());
	}

	@NotNull
	private BaseMailMessagesAdapter<MailMessage, ?> getMessagesAdapter() {
		return (BaseMailMessagesAdapter<MailMessage, ?>) getController().getAdapter();
	}

	@Override
	public void onDatePeriodSelected(Date fromDate, Date toDate) {
		// Both ends are set together, so updateDateField sees a full interval; the search runs
		// before the field is redrawn.
		beginDate = MailboxSearch.copyDate(fromDate);
		endDate = MailboxSearch.copyDate(toDate);
		performSearch();
		updateDateField();
		updateAdvancedSearchButton();
	}

	@Analytics
	@Override
	protected void performMarkAction(@Analytics.Param MarkOperation operation, String mailId) {
		// The mark action runs first; the event records whether threads are enabled and the
		// operation's logger name.
		super.performMarkAction(operation, mailId);
		Context context = getActivity();
		Map<String, String> params = new LinkedHashMap<>();
		params.put("Thread", String.valueOf(isThreadsEnabled()));
		params.put("Action", String.valueOf(operation.getNameForLogger()));
		if (!(context instanceof DummyContext))
			AnalyticsLogger.getEventLogger(context).log("SearchResultsList_Quick_Action", params);
	}

	@Analytics
	@Override
	protected void moveMail(String mailId) {
		// Logged with Action "Move " after the base class moves the mail.
		super.moveMail(mailId);
		Context context = getActivity();
		Map<String, String> params = new LinkedHashMap<>();
		params.put("Action", String.valueOf("Move "));
		params.put("Thread", String.valueOf(isThreadsEnabled()));
		if (!(context instanceof DummyContext))
			AnalyticsLogger.getEventLogger(context).log("SearchResultsList_Quick_Action", params);
	}

	@Analytics
	@Override
	protected void moveToTrash(String mailId) {
		// Logged with Action "MoveToBin" after the base class moves the mail to the bin.
		super.moveToTrash(mailId);
		Context context = getActivity();
		Map<String, String> params = new LinkedHashMap<>();
		params.put("Action", String.valueOf("MoveToBin"));
		params.put("Thread", String.valueOf(isThreadsEnabled()));
		if (!(context instanceof DummyContext))
			AnalyticsLogger.getEventLogger(context).log("SearchResultsList_Quick_Action", params);
	}

	@Analytics
	@Override
	protected void deleteForever(String mailId) {
		// Logged with Action "Delete" after the base class deletes the mail.
		super.deleteForever(mailId);
		Context context = getActivity();
		Map<String, String> params = new LinkedHashMap<>();
		params.put("Action", String.valueOf("Delete"));
		params.put("Thread", String.valueOf(isThreadsEnabled()));
		if (!(context instanceof DummyContext))
			AnalyticsLogger.getEventLogger(context).log("SearchResultsList_Quick_Action", params);
	}

	@Analytics
	@Override
	protected void markNotSpam(String mailId) {
		// Logged with Action "MarkNoSpam" after the base class marks the mail.
		super.markNotSpam(mailId);
		Context context = getActivity();
		Map<String, String> params = new LinkedHashMap<>();
		params.put("Action", String.valueOf("MarkNoSpam"));
		params.put("Thread", String.valueOf(isThreadsEnabled()));
		if (!(context instanceof DummyContext))
			AnalyticsLogger.getEventLogger(context).log("SearchResultsList_Quick_Action", params);
	}

	@Analytics
	@Override
	protected void markSpam(String mailId) {
		// Logged with Action "MarkSpam" after the base class marks the mail.
		super.markSpam(mailId);
		Context context = getActivity();
		Map<String, String> params = new LinkedHashMap<>();
		params.put("Action", String.valueOf("MarkSpam"));
		params.put("Thread", String.valueOf(isThreadsEnabled()));
		if (!(context instanceof DummyContext))
			AnalyticsLogger.getEventLogger(context).log("SearchResultsList_Quick_Action", params);
	}

	@Analytics
	@Override
	public void onQuickActionsShown(QuickActionsAdapter.QaHolder item) {
		// Logged with Action "Show" when quick actions open on a list item.
		super.onQuickActionsShown(item);
		Context context = getActivity();
		Map<String, String> params = new LinkedHashMap<>();
		params.put("Action", String.valueOf("Show"));
		params.put("Thread", String.valueOf(isThreadsEnabled()));
		if (!(context instanceof DummyContext))
			AnalyticsLogger.getEventLogger(context).log("SearchResultsList_Quick_Action", params);
	}

	@Override
	public void onRequestResult(RequestCode requestCode, int resultCode, @Nullable Intent data) {
		// handleUndoIntent(data) runs for every request code after the specific handler.
		if (requestCode.equals(RequestCode.ADVANCED_SEARCH_FOLDER)) {
			handleFolderResult(data);
		} else if (requestCode.equals(RequestCode.ADVANSED_SEARCH_TRANSACTION_CATEGORY)) {
			handleCategoryResult(data);
		} else {
			super.onRequestResult(requestCode, resultCode, data);
		}
		handleUndoIntent(data);
	}

	private void handleFolderResult(Intent data) {
		// folder_id defaults to -1 when missing; if no folder is found the selection and the
		// search stay unchanged.
		long folderId = data.getLongExtra("folder_id", -1);
		MailBoxFolder folder = getDataManager().getFolderById(new AccessCallBackHolder(getErrorDelegate(), null), folderId);
		if (folder != null) {
			selectedFolder = folder;
			performSearch();
			updateFolderField();
			updateAdvancedSearchButton();
		}
	}

	private void handleCategoryResult(Intent data) {
		// A null category leaves the selection and the search unchanged.
		final MailItemTransactionCategory result = (MailItemTransactionCategory)data.getSerializableExtra("selected_category");
		if (result != null) {
			selectedCategory = result;
			performSearch();
			updateTransactionCategoryField();
			updateAdvancedSearchButton();
		}
	}

	private void showFolderDialog(List<MailBoxFolder> folders) {
		// A copy is filtered so the caller's list is not changed; the filter keeps only folders
		// whose isAccessRestricted() returns true, and their ids are passed to the dialog.
		List<MailBoxFolder> folderList = new ArrayList<>(folders);
		CollectionUtils.filter(folderList, new RestrictedFoldersPredicate());
		Collection<Long> ids = CollectionUtils.collect(folderList.iterator(), new FolderIdTransformer());
		long[] intIds = toLongArray(ids);
		String login = getDataManager().getMailboxContext().getProfile().getLogin();
		final FolderSelectDialog selectFolderDialog = FoldersDialog.newInstance(login, R.string.advanced_search_folder, intIds);
		selectFolderDialog.setTargetWithCode(this, RequestCode.ADVANCED_SEARCH_FOLDER);
		// Committing with state loss allowed keeps the add from throwing if this runs after
		// onSaveInstanceState.
		getFragmentManager().beginTransaction().add(selectFolderDialog, DIALOG_TAG).commitAllowingStateLoss();
	}

	private static long[] toLongArray(Collection<Long> ids) {
		// Ids keep the collection's iteration order.
		long[] intIds = new long[ids.size()];
		Iterator<Long> iterator = ids.iterator();
		int i = 0;
		while (iterator.hasNext()) {
			intIds[i] = iterator.next();
			i++;
		}
		return intIds;
	}

	@Override
	public void onSlideOffsetChanged(float openProgress) {
		// Example: a 48x48 button with a 24x24 drawable is translated by 12,12; at progress 0.5
		// the icon turns 90 degrees about 24,24, the content alpha is 0.5 and the shadow alpha is
		// min(1, 5) = 1.
		Matrix matrix = new Matrix();
		final Drawable drawable = advancedSearchButton.getDrawable();
		int imageWidth = drawable.getMinimumWidth();
		int imageHeight = drawable.getMinimumHeight();
		matrix.setTranslate((advancedSearchButton.getWidth() - imageWidth) / 2, (advancedSearchButton.getHeight() - imageHeight) / 2);
		final float rotationAngle = 180 * openProgress;
		matrix.postRotate(rotationAngle, Math.round(advancedSearchButton.getWidth() / 2.0f), Math.round(advancedSearchButton.getHeight() / 2.0f));
		advancedSearchButton.setImageMatrix(matrix);
		rootView.findViewById(R.id.advanced_search_view_content).setAlpha(openProgress);
		// The shadow reaches full opacity at a tenth of the slide, well before the content does.
		rootView.findViewById(R.id.advanced_search_shadow).setAlpha(Math.min(1, openProgress * 10));
	}

	private int indexOf(@NonNull SearchType searchType) {
		// A linear scan returning the tab position; an unknown value throws
		// IllegalArgumentException.
		final SearchType[] values = SearchType.values();
		for(int i = 0; i < values.length; i++) {
			if(searchType == values[i]) {
				return i;
			}
		}
		throw new IllegalArgumentException("No such search type");
	}

	@Override
	public void onTabClick(@NonNull Object searchTypeAsObject) {
		// Tab items are SearchType constants, as supplied by SearchTypeAdapter.getItem.
		final SearchType searchType = (SearchType) searchTypeAsObject;
		searchTypeAdapter.setSelectedPosition(indexOf(searchType));
		performSearch();

		// With the panel open the start analytic waits until the panel closes.
		if (!isAdvancedSearchVisible()) {
			startSearchAnalytic.updateSearch(getContext(), searchQuery);
		}
	}

	@Nullable
	public HiddenViewDelegate.PositionableAndHiddenView findHiddenView(View rootView, int hiddenViewId) {
		// Returns null for NO_ID, a missing view, or a view that is not a
		// PositionableAndHiddenView.
		final View hiddenViewCandidate = hiddenViewId != View.NO_ID ? rootView.findViewById(hiddenViewId) : null;
		return hiddenViewCandidate instanceof HiddenViewDelegate.PositionableAndHiddenView ? (HiddenViewDelegate.PositionableAndHiddenView) hiddenViewCandidate : null;
	}

	@Override
	public Drawable getToolbarDrawable() {
		// The up icon is used when the listener's useArrowAsNavIcon() check is true. Otherwise the base
		// drawable is used.
		if (getListener().useArrowAsNavIcon()) {
			int searchIcon = getToolbarManager().getConfiguration().getUpIcon();
			return getResources().getDrawable(searchIcon);
		}
		return super.getToolbarDrawable();
	}


	/**
	 * Marks the messages returned by getUnreadIds() as read, then calls deselectAll() on the adapter. The result is
	 * ignored through an empty listener.
	 */
	public static class MarkAllReadMailsEvent extends FragmentAccessEvent<SearchMailsFragment, DataManager.OnCompleteListener> {

		/**
		 * Fixed serialization id for this event class.
		 */
		private static final long serialVersionUID = 3621853976601562399L;

		protected MarkAllReadMailsEvent(SearchMailsFragment searchMailsFragment) {
			super(searchMailsFragment);
		}

		@Override
		public void access(AccessCallBackHolder accessCallBack) throws AccessibilityException {
			final SearchMailsFragment searchMailsFragment = getOwnerOrThrow();
			// The raw list's elements must be Strings, or the toArray into a String array fails.
			final List messageIds = searchMailsFragment.getUnreadIds();

			// Marks through the edit-mode controller's editor with MarkOperation.UNREAD_UNSET.
			searchMailsFragment.getController().getEditModeController().createEditorFactory((String[]) messageIds.toArray(new String[messageIds.size()]))
					.edit(getDataManagerOrThrow()).mark(MarkOperation.UNREAD_UNSET);
			searchMailsFragment.getAdapter().deselectAll();
		}

		@Override
		@NonNull
		protected DataManager.OnCompleteListener getCallHandler(@NonNull SearchMailsFragment ownerOrThrow) {
			return new EmptyCompleteListener();
		}
	}

	private class SearchFocusChangedLister implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Focus only turns dimming on; losing focus leaves it as is.
			if (hasFocus) {
				setDarkenEnabled(true);
			}
		}
	}

	private class DarkScreenTouchItemInterceptor extends RecyclerView.SimpleOnItemTouchListener {
		@Override
		public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
			// The first touch on the dimmed list is consumed, undims it, closes the panel and the
			// keyboard, and the interceptor then removes itself.
			setDarkenEnabled(false);
			setAdvancedSearchVisible(false);
			hideKeyboard();
			getRecyclerView().removeOnItemTouchListener(this);
			return true;
		}
	}

	private class SuggestClickListener implements AdapterView.OnItemClickListener {
		@Analytics
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A people suggestion switches to the FROM tab, a recent search to the tab it was
			// saved with, and other items keep the current tab.
			if (parent.getItemAtPosition(position) instanceof PeopleSearchSuggestion) {
				int index = Arrays.binarySearch(SearchType.values(), SearchType.FROM);
				searchTypeAdapter.setSelectedPosition(index);
			} else if (parent.getItemAtPosition(position) instanceof RecentMailboxSearch) {
				final RecentMailboxSearch suggestion = (RecentMailboxSearch) parent.getItemAtPosition(position);
				final SearchType searchType = suggestion.getSearchType();
				// Index equals the ordinal for the same reason as in restoreState.
				int index = Arrays.binarySearch(SearchType.values(), searchType);
				searchTypeAdapter.setSelectedPosition(index);
				sendRecentActionAnalytic();
			}
			// AutoCompleteTextView has already put the chosen item's text into the field, so the
			// search uses it.
			performSearch();
			startSearchAnalytic.updateSearch(getContext(), searchQuery);
			updateMassOperationsToolbar(getAdapter().getItemCount() > 0, hasUnreadItems());
			hideKeyboard();
			Context context = getActivity();
			Map<String, String> params = new LinkedHashMap<>();
			params.put("Event", String.valueOf("Suggest_tap"));
			params.put("Type", String.valueOf(getCurrentType()));
			if (!(context instanceof DummyContext))
				AnalyticsLogger.getEventLogger(context).log("Search_Event", params);

		}
	}

	@Keep
	String getCurrentType() {
		// Returns the constant name of the selected tab, such as "TEXT".
		return String.valueOf(SearchType.values()[searchTypeAdapter.getSelectedPosition()]);
	}

	@Analytics
	private void sendRecentActionAnalytic() {
		Context context = getActivity();
		Map<String, String> params = new LinkedHashMap<>();
		if (!(context instanceof DummyContext))
			AnalyticsLogger.getEventLogger(context).log("Search_Recent_Action", params);
	}

	@Override
	public boolean showSnackbar(SnackbarParams snackbar) {
		// Always reports the snackbar as shown.
		snackbarUpdater.show(snackbar);
		return true;
	}

	/**
	 * Scans only the adapter's getItems() items that are MailItem. Other list entries are ignored.
	 */
	public boolean hasUnreadItems() {
		for (MailListItem<?> listItem : getAdapter().getItems()) {
			if (listItem instanceof MailItem && ((MailItem) listItem).isUnread()) {
				return true;
			}
		}
		return false;
	}

	@Keep
	@Analytics
	private void sendAnalyticToolbarShown() {
		Context context = getActivity();
		Map<String, String> params = new LinkedHashMap<>();
		// Records unread presence and the screen name when the toolbar is shown.
		params.put("unread", String.valueOf(hasUnreadItems()));
		params.put("screen", String.valueOf(getScreen()));
		if (!(context instanceof DummyContext))
			AnalyticsLogger.getEventLogger(context).log("MetaThreadToolbar_View", params);
	}
	@Override
	protected int getLayoutResId() {
		return R.layout.search_fragment;
	}

	@Override
	public void onLastUpdate(long id) {
	}

	@Keep
	public String getScreen() {
		return "Search";
	}

	@Override
	protected boolean isFolderSupported() {
		// Reports to the base class that this screen has no single folder.
		return false;
	}

	private class MassOperationsToolbarListener implements MassOperationsToolBar.ActionsCallback {

		@Analytics
		@Override
		public void onFirstAction() {
			// Marking is done by MarkAllReadMailsEvent through the access component; the analytic
			// follows.
			getAccessorComponent().postEvent(new MarkAllReadMailsEvent(SearchMailsFragment.this));
			Context context = getActivity();
			Map<String, String> params = new LinkedHashMap<>();
			params.put("action", String.valueOf("markread"));
			params.put("unread", String.valueOf(hasUnreadItems()));
			params.put("screen", String.valueOf(getScreen()));
			final MailsOperationCountEvaluator mailsOperationCountEvaluator = new MailsOperationCountEvaluator();
			// CountBucket is the evaluator's bucket for the unread id count.
			params.put("CountBucket", String.valueOf(mailsOperationCountEvaluator.format(getUnreadMessagesCount())));
			boolean isInStopListUserTel = mailsOperationCountEvaluator.shouldLog();
			// The event is logged only when shouldLog() returned false and the context is not a
			// DummyContext.
			if (!(context instanceof DummyContext) && !isInStopListUserTel) {
				AnalyticsLogger.getEventLogger(context).log("MetaThreadToolbar_Action", params);
			}
		}

		@Override
		public void onSecondAction() {
			// The second action enters meta-thread edit mode and the third leaves it.
			SearchMailsFragment.this.startMetaThreadEdit();
		}

		@Override
		public void onThirdAction() {
			SearchMailsFragment.this.cancelMetaThreadEdit();
		}

		/**
		 * Toggles selection. When the adapter's isMultiSelect() check is true, it calls deselectAll();
		 * otherwise it calls selectAll().
		 */
		@Analytics
		@Override
		public void onFourthAction() {
			if (getAdapter().isMultiSelect()) {
				getAdapter().deselectAll();
			} else {
				getAdapter().selectAll();
			}
			Context context = getActivity();
			Map<String, String> params = new LinkedHashMap<>();
			params.put("action", String.valueOf("selectall"));
			params.put("unread", String.valueOf(hasUnreadItems()));
			params.put("screen", String.valueOf(getScreen()));
			final MailsOperationCountEvaluator mailsOperationCountEvaluator = new MailsOperationCountEvaluator();
			// The bucket here uses the adapter item count rather than the unread count.
			params.put("CountBucket", String.valueOf(mailsOperationCountEvaluator.format(getAvailableMessagesCount())));
			boolean isInStopListUserTel = mailsOperationCountEvaluator.shouldLog();
			if (!(context instanceof DummyContext) && !isInStopListUserTel) {
				AnalyticsLogger.getEventLogger(context).log("MetaThreadToolbar_Action", params);
			}
		}

		/**
		 * No action is bound to this slot; the fifth and sixth slots below are empty too.
		 */
		@Override
		public void onSeventhAction() {
		}

		@Analytics
		@Override
		public void onOverflowClicked() {
			Context context = getActivity();
			Map<String, String> params = new LinkedHashMap<>();
			params.put("action", String.valueOf("addition"));
			params.put("unread", String.valueOf(hasUnreadItems()));
			params.put("screen", String.valueOf(getScreen()));
			if (!(context instanceof DummyContext))
				AnalyticsLogger.getEventLogger(context).log("MetaThreadToolbar_Action", params);
		}

		/**
		 * No action when the bar appears.
		 */
		@Override
		public void onBarShown() {
		}

		@Keep
		private Integer getUnreadMessagesCount() {
			// Counts the ids from getUnreadIds().
			return getUnreadIds().size();
		}

		@Keep
		private Integer getAvailableMessagesCount() {
			final BaseMailMessagesAdapter adapter = getAdapter();
			// Falls back to 0 when there is no adapter.
			return adapter != null ? adapter.getItemCount() : 0;
		}

		@Override
		public void onFifthAction() {
		}

		@Override
		public void onSixthAction() {
		}
	}

	private class AdvancedSearchCheckboxListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Any box change reruns the search and refreshes the advanced button's selected state.
			performSearch();
			updateAdvancedSearchButton();
		}
	}

	private class ToggleAdvancedSearchListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Opening sends the toggle event and dims; closing undims and reports the search that
			// was set up with the panel open.
			final boolean advancedSearchVisible = !isAdvancedSearchVisible();
			setAdvancedSearchVisible(advancedSearchVisible);
			if (advancedSearchVisible) {
				sendToggleAnalytic();
				setDarkenEnabled(true);
			} else {
				setDarkenEnabled(false);
				startSearchAnalytic.updateSearch(getContext(), searchQuery);
			}
		}

		@Analytics
		private void sendToggleAnalytic() {
			Context context = getActivity();
			Map<String, String> params = new LinkedHashMap<>();
			params.put("Action", String.valueOf("ToggleAdvancedSearch"));
			if (!(context instanceof DummyContext))
				AnalyticsLogger.getEventLogger(context).log("Search_Action", params);
		}
	}

	private class FolderFieldClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The folder list is loaded through an access event, which then calls
			// showFolderDialog.
			ShowFolderDialogAccessEvent event = new ShowFolderDialogAccessEvent(SearchMailsFragment.this);
			getAccessorComponent().postEvent(event);
		}
	}

	private class TransactionCategoryClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// The dialog starts with the current selection, and its result returns through
			// onRequestResult.
			final TransactionCategoryDialog transactionCategoryDialog = TransactionCategoryDialog.newInstance(selectedCategory);
			transactionCategoryDialog.setTargetWithCode(SearchMailsFragment.this, RequestCode.ADVANSED_SEARCH_TRANSACTION_CATEGORY);
			getFragmentManager().beginTransaction().add(transactionCategoryDialog, DIALOG_TAG).commitAllowingStateLoss();
		}
	}

	private static class ShowFolderDialogAccessEvent extends FragmentAccessEvent<SearchMailsFragment, EmptyCallHandler> {
		private static final long serialVersionUID = -5466802489744453902L;

		protected ShowFolderDialogAccessEvent(SearchMailsFragment searchMailsFragment) {
			super(searchMailsFragment);
		}

		@Override
		public void access(AccessCallBackHolder accessCallBack) throws AccessibilityException {
			// Folders are read from the data manager, the dialog is shown and the event is
			// completed.
			DataManager dataManager = getDataManagerOrThrow();
			List<MailBoxFolder> folders = dataManager.getFolders(accessCallBack);
			SearchMailsFragment searchMailsFragment = getOwnerOrThrow();
			searchMailsFragment.showFolderDialog(folders);
			onEventComplete();
		}

		@NonNull
		@Override
		protected EmptyCallHandler getCallHandler(@NonNull SearchMailsFragment ownerOrThrow) {
			return new EmptyCallHandler();
		}
	}

	private class FolderCancelClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Clearing reruns the search before redrawing the field and the advanced button.
			selectedFolder = null;
			performSearch();
			updateFolderField();
			updateAdvancedSearchButton();
		}
	}

	private class TransactionCategoryCancelClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Clearing reruns the search before redrawing the field and the advanced button.
			selectedCategory = null;
			performSearch();
			updateTransactionCategoryField();
			updateAdvancedSearchButton();
		}
	}

	private class DateCancelClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Both ends are cleared together to keep the interval rule of updateDateField.
			beginDate = null;
			endDate = null;
			performSearch();
			updateDateField();
			updateAdvancedSearchButton();
		}
	}

	private class DateFieldClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			DatePeriodPickerDialog dateTimePicker = new DatePeriodPickerDialog();
			// Dates after today cannot be picked, and the current interval is preselected.
			dateTimePicker.setMaxDate(new Date());
			dateTimePicker.setSelectedDates(beginDate, endDate);
			Bundle bundle = new Bundle();
			// The week start follows the default locale's calendar.
			bundle.putInt("startDayOfWeek", Calendar.getInstance().getFirstDayOfWeek());
			bundle.putInt("themeResource", R.style.CaldroidMailApp);
			bundle.putBoolean("squareTextViewCell", false);
			dateTimePicker.setArguments(bundle);
			dateTimePicker.show(getFragmentManager(), DATE_PICKER_DIALOG);
		}
	}

	private class SearchTypeAdapter extends SlidingTabLayout.PageAdapter {
		@Override
		public int getCount() {
			// One tab per SearchType constant, in ordinal order.
			return SearchType.values().length;
		}

		@Override
		public Object getItem(int position) {
			return SearchType.values()[position];
		}

		@Override
		public void bindTitle(TextView view, int position) {
			view.setText(getActivity().getString(SearchType.values()[position].mTitleResource));
		}

		@Override
		public void setSelectedPosition(int position) {
			super.setSelectedPosition(position);
			// Changing tabs in edit mode also takes the toolbar out of search mode.
			if (isEditMode()) {
				getSearchToolbar().setSearchMode(false);
			}
		}
	}

	private class RevertAnimationListener implements Animator.AnimatorListener {
		@Override
		public void onAnimationStart(Animator animation) {
			// do nothing
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			// The listener may be absent when the collapse ends, so it is checked first.
			if (getListener() != null) {
				getListener().onListReset();
			}
		}

		@Override
		public void onAnimationCancel(Animator animation) {
			// do nothing
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
			// do nothing
		}
	}

	private static class SimpleColorizer implements SlidingTabLayout.TabColorizer {
		@Override
		public int getIndicatorColor(int position) {
			// Zero is a fully transparent color, so neither the indicator nor the dividers show.
			return 0;
		}

		@Override
		public int getDividerColor(int position) {
			return 0;
		}
	}

	private static class DarkenAnimationListener extends AnimatorListenerAdapter {
		/**
		 * Each instance removes itself on end or cancel, making it one-shot.
		 */
		@Override
		public void onAnimationEnd(Animator animation) {
			animation.removeListener(this);
		}

		@Override
		public void onAnimationCancel(Animator animation) {
			animation.removeListener(this);
		}
	}

	private class FromDarkToLightAnimationListener extends DarkenAnimationListener {
		@Override
		public void onAnimationStart(Animator animation) {
			super.onAnimationStart(animation);
			// Marks the list as not dimmed at the start; the background, interceptor and
			// pull-to-refresh are restored at the end.
			getRecyclerView().setTag(R.id.tag_darken_screen_enabled, false);
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			super.onAnimationEnd(animation);
			getRecyclerView().setBackgroundColor(Color.TRANSPARENT);
			getRecyclerView().removeOnItemTouchListener(getDarkScreenTouchInterceptor());
			getSwipeRefreshLayout().setEnabled(true);
		}
	}

	private class FromLightToDarkAnimationListener extends DarkenAnimationListener {
		@Override
		public void onAnimationStart(Animator animation) {
			super.onAnimationStart(animation);
			// Without a context nothing is applied; otherwise the list gets the background, the
			// interceptor and the dimmed tag, and pull-to-refresh is turned off.
			Context context = getContext();
			if(context == null) {
				return;
			}
			getRecyclerView().setBackgroundColor(ContextCompat.getColor(context, R.color.color_bg));
			getRecyclerView().addOnItemTouchListener(getDarkScreenTouchInterceptor());
			getRecyclerView().setTag(R.id.tag_darken_screen_enabled, true);
			getSwipeRefreshLayout().setEnabled(false);
		}
	}

	/**
	 * Constant order sets tab order and positions; restoreState and SuggestClickListener rely on
	 * the ordinal equaling the tab index.
	 */
	public enum SearchType {
		TEXT(new TextSearchFactory(), R.string.tab_all),
		FROM(new FromSearchFactory(), R.string.tab_from),
		TO(new ToSearchFactory(), R.string.tab_to),
		SUBJECT(new SubjectSearchFactory(), R.string.tab_subject);

		private final SearchFactory mSearchFactory;
		private final int mTitleResource;

		SearchType(SearchFactory searchFactory, int titleResource) {
			mSearchFactory = searchFactory;
			mTitleResource = titleResource;
		}
	}

	/**
	 * Builds a search for one tab's field and reads that field back for restoring the caption.
	 */
	interface SearchFactory extends Serializable, SearchStringExtractor {
		MailboxSearch.Builder createSearchBuilder(String string);
	}

	/**
	 * Used by restoreState to fill the field from a restored query.
	 */
	interface SearchStringExtractor {
		String extractSearchString(MailboxSearch search);
	}

	private static class TextSearchFactory implements SearchFactory {

		private static final long serialVersionUID = 7011358025784305024L;

		@Override
		public MailboxSearch.Builder createSearchBuilder(String string) {
			// Empty text becomes "*", so the TEXT tab always sends a non-empty search text.
			return new MailboxSearch.Builder().setSearchText(TextUtils.isEmpty(string) ? "*" : string);
		}

		@Override
		public String extractSearchString(MailboxSearch search) {
			return search.getSearchText();
		}
	}

	private static class FromSearchFactory implements SearchFactory {

		private static final long serialVersionUID = -7432622272591322983L;

		@Override
		public MailboxSearch.Builder createSearchBuilder(String string) {
			// Text goes to the sender field unchanged; empty text is not replaced here.
			return new MailboxSearch.Builder().setFrom(string);
		}

		@Override
		public String extractSearchString(MailboxSearch search) {
			return search.getFrom();
		}
	}

	private static class ToSearchFactory implements SearchFactory {

		private static final long serialVersionUID = 6970898983716567991L;

		@Override
		public MailboxSearch.Builder createSearchBuilder(String string) {
			// Text goes to the recipient field unchanged.
			return new MailboxSearch.Builder().setTo(string);
		}

		@Override
		public String extractSearchString(MailboxSearch search) {
			return search.getTo();
		}
	}

	private static class SubjectSearchFactory implements SearchFactory {

		private static final long serialVersionUID = -5638936975453179197L;

		@Override
		public MailboxSearch.Builder createSearchBuilder(String string) {
			// Text goes to the subject field unchanged.
			return new MailboxSearch.Builder().setSubject(string);
		}

		@Override
		public String extractSearchString(MailboxSearch search) {
			return search.getSubject();
		}
	}

	private static class RestrictedFoldersPredicate implements Predicate {

		public boolean evaluate(Object object) {
			MailBoxFolder folder = (MailBoxFolder) object;
			// Kept by CollectionUtils.filter when the folder's isAccessRestricted() is true.
			return isRestricted(folder);
		}

		public boolean isRestricted(MailBoxFolder object) {
			return object.isAccessRestricted();
		}
	}

	private static class FolderIdTransformer implements Transformer {

		public Object transform(Object input) {
			MailBoxFolder folder = (MailBoxFolder) input;
			// Maps each folder to its id for the dialog's id array.
			return getFolderId(folder);
		}

		public Long getFolderId(MailBoxFolder object) {
			return object.getId();
		}
	}

	private static class StartSearchAnalytic extends SearchAnalyticBase {

		/**
		 * Last reported search, seeded by restoreState and replaced by updateSearch.
		 */
		private MailboxSearch searchQuery;

		@Override
		protected MailboxSearch getSearch() {
			return searchQuery;
		}

		public void setSearch(MailboxSearch searchQuery) {
			this.searchQuery = searchQuery;
		}

		public void updateSearch(Context context, @NonNull MailboxSearch newSearch) {
			// Sends only when the new search differs by equals, e.g. clicking the same tab twice
			// with unchanged filters sends one event.
			if (!newSearch.equals(searchQuery)) {
				searchQuery = newSearch;
				sendStartAnalytic(context);
			}
		}

		@Analytics
		private void sendStartAnalytic(final Context context) {
			Map<String, String> params = new LinkedHashMap<>();
			// The SearchAnalyticBase getters read the search from getSearch().
			params.put("tab", String.valueOf(getTab()));
			params.put("unread", String.valueOf(getUnread()));
			params.put("attach", String.valueOf(getAttach()));
			params.put("date", String.valueOf(getDate()));
			params.put("folder", String.valueOf(getFolder()));
			params.put("category", String.valueOf(getCategory()));
			params.put("requestFrom", String.valueOf(FROM_SEARCH_RESULT_LIST));
			if (!(context instanceof DummyContext)) {
				AnalyticsLogger.getEventLogger(context).log("SearchUserStartSearch_Action", params);
			}
		}
	}

	private static class SaveSearchResult extends FragmentAccessEvent<SearchMailsFragment, EmptyCallHandler> {
		private static final long serialVersionUID = 8567114048103905039L;
		private MailboxSearch mSearchQuery;

		protected SaveSearchResult(SearchMailsFragment searchMailsFragment, MailboxSearch searchQuery) {
			super(searchMailsFragment);
			mSearchQuery = searchQuery;
		}
		@Override
		public void access(AccessCallBackHolder accessCallBack) throws AccessibilityException {
			// Only searches with non-blank text are saved as recent searches; the event is
			// completed either way.
			if (mSearchQuery != null && mSearchQuery.getSearchText().trim().length() > 0) {
				getDataManagerOrThrow().saveRecentSearch(new RecentMailboxSearch(mSearchQuery));
			}
			onEventComplete();
		}

		@NonNull
		@Override
		protected EmptyCallHandler getCallHandler(@NonNull SearchMailsFragment searchMailsFragment) {
			return new EmptyCallHandler();
		}
	}

	private static class SearchResultListClickAnalytic extends SearchAnalyticBase {
		private final MailboxSearch searchQuery;

		/**
		 * Holds the query current at the time of the click.
		 */
		public SearchResultListClickAnalytic(@NonNull MailboxSearch searchQuery) {
			this.searchQuery = searchQuery;
		}

		@Analytics
		public void sendClickAnalytic(final Context context) {
			Map<String, String> params = new LinkedHashMap<>();
			params.put("tab", String.valueOf(getTab()));
			params.put("unread", String.valueOf(getUnread()));
			params.put("attach", String.valueOf(getAttach()));
			params.put("date", String.valueOf(getDate()));
			params.put("folder", String.valueOf(getFolder()));
			params.put("category", String.valueOf(getCategory()));
			if (!(context instanceof DummyContext)) {
				AnalyticsLogger.getEventLogger(context).log("SearchResultListClick_Action", params);
			}
		}

		@Override
		protected MailboxSearch getSearch() {
			return searchQuery;
		}
	}

	private static class GetSearchSuggestsEvent extends FragmentAccessEvent<SearchMailsFragment, DataManager.GetSearchSuggestionsListener> {
		private static final long serialVersionUID = -1431840742473088222L;

		protected GetSearchSuggestsEvent(SearchMailsFragment fragment) {
			super(fragment);
		}

		@NonNull
		@Override
		protected DataManager.GetSearchSuggestionsListener getCallHandler(@NonNull final SearchMailsFragment fragment) {
			return new DataManager.GetSearchSuggestionsListener() {
				@Override
				public void onSearchSuggestionsLoaded(@NonNull List<PeopleSearchSuggestion> peopleSuggestions,
													  @NonNull List<RecentMailboxSearch> recentSearches) {
					// Results reach the fragment through setSearchSuggestions.
					fragment.setSearchSuggestions(peopleSuggestions, recentSearches);
				}

				@Override
				public void onSearchSuggestionsFailed() {

				}
			};
		}

		@Override
		public void access(AccessCallBackHolder accessCallBack) throws AccessibilityException {
			// This event is its own call handler source, so the loaded lists arrive through the
			// listener from getCallHandler.
			getDataManagerOrThrow().loadSearchSuggestions(accessCallBack, this);
		}
	}
}
