package ru.pelraro.ui.fragments.mailbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import com.my.mail.R;
import com.bridelio.android.view.web.MailWebView;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepositoryImpl;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.AttachCloud;
import ru.pelraro.data.entities.AttachCloudStock;
import ru.pelraro.data.entities.AttachLink;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.MailFeature;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.IsMetaThreadsEnabledForCurrentAccountEvaluator;
import ru.pelraro.logic.converter.CategoryViewModelConverter;
import ru.pelraro.logic.event.LoadHeaderInfoEvent;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.NavigationIconSetter;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.ToolbarAnimatorFactory;
import ru.pelraro.ui.dialogs.SaveAllAttachToCloudProgress;
import ru.pelraro.ui.dialogs.SaveToCloudBaseProgress;
import ru.pelraro.ui.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.ui.fragments.adapter.AttachmentsAdapter;
import ru.pelraro.ui.fragments.adapter.ReadEmailBannerBinder;
import ru.pelraro.ui.fragments.adapter.SmartReplyAdapter;
import ru.pelraro.ui.fragments.adapter.metathreads.Colorizer;
import ru.pelraro.ui.fragments.mailbox.category.CategoryViewModel;
import ru.pelraro.ui.fragments.mailbox.category.ChangeCategoryPlateTypeEvaluator;
import ru.pelraro.ui.fragments.mailbox.category.SelectCategoryDialog;
import ru.pelraro.ui.fragments.mailbox.mutations.MailViewMutationHost;
import ru.pelraro.ui.fragments.mailbox.plates.mobilesPayment.MobilesPaymentViewDelegate;
import ru.pelraro.ui.fragments.mailbox.promodialog.DialogPromoManager;
import ru.pelraro.ui.fragments.view.BubblePopupWindow;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarManager;
import ru.pelraro.ui.reminder.LetterReminderDelegate;
import ru.pelraro.ui.webview.WebViewLoggingInterface;
import ru.pelraro.uikit.animation.ToolBarAnimator;
import ru.pelraro.uikit.dialog.DateTimePickerDialog;
import ru.pelraro.uikit.view.CheckableImageView;
import ru.pelraro.uikit.view.FontTextView;
import ru.pelraro.uikit.view.Fonts;
import ru.pelraro.util.DirectoryRepository;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.AppReporter;
import ru.pelraro.utils.CastUtils;

/**
 * Fragment that shows a single message with its attachments, category plate, toolbar actions and
 * cloud saves.
 */
@LogConfig(logLevel = Level.D, logTag = "MailViewFragment")
@SuppressLint("ValidFragment")
public class MailViewFragment extends AbstractWebViewHandlerFragment implements LoaderManager.LoaderCallbacks,
		MailWebView.ActionModeListener, LoadHeaderInfoEvent.Receiver, AttachmentsAdapter.OnAttachClickListener,
		SmartReplyAdapter.SmartReplyClickListener, AmpBridge.AmpLoadingListener, ContentImagesView,
		GetMessageEventCallback, LoadSmartReplyEvent.SmartReplyLoadListener, MailFooterConfiguration.MailFooterContainer,
		MailFooterState.FooterBroker, MailMessageContentProvider, MessageRenderStatusListener, Replyable,
		SubmitHandlerListener, ToolbarPromoManager.MailView, MailViewMutationHost, DialogPromoManager.MailView,
		BubblePopupWindow.BubbleActionsListener, WebViewLoggingInterface.AmpListener,
		DateTimePickerDialog.DateTimePickerObserver {

	private final static Log log = Log.getLog(MailViewFragment.class);

	private CommonDataManager dataManager;
	private HeaderInfo headerInfo;
	@Nullable
	private MailMessageContent messageContent;
	@Nullable
	private BannersContent bannersContent;
	private SaveToCloudConfiguration saveToCloudConfiguration = new SaveToCloudConfiguration();
	private Collection<Attach> attachments;
	private Collection<AttachLink> attachLinks;
	private Collection<AttachCloud> cloudAttaches;
	private Collection<AttachCloudStock> cloudStockAttaches;
	private View attachCounterView;
	private RecyclerView recyclerView;
	private AttachmentsAdapter attachmentsAdapter;
	private ViewGroup attachContainer;
	private MailFooter mailFooter;
	private DfpContainer dfpContainer;
	private ReadEmailBannerBinder bannerBinder;
	private MailFooterConfiguration<FooterSections> footerConfiguration;
	private State state = State.INITIALIZATION_STARTED;
	private String accountName;

	private CheckableImageView checkableImageView;
	private LinearLayout actionsLayout;
	private boolean contentLoaded;

	private boolean contactAddPending = false;
	private CategoryViewModel categoryViewModel;
	private ToolbarManager toolbarManager;
	private ToolbarPromoManager toolbarPromoManager;
	private LetterReminderDelegate letterReminderDelegate;
	private boolean ampEnabled;
	private MobilesPaymentViewDelegate mobilesPaymentDelegate;

	private View.OnClickListener collapseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			requestMessage(false);
		}
	};

	private class ChangeCategoryClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The plate opens the dialog as PLATE, while the toolbar item uses DOTS. The two
			// differ only in what analytics records.
			showChangeCategoryDialog(Configuration.CategoryChangeBehavior.ViewType.PLATE);
		}
	}

	private void updateNavigationIcon() {
		toolbarManager.applyStyle();
		// The toolbar style is always applied. The icon is set only when the host activity
		// implements NavigationIconSetter.
		if (getActivity() instanceof NavigationIconSetter) {
			int iconId = toolbarManager.getConfiguration().getNavigationIcon();
			NavigationIconSetter setter = (NavigationIconSetter) getActivity();
			setter.setNavigationIcon(AppCompatResources.getDrawable(getActivity(), iconId));
		}
	}

	private boolean isChangeCategoryEnabled() {
		// Whether changing category is allowed is evaluated for the folder of the current header.
		return dataManager.checkFeature(MailFeature.CHANGE_CATEGORY, new MailFeature.ChangeCategoryParams[]{
				new MailFeature.ChangeCategoryParams(getContext(), getHeaderInfo().getFolderId())});
	}

	private boolean isAddCategoryEnabled() {
		return dataManager.checkFeature(MailFeature.ADD_CATEGORY, new Context[]{getContext()});
	}

	@Override
	public boolean isCategoryPlateVisible() {
		Configuration.CategoryChangeBehavior categoryChangeBehavior = ConfigurationRepositoryImpl.from(getMailContext())
				.getConfiguration().getCategoryChangeBehavior();
		if (isChangeCategoryEnabled()) {
			// NO_CATEGORY is matched against the visible view types and TRANSACTION and METATHREAD
			// against the hidden ones. This must stay in step with updateCategoryPlate.
			switch (getCategoryViewModel().getType()) {
				case NO_CATEGORY:
					return categoryChangeBehavior.getVisibleViewTypes().contains(Configuration.CategoryChangeBehavior.ViewType.PLATE);
				case TRANSACTION:
				case METATHREAD:
					return categoryChangeBehavior.getHiddenViewTypes().contains(Configuration.CategoryChangeBehavior.ViewType.PLATE);
			}
		}
		return false;
	}

	@NonNull
	public String getMessageId() {
		// Never null: an empty id is returned before the header has loaded.
		return headerInfo == null ? "" : headerInfo.getMailMessageId();
	}

	@NotNull
	public String getThreadId() {
		return headerInfo == null ? "" : headerInfo.getThreadId();
	}

	public boolean isNewsletter() {
		return headerInfo != null && headerInfo.isNewsletter();
	}

    /**
     * Holds at most one folder id, and is empty while the header is missing.
     */
    public long[] getFolderIds() {
        return headerInfo == null ? new long[0] : new long[]{headerInfo.getFolderId()};
    }

    @Keep
	@NonNull
	public String getAccount() {
		return headerInfo == null ? "" : headerInfo.getAccountName();
	}

	public boolean isDataLoaded() {
		return ampEnabled;
	}

	private ToolBarAnimator.InnerScrollListenerDelegate getScrollListenerDelegate(Activity activity) {
		return CastUtils.castTo(activity, ToolbarAnimatorFactory.class).getInnerScrollListenerDelegate();
	}

	private void updateToolbarMenu(Menu menu) {
		// Actions stay disabled until the content is loaded and while access is denied.
		boolean enabled = (getMessageContent() != null) && (state != State.ACCESS_DENIED);
		setMenuItemEnabled(menu, R.id.toolbar_mailview_action_move, enabled);
		setMenuItemEnabled(menu, R.id.toolbar_mailview_action_spam, enabled);
		setMenuItemEnabled(menu, R.id.toolbar_mailview_action_unspam, enabled);
		setMenuItemEnabled(menu, R.id.toolbar_mailview_action_archive, enabled);
		setMenuItemEnabled(menu, R.id.toolbar_mailview_action_delete, enabled);
		setMenuItemEnabled(menu, R.id.toolbar_mailview_action_print, enabled);
		setMenuItemEnabled(menu, R.id.toolbar_mailview_action_change_cat, enabled);
		setMenuItemEnabled(menu, R.id.toolbar_mailview_action_redirect, enabled);
		setMenuItemEnabled(menu, R.id.toolbar_mailview_action_save_to_cloud, enabled);
		setMenuItemEnabled(menu, R.id.toolbar_mailview_action_save_as_pdf, enabled);
		setMenuItemEnabled(menu, R.id.toolbar_mailview_action_unsubscribe, enabled);
		setMenuItemEnabled(menu, R.id.toolbar_mailview_action_save_all_attachments, enabled);
		setMenuItemEnabled(menu, R.id.toolbar_mailview_action_share_all_attachments, enabled);
		setMenuItemEnabled(menu, R.id.toolbar_mailview_action_redirect, enabled);

		setMenuItemEnabled(menu, R.id.toolbar_mailview_action_mute, enabled);
		setMenuItemEnabled(menu, R.id.toolbar_mailview_action_unmute, enabled);
		setMenuItemEnabled(menu, R.id.toolbar_mailview_action_remind, enabled);
		setMenuItemEnabled(menu, R.id.toolbar_mailview_action_toggle_dark_mode, enabled);
	}

	/**
	 * Items absent from the current menu are skipped, so one update serves every menu layout.
	 */
	private void setMenuItemEnabled(Menu menu, int menuItemId, boolean enabled) {
		MenuItem menuItem = menu.findItem(menuItemId);
		if (menuItem != null) {
			menuItem.setEnabled(enabled);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The promo manager hears every menu click, including ones that fall through to super.
		toolbarPromoManager.onMenuItemClicked(item.getItemId());
		switch (item.getItemId()) {
			case R.id.toolbar_mailview_action_delete:
				log.d("mMailHeader.getMailMessageId() " + headerInfo.getMailMessageId());
				deleteMessage();
				return true;
			case R.id.toolbar_mailview_action_change_cat:
				showChangeCategoryDialog(Configuration.CategoryChangeBehavior.ViewType.DOTS);
				return true;
			case R.id.toolbar_mailview_action_remind:
				letterReminderDelegate.requestReminder();
				return true;
			case R.id.toolbar_mailview_action_archive:
				archiveMessage();
				return true;
			case R.id.toolbar_mailview_action_spam:
				markAsSpam();
				return true;
			case R.id.toolbar_mailview_action_unspam:
				markAsNotSpam();
				return true;
			case R.id.toolbar_mailview_action_move:
				moveToFolder();
				return true;
			case R.id.toolbar_mailview_action_print:
				printMessage();
				return true;
			case R.id.toolbar_mailview_action_save_as_pdf:
				// From Android 9 (API 28) saving as PDF goes through the print flow. Older
				// versions use saveAsPdf.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
					printMessage();
				} else {
					saveAsPdf();
				}
				return true;
			case R.id.toolbar_mailview_action_redirect:
				redirect();
				return true;
			case R.id.toolbar_mailview_action_unsubscribe:
				unsubscribe();
				return true;
			case R.id.toolbar_mailview_action_save_all_attachments:
				saveAllAttachments();
				return true;
			case R.id.toolbar_mailview_action_share_all_attachments:
				shareAllAttachments();
				return true;
			case R.id.toolbar_mailview_action_mute:
				changeContactMuteStateFromMenu(accountName, true);
				return true;
			case R.id.toolbar_mailview_action_unmute:
				changeContactMuteStateFromMenu(accountName, false);
				return true;
			case R.id.toolbar_mailview_action_save_to_cloud:
				saveToCloud();
				return true;
			case R.id.toolbar_mailview_action_toggle_dark_mode:
				toggleDarkMode();
				return true;
			// The result is set before the back press, so the caller sees the screen as cancelled.
			case android.R.id.home:
				getActivity().setResult(Activity.RESULT_CANCELED);
				getActivity().onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows the category dialog, then logs the click with the view type that opened it.
	 */
	@Analytics
	private void showChangeCategoryDialog(@Analytics.Param Configuration.CategoryChangeBehavior.ViewType viewType) {
		SelectCategoryDialog categoryDialog = SelectCategoryDialog.newInstance(getHeaderInfo(), getMailContext(), viewType);
		categoryDialog.setTarget(this, RequestCode.CHANGE_CATEGORY);
		categoryDialog.show(getFragmentManager(), "CHANGE_CATEGORY_DLG");
		Context context = getMailContext();
		Map<String, String> eventData = new LinkedHashMap<>();
		eventData.put("action", String.valueOf("click"));
		IsMetaThreadsEnabledForCurrentAccountEvaluator isMetaThreadsEnabledForCurrentAccountEvaluator = new IsMetaThreadsEnabledForCurrentAccountEvaluator
				(getContext());
		eventData.put("metathreads", String.valueOf(isMetaThreadsEnabledForCurrentAccountEvaluator.evaluate("")));
		boolean isProfileNull = isMetaThreadsEnabledForCurrentAccountEvaluator.isProfileNull();
		ChangeCategoryPlateTypeEvaluator changeCategoryPlateTypeEvaluator = new ChangeCategoryPlateTypeEvaluator(getCategoryViewModel());
		eventData.put("type", String.valueOf(changeCategoryPlateTypeEvaluator.evaluate("")));
		// A null profile counts as an active plate, which suppresses the event. Nothing is logged
		// for a DummyContext either.
		boolean isPlateActive = isProfileNull || changeCategoryPlateTypeEvaluator.isActive();
		eventData.put("view_type", String.valueOf(viewType));
		if (!(context instanceof DummyContext) && !isPlateActive) {
			AnalyticsLogger.from(context).logEvent("AddCategoryAlert_Action", eventData);
		}
	}

	/**
	 * This checks the plate view carrying the tag inside actionsLayout, not the dialog fragment
	 * that is shown under the same string.
	 */
	private boolean isCategoryDialogVisible() {
		View categoryView = actionsLayout.findViewWithTag("CHANGE_CATEGORY_DLG");
		return categoryView != null && categoryView.getVisibility() == View.VISIBLE;
	}

	@Override
	public void updateCategoryPlate() {
		Configuration.CategoryChangeBehavior categoryChangeBehavior = ConfigurationRepositoryImpl.from(getMailContext())
				.getConfiguration().getCategoryChangeBehavior();
		if (isChangeCategoryEnabled()) {
			CategoryViewModel categoryViewModel = getCategoryViewModel();
			boolean shouldShowPlate = true;
			switch (categoryViewModel.getType()) {
				case NO_CATEGORY:
					if (categoryChangeBehavior.getVisibleViewTypes().contains(Configuration.CategoryChangeBehavior.ViewType.PLATE)) {
						bindCategoryView(getOrInflateCategoryNotice(), R.drawable.ic_all_apps, getResources().getColor(R.color
								.color_icon_secondary), R.string.add_mail_category, true, true, getResources().getColor(R.color
								                                                                                                .contrast_primary), -1,
								-1);
					} else {
						// Clears every child of actionsLayout, not only the category plate.
						actionsLayout.removeAllViews();
						shouldShowPlate = false;
					}
					break;
				case TRANSACTION:
				case METATHREAD:
					if (categoryChangeBehavior.getHiddenViewTypes().contains(Configuration.CategoryChangeBehavior.ViewType.PLATE)) {
						bindCategoryView(getOrInflateCategoryNotice(), categoryViewModel.getIcon(), categoryViewModel.getIconTintColor(), categoryViewModel
								.getName(), false, false, ContextCompat.getColor(getContext(), R.color.color_text), R.drawable.ic_arrow_down, getResources()
								                 .getColor(R.color.color_icon_secondary));
					} else {
						actionsLayout.removeAllViews();
						shouldShowPlate = false;
					}
					break;
				default:
					// Any type other than the three listed crashes here, while
					// isCategoryPlateVisible returns false for it.
					throw new IllegalArgumentException("wrong cat");
			}
			// The alert view is logged only when the plate is shown and the model differs from the
			// one stored by the previous call, so rebinding the same category does not log twice.
			if (shouldShowPlate && !categoryViewModel.equals(this.categoryViewModel)) {
				logCategoryAlertView();
			}
			// Stored even when the plate is hidden, so the next comparison is always against the
			// latest model.
			this.categoryViewModel = categoryViewModel;
		}
	}

	public CategoryViewModel getCategoryViewModel() {
		return CategoryViewModelConverter.convert(getHeaderInfo(), getMailContext());
	}

	@Analytics
	private void logCategoryAlertView() {
		Context context = getMailContext();
		Map<String, String> eventData = new LinkedHashMap<>();
		IsMetaThreadsEnabledForCurrentAccountEvaluator isMetaThreadsEnabledForCurrentAccountEvaluator = new IsMetaThreadsEnabledForCurrentAccountEvaluator
				(getContext());
		eventData.put("metathreads", String.valueOf(isMetaThreadsEnabledForCurrentAccountEvaluator.evaluate("")));
		boolean isProfileNull = isMetaThreadsEnabledForCurrentAccountEvaluator.isProfileNull();
		ChangeCategoryPlateTypeEvaluator changeCategoryPlateTypeEvaluator = new ChangeCategoryPlateTypeEvaluator(getCategoryViewModel());
		eventData.put("type", String.valueOf(changeCategoryPlateTypeEvaluator.evaluate("")));
		boolean isPlateActive = isProfileNull || changeCategoryPlateTypeEvaluator.isActive();
		if (!(context instanceof DummyContext) && !isPlateActive) {
			AnalyticsLogger.from(context).logEvent("AddCategoryAlert_View", eventData);
		}
	}

	/**
	 * Reuses the plate found by its tag instead of inflating a second one. A new plate is added at
	 * index 0 so it sits above the other actions.
	 */
	private View getOrInflateCategoryNotice() {
		View view = actionsLayout.findViewWithTag("CHANGE_CATEGORY_DLG");
		if (view == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
			view = layoutInflater.inflate(R.layout.change_category_notice, actionsLayout, false);
			view.setTag("CHANGE_CATEGORY_DLG");
			actionsLayout.addView(view, 0);
		}
		return view;
	}

	private void bindCategoryView(@NonNull View categoryView, @DrawableRes int categoryIcon, @ColorInt int iconTintColor,
	                              @StringRes int categoryName, boolean showSwitcher, boolean isCaps,
	                              @ColorInt int categoryNameColor, @DrawableRes int plateSwitcherIcon, @ColorInt int plateSwitcherIconTintColor) {
		ImageView categoryIconView = (ImageView) categoryView.findViewById(R.id.category_icon);
		Drawable categoryNameIcon = VectorDrawableCompat.create(getResources(), categoryIcon, null);
		// Mutating gives this view its own drawable state, so tinting it does not recolour other
		// drawables loaded from the same resource.
		categoryNameIcon = categoryNameIcon.mutate();
		Colorizer.colorize(categoryNameIcon, iconTintColor);
		categoryIconView.setImageDrawable(categoryNameIcon);

		FontTextView categoryNameView = (FontTextView) categoryView.findViewById(R.id.category_name);
		categoryNameView.setText(categoryName);
		// showSwitcher only chooses the typeface. Whether the arrow appears depends on
		// plateSwitcherIcon alone.
		if (showSwitcher) {
			categoryNameView.applyTypeface(FontTextView.resolveTypeface(Fonts.FONT_ROBOTO_MEDIUM));
		} else {
			categoryNameView.applyTypeface(FontTextView.resolveTypeface(Fonts.ROBOTO_REGULAR_TTF));
		}
		categoryNameView.setAllCaps(isCaps);
		categoryNameView.setTextColor(categoryNameColor);

		ImageView switchCategoryIconView = (ImageView) categoryView.findViewById(R.id.category_switch);
		// -1 means no switch arrow. The NO_CATEGORY plate passes -1 for both the icon and its
		// tint.
		if (plateSwitcherIcon != -1) {
			switchCategoryIconView.setVisibility(View.VISIBLE);
			Drawable switchCategoryIcon = VectorDrawableCompat.create(getResources(), plateSwitcherIcon, null);
			switchCategoryIcon = switchCategoryIcon.mutate();
			Colorizer.colorize(switchCategoryIcon, plateSwitcherIconTintColor);
			switchCategoryIconView.setImageDrawable(switchCategoryIcon);

			switchCategoryIconView.setClickable(true);
			switchCategoryIconView.setOnClickListener(new ChangeCategoryClickListener());
		} else {
			switchCategoryIconView.setVisibility(View.GONE);
		}

		categoryView.setOnClickListener(new ChangeCategoryClickListener());
	}

	private void shareAllAttachments() {
		// Does nothing until the message content has loaded.
		if (this.messageContent != null) {
			getEventDispatcher().dispatch(new ShareAllAttachesEvent(this, collectAttaches(), getHeaderInfo().getMailMessageId(), accountName));
		}
	}

	private void saveAllAttachments() {
		if (this.messageContent != null) {
			// The storage root is resolved here and carried in the event, so the save goes to the
			// directory that was current when the action was tapped.
			String storageRoot = DirectoryRepository.from(getContext()).getStorageRoot().getAbsolutePath();
			getEventDispatcher().dispatch(new SaveAllAttachesEvent(this, collectAttaches(), getHeaderInfo().getMailMessageId(), accountName, storageRoot));
		}
	}

	/**
	 * The result lists attachments, then links, then cloud attaches, then cloud stock attaches.
	 * All four collections must be non-null, because addAll throws on null.
	 */
	private Collection<AttachInformation> collectAttaches() {
		ArrayList<AttachInformation> attachInformationArrayList = new ArrayList<>();
		attachInformationArrayList.addAll(attachments);
		attachInformationArrayList.addAll(attachLinks);
		attachInformationArrayList.addAll(cloudAttaches);
		attachInformationArrayList.addAll(cloudStockAttaches);
		return attachInformationArrayList;
	}

	@Analytics
	private void saveToCloud() {
		// The check covers only ATTACHMENT-disposition attaches. The plural in the error uses the
		// total attach count, so a message with 2 inline-only attaches gets the form for 2.
		if (messageContent.getAttachList(Attach.Disposition.ATTACHMENT).isEmpty()) {
			String toastMessage = this.getResources()
					.getQuantityString(R.plurals.save_to_cloud_unsupported_attachments, messageContent.getAttachCount());
			AppReporter.getInstance(getActivity()).createBuilder().withText(toastMessage).asError().show();
		} else {
			SaveToCloudBaseProgress saveToCloudFragment = (SaveToCloudBaseProgress) getFragmentManager().findFragmentByTag
					("SAVE_ATTACH_TO_CLOUD");
			// An existing fragment under this tag means a save is in progress, so repeated taps
			// start nothing new.
			if (saveToCloudFragment == null) {
				saveToCloudConfiguration.resetClickListener();
				saveToCloudFragment = SaveAllAttachToCloudProgress.createForMessage(getResources(), messageContent);
				saveToCloudFragment.setTarget(this, RequestCode.SAVE_ATTACHMENTS_TO_CLOUD);
				// commitAllowingStateLoss lets the save start after the state is saved, at the
				// cost of the fragment being dropped if the state is restored.
				getFragmentManager().beginTransaction().add(saveToCloudFragment, "SAVE_ATTACH_TO_CLOUD").commitAllowingStateLoss();
			}
		}
		// The analytics event is logged on both branches, including the error toast and the case
		// where a save is already running.
		Context context = getMailContext();
		Map<String, String> eventData = new LinkedHashMap<>();
		eventData.put("Action", String.valueOf("SaveToCloud"));
		if (!(context instanceof DummyContext)) {
			AnalyticsLogger.from(context).logEvent("Message_Attach_Action", eventData);
		}
	}

	private void saveAttachToCloud(Attach attach) {
		SaveToCloudBaseProgress saveToCloudFragment = (SaveToCloudBaseProgress) getFragmentManager().findFragmentByTag
				("SAVE_ATTACH_TO_CLOUD");
		// Single-attach and whole-message saves share one tag, so either one blocks the other
		// while it runs.
		if (saveToCloudFragment == null) {
			// The attach is recorded before the fragment exists. The different request code tells
			// this result apart from the whole-message save.
			saveToCloudConfiguration.setAttachClickListener(attach);
			saveToCloudFragment = SaveAllAttachToCloudProgress.createForAttach(getResources(), attach);
			saveToCloudFragment.setTarget(this, RequestCode.SAVE_TO_CLOUD);
			getFragmentManager().beginTransaction().add(saveToCloudFragment, "SAVE_ATTACH_TO_CLOUD").commitAllowingStateLoss();
		}
	}
}
