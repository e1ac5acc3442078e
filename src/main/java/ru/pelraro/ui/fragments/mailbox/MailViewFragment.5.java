package ru.pelraro.ui.fragments.mailbox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.RecyclerView;
import com.bridelio.android.view.web.MailMessageContainer;
import com.bridelio.android.view.web.MailWebView;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.MailApplication;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.analytics.LogEvaluator;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.AttachCloud;
import ru.pelraro.data.entities.AttachCloudStock;
import ru.pelraro.data.entities.AttachLink;
import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.AttachmentHelper;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.MailAttacheMoney;
import ru.pelraro.logic.content.MetaContact;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.TrackModel;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.converter.MoneyToViewModelConverter;
import ru.pelraro.logic.event.LoadHeaderInfoEvent;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.ui.fragments.adapter.AttachableEntity;
import ru.pelraro.ui.fragments.adapter.AttachmentsAdapter;
import ru.pelraro.ui.fragments.adapter.AttachmentsDecorator;
import ru.pelraro.ui.fragments.adapter.BannersAdapter;
import ru.pelraro.ui.fragments.adapter.BaseAttachmentsAdapter;
import ru.pelraro.ui.fragments.adapter.ReadEmailBannerBinder;
import ru.pelraro.ui.fragments.adapter.SmartReplyAdapter;
import ru.pelraro.ui.fragments.mailbox.mutations.MailViewMutationHost;
import ru.pelraro.ui.fragments.mailbox.newmail.FragmentPermissionListener;
import ru.pelraro.ui.fragments.mailbox.plates.abandonedCart.AbandonedCartViewDelegate;
import ru.pelraro.ui.fragments.mailbox.plates.fines.FinesViewDelegate;
import ru.pelraro.ui.fragments.mailbox.plates.mobilesPayment.MobilesPaymentViewDelegate;
import ru.pelraro.ui.fragments.mailbox.plates.receipt.ReceiptViewDelegate;
import ru.pelraro.ui.fragments.mailbox.plates.taxi.TaxiDelegate;
import ru.pelraro.ui.fragments.mailbox.promodialog.DialogPromoManager;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.ui.fragments.utils.ViewHidingHelper;
import ru.pelraro.ui.fragments.view.BubblePopupWindow;
import ru.pelraro.ui.readmail.MailViewListener;
import ru.pelraro.ui.reminder.LetterReminderDelegate;
import ru.pelraro.ui.webview.WebViewLoggingInterface;
import ru.pelraro.uikit.animation.ToolBarAnimator;
import ru.pelraro.uikit.dialog.DateTimePickerDialog;
import ru.pelraro.uikit.dialog.ProgressDialog;
import ru.pelraro.uikit.view.CheckableImageView;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.printing.PdfPrintAdapter;
import ru.pelraro.utils.CastUtils;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.safeutils.PackageManagerUtil;

/**
 * Shows one mail: header, HTML or AMP body in a web view, the attachment list, and the receipt,
 * cart, fines, payment and taxi plates. The displayed views follow mState.
 */
@LogConfig(logLevel = Level.D,
        logTag = "MailViewFragment")
@SuppressLint("ValidFragment")
public class MailViewFragment
        extends AbstractWebViewHandlerFragment
        implements LoaderManager.LoaderCallbacks, MailWebView.ActionModeListener, LoadHeaderInfoEvent.Receiver,
        AttachmentsAdapter.OnAttachClickListener, SmartReplyAdapter.SmartReplyClickListener,
        AmpBridge.AmpLoadingListener, ContentImagesView, GetMessageEventCallback, LoadSmartReplyEvent.SmartReplyLoadListener,
        MailFooterConfiguration.MailFooterContainer, MailFooterState.FooterBroker, MailMessageContentProvider,
        MessageRenderStatusListener, Replyable, SubmitHandlerListener, ToolbarPromoManager.MailView,
        MailViewMutationHost, DialogPromoManager.MailView, BubblePopupWindow.BubbleActionsListener,
        WebViewLoggingInterface.AmpListener, DateTimePickerDialog.DateTimePickerObserver {

    private static final Log log = Log.getLog(MailViewFragment.class);
    private CheckableImageView mFlagButton;
    private CheckableImageView mCheckableImageView;
    private boolean isHtmlRendered;
    private View mLoadingView;
    private View mHeaderContainer;
    private View mFooterContainer;
    private View mActionsContainer;
    private View mBottomContainer;
    private ToggleButton mToggleButton;
    private TextView mAttachesCount;
    private MailViewListener mMailViewListener;
    private View replyBarView;
    private ViewGroup mContentContainer;
    private MailViewImagePresenter mImagePresenter;
    private CommonDataManager mDataManager;
    private ToolbarPromoManager mToolbarPromoManager;
    private MailApplication mApplication;
    private ViewHidingHelper mViewHidingHelper;
    private ToolBarAnimator mToolBarAnimator;
    private ToolBarAnimator.ShowRule mShowRule;
    private PdfPrintAdapter mPrintAdapter;
    private MetaContact mMetaContact;
    private boolean mAttachCloudRequested;
    private LetterReminderDelegate mLetterReminderDelegate;
    private boolean ampEnabled;
    private ReceiptViewDelegate mReceiptDelegate;
    private AbandonedCartViewDelegate mAbandonedCartDelegate;
    private FinesViewDelegate mFinesDelegate;
    private MobilesPaymentViewDelegate mMobilesPaymentDelegate;
    private TaxiDelegate mTaxiDelegate;
    private HeaderInfo mHeaderInfo;
    private TextView mTitleView;
    private TextView mSubtitleView;
    private MailMessageContainer mMessageContainer;
    private MailWebView webView;
    private ProgressDialog mProgressDialog;
    @Nullable
    private MailMessageContent messageContent;
    @Nullable
    private BannersContent topBanners;
    @Nullable
    private BannersContent bannersContent;
    private int mAttachCount;
    private Collection<Attach> mAttachments;
    private Collection<AttachLink> mAttachLinks;
    private Collection<AttachCloud> mAttachsCloud;
    private Collection<AttachCloudStock> mAttachCloudStock;
    private View mAttachesContainer;
    private RecyclerView mAttachesRecyclerView;
    private AttachmentsAdapter mAttachmentsAdapter;
    private ReadEmailBannerBinder mBannerBinder;
    private String mFrom;
    private SaveToCloudConfiguration mSaveToCloudConfiguration = new SaveToCloudConfiguration();
    private Collection<AttachMoney> mAttachMoneys = new ArrayList<>();
    private FragmentPermissionListener mPermissionListener = new FragmentPermissionListener(this);
    private AttachInformation mAttachInformation = null;
    private State mState = State.INITIALIZATION_STARTED;
    private State mPendingState = null;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean mContactAddPending = false;
    private BaseAttachmentsAdapter.DeleteAttachmentCallback mDeleteAttachmentCallback = new BaseAttachmentsAdapter.DeleteAttachmentCallback() {
        @Override
        public void onDeleteAttachment(int position) {
            // Position indexes the combined adapter list, where money entries sit at the end.
            MailAttacheMoney money = CastUtils.castOrNull(MailViewFragment.this.mAttachmentsAdapter.getItem(position), MailAttacheMoney.class);
            MailViewFragment.this.showCancelTransactionDialog(money);
        }
    };

    // Reports the image loading preference and remembers whether it was preset
    static class LoadingPolicyEvaluator implements LogEvaluator<String> {

        private boolean isTriggered;
        private Pair<Boolean, String> policy;

        public LoadingPolicyEvaluator(Pair<Boolean, String> policy) {
            this.policy = policy;
        }

        @Override
        public String format(String template) {
            // The template is ignored. policy.first is unboxed here, so it must not be null.
            if (policy.first.booleanValue()) {
                isTriggered = true;
            }
            return policy.second;
        }

        public boolean isTriggered() {
            return isTriggered;
        }
    }

    /**
     * Refreshes attach links of the owner's message through the access processor. The owner is
     * resolved when the event runs, not when it is created.
     */
    private static class LoadAttachLinksEvent extends FragmentAccessEvent<MailViewFragment, DataManager.RefreshAttachLinksListener> {
        protected LoadAttachLinksEvent(MailViewFragment owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            // Refreshes links for the owner's current message. Results come back through the
            // listener from getCallHandler.
            getDataManagerOrThrow().refreshAttachLinks(holder,
                    getOwnerOrThrow().getMailMessageContent(), this);
        }

        @NonNull
        @Override
        protected DataManager.RefreshAttachLinksListener getCallHandler(@NonNull final MailViewFragment fragment) {
            return new DataManager.RefreshAttachLinksListener() {
                @Override
                public void onAttachLinksRefreshed(List<AttachLink> refreshedAttachLinks) {
                    // Replaces the links, then rebuilds the adapter list. A failure is ignored, so
                    // the current links stay.
                    fragment.setAttachLinks(refreshedAttachLinks);
                    fragment.refreshAttachments();
                }

                @Override
                public void onAttachLinksFailed() {
                }
            };
        }
    }

    /**
     * Copies the attachment collections from messageContent and builds the adapter. If there is
     * nothing to show, the list is hidden.
     */
    private void updateAttachments() {
        // Requires messageContent to be non-null despite its @Nullable mark. It also uses
        // getHeaderInfo().getAccountName(), so header info must be loaded too.
        mAttachCount = messageContent.getAttachCount();
        mAttachments = messageContent.getAttachList(Attach.Disposition.ATTACHMENT);
        mAttachLinks = messageContent.getAttachLinksList();
        mAttachsCloud = messageContent.getAttachmentsCloud();
        mAttachCloudStock = messageContent.getAttachmentsCloudStock();
        mAttachMoneys = messageContent.getAttachMoney();
        mFrom = messageContent.getFrom();

        logAttachmentState();

        if (hasAttachments()) {
            mAttachesRecyclerView.setVisibility(View.VISIBLE);
            mAttachesRecyclerView.setItemAnimator(new SimpleAnimation());
            mAttachesRecyclerView.addItemDecoration(new AttachmentsDecorator(getActivity()));
            List attachableEntities = new ArrayList<>();
            attachableEntities.addAll(mAttachments);
            if (!mAttachLinks.isEmpty()) {
                attachableEntities.addAll(mAttachLinks);
                // Only the first link is checked. If it has no file id, the links are refreshed
                // and the list is rebuilt through setAttachLinks and refreshAttachments. Until
                // then the links are shown as they came.
                if (!firstLinkHasFileId()) {
                    loadAttachLinks();
                }
            }
            // mAttachCloudRequested is set before the request goes out, so while it stays set,
            // later rebuilds with money entries don't ask for cloud stock again.
            if (hasPendingMoneyAttachments()) {
                requestCloudAttachments();
            }
            attachableEntities.addAll(mAttachsCloud);
            attachableEntities.addAll(mAttachCloudStock);

            // Positions in this list are the positions the adapter reports to onAttachClick,
            // onAttachLongClick and onDeleteAttachment. Money entries are appended last, after
            // files, links, cloud and cloud stock, and refreshAttachments must keep the same
            // order.
            List attachments = new ArrayList<>();
            attachments.addAll(attachableEntities);
            attachments.addAll(MoneyToViewModelConverter.convertAll(mAttachMoneys));

            mAttachmentsAdapter = new AttachmentsAdapter(getActivity(),
                    attachments,
                    getHeaderInfo().getAccountName(),
                    this,
                    mDeleteAttachmentCallback);

            mAttachesRecyclerView.setAdapter(mAttachmentsAdapter);
            mAttachesContainer.setVisibility(View.VISIBLE);
            // The count includes money entries, but only the non-money entities are passed for the
            // label. For example, 2 files, 1 link and 1 money entry give a count of 4 with a
            // 3-item entity list.
            mAttachesCount.setText(AttachmentHelper.getAttachmentsLabel(getContext(),
                    attachableEntities.size() + mAttachMoneys.size(), attachableEntities));
        } else {
            mAttachesRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * True when money entries exist and cloud stock has not yet been requested.
     */
    private boolean hasPendingMoneyAttachments() {
        return !mAttachMoneys.isEmpty() && !mAttachCloudRequested;
    }

    private void requestCloudAttachments() {
        mAttachCloudRequested = true;
        mDataManager.requestCloudStock(messageContent.getId(), messageContent.getFrom());
    }

    private boolean hasAttachments() {
        // Uses the count reported by the message, not the list sizes. Money entries alone are also
        // enough to show the attachment block.
        return mAttachCount > 0 || !mAttachMoneys.isEmpty();
    }

    private void logAttachmentState() {
        StringBuilder sb = new StringBuilder();
        sb.append("setAttachments: ");
        sb.append("mAttachCount = ").append(mAttachCount);
        if (mAttachments != null) {
            sb.append("mAttachments.size() = ").append(mAttachments.size());
        } else {
            sb.append("mAttachments = null");
        }
        sb.append("; ");
        if (mAttachLinks != null) {
            sb.append("mAttachLink.size() = ").append(mAttachLinks.size());
        } else {
            sb.append("mAttachLink = null");
        }
        sb.append("; ");
        if (mAttachsCloud != null) {
            sb.append("mAttachsCloud.size() = ").append(mAttachsCloud.size());
        } else {
            sb.append("mAttachsCloud = null");
        }
        if (mAttachCloudStock != null) {
            sb.append("mAttachCloudStock.size() = ").append(mAttachCloudStock.size());
        } else {
            sb.append("mAttachCloudStock = null");
        }
        sb.append("; ");
        sb.append("mFrom = ").append(mFrom).append(";");
        log.d(sb.toString());
    }

    private boolean firstLinkHasFileId() {
        Iterator<AttachLink> iterator = mAttachLinks.iterator();
        // An empty list gives false, but updateAttachments calls this only when links exist.
        return iterator.hasNext() && iterator.next().getFileId() != null;
    }

    private void loadAttachLinks() {
        // Without a link group id there is nothing to refresh by, and the links stay as loaded.
        if (messageContent.getAttachLinkGroupId() != null) {
            getAccessProcessor().execute(new LoadAttachLinksEvent(this));
        }
    }

    @Override
    public void onMessageLoadFailed() {
        setState(State.LOADING_CONTENT);
    }

    @Override
    public void onMessageLoaded(MailMessageContent content, @Nullable BannersContent topBannersContent, @Nullable BannersContent bottomBannersContent) {
        messageContent = content;
        topBanners = topBannersContent;
        bannersContent = bottomBannersContent;
        // AMP is used only when the config enables it, content is present and the AMP body is
        // non-empty. Otherwise renderMessage falls back to the formatted HTML body.
        ampEnabled = getConfiguration().getAmpConfig().isEnabled() && messageContent != null && !TextUtils.isEmpty(messageContent.getAmpBody());
        if (webView != null) {
            webView.initBackground(getContext(), getDarkThemeEnabled());
        }
        updateOptionsMenu();
        setState(State.LOADED_CONTENT_OK);
    }

    @Override
    public void onLoadingStateChanged(boolean rendered) {
        isHtmlRendered = rendered;
        setState(State.LOAD_ERROR);
    }

    @Override
    public void onAccessDenied() {
        setState(State.ACCESS_DENIED);
    }

    @Override
    public void onHeaderInfoLoaded(HeaderInfo headerInfo) {
        mHeaderInfo = headerInfo;
        updateFooter();

        // Header controls are updated only once both views exist. Otherwise only the footer,
        // plates and menu are refreshed.
        if (mCheckableImageView != null && mFlagButton != null) {
            setNavigationEnabled(mHeaderInfo.isComparableWithMailMessage());
            setCheckableState(mHeaderInfo.isNew());
            setFlagChecked(mHeaderInfo.isFlagged());
        }

        if (isCategoryDialogVisible()) {
            updateCategoryPlate();
        }
        // -1 means no reminder is set for this mail. The delegate is told of a preset time only
        // when one exists.
        if (isAddCategoryEnabled() && headerInfo.getReminderTime() != -1L) {
            mLetterReminderDelegate.onPresetTimeChosen(headerInfo.getReminderTime());
        }
        mReceiptDelegate.show();
        mAbandonedCartDelegate.show();
        mFinesDelegate.show();
        mMobilesPaymentDelegate.show();
        // The result of rebuilding the options menu is handed to the promo manager as the
        // resolved-folders signal.
        mToolbarPromoManager.onFoldersResolved(updateOptionsMenu());
    }

    /**
     * Hides the same four plates that onHeaderInfoLoaded shows. The taxi delegate is handled by
     * neither.
     */
    public void hideDelegates() {
        mReceiptDelegate.hide();
        mAbandonedCartDelegate.hide();
        mFinesDelegate.hide();
        mMobilesPaymentDelegate.hide();
    }

    @Override
    @Analytics
    public void hideContentImages() {
        if (replyBarView != null) {
            replyBarView.setVisibility(View.VISIBLE);
        }
        if (webView != null) {
            // Both flags are set: the first stops automatic image loading, the second blocks
            // fetching network images.
            webView.getSettings().setLoadsImagesAutomatically(false);
            webView.getSettings().setBlockNetworkImage(true);
        }
        Context context = getMailContext();
        Map<String, String> eventParams = new LinkedHashMap<>();
        Pair<Boolean, String> pair = getImageLoadingState();
        LoadingPolicyEvaluator bannerPolicy = new LoadingPolicyEvaluator(pair);
        eventParams.put("preference_state", String.valueOf(bannerPolicy.format("")));
        // The evaluator is triggered only when policy.first is true, that is, when the image
        // preference was already preset. In that case no visibility event is logged.
        boolean preSetted = bannerPolicy.isTriggered();
        // No analytics event is sent for a DummyContext.
        if (!(context instanceof DummyContext) && !preSetted) {
            AnalyticsLogger.getEventLogger(context).logEvent("Show_Images_Btn_Visible_Event", eventParams);
        }
    }

    @Override
    public void showContentImages() {
        if (replyBarView != null) {
            replyBarView.setVisibility(View.GONE);
        }
        if (webView != null) {
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.getSettings().setBlockNetworkImage(false);
        }
    }

    @Override
    public void renderMessage() {
        // Rendering is a no-op in any other state, so calls made before content loads successfully
        // are dropped.
        if (mState == State.LOADED_CONTENT_OK || mState == State.RENDERED) {
            if (ampEnabled) {
                loadHtmlBody(messageContent.getAmpBody());
            } else {
                MailPalette palette = new MailPalette(getDarkThemeEnabled(),
                        ContextCompat.getColor(getContext(), com.my.mail.R.color.color_bg),
                        ContextCompat.getColor(getContext(), com.my.mail.R.color.color_link));
                // The body is loaded only from the callback, after the palette scripts have been
                // appended. Dark theme and the background and link colors are carried in the
                // palette.
                mDataManager.appendScriptsToMailBody(palette, messageContent.getFormattedBodyHtml(),
                        new DataManager.Callback<DataManager.AppendScriptsToMailBodyListener>() {
                            @Override
                            public void handle(DataManager.Call<DataManager.AppendScriptsToMailBodyListener> call) {
                                call.call(new DataManager.AppendScriptsToMailBodyListener() {
                                    @Override
                                    public void onScriptsAppended(String html) {
                                        MailViewFragment.this.loadHtmlBody(html);
                                    }
                                });
                            }
                        });
            }
        }
    }

    public boolean canAddContact() {
        // All four must hold: the setting allows it, an add is pending, the sender's contact meta
        // parses, and some app handles ACTION_INSERT_OR_EDIT for contacts. mContactAddPending is
        // cleared once the add succeeds.
        return isAddContactAllowed() && mContactAddPending && getMetaContact() != null && hasContactEditorApp();
    }

    private boolean isAddContactAllowed() {
        return BaseSettingsActivity.isSettingsInForeground(getActivity()) || getConfiguration().isForwardEnabled();
    }

    private Configuration getConfiguration() {
        return Locator.from(getContext()).locate(ConfigurationRepository.class).getConfiguration();
    }

    private boolean hasContactEditorApp() {
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        return PackageManagerUtil.createRequestInitiator(getActivity())
                .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).getOrNull(null).get() != null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs after any permission result, granted or not. addContact checks READ_CONTACTS again,
        // so a denial starts nothing.
        addContact();
    }

    @Analytics
    public void onAddContactClick() {
        if (Permission.READ_CONTACTS.isGranted(getActivity())) {
            addContact();
        } else {
            mPermissionListener.requestPermission(Permission.READ_CONTACTS);
        }
        Context context = getMailContext();
        Map<String, String> eventParams = new LinkedHashMap<>();
        eventParams.put("Action", String.valueOf("AddClick"));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("AddContact_Dialogue_Action", eventParams);
        }
    }

    @Analytics
    private void onAddContactSuccess() {
        mContactAddPending = false;
        updateFooter();
        Context context = getMailContext();
        Map<String, String> eventParams = new LinkedHashMap<>();
        eventParams.put("Action", String.valueOf("AddSuccess"));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("AddContact_Dialogue_Action", eventParams);
        }
    }

    private void addContact() {
        MetaContact metaContact = getMetaContact();
        if (metaContact != null && Permission.READ_CONTACTS.isGranted(getActivity())) {
            Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
            intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
            // The e-mail is always passed. Name and phone are added only when non-empty.
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, metaContact.getEmail());
            if (!TextUtils.isEmpty(metaContact.getName())) {
                intent.putExtra(ContactsContract.Intents.Insert.NAME, metaContact.getName());
            }
            if (!TextUtils.isEmpty(metaContact.getTelephone())) {
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, metaContact.getTelephone());
            }
            // Asks the contacts editor to close after saving instead of staying open.
            intent.putExtra("finishActivityOnSaveCompleted", true);
            startActivityForRequest(intent, RequestCode.ADD_CONTACT);
        }
    }

    @Nullable
    private MetaContact getMetaContact() {
        MailMessageContent content = getMailMessageContent();
        // Parsed once and cached. Empty or missing meta leaves the cache null, so parsing is tried
        // again on the next call.
        if (mMetaContact == null && content != null) {
            String contact = content.getContactMeta();
            if (!TextUtils.isEmpty(contact)) {
                mMetaContact = MetaContact.parse(contact);
            }
        }
        return mMetaContact;
    }

    @Analytics
    private void onStaticBannerClick(BannersAdapter.StaticBannerHolder banner) {
        // The click is reported to the ads manager for the banner's current provider before the
        // analytics event.
        trackBannerClick(banner, AdLocation.Type.MSG_BODY);
        Context context = getMailContext();
        Map<String, String> eventParams = new LinkedHashMap<>();
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("ads_readmsg_Action", eventParams);
        }
    }

    private void trackBannerClick(BannersAdapter.StaticBannerHolder banner, AdLocation.Type type) {
        mDataManager.getAdsManager().forLocation(type)
                .withTrackModels(new TrackModel[]{banner.getBanner().getCurrentProvider()}).click().send();
    }

    @Override
    public boolean isCurrent() {
        return isCurrentFragment();
    }

    @Nullable
    @Override
    public PromoteMenuHelper.ToolbarActivity getToolbarActivity() {
        return (PromoteMenuHelper.ToolbarActivity) getActivity();
    }

    @Override
    public boolean isInForeground() {
        // Requires mHeaderInfo to be loaded and mMailViewListener to be set.
        return mMailViewListener.isMailSelected(mHeaderInfo.getMailMessageId()) && isResumed() && isCurrentFragment();
    }

    @Override
    @NotNull
    public AbandonedCartViewDelegate getAbandonedCartDelegate() {
        return mAbandonedCartDelegate;
    }

    @Override
    public boolean isFragmentAdded() {
        if (isAdded()) {
            FragmentManager fragmentManager = getChildFragmentManager();
            // Pending child transactions are flushed first, so a promo fragment committed just now
            // is found by its tag.
            fragmentManager.executePendingTransactions();

            Fragment fullscreenPromoFragment = fragmentManager.findFragmentByTag("FRAGMENT_FULLSCREEN_PROMO_TAG");
            Fragment dialogPromoFragment = fragmentManager.findFragmentByTag("dialog_promote_feature");
            // True only when the fragment is added and neither the fullscreen promo nor the dialog
            // promo is present.
            return fullscreenPromoFragment == null && dialogPromoFragment == null;
        }
        return false;
    }

    @Nullable
    @Override
    public FragmentManager getPromoFragmentManager() {
        return isAdded() ? getChildFragmentManager() : null;
    }

    @Override
    public void refreshMenu() {
        // Posted to the main looper, so the menu is rebuilt on the main thread after the current
        // call returns.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MailViewFragment.this.updateOptionsMenu();
            }
        });
    }

    @Override
    @NotNull
    public TaxiDelegate getTaxiDelegate() {
        return mTaxiDelegate;
    }

    @Override
    @NotNull
    public ReceiptViewDelegate getReceiptDelegate() {
        return mReceiptDelegate;
    }

    @Override
    @NotNull
    public MobilesPaymentViewDelegate getMobilesPaymentDelegate() {
        return mMobilesPaymentDelegate;
    }

    @Override
    @NotNull
    public FinesViewDelegate getFinesDelegate() {
        return mFinesDelegate;
    }

    private void setAttachLinks(Collection<AttachLink> attachLinks) {
        this.mAttachLinks = attachLinks;
    }

    private void setAttachMoneys(Collection<AttachMoney> attachMoneys) {
        this.mAttachMoneys = attachMoneys;
    }

    /**
     * Requires mAttachmentsAdapter, which is created only by updateAttachments when attachments
     * exist. The order matches the list built there.
     */
    private void refreshAttachments() {
        List attachments = new ArrayList<>();
        attachments.addAll(mAttachments);
        attachments.addAll(mAttachLinks);
        attachments.addAll(mAttachsCloud);
        attachments.addAll(mAttachCloudStock);
        attachments.addAll(MoneyToViewModelConverter.convertAll(mAttachMoneys));
        mAttachmentsAdapter.setItems(attachments);
    }

    private void showLoadingView() {
        mAttachesContainer.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        mHeaderContainer.setVisibility(View.GONE);
        mBottomContainer.setVisibility(View.GONE);
        mFooterContainer.setVisibility(View.GONE);
        mActionsContainer.setVisibility(View.GONE);
    }

    void showContent() {
        // Until the web view exists, the loading view stays and nothing else changes.
        if (webView != null) {
            mLoadingView.setVisibility(View.GONE);
            if (hasAttachments()) {
                mAttachesContainer.setVisibility(View.VISIBLE);
            } else {
                mAttachesContainer.setVisibility(View.GONE);
            }
            webView.setVisibility(View.VISIBLE);
        }
    }

    protected void loadMessage(boolean forceRefresh) {
        getAccessProcessor().execute(new GetMessageEvent(this, mHeaderInfo, forceRefresh));
    }

    @Override
    public void onAttachClick(int position) {
        if (isAdded()) {
            // Every adapter item is treated as AttachInformation.
            openAttachment((AttachInformation) mAttachmentsAdapter.getItem(position), position);
        }
    }

    public void openAttachment(AttachInformation information, int position) {
        // An attachment the account can't open shows an "unavailable" message instead of a
        // preview.
        if (canOpenAttach(mHeaderInfo.getAccountName(), information, getMailContext())) {
            openAttachPreview(information, position);
        } else {
            showAttachmentUnavailable();
        }
    }

    @Override
    public void onAttachLongClick(int position) {
        if (isAdded()) {
            AttachInformation information = (AttachInformation) mAttachmentsAdapter.getItem(position);
            getAccessProcessor().execute(new ShowAttachDialogEvent(this, information));
        }
    }

    @Nullable
    public Attach findAttachByPartId(String partId) {
        List items = mAttachmentsAdapter.getItems();
        if (items != null) {
            log.d("Receipt view attachments size: " + items.size());
            for (int i = 0; i < items.size(); i++) {
                AttachableEntity entity = (AttachableEntity) items.get(i);
                if (entity instanceof Attach) {
                    Attach attach = (Attach) entity;
                    // Returns the first Attach with a matching part id. It returns null when the
                    // adapter has no items or nothing matches. Links, cloud and money entries are
                    // skipped.
                    if (attach.getPartId().equals(partId)) {
                        return attach;
                    }
                }
            }
        }
        return null;
    }
}
