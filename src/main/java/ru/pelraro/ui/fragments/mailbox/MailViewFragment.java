/*
 * Shows one mail message: a header with subject, date, flag and read toggles and address bubbles,
 * an attachment strip, category and payment plates, and a WebView body followed by a footer of
 * smart replies and ads. Data arrives through posted access events, whose callbacks feed
 * onMessageLoaded, onHeaderInfoLoaded and the related methods. The nested State enum applies each
 * result at once when the fragment is resumed, or keeps it as pendingState for onResume to replay.
 * On LOADED_CONTENT_OK the header and attachments are bound, then the body goes through script
 * appending or AMP asset loading before renderMessageContent puts it into the WebView. Toolbar
 * actions post operations or open dialogs and log analytics events.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.my.mail.R;
import com.bridelio.android.view.web.MailMessageContainer;
import com.bridelio.android.view.web.MailWebView;
import com.bridelio.android.view.web.ScrollRegistry;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.MailApplication;
import ru.pelraro.data.dao.ResourceObserver;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.AttachCloud;
import ru.pelraro.data.entities.AttachCloudStock;
import ru.pelraro.data.entities.AttachLink;
import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.MailAttacheMoney;
import ru.pelraro.logic.content.MetaContact;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.event.EventFactory;
import ru.pelraro.logic.event.LoadHeaderInfoEvent;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.plates.NotificationPromoPlate;
import ru.pelraro.ui.CancelMoneyTransactionDialog;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.AlertResultReceiverDialog;
import ru.pelraro.ui.dkim.DkimDelegate;
import ru.pelraro.ui.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.ui.fragments.AttachMoneyViewModel;
import ru.pelraro.ui.fragments.adapter.AttachmentsAdapter;
import ru.pelraro.ui.fragments.adapter.BaseAttachmentsAdapter;
import ru.pelraro.ui.fragments.adapter.CancelMoneyTransactionProcessor;
import ru.pelraro.ui.fragments.adapter.ReadEmailBannerBinder;
import ru.pelraro.ui.fragments.adapter.SmartReplyAdapter;
import ru.pelraro.ui.fragments.mailbox.category.CategoryViewModel;
import ru.pelraro.ui.fragments.mailbox.menu.Resolution;
import ru.pelraro.ui.fragments.mailbox.menu.ResolutionApplier;
import ru.pelraro.ui.fragments.mailbox.mutations.MailViewMutationHost;
import ru.pelraro.ui.fragments.mailbox.mutations.Mutation;
import ru.pelraro.ui.fragments.mailbox.newmail.FragmentPermissionListener;
import ru.pelraro.ui.fragments.mailbox.plates.abandonedCart.AbandonedCartViewDelegate;
import ru.pelraro.ui.fragments.mailbox.plates.fines.FinesViewDelegate;
import ru.pelraro.ui.fragments.mailbox.plates.mobilesPayment.MobilesPaymentViewDelegate;
import ru.pelraro.ui.fragments.mailbox.plates.receipt.ReceiptViewDelegate;
import ru.pelraro.ui.fragments.mailbox.plates.taxi.TaxiDelegate;
import ru.pelraro.ui.fragments.mailbox.promodialog.DialogPromoManager;
import ru.pelraro.ui.fragments.utils.ViewHidingHelper;
import ru.pelraro.ui.fragments.view.BubblePopupWindow;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarManager;
import ru.pelraro.ui.readmail.MailViewListener;
import ru.pelraro.ui.reminder.LetterReminderDelegate;
import ru.pelraro.ui.webview.WebViewLoggingInterface;
import ru.pelraro.uikit.animation.ToolBarAnimator;
import ru.pelraro.uikit.dialog.DateTimePickerDialog;
import ru.pelraro.uikit.dialog.ProgressDialog;
import ru.pelraro.uikit.view.CheckableImageView;
import ru.pelraro.util.DarkThemeUtils;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.printing.PdfPrintAdapter;
import ru.pelraro.utils.CastUtils;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.TimeUtils;
import ru.pelraro.view.letterview.LetterView;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MenuItem;
import android.widget.ImageView;
import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.Keep;
import androidx.annotation.StringRes;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import java.util.LinkedHashMap;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepositoryImpl;
import ru.pelraro.logic.content.MailFeature;
import ru.pelraro.logic.content.impl.IsMetaThreadsEnabledForCurrentAccountEvaluator;
import ru.pelraro.logic.converter.CategoryViewModelConverter;
import ru.pelraro.ui.NavigationIconSetter;
import ru.pelraro.ui.ToolbarAnimatorFactory;
import ru.pelraro.ui.dialogs.SaveAllAttachToCloudProgress;
import ru.pelraro.ui.dialogs.SaveToCloudBaseProgress;
import ru.pelraro.ui.fragments.adapter.metathreads.Colorizer;
import ru.pelraro.ui.fragments.mailbox.category.ChangeCategoryPlateTypeEvaluator;
import ru.pelraro.ui.fragments.mailbox.category.SelectCategoryDialog;
import ru.pelraro.uikit.view.FontTextView;
import ru.pelraro.uikit.view.Fonts;
import ru.pelraro.util.DirectoryRepository;
import ru.pelraro.util.reporter.AppReporter;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import androidx.recyclerview.widget.LinearLayoutManager;
import ru.pelraro.analytics.EventLogger;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.logic.content.impl.MessageReadDurationEvaluator;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarManagerResolver;
import ru.pelraro.util.push.ClearNotificationParams;
import ru.pelraro.util.push.NotificationHandler;
import android.text.TextUtils;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.widget.CompoundButton;
import ru.pelraro.analytics.LogEvaluator;
import ru.pelraro.auth.AuthenticatorConfig;
import ru.pelraro.logic.header.HeaderInfoBuilder;
import ru.pelraro.network.PreferenceHostProvider;
import ru.pelraro.ui.fragments.view.AddressViewModel;
import ru.pelraro.util.DateFormat;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.ContactsContract;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import java.util.Iterator;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.logic.content.AttachmentHelper;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.TrackModel;
import ru.pelraro.logic.converter.MoneyToViewModelConverter;
import ru.pelraro.ui.fragments.adapter.AttachableEntity;
import ru.pelraro.ui.fragments.adapter.AttachmentsDecorator;
import ru.pelraro.ui.fragments.adapter.BannersAdapter;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.utils.safeutils.PackageManagerUtil;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.util.Patterns;
import android.view.ContextMenu;
import java.io.File;
import org.json.JSONArray;
import org.json.JSONException;
import ru.pelraro.data.cmd.server.parser.MailPaymentsMetaParser;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.content.MailPaymentsMeta;
import ru.pelraro.ui.attachmentsgallery.AttachPagerAdapter;
import ru.pelraro.ui.attachmentsgallery.AttachmentGalleryActivity;
import ru.pelraro.ui.contact_info.ContactActivity;
import ru.pelraro.ui.dialogs.ArraySelectionDialog;
import ru.pelraro.ui.dialogs.WebViewMenu;
import ru.pelraro.ui.fragments.adapter.AttachViewBinder;
import ru.pelraro.ui.fragments.mailbox.newmail.BubbleView;
import ru.pelraro.uikit.dialog.AlertDialog;
import ru.pelraro.util.printing.PdfPrintLoader;
import ru.pelraro.utils.MemoryUtils;
import android.content.ActivityNotFoundException;
import android.os.Parcelable;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.chrometabs.CustomTab;
import ru.pelraro.logic.content.impl.MarkNoSpamOperation;
import ru.pelraro.logic.content.impl.MoveTrashOperation;
import ru.pelraro.logic.content.impl.RemoveFromTrashOperation;
import ru.pelraro.ui.SearchActivity;
import ru.pelraro.ui.attachmentsgallery.AttachIntent;
import ru.pelraro.ui.dialogs.BaseCommandCompleteDialog;
import ru.pelraro.ui.dialogs.CheckSenderInAddressBookCompleteDialog;
import ru.pelraro.ui.dialogs.EntityAction;
import ru.pelraro.ui.dialogs.FolderSelectDialog;
import ru.pelraro.ui.dialogs.MoveCompleteDialog;
import ru.pelraro.ui.dialogs.WaitForActionDialogComplereFactory;
import ru.pelraro.ui.writemail.SharingActivity;
import ru.pelraro.ui.writemail.WriteActivity;
import ru.pelraro.util.printing.MessagePrinter;
import ru.pelraro.util.reporter.ErrorReporter;
import android.print.PrintDocumentAdapter;
import com.xiaofeng.flowlayoutmanager.FlowLayoutManager;
import java.util.Date;
import ru.pelraro.logic.content.EditOperationContextImpl;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.logic.content.MailInfo;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.content.impl.EditOperationFactory;
import ru.pelraro.logic.share.NewMailParameters;
import ru.pelraro.ui.dialogs.AbstractAccessDialogFragment;
import ru.pelraro.ui.dialogs.UndoListenerFabric;
import ru.pelraro.ui.dialogs.UndoListenerMailViewFabric;
import ru.pelraro.ui.dialogs.UnsubscribeCompleteDialog;
import ru.pelraro.ui.fragments.OperationConfirmDialog;
import ru.pelraro.ui.fragments.adapter.SpacingItemDecorator;
import ru.pelraro.ui.fragments.settings.SettingsActivity;
import ru.pelraro.ui.fragments.view.SmartReplyView;
import android.content.SharedPreferences;
import android.view.ViewParent;
import java.util.Arrays;
import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.data.entities.AdvertisingParameters;
import ru.pelraro.logic.content.AdsManager;
import ru.pelraro.ui.CurrentMailViewFragmentInterface;
import ru.pelraro.ui.fragments.adapter.ReadEmailAdAdapter;
import ru.pelraro.ui.fragments.mailbox.menu.MailViewMenuBuilder;
import ru.pelraro.ui.fragments.mailbox.mutations.AbandonedCartViewMutation;
import ru.pelraro.ui.fragments.mailbox.mutations.CategoryViewMutation;
import ru.pelraro.ui.fragments.mailbox.mutations.FinesViewMutation;
import ru.pelraro.ui.fragments.mailbox.mutations.MobilesPaymentViewMutation;
import ru.pelraro.ui.fragments.mailbox.mutations.NotificationFilterPromoMutation;
import ru.pelraro.ui.fragments.mailbox.mutations.ReceiptViewMutation;
import ru.pelraro.ui.fragments.mailbox.mutations.TaxiMutation;
import ru.pelraro.ui.fragments.mailbox.newmail.WayToOpenNewEmail;
import android.graphics.RectF;
import ru.pelraro.logic.content.Recoverable;
import ru.pelraro.logic.content.TrackAction;
import ru.pelraro.ui.fragments.adapter.BannerArbiterBinder;
import ru.pelraro.ui.fragments.adapter.OnBannerItemClickListener;
import ru.pelraro.ui.fragments.view.AbstractMailsItemView;
import ru.pelraro.ui.fragments.view.MailsBannerView;
import ru.pelraro.data.cmd.database.BannersAdvertisingContentInfo;
import ru.pelraro.logic.content.AdvertisingContent;
import ru.pelraro.logic.content.DataManagerAccess;
import ru.pelraro.logic.content.EmptyCallHandler;
import ru.pelraro.logic.content.impl.ActionBuilderImpl;
import ru.pelraro.ui.MailFileBrowserActivity;
import ru.pelraro.ui.fragments.mailbox.mutations.MutationKt;
import ru.pelraro.util.BuildVariantHelper;
import ru.pelraro.util.printing.PdfPrinter;
import android.annotation.TargetApi;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import ru.pelraro.data.cmd.database.SelectMailContent;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.logic.content.AccessCallBack;
import ru.pelraro.logic.content.Editor;
import ru.pelraro.logic.content.EmptyCompleteListener;
import ru.pelraro.logic.content.TransitionAccessEvent;
import ru.pelraro.mailbox.cmd.Command;

/**
 * Класс фрагмента для отображения письма на устройствии.
 */
@SuppressLint("ValidFragment")
@LogConfig(logLevel = Level.D, logTag = "MailViewFragment")
public class MailViewFragment extends AbstractWebViewHandlerFragment implements LoaderManager.LoaderCallbacks, MailWebView.ActionModeListener,
        LoadHeaderInfoEvent.Receiver, AttachmentsAdapter.OnAttachClickListener, SmartReplyAdapter.SmartReplyClickListener,
        AmpBridge.AmpLoadingListener, ContentImagesView, GetMessageEventCallback, LoadSmartReplyEvent.SmartReplyLoadListener,
        MailFooterConfiguration.MailFooterContainer, MailFooterState.FooterBroker, MailMessageContentProvider,
        MessageRenderStatusListener, Replyable, SubmitHandlerListener, ToolbarPromoManager.MailView,
        MailViewMutationHost, DialogPromoManager.MailView, BubblePopupWindow.BubbleActionsListener,
        WebViewLoggingInterface.AmpListener, DateTimePickerDialog.DateTimePickerObserver {

    /**
     * Static, so the static nested classes such as State, SaveAsPdfEvent and PdfPrintWebViewClient
     * can write to it as well as the instance.
     */
    private final static Log log = Log.getLog(MailViewFragment.class);

    /**
     * True when onCreate received a saved bundle. getImageLoadingState reports it as the first
     * element of its pair, and LoadingPolicyEvaluator treats a true value as preset, which
     * suppresses the show-images analytics event.
     */
    private boolean hasSavedState;

    /**
     * Header flag toggle. Its checked state mirrors HeaderInfo.isFlagged, and it is disabled
     * together with the read toggle whenever navigation is switched off or the folder is
     * protected.
     */
    private CheckableImageView flagButton;

    /**
     * Header read toggle. It is fed HeaderInfo.isNew, so checked means the message is still new;
     * setCheckableState also re-enables it.
     */
    private CheckableImageView checkableImageView;

    /**
     * Show/hide details button inside detailsToggleContainer. It stays disabled until
     * LOADED_CONTENT_OK enables it, and its first check inflates the hidden recipients block.
     */
    private ToggleButton toggleButton;

    /**
     * The From, To and Cc rows. Each is looked up in attachContainer by its find*AddressBlock
     * method right before binding, and LetterViewType reaches them by row.
     */
    private LetterView letterView;

    private LetterView toLetterView;

    private LetterView ccLetterView;

    /**
     * The hidden recipients block. It stays null until the details toggle is checked for the first
     * time, and bindHeader and refreshHeader bind recipients only once it exists.
     */
    private View attachBarView;

    /**
     * Points at the show_images_layout bar: hideContentImages makes it visible, showContentImages
     * hides it, and a tap on it runs refreshClickListener.
     */
    private View replyBarView;

    /**
     * Container into which showPromo inflates the notification filter promo.
     */
    private RelativeLayout fromAddressBlock;

    /**
     * Divider above the Cc row; bindRecipients hides it when the message has no Cc value.
     */
    private View ccAddrBlockTopDivider;

    /**
     * Divider above the To row; hidden when the To value is empty.
     */
    private View toDivider;
    /**
     * Header of the shown message. It is first read from the fragment arguments and later replaced
     * by onHeaderInfoLoaded; getMessageId, getThreadId and getAccount return empty strings while
     * it is null.
     */
    private HeaderInfo headerInfo;
    private TextView titleView;
    /**
     * Error area views: showLoadError reveals the message and, when a retry is allowed, the retry
     * button that reloads the message.
     */
    private View loadErrorMessage;
    private View retryButton;
    /**
     * Inflated on its own and passed to bindAddressLine as the side view of the From row, so the
     * details toggle sits next to the sender.
     */
    private View detailsToggleContainer;
    /**
     * Scrolling host that holds attachContainer as its header, the WebView body and the footer;
     * its scroll callbacks are routed to scrollRegistry.
     */
    private MailMessageContainer messageContainer;
    /**
     * Body renderer taken from messageContainer. onDestroyView destroys it and sets it to null,
     * which is why later callers check isViewUnavailable or null first.
     */
    private MailWebView webView;

    /**
     * Set by onMessageLoaded. LOADED_CONTENT_OK clears it again when its id does not match the
     * header's message id.
     */
    @Nullable
    private MailMessageContent messageContent;

    /**
     * Banner content for the ad block above the body. GetMessageEvent passes null here when top
     * banners or ads are switched off.
     */
    @Nullable
    private BannersContent topBanners;

    /**
     * Bottom banner content that ends up in the footer; null when ads are disabled.
     */
    @Nullable
    private BannersContent bannersContent;

    /**
     * Holds the top banner. showTopAds hides it when no banner may be shown, and isAdBlockVisible
     * reads its visibility for the ads analytics event.
     */
    private ViewGroup adBlock;

    /**
     * Notice container in which the change-category plate is inserted at index 0 and later found
     * again by its tag.
     */
    private LinearLayout actionsLayout;
    private LinearLayout contentLayout;
    private TextView attachCountLabel;
    /**
     * Count reported by the content; together with attachMoneys it decides hasAttachments.
     */
    private int attachCount;
    /**
     * Attachment groups copied from messageContent in updateAttachments. collectAttaches and
     * refreshAttachments concatenate them, so they must be set before either runs.
     */
    private Collection<Attach> attachments;
    private Collection<AttachLink> attachLinks;

    /**
     * Created only when the message has attachments. Its positions index file attachments, links,
     * cloud items, cloud stock items and converted money items, in that order.
     */
    private AttachmentsAdapter attachmentsAdapter;

    private Collection<AttachCloud> cloudAttaches;

    private Collection<AttachCloudStock> cloudStockAttaches;

    /**
     * Attachment block above the body; updateScrollOffset measures it when it has not been laid
     * out yet.
     */
    private View attachCounterView;
    /**
     * Progress indicator in the header; visible while loading and hidden by showContent.
     */
    private View loadingView;
    private View retryBlock;
    private View accessDeniedBlock;
    /**
     * Decides whether body images load, and calls back through ContentImagesView to hide or show
     * images and to report onImagesLoaded.
     */
    private MailViewImagePresenter imagePresenter;
    private TextView dateView;
    private CommonDataManager dataManager;
    /**
     * The application context; getMailContext returns it and analytics and resources read from it.
     */
    private MailApplication application;

    /**
     * Tracks whether the notification filter promo may show for a message and records impressions
     * and dismissals.
     */
    private NotificationPromoPlate notificationPromoPlate;

    /**
     * Receives menu resolutions, visibility changes and clicks to place toolbar promos.
     */
    private ToolbarPromoManager toolbarPromoManager;

    private DialogPromoManager dialogPromoManager;

    /**
     * Obtained from the activity in createContent; supplies the mail view menu resource, the
     * toolbar style and the back icon.
     */
    private ToolbarManager toolbarManager;

    /**
     * Set by startPrint before the print loader restarts; onCreateLoader hands it to
     * PdfPrintLoader.
     */
    private PdfPrintAdapter pdfPrintAdapter;

    /**
     * WebViewClient used for PDF printing. Created in onAttach; onDetach clears its weak fragment
     * reference.
     */
    private PdfPrintWebViewClient pdfPrintClient;

    /**
     * Horizontal strip of attachments; its layout manager is set in createContent and its adapter
     * in updateAttachments.
     */
    private RecyclerView recyclerView;

    /**
     * Dismissed and cleared by dismissProgress, which several error and access paths call.
     */
    private ProgressDialog progressDialog;

    /**
     * Stored by onMessageLoadFailed and read when LOAD_ERROR applies, which may be later when the
     * state was pending.
     */
    private boolean retryPossible;

    /**
     * Reused across createFooter calls: created on the first call and rebound on each.
     */
    private MailFooter mailFooter;

    /**
     * Wraps the PublisherAdView. Created at the end of createContent, paused in onPause and
     * resumed in onResume.
     */
    private DfpContainer dfpContainer;

    /**
     * Binds the message ad to dfpContainer. A non-null value means applyAdsParameters has already
     * run, so later calls do nothing.
     */
    private ReadEmailBannerBinder bannerBinder;

    /**
     * Last model bound by showCategory; a change from it is what triggers the category view
     * analytics event.
     */
    private CategoryViewModel categoryViewModel;

    /**
     * Orders footer components by FooterSections and reports their heights and positions for
     * scroll analytics and ad visibility.
     */
    private MailFooterConfiguration<FooterSections> footerConfiguration;

    /**
     * When null, scroll offsets are not computed and no scroll analytics are sent.
     */
    @Nullable
    private AnalyticsEventListener analyticsEventListener;

    /**
     * Forwards analytics to whatever listener setAnalyticsEventListener installs.
     */
    private AnalyticsProviderImpl analyticsProvider = new AnalyticsProviderImpl();

    /**
     * Decided in onMessageLoaded from configuration and the AMP body. onAmpLoadingError switches
     * it off, after which the plain HTML body is requested again.
     */
    private boolean ampEnabled;

    /**
     * Makes sure money attachments are refreshed from the server at most once for this fragment.
     */
    private boolean attachCloudRequested;

    private boolean bannersShown;

    /**
     * Saved and restored with instance state; starts from the current system dark theme.
     */
    private boolean darkThemeInMail;

    /**
     * Set to the content's From value in onMessageLoaded; used as the contact for menu mute
     * actions, the gallery's from extra and attachment save events.
     */
    private String accountName;

    private LetterReminderDelegate letterReminderDelegate;

    /**
     * Plate delegates created in onAttach. Four of them (receipt, abandoned cart, fines, mobile
     * payments) share the save, restore, refresh, collapse and release calls below; the taxi
     * delegate is only handed to mutations.
     */
    private ReceiptViewDelegate receiptDelegate;

    private AbandonedCartViewDelegate abandonedCartDelegate;

    private FinesViewDelegate finesDelegate;

    private MobilesPaymentViewDelegate mobilesPaymentDelegate;

    private TaxiDelegate taxiDelegate;

    /**
     * Adds a warning header at index 0 of attachContainer when the content's DKIM result calls for
     * one; addContentView then inserts after it.
     */
    private DkimDelegate dkimDelegate;
    /**
     * Holds the result of the address-book check made by CheckEmailInSystemContactsEvent.
     * canAddContact requires it, and a successful add clears it.
     */
    private boolean contactAddPending = false;

    /**
     * Gate for sendContentEvent. The primary flag in the arguments opens it at once; otherwise the
     * first onContentRendered call opens it, so a secondary page does not render its body until
     * then.
     */
    private boolean contentLoadEnabled = false;

    /**
     * Latest menu resolution from MailViewMenuBuilder. It starts empty so that onCreateOptionsMenu
     * can pass it on before content has loaded.
     */
    @NonNull
    private Resolution resolution = new Resolution(new HashMap<>());
    /**
     * Parsed from the content's contact meta on first use and cached afterwards.
     */
    private MetaContact metaContact;
    /**
     * Registered on the action bar at most once per options menu and removed in
     * onDestroyOptionsMenu.
     */
    private OnMenuListener menuListener;
    /**
     * Inflated header view (mailview_header) that holds most header widgets; createContent sets it
     * as messageContainer's header.
     */
    private ViewGroup attachContainer;
    /**
     * Host activity cast in onAttach; told about load errors, protected folders, loaded content
     * and when the mail opens or closes.
     */
    private MailViewListener mailViewListener;

    /**
     * Parameters copied onto the ad surface by addHeadersToSurface; setExtraHeaders replaces the
     * map.
     */
    @NonNull
    private Map<String, List<String>> extraHeaders = Collections.emptyMap();

    /**
     * Starts empty so hasAttachments works before content arrives; later replaced by the content's
     * list or by the single item UpdateAttachMoneyEvent selects.
     */
    private Collection<AttachMoney> attachMoneys = new ArrayList<>();

    private static class UpdateAttachMoneyEvent extends FragmentAccessEvent<MailViewFragment, DataManager.SelectAttachMoneyListener> {

        private static final long serialVersionUID = -6897607395798989237L;
        /**
         * Generated id of the message whose money attachments are selected again.
         */
        private final Integer mId;

        protected UpdateAttachMoneyEvent(MailViewFragment mailViewFragment, Integer id) {
            super(mailViewFragment);
            mId = id;
        }

        /**
         * Runs when the access component dispatches the event; the result arrives through the
         * listener that getCallHandler builds.
         */
        @Override
        public void access(AccessCallBackHolder callBackHolder) throws AccessibilityException {
            getDataManagerOrThrow().selectAttachMoney(mId.intValue(), this);
        }

        @NonNull
        @Override
        protected DataManager.SelectAttachMoneyListener getCallHandler(@NonNull final MailViewFragment fragment) {
            // Keeps only the first selected item, so after a change the fragment holds at most one
            // money attachment; a null or empty result leaves the list as it was. The strip shows
            // it when attachments are rebuilt or refreshed.
            return new DataManager.SelectAttachMoneyListener() {
                @Override
                public void onAttachMoneySelected(List<AttachMoney> attachMoney) {
                    if (attachMoney == null || attachMoney.isEmpty()) {
                        return;
                    }
                    fragment.setAttachMoneys(Collections.singletonList(attachMoney.get(0)));
                }

                // A failed select keeps the current list.
                @Override
                public void onAttachMoneyFailed() {
                }
            };
        }
    }

    /**
     * Requests runtime permissions for this fragment; results come back in
     * onRequestPermissionsResult.
     */
    private FragmentPermissionListener permissionListener = new FragmentPermissionListener(this);

    /**
     * Print loader callback; the loader's String result is shown by onPrintLoadFinished.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onPrintLoadFinished(loader, (String) data);
    }

    /**
     * Registered in State.onViewCreated and removed in onDestroyView. Each change to the observed
     * resource selects the money attachments again for the current message; before content has
     * loaded it does nothing.
     */
    private final ResourceObserver attachMoneyObserver = new ResourceObserver("vnd.android.cursor.dir/vnd.com.my.mailbox.content.mails_money_attachments") {
        @Override
        public void onChanged() {
            if (messageContent != null) {
                getAccessorComponent().postEvent(new UpdateAttachMoneyEvent(MailViewFragment.this, messageContent.getGeneratedId()));
            }
        }
    };

    /**
     * Delete requests from the adapter are handled as money transaction cancellations: the item at
     * that position is cast to MailAttacheMoney and a confirm dialog opens.
     */
    private BaseAttachmentsAdapter.DeleteAttachmentCallback deleteAttachmentCallback = new BaseAttachmentsAdapter.DeleteAttachmentCallback() {
        @Override
        public void onDeleteRequested(int attachmentPosition) {
            MailAttacheMoney attachMoney = CastUtils.cast(attachmentsAdapter.getAttachment(attachmentPosition), MailAttacheMoney.class);
            showCancelTransactionDialog(attachMoney);
        }
    };

    /**
     * The dialog's result returns to onRequestResult under CANCEL_TRANSACTION, where the
     * transaction id extra is cancelled through the processor. commitAllowingStateLoss lets the
     * dialog be added even after state has been saved.
     */
    private void showCancelTransactionDialog(AttachMoneyViewModel model) {
        AlertResultReceiverDialog fragment = CancelMoneyTransactionDialog.newInstance(
                model.getCardNumber(), "SENT");
        fragment.setTargetWithCode(this, RequestCode.CANCEL_TRANSACTION);
        getFragmentManager().beginTransaction()
                .add(fragment, "cancel_money")
                .commitAllowingStateLoss();
    }

    private final CancelMoneyTransactionProcessor cancelMoneyTransactionProcessor =
            new CancelMoneyTransactionProcessor();

    /**
     * Enables or disables both header toggles together.
     */
    private void setNavigationEnabled(boolean enabled) {
        checkableImageView.setEnabled(enabled);
        flagButton.setEnabled(enabled);
    }

    public State getState() {
        return state;
    }

    private class OnMenuListener implements ActionBar.OnMenuVisibilityListener {
        /**
         * Logs the option menu view each time the menu becomes visible and passes every visibility
         * change to the promo manager.
         */
        @Override
        public void onMenuVisibilityChanged(boolean isVisible) {
            if ((isVisible)) {
                logOptionMenuView();
            }
            toolbarPromoManager.onVisibilityChanged((isVisible));

        }
    }

    /**
     * Order matters: showContent makes the WebView visible and hides the progress, then the
     * WebView is hidden again so only the retry block shows. The retry button is only ever made
     * visible here.
     */
    private void showLoadError(boolean isRetryPossible) {
        showFailureSnackbar((SnackbarHolder) null);
        showContent();
        dismissProgress();
        retryBlock.setVisibility(View.VISIBLE);
        loadErrorMessage.setVisibility(View.VISIBLE);
        if (isRetryPossible) {
            retryButton.setVisibility(View.VISIBLE);
        }
        mailViewListener.onLoadErrorShown(headerInfo.getMailMessageId());
        webView.setVisibility(View.GONE);
    }

    /**
     * Also refreshes the menu, because access state decides which items are enabled.
     */
    private void hideProtectedFolderMessage() {
        accessDeniedBlock.setVisibility(View.GONE);
        updateOptionsMenu();
    }

    /**
     * Replaces the header with the access-denied block: hides error views, the body, the address
     * layout and the attachment counter, disables both toggles, blanks the subject and dismisses
     * every plate mutation. setSubject(null) puts the empty-subject placeholder in the title.
     */
    private void showProtectedFolderMessage() {
        showContent();
        dismissProgress();
        retryBlock.setVisibility(View.GONE);
        loadErrorMessage.setVisibility(View.GONE);
        accessDeniedBlock.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        TextView messageTextView = (TextView) accessDeniedBlock.findViewById(R.id.message_in_protected_folder);
        messageTextView.setText(getProtectedFolderMessage());

        contentLayout.setVisibility(View.GONE);
        checkableImageView.setEnabled(false);
        flagButton.setEnabled(false);
        mailViewListener.onProtectedFolderMessageShown(headerInfo.getMailMessageId());
        attachCounterView.setVisibility(View.GONE);
        setSubject(null);
        for (Mutation mutation : createMutations()) {
            mutation.dismiss();
        }
        updateOptionsMenu();
    }

    private void attachDkimBanner() {
        // The warning is added only when content exists and the delegate decides its DKIM value
        // needs one.
        if (messageContent != null && dkimDelegate.shouldShowWarning(messageContent.getDkim())) {
            dkimDelegate.addWarningHeader(LayoutInflater.from(getContext()), attachContainer);
        }
    }

    /**
     * Inserts at index 1 when the DKIM warning occupies index 0, otherwise at the top, so the
     * warning always stays first.
     */
    public void addContentView(View view) {
        attachContainer.addView(view, dkimDelegate.hasWarningHeader(attachContainer) ? 1 : 0);
    }

    public ViewGroup getAttachContainer() {
        return attachContainer;
    }

    /**
     * Looks the folder up synchronously. When the folder or its name is unknown the generic text
     * is used, otherwise the template filled with the folder name.
     */
    protected String getProtectedFolderMessage() {
        long folderId = getHeaderInfo().getFolderId();
        MailBoxFolder folder = dataManager.getFolderById(new AccessCallBackHolder(getErrorDelegate(), null), folderId);
        String folderName = folder != null ? folder.getName(getActivity()) :
                null;

        return folderName == null ? getString(R.string.message_in_protected_folder)
                : getString(R.string.message_in_protected_folder_template, folderName);
    }

    /**
     * Both factories go through FragmentsFactory; this one marks the fragment as not primary.
     */
    public static MailViewFragment newInstance(@NotNull HeaderInfo headerInfo) {
        return FragmentsFactory.createFragment(headerInfo);
    }

    public static MailViewFragment newInstance(@NotNull HeaderInfo headerInfo, boolean isPrimary) {
        return FragmentsFactory.createFragmentWithPrimary(headerInfo, isPrimary);
    }

    @Override
    @Nullable
    public View findViewById(int id) {
        // Pages that are not the activity's current mail view return null, so lookups only reach
        // the visible page.
        if (isCurrentFragment()) {
            View view = getView();
            return view != null ? view.findViewById(id) : null;
        } else {
            return null;
        }
    }

    @Override
    @Nullable
    public String getMerchantId() {
        // Checks the plates in the fixed order receipt, abandoned cart, fines, mobile payments and
        // returns the merchant of the first one shown; null when none is shown.
        if (receiptDelegate.isPlateShown()) {
            return receiptDelegate.getMerchantId();
        }
        if (abandonedCartDelegate.isPlateShown()) {
            return abandonedCartDelegate.getMerchantId();
        }
        if (finesDelegate.isPlateShown()) {
            return finesDelegate.getMerchantId();
        }
        if (mobilesPaymentDelegate.isPlateShown()) {
            return mobilesPaymentDelegate.getMerchantId();
        }
        return null;
    }

    /**
     * The delegates are created here because onCreate, which runs later, restores their state from
     * the bundle. The toolbar show rule is registered with the activity's scroll delegate;
     * onDetach removes the same cached instance.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mailViewListener = CastUtils.cast(activity, MailViewListener.class);
        pdfPrintClient = new PdfPrintWebViewClient(this);
        getScrollListenerDelegate(activity).addRule(getShowRule());
        receiptDelegate = new ReceiptViewDelegate(this);
        abandonedCartDelegate = new AbandonedCartViewDelegate(this);
        finesDelegate = new FinesViewDelegate(this);
        mobilesPaymentDelegate = new MobilesPaymentViewDelegate(this);
        taxiDelegate = new TaxiDelegate(new TimeUtils.Time(), this);
        log.d("onAttach");
    }

    /**
     * Drops a pending WebView invalidation, removes the show rule and releases the print client's
     * fragment reference.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mainHandler.removeCallbacks(invalidateRunnable);
        getScrollListenerDelegate(getActivity()).removeRule(getShowRule());
        pdfPrintClient.clearFragmentRef();
        log.d("onDetach");
    }

    /**
     * Asks for the header again; the result arrives in onHeaderInfoLoaded.
     */
    public void loadHeaderInfo() {
        Locator.from(getContext()).locate(EventFactory.class).loadHeaderInfoEvent(this, headerInfo);
    }

    /**
     * The first call opens the contentLoadEnabled gate and posts the body event, so a page that
     * was not primary renders its body once it is rendered as current. Every call also updates
     * scroll analytics from the container's content height.
     */
    public void onContentRendered() {
        if (!contentLoadEnabled) {
            contentLoadEnabled = true;
            sendContentEvent();
        }
        if (messageContainer != null) {
            updateScrollOffset(messageContainer.getContentHeight());
        }
    }

    private MailViewImagePresenter createImagePresenter(ImageLoaderModeManager imageLoaderModeManager, ContentImagesView contentImagesView) {
        return new MailViewImagePresenterImpl(imageLoaderModeManager, contentImagesView);
    }

    @NonNull
    @Override
    public TransitionDetachableFactory createTransitionFactory() {
        return new TransitionDetachableFactory.MailViewFactory<>(getContext());
    }

    /**
     * Restores the selected attachment, menu visibility, image presenter state and the four plate
     * states before any view exists. readArguments must run before updateOptionsMenu, which needs
     * headerInfo and returns null without it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hasSavedState = savedInstanceState != null;
        imagePresenter = createImagePresenter(new ImageLoaderModeManagerImpl(PreferenceManager.getDefaultSharedPreferences(getContext()), getContext()),
                this);
        if (savedInstanceState != null) {
            attachInformation = (Attach) savedInstanceState.getSerializable("selected_attach");
            setMenuVisibility(savedInstanceState.getBoolean("menu_visibility"));
            MailViewImagePresenterImpl.State state = (MailViewImagePresenterImpl.State) savedInstanceState.getParcelable("extra_image_loader_state");
            if (state != null) {
                imagePresenter.restoreState(state);
            }
            receiptDelegate.restoreState(savedInstanceState);
            abandonedCartDelegate.restoreState(savedInstanceState);
            finesDelegate.restoreState(savedInstanceState);
            mobilesPaymentDelegate.restoreState(savedInstanceState);
        }
        restoreDarkTheme(savedInstanceState);
        application = (MailApplication) getActivity().getApplicationContext();
        toolbarPromoManager = new ToolbarPromoManager(this);
        dialogPromoManager = DialogPromoManager.Companion.create(getMailContext());
        dataManager = CommonDataManager.getInstance(getActivity());
        notificationPromoPlate = new NotificationPromoPlate(getMailContext());
        readArguments();
        setHasOptionsMenu(true);
        letterReminderDelegate = new LetterReminderDelegate(this);
        dkimDelegate = new DkimDelegate(getContext(), getConfiguration());
        updateOptionsMenu();
    }

    /**
     * The saved value wins over the current system theme; without a bundle the system theme is
     * used.
     */
    private void restoreDarkTheme(Bundle savedInstanceState) {
        final boolean isDarkTheme = DarkThemeUtils.isDarkThemeActive(getContext());
        darkThemeInMail = savedInstanceState != null ? savedInstanceState.getBoolean("extra_dark_theme_in_mail", isDarkTheme) : isDarkTheme;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Pages that are not visible leave the menu untouched. The visible one rebuilds it from
        // the toolbar configuration's menu plus the additional actions and registers the menu
        // visibility listener once.
        if (isVisible()) {
            menu.clear();
            menuInflater.inflate(toolbarManager.getConfiguration().getMailViewMenu(), menu);
            menuInflater.inflate(R.menu.mailview_additional_actions, menu);
            super.onCreateOptionsMenu(menu, menuInflater);
            ActionBar actionBar = findSupportActionBar();
            if (actionBar != null && menuListener == null) {
                menuListener = new OnMenuListener();
                actionBar.addOnMenuVisibilityListener(menuListener);
            }
            toolbarPromoManager.onMailsResolved(resolution);
        }
    }

    @Nullable
    private ActionBar findSupportActionBar() {
        FragmentActivity activity = getActivity();
        return activity != null ? ((AppCompatActivity) activity).getSupportActionBar() : null;
    }

    @Override
    public void onDestroyOptionsMenu() {
        // Removes the listener added in onCreateOptionsMenu so the next menu can register a fresh
        // one.
        if (menuListener != null) {
            ActionBar actionBar = findSupportActionBar();
            if (actionBar != null) {
                actionBar.removeOnMenuVisibilityListener(menuListener);
            }
            menuListener = null;
        }
        super.onDestroyOptionsMenu();
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        // Applies the stored resolution, adds promo badges, then enables or disables items by
        // content and access state. Each preparation also reports the mail as opened to the host.
        if (isVisible()) {
            mailViewListener.onMailOpened();
            log.d("onPrepareOptionsMenu, " + headerInfo.getSubject());
            new ResolutionApplier(getMailContext()).applyResolution(menu, resolution);
            new PromoteBadgeAdder(getMailContext()).addBadge(menu);
            updateToolbarMenu(menu);
        }
    }


    /**
     * Builds argument bundles holding the header and the primary flag, under the keys
     * readArguments reads back.
     */
    private static final class FragmentsFactory {

        private static MailViewFragment createFragment(@NotNull HeaderInfo headerInfo) {
            return createFragmentWithPrimary(headerInfo, false);
        }

        private static MailViewFragment createFragmentWithPrimary(@NotNull HeaderInfo headerInfo, boolean primary) {
            Bundle arguments = new Bundle();
            arguments.putParcelable("extra_mail_header_info", headerInfo);
            arguments.putBoolean("extra_is_primary_fragment", primary);
            MailViewFragment fragment = createFragmentFor(headerInfo);
            fragment.setArguments(arguments);
            return fragment;
        }

        private static MailViewFragment createFragmentFor(HeaderInfo headerInfo) {
            // A header whose folder id equals 500000 gets the MailViewSentFragment subclass; any
            // other header, including null, gets this class.
            if (headerInfo != null && headerInfo.getFolderId() == 500000L) {
                return new MailViewSentFragment();
            } else {
                return new MailViewFragment();
            }
        }
    }

    /**
     * Pairs a PublisherAdView with an inflated container that hosts it at full width; the
     * container is what the footer adds as DFP_AD_BAR.
     */
    private static class DfpContainer {

        @NonNull
        private final PublisherAdView adView;
        @NonNull
        private final ViewGroup container;

        DfpContainer(@NonNull Context context, @NonNull PublisherAdView adView) {
            this.adView = adView;
            // Inflated without a parent, so the container stays detached until the footer adds it.
            this.container = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.google_dfp_banner_container, null);
            addViewToContainer();
        }

        private void addViewToContainer() {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            adView.setLayoutParams(layoutParams);
            container.addView(adView);
        }

        ViewGroup getContainer() {
            return container;
        }

        PublisherAdView getAdView() {
            return adView;
        }

    }

    /**
     * Footer slots in declared order. Each carries the delegate MailFooterConfiguration uses to
     * add its component; all but BLANK_FRAME use the default delegate.
     */
    enum FooterSections implements AddFooterComponentDelegate.DelegateProvider {

        SMART_REPLY,
        CARD,
        DFP_AD_BAR,
        BOTTOM_AD_BAR,
        BLANK_FRAME(new AddFooterComponentDelegate.BlankFrame());

        @NonNull
        private final AddFooterComponentDelegate mDelegate;

        FooterSections(@NonNull AddFooterComponentDelegate delegate) {
            mDelegate = delegate;
        }

        FooterSections() {
            this(new AddFooterComponentDelegate.Default());
        }

        @Override
        @NonNull
        public AddFooterComponentDelegate getDelegate() {
            return mDelegate;
        }
    }

    // Keeps what is to be saved until the target folder has been chosen
    private class SaveAsActionConfiguration {

        /**
         * The last set callback wins; performSave does nothing when none has been set.
         */
        private SaveAsCallback callback;

        void setBodyImageSaveAs(String url) {
            callback = new BodyImageSaveAsCallback(url);
        }

        void setAttachSaveAs(AttachInformation attachInformation) {
            callback = new AttachSaveAsCallback(attachInformation);
        }

        void performSave(String dirPath) {
            if (callback != null) {
                callback.save(dirPath);
            }
        }

    }

    /**
     * Chooses the click listener for the retry action in the save-to-cloud snackbar: saving all
     * attachments by default, or one attachment after saveAttachToCloud.
     */
    private class SaveToCloudConfiguration {

        private final View.OnClickListener defaultClickListener;
        private View.OnClickListener activeClickListener;

        {
            // Instance initializer, so both listeners exist before any method of the configuration
            // runs.
            defaultClickListener = new SaveToCloudClickListener();
            activeClickListener = defaultClickListener;
        }

        View.OnClickListener getClickListener() {
            return activeClickListener;
        }

        void resetClickListener() {
            activeClickListener = defaultClickListener;
        }

        void setAttachClickListener(Attach attach) {
            activeClickListener = new SaveOneAttachToCloudListener(attach);
        }
    }

    /**
     * Selected attachment, saved and restored under the selected_attach key.
     */
    private AttachInformation attachInformation = null;
	/**
	 * Current screen state. It changes only through applyState, either directly or via
	 * applyPendingState.
	 */
	private State state = State.INITIALIZATION_STARTED;
    /**
     * State reported while the fragment was not resumed; onResume applies and clears it, and
     * showInflateError drops it.
     */
    private State pendingState = null;
    /**
     * Posts work from WebView callbacks and bridges onto the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Dispatches messageContainer scroll events to listeners registered by position: analytics,
     * toolbar and the ad blocks.
     */
    private ScrollRegistry scrollRegistry = new ScrollRegistry();

    /**
     * Measures reading time between setResumed or setShown and stopReading.
     */
    private ReadDurabilityDelegate readDurabilityDelegate = new ReadDurabilityDelegate();

    /**
     * Keeps the ad adapters made by showBanner, so onResume can bind and onSaveInstanceState
     * refresh all of them.
     */
    private ReadEmailAdBannerStorage adBannerStorage = new ReadEmailAdBannerStorage();

    /**
     * Animates the hidden recipients block; created along with it and dropped in onDestroyView.
     */
    private ViewHidingHelper viewHidingHelper;

    private ToolBarAnimator toolBarAnimator;

    private ToolBarAnimator.ShowRule showRule;

    /**
     * onDetach removes this runnable from mainHandler.
     */
    private Runnable invalidateRunnable = new Runnable() {
        @Override
        public void run() {
            getContentWebView().invalidate();
        }
    };

	/**
	 * Retry loads without the password flag. The access-denied button passes true, so
	 * GetMessageEvent hands a folder access denial to its base handling instead of reporting it
	 * back.
	 */
	private View.OnClickListener retryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			loadMessage(false);
		}
	};

    private View.OnClickListener enterPasswordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadMessage(true);
        }
    };

    /**
     * Logs the press before asking the presenter to show images.
     */
    private View.OnClickListener refreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            logShowImagesPressed();
            imagePresenter.showImage();
        }
    };

    private SaveToCloudConfiguration saveToCloudConfiguration = new SaveToCloudConfiguration();

    private SaveAsActionConfiguration saveAsConfiguration = new SaveAsActionConfiguration();
	/**
	 * Toggled from the menu and starts false; getDarkThemeEnabled combines it with the AMP flag.
	 */
	private boolean darkModeOn;

	private class ChangeCategoryClickListener implements View.OnClickListener {
		/**
		 * Both the category plate and its switcher icon open the dialog tagged with the PLATE view
		 * type.
		 */
		@Override
		public void onClick(View v) {
			showChangeCategoryDialog(Configuration.CategoryChangeBehavior.ViewType.PLATE);
		}
	}

	/**
	 * Applies the toolbar style first, then sets the back icon only when the activity accepts one.
	 */
	private void updateNavigationIcon() {
		toolbarManager.applyStyle();
		if (getActivity() instanceof NavigationIconSetter) {
			int iconId = toolbarManager.getConfiguration().getBackIcon();
			NavigationIconSetter setter = (NavigationIconSetter) getActivity();
			setter.setNavigationIcon(AppCompatResources.getDrawable(getActivity(), iconId));
		}
	}

	private boolean isChangeCategoryEnabled() {
		// Feature check scoped to the current folder.
		return dataManager.isFeatureEnabled(MailFeature.changeCategoryFeature, new MailFeature.ChangeCategoryParams[]{
				new MailFeature.ChangeCategoryParams(getContext(), getHeaderInfo().getFolderId())});
	}

	private boolean isAddCategoryEnabled() {
		return dataManager.isFeatureEnabled(MailFeature.ADD_CATEGORY, new Context[]{getContext()});
	}

	/**
	 * Reads the category change behaviour from configuration; returns false whenever the feature
	 * is off for this folder.
	 */
	@Override
	public boolean isCategoryVisible() {
		Configuration.CategoryChangeBehavior categoryChangeBehavior = ConfigurationRepositoryImpl.from(getMailContext())
				.getConfiguration().getCategoryChangeBehavior();
		if (isChangeCategoryEnabled()) {
			// NO_CATEGORY is matched against the visible view types and TRANSACTION and METATHREAD
			// against the hidden ones. This must stay in step with showCategory.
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
		// Empty string while no header is set.
		return headerInfo == null ? "" : headerInfo.getMailMessageId();
	}

	@NotNull
	public String getThreadId() {
		return headerInfo == null ? "" : headerInfo.getThreadId();
	}

	public boolean isNewsletter() {
		return headerInfo != null && headerInfo.isNewsletter();
	}

    public long[] getFolderIds() {
        // Empty array without a header, otherwise a one-element array; used as the folder scope of
        // thread edits.
        return headerInfo == null ? new long[0] : new long[]{headerInfo.getFolderId()};
    }

    @Keep
	@NonNull
	public String getAccount() {
		return headerInfo == null ? "" : headerInfo.getAccountName();
	}

	public boolean isAmpEnabled() {
		return ampEnabled;
	}

	private ToolBarAnimator.InnerScrollListenerDelegate getScrollListenerDelegate(Activity activity) {
		// The host activity must implement ToolbarAnimatorFactory.
		return CastUtils.castTo(activity, ToolbarAnimatorFactory.class).getScrollListenerDelegate();
	}

	/**
	 * Every action that works on the loaded message is enabled only when content is present and
	 * the state is not ACCESS_DENIED; items missing from the menu are skipped.
	 */
	private void updateToolbarMenu(Menu menu) {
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

	private void setMenuItemEnabled(Menu menu, int menuItemId, boolean enabled) {
		MenuItem menuItem = menu.findItem(menuItemId);
		if (menuItem != null) {
			menuItem.setEnabled(enabled);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every click is first reported to the promo manager. Save as PDF uses the system print
		// flow on Android P and later and SaveAsPdfEvent on older versions. Mute actions use
		// accountName as the contact, and home cancels the result and goes back.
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
			case android.R.id.home:
				getActivity().setResult(Activity.RESULT_CANCELED);
				getActivity().onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Opens the category dialog with the source view type, its result returning under
	 * CHANGE_CATEGORY. The action event is logged only when the profile is known and the plate
	 * evaluator reports no active plate.
	 */
	@Analytics
	private void showChangeCategoryDialog(@Analytics.Param Configuration.CategoryChangeBehavior.ViewType viewType) {
		SelectCategoryDialog categoryDialog = SelectCategoryDialog.newInstance(getHeaderInfo(), getMailContext(), viewType);
		categoryDialog.setTargetWithCode(this, RequestCode.CHANGE_CATEGORY);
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
		boolean isPlateActive = isProfileNull || changeCategoryPlateTypeEvaluator.isActive();
		eventData.put("view_type", String.valueOf(viewType));
		if (!(context instanceof DummyContext) && !isPlateActive) {
			AnalyticsLogger.from(context).logEvent("AddCategoryAlert_Action", eventData);
		}
	}

	private boolean isCategoryDialogVisible() {
		// The tag marks the category plate in actionsLayout, so this reports whether that plate is
		// visible.
		View categoryView = actionsLayout.findViewWithTag("CHANGE_CATEGORY_DLG");
		return categoryView != null && categoryView.getVisibility() == View.VISIBLE;
	}

	/**
	 * Binds or removes the category plate for the three known types. NO_CATEGORY shows the
	 * add-category text in medium caps without a switcher icon; TRANSACTION and METATHREAD show
	 * the category's icon and name with a down-arrow switcher. Removing clears all of
	 * actionsLayout.
	 */
	@Override
	public void showCategory() {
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
					// isCategoryVisible returns false for it.
					throw new IllegalArgumentException("wrong cat");
			}
			// The view event is logged only when the model differs from the last bound one, so
			// repeated header refreshes do not log it again.
			if (shouldShowPlate && !categoryViewModel.equals(this.categoryViewModel)) {
				logCategoryAlertView();
			}
			this.categoryViewModel = categoryViewModel;
		}
	}

	public CategoryViewModel getCategoryViewModel() {
		// Converted fresh from the header on each call.
		return CategoryViewModelConverter.convert(getHeaderInfo(), getMailContext());
	}

	/**
	 * Logs AddCategoryAlert_View with the same skip rule as the action event in
	 * showChangeCategoryDialog.
	 */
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
	 * Reuses the tagged plate when present; otherwise inflates one and inserts it first in
	 * actionsLayout.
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

	/**
	 * showSwitcher only picks the medium or regular font; the switcher icon shows when
	 * plateSwitcherIcon is not -1. Drawables are mutated before tinting so the shared resource
	 * keeps its colours.
	 */
	private void bindCategoryView(@NonNull View categoryView, @DrawableRes int categoryIcon, @ColorInt int iconTintColor,
	                              @StringRes int categoryName, boolean showSwitcher, boolean isCaps,
	                              @ColorInt int categoryNameColor, @DrawableRes int plateSwitcherIcon, @ColorInt int plateSwitcherIconTintColor) {
		ImageView categoryIconView = (ImageView) categoryView.findViewById(R.id.category_icon);
		Drawable categoryNameIcon = VectorDrawableCompat.create(getResources(), categoryIcon, null);
		categoryNameIcon = categoryNameIcon.mutate();
		Colorizer.colorize(categoryNameIcon, iconTintColor);
		categoryIconView.setImageDrawable(categoryNameIcon);

		FontTextView categoryNameView = (FontTextView) categoryView.findViewById(R.id.category_name);
		categoryNameView.setText(categoryName);
		if (showSwitcher) {
			categoryNameView.applyTypeface(FontTextView.resolveTypeface(Fonts.FONT_ROBOTO_MEDIUM));
		} else {
			categoryNameView.applyTypeface(FontTextView.resolveTypeface(Fonts.ROBOTO_REGULAR_TTF));
		}
		categoryNameView.setAllCaps(isCaps);
		categoryNameView.setTextColor(categoryNameColor);

		ImageView switchCategoryIconView = (ImageView) categoryView.findViewById(R.id.category_switch);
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
		if (this.messageContent != null) {
			// Shares every attachment group except money items, under this message id and
			// accountName.
			getAccessorComponent().postEvent(new ShareAllAttachesEvent(this, collectAttaches(), getHeaderInfo().getMailMessageId(), accountName));
		}
	}

	private void saveAllAttachments() {
		if (this.messageContent != null) {
			// Saves every attachment group into the storage root directory.
			String storageRoot = DirectoryRepository.from(getContext()).getStorageRoot().getAbsolutePath();
			getAccessorComponent().postEvent(new SaveAllAttachesEvent(this, collectAttaches(), getHeaderInfo().getMailMessageId(), accountName, storageRoot));
		}
	}

	/**
	 * Order is files, links, cloud items, cloud stock items; money items are not included.
	 */
	private Collection<AttachInformation> collectAttaches() {
		ArrayList<AttachInformation> attachInformationArrayList = new ArrayList<>();
		attachInformationArrayList.addAll(attachments);
		attachInformationArrayList.addAll(attachLinks);
		attachInformationArrayList.addAll(cloudAttaches);
		attachInformationArrayList.addAll(cloudStockAttaches);
		return attachInformationArrayList;
	}

	/**
	 * Without any ATTACHMENT-disposition file it shows an error worded by the total attach count.
	 * Otherwise it opens the progress dialog unless one with the same tag exists, resetting the
	 * retry listener to save all. The analytics event is logged either way.
	 */
	@Analytics
	private void saveToCloud() {
		if (messageContent.getAttachList(Attach.Disposition.ATTACHMENT).isEmpty()) {
			String toastMessage = this.getResources()
					.getQuantityString(R.plurals.save_to_cloud_unsupported_attachments, messageContent.getAttachCount());
			AppReporter.getInstance(getActivity()).createBuilder().withText(toastMessage).asError().show();
		} else {
			SaveToCloudBaseProgress saveToCloudFragment = (SaveToCloudBaseProgress) getFragmentManager().findFragmentByTag
					("SAVE_ATTACH_TO_CLOUD");
			if (saveToCloudFragment == null) {
				saveToCloudConfiguration.resetClickListener();
				saveToCloudFragment = SaveAllAttachToCloudProgress.createForMessage(getResources(), messageContent);
				saveToCloudFragment.setTargetWithCode(this, RequestCode.SAVE_ATTACHMENTS_TO_CLOUD);
				getFragmentManager().beginTransaction().add(saveToCloudFragment, "SAVE_ATTACH_TO_CLOUD").commitAllowingStateLoss();
			}
		}
		Context context = getMailContext();
		Map<String, String> eventData = new LinkedHashMap<>();
		eventData.put("Action", String.valueOf("SaveToCloud"));
		if (!(context instanceof DummyContext)) {
			AnalyticsLogger.from(context).logEvent("Message_Attach_Action", eventData);
		}
	}

	/**
	 * Single-attachment counterpart. It uses the same tag, so it does nothing while any
	 * save-to-cloud progress exists, and it sets the retry listener to this attachment.
	 */
	private void saveAttachToCloud(Attach attach) {
		SaveToCloudBaseProgress saveToCloudFragment = (SaveToCloudBaseProgress) getFragmentManager().findFragmentByTag
				("SAVE_ATTACH_TO_CLOUD");
		if (saveToCloudFragment == null) {
			saveToCloudConfiguration.setAttachClickListener(attach);
			saveToCloudFragment = SaveAllAttachToCloudProgress.createForAttach(getResources(), attach);
			saveToCloudFragment.setTargetWithCode(this, RequestCode.SAVE_TO_CLOUD);
			getFragmentManager().beginTransaction().add(saveToCloudFragment, "SAVE_ATTACH_TO_CLOUD").commitAllowingStateLoss();
		}
	}
	/**
	 * Mute state of the first From address as reported by onAddressesLoaded; a change rebuilds the
	 * menu, which receives it.
	 */
	private boolean fromAddressSelf;

    private class MessageViewedAnalyticsScrollListener implements ScrollRegistry.OnScrollListener {

        /**
         * Takes the position after this step from the fragment's container plus dy and the maximum
         * from the container passed in, and keeps listening.
         */
        @Override
        public ScrollRegistry.ListenerState onScrolled(MailMessageContainer messageContainer, int dx, int dy) {
            if (analyticsEventListener != null) {
                int offset = MailViewFragment.this.messageContainer.getScrollContainerY() + dy;
                int end = messageContainer.getMaxScrollContainerY();
                sendScrollEvents(offset, end);
            }
            return ScrollRegistry.ListenerState.LISTENING;
        }
    }

	/**
	 * Builds the view tree: the page container, then attachContainer as messageContainer's header
	 * with plates just above the lawyers text. Wires the WebView's JS bridges and action-mode
	 * listeners, binds the header from headerInfo and sets up the attachment strip. Needs
	 * headerInfo from readArguments. Ends by moving the state to INITIALIZATION_FINISHED and
	 * creating the footer configuration and ad container.
	 */
	@Override
	public View createContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		log.d(System.currentTimeMillis() + " onCreateView start");
		View view = inflater.inflate(getContainerLayoutResId(), container, false);
		// Tags the view with a long made from the hash code of the message id.
		view.setTag(R.id.tag_item_id, (long) headerInfo.getMailMessageId().hashCode());

		attachContainer = (ViewGroup) inflater.inflate(R.layout.mailview_header, null);
		actionsLayout = (LinearLayout) attachContainer.findViewById(R.id.notice_container);
		// the plates (receipt, fines, payments) go above the receipt's text for lawyers
		platesContainer = new LinearLayout(getContext());
		platesContainer.setOrientation(LinearLayout.VERTICAL);
		// indexOfChild of the lawyers text puts platesContainer directly before it.
		attachContainer.addView(platesContainer, attachContainer.indexOfChild(attachContainer.findViewById(R.id.receipt_view_lawyers_text)));
		detailsToggleContainer = inflater.inflate(R.layout.mailview_toggle_view, null);
		messageContainer = (MailMessageContainer) view.findViewById(R.id.mailbox_mailmessage_content_view);
		messageContainer.setScrollListener(scrollRegistry);
		messageContainer.setNeedDrawBody(true);
		replyBarView = attachContainer.findViewById(R.id.show_images_layout);
		replyBarView.setVisibility(View.GONE);
		replyBarView.setOnClickListener(refreshClickListener);
		toolbarManager = CastUtils.cast(getActivity(), ToolbarManagerResolver.class).getToolbarManager();
		updateNavigationIcon();
		webView = messageContainer.getWebView();
		webView.initBackground(getContext(), getDarkThemeEnabled());
		webView.addJavascriptInterface(new MessageRenderJsBridge(this), "MessageRenderJsBridge");
		webView.addJavascriptInterface(new SubmitHandlerJsBridge(this, getMailContext()), "SubmitHandlerJsBridge");
		webView.addActionModeListener(this);
		MailWebView.ActionModeListener activityListener = (getActivity() instanceof MailWebView.ActionModeListener)
				? (MailWebView.ActionModeListener) getActivity()
				: null;
		if (activityListener != null) {
			webView.addActionModeListener(activityListener);
		}
		// Kept invisible until showContent reveals it.
		webView.setVisibility(View.INVISIBLE);
		setupWebView();
		messageContainer.setHeader(attachContainer);
		updateHeaderPadding(false);
		loadingView = attachContainer.findViewById(R.id.progress_bar);

		retryBlock = attachContainer.findViewById(R.id.retry_block);

		retryButton = attachContainer.findViewById(R.id.retry);
		retryButton.setOnClickListener(retryClickListener);

		accessDeniedBlock = attachContainer.findViewById(R.id.access_denied_block);
		accessDeniedBlock.findViewById(R.id.enter_password).setOnClickListener(enterPasswordClickListener);

		loadErrorMessage = attachContainer.findViewById(R.id.unable_to_load_message);

		attachCountLabel = (TextView) attachContainer.findViewById(R.id.mailbox_attach_count_label);
		attachCounterView = attachContainer.findViewById(R.id.mailbox_mailcontent_attachcounter_view);
		titleView = (TextView) attachContainer.findViewById(R.id.mailbox_mailmessage_content_theme);

		dateView = (TextView) attachContainer.findViewById(R.id.mailbox_mailmessage_content_date);
		flagButton = (CheckableImageView) attachContainer.findViewById(R.id.mailbox_mailmessage_content_flagged);
		flagButton.setImageDrawable(createFlagIconDrawable(getContext()));
		flagButton.setOnClickListener(new ToggleFlagUnflagListener());

		checkableImageView = (CheckableImageView) attachContainer.findViewById(R.id.mailbox_mailmessage_content_readed);
		checkableImageView.setImageDrawable(createUnreadIconDrawable(getContext()));
		checkableImageView.setOnClickListener(new ReadUnreadAction());

		toggleButton = (ToggleButton) detailsToggleContainer.findViewById(R.id.toggle_btn);
		toggleButton.setEnabled(false);
		updateToggleWidth();
		contentLayout = (LinearLayout) attachContainer.findViewById(R.id.from_to_layout);
		inflater.inflate(getHeaderLayoutResId(), contentLayout, true);
		fromAddressBlock = (RelativeLayout) contentLayout.findViewById(R.id.from_addr_block_container);
		adBlock = (ViewGroup) attachContainer.findViewById(R.id.read_msg_ad_block);

		bindHeader(headerInfo, false);
		recyclerView = (RecyclerView) attachContainer.findViewById(R.id.attachments_gallery);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
		linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
		recyclerView.setLayoutManager(linearLayoutManager);

		// Reconnects to a print loader still running from before the view was recreated.
		if (isPrintLoaderActive()) {
			initPrintLoader();
		}
		log.d(System.currentTimeMillis() + " onCreateView finish");

		// Only the first creation advances the state; a view recreated in a later state keeps that
		// state.
		if (state == State.INITIALIZATION_STARTED) {
			applyState(State.INITIALIZATION_FINISHED);
		}

		footerConfiguration = new MailFooterConfiguration<>(getActivity(), this);

		scrollRegistry.register(ScrollRegistry.Position.MESSAGE_SHOWED, new MessageViewedAnalyticsScrollListener());
		createDfpContainer();
		return view;
	}

	/**
	 * A StateListDrawable picks the first matching entry, so states go from most to least
	 * specific: checked and enabled, checked, enabled, then the wildcard for disabled and
	 * unchecked. Each drawable is mutated so the four tints stay separate.
	 */
	public static Drawable createUnreadIconDrawable(final Context context) {
		StateListDrawable checkedIcon = new StateListDrawable();

		Drawable enabledCheckedDrawable = context.getDrawable(R.drawable.ic_unread_checked).mutate();
		enabledCheckedDrawable.setTint(ContextCompat.getColor(context, R.color.contrast_primary));
		checkedIcon.addState(new int[]{android.R.attr.state_checked, android.R.attr.state_enabled}, enabledCheckedDrawable);

		Drawable disabledCheckedDrawable = context.getDrawable(R.drawable.ic_unread_checked).mutate();
		disabledCheckedDrawable.setTint(ContextCompat.getColor(context, R.color.contrast_primary_disabled));
		checkedIcon.addState(new int[]{android.R.attr.state_checked}, disabledCheckedDrawable);

		Drawable enabledDefaultDrawable = context.getDrawable(R.drawable.ic_unread_normal).mutate();
		enabledDefaultDrawable.setTint(ContextCompat.getColor(context, R.color.color_icon_secondary));
		checkedIcon.addState(new int[]{android.R.attr.state_enabled}, enabledDefaultDrawable);

		Drawable disabledDefaultDrawable = context.getDrawable(R.drawable.ic_unread_normal).mutate();
		disabledDefaultDrawable.setTint(ContextCompat.getColor(context, R.color.color_icon_secondary_disabled));
		checkedIcon.addState(StateSet.WILD_CARD, disabledDefaultDrawable);

		return checkedIcon;
	}

	/**
	 * Same four-state order as createUnreadIconDrawable, using the flag drawables and flag
	 * colours.
	 */
	public static Drawable createFlagIconDrawable(final Context context) {
		StateListDrawable checkedIcon = new StateListDrawable();

		Drawable enabledCheckedDrawable = context.getDrawable(R.drawable.ic_flag_checked).mutate();
		enabledCheckedDrawable.setTint(ContextCompat.getColor(context, R.color.ic_flag));
		checkedIcon.addState(new int[]{android.R.attr.state_checked, android.R.attr.state_enabled}, enabledCheckedDrawable);

		Drawable disabledCheckedDrawable = context.getDrawable(R.drawable.ic_flag_checked).mutate();
		disabledCheckedDrawable.setTint(ContextCompat.getColor(context, R.color.ic_flag_disabled));
		checkedIcon.addState(new int[]{android.R.attr.state_checked}, disabledCheckedDrawable);

		Drawable enabledDefaultDrawable = context.getDrawable(R.drawable.ic_flag_normal).mutate();
		enabledDefaultDrawable.setTint(ContextCompat.getColor(context, R.color.color_icon_secondary));
		checkedIcon.addState(new int[]{android.R.attr.state_enabled}, enabledDefaultDrawable);

		Drawable disabledDefaultDrawable = context.getDrawable(R.drawable.ic_flag_normal).mutate();
		disabledDefaultDrawable.setTint(ContextCompat.getColor(context, R.color.color_icon_secondary_disabled));
		checkedIcon.addState(StateSet.WILD_CARD, disabledDefaultDrawable);

		return checkedIcon;
	}

	@Override
	protected void showInflateError() {
		super.showInflateError();
		// Clears any pending state so onResume cannot replace the error state.
		pendingState = null;
		applyState(State.INITIALIZATION_ERROR);
	}

	/**
	 * The host supplies a different top padding while an action mode bar is shown; requestLayout
	 * on the WebView lays the body out again below the header.
	 */
	public void updateHeaderPadding(boolean isActionModeVisible) {
		if (attachContainer != null && mailViewListener != null) {
			int paddingTop = mailViewListener.getHeaderTopMargin(isActionModeVisible);
			attachContainer.setPadding(attachContainer.getPaddingLeft(), paddingTop, attachContainer.getPaddingRight(), attachContainer.getPaddingBottom());
			webView.requestLayout();
		}
	}

	/**
	 * Cached so onAttach and onDetach add and remove the same instance.
	 */
	ToolBarAnimator.ShowRule getShowRule() {
		if (showRule == null) {
			showRule = new ToolBarShowRule();
		}
		return showRule;
	}

	/**
	 * Sets the container's minimum width to the longer upper-cased label of hide and show plus
	 * padding, so the toggle keeps its width when its text changes.
	 */
	private void updateToggleWidth() {
		int largestWidth = (int) (toggleButton.getPaddingLeft() +
				toggleButton.getPaddingRight() +
				Math.max(toggleButton.getPaint().measureText(getString(R.string.mailbox_hide).toUpperCase()),
						toggleButton.getPaint().measureText(getString(R.string.mailbox_show).toUpperCase()))
		);
		detailsToggleContainer.setMinimumWidth(largestWidth);
	}

	/**
	 * Starts zoomed out to fit (initial scale 1, wide viewport, overview mode), allows pinch zoom
	 * without on-screen controls, disables caching and enables JavaScript, which the bridges added
	 * in createContent need.
	 */
	@SuppressLint({"NewApi", "SetJavaScriptEnabled"})
	public void configureWebView(final WebView webView) {
		webView.setVerticalScrollBarEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
		webView.setLongClickable(true);
		webView.setInitialScale(1);
		WebSettings settings = webView.getSettings();
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setDisplayZoomControls(false);
		settings.setJavaScriptEnabled(true);
		settings.setLoadWithOverviewMode(true);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The state hook runs before super.onViewCreated.
		state.onViewCreated(this);
		super.onViewCreated(view, savedInstanceState);
	}

	public void finishActionMode() {
		if (webView != null) {
			webView.finishActionMode();
		}
	}

	/**
	 * Clears the notification only when the host reports this message as selected.
	 */
	protected void clearNotificationIfNeeded() {
		String id = headerInfo == null ? null : headerInfo.getMailMessageId();
		if (id != null && mailViewListener != null && mailViewListener.isMailSelected(id)) {
			clearNotification();
		}
	}

	public void clearNotification() {
		// Builds clear parameters for this account and message id.
		String mailId = headerInfo == null ? null : headerInfo.getMailMessageId();
		if (mailId != null) {
			ClearNotificationParams params = new ClearNotificationParams.Builder(headerInfo.getAccountName())
					.setMessageIds(headerInfo.getMailMessageId()).build();
			NotificationHandler.from(getActivity()).clearNotification(params);
		}
	}

	/**
	 * Missing arguments are logged and leave headerInfo unchanged. The primary flag can only open
	 * the contentLoadEnabled gate, never close it.
	 */
	private void readArguments() {
		Bundle arguments = getArguments();
		if (arguments == null) {
			log.e("Mail view fragment invoked with null arguments");
			return;
		}

		HeaderInfo info = arguments.getParcelable("extra_mail_header_info");
		log.d("Header argument is '" + info);
		if (info != null) {
			headerInfo = info;
		}
		if (!contentLoadEnabled) {
			contentLoadEnabled = getArguments().getBoolean("extra_is_primary_fragment");
		}
	}

	/**
	 * Restarts read-time tracking and tells the four plate delegates the page is shown again; the
	 * null checks cover calls made before onAttach.
	 */
	public void resetDelegates() {
		readDurabilityDelegate.setResumed();

		if (receiptDelegate != null) {
			receiptDelegate.onShown();
		}
		if (abandonedCartDelegate != null) {
			abandonedCartDelegate.onFragmentShown();
		}
		if (finesDelegate != null) {
			finesDelegate.onViewShown();
		}
		if (mobilesPaymentDelegate != null) {
			mobilesPaymentDelegate.onViewShown();
		}
	}

	public void reportReadTime() {
		// Logs only when reading was running and stops it, so repeated calls report once.
		if (readDurabilityDelegate.stopReading()) {
			logViewTime(readDurabilityDelegate.getElapsedTime());
		}
	}

	private void logViewTime(long viewTime) {
		logLeaveAction(viewTime);
		logReadDuration(viewTime, getContext());
	}

	/**
	 * Sends the leave action twice: a visible event with only Action, and a silent one that also
	 * carries message id, account and view time.
	 */
	@Analytics
	private void logLeaveAction(@Analytics.Param long viewTime) {
		Context context = getMailContext();
		Map<String, String> faParams = new LinkedHashMap<>();
		Map<String, String> retargetingParams = new LinkedHashMap<>();
		String leaveValue = String.valueOf("leave");
		retargetingParams.put("Action", leaveValue);
		faParams.put("Action", leaveValue);

		retargetingParams.put("message_id", String.valueOf(getMessageId()));
		retargetingParams.put("account", String.valueOf(getAccount()));
		retargetingParams.put("view_time", String.valueOf(viewTime));
		if (!(context instanceof DummyContext)) {
			EventLogger logger = AnalyticsLogger.getEventLogger(context);
			logger.logEvent("Message_Action", faParams);
			logger.logEventSilently("Message_Action", retargetingParams);
		}
	}

	@Analytics
	private void logReadDuration(@Analytics.Param long viewTime, Context context) {
		Map<String, String> params = new LinkedHashMap<>();
		// The evaluator formats the duration and marks short reads.
		MessageReadDurationEvaluator readDurationEvaluator = new MessageReadDurationEvaluator();
		params.put("length", String.valueOf(readDurationEvaluator.formatReadDuration(viewTime)));
		boolean isShortRead = readDurationEvaluator.getShortRead();
		// short reads are not reported
		if (!(context instanceof DummyContext) && !isShortRead) {
			AnalyticsLogger.getEventLogger(context).logEvent("Message_View_Read_Action", params);
		}
	}

	/**
	 * Lets the state pause the WebView, sets a fade-out transition, cancels any pending message ad
	 * load and pauses the ad view.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onPause() {
		super.onPause();
		state.onPause(this);
		getActivity().overridePendingTransition(0, R.anim.fade_out);
		if (dfpContainer != null) {
			cancelMessageAd();
			dfpContainer.getAdView().pause();
		}
	}

	/**
	 * Cancels ad loading for the MESSAGE location.
	 */
	private void cancelMessageAd() {
		((MailApplication) getMailContext()).getDataManager()
				.getAdsManager()
				.forLocation(AdLocation.Type.MESSAGE)
				.cancel();
	}

	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		// The state hook runs before super.onResume; a pending state is applied right after super.
		// Then image loading starts and ads resume, and every stored banner is rebound.
		state.onResume(this);
		super.onResume();
		if (pendingState != null) {
			applyState(pendingState);
			pendingState = null;
		}
		imagePresenter.init();
		if (dfpContainer != null) {
			dfpContainer.getAdView().resume();
		}
		// Every stored banner is bound again on resume, after the ad view itself is resumed.
		adBannerStorage.bindAll();
	}

	protected void requestFolderPassword() {
		// Checks folder access on each resume; a denial moves the page to ACCESS_DENIED.
		getAccessorComponent().postEvent(new FolderPasswordCheck(this, headerInfo.getFolderId()));
	}

	/**
	 * Registers the toolbar scroll listener and makes a tap on the message show the toolbar; does
	 * nothing while detached or before the view exists.
	 */
	public void initToolbarAnimator() {
		if (getActivity() == null || messageContainer == null) {
			return;
		}
		toolBarAnimator = ((ToolbarAnimatorFactory) getActivity()).getToolBarAnimator();
		ToolBarAnimator.InnerScrollListenerDelegate delegate = getScrollListenerDelegate(getActivity());
		scrollRegistry.register(ScrollRegistry.Position.TOOLBAR, new MailMessageContainerOnScrollListener((getActivity()), delegate));
		messageContainer.setClickListener(new MailMessageContainer.ClickListener() {
			@Override
			public void onClicked() {
				toolBarAnimator.setShown(true, true);
			}
		});
		messageContainer.setToolbarAnimator(toolBarAnimator);
	}

	public void dismissProgress() {
		// Safe to call repeatedly: the field is cleared after dismissing.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void onDestroy() {
		// Releases the image presenter and banner binder and logs the read duration when reading
		// was still running.
		super.onDestroy();
		log.d("onDestroy");
		imagePresenter.release();
		if (bannerBinder != null) {
			bannerBinder.release();
		}
		if (readDurabilityDelegate.stopReading()) {
			logReadDuration(readDurabilityDelegate.getElapsedTime(), getContext());
		}
	}

    /**
     * Feeds vertical deltas to the toolbar's inner scroll listener and stays registered.
     */
    public static class MailMessageContainerOnScrollListener implements ScrollRegistry.OnScrollListener {

        private final ToolBarAnimator.InnerScrollListener innerScrollListener;

        public MailMessageContainerOnScrollListener(Context context, ToolBarAnimator.InnerScrollListenerDelegate delegate) {
            innerScrollListener = new ToolBarAnimator.InnerScrollListener(context, delegate);
        }

        @Override
        public ScrollRegistry.ListenerState onScrolled(MailMessageContainer container, int dx, int dy) {
            innerScrollListener.onScroll(dy);
            return ScrollRegistry.ListenerState.LISTENING;
        }
    }

    private class ToolBarShowRule implements ToolBarAnimator.ShowRule {

        /**
         * Pages that are not current never block the toolbar. The current one needs a position
         * away from both ends: below the minimum toolbar height counts as top, within it of the
         * maximum counts as near bottom. With height 56 and maximum 1000, positions 56 to 944
         * satisfy it.
         */
        @Override
        public boolean isSatisfied() {
            if (!isCurrentFragment()) {
                return true;
            }
            return !isScrolledToTop() && !isScrolledNearBottom();
        }

        public boolean isScrolledToTop() {
            return messageContainer.getScrollContainerY() < getMinToolbarHeight(messageContainer.getContext());
        }

        private int getMinToolbarHeight(Context context) {
            return context.getResources().getDimensionPixelSize(com.my.mail.R.dimen.toolbar_min_height);
        }

        public boolean isScrolledNearBottom() {
            return (messageContainer.getMaxScrollContainerY() - getMinToolbarHeight(messageContainer.getContext()))
                    < messageContainer.getScrollContainerY();
        }
    }

    private final class ToggleFlagUnflagListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Ignores taps after the fragment has detached.
            if (getActivity() != null) {
                toggleFlag();
            }
        }
    }

    private final class ReadUnreadAction implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Ignores taps after the fragment has detached.
            if (getActivity() != null) {
                toggleRead();
            }
        }
    }

	/**
	 * First step of AMP rendering: clears WebView cookies, then posts PrepareAMPContentEvent with
	 * the AMP body.
	 */
	private static class ClearWebViewCookiesEvent extends FragmentAccessEvent<MailViewFragment, DataManager.OnCompleteListener> {

		private static final long serialVersionUID = 3718046069649231590L;
		private final String mAmpBody;

		ClearWebViewCookiesEvent(@NonNull MailViewFragment fragment, String ampBody) {
			super(fragment);
			mAmpBody = ampBody;
		}

		@Override
		public void access(AccessCallBackHolder ui) throws AccessibilityException {
			getDataManagerOrThrow().clearWebViewCookies(this);
		}

		@NonNull
		@Override
		protected DataManager.OnCompleteListener getCallHandler(@NonNull final MailViewFragment fragment) {
			return new DataManager.OnCompleteListener() {
				@Override
				public void onCompleted() {
					fragment.getAccessorComponent().postEvent(new PrepareAMPContentEvent(fragment, mAmpBody));
				}
			};
		}
	}

	/**
	 * Analytics helper: isAdsDisabled is the negation of ad block visibility, and evaluate and
	 * format both return the constant type.
	 */
	static class AdsEvaluator implements LogEvaluator<String> {

		private final boolean adsDisabled;

		AdsEvaluator(Boolean adBlockVisible) {
			this.adsDisabled = !adBlockVisible;
		}

		public boolean isAdsDisabled() {
			return adsDisabled;
		}

		@Override
		public String evaluate(String itemId) {
			return "banner";
		}

        @Override
        public String format(String parentValue) {
            return "banner";
        }
	}

    /**
     * Maps each address row to its LetterView getter, so async address loading can carry the row
     * and reach its current view.
     */
    protected enum LetterViewType {
        TO {
            @Override
            public LetterView getView(MailViewFragment fragment) {
                return fragment.getToLetterView();
            }
        },
        FROM {
            @Override
            public LetterView getView(MailViewFragment fragment) {
                return fragment.getLetterView();
            }
        },
        CC {
            @Override
            public LetterView getView(MailViewFragment fragment) {
                return fragment.getCcLetterView();
            }
        };

        public abstract LetterView getView(MailViewFragment fragment);

    }

	/**
	 * Detaches the WebView from its parent before destroying it and sets it to null, which
	 * isViewUnavailable relies on. The money observer registered in onViewCreated is removed here.
	 */
	@Override
	public void onDestroyView() {
		log.d("onDestroyView");

		dismissProgress();
		dataManager.unregisterResourceObserver(attachMoneyObserver);
		if (webView != null) {
			if (webView.getParent() instanceof ViewGroup) {
				((ViewGroup) webView.getParent()).removeView(webView);
			}
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
		viewHidingHelper = null;
		super.onDestroyView();
	}

	@Override
	public void onStop() {
		// Each plate delegate gets its own release call.
		super.onStop();
		receiptDelegate.releaseIfDetached();
		abandonedCartDelegate.releaseIfNotRotating();
		finesDelegate.onFragmentDestroy();
		mobilesPaymentDelegate.onStop();
	}

	/**
	 * Binds loaded content: rebuilds the header from it, fills attachments, posts the body event,
	 * rebuilds the menu and caches the content. Skips when content was cleared or views are not
	 * created yet.
	 */
	private void onMessageLoaded() {
		if (messageContent == null) {
			return;
		}
		if (titleView == null) {
			return;
		}
		log.d("loaded messageContent = " + messageContent.getId());
		HeaderInfo headerInfo = buildHeaderInfo(messageContent);
		bindHeader(headerInfo, true);
		updateAttachments();
		sendContentEvent();
		toolbarPromoManager.onCountersResolved(updateOptionsMenu());
		loadMessageContent();
	}

	public void loadMessageContent() {
		// Only the current page caches its content.
		if (isCurrentFragment() && messageContent != null) {
			dataManager.cacheMessageContent(messageContent);
		}
	}

	/**
	 * Refreshes the footer and releases the banner binder, then logs the view only when the ad
	 * block is visible on the current page.
	 */
	@Analytics
	public void sendAdsViewEvent() {
		updateFooter();
		releaseBannerBinder();
		Context context = getMailContext();
		Map<String, String> eventParams = new LinkedHashMap<>();
		AdsEvaluator adsEvaluator = new AdsEvaluator(isAdBlockVisible());
		eventParams.put("type", String.valueOf(adsEvaluator.evaluate("banner")));
		boolean ads_disabled = adsEvaluator.isAdsDisabled();
		if (!(context instanceof DummyContext) && !ads_disabled) {
			AnalyticsLogger.from(context).logEvent("ads_readmsg_View", eventParams);
		}
	}

	/**
	 * Counterpart of resetDelegates for when the page is no longer shown.
	 */
	public void releaseDelegates() {
		if (receiptDelegate != null) {
			receiptDelegate.destroyView();
		}
		if (abandonedCartDelegate != null) {
			abandonedCartDelegate.onFragmentHidden();
		}
		if (finesDelegate != null) {
			finesDelegate.detachView();
		}
		if (mobilesPaymentDelegate != null) {
			mobilesPaymentDelegate.removePulsar();
		}
	}

	/**
	 * Chooses the body pipeline: AMP starts by clearing cookies, HTML appends scripts with the
	 * current dark-theme palette; both end in renderMessageContent. Nothing happens before the
	 * gate opens and content exists.
	 */
	private void sendContentEvent() {
		if (contentLoadEnabled && messageContent != null) {
			final FragmentAccessEvent dataEvent = ampEnabled
					? new ClearWebViewCookiesEvent(this, messageContent.getAmpBody())
					: new AppendScriptToMessageEvent(this, getDarkThemeEnabled(), messageContent.getFormattedBodyHtml());
			getAccessorComponent().postEvent(dataEvent);
		}
	}

	/**
	 * The base URL is https plus one of two hosts from resources; the null host is used outside
	 * AMP when either the feature flag or the authenticator config is active. Stops the content
	 * trace and starts the render trace.
	 */
	@SuppressLint("NewApi")
	private void loadHtmlBody(String messageBody) {
		final boolean useNullHost = !ampEnabled && (CommonDataManager.from(getContext()).isFeatureEnabled(MailFeature.NULL_WEBVIEW_HOST, new Void[0]) || AuthenticatorConfig.getInstance().isActive());
		final String schema = "https://";
		final String host = useNullHost ? getString(R.string.null_webview_base_host) : getString(R.string.webview_base_host);
		final String baseUrl = schema.concat(host);
		webView.loadDataWithBaseURL(baseUrl, messageBody, "text/html", "utf-8", null);
		PerformanceMonitor monitor = PerformanceMonitor.fromContext(getContext());
		monitor.getLoadContentTrace().stop();
		monitor.getRenderHtmlTrace().start();
	}

	/**
	 * Changes the body theme without reloading, rebuilds the menu and logs both the new mail theme
	 * state and the saved app setting.
	 */
	@Analytics
	private void toggleDarkMode() {
		// Flipping darkModeOn changes what getDarkThemeEnabled() returns. It must happen before
		// the WebView toggle and the logged parameters read it.
		darkModeOn = !darkModeOn;
		webView.toggleDarkTheme(getContext(), getDarkThemeEnabled());
		updateOptionsMenu();
		Context context = getMailContext();
		Map<String, String> emailOpenParams = new LinkedHashMap<>();
		emailOpenParams.put("enable_mail_dark_theme", String.valueOf(getDarkThemeEnabled()));
		emailOpenParams.put("user_dark_theme_setting", String.valueOf(getNightModeSetting()));
		if (!(context instanceof DummyContext)) {
			AnalyticsLogger.from(context).logEvent("ToggleMailDarkMode_Action", emailOpenParams);
		}
	}

	@Keep
	private boolean getDarkThemeEnabled() {
		// True only when darkModeOn is set and isAmpEnabled() is false.
		return darkModeOn && !isAmpEnabled();
	}

	@Keep
	private String getNightModeSetting() {
		DarkThemeUtils.DarkThemeSetting setting = new DarkThemeUtils(getContext()).getSavedSetting();
		if (setting == DarkThemeUtils.DarkThemeSetting.LIGHT) {
			return "light";
		} else if (setting == DarkThemeUtils.DarkThemeSetting.DARK) {
			return "dark";
		}
		return "system";
	}

	/**
	 * The body height from JS sizes the container's scroll range, and read timing counts the
	 * message as shown from here.
	 */
	@Override
	public void onMessageHeightComputed(final int contentHeight) {
		if (messageContainer != null) {
			PerformanceMonitor.fromContext(getMailContext()).getDomLoadedTrace().stop();
			messageContainer.setContentHeight(contentHeight);
		}
		readDurabilityDelegate.setShown();
	}

	@Override
	public void onDomContentLoaded() {
		// Only the current page may show dialog promos.
		if (isCurrentFragment()) {
			dialogPromoManager.onViewReady(this);
		}
	}

	/**
	 * Render-complete callback: updates scroll analytics, re-dispatches scroll so visibility
	 * listeners react without a gesture, stops the load traces, logs a fines view when the body
	 * has the replaced signature marker, and logs whether any attachment has an HTML thumbnail.
	 */
	@Override
	@Analytics
	public void onMessageLoaded(int contentHeight) {
		if (messageContainer != null) {
			updateScrollOffset(messageContainer.getContentHeight());
			scrollRegistry.invalidate(messageContainer);
			PerformanceMonitor monitor = PerformanceMonitor.fromContext(getMailContext());
			monitor.getNewMessageTrace().stop();
			monitor.getOpenMailByPushTrace().stop();
			monitor.getRenderHtmlTrace().stop();
			if (hasReplacedSignature()) {
				logFinesView();
			}
		}
		Context context = getMailContext();
		Map<String, String> eventParams = new LinkedHashMap<>();
		eventParams.put("html_thumbnail_shown", String.valueOf(hasHtmlThumbnail()));
		if (!(context instanceof DummyContext)) {
			AnalyticsLogger.from(context).logEvent("MessageView_Event", eventParams);
		}
	}

	@Analytics
	private void logFinesView() {
		Context context = getMailContext();
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		if (!(context instanceof DummyContext)) {
			AnalyticsLogger.from(context).logEvent("FinesURLIdSig_View", params);
		}
	}

	private boolean hasReplacedSignature() {
		MailMessageContent messageContent = getMessageContent();
		// Marker string searched in the formatted body.
		return messageContent != null && messageContent.getFormattedBodyHtml().contains("mail-app-replaced-attr-sig");
	}

	@Keep
	private boolean hasHtmlThumbnail() {
		MailMessageContent messageContent = getMessageContent();
		if (messageContent != null) {
			for (Attach attach : messageContent.getAttachList()) {
				if (!TextUtils.isEmpty(attach.getThumbnailHtml())) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void onFormSubmitPrevented() {
		log.d("onSubmitClick");
		showSubmitFormUnsupported();
	}

	/**
	 * Max scroll is body height + header height + attachment block + footer height, minus the
	 * visible window, floored at 0. Body 3000, header 400, attachments 200, footer 300 and window
	 * 1800 give 3900 - 1800 = 2100, passed with the current scroll to sendScrollEvents.
	 */
	private void updateScrollOffset(int webViewContentHeight) {
		if (analyticsEventListener != null && webViewContentHeight > 0) {
			// the attachments block may not be laid out yet, so measure it to know its height
			if (attachmentsAdapter != null && attachmentsAdapter.getItemCount() > 0 && attachCounterView.getMeasuredHeight() == 0) {
				// Measured with the parent's width as limit and an AT_MOST height with a large
				// constant bound, so the block takes its natural height.
				final View parent = (View) attachCounterView.getParent();
				attachCounterView.measure(
						View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.AT_MOST),
						View.MeasureSpec.makeMeasureSpec(1073741823, View.MeasureSpec.AT_MOST)
				);
			}
			final int attachHeight = attachCounterView.getMeasuredHeight();
			final int scrollHeight = attachContainer.getHeight();
			final int smartReplyHeight = footerConfiguration.getContainer().getHeight();
			final int offset =  webViewContentHeight + scrollHeight + attachHeight + smartReplyHeight;
			final int scrollWindowHeight = messageContainer.getHeight();
			final int correctOffset = Math.max(0, offset - scrollWindowHeight);
			sendScrollEvents(messageContainer.getScrollContainerY(), correctOffset);
		} else {
			log.d("mAnalyticsEventListener is null object or MessageContainer height less zero");
		}
	}

	/**
	 * Also hands the listener to the analytics provider.
	 */
	public void setAnalyticsEventListener(AnalyticsEventListener analyticsEventListener) {
		this.analyticsEventListener = analyticsEventListener;
		analyticsProvider.setListener(analyticsEventListener);
	}

	public AnalyticsProvider getAnalyticsProvider() {
		return analyticsProvider;
	}

	/**
	 * Middle of the smart-reply section inside the footer: height of sections above it plus half
	 * its own. With 120 above and 80 tall, it is 160.
	 */
	private int getSmartReplyCenter() {
		return footerConfiguration.getHeightAbove(FooterSections.SMART_REPLY) + footerConfiguration.getComponentHeight(FooterSections.SMART_REPLY) / 2;
	}

	/**
	 * Both events decide on their own whether to fire.
	 */
	private void sendScrollEvents(final int scrollY, final int scrollHeight) {
		ScrollAnalyticEvent.MESSAGE_VIEW_SCROLL.sendEventIfNeeded(scrollY, scrollHeight, this);
		ScrollAnalyticEvent.MESSAGE_VIEW_SMART_REPLY_SHOWN.sendEventIfNeeded(scrollY, scrollHeight, this);
	}

	/**
	 * Mixed content follows configuration, the user agent comes from the host provider, console
	 * messages are logged, and the WebView is registered for context menus handled in
	 * onCreateContextMenu.
	 */
	private void setupWebView() {
		configureWebView(webView);
		this.webView.getSettings().setMixedContentMode(getMixedContentMode());
		PreferenceHostProvider hostProvider = new PreferenceHostProvider(getActivity().getApplicationContext(), "new_mail_api", R.string.new_mail_api_defualt_scheme, R.string.new_mail_api_default_host);
		webView.getSettings().setUserAgentString(hostProvider.getUserAgent());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				log.d("Console message: " + consoleMessage.message());
				return super.onConsoleMessage(consoleMessage);
			}

		});
		registerForContextMenu(webView);
	}

	/**
	 * Calls isImageShown only when the message has images or inline attachments; the result is not
	 * read here.
	 */
	private void loadImages() {
		if (messageContent != null && (messageContent.hasImages() || messageContent.hasInlineAttaches())) {
			imagePresenter.isImageShown();
		}
	}

	private HeaderInfo buildHeaderInfo(MailMessageContent data) {
		return HeaderInfoBuilder.fromContent(data, headerInfo);
	}

	/**
	 * Also re-enables the flag, undoing setNavigationEnabled(false).
	 */
	void setFlagChecked(boolean checked) {
		flagButton.setChecked(checked);
		flagButton.setEnabled(true);
	}

	/**
	 * trustHeaders goes to bindFromAddress, whose version here ignores it. Long press on the date
	 * copies the formatted text; recipients are bound only when the hidden block exists.
	 */
	private void bindHeader(final HeaderInfo headerInfo, boolean trustHeaders) {
		setSubject(headerInfo.getSubject());
		setNavigationEnabled(headerInfo.isComparableWithMailMessage());
		setFlagChecked(headerInfo.isFlagged());
		setCheckableState(headerInfo.isNew());

		final String date = DateFormat.getInstance().formatTimestamp(headerInfo.getTime(), getActivity().getApplicationContext());
		dateView.setText(date);
		dateView.setOnLongClickListener(new CopyToClipboardListener(R.string.clipboard_label_date, date));

		bindFromAddress(headerInfo, trustHeaders);
		setupDetailsToggle();
		if (attachBarView != null) {
			bindRecipients();
		}
	}

	/**
	 * Called after contact info returns or a mute change completes, so bubbles pick up the new
	 * mute state.
	 */
	private void refreshHeader() {
		HeaderInfo info = messageContent != null ? buildHeaderInfo(messageContent) : headerInfo;
		bindFromAddress(info, false);
		if (attachBarView != null) {
			bindRecipients();
		}
	}

	private void setSubject(String subject) {
		// An empty or null subject shows the empty-subject text, which is also what long press
		// copies.
		if (TextUtils.isEmpty(subject)) {
			subject = getString(R.string.mailbox_mailmessage_empty_subject);
		}
		titleView.setText(subject);
		titleView.setOnLongClickListener(new CopyToClipboardListener(R.string.clipboard_label_subject, subject));
	}

	/**
	 * Passes detailsToggleContainer as the row's side view, so the toggle stays in the From row.
	 */
	protected void bindFromAddress(HeaderInfo headerInfo, boolean trustHeaders) {
		findFromAddressBlock();
		bindAddressLine(LetterViewType.FROM, headerInfo.getFrom(), R.string.mailbox_from, detailsToggleContainer, null);
	}

	protected void findFromAddressBlock() {
		letterView = (LetterView) attachContainer.findViewById(R.id.from_addr_block);
	}

	protected void findToAddressBlock() {
		toLetterView = (LetterView) attachContainer.findViewById(R.id.to_addr_block);
	}

	protected void findCcAddressBlock() {
		ccLetterView = (LetterView) attachContainer.findViewById(R.id.cc_addr_block);
	}

	protected void findCcDivider() {
		ccAddrBlockTopDivider = attachContainer.findViewById(R.id.cc_addr_block_top_divider);
	}

	protected void findToDivider() {
		toDivider = attachContainer.findViewById(R.id.to_addr_block_top_divider);
	}

	protected void addAddressLabel(LetterViewType letterViewType, String address, int addressLabelTextResId) {
		bindAddressLine(letterViewType, address, addressLabelTextResId, null, null);
	}

	/**
	 * Sets the label and side view, then either loads bubbles through LoadAddressesEvent or, for
	 * an empty address, clears bubbles and shows only the footer or hides the row. A blank view
	 * stands in when no side view is given.
	 */
	protected void bindAddressLine(final LetterViewType letterViewType, final String address, int addressLabelTextResId, View view, View footer) {
		final LetterView letterView = letterViewType.getView(this);
		View label = LayoutInflater.from(getActivity()).inflate(R.layout.mailview_header_to_label, null);
		((TextView) label.findViewById(R.id.label)).setText(addressLabelTextResId);
		letterView.setViews(label, view == null ? new View(getActivity()) : view);
		letterView.setVisibility(View.VISIBLE);
		if (TextUtils.isEmpty(address)) {
			letterView.removeBubbles();
			if (footer != null) {
				letterView.addView(footer, createAddressLayoutParams());
			} else {
				letterView.setVisibility(View.GONE);
			}
		} else {
			getAccessorComponent().postEvent(new LoadAddressesEvent(this, letterViewType, address));
		}
	}

	/**
	 * Only the From row matters: a changed mute state of its first address rebuilds the menu,
	 * otherwise the current resolution is reported. An empty list reports nothing.
	 */
	protected void onAddressesLoaded(final LetterViewType letterViewType, @NonNull final List<AddressViewModel> addressModels) {
		if (letterViewType != LetterViewType.FROM) {
			return;
		}
		if (!addressModels.isEmpty()) {
			final boolean muted = addressModels.get(0).isMuted();
			if (fromAddressSelf != muted) {
				fromAddressSelf = muted;
				toolbarPromoManager.onAccountsResolved(updateOptionsMenu());
			} else {
				toolbarPromoManager.onAccountsResolved(resolution);
			}
		}
	}

	/**
	 * Replaces every bubble in the row with one per address, in list order.
	 */
	protected void fillAddresses(final LetterViewType letterViewType, final List<AddressViewModel> addressModels) {
		final LetterView letterView = letterViewType.getView(this);
		letterView.removeBubbles();
		for (AddressViewModel model : addressModels) {
			letterView.addView(createBubbleView(model), createAddressLayoutParams());
		}
	}

	private static LinearLayout.LayoutParams createAddressLayoutParams() {
		return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * The first check inflates the hidden block into contentLayout and binds recipients. When the
	 * animation starts, the button width fits the new label plus padding; when it does not, the
	 * check is reverted so the button matches the block.
	 */
	private void setupDetailsToggle() {
		if (detailsToggleContainer != null) {
			toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (attachBarView == null) {
						LayoutInflater.from(getContext()).inflate(getHiddenBlockLayoutResId(), contentLayout, true);
						attachBarView = contentLayout.findViewById(R.id.hidden_block);
						bindRecipients();
						viewHidingHelper = new ViewHidingHelper(attachBarView);
					}

					if (animateHiddenBlock(isChecked)) {
						final ViewGroup.LayoutParams params = buttonView.getLayoutParams();
						int padding = toggleButton.getPaddingLeft() + toggleButton.getPaddingRight();

						CharSequence text = isChecked ? toggleButton.getTextOn() : toggleButton.getTextOff();
						String toggleText = text.toString();
						int width = (int) (padding + toggleButton.getPaint().measureText(toggleText.toUpperCase()));

						params.width = width;
						buttonView.setLayoutParams(params);
					} else {
						buttonView.setChecked(!isChecked);
					}

				}

			});
		}
	}

	/**
	 * Needs content. The dividers follow the To and Cc values and are hidden when those are empty.
	 */
	protected void bindRecipients() {
		if (messageContent != null) {
			findToAddressBlock();
			addAddressLabel(LetterViewType.TO, messageContent.getTo(), R.string.mailbox_to);

			findCcAddressBlock();
			addAddressLabel(LetterViewType.CC, messageContent.getCC(), R.string.mailbox_cc);
			findCcDivider();
			ccAddrBlockTopDivider.setVisibility(TextUtils.isEmpty(messageContent.getCC()) ? View.GONE : View.VISIBLE);
			findToDivider();
			toDivider.setVisibility(TextUtils.isEmpty(messageContent.getTo()) ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Returns true only when it starts a change, hiding a visible block or showing a hidden one;
	 * any other combination returns false.
	 */
	protected boolean animateHiddenBlock(boolean show) {
		webView.invalidate();
		final boolean isVisible = attachBarView.getVisibility() == View.VISIBLE;
		if (isVisible && !show) {
			return viewHidingHelper.hide();
		} else if (!isVisible && show) {
			return viewHidingHelper.show();
		}
		return false;
	}
    /**
     * Containers hidden by showLoadingView.
     */
    private View mHeaderContainer;
    private View mFooterContainer;
    private View mBottomContainer;
    /**
     * Copy of the content's From value, written only into the attachment log line.
     */
    private String mFrom;

    // Reports the image loading preference and remembers whether it was preset
    static class LoadingPolicyEvaluator implements LogEvaluator<String> {

        /**
         * format sets isTriggered and evaluate sets triggered whenever the pair's first value is
         * true; hideContentImages reads isTriggered after format.
         */
        private boolean isTriggered;
        private Pair<Boolean, String> policy;

        public LoadingPolicyEvaluator(Pair<Boolean, String> policy) {
            this.policy = policy;
        }

        @Override
        public String format(String template) {
            if (policy.first.booleanValue()) {
                isTriggered = true;
            }
            return policy.second;
        }

        public boolean isTriggered() {
            return isTriggered;
        }
        private boolean triggered;

        @Override
        public String evaluate(String url) {
            if (policy.first) {
                triggered = true;
            }
            return policy.second;
        }
    }

    /**
     * Refreshes link attachments for the current content; on success it replaces the links and
     * refreshes the adapter, and a failure leaves them as they were.
     */
    private static class LoadAttachLinksEvent extends FragmentAccessEvent<MailViewFragment, DataManager.RefreshAttachLinksListener> {
        protected LoadAttachLinksEvent(MailViewFragment owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            getDataManagerOrThrow().refreshAttachLinks(holder,
                    getOwnerOrThrow().getMessageContent(), this);
        }

        @NonNull
        @Override
        protected DataManager.RefreshAttachLinksListener getCallHandler(@NonNull final MailViewFragment fragment) {
            return new DataManager.RefreshAttachLinksListener() {
                @Override
                public void onAttachLinksRefreshed(List<AttachLink> refreshedAttachLinks) {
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
     * Copies every attachment group from the content and builds the strip when the count is
     * positive or money items exist. Links whose first item lacks a file id trigger a link
     * refresh; money items trigger one server refresh. The label counts all entries, money
     * included.
     */
    private void updateAttachments() {
        attachCount = messageContent.getAttachCount();
        this.attachments = messageContent.getAttachList(Attach.Disposition.ATTACHMENT);
        attachLinks = messageContent.getAttachLinksList();
        cloudAttaches = messageContent.getAttachmentsCloud();
        cloudStockAttaches = messageContent.getAttachmentsCloudStock();
        attachMoneys = messageContent.getAttachMoney();
        mFrom = messageContent.getFrom();

        logAttachmentState();

        if (hasAttachments()) {
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setItemAnimator(new SimpleAnimation());
            recyclerView.addItemDecoration(new AttachmentsDecorator(getActivity()));
            List attachableEntities = new ArrayList<>();
            attachableEntities.addAll(this.attachments);
            if (!attachLinks.isEmpty()) {
                attachableEntities.addAll(attachLinks);
                if (!firstLinkHasFileId()) {
                    loadAttachLinks();
                }
            }
            if (hasPendingMoneyAttachments()) {
                requestCloudAttachments();
            }
            attachableEntities.addAll(cloudAttaches);
            attachableEntities.addAll(cloudStockAttaches);

            List attachments = new ArrayList<>();
            attachments.addAll(attachableEntities);
            attachments.addAll(MoneyToViewModelConverter.convertAll(attachMoneys));

            attachmentsAdapter = new AttachmentsAdapter(getActivity(),
                    attachments,
                    getHeaderInfo().getAccountName(),
                    this,
                    deleteAttachmentCallback);

            recyclerView.setAdapter(attachmentsAdapter);
            attachCounterView.setVisibility(View.VISIBLE);
            attachCountLabel.setText(AttachmentHelper.getAttachmentsLabel(getContext(),
                    attachableEntities.size() + attachMoneys.size(), attachableEntities));
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * True while money items exist and no refresh has been requested yet.
     */
    private boolean hasPendingMoneyAttachments() {
        return !attachMoneys.isEmpty() && !attachCloudRequested;
    }

    private void requestCloudAttachments() {
        // Marks the request first, so later updateAttachments calls do not repeat it.
        attachCloudRequested = true;
        dataManager.refreshMoneyAttaches(messageContent.getId(), messageContent.getFrom());
    }

    private boolean hasAttachments() {
        // Money items count as attachments even when attachCount is 0.
        return attachCount > 0 || !attachMoneys.isEmpty();
    }

    /**
     * Null-safe log line of the group sizes.
     */
    private void logAttachmentState() {
        StringBuilder sb = new StringBuilder();
        sb.append("setAttachments: ");
        sb.append("mAttachCount = ").append(attachCount);
        if (attachments != null) {
            sb.append("mAttachments.size() = ").append(attachments.size());
        } else {
            sb.append("mAttachments = null");
        }
        sb.append("; ");
        if (attachLinks != null) {
            sb.append("mAttachLink.size() = ").append(attachLinks.size());
        } else {
            sb.append("mAttachLink = null");
        }
        sb.append("; ");
        if (cloudAttaches != null) {
            sb.append("mAttachsCloud.size() = ").append(cloudAttaches.size());
        } else {
            sb.append("mAttachsCloud = null");
        }
        if (cloudStockAttaches != null) {
            sb.append("mAttachCloudStock.size() = ").append(cloudStockAttaches.size());
        } else {
            sb.append("mAttachCloudStock = null");
        }
        sb.append("; ");
        sb.append("mFrom = ").append(mFrom).append(";");
        log.d(sb.toString());
    }

    /**
     * Only the first link is checked; an empty collection gives false.
     */
    private boolean firstLinkHasFileId() {
        Iterator<AttachLink> iterator = attachLinks.iterator();
        return iterator.hasNext() && iterator.next().getFileId() != null;
    }

    private void loadAttachLinks() {
        // A link refresh needs the content's link group id.
        if (messageContent.getAttachLinkGroupId() != null) {
            getAccessorComponent().postEvent(new LoadAttachLinksEvent(this));
        }
    }

    @Override
    public void onMessageLoadStarted() {
        // Shows the loading state, now or on resume.
        applyPendingState(State.LOADING_CONTENT);
    }

    /**
     * Stores content and banners and decides the AMP flag; binding waits for LOADED_CONTENT_OK,
     * which runs now when resumed or on resume. The WebView background is reset for the current
     * theme first.
     */
    @Override
    public void onMessageLoaded(MailMessageContent content, @Nullable BannersContent topBannersContent, @Nullable BannersContent bottomBannersContent) {
        messageContent = content;
        accountName = content != null ? content.getFrom() : null;
        topBanners = topBannersContent;
        bannersContent = bottomBannersContent;
        // AMP is used only when the config enables it, content is present and the AMP body is
        // non-empty. Otherwise onImagesLoaded falls back to the formatted HTML body.
        ampEnabled = getConfiguration().getAmpConfig().getEnabled() && messageContent != null && !TextUtils.isEmpty(messageContent.getAmpBody());
        if (webView != null) {
            webView.initBackground(getContext(), getDarkThemeEnabled());
        }
        updateOptionsMenu();
        applyPendingState(State.LOADED_CONTENT_OK);
    }

    @Override
    public void onMessageLoadFailed(boolean isRetryPossible) {
        // The flag is kept for LOAD_ERROR, which may apply later.
        retryPossible = isRetryPossible;
        applyPendingState(State.LOAD_ERROR);
    }

    @Override
    public void onAccessDenied() {
        applyPendingState(State.ACCESS_DENIED);
    }

    /**
     * Reported by the message request when the folder of the message is protected.
     */
    @Override
    public void onFolderAccessDenied() {
        applyPendingState(State.ACCESS_DENIED);
    }

    /**
     * Replaces the header and refreshes the footer, toggles (when views exist), the category plate
     * if shown, the reminder and the four plates, then rebuilds the menu.
     */
    @Override
    public void onHeaderInfoLoaded(HeaderInfo headerInfo) {
        this.headerInfo = headerInfo;
        updateFooter();

        if (checkableImageView != null && flagButton != null) {
            setNavigationEnabled(this.headerInfo.isComparableWithMailMessage());
            setCheckableState(this.headerInfo.isNew());
            setFlagChecked(this.headerInfo.isFlagged());
        }

        if (isCategoryDialogVisible()) {
            showCategory();
        }
        // -1 means no reminder is set for this mail. The delegate is told of the stored time only
        // when one exists.
        if (isAddCategoryEnabled() && headerInfo.getReminderTime() != -1L) {
            letterReminderDelegate.onReminderLoaded(headerInfo.getReminderTime());
        }
        receiptDelegate.refreshPlate();
        abandonedCartDelegate.refreshPlate();
        finesDelegate.refreshPlate();
        mobilesPaymentDelegate.refreshPlate();
        toolbarPromoManager.onFoldersResolved(updateOptionsMenu());
    }

    /**
     * Collapses the same four plates that onHeaderInfoLoaded refreshes. The taxi delegate is
     * handled by neither.
     */
    public void collapsePlates() {
        receiptDelegate.collapsePlate();
        abandonedCartDelegate.collapsePlate();
        finesDelegate.collapsePlate();
        mobilesPaymentDelegate.collapsePlate();
    }

    /**
     * Blocks network images in the WebView and shows the show-images bar. The event is skipped
     * when the fragment was restored from saved state, which the evaluator reports as triggered.
     */
    @Override
    @Analytics
    public void hideContentImages() {
        if (replyBarView != null) {
            replyBarView.setVisibility(View.VISIBLE);
        }
        if (webView != null) {
            webView.getSettings().setLoadsImagesAutomatically(false);
            webView.getSettings().setBlockNetworkImage(true);
        }
        Context context = getMailContext();
        Map<String, String> eventParams = new LinkedHashMap<>();
        Pair<Boolean, String> pair = getImageLoadingState();
        LoadingPolicyEvaluator bannerPolicy = new LoadingPolicyEvaluator(pair);
        eventParams.put("preference_state", String.valueOf(bannerPolicy.format("")));
        boolean preSetted = bannerPolicy.isTriggered();
        if (!(context instanceof DummyContext) && !preSetted) {
            AnalyticsLogger.getEventLogger(context).logEvent("Show_Images_Btn_Visible_Event", eventParams);
        }
    }

    /**
     * Undoes hideContentImages: hides the bar and lets the WebView load network images.
     */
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

    /**
     * Renders only in LOADED_CONTENT_OK or RENDERED; earlier calls are ignored. AMP loads the AMP
     * body directly; otherwise the formatted body gets scripts with the current palette and goes
     * straight to loadHtmlBody.
     */
    @Override
    public void onImagesLoaded() {
        if (state == State.LOADED_CONTENT_OK || state == State.RENDERED) {
            if (ampEnabled) {
                loadHtmlBody(messageContent.getAmpBody());
            } else {
                MailPalette palette = new MailPalette(getDarkThemeEnabled(),
                        ContextCompat.getColor(getContext(), com.my.mail.R.color.color_bg),
                        ContextCompat.getColor(getContext(), com.my.mail.R.color.color_link));
                dataManager.appendScriptsToMailBody(palette, messageContent.getFormattedBodyHtml(),
                        new DataManager.Callback<DataManager.AppendScriptsToMailBodyListener>() {
                            @Override
                            public void handle(DataManager.Call<DataManager.AppendScriptsToMailBodyListener> call) {
                                call.deliver(new DataManager.AppendScriptsToMailBodyListener() {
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

    /**
     * Needs all four: adding allowed, the address-book flag set, a contact parsed from meta and an
     * app able to insert contacts.
     */
    public boolean canAddContact() {
        return isAddContactAllowed() && contactAddPending && getMetaContact() != null && hasContactEditorApp();
    }

    /**
     * True while settings are in the foreground or forwarding is enabled in configuration.
     */
    private boolean isAddContactAllowed() {
        return BaseSettingsActivity.isSettingsInForeground(getActivity()) || getConfiguration().isForwardEnabled();
    }

    private Configuration getConfiguration() {
        return Locator.from(getContext()).locate(ConfigurationRepository.class).getConfiguration();
    }

    /**
     * Resolves an insert-or-edit contact intent against installed apps.
     */
    private boolean hasContactEditorApp() {
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        return PackageManagerUtil.createRequestInitiator(getActivity())
                .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).getOrNull(null).get() != null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Tries addContact for any result; addContact checks the permission again itself.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        addContact();
    }

    /**
     * Adds at once when the contacts permission is granted, otherwise requests it; the click is
     * logged either way.
     */
    @Analytics
    public void onAddContactClick() {
        if (Permission.READ_CONTACTS.isGranted(getActivity())) {
            addContact();
        } else {
            permissionListener.requestPermission(Permission.READ_CONTACTS);
        }
        Context context = getMailContext();
        Map<String, String> eventParams = new LinkedHashMap<>();
        eventParams.put("Action", String.valueOf("AddClick"));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("AddContact_Dialogue_Action", eventParams);
        }
    }

    /**
     * Clears the flag so the footer drops the add-contact state.
     */
    @Analytics
    private void onAddContactSuccess() {
        contactAddPending = false;
        updateFooter();
        Context context = getMailContext();
        Map<String, String> eventParams = new LinkedHashMap<>();
        eventParams.put("Action", String.valueOf("AddSuccess"));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("AddContact_Dialogue_Action", eventParams);
        }
    }

    /**
     * Prefills the contact editor with the e-mail, and the name and phone when present; the result
     * returns under ADD_CONTACT.
     */
    private void addContact() {
        MetaContact metaContact = getMetaContact();
        if (metaContact != null && Permission.READ_CONTACTS.isGranted(getActivity())) {
            Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
            intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, metaContact.getEmail());
            if (!TextUtils.isEmpty(metaContact.getName())) {
                intent.putExtra(ContactsContract.Intents.Insert.NAME, metaContact.getName());
            }
            if (!TextUtils.isEmpty(metaContact.getTelephone())) {
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, metaContact.getTelephone());
            }
            intent.putExtra("finishActivityOnSaveCompleted", true);
            startActivityForRequest(intent, RequestCode.ADD_CONTACT);
        }
    }

    @Nullable
    private MetaContact getMetaContact() {
        MailMessageContent content = getMessageContent();
        if (metaContact == null && content != null) {
            String contact = content.getContactMeta();
            if (!TextUtils.isEmpty(contact)) {
                metaContact = MetaContact.parse(contact);
            }
        }
        return metaContact;
    }

    @Analytics
    private void onStaticBannerClick(BannersAdapter.StaticBannerHolder banner) {
        trackBannerClick(banner, AdLocation.Type.MSG_BODY);
        Context context = getMailContext();
        Map<String, String> eventParams = new LinkedHashMap<>();
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("ads_readmsg_Action", eventParams);
        }
    }

    /**
     * Tracks the banner's current provider through the location tracker's trackShow call.
     */
    private void trackBannerClick(BannersAdapter.StaticBannerHolder banner, AdLocation.Type type) {
        dataManager.getAdsManager().createLocationTracker(type)
                .withModels(new TrackModel[]{banner.getBanner().getCurrentProvider()}).trackShow();
    }

    @Override
    public boolean canShowPromo() {
        return isCurrentFragment();
    }

    @Nullable
    @Override
    public PromoteMenuHelper.ToolbarActivity getToolbarActivity() {
        return (PromoteMenuHelper.ToolbarActivity) getActivity();
    }

    @Override
    public boolean isInForeground() {
        // Needs the host to have this message selected and the page to be resumed and current.
        return mailViewListener.isMailSelected(headerInfo.getMailMessageId()) && isResumed() && isCurrentFragment();
    }

    @Override
    @NotNull
    public AbandonedCartViewDelegate getAbandonedCartDelegate() {
        return abandonedCartDelegate;
    }

    /**
     * Runs pending child transactions first so a promo added just before is seen; true only when
     * added and neither promo fragment is present.
     */
    @Override
    public boolean isFragmentAdded() {
        if (isAdded()) {
            FragmentManager fragmentManager = getChildFragmentManager();
            fragmentManager.executePendingTransactions();

            Fragment fullscreenPromoFragment = fragmentManager.findFragmentByTag("FRAGMENT_FULLSCREEN_PROMO_TAG");
            Fragment dialogPromoFragment = fragmentManager.findFragmentByTag("dialog_promote_feature");
            return fullscreenPromoFragment == null && dialogPromoFragment == null;
        }
        return false;
    }

    @Nullable
    @Override
    public FragmentManager getPromoFragmentManager() {
        return isAdded() ? getChildFragmentManager() : null;
    }

    /**
     * Posted to the main thread so it can be called from any thread.
     */
    @Override
    public void refreshMenu() {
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
        return taxiDelegate;
    }

    @Override
    @NotNull
    public ReceiptViewDelegate getReceiptDelegate() {
        return receiptDelegate;
    }

    @Override
    @NotNull
    public MobilesPaymentViewDelegate getMobilesPaymentDelegate() {
        return mobilesPaymentDelegate;
    }

    @Override
    @NotNull
    public FinesViewDelegate getFinesDelegate() {
        return finesDelegate;
    }

    private void setAttachLinks(Collection<AttachLink> attachLinks) {
        this.attachLinks = attachLinks;
    }

    private void setAttachMoneys(Collection<AttachMoney> attachMoneys) {
        this.attachMoneys = attachMoneys;
    }

    /**
     * Rebuilds the adapter list in the same order as updateAttachments; needs the adapter to
     * exist.
     */
    private void refreshAttachments() {
        List attachments = new ArrayList<>();
        attachments.addAll(this.attachments);
        attachments.addAll(attachLinks);
        attachments.addAll(cloudAttaches);
        attachments.addAll(cloudStockAttaches);
        attachments.addAll(MoneyToViewModelConverter.convertAll(attachMoneys));
        attachmentsAdapter.setAttachments(attachments);
    }

    private void showLoadingView() {
        attachCounterView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        mHeaderContainer.setVisibility(View.GONE);
        mBottomContainer.setVisibility(View.GONE);
        mFooterContainer.setVisibility(View.GONE);
        actionsLayout.setVisibility(View.GONE);
    }

    /**
     * The progress stays on screen while the message loads and until its body is shown.
     */
    private void updateLoadingState() {
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing once the WebView is gone; otherwise hides the progress, sets the attachment
     * block by hasAttachments and shows the body.
     */
    void showContent() {
        if (webView != null) {
            loadingView.setVisibility(View.GONE);
            if (hasAttachments()) {
                attachCounterView.setVisibility(View.VISIBLE);
            } else {
                attachCounterView.setVisibility(View.GONE);
            }
            webView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * forceRefresh becomes GetMessageEvent's password-dialog flag.
     */
    protected void loadMessage(boolean forceRefresh) {
        getAccessorComponent().postEvent(new GetMessageEvent(this, headerInfo, forceRefresh));
    }

    @Override
    public void onAttachClicked(int position) {
        // Ignores clicks after detach.
        if (isAdded()) {
            openAttachment((AttachInformation) attachmentsAdapter.getAttachment(position), position);
        }
    }

    /**
     * Opens the gallery only when the account's image folder has room for the file, otherwise
     * shows the storage dialog.
     */
    public void openAttachment(AttachInformation information, int position) {
        if (hasEnoughSpaceForAttach(headerInfo.getAccountName(), information, getMailContext())) {
            openAttachmentGallery(information, position);
        } else {
            showSdCardNotReadyDialog();
        }
    }

    @Override
    public void onAttachLongClicked(int position) {
        if (isAdded()) {
            AttachInformation information = (AttachInformation) attachmentsAdapter.getAttachment(position);
            getAccessorComponent().postEvent(new ShowAttachDialogEvent(this, information));
        }
    }

    /**
     * Linear scan of the adapter items for a file attachment with this part id; null when none
     * matches or the list is null.
     */
    @Nullable
    public Attach findAttachByPartId(String partId) {
        List items = attachmentsAdapter.getAttachments();
        if (items != null) {
            log.d("Receipt view attachments size: " + items.size());
            for (int i = 0; i < items.size(); i++) {
                AttachableEntity entity = (AttachableEntity) items.get(i);
                if (entity instanceof Attach) {
                    Attach attach = (Attach) entity;
                    if (attach.getPartId().equals(partId)) {
                        return attach;
                    }
                }
            }
        }
        return null;
    }

    protected LetterView getLetterView() {
        return letterView;
    }

    protected LetterView getCcLetterView() {
        return ccLetterView;
    }

    protected WebView getContentWebView() {
        return webView;
    }

    protected View getCcAddrBlockTopDivider() {
        return ccAddrBlockTopDivider;
    }

    protected View getToDivider() {
        return toDivider;
    }

    protected LetterView getToLetterView() {
        return toLetterView;
    }

    @Override
    public void onActionModeStarted() {
        updateHeaderPadding(true);
    }

    @Override
    public void onActionModeFinished() {
        updateHeaderPadding(false);
    }

    private class BubbleLongClickListener implements View.OnLongClickListener {
        private final AddressViewModel address;

        private BubbleLongClickListener(AddressViewModel address) {
            this.address = address;
        }

        /**
         * Logs the long tap and opens the bubble popup; returns true so no click follows.
         */
        @Override
        public boolean onLongClick(View v) {
            logContactLongTap();
            showBubblePopup(v, address);
            return true;
        }
    }

    private class BubbleClickListener implements View.OnClickListener {

        private final AddressViewModel address;

        private BubbleClickListener(AddressViewModel address) {
            this.address = address;
        }


        @Override
        public void onClick(View v) {
            logContactTap();
            openContactInfo(address);
        }
    }

    /**
     * Starts attach details activity
     */
    private void openAttachmentGallery(AttachInformation visibleAttachment, int startPosition) {
        // Passes the strip's visible range and, when the thumbnail is loaded, its on-screen
        // geometry along with the mail identifiers.
        int firstVisibleRecyclerViewPosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                .findFirstVisibleItemPosition();
        int lastVisibleRecyclerViewPosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                .findLastVisibleItemPosition();
        Intent intent = new Intent(getActivity(), AttachmentGalleryActivity.class);
        intent.putExtra("visible_attachments", createAttachHolder(startPosition, visibleAttachment));
        intent.putExtra("current_visible_attach_position", startPosition);
        intent.putExtra("mail_id", headerInfo.getMailMessageId());
        intent.putExtra("mail_account", headerInfo.getAccountName());
        intent.putExtra("folder_id", headerInfo.getFolderId());
        intent.putExtra("from", accountName);
        intent.putExtra("start_position", startPosition);
        intent.putExtra("attachments_count", messageContent.getAttachCount());
        intent.putExtra("first_visible_position", firstVisibleRecyclerViewPosition);
        intent.putExtra("last_visible_position", lastVisibleRecyclerViewPosition);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        getActivity().overridePendingTransition(0, 0);
        startActivityForRequest(intent, RequestCode.ATTACHMENTS_ACTIVITY);
    }

    private AttachPagerAdapter.AttachHolder createAttachHolder(int startPosition, AttachInformation visibleAttachment) {
        return new AttachPagerAdapter.AttachHolder(visibleAttachment,
                getPreviewInfo(visibleAttachment, startPosition), true);
    }

    /**
     * Null when the holder is not laid out or its thumbnail is not loaded.
     */
    private AttachmentGalleryActivity.PreviewInfo getPreviewInfo(AttachInformation attachInformation, int position) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForPosition(position);
        View view = holder == null ? null : holder.itemView;
        return view == null ? null
                : (AttachViewBinder.isThumbnailLoaded(getContext(), view, attachInformation) ? createPreviewInfo(view) : null);
    }

    /**
     * The start point is the thumbnail's window position; left, top, right and bottom are its
     * locally visible rectangle, smaller than width and height when it is partly scrolled out.
     */
    private AttachmentGalleryActivity.PreviewInfo createPreviewInfo(View v) {
        AttachmentGalleryActivity.PreviewInfo previewInfo = new AttachmentGalleryActivity.PreviewInfo();
        ImageView imageView = ((ImageView) (v.findViewById(R.id.attachment_thumbnail)));
        int [] imgLocation = new int[2];
        imageView.getLocationInWindow(imgLocation);
        previewInfo.startX = imgLocation[0];
        previewInfo.startY = imgLocation[1];
        previewInfo.width = imageView.getWidth();
        previewInfo.height = imageView.getHeight();
        Rect srcRect = new Rect();
        imageView.getLocalVisibleRect(srcRect);
        previewInfo.left = srcRect.left;
        previewInfo.top = srcRect.top;
        previewInfo.right = srcRect.right;
        previewInfo.bottom = srcRect.bottom;
        return previewInfo;
    }

    private void showSdCardNotReadyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.mailbox_mailcontent_attach_sd_card_is_not_ready));
        builder.setTitle(R.string.app_name);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // no op
            }
        });
        builder.create().show();
    }

    /**
     * Checks whether the image directory for the account exists (or can be created)
     * and has more free space than the attachment needs.
     */
    public static boolean hasEnoughSpaceForAttach(String accountName, AttachInformation visibleAttachment, Context context) {
        DirectoryRepository directoryRepository = DirectoryRepository.from(context);
        File imageDir = directoryRepository.getImageDirFor(accountName);
        boolean result = false;
        if(imageDir != null) {
            if(imageDir.exists() || imageDir.mkdirs()) {
                long availableSpace = MemoryUtils.getAvailableDiskSpace(imageDir);
                // Strictly less, so a file exactly the size of the free space fails.
                result = visibleAttachment.getFileSizeInBytes() < availableSpace;
            }
        }
        return result;
    }

    /**
     * Unchecks the read toggle at once, then posts the unread-unset mark.
     */
    public void markAsReadIfNew() {
        if (headerInfo.isNew()) {
            setCheckableState(false);
            getAccessorComponent().postEvent(new MarkMessageEvent(this, MarkOperation.UNREAD_UNSET, createEditorFactory()));
        }
    }

    private void releaseBannerBinder() {
        if (bannerBinder != null) {
            bannerBinder.release();
        }
    }

    /**
     * Each log method also posts the matching MarkMessageEvent, so these change the state as well
     * as logging it.
     */
    public void toggleFlag() {
        if (headerInfo.isFlagged()) {
            logUnflag();
        } else {
            logFlag();
        }
    }

    public void toggleRead() {
        if (headerInfo.isNew()) {
            logMarkRead();
        } else {
            logMarkUnread();
        }
    }

    /**
     * Parses the header's JSON array and returns its first entry; null when absent, empty or
     * malformed.
     */
    @Nullable
    public MailPaymentsMeta getMailPaymentsMeta() {
        try {
            String json = getMailPaymentsMetaJson();
            if (json != null) {
                List<MailPaymentsMeta> metaList =
                        MailPaymentsMetaParser.INSTANCE.parseArray(new JSONArray(json));
                return !metaList.isEmpty() ? metaList.get(0) : null;
            }
        } catch (JSONException e) {
            log.w("Getting MailPaymentsMeta failed!", e);
        }
        return null;
    }

    @Nullable
    public String getMailPaymentsMetaJson() {
        return headerInfo != null ? headerInfo.getMailPaymentsMeta() : null;
    }

    /**
     * Posts the unread mark, then logs a visible event with Action and Thread and a silent one
     * that adds message id and account.
     */
    @Analytics
    private void logMarkUnread() {
        getAccessorComponent().postEvent(new MarkMessageEvent(this, MarkOperation.UNREAD_SET, createEditorFactory()));
        Context applicationContext = getMailContext();
        Map<String, String> eventWithoutTheme = new LinkedHashMap<>();
        Map<String, String> event = new LinkedHashMap<>();

        String action = String.valueOf("MarkUnread");
        event.put("Action", action);
        eventWithoutTheme.put("Action", action);
        String thread = String.valueOf(isThreadEnabled());
        event.put("Thread", thread);
        eventWithoutTheme.put("Thread", thread);
        String message_id = String.valueOf(getMessageId());
        event.put("message_id", message_id);
        String account = String.valueOf(getAccount());
        event.put("account", account);

        if (!(applicationContext instanceof DummyContext)) {
            EventLogger eventLogger = AnalyticsLogger.getEventLogger(applicationContext);
            eventLogger.logEvent("Message_Action", eventWithoutTheme);
            eventLogger.logEventSilently("Message_Action", event);

        }
    }

    /**
     * Same pattern as logMarkUnread with the unread-unset mark.
     */
    @Analytics
    private void logMarkRead() {
        getAccessorComponent().postEvent(new MarkMessageEvent(this, MarkOperation.UNREAD_UNSET, createEditorFactory()));
        Context applicationContext = getMailContext();
        Map<String, String> eventWithoutTheme = new LinkedHashMap<>();
        Map<String, String> event = new LinkedHashMap<>();

        String action = String.valueOf("MarkRead");
        event.put("Action", action);
        eventWithoutTheme.put("Action", action);
        String thread = String.valueOf(isThreadEnabled());
        event.put("Thread", thread);
        eventWithoutTheme.put("Thread", thread);
        String message_id = String.valueOf(getMessageId());
        event.put("message_id", message_id);
        String account = String.valueOf(getAccount());
        event.put("account", account);

        if (!(applicationContext instanceof DummyContext)) {
            EventLogger eventLogger = AnalyticsLogger.getEventLogger(applicationContext);
            eventLogger.logEvent("Message_Action", eventWithoutTheme);
            eventLogger.logEventSilently("Message_Action", event);
        }
    }

    /**
     * Same pattern with the flag-unset mark.
     */
    @Analytics
    private void logUnflag() {
        getAccessorComponent().postEvent(new MarkMessageEvent(this, MarkOperation.FLAG_UNSET, createEditorFactory()));
        Context applicationContext = getMailContext();
        Map<String, String> eventWithoutTheme = new LinkedHashMap<>();
        Map<String, String> event = new LinkedHashMap<>();

        String action = String.valueOf("MarkUnflag");
        event.put("Action", action);
        eventWithoutTheme.put("Action", action);
        String thread = String.valueOf(isThreadEnabled());
        event.put("Thread", thread);
        eventWithoutTheme.put("Thread", thread);
        String message_id = String.valueOf(getMessageId());
        event.put("message_id", message_id);
        String account = String.valueOf(getAccount());
        event.put("account", account);

        if (!(applicationContext instanceof DummyContext)) {
            EventLogger eventLogger = AnalyticsLogger.getEventLogger(applicationContext);
            eventLogger.logEvent("Message_Action", eventWithoutTheme);
            eventLogger.logEventSilently("Message_Action", event);
        }
    }

    /**
     * Same pattern with the flag-set mark.
     */
    @Analytics
    private void logFlag() {
        getAccessorComponent().postEvent(new MarkMessageEvent(this, MarkOperation.FLAG_SET, createEditorFactory()));
        Context applicationContext = getMailContext();
        Map<String, String> eventWithoutTheme = new LinkedHashMap<>();
        Map<String, String> event = new LinkedHashMap<>();

        String action = String.valueOf("MarkFlag");
        event.put("Action", action);
        eventWithoutTheme.put("Action", action);
        String thread = String.valueOf(isThreadEnabled());
        event.put("Thread", thread);
        eventWithoutTheme.put("Thread", thread);
        String message_id = String.valueOf(getMessageId());
        event.put("message_id", message_id);
        String account = String.valueOf(getAccount());
        event.put("account", account);

        if (!(applicationContext instanceof DummyContext)) {
            EventLogger eventLogger = AnalyticsLogger.getEventLogger(applicationContext);
            eventLogger.logEvent("Message_Action", eventWithoutTheme);
            eventLogger.logEventSilently("Message_Action", event);
        }
    }

    /**
     * Tap opens contact info, long press opens the popup; the mute icon follows the address model.
     */
    private View createBubbleView(@NotNull AddressViewModel contact) {
        BubbleView view = (BubbleView) getActivity().getLayoutInflater().inflate(R.layout.bubble_item, null);
        view.setBaselineChildIndex(0);
        view.setOnClickListener(new BubbleClickListener(contact));
        view.setOnLongClickListener(new BubbleLongClickListener(contact));
        TextView nameView = (TextView) view.findViewById(R.id.text);
        nameView.setText(contact.getFormattedName());

        view.findViewById(R.id.mute_icon).setVisibility(contact.isMuted() ? View.VISIBLE : View.GONE);

        ImageView avatarIcon = (ImageView) view.findViewById(R.id.left_icon);
        Locator.from(application).locate(ImageLoaderRepository.class)
                .getSafeAvatarLoader(contact.getEmail())
                .loadAvatar(avatarIcon, contact.getName(), getActivity());
        return view;
    }

    /**
     * The result returns under CONTACT_INFO, which refreshes the header.
     */
    private void openContactInfo(AddressViewModel contact) {
        ContactInfoFragment.ContactInfo contactInfo = new ContactInfoFragment.ContactInfo(contact.getName(),
                contact.getEmail(), contact.getRfc822Token(), contact.isMuted());
        Intent intent = new Intent(getActivity(), ContactActivity.class);
        intent.putExtra("contactInfo", contactInfo);
        startActivityForRequest(intent, RequestCode.CONTACT_INFO);
    }

    private void showBubblePopup(View v, @NotNull AddressViewModel contact) {
        new BubblePopupWindow(getActivity(), contact, this).showAsDropDown(v, 0, 0);
    }

    public HeaderInfo getHeaderInfo() {
        return headerInfo;
    }

    @Override
    @Nullable
    public MailMessageContent getMessageContent() {
        return messageContent;
    }

    private void setCheckableState(boolean checked) {
        checkableImageView.setChecked(checked);
        checkableImageView.setEnabled(true);
    }

    public boolean isContainerReady() {
        // False before content loads or after an initialization error.
        return messageContent != null && state != State.INITIALIZATION_ERROR;
    }

    /**
     * Job name is the subject or the empty-subject text; needs content.
     */
    @Override
    public Loader<String> onCreateLoader(int id, Bundle args) {
        String subject = getMessageContent().getSubject();
        String jobName = TextUtils.isEmpty(subject) ? getString(R.string.mailbox_mailmessage_empty_subject) : subject;
        return new PdfPrintLoader(getMailContext(), pdfPrintAdapter, jobName);
    }

    /**
     * Destroys the loader so it does not deliver again, then shows its result string as an error
     * report.
     */
    public void onPrintLoadFinished(Loader<String> loader, String data) {
        getLoaderManager().destroyLoader(loader.getId());
        AppReporter.getInstance(getContext()).createBuilder()
                .setMessage(data)
                .asError()
                .show();
    }

    protected View getDetailsToggleContainer() {
        return detailsToggleContainer;
    }

    /**
     * Banners are refreshed before saving. The keys match those read in onCreate and
     * restoreDarkTheme.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void onSaveInstanceState(Bundle outState) {
        adBannerStorage.refreshAll();
        super.onSaveInstanceState(outState);
        outState.putSerializable("selected_attach", attachInformation);
        outState.putBoolean("menu_visibility", isMenuVisible());
        outState.putBoolean("extra_dark_theme_in_mail", darkThemeInMail);
        outState.putParcelable("extra_image_loader_state", imagePresenter.saveState());
        receiptDelegate.saveState(outState);
        abandonedCartDelegate.saveState(outState);
        finesDelegate.saveState(outState);
        mobilesPaymentDelegate.saveState(outState);
    }

    @Analytics
    private void logContactTap() {
        Context applicationContext = getMailContext();
        Map<String, String> eventWithoutTheme = new LinkedHashMap<>();

        String action = String.valueOf("contactTap");
        eventWithoutTheme.put("Action", action);

        if (!(applicationContext instanceof DummyContext)) {
            EventLogger eventLogger = AnalyticsLogger.getEventLogger(applicationContext);
            eventLogger.logEvent("Message_Action", eventWithoutTheme);

        }
    }

    @Analytics
    private void logContactLongTap() {
        Context applicationContext = getMailContext();
        Map<String, String> eventWithoutTheme = new LinkedHashMap<>();

        String action = String.valueOf("contactLongTap");
        eventWithoutTheme.put("Action", action);

        if (!(applicationContext instanceof DummyContext)) {
            EventLogger eventLogger = AnalyticsLogger.getEventLogger(applicationContext);
            eventLogger.logEvent("Message_Action", eventWithoutTheme);
        }
    }

    /**
     * Picks items from the WebView hit test: e-mail targets first, mailto links included, then
     * links, then images. Any other hit shows no menu. The choice returns under CONTEXT_MENU.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        if (view.getId() == webView.getId()) {
            WebViewMenu.Creator menuCreator = new WebViewMenu.Creator();
            String extra = getHitTestExtra();
            int type = getHitTestType();
            if (hasMailtoTarget(extra, type)) {
                addEmailMenuItems(menuCreator, extra, type);
            } else if (isLinkType(extra, type)) {
                addLinkMenuItems(menuCreator, extra, type);
            } else if (isImageLinkType(extra, type)) {
                addImageMenuItems(menuCreator, extra, extra, type);
            } else {
                return;
            }
            showContextMenu(menuCreator);
        }
    }

    @Nullable
    private String getHitTestExtra() {
        // Null when there is no hit result.
        WebView.HitTestResult hitTestResult = webView.getHitTestResult();
        return hitTestResult != null ? hitTestResult.getExtra() : null;
    }

    @Nullable
    private int getHitTestType() {
        WebView.HitTestResult hitTestResult = webView.getHitTestResult();
        // Falls back to the unknown type when there is no hit result.
        return hitTestResult != null ? hitTestResult.getType() : WebView.HitTestResult.UNKNOWN_TYPE;
    }

    /**
     * Targets this fragment so the selection reaches onRequestResult.
     */
    private void showContextMenu(WebViewMenu.Creator menuCreator) {
        ArraySelectionDialog dialog = menuCreator.build();
        dialog.setTargetFragment(this, RequestCode.CONTEXT_MENU.id());
        getFragmentManager()
                .beginTransaction()
                .add(dialog, "CONTEXT_MENU_FRAGMENT")
                .commitAllowingStateLoss();
    }

    private void addEmailMenuItems(WebViewMenu.Creator menuCritic, String extra, int type) {
        menuCritic.addItem(R.id.action_email_copy, R.string.action_email_copy, extra, type);
        menuCritic.addItem(R.id.action_email_send, R.string.action_email_send, extra, type);
        menuCritic.addItem(R.id.action_email_find, R.string.action_email_find, extra, type);
    }

    private void addLinkMenuItems(WebViewMenu.Creator menuCritic, String extra, int type) {
        menuCritic.addItem(R.id.action_link_open, R.string.action_link_open, extra, type);
        menuCritic.addItem(R.id.action_link_copy, R.string.action_link_copy, extra, type);
        menuCritic.addItem(R.id.action_link_share, R.string.action_link_share, extra, type);
    }

    /**
     * Adds the link items first, so an image menu also offers open, copy and share for its URL.
     */
    private void addImageMenuItems(WebViewMenu.Creator menuCritic, String extra, String imgUrl, int type) {
        addLinkMenuItems(menuCritic, imgUrl, type);
        menuCritic.setTitle(extra);
        menuCritic.addItem(R.id.action_image_save, R.string.action_image_save, imgUrl, type);
        menuCritic.addItem(R.id.action_image_save_as, R.string.action_image_save_as, imgUrl, type);
        menuCritic.addItem(R.id.action_image_share, R.string.action_image_share, imgUrl, type);
        menuCritic.addItem(R.id.action_image_open, R.string.action_image_open, imgUrl, type);
    }

    private static boolean hasMailtoTarget(String extra, int type) {
        return extractEmailAddress(extra, type) != null;
    }

    private static boolean isLinkType(String extra, int type) {
        // A link needs an anchor hit whose extra matches the web URL pattern.
        return extra != null && type == WebView.HitTestResult.SRC_ANCHOR_TYPE
                && Patterns.WEB_URL.matcher(extra).matches();
    }

    private static boolean isImageLinkType(String extra, int type) {
        // Accepts the two image hit types when the extra matches the web URL pattern.
        return extra != null && isImageHitType(type) && Patterns.WEB_URL.matcher(extra).matches();
    }

    /**
     * Returns the e-mail address of an e-mail hit or of a mailto link, or null.
     */
    @Nullable
    private static String extractEmailAddress(String extra, int type) {
        boolean emailType = extra != null && type == WebView.HitTestResult.EMAIL_TYPE;
        if (emailType) {
            return extra;
        }
        if (isLinkType(extra, type)) {
            String mailto = MailWebViewClient.extractMailto(extra);
            if (mailto != null) {
                return mailto.substring("mailto:".length());
            }
        }
        return null;
    }

	/**
	 * Reads stored content by message and folder and prints it through the system print manager.
	 */
	private static class PrintEvent extends FragmentAccessEvent<MailViewFragment, DataManager.SelectMailContentListener> {

		private static final long serialVersionUID = -6897607395798989237L;
		private final String mMessageId;
		private final long mFolderId;

		protected PrintEvent(MailViewFragment fragment, String messageId, long folderId) {
			super(fragment);
			mMessageId = messageId;
			mFolderId = folderId;
		}

		@Override
		public void access(AccessCallBackHolder holder) throws AccessibilityException {
			getDataManagerOrThrow().selectMailContent(holder, mMessageId, mFolderId, this);
		}

		@Override
		@NonNull
		protected DataManager.SelectMailContentListener getCallHandler(@NonNull final MailViewFragment fragment) {
			return new DataManager.SelectMailContentListener() {
				@Override
				public void onMailContentSelected(MailMessageContent content) {
					MessagePrinter printer = new MessagePrinter(getAppContext(), content);
					printer.printWithPrintManager(fragment.getActivity());
				}
			};
		}
	}

	/**
	 * What happens to a downloaded file: nothing, share or open. NONE returns null, which
	 * startIntentSafely ignores.
	 */
	private enum ActionOnAttach {
		NONE {
			@Override
			Intent perform(AttachIntent intent, File file) {
				return null;
			}
		},
		SHARE {
			@Override
			Intent perform(AttachIntent intent, File file) {
				return intent.createSendIntent(file);
			}
		},
		OPEN {
			@Override
			Intent perform(AttachIntent intent, File file) {
				return intent.createViewIntent(file);
			}
		};

		abstract Intent perform(AttachIntent intent, File file);
	}

	/**
	 * Downloads a body image to the given path and runs the chosen action on the file.
	 */
	private static class LoadBodyImageEvent extends LoadImageEvent<MailViewFragment> {
		private static final long serialVersionUID = 858991321681457914L;
		private ActionOnAttach mAction = ActionOnAttach.NONE;

		LoadBodyImageEvent(MailViewFragment fragment, String url, String path) {
			super(fragment, fragment.getHeaderInfo().getAccountName(), url, path);
		}

		void setAction(ActionOnAttach action) {
			mAction = action;
		}

		@Override
		void onSuccess(MailViewFragment fragment, String accountName, File result) {
			AttachIntent intent = new AttachIntent(fragment.getActivity(), "image/*");
			Intent launchIntent = mAction.perform(intent, result);
			fragment.startIntentSafely(launchIntent);
		}
	}

	/**
	 * Returns false only for unknown ids. Plain save writes attach.png in the storage root with no
	 * follow-up action.
	 */
	public boolean handleWebViewMenuItem(WebViewMenu.Item item) {
		switch(item.getId()) {
		case com.my.mail.R.id.action_email_send:
			sendEmailTo(extractEmailAddress(item.getExtra(), item.getType()));
			break;
		case com.my.mail.R.id.action_email_copy:
			copyEmailAddress(extractEmailAddress(item.getExtra(), item.getType()));
			break;
		case com.my.mail.R.id.action_email_find:
			searchMailsFrom(extractEmailAddress(item.getExtra(), item.getType()));
			break;
		case com.my.mail.R.id.action_image_open:
			openImage(item.getExtra());
			break;
		case com.my.mail.R.id.action_image_share:
			shareImage(item.getExtra());
			break;
		case com.my.mail.R.id.action_image_save_as:
			startSaveImageAs(item.getExtra());
			break;
		case com.my.mail.R.id.action_image_save:
			File file = new File(DirectoryRepository.from(getMailContext()).getStorageRoot(), "attach.png");
			getAccessorComponent().postEvent(new LoadBodyImageEvent(this, item.getExtra(), file.getAbsolutePath()));
			break;
		case com.my.mail.R.id.action_link_open:
			openLink(item.getExtra());
			break;
		case com.my.mail.R.id.action_link_share:
			shareLink(item.getExtra());
			break;
		case com.my.mail.R.id.action_link_copy:
			copyLink(item.getExtra());
			break;
		default:
			return false;
		}
		return true;
	}

	/**
	 * Remembers the URL and asks for a folder; the choice returns under SAVE_ATTACHMENT and
	 * performSave downloads into it.
	 */
	private void startSaveImageAs(String url) {
		saveAsConfiguration.setBodyImageSaveAs(url);
		openFileBrowser();
	}

	private void openFileBrowser() {
		getAccessorComponent().postEvent(new OpenFileBrowserEvent(this));
	}

	/**
	 * A missing or refused handler is reported as an error instead of throwing.
	 */
	private void startIntentSafely(Intent launchIntent) {
		if(launchIntent == null) {return;}
		try {
			startActivity(launchIntent);
		} catch (ActivityNotFoundException | SecurityException ignored) {
			ErrorReporter.getInstance(getContext()).builder()
					.withMessage(com.my.mail.R.string.application_unavailable_to_open_this_file).report();
		}
	}

	/**
	 * Reuses attach.png in the storage root as the download target.
	 */
	private void openImage(String url) {
		File file = new File(DirectoryRepository.from(getMailContext()).getStorageRoot(), "attach.png");
		LoadBodyImageEvent event = new LoadBodyImageEvent(this, url, file.getAbsolutePath());
		event.setAction(ActionOnAttach.OPEN);
		getAccessorComponent().postEvent(event);
	}

	/**
	 * Same target file as openImage, followed by a send intent.
	 */
	private void shareImage(String url) {
		File file = new File(DirectoryRepository.from(getMailContext()).getStorageRoot(), "attach.png");
		LoadBodyImageEvent event = new LoadBodyImageEvent(this, url, file.getAbsolutePath());
		event.setAction(ActionOnAttach.SHARE);
		getAccessorComponent().postEvent(event);
	}

	/**
	 * Copies the URL and shows the URL toast.
	 */
	private void copyLink(String url) {
		new CopyToClipboardListener(com.my.mail.R.string.clipboard_label_url, url, com.my.mail.R.string.copied_to_clipboard_toast_url)
				.copyToClipboard(getActivity());
	}

	private void openLink(String url) {
	    CustomTab.create(url).open(getActivity());
	}

	/**
	 * Plain text share with the URL as the text.
	 */
	private void shareLink(String url) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_TEXT, url);
		shareIntent.setType("text/plain");
		startActivity(shareIntent);
	}

	@Override
	public void copyEmailAddress(String from) {
		new CopyToClipboardListener(com.my.mail.R.string.clipboard_label_email, from, com.my.mail.R.string.copied_to_clipboard_toast_email)
				.copyToClipboard(getActivity());
	}

	/**
	 * Routes through this app's sharing activity, restricted to its own package.
	 */
	@Override
	public void sendEmailTo(String to) {
		Intent sendIntent = WriteActivity.createIntentForAction(Intent.ACTION_SEND)
									.setClass(getActivity(), SharingActivity.class)
									.addCategory(Intent.CATEGORY_DEFAULT)
									.setType("text/plain")
									.setPackage(getActivity().getPackageName())
									.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
		startActivity(sendIntent);
	}

	/**
	 * Opens search filtered by the sender, without animation.
	 */
	@Override
	public void searchMailsFrom(String from) {
		startActivity(new Intent(getActivity(), SearchActivity.class)
				.putExtra("extra_search_query", (Parcelable) MailboxSearch.createSearchForFrom(from))
				.putExtra("extra_search_type", SearchMailsFragment.SearchType.FROM.toString())
				.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
	}

	/**
	 * Posts the mute change and logs it with place menu.
	 */
	@Override
	@Analytics
	public void changeContactMuteState(String contactEmail, @Analytics.Param boolean isContactUnmuted) {
		getAccessorComponent().postEvent(new ChangeAddressMuteStateEvent(this, contactEmail, isContactUnmuted));
		Map<String, String> details = new LinkedHashMap<>();
		String method = String.valueOf("menu");
		details.put("place", method);
		String isContactMuted = String.valueOf(isContactUnmuted);
		details.put("mute", isContactMuted);
		Context context = getMailContext();
		if (!(context instanceof DummyContext)) {
			EventLogger eventLogger = AnalyticsLogger.from(context);
			eventLogger.logEvent("ContactNotification_Action", details);
		}
	}

	@Analytics
	private void changeContactMuteStateFromMenu(@Nullable String contactEmail, @Analytics.Param boolean isContactUnmuted) {
		if(!TextUtils.isEmpty(contactEmail)) {
			getAccessorComponent().postEvent(new ChangeAddressMuteStateEvent(this, contactEmail, isContactUnmuted));
		}
		Map<String, String> details = new LinkedHashMap<>();
		String method = String.valueOf("dots");
		details.put("place", method);
		String isContactMuted = String.valueOf(isContactUnmuted);
		details.put("mute", isContactMuted);
		Context context = getMailContext();
		if (!(context instanceof DummyContext)) {
			EventLogger eventLogger = AnalyticsLogger.from(context);
			eventLogger.logEvent("ContactNotification_Action", details);
		}
	}

	/**
	 * Opens the folder picker with an editor for this mail or thread and logs the move.
	 */
	@Analytics
	public void moveToFolder() {
		FolderSelectDialog dialog = FolderSelectDialog.newInstance(com.my.mail.R.string.action_move_to_folder, createEditorFactory(), createUndoListenerFabric(),
				new MailsUndoStringProvider(1), new WaitForActionDialogComplereFactory(), headerInfo.getFolderId(), 500014L);
		dialog.setRequestCode(RequestCode.MOVE_DIALOG);
		getFragmentManager().beginTransaction().add(dialog, "FOLDER_SELECTION_DIALOG").commitAllowingStateLoss();
		Map<String, String> details = new LinkedHashMap<>();
		Map<String, String> silentDetails = new LinkedHashMap<>();
		String event = String.valueOf("Move");
		silentDetails.put("Action", event);
		details.put("Action", event);
		String from = String.valueOf(isThreadEnabled());
		silentDetails.put("Thread", from);
		details.put("Thread", from);
		String mailId = String.valueOf(getMessageId());
		silentDetails.put("message_id", mailId);
		String id = String.valueOf(getAccount());
		silentDetails.put("account", id);
		Context context = getMailContext();
		if (!(context instanceof DummyContext)) {
			EventLogger eventLogger = AnalyticsLogger.from(context);
			eventLogger.logEvent("Message_Action", details);
			eventLogger.logEventSilently("Message_Action", silentDetails);
		}
	}

	/**
	 * Removes each known dialog by tag, executing each removal at once.
	 */
	public void dismissDialogs() {
		removeFragmentByTag("MoveTrash");
		removeFragmentByTag("MoveFromTrash");
		removeFragmentByTag("MarkSpam");
		removeFragmentByTag("MarkNoSpam");
		removeFragmentByTag("MoveCompleteDialog");
		removeFragmentByTag("FOLDER_SELECTION_DIALOG");
		removeFragmentByTag("MarkSpamComplete");
		removeFragmentByTag("tag_selsec_emails_spinner");
		removeFragmentByTag("save_all_attaches_dialog");
	}

	/**
	 * Skips when detached.
	 */
	private void removeFragmentByTag(String tag) {
		Fragment fragment = isAdded()
				? getFragmentManager().findFragmentByTag(tag)
				: null;
		if (fragment != null) {
			getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
			getFragmentManager().executePendingTransactions();
		}
	}

	// A message already in the trash folder is removed from it; any other one is moved to the trash.
	private void deleteMessage() {
		if (headerInfo.getFolderId() != 500002L) {
			moveToTrash();
		} else {
			removeFromTrash();
		}
	}

	/**
	 * Runs the remove operation for this mail or thread and logs a Delete action.
	 */
	@Analytics
	private void removeFromTrash() {
		MailsUndoStringProvider undoStringProvider = new MailsUndoStringProvider(1);
		WaitForActionDialogComplereFactory waitForOperationCompleteDialogFabric = new WaitForActionDialogComplereFactory();
		new RemoveFromTrashOperation.Builder()
				.setEditorFactory(createEditorFactory())
				.setUndoProvider(undoStringProvider)
				.setUndoListener(createUndoListenerFabric().getForFolder(-1L))
				.setRequestCode(RequestCode.REMOVE_FROM_TRASH_DIALOG)
				.setMoveDialogFactory(waitForOperationCompleteDialogFabric)
				.setResultReceiver(getResultReceiver())
				.setFragmentManager(getActivity().getSupportFragmentManager())
				.build()
				.sendResult();
		Map<String, String> details = new LinkedHashMap<>();
		Map<String, String> silentDetails = new LinkedHashMap<>();
		String event = String.valueOf("Delete");
		silentDetails.put("Action", event);
		details.put("Action", event);
		String from = String.valueOf(isThreadEnabled());
		silentDetails.put("Thread", from);
		details.put("Thread", from);
		String mailId = String.valueOf(getMessageId());
		silentDetails.put("message_id", mailId);
		String id = String.valueOf(getAccount());
		silentDetails.put("account", id);
		Context context = getMailContext();
		if (!(context instanceof DummyContext)) {
			EventLogger eventLogger = AnalyticsLogger.from(context);
			eventLogger.logEvent("Message_Action", details);
			eventLogger.logEventSilently("Message_Action", silentDetails);
		}
	}

	/**
	 * Runs the move-to-trash operation and logs MoveToBin.
	 */
	@Analytics
	private void moveToTrash() {
		MailsUndoStringProvider undoStringProvider = new MailsUndoStringProvider(1);
		WaitForActionDialogComplereFactory waitForOperationCompleteDialogFabric = new WaitForActionDialogComplereFactory();

		new MoveTrashOperation.Builder()
				.setUndoProvider(undoStringProvider)
				.setUndoListener(createUndoListenerFabric().getForFolder(500002L))
				.setEditorFactory(createEditorFactory())
				.setResultReceiver(getResultReceiver())
				.setFragmentManager(getActivity().getSupportFragmentManager())
				.setRequestCode(RequestCode.REMOVE_DIALOG)
				.setMoveDialogFactory(waitForOperationCompleteDialogFabric)
				.build()
				.sendResult();
		Map<String, String> details = new LinkedHashMap<>();
		Map<String, String> silentDetails = new LinkedHashMap<>();
		String event = String.valueOf("MoveToBin");
		silentDetails.put("Action", event);
		details.put("Action", event);
		String from = String.valueOf(isThreadEnabled());
		silentDetails.put("Thread", from);
		details.put("Thread", from);
		String mailId = String.valueOf(getMessageId());
		silentDetails.put("message_id", mailId);
		String id = String.valueOf(getAccount());
		silentDetails.put("account", id);
		Context context = getMailContext();
		if (!(context instanceof DummyContext)) {
			EventLogger eventLogger = AnalyticsLogger.from(context);
			eventLogger.logEvent("Message_Action", details);
			eventLogger.logEventSilently("Message_Action", silentDetails);
		}
	}

	/**
	 * Opens the spam dialog, which may offer removal, and logs MarkSpam.
	 */
	@Analytics
	private void markAsSpam() {
		CheckSenderInAddressBookCompleteDialog spamDialog = CheckSenderInAddressBookCompleteDialog.newInstanceWithRemoveFlag(createEditorFactory(), isEditOperationEnabled(), new MailsUndoStringProvider(1), createUndoListenerFabric().getForFolder(950));
		spamDialog.setRequestCode(RequestCode.SPAM_DIALOG);
		getFragmentManager().beginTransaction().add(spamDialog, "MarkSpam").commitAllowingStateLoss();

		Map<String, String> details = new LinkedHashMap<>();
		Map<String, String> silentDetails = new LinkedHashMap<>();
		String action = String.valueOf("MarkSpam");
		silentDetails.put("Action", action);
		details.put("Action", action);
		String from = String.valueOf(isThreadEnabled());
		silentDetails.put("Thread", from);
		details.put("Thread", from);
		String mailId = String.valueOf(getMessageId());
		silentDetails.put("message_id", mailId);
		String id = String.valueOf(getAccount());
		silentDetails.put("account", id);
		Context context = getMailContext();
		if (!(context instanceof DummyContext)) {
			EventLogger eventLogger = AnalyticsLogger.from(context);
			eventLogger.logEvent("Message_Action", details);
			eventLogger.logEventSilently("Message_Action", silentDetails);
		}
	}

	/**
	 * Runs the not-spam operation and logs MarkNotSpam.
	 */
	@Analytics
	private void markAsNotSpam() {
		MailsUndoStringProvider undoStringProvider = new MailsUndoStringProvider(1);
		new MarkNoSpamOperation.Builder()
				.setResultReceiver(getResultReceiver())
				.setEditorFactory(createEditorFactory())
				.setUndoProvider(undoStringProvider)
				.setUndoListener(createUndoListenerFabric().getNotSpamListener())
				.setRequestCode(RequestCode.NO_SPAM_DIALOG)
				.setFragmentManager(getActivity().getSupportFragmentManager())
				.build()
				.sendResult();
		Map<String, String> details = new LinkedHashMap<>();
		Map<String, String> silentDetails = new LinkedHashMap<>();
		String event = String.valueOf("MarkNotSpam");
		silentDetails.put("Action", event);
		details.put("Action", event);
		String from = String.valueOf(isThreadEnabled());
		silentDetails.put("Thread", from);
		details.put("Thread", from);
		String mailId = String.valueOf(getMessageId());
		silentDetails.put("message_id", mailId);
		String id = String.valueOf(getAccount());
		silentDetails.put("account", id);
		Context context = getMailContext();
		if (!(context instanceof DummyContext)) {
			EventLogger eventLogger = AnalyticsLogger.from(context);
			eventLogger.logEvent("Message_Action", details);
			eventLogger.logEventSilently("Message_Action", silentDetails);
		}
	}

	/**
	 * Opens the move dialog toward the archive folder id and logs Archive.
	 */
	@Analytics
	private void archiveMessage() {
		BaseCommandCompleteDialog archiveCompeteDialog = MoveCompleteDialog.newInstance(500009L, createEditorFactory(), new MailsUndoStringProvider(1), createUndoListenerFabric().getForFolder(500009L));
		archiveCompeteDialog.setRequestCode(EntityAction.ARCHIVE.getCode(EntityAction.Entity.MAIL));
		getFragmentManager().beginTransaction().add(archiveCompeteDialog, "MoveCompleteDialog").commitAllowingStateLoss();
		Map<String, String> details = new LinkedHashMap<>();
		Map<String, String> silentDetails = new LinkedHashMap<>();
		String action = String.valueOf("Archive");
		silentDetails.put("Action", action);
		details.put("Action", action);
		String from = String.valueOf(isThreadEnabled());
		silentDetails.put("Thread", from);
		details.put("Thread", from);
		String mailId = String.valueOf(getMessageId());
		silentDetails.put("message_id", mailId);
		String id = String.valueOf(getAccount());
		silentDetails.put("account", id);
		Context context = getMailContext();
		if (!(context instanceof DummyContext)) {
			EventLogger eventLogger = AnalyticsLogger.from(context);
			eventLogger.logEvent("Message_Action", details);
			eventLogger.logEventSilently("Message_Action", silentDetails);
		}
	}

	/**
	 * Null until onCreate sets application.
	 */
	private Context getMailContext() {
		return application;
	}

	/**
	 * Prints through PrintEvent and logs Print.
	 */
	@Analytics
	private void printMessage() {
		getAccessorComponent().postEvent(new PrintEvent(this, getMessageId(), getHeaderInfo().getFolderId()));
		Map<String, String> details = new LinkedHashMap<>();
		Map<String, String> silentDetails = new LinkedHashMap<>();
		String action = String.valueOf("Print");
		silentDetails.put("Action", action);
		details.put("Action", action);
		String from = String.valueOf(isThreadEnabled());
		silentDetails.put("Thread", from);
		details.put("Thread", from);
		String mailId = String.valueOf(getMessageId());
		silentDetails.put("message_id", mailId);
		String id = String.valueOf(getAccount());
		silentDetails.put("account", id);
		Context context = getMailContext();
		if (!(context instanceof DummyContext)) {
			EventLogger eventLogger = AnalyticsLogger.from(context);
			eventLogger.logEvent("Message_Action", details);
			eventLogger.logEventSilently("Message_Action", silentDetails);
		}
	}

	/**
	 * Saves through SaveAsPdfEvent and logs SaveAsPdf.
	 */
	@Analytics
	private void saveAsPdf() {
		getAccessorComponent().postEvent(new SaveAsPdfEvent(this, getMessageId(), getHeaderInfo().getFolderId()));
		Map<String, String> details = new LinkedHashMap<>();
		Map<String, String> silentDetails = new LinkedHashMap<>();
		String action = String.valueOf("SaveAsPdf");
		silentDetails.put("Action", action);
		details.put("Action", action);
		String from = String.valueOf(isThreadEnabled());
		silentDetails.put("Thread", from);
		details.put("Thread", from);
		String mailId = String.valueOf(getMessageId());
		silentDetails.put("message_id", mailId);
		String id = String.valueOf(getAccount());
		silentDetails.put("account", id);
		Context context = getMailContext();
		if (!(context instanceof DummyContext)) {
			EventLogger eventLogger = AnalyticsLogger.from(context);
			eventLogger.logEvent("Message_Action", details);
			eventLogger.logEventSilently("Message_Action", silentDetails);
		}
	}

    /**
     * Adds the unsubscribe dialog and logs the action.
     */
    @Analytics
    public void unsubscribe() {
        AbstractAccessDialogFragment dialog = createUnsubscribeDialog(createEditorFactory());
        dialog.setRequestCode(EntityAction.UNSUBSCRIBE.getCode(EntityAction.Entity.MAIL));
        getFragmentManager().beginTransaction().add(dialog, "UnsubscribeCompleteDialog").commitAllowingStateLoss();
        final Context context = getMailContext();

        Map<String, String> eventParams = new LinkedHashMap<>();
        Map<String, String> detailsParams = new LinkedHashMap<>();

        final String action = String.valueOf("Unsubscribe");
        detailsParams.put("Action", action);
        eventParams.put("Action", action);
        String statusThread = String.valueOf(isThreadEnabled());
        detailsParams.put("Thread", statusThread);
        eventParams.put("Thread", statusThread);

        String message_id = String.valueOf(getMessageId());
        detailsParams.put("message_id", message_id);
        String account = String.valueOf(getAccount());
        detailsParams.put("account", account);
        if (!(context instanceof DummyContext)) {
            EventLogger eventLogger = AnalyticsLogger.getEventLogger(context);
            eventLogger.logEvent("Message_Action", eventParams);
            eventLogger.logEventSilently("Message_Action", detailsParams);
        }
    }

    /**
     * The confirm dialog with remove-after-spam options is used only when the mail view remove
     * dialog and the feature are both on; otherwise the plain unsubscribe dialog.
     */
    private AbstractAccessDialogFragment createUnsubscribeDialog(EditorFactory editorFactory) {
        if (isEditOperationEnabled() && canRemoveAfterSpam(editorFactory)) {
            EditOperationFactory operationFactory = new EditOperationFactory(editorFactory);
            return OperationConfirmDialog.newInstance(operationFactory.createUnsubscribeOperation(),
                    getConfiguration().isRemoveAfterSpamNewslettersOnly(), getConfiguration().isRemoveAfterSpamGrantedByDefault());
        }

        return UnsubscribeCompleteDialog.newInstance(editorFactory);
    }

    private boolean isEditOperationEnabled() {
        return ConfigurationRepository.getInstance(getContext()).getConfiguration().isRemoveDialogShownInMailView();
    }

    private boolean canRemoveAfterSpam(EditorFactory editorFactory) {
        return dataManager.isFeatureEnabled(MailFeature.removeAfterSpamFeature,
                new MailFeature.RemoveAfterSpamParams(getContext(),
                        editorFactory.hasNewsletters()));
    }

    /**
     * Edits the whole thread when the header is not comparable with one message and does not hold
     * several; otherwise edits this message only.
     */
    private EditorFactory createEditorFactory() {
        if (isThreadEditMode()) {
            EditOperationContextImpl operationContext = new EditOperationContextImpl(getFolderIds(), isNewsletter());
            return new EditorFactory.ThreadEditorFactory(new String[]{getThreadId()}, operationContext);
        } else {
            EditOperationContextImpl operationContext = new EditOperationContextImpl(isNewsletter());
            return new EditorFactory.MailsEditorFactory(getMessageId(), operationContext);
        }
    }

    private boolean isThreadEditMode() {
        HeaderInfo headerInfo = this.headerInfo;
        return headerInfo != null && !headerInfo.isComparableWithMailMessage()
                && !headerInfo.hasMultipleMessages();
    }

    private UndoListenerFabric createUndoListenerFabric() {
        return new UndoListenerMailViewFabric();
    }

    private void initPrintLoader() {
        // All three print loader methods use id 7.
        getLoaderManager().initLoader(7, null, this);
    }

    private void restartPrintLoader() {
        getLoaderManager().restartLoader(7, null, this);
    }

    private boolean isPrintLoaderActive() {
        return (Loader) getLoaderManager().getLoader(7) != null;
    }

    /**
     * The adapter must be set before the restart, because onCreateLoader reads it.
     */
    public void startPrint(PrintDocumentAdapter adapter) {
        pdfPrintAdapter = new PdfPrintAdapter(getActivity(), adapter);
        restartPrintLoader();
    }

    public boolean hasMultipleRecipients() {
        // True only for more than one recipient.
        return getMessageContent() != null && getMessageContent().getRecipientsCount() > 1;
    }

    @Keep
    private boolean isThreadEnabled() {
        return SettingsActivity.isThreadsEnabled(getActivity());
    }

    private boolean isSmartReplyFooterShown() {
        return footerConfiguration.containsComponent(FooterSections.SMART_REPLY);
    }

    private boolean isSmartReplyStage() {
        return isSmartReplyFooterShown() && messageContent != null && messageContent.isSmartReplyStage();
    }

    /**
     * True only when the smart-reply section exists and the listener has recorded its shown event
     * for this message.
     */
    private boolean wasSmartReplyShown() {
        if (isSmartReplyFooterShown() && analyticsEventListener != null) {
            String messageId = headerInfo.getMailMessageId();
            return analyticsEventListener.isEventHappened(AnalyticEventId.MESSAGE_VIEW_SMART_REPLY_SHOWN, messageId);
        }
        return false;
    }

    /**
     * Logs whether smart reply was skipped, starts a reply (not reply-all) and logs Reply.
     */
    @Analytics
    public void reply() {
        boolean wasSmartReplyShown = wasSmartReplyShown();
        logReplyWithoutSmartReply(wasSmartReplyShown);
        Intent intent = WriteActivity.createIntentForAction(getString(R.string.action_reply));
        intent.putExtra("reply_all", false);
        intent.putExtra("extra_smart_reply_params", (Parcelable) createSmartReplyParams(false));
        intent.putExtra("extra_new_mail_params", (Parcelable) createNewMailParameters());
        startActivity(intent);
        final Context context = getMailContext();
        Map<String, String> eventParams = new LinkedHashMap<>();
        Map<String, String> detailsParams = new LinkedHashMap<>();

        final String action = String.valueOf("Reply");
        detailsParams.put("Action", action);
        eventParams.put("Action", action);
        String statusThread = String.valueOf(isThreadEnabled());
        detailsParams.put("Thread", statusThread);
        eventParams.put("Thread", statusThread);

        String message_id = String.valueOf(getMessageId());
        detailsParams.put("message_id", message_id);
        String account = String.valueOf(getAccount());
        detailsParams.put("account", account);
        if (!(context instanceof DummyContext)) {
            EventLogger eventLogger = AnalyticsLogger.getEventLogger(context);
            eventLogger.logEvent("Message_Action", eventParams);
            eventLogger.logEventSilently("Message_Action", detailsParams);
        }
    }

    /**
     * Same as reply with reply_all set and the previous folder id.
     */
    @Analytics
    public void replyAll() {
        boolean wasSmartReplyShown = wasSmartReplyShown();
        logReplyWithoutSmartReply(wasSmartReplyShown);
        Intent intent = WriteActivity.createIntentForAction(getString(R.string.action_reply));
        intent.putExtra("reply_all", true);
        intent.putExtra("previous_folder", getFolderId());
        intent.putExtra("extra_smart_reply_params", (Parcelable) createSmartReplyParams(false));
        intent.putExtra("extra_new_mail_params", (Parcelable) createNewMailParameters());
        startActivity(intent);
        final Context context = getMailContext();

        Map<String, String> eventParams = new LinkedHashMap<>();
        Map<String, String> detailsParams = new LinkedHashMap<>();

        final String action = String.valueOf("replyAll");
        detailsParams.put("Action", action);
        eventParams.put("Action", action);
        String statusThread = String.valueOf(isThreadEnabled());
        detailsParams.put("Thread", statusThread);
        eventParams.put("Thread", statusThread);

        String message_id = String.valueOf(getMessageId());
        detailsParams.put("message_id", message_id);
        String account = String.valueOf(getAccount());
        detailsParams.put("account", account);
        if (!(context instanceof DummyContext)) {
            EventLogger eventLogger = AnalyticsLogger.getEventLogger(context);
            eventLogger.logEvent("Message_Action", eventParams);
            eventLogger.logEventSilently("Message_Action", detailsParams);
        }
    }

    /**
     * Logs the smart-reply stage and whether it was seen.
     */
    @Analytics
    private void logReplyWithoutSmartReply(@Analytics.Param boolean wasSmartReplyShown) {
        Context context = getMailContext();
        Map<String, String> eventParams = new LinkedHashMap<>();
        String stage = String.valueOf(isSmartReplyStage());
        eventParams.put("stage", stage);
        String isViewed = String.valueOf(wasSmartReplyShown);
        eventParams.put("beenViewed", isViewed);

        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("ReplyWithoutSmartReply_Action", eventParams);
        }
    }

    /**
     * Starts a forward and logs it.
     */
    @Analytics
    public void forward() {
        Intent intent = WriteActivity.createIntentForAction(getString(R.string.action_forward));
        intent.putExtra("extra_new_mail_params", (Parcelable) createNewMailParameters());
        startActivity(intent);

        final Context context = getMailContext();
        Map<String, String> eventParams = new LinkedHashMap<>();
        Map<String, String> detailsParams = new LinkedHashMap<>();

        final String action = String.valueOf("Forward");
        detailsParams.put("Action", action);
        eventParams.put("Action", action);
        String statusThread = String.valueOf(isThreadEnabled());
        detailsParams.put("Thread", statusThread);
        eventParams.put("Thread", statusThread);

        String message_id = String.valueOf(getMessageId());
        detailsParams.put("message_id", message_id);
        String account = String.valueOf(getAccount());
        detailsParams.put("account", account);
        if (!(context instanceof DummyContext)) {
            EventLogger eventLogger = AnalyticsLogger.getEventLogger(context);
            eventLogger.logEvent("Message_Action", eventParams);
            eventLogger.logEventSilently("Message_Action", detailsParams);
        }
    }

    /**
     * Starts a redirect and logs it.
     */
    @Analytics
    public void redirect() {
        Intent intent = WriteActivity.createIntentForAction(getString(R.string.action_redirect));
        intent.putExtra("extra_new_mail_params", (Parcelable) createNewMailParameters());
        startActivity(intent);
        final Context context = getMailContext();
        Map<String, String> eventParams = new LinkedHashMap<>();
        Map<String, String> detailsParams = new LinkedHashMap<>();

        final String action = String.valueOf("Redirect");
        detailsParams.put("Action", action);
        eventParams.put("Action", action);
        String statusThread = String.valueOf(isThreadEnabled());
        detailsParams.put("Thread", statusThread);
        eventParams.put("Thread", statusThread);

        String message_id = String.valueOf(getMessageId());
        detailsParams.put("message_id", message_id);
        String account = String.valueOf(getAccount());
        detailsParams.put("account", account);
        if (!(context instanceof DummyContext)) {
            EventLogger eventLogger = AnalyticsLogger.getEventLogger(context);
            eventLogger.logEvent("Message_Action", eventParams);
            eventLogger.logEventSilently("Message_Action", detailsParams);
        }
    }

    private NewMailParameters createNewMailParameters() {
        return new NewMailParameters.Builder().headerInfo(getHeaderInfo()).build();
    }

    /**
     * Describes the smart-reply state for the compose screen.
     */
    private SmartReplyFragmentParams createSmartReplyParams(boolean shouldLoadSmartReply) {
        return new SmartReplyFragmentParams.Builder()
                .setSmartReplyAvailable(isSmartReplyFooterShown())
                .setSmartReplyViewed(wasSmartReplyShown())
                .setLoadSmartReply(shouldLoadSmartReply)
                .setSmartReplyStage(isSmartReplyStage())
                .build();
    }

    /**
     * The two result-code blocks are independent if statements, and super plus
     * handleUndoIntent run afterwards for every request and result code.
     */
    @Override
    public void onRequestResult(RequestCode code, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_CANCELED) {
            boolean retry;
            switch (code) {
                case ATTACHMENTS_ACTIVITY:
                    // The gallery reports a deleted mail; this page shows the error and goes back.
                    retry = data != null && data.getBooleanExtra("mail_deleted", false);
                    if (retry) {
                        AppReporter.getInstance(getContext())
                                .createBuilder().message(R.string.unable_to_load_message).error().show();
                        getActivity().onBackPressed();
                    }
                    break;
                case SAVE_TO_CLOUD:
                    // Intentional fallthrough
                case SAVE_ATTACHMENTS_TO_CLOUD:
                    retry = data != null && data.getBooleanExtra("retry", false);
                    if (retry) {
                        showRetrySnackbar();
                    }
                    break;
                case ADD_CONTACT:
                    // Checks the sender in the address book again after the editor closes.
                    getAccessorComponent().postEvent(new CheckEmailInSystemContactsEvent(this));
                    break;
                case CHANGE_CATEGORY_WITH_FILTER:
                    changeTransactionCategory(data, false);
                    break;
                case CONTACT_INFO:
                    refreshHeader();
                    break;
                default:
                    break;
            }
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (code) {
                case ADD_CONTACT:
                    onAddContactSuccess();
                    break;
                case CHANGE_CATEGORY_WITH_FILTER:
                    changeTransactionCategory(data, true);
                    break;
                case SAVE_ATTACHMENT:
                    // The chosen folder path feeds the pending save-as callback.
                    String path = data.getStringExtra("EXT_FOLDER_FOR_SAVE");
                    saveAsConfiguration.performSave(path);
                    break;
                case UNSUBSCRIBE_MAIL:
                    updateFooter();
                    break;
                case CONTEXT_MENU:
                    handleWebViewMenuItem(WebViewMenu.getClickedItem(data));
                    break;
                case CANCEL_TRANSACTION:
                    final String transactionId = data.getStringExtra("extra_tr_id");
                    cancelMoneyTransactionProcessor.cancelTransaction(attachmentsAdapter, transactionId);
                    break;
                case LETTER_REMINDER:
                    letterReminderDelegate.applyIntent(data);
                    break;
                default:
                    // nothing
            }
        }
        super.onRequestResult(code, resultCode, data);
        handleUndoIntent(data);
    }

    /**
     * A null category drops the mail's category, otherwise it is updated; applyFilter is true only
     * for RESULT_OK.
     */
    private void changeTransactionCategory(Intent data, boolean applyFilter) {
        MailItemTransactionCategory transactionCategory = (MailItemTransactionCategory) data
                .getSerializableExtra("transaction_cat");
        if (transactionCategory == null) {
            CommonDataManager.getInstance(getContext())
                    .dropMailCategory(getHeaderInfo().getMailMessageId(), applyFilter);
        } else {
            CommonDataManager.getInstance(getContext())
                    .updateTransactionCategory(transactionCategory, getHeaderInfo().getMailMessageId(), applyFilter);
        }
    }

    @Override
    public void onDateTimeSelected(Date oldLocalDate, Date oldGmtDate, String reminderTextResId) {
        // Passes the chosen GMT time in milliseconds.
        letterReminderDelegate.onCustomTimeChosen(oldGmtDate.getTime());
    }

    @Override
    public void onTabSelected(String tabName) {
        // The reminder takes only the picked time; switching the picker tab changes nothing here.
    }

    @Override
    public void onCancelled(String tabName) {
        // A custom time is previewed while the picker is open, so a cancelled picker brings back
        // the reminder as it is stored.
        letterReminderDelegate.requestReminder();
    }

    /**
     * The retry action uses the listener set by the last save request; shown through the activity
     * when it can host snackbars.
     */
    private void showRetrySnackbar() {
        int count = getMessageContent().getAttachCount();
        String text = getResources().getQuantityString(
                R.plurals.save_to_cloud_unable_to_upload,
                count);
        SnackbarParams snackbarParams = new SnackbarParams()
                .setText(text)
                .setAction(getString(R.string.retry), saveToCloudConfiguration.getClickListener())
                .setDuration(1500);
        if (getActivity() instanceof SnackbarHolder) {
            SnackbarHolder parent = (SnackbarHolder) getActivity();
            parent.showSnackbar(snackbarParams);
        } else {
            SnackbarWrapper.forFragment(this).show(snackbarParams);
        }
    }

    /**
     * Footer state is applied only on the current page with content, but padding and attaching the
     * footer always run.
     */
    private void updateFooter() {
        if (isCurrentFragment() && getMessageContent() != null) {
            buildFooterState().apply(getContext(), headerInfo.getFrom(), getMetaContact(), this, footerConfiguration);
        }
        footerConfiguration.setBottomPadding(getAdsBottomPadding());
        messageContainer.setFooter(footerConfiguration.getContainer());
    }

    @Override
    public MailFooter createFooter(MailInfo mailInfo, View.OnClickListener openMailsClickListener) {
        if (mailFooter == null) {
            mailFooter = new MailFooter(getContext());
        }
        mailFooter.bind(mailInfo, openMailsClickListener);
        return mailFooter;
    }

    /**
     * Posts the request only when content exists and smart replies may load.
     */
    private void loadSmartReply() {
        MailMessageContent messageContent = getMessageContent();
        if (messageContent != null && canLoadSmartReply()) {
            getAccessorComponent().postEvent(new LoadSmartReplyEvent(this, messageContent.getId()));
        }
    }

    /**
     * showPromo uses getActivity and the plate without checks, so this must return
     * true before it is called.
     */
    @Override
    public boolean isPromoVisible() {
        // Needs an activity, the From row and content, and the plate's own permission for this
        // message.
        return getActivity() != null && letterView != null
                && messageContent != null
                && notificationPromoPlate.canShow(messageContent.getId(), messageContent.isNewsletter());
    }

    /**
     * Inflates the promo into the From block, records an impression and logs the view; close hides
     * it and clears the plate state.
     */
    @Override
    public void showPromo() {
        View promoView = getActivity().getLayoutInflater().inflate(R.layout.notification_filter_promo, fromAddressBlock, true);
        final View notificationPromoView = promoView.findViewById(R.id.notification_promo_view);
        View closeButton = notificationPromoView.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logNotificationClose();
                notificationPromoView.setVisibility(View.GONE);
                notificationPromoPlate.clearPlateState();
            }
        });
        notificationPromoPlate.onImpression();
        logNotificationView();
    }

    @Analytics
    private void logNotificationClose() {
        Context context = getMailContext();
        Map<String, String> eventParams = new LinkedHashMap<>();

        final String action = String.valueOf("close");
        eventParams.put("Action", action);
        if (!(context instanceof DummyContext)) {
            EventLogger eventLogger = AnalyticsLogger.getEventLogger(context);
            String eventId = "ContactNotification_Action";
            eventLogger.logEvent(eventId, eventParams);
        }
    }

    @Analytics
    private void logNotificationView() {
        Context context = getMailContext();
        Map<String, String> eventParams = new LinkedHashMap<>();

        final String place = String.valueOf("mail");
        eventParams.put("place", place);
        if (!(context instanceof DummyContext)) {
            EventLogger eventLogger = AnalyticsLogger.getEventLogger(context);
            String eventId = "ContactNotification_View";
            eventLogger.logEvent(eventId, eventParams);
        }
    }

    @Analytics
    private void logSmartReplyOpened() {
        Context context = getMailContext();
        Map<String, String> eventParams = new LinkedHashMap<>();
        String stage = String.valueOf(isSmartReplyStage());
        eventParams.put("stage", stage);
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("MessageView_MessageWithSmartReplyOpened_Action", eventParams);
        }
    }

    /**
     * Needs content, the feature flag and the message marked for smart reply.
     */
    private boolean canLoadSmartReply() {
        return messageContent != null
                && dataManager.isFeatureEnabled(MailFeature.smartReplyFeature, getMailContext())
                && messageContent.isSmartReply();
    }

    /**
     * Adds the suggestions as the SMART_REPLY section, then resets padding and attaches the footer
     * again.
     */
    @Override
    public void onRepliesLoaded(final List<String> smartReplySuggestions) {
        View smartReplyView = createSmartReplyView(smartReplySuggestions);
        FooterSections smartReplyStage = FooterSections.SMART_REPLY;
        footerConfiguration.addComponent(smartReplyView, smartReplyStage);
        footerConfiguration.setBottomPadding(getAdsBottomPadding());
        messageContainer.setFooter(footerConfiguration.getContainer());
    }

    /**
     * Suggestions flow in rows with spacing from resources.
     */
    @NonNull
    private View createSmartReplyView(@NonNull List<String> smartReplySuggestions) {
        View smartReplyContainer = getLayoutInflater(null)
                .inflate(R.layout.smart_reply_view, null);
        SmartReplyView smartReplyRecyclerView = (SmartReplyView) smartReplyContainer
                .findViewById(R.id.smart_reply_recycler_view);
        FlowLayoutManager layoutManager = new FlowLayoutManager();
        layoutManager.setAutoMeasureEnabled(true);
        smartReplyRecyclerView.setLayoutManager(layoutManager);
        smartReplyRecyclerView.setAdapter(new SmartReplyAdapter(smartReplySuggestions, this));

        int horizontalOffset = getResources()
                .getDimensionPixelOffset(R.dimen.smart_reply_items_horizontal_offset);
        int verticalOffset = getResources()
                .getDimensionPixelOffset(R.dimen.smart_reply_items_vertical_offset);
        smartReplyRecyclerView.addItemDecoration(new SpacingItemDecorator(horizontalOffset, verticalOffset));
        return smartReplyContainer;
    }
    /**
     * Loads ad parameters and applies them with the banner only while the fragment is still added.
     */
    private static class LoadAdsParametersEvent extends FragmentAccessEvent<MailViewFragment, DataManager.GetAdsParametersListener> {
        private final AdvertisingBanner mContent;

        LoadAdsParametersEvent(MailViewFragment fragment, AdvertisingBanner content) {
            super(fragment);
            mContent = content;
        }

        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            getDataManagerOrThrow().loadAdsParameters(this);
        }

        @NonNull
        @Override
        protected DataManager.GetAdsParametersListener getCallHandler(@NonNull final MailViewFragment fragment) {
            return new DataManager.GetAdsParametersListener() {
                @Override
                public void onAdsParametersLoaded(AdvertisingParameters params) {
                    if (fragment.isAdded()) {
                        fragment.applyAdsParameters(params, mContent);
                    }
                }
            };
        }
    }

    /**
     * Signals an ad impression on every scroll and keeps listening.
     */
    private static class AdScrollListener implements ScrollRegistry.OnScrollListener {
        @NonNull
        private ReadEmailBannerBinder.ImpressionHandler impressionHandler;

        AdScrollListener(@NonNull ReadEmailBannerBinder.ImpressionHandler impressionHandler) {
            this.impressionHandler = impressionHandler;
        }

        @Override
        public ScrollRegistry.ListenerState onScrolled(MailMessageContainer messageContainer, int dx, int dy) {
            impressionHandler.onImpression();
            return ScrollRegistry.ListenerState.LISTENING;
        }
    }
    /**
     * Holds the plates; createContent puts it just above the lawyers text.
     */
    private LinearLayout platesContainer;

    /**
     * Starts reply-all with the chosen suggestion as body, marked as opened from smart reply.
     */
    @Analytics
    @Override
    public void onReplySelected(String type) {
        NewMailParameters params = new NewMailParameters.Builder()
                .headerInfo(getHeaderInfo())
                .body(type)
                .build();
        Intent intent = WriteActivity.createIntentForAction(getString(R.string.action_reply));
        WriteActivity.putOpenedFrom(intent, WayToOpenNewEmail.SMART_REPLY);
        intent.putExtra("reply_all", true);
        intent.putExtra("extra_smart_reply_params", (Parcelable) createSmartReplyParams(true));
        intent.putExtra("extra_new_mail_params", (Parcelable) params);
        startActivity(intent);

        Context context = getMailContext();
        Map<String, String> params2 = new LinkedHashMap<>();
        params2.put("stage", String.valueOf(isSmartReplyStage()));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context)
                    .logEvent("MessageView_SmartReplyClicked_Action",
                            params2);
        }
    }

    @Analytics
    private void logShowImagesPressed() {
        Context context = getMailContext();
        Map<String, String> params = new LinkedHashMap<>();
        // Logs the current loading policy.
        params.put("preference_state", String.valueOf(getLoadingPolicyFactory()));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context)
                    .logEvent("Show_Images_Btn_Pressed_Event",
                            params);
        }
    }

    @Override
    public void onUnsubscribe() {
        unsubscribe();
    }

    @Override
    public void onAddContact() {
        onAddContactClick();
    }

    @Override
    public void onAmpError() {
        // Posted to the main thread before touching the WebView.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onAmpLoadingError();
            }
        });
    }

    @Override
    public void onLoaded() {
        // AMP completion; renderMessageContent skips showContent in AMP mode, so content shows
        // here.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showContent();
            }
        });
    }

    public ViewGroup getPlatesContainer() {
        return platesContainer;
    }

    public void showLawyersText() {
        attachContainer.findViewById(R.id.receipt_view_lawyers_text).setVisibility(View.VISIBLE);
    }

    public void hideLawyersText() {
        attachContainer.findViewById(R.id.receipt_view_lawyers_text).setVisibility(View.GONE);
    }

    /**
     * Uses the activity as context for both the ad view and its container.
     */
    private void createDfpContainer() {
        dfpContainer = new DfpContainer(getActivity(), new PublisherAdView(getActivity()));
    }

    /**
     * Requests ad parameters only when a DFP banner is found.
     */
    private void showBannerAds(BannersContent bannersContent) {
        AdvertisingBanner googleBanner = findMessageBanner(bannersContent);
        if (googleBanner != null) {
            LoadAdsParametersEvent event = new LoadAdsParametersEvent(this, googleBanner);
            getAccessorComponent().postEvent(event);
        }
    }

    /**
     * Only MESSAGE-location content. Walks each banner's providers with moveToNext and returns the
     * first whose current provider is the DFP type, leaving that provider current.
     */
    private AdvertisingBanner findMessageBanner(BannersContent bannersContent) {
        if (bannersContent.getLocation().getType() == AdLocation.Type.MESSAGE) {
            for (AdvertisingBanner content : bannersContent.getBanners()) {
                while (content.moveToNext()) {
                    AdsProvider provider = content.getCurrentProvider();
                    if (provider.getType() == AdsProvider.Type.GOOGLE_DFP) {
                        return content;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Runs once: adds the DFP container to the footer, builds a binder, attaches the ad surface
     * with extra headers and the footer as position provider, and reports impressions on scroll.
     */
    private void applyAdsParameters(AdvertisingParameters gdbParameters, AdvertisingBanner googleBanner) {
        if (!hasBannerBinder()) {
            footerConfiguration.addComponent(dfpContainer.getContainer(), FooterSections.DFP_AD_BAR);
            bannerBinder = googleBanner.getCurrentProvider().getType().getBinderFactory()
                            .createReadEmailBannerBinder(getContext(), googleBanner);
            ReadEmailBannerBinder binder = bannerBinder;
            binder.setParameters(gdbParameters);
            binder.attachSurface(addHeadersToSurface(ReadEmailBannerBinder.Surface.of(dfpContainer.getAdView())
                    .setPositionProvider(footerConfiguration)
    ));
            scrollRegistry.register(ScrollRegistry.Position.ITALIA_AD, new AdScrollListener(binder.getImpressionHandler()));
            footerConfiguration.setBottomPadding(getAdsBottomPadding());
        }
    }

    private ReadEmailBannerBinder.Surface addHeadersToSurface(@NonNull ReadEmailBannerBinder.Surface surface) {
        for (Map.Entry<String, List<String>> entry: extraHeaders.entrySet()) {
            surface.putParam(entry.getKey(), entry.getValue());
        }
        return surface;
    }

    /**
     * Plate mutations, each given the value passed first; applied through
     * MutationKt.applyOneTopPriority after content loads and all dismissed on access denial.
     */
    private List<Mutation> createMutations() {
        return Arrays.asList(
                new ReceiptViewMutation(1000, this),
                new AbandonedCartViewMutation(1000, this),
                new FinesViewMutation(1000, this),
                new MobilesPaymentViewMutation(1000, this),
                new TaxiMutation(999, this),
                new NotificationFilterPromoMutation(998, this),
                new CategoryViewMutation(997, this)
        );
    }

    private boolean hasBannerBinder() {
        return bannerBinder != null;
    }

    /**
     * Unsubscribe wins over add-contact; DISABLED otherwise.
     */
    private MailFooterState buildFooterState() {
        Context context = getContext();
        if (context != null) {
            MailViewMenuBuilder.UnsubscribeAction action = new MailViewMenuBuilder.UnsubscribeAction(context);
            if (action.isUnsubscribeAvailable(headerInfo, messageContent)) {
                return MailFooterState.UNSUBSCRIBE;
            }
        }
        if (canAddContact()) {
            return MailFooterState.ADD_CONTACT;
        }
        return MailFooterState.DISABLED;
    }

    /**
     * Overridable so subclasses can swap layouts.
     */
    protected int getContainerLayoutResId() {
        return R.layout.mailview_message_container;
    }

    protected int getHeaderLayoutResId() {
        return R.layout.mailview_header_from_to;
    }

    protected int getHiddenBlockLayoutResId() {
        return R.layout.hidden_block_from_to;
    }

    private boolean isViewUnavailable() {
        // True once detached or after the WebView is destroyed.
        return !isAdded() || webView == null;
    }

    /**
     * Asks the host which page is current; false while detached.
     */
    private boolean isCurrentFragment() {
        MailViewFragment currentFragment = getCurrentFragment();
        return currentFragment != null && currentFragment == this;
    }

    private MailViewFragment getCurrentFragment() {
        return isAdded() ? ((CurrentMailViewFragmentInterface) getActivity()).getMailViewFragment() : null;
    }

    public long getFolderId() {
        return getHeaderInfo().getFolderId();
    }

    /**
     * Sets the field before apply, so LOADED_CONTENT_OK's own switch to RENDERED ends as the final
     * state.
     */
    protected void applyState(State pendingState) {
        log.d("Apply state " + pendingState + " this = " + this);
        state = pendingState;
        pendingState.apply(this);
    }

    /**
     * The current state decides whether to apply now or keep it pending.
     */
    private void applyPendingState(State immediateState) {
        state.applyPendingState(this, immediateState);
    }

    /**
     * Shows the first top banner or hides the block, then logs the view only when the block is
     * visible on the current page.
     */
    @Analytics
    private void showTopAds() {
        if (topBanners != null && canShowBanners(topBanners)) {
            showBanner(topBanners, new TopAdBlockProvider());
        } else {
            adBlock.setVisibility(View.GONE);
        }
        Context context = getMailContext();
        Map<String, String> params = new LinkedHashMap<>();
        AdsEvaluator adsEvaluator = new AdsEvaluator(isAdBlockVisible());
        params.put("type", String.valueOf(adsEvaluator.format("banner")));
        boolean isAdsDisabled = adsEvaluator.isAdsDisabled();
        if (!(context instanceof DummyContext) && !isAdsDisabled) {
            AnalyticsLogger.getEventLogger(context)
                    .logEvent("ads_readmsg_View",
                            params);
        }
    }

    /**
     * Bottom banners go into the footer through BottomAdBlockProvider.
     */
    private void showBottomAds() {
        if (bannersContent != null && canShowBanners(bannersContent)) {
            showBanner(bannersContent, new BottomAdBlockProvider());
        }
    }

    /**
     * Sum of the fab size, twice the reply menu margin and the ads padding; 56, 16 and 8 px give
     * 96 px.
     */
    private int getAdsBottomPadding() {
        return getResources().getDimensionPixelSize(R.dimen.fab_size_normal) +
                getResources().getDimensionPixelSize(R.dimen.reply_menu_margin) * 2 +
                getResources().getDimensionPixelSize(R.dimen.ads_in_letter_bottom_padding);
    }

    private void requestReadEmailAds() {
        // Tells the ads manager the read screen was visited.
        dataManager.getAdsManager().onScreenVisited(AdsManager.Screen.READ_EMAIL);
    }

    private boolean canShowBanners(BannersContent topBanners) {
        return dataManager.getAdsManager().shouldShowBanner(AdsManager.Screen.READ_EMAIL, topBanners);
    }

    private void showBanner(BannersContent bannersContent, ReadEmailAdAdapter.AdHostProvider hostProvider) {
        // only the first banner of the content is shown
        for (AdvertisingBanner banner : bannersContent.getBanners()) {
            adBannerStorage.createAdapter(getActivity(), banner, hostProvider, bannersContent.getLocation().getType()).bindBanner();
            break;
        }
    }

    private Boolean isAdBlockVisible() {
        // Visible only on the current page with adBlock visible.
        return isCurrentFragment() && adBlock.getVisibility() == View.VISIBLE;
    }

    /**
     * Pairs the restored-state flag with the policy's text.
     */
    Pair<Boolean, String> getImageLoadingState() {
        return new Pair<>(hasSavedState, getLoadingPolicyFactory().toString());
    }

    ImageLoaderModeManagerImpl.LoadingPolicyFactory getLoadingPolicyFactory() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getMailContext());
        return ImageLoaderModeManagerImpl.LoadingPolicyFactory.from(preferences);
    }

    /**
     * Rebuilds the resolution from header, content, mute state, reminder, dark mode and AMP, then
     * invalidates the menu. Returns null before an activity or header exists, keeping the old
     * resolution.
     */
    @Nullable
    private Resolution updateOptionsMenu() {
        FragmentActivity activity = getActivity();
        if (activity != null && headerInfo != null) {
            boolean isReminderSetting = false;
            if (letterReminderDelegate != null) {
                isReminderSetting = letterReminderDelegate.isReminderSet();
            }
            resolution = new MailViewMenuBuilder(activity).buildResolution(headerInfo, messageContent, fromAddressSelf, isReminderSetting, getDarkThemeEnabled(), isAmpEnabled());
            activity.invalidateOptionsMenu();
            return resolution;
        }
        return null;
    }

    /**
     * Final body step for both pipelines: clears cache and history, tags the WebView with the
     * message id, attaches the client with inline attachments and an AMP failure hook, loads the
     * HTML, then shows content (not in AMP), the footer and ads.
     */
    private void renderMessageContent(String messageHtml) {
        if (isViewUnavailable()) {
            return;
        }
        log.d("Setting message content to the WebView");
        webView.clearCache(true);
        webView.clearHistory();
        webView.setTag(headerInfo.getMailMessageId());
        attachWebViewClient(webView, messageContent, new MessageContentInlineAttachProvider(messageContent), new MailWebViewClient.AMPCallback() {
            @Override
            public void onScriptLoadFailed() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onAmpLoadingError();
                    }
                });
            }
        });

        loadImages();

        if (canLoadSmartReply()) {
            logSmartReplyOpened();
        }

        loadHtmlBody(messageHtml);
        webView.refreshDrawableState();
        if (!ampEnabled) {
            showContent();
        }
        updateFooter();
        requestReadEmailAds();
        showTopAds();
        showBottomAds();
        DfpAdInjector.injectDfpAd(this);
    }

    /**
     * Falls back to HTML: stops loading, restores the configured mixed-content mode, blanks the
     * page, turns AMP off and posts the body event again, which now takes the HTML path.
     */
    @Analytics
    private void onAmpLoadingError() {
        webView.stopLoading();
        webView.getSettings().setMixedContentMode(getMixedContentMode());
        webView.loadUrl("about:blank");
        ampEnabled = false;
        sendContentEvent();
        Context context = getMailContext();
        Map<String, String> params = new LinkedHashMap<>();
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context)
                    .logEvent("AMP_Loading_Error", params);
        }
    }

    private int getMixedContentMode() {
        // Configuration picks between never and always allowing mixed content.
        return !getConfiguration().isWebviewMixedSourcesEnabled() ? WebSettings.MIXED_CONTENT_NEVER_ALLOW : WebSettings.MIXED_CONTENT_ALWAYS_ALLOW;
    }

    /**
     * Stores the ad parameters and requests message ads for the sender, or an empty sender before
     * content.
     */
    void setExtraHeaders(@NonNull Map<String, List<String>> extraHeaders) {
        this.extraHeaders = extraHeaders;
        MailMessageContent content = getMessageContent();
        String sender = content != null ? content.getFrom() : "";
        getAccessorComponent().postEvent(new LoadGoogleAdsEvent(this, sender));
    }

    /**
     * Keeps the view in the middle third of the screen: with 1800 px the band is 600 to 1200, so a
     * view at 300 scrolls by -300 and one at 1500 by 300.
     */
    public void scrollToView(@NonNull View view) {
        if (isChildOf(view, getMessageContainer())) {
            int[] loc = new int[2];
            view.getLocationOnScreen(loc);
            int y = loc[1];
            int height = getMailContext().getResources().getDisplayMetrics().heightPixels;
            int topBound = height / 3;
            int bottomBound = topBound * 2;

            if (y < topBound) {
                getMessageContainer().scrollBy(0, y - topBound);
            } else if (y > bottomBound) {
                getMessageContainer().scrollBy(0, y - bottomBound);
            }
        }
    }

    private boolean isChildOf(@NonNull View candidate, @NonNull ViewGroup viewGroup) {
        // Walks parents up to the root.
        for (ViewParent iterator = candidate.getParent(); iterator != null; iterator = iterator.getParent()) {
            if (iterator == viewGroup) {
                return true;
            }
        }
        return false;
    }

    @Analytics
    private void logOptionMenuView() {
        Context context = getMailContext();
        Map<String, String> params = new LinkedHashMap<>();
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context)
                    .logEvent("Message_OptionMenu_View",
                            params);
        }
    }

    public MailMessageContainer getMessageContainer() {
        return messageContainer;
    }

    private boolean isGreaterOrEqual(int left, int right) {
        return left >= right;
    }

    /**
     * Accepts two hit-test type values as image hits.
     */
    private static boolean isImageHitType(int hitType) {
        return hitType == 5 || hitType == 8;
    }

    @Override
    public void onAmpMessage(String message) {
    }

    @Override
    public void onAmpWarning(String message) {
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * Hosts the top banner in adBlock; a new static holder replaces any earlier view.
     */
    private class TopAdBlockProvider implements ReadEmailAdAdapter.AdHostProvider {

        @Override
        public boolean shouldShow() {
            return isAdded();
        }

        @Override
        public void setBinder(BannerArbiterBinder binder) {
            // Registers the top block's visibility listener once a binder is set.
            scrollRegistry.register(ScrollRegistry.Position.TOP_AD_BLOCK, new TopBarAdBlockScrollListener(getContext(),
                    AdLocation.Type.MSG_BODY, binder));
        }

        @Override
        public void putHolder(ReadEmailAdAdapter.BannerType type, BannersAdapter.StaticBannerHolder bannerHolder) {}

        @Override
        public OnBannerItemClickListener<BannersAdapter.BannerHolder, TrackAction> getItemClickListener() {
            return new OnBannerItemClickListener<BannersAdapter.BannerHolder, TrackAction>() {
                @Override
                public void onBannerItemClick(BannersAdapter.BannerHolder holder, TrackAction callback) {
                    onStaticBannerClick((BannersAdapter.StaticBannerHolder) holder);
                }
            };
        }

        @Override
        public void setStaticHolder(BannersAdapter.StaticBannerHolder holder) {
            adBlock.removeAllViews();

            View itemRoot = holder.itemRoot;
            ViewGroup.LayoutParams layoutParams = createLayoutParams();
            itemRoot.setLayoutParams(layoutParams);

            adBlock.addView(itemRoot);
            adBlock.setVisibility(View.VISIBLE);
        }

        private ViewGroup.LayoutParams createLayoutParams() {
            return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        @Override
        public void refresh() {
            adBlock.removeAllViews();
        }

    }

    /**
     * Hosts the bottom banner as the BOTTOM_AD_BAR footer section.
     */
    private class BottomAdBlockProvider implements ReadEmailAdAdapter.AdHostProvider {

        private final int bottomPadding = getResources().getDimensionPixelSize(R.dimen.bottom_banner_vertical_padding);

        BottomAdBlockProvider() {}

        @Override
        public boolean shouldShow() {
            return isAdded();
        }

        @Override
        public void setBinder(BannerArbiterBinder binder) {
            scrollRegistry.register(ScrollRegistry.Position.BOTTOM_AD_BLOCK, new BottomBarAdBlockScrollListener(
                    getContext(), AdLocation.Type.MESSAGEBELOW, binder));
        }

        @Override
        public void putHolder(ReadEmailAdAdapter.BannerType type, BannersAdapter.StaticBannerHolder bannerHolder) {
            // Default banners get their divider at the top; the big banner types get a transparent
            // background.
            if (type == ReadEmailAdAdapter.BannerType.DEFAULT_BANNER) {
                MailsBannerView defaultBanner = bannerHolder.itemRoot.findViewById(R.id.item_view_base_internal);
                defaultBanner.setDividerAlignment(AbstractMailsItemView.DividerAlignment.TOP);
            } else if (type == ReadEmailAdAdapter.BannerType.BIG_GOOGLE_BANNER || type == ReadEmailAdAdapter
                    .BannerType.BIG_FACEBOOK_BANNER || type == ReadEmailAdAdapter.BannerType.BIG_RB_BANNER) {
                bannerHolder.itemRoot.setBackgroundColor(ContextCompat.getColor(getContext(),
                        android.R.color.transparent));
            }
        }

        @Override
        public OnBannerItemClickListener<BannersAdapter.BannerHolder, TrackAction> getItemClickListener() {
            return new OnBannerItemClickListener<BannersAdapter.BannerHolder, TrackAction>() {
                @Override
                public void onBannerItemClick(BannersAdapter.BannerHolder holder, TrackAction callback) {
                    trackBannerClick((BannersAdapter.StaticBannerHolder) holder, AdLocation.Type.MESSAGEBELOW);
                }
            };
        }

        @Override
        public void setStaticHolder(BannersAdapter.StaticBannerHolder holder) {
            footerConfiguration.addComponent(holder.itemRoot, FooterSections.BOTTOM_AD_BAR);
            footerConfiguration.setBottomPadding(getAdsBottomPadding());
        }

        @Override
        public void refresh() {
            footerConfiguration.removeComponent(FooterSections.BOTTOM_AD_BAR);
        }
    }

    /**
     * Reports where the top banner is visible inside the message view.
     */
    private class TopBarAdBlockScrollListener extends AdBlockScrollListener {

        TopBarAdBlockScrollListener(Context appContext, AdLocation.Type bannerPlace, BannerArbiterBinder arbiterBinder) {
            super(appContext, bannerPlace, arbiterBinder);
        }

        @Override
        void onBannerVisible(BannersAdapter.BannerHolder bannerHolder, RectF bannerVisibleRect) {
            // The banner sits at the bottom of the attach container; clamp its bounds to the message view height.
            int messageViewHeight = messageContainer.getHeight();
            // Bottom 900, banner 250 and view height 800 give a top of min(650, 800) = 650 and a
            // bottom of min(900, 800) = 800.
            bannerVisibleRect.set(attachContainer.getLeft(),
                    Math.max(0, Math.min(attachContainer.getBottom() - bannerHolder.itemView.getHeight(), messageViewHeight)),
                    attachContainer.getRight(),
                    Math.max(0, Math.min(attachContainer.getBottom(), messageViewHeight)));
        }
    }

    /**
     * The footer computes the bottom banner's visible rectangle.
     */
    private class BottomBarAdBlockScrollListener extends AdBlockScrollListener {

        BottomBarAdBlockScrollListener(Context appContext, AdLocation.Type bannerPlace, BannerArbiterBinder arbiterBinder) {
            super(appContext, bannerPlace, arbiterBinder);
        }

        @Override
        void onBannerVisible(BannersAdapter.BannerHolder bannerHolder, RectF bannerVisibleRect) {
            footerConfiguration.computeVisibleRect(bannerHolder.itemView, bannerVisibleRect);
        }
    }

    /**
     * Used when the event's owner does not implement the callback, so results are dropped.
     */
    private static class GetMessageEventCallbackStub implements GetMessageEventCallback {
        @Override
        public void onFolderAccessDenied() {
            // do nothing
        }

        @Override
        public void onMessageLoaded(MailMessageContent mailMessageContent, @Nullable BannersContent topBannersContent,
                                    @Nullable BannersContent bottomBannersContent) {
            // do nothing
        }

        @Override
        public void onMessageLoadFailed(boolean isRetryPossible) {
            // do nothing
        }

        @Override
        public void onMessageLoadStarted() {
            // do nothing
        }
    }

    /**
     * Loads the iframe asset, adds the optional logging bridge and the AMP bridge with body,
     * sender and recipients, switches mixed content to compatibility mode and renders the asset.
     * Empty asset lists stop here.
     */
    private static class PrepareAMPContentEvent extends FragmentAccessEvent<MailViewFragment, DataManager.LoadAssetsListener> {

        private static final long serialVersionUID = 6166348488755681452L;
        private final String mAmpBody;

        PrepareAMPContentEvent(@NonNull MailViewFragment fragment, String ampBody) {
            super(fragment);
            mAmpBody = ampBody;
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            List<String> fileNames = new ArrayList<>();
            fileNames.add("iframe.html");
            getDataManagerOrThrow().loadAssets(fileNames, this);
        }

        @NonNull
        @Override
        protected DataManager.LoadAssetsListener getCallHandler(@NonNull final MailViewFragment fragment) {
            return new DataManager.LoadAssetsListener() {
                @Override
                public void onAssetsLoaded(List<String> list) {
                    if (list == null || list.isEmpty()) {
                        return;
                    }
                    if (fragment.getConfiguration().getWebViewEventsConfig().isLoggingEnabled()) {
                        fragment.webView.addJavascriptInterface(new WebViewLoggingInterface(
                                getAppContext(), fragment.getConfiguration().getWebViewEventsConfig(), fragment), "MailRuWebviewInterface");
                    }
                    MailMessageContent messageContent = fragment.getMessageContent();
                    AmpBridge ampBridge = new AmpBridge(fragment.getConfiguration().getAmpConfig(), mAmpBody, messageContent != null ? messageContent.getFrom() : fragment.accountName,
                            messageContent != null ? messageContent.getTo() : "", fragment);
                    fragment.webView.addJavascriptInterface(ampBridge, "AmpBridge");
                    fragment.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                    fragment.renderMessageContent(list.get(0));
                }
            };
        }
    }

    /**
     * Not recoverable. The loaded list first updates the From mute state, then the row's bubbles.
     */
    private static class LoadAddressesEvent extends FragmentAccessEvent<MailViewFragment, DataManager.LoadAddressesListener> {
        private final LetterViewType mLetterViewType;
        private final String mAddresses;

        private LoadAddressesEvent(MailViewFragment fragment, LetterViewType viewType, String addresses) {
            super(fragment, new Recoverable.False());
            mLetterViewType = viewType;
            mAddresses = addresses;
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            getDataManagerOrThrow().loadAddresses(mAddresses, this);
        }

        @NonNull
        @Override
        protected DataManager.LoadAddressesListener getCallHandler(@NonNull final MailViewFragment fragment) {
            return new DataManager.LoadAddressesListener() {
                @Override
                public void onAddressesLoaded(@NonNull List<AddressViewModel> addresses) {
                    fragment.onAddressesLoaded(mLetterViewType, addresses);
                    fragment.fillAddresses(mLetterViewType, addresses);
                }
            };
        }
    }

    /**
     * Shows a muted or unmuted message, then refreshes the header bubbles.
     */
    private static class ChangeAddressMuteStateEvent extends FragmentAccessEvent<MailViewFragment, DataManager.OnCompleteListener> {

        private final String mAddress;
        private final boolean mNeedMute;

        private ChangeAddressMuteStateEvent(MailViewFragment fragment, String address, boolean needMute) {
            super(fragment);
            mAddress = address;
            mNeedMute = needMute;
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            getDataManagerOrThrow().setAddressMuted(mAddress, mNeedMute, this);
        }

        @NonNull
        @Override
        protected DataManager.OnCompleteListener getCallHandler(@NonNull final MailViewFragment fragment) {
            return new DataManager.OnCompleteListener() {
                @Override
                public void onCompleted() {
                    AppReporter.getInstance(getAppContext())
                            .createBuilder()
                            .withMessage(mNeedMute ? R.string.user_muted : R.string.user_unmuted)
                            .show();
                    fragment.refreshHeader();
                }
            };
        }
    }

    /**
     * The palette is built when posting, so it reflects the theme at that time.
     */
    private static class AppendScriptToMessageEvent extends FragmentAccessEvent<MailViewFragment, DataManager.AppendScriptsToMailBodyListener> {

        private static final long serialVersionUID = 7599802600838621304L;
        private final MailPalette mMailPalette;
        private final String mHtml;

        private AppendScriptToMessageEvent(@NonNull MailViewFragment fragment, boolean isDarkTheme, @NonNull String html) {
            super(fragment);
            mHtml = html;
            mMailPalette = new MailPalette(isDarkTheme, ContextCompat.getColor(fragment.getContext(), com.my.mail.R.color.color_bg),
                    ContextCompat.getColor(fragment.getContext(), com.my.mail.R.color.color_link));
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            getDataManagerOrThrow().appendScriptsToMailBody(mMailPalette, mHtml, this);
        }

        @NonNull
        @Override
        protected DataManager.AppendScriptsToMailBodyListener getCallHandler(@NonNull final MailViewFragment fragment) {
            return new DataManager.AppendScriptsToMailBodyListener() {
                @Override
                public void onScriptsAppended(String html) {
                    fragment.renderMessageContent(html);
                }
            };
        }
    }

    /**
     * Screen states. apply runs on entry; the hooks below forward onViewCreated, onPause, onResume
     * and pending states, and INITIALIZATION_ERROR overrides them all to only log.
     */
    public enum State {
        INITIALIZATION_STARTED {
            @Override
            void apply(MailViewFragment fragment) {
            }
        },
        INITIALIZATION_FINISHED {
            @Override
            void apply(MailViewFragment fragment) {
                fragment.hideProtectedFolderMessage();
            }

            @Override
            public void onViewCreated(MailViewFragment fragment) {
                super.onViewCreated(fragment);
                // Loads only on first creation, with nothing pending and no content.
                if (fragment.pendingState == null && fragment.messageContent == null) {
                    fragment.loadMessage(false);
                    boolean isHeaderInfoComparableWithMailMessage = fragment.headerInfo.isComparableWithMailMessage();
                    fragment.setNavigationEnabled(isHeaderInfoComparableWithMailMessage);
                }
            }
        },
        INITIALIZATION_ERROR {
            @Override
            public void onViewCreated(MailViewFragment fragment) {
                log.d("INITIALIZATION_ERROR, onViewCreated");
            }

            @Override
            public void onPause(MailViewFragment fragment) {
                log.d("INITIALIZATION_ERROR, onPause");
            }

            @Override
            public void onResume(MailViewFragment fragment) {
                log.d("INITIALIZATION_ERROR, onResume");
            }

            @Override
            public void applyPendingState(MailViewFragment fragment, State state) {
                log.d("INITIALIZATION_ERROR, applyPendingState");
            }

            @Override
            void apply(MailViewFragment fragment) {
            }
        },
        LOADING_CONTENT {
            @Override
            void apply(MailViewFragment fragment) {
                fragment.hideProtectedFolderMessage();
                fragment.updateLoadingState();
            }
        },
        /**
         * Drops content belonging to another message, then shows the header, binds content,
         * refreshes the footer, checks the sender in contacts, notifies the host, enables details,
         * loads smart replies, applies mutations and ends in RENDERED.
         */
        LOADED_CONTENT_OK {
            @Override
            void apply(MailViewFragment fragment) {
                fragment.updateLoadingState();
                if (fragment.messageContent != null) {
                    // A result for another message is discarded, and onMessageLoaded then returns
                    // early.
                    if (!fragment.messageContent.getId().equals(fragment.headerInfo.getMailMessageId())) {
                        fragment.messageContent = null;
                    }
                }
                fragment.contentLayout.setVisibility(View.VISIBLE);
                fragment.retryBlock.setVisibility(View.GONE);
                fragment.attachDkimBanner();
                fragment.hideProtectedFolderMessage();
                fragment.onMessageLoaded();
                fragment.updateFooter();
                CheckEmailInSystemContactsEvent checkEmailInSystemContactsEvent = new CheckEmailInSystemContactsEvent(fragment);
                fragment.getAccessorComponent().postEvent(checkEmailInSystemContactsEvent);
                fragment.mailViewListener.onMailContentLoaded(fragment.headerInfo.getMailMessageId());
                fragment.toggleButton.setEnabled(true);
                fragment.loadSmartReply();
                MutationKt.applyOneTopPriority(fragment.createMutations());
                fragment.applyState(State.RENDERED);
            }
        },
        RENDERED {
            @Override
            void apply(MailViewFragment fragment) {
            }
        },
        LOAD_ERROR {
            @Override
            void apply(MailViewFragment fragment) {
                // Shows the load error according to retryPossible as it was last set.
                fragment.showLoadError(fragment.retryPossible);
            }
        },
        ACCESS_DENIED {
            @Override
            void apply(MailViewFragment fragment) {
                fragment.showProtectedFolderMessage();
            }
        };

        /**
         * Requests the header, observes money attachments, replays LOADED_CONTENT_OK when content
         * is already held, and clears the notification.
         */
        public void onViewCreated(MailViewFragment fragment) {
            fragment.loadHeaderInfo();
            fragment.dataManager.registerResourceObserver(fragment.attachMoneyObserver);
            if (fragment.messageContent != null) {
                fragment.applyPendingState(LOADED_CONTENT_OK);
            }
            fragment.clearNotificationIfNeeded();
        }

        public void onPause(MailViewFragment fragment) {
            // Pauses the WebView.
            fragment.webView.onPause();
        }

        /**
         * Checks folder access, sets up the toolbar animator, resumes the WebView when content
         * exists and tells the host the mail was closed.
         */
        public void onResume(MailViewFragment fragment) {
            fragment.requestFolderPassword();
            fragment.initToolbarAnimator();
            if (fragment.messageContent != null) {
                fragment.webView.onResume();
            }
            fragment.mailViewListener.onMailClosed();
        }

        public void applyPendingState(MailViewFragment fragment, State state) {
            // Resumed fragments apply at once; others keep it for onResume.
            if (fragment.isResumed()) {
                fragment.applyState(state);
            } else {
                fragment.pendingState = state;
            }
        }

        abstract void apply(MailViewFragment fragment);
    }

    /**
     * Saves one attachment into the chosen folder as accountName.
     */
    private class AttachSaveAsCallback implements SaveAsCallback {

        private final AttachInformation information;

        AttachSaveAsCallback(AttachInformation information) {
            this.information = information;
        }

        @Override
        public void save(String path) {
            SaveAttachEvent event = new SaveAttachEvent(MailViewFragment.this, information, messageContent.getId(), accountName, path);
            getAccessorComponent().postEvent(event);
        }
    }

    /**
     * Saves as attach.png inside the chosen folder.
     */
    private class BodyImageSaveAsCallback implements SaveAsCallback {

        private final String url;

        public BodyImageSaveAsCallback(String url) {
            this.url = url;
        }

        @Override
        public void save(String dirPath) {
            getAccessorComponent().postEvent(new LoadBodyImageEvent(MailViewFragment.this, url, dirPath + "/attach.png"));
        }
    }


    private interface SaveAsCallback {
        void save(String path);
    }

    /**
     * Item order must match buildActions: save, save to, share, open, then save to cloud when
     * flavor, feature and file type allow; the fifth action is reachable only when that item
     * exists.
     */
    private static class ShowAttachDialogEvent extends FragmentAccessEvent<MailViewFragment, EmptyCallHandler> {

        private static final long serialVersionUID = -3284947406300668210L;
        private final AttachInformation mAttachInformation;

        ShowAttachDialogEvent(MailViewFragment handler, AttachInformation attachInformation) {
            super(handler);
            mAttachInformation = attachInformation;
        }

        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            final String[] items = buildItems(getOwnerOrThrow(), getDataManagerOrThrow());
            final Runnable[] actions = buildActions(getOwnerOrThrow());
            final AlertDialog.Builder builder = new AlertDialog.Builder(getOwnerOrThrow().getActivity());
            builder.setTitle(mAttachInformation.getFullName());
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    actions[which].run();
                }
            });
            builder.show();
            onEventComplete();
        }

        private String[] buildItems(MailViewFragment fragment, DataManager dataManager) {
            List<String> items = new ArrayList<>(Arrays.asList(
                    fragment.getString(R.string.save),
                    fragment.getString(R.string.save_to),
                    fragment.getString(R.string.share_title),
                    fragment.getString(R.string.open_in_title)
            ));
            if (BuildVariantHelper.isMainFlavor()
                    && dataManager.isFeatureEnabled(MailFeature.saveToCloudFeature)
                    && mAttachInformation instanceof Attach) {
                items.add(fragment.getResources().getQuantityString(R.plurals.save_attachments_to_cloud, 1));
            }
            return items.toArray(new String[items.size()]);
        }

        private Runnable[] buildActions(final MailViewFragment fragment) {
            return new Runnable[]{new Runnable() {
                @Override
                public void run() {
                    String pathToSave = DirectoryRepository.from(fragment.getContext()).getStorageRoot().getAbsolutePath();
                    SaveAttachEvent event = new SaveAttachEvent(fragment, mAttachInformation, fragment.messageContent.getId(), fragment.accountName, pathToSave);
                    fragment.getAccessorComponent().postEvent(event);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    fragment.saveAsConfiguration.setAttachSaveAs(mAttachInformation);
                    fragment.openFileBrowser();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    SaveAttachEvent event = new SaveAttachEvent(fragment, mAttachInformation, fragment.messageContent.getId(), fragment.messageContent.getFrom(), null);
                    event.setAction(ActionOnAttach.SHARE);
                    fragment.getAccessorComponent().postEvent(event);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    SaveAttachEvent event = new SaveAttachEvent(fragment, mAttachInformation, fragment.messageContent.getId(), fragment.messageContent.getFrom(), null);
                    event.setAction(ActionOnAttach.OPEN);
                    fragment.getAccessorComponent().postEvent(event);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    fragment.saveAttachToCloud((Attach) mAttachInformation);
                }
            }
            };
        }

        @NonNull
        @Override
        protected EmptyCallHandler getCallHandler(@NonNull MailViewFragment owner) {
            return new EmptyCallHandler();
        }
    }

    /**
     * After the storage permission check in super, opens the folder picker; the result returns
     * under SAVE_ATTACHMENT.
     */
    private static class OpenFileBrowserEvent extends WriteExternalStoragePermissionCheckEvent<MailViewFragment, EmptyCallHandler> {

        private static final long serialVersionUID = -7373053558497504154L;

        OpenFileBrowserEvent(MailViewFragment handler) {
            super(handler);
        }

        @Override
        public void access(AccessCallBackHolder accessCallbacks) throws AccessibilityException {
            super.access(accessCallbacks);
            MailViewFragment fragment = getOwnerOrThrow();
            Intent intent = new Intent(fragment.getActivity(), MailFileBrowserActivity.class);
            intent.putExtra("extra_only_folder", true);
            fragment.startActivityForRequest(intent, RequestCode.SAVE_ATTACHMENT);
            fragment.getActivity().overridePendingTransition(R.anim.open_up_activity, R.anim.close_up_activity);
            onEventComplete();
        }

        @NonNull
        @Override
        protected EmptyCallHandler getCallHandler(@NonNull MailViewFragment owner) {
            return new EmptyCallHandler();
        }
    }

    /**
     * Completes at once without content; updates the footer only when the result changes.
     */
    private static class CheckEmailInSystemContactsEvent extends FragmentAccessEvent<MailViewFragment, DataManager.CheckEmailInAddressBookListener> {

        private static final long serialVersionUID = 7225124376663981031L;

        protected CheckEmailInSystemContactsEvent(MailViewFragment handler) {
            super(handler);
        }

        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            MailViewFragment fragment = getOwnerOrThrow();
            if (fragment.getMessageContent() != null) {
                getDataManagerOrThrow().checkEmailInAddressBook(fragment.getMessageContent().getFrom(), this);
            } else {
                onEventComplete();
            }
        }

        @NonNull
        @Override
        protected DataManager.CheckEmailInAddressBookListener getCallHandler(@NonNull final MailViewFragment owner) {
            return new DataManager.CheckEmailInAddressBookListener() {
                @Override
                public void onEmailCheckResult(boolean isInContacts) {
                    if (owner.contactAddPending != isInContacts) {
                        owner.contactAddPending = isInContacts;
                        owner.updateFooter();
                    }
                }
            };
        }
    }

    /**
     * Creates the storage root when missing; if it still does not exist, reports the path and
     * completes. Otherwise selects content and prints it through pdfPrintClient.
     */
    private static class SaveAsPdfEvent extends WriteExternalStoragePermissionCheckEvent<MailViewFragment, DataManager.SelectMailContentListener> {

        private static final long serialVersionUID = -1655525513876400454L;
        private final String mMessageId;
        private final long mFolderId;

        protected SaveAsPdfEvent(MailViewFragment handler, String messageId, long folderId) {
            super(handler);
            mMessageId = messageId;
            mFolderId = folderId;
        }

        @Override
        public void access(AccessCallBackHolder accessCallbacks) throws AccessibilityException {
            super.access(accessCallbacks);
            File file = DirectoryRepository.from(getAppContextOrThrow()).getStorageRoot();
            if (!directoryExists(file)) {
                if (!file.mkdir()) {
                    log.w("Cant create directory " + file);
                }
            }
            if (directoryExists(file)) {
                getDataManagerOrThrow().selectMailContent(accessCallbacks, mMessageId, mFolderId, this);
            } else {
                String defaultPath = file.getAbsolutePath();
                log.e(defaultPath + " - directory not exist");
                String errorMsg = getAppContextOrThrow().getString(R.string.directory_not_exist, defaultPath);
                AppReporter.getInstance(getAppContextOrThrow()).createBuilder().withMessage(errorMsg).asError().show();
                onEventComplete();
            }
        }

        private boolean directoryExists(File file) {
            return file.exists() && file.isDirectory();
        }

        @NonNull
        @Override
        protected DataManager.SelectMailContentListener getCallHandler(@NonNull final MailViewFragment owner) {
            return new DataManager.SelectMailContentListener() {
                @Override
                public void onMailContentSelected(MailMessageContent content) {
                    PdfPrinter printer = new PdfPrinter(getAppContext(), content);
                    printer.print(owner.pdfPrintClient);
                }
            };
        }
    }

    /**
     * Runs only the folder access check; not-ready errors are rethrown and other access errors
     * move the page to ACCESS_DENIED.
     */
    private static class FolderPasswordCheck extends FragmentAccessEvent<MailViewFragment, EmptyCallHandler> {
        private final long mFolderId;

        protected FolderPasswordCheck(MailViewFragment handler, long folderId) {
            super(handler);
            mFolderId = folderId;
        }

        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            try {
                new ActionBuilderImpl<>(getOwnerOrThrow().getActivity(), getDataManagerOrThrow())
                        .withoutPinAccessCheck()
                        .withoutAuthorizedAccessCheck()
                        .withFolderAccessCheck(mFolderId)
                        .performChecks();
                onEventComplete();
            } catch (DataManagerAccess.DataManagerNotReadyException e) {
                throw e;
            } catch (AccessibilityException e) {
                getOwnerOrThrow().applyPendingState(State.ACCESS_DENIED);
                onEventComplete();
            }
        }

        @NonNull
        @Override
        protected EmptyCallHandler getCallHandler(@NonNull MailViewFragment owner) {
            return new EmptyCallHandler();
        }
    }

    /**
     * Loads MESSAGE-location ads for the participants with the access checks disabled, completes
     * at once, and on success shows DFP banners if still added.
     */
    static class LoadGoogleAdsEvent extends FragmentAccessEvent<MailViewFragment, EmptyCallHandler> implements AdsManager.AdsLoadListener {

        private static final long serialVersionUID = -3633705376646411478L;
        private final String mParticipants;

        LoadGoogleAdsEvent(MailViewFragment handler, String participants) {
            super(handler);
            mParticipants = participants;
        }

        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            BannersAdvertisingContentInfo contentInfo = new BannersAdvertisingContentInfo(AdLocation.withType(AdLocation.Type.MESSAGE)).withParticipants(mParticipants);
            getDataManagerOrThrow().getAdsManager()
                    .createLoader(contentInfo)
                    .withListener(this)
                    .withoutPinAccessCheck()
                    .withoutDataManagerCheck()
                    .withoutAuthorizedAccessCheck()
                    .withoutAllFoldersAccessCheck()
                    .load();

            onEventComplete();
        }

        @NonNull
        @Override
        protected EmptyCallHandler getCallHandler(@NonNull MailViewFragment owner) {
            return new EmptyCallHandler();
        }

        @Override
        public void onSuccess(AdvertisingContent<?> content) {
            MailViewFragment fragment = getOwner();
            if (fragment != null && fragment.isAdded()) {
                fragment.showBannerAds((BannersContent) content);
            }
        }

        @Override
        public void onError() {

        }
    }

    /**
     * Saves one attachment and runs the chosen action with its mime type; only the first saved
     * file is used.
     */
    private static class SaveAttachEvent extends SaveAllAttachesEvent<MailViewFragment> {

        private static final long serialVersionUID = -1956297044501022950L;
        private ActionOnAttach mAction = ActionOnAttach.NONE;
        private String mMimeType;

        public SaveAttachEvent(
                final MailViewFragment fragment,
                AttachInformation attachInformations,
                String messageId,
                String login,
                String defaultPath) {
            super(fragment, Collections.singletonList(attachInformations), messageId, login, defaultPath);
            mMimeType = attachInformations.getContentType();
        }

        public void setAction(ActionOnAttach action) {
            mAction = action;
        }

        @Override
        public void onSuccessComplete(@NonNull MailViewFragment owner, String id, Map<String, File> files) {
            File saved = getSavedFile(files);
            AttachIntent intent = new AttachIntent(owner.getActivity(), mMimeType);
            owner.startIntentSafely(mAction.perform(intent, saved));
        }

        private File getSavedFile(Map<String, File> files) {
            return files.values().iterator().next();
        }
    }

    /**
     * Holds the fragment weakly. When the page finishes it starts printing from the WebView's
     * adapter; requests ending in print_logo.png are served from assets, and a failed open returns
     * null.
     */
    @TargetApi(19)
    private static class PdfPrintWebViewClient extends WebViewClient {

        private final WeakReference<MailViewFragment> fragmentRef;

        private PdfPrintWebViewClient(MailViewFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            log.d("PdfPrintWebViewClient onPageFinished");
            MailViewFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            fragment.startPrint(view.createPrintDocumentAdapter());
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (url.endsWith("print_logo.png")) {
                try {
                    InputStream stream = getFragmentContext().getAssets().open("print_logo.png");
                    return new WebResourceResponse("image/*", "UTF-8", stream);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            } else {
                return super.shouldInterceptRequest(view, url);
            }
        }

        private Context getFragmentContext() {
            MailViewFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return null;
            }
            return fragment.getMailContext();
        }

        public void clearFragmentRef() {
            fragmentRef.clear();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }
    }

    /**
     * Saves all attachments to the cloud again.
     */
    private class SaveToCloudClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            saveToCloud();
        }
    }

    /**
     * Saves the remembered attachment again; null does nothing.
     */
    private class SaveOneAttachToCloudListener implements View.OnClickListener {

        private final Attach attach;

        SaveOneAttachToCloudListener(Attach attach) {
            this.attach = attach;
        }

        @Override
        public void onClick(View v) {
            if (attach != null) {
                saveAttachToCloud(attach);
            }
        }
    }

    /**
     * MESSAGE_VIEW_SCROLL fires at the max offset; SMART_REPLY_SHOWN fires past max minus (footer
     * height - smart-reply centre). Max 2100, footer 300 and centre 160 give 1960.
     */
    enum ScrollAnalyticEvent {
        MESSAGE_VIEW_SCROLL {
            @Override
            public void sendEventIfNeeded(int offset, int height, MailViewFragment fragment) {
                if (fragment.analyticsEventListener != null && fragment.isGreaterOrEqual(offset, height)) {
                    fragment.analyticsEventListener.onAnalyticsEvent(
                            AnalyticEventId.MESSAGE_VIEW_SCROLL,
                            new MessageViewScrollAnalyticEvent(),
                            fragment.headerInfo.getMailMessageId()
                    );
                }
            }
        },

        MESSAGE_VIEW_SMART_REPLY_SHOWN {
            @Override
            public void sendEventIfNeeded(int offset, int height, MailViewFragment fragment) {
                boolean needLog = fragment.analyticsEventListener != null && fragment.isSmartReplyFooterShown() &&
                        isSmartReplyVisible(offset, height, fragment);

                if (needLog) {
                    fragment.analyticsEventListener.onAnalyticsEvent(
                            AnalyticEventId.MESSAGE_VIEW_SMART_REPLY_SHOWN,
                            new SmartReplyShownAnalyticEvent(fragment.isSmartReplyStage()),
                            fragment.headerInfo.getMailMessageId()
                    );
                }
            }

            private boolean isSmartReplyVisible(int offset, int height, MailViewFragment fragment) {
                return fragment.isGreaterOrEqual(offset, toScrollOffset(height, fragment));
            }

            private int toScrollOffset(int height, MailViewFragment fragment) {
                return height - (fragment.footerConfiguration.getContainer().getHeight() - fragment.getSmartReplyCenter());
            }
        };

        public abstract void sendEventIfNeeded(int offset, int height, MailViewFragment fragment);
    }

    /**
     * Applies a mark through an editor from the factory; completion is ignored and onCancelled
     * returns false.
     */
    public static class MarkMessageEvent extends FragmentAccessEvent<AbstractAccessFragment, DataManager.OnCompleteListener> {

        private static final long serialVersionUID = -4703733704540668149L;

        private final MarkOperation mMarkMethod;
        private final EditorFactory mFactory;

        public MarkMessageEvent(AbstractAccessFragment owner, MarkOperation markMethod, EditorFactory factory) {
            super(owner);
            mMarkMethod = markMethod;
            mFactory = factory;
        }

        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            Editor editor = (Editor) mFactory.edit(getDataManagerOrThrow())
                    .withCallback(this)
                    .withAccessCallBack(accessCallBackHolder);
            editor
                    .mark(mMarkMethod);
        }

        @NonNull
        @Override
        protected DataManager.OnCompleteListener getCallHandler(@NonNull AbstractAccessFragment owner) {
            return new EmptyCompleteListener();
        }

        @Override
        public boolean onCancelled() {
            return false;
        }
    }

    /**
     * Loads content and banners as formatted HTML and AMP, and reports start, denial, success or
     * failure to the owner through pending runnables, with a stub for owners that are not
     * callbacks.
     */
    @LogConfig(logTag = "GetMessageEvent", logLevel = Level.D)
    public static class GetMessageEvent extends TransitionAccessEvent<AbstractAccessFragment, GetMessageEventCallback, DataManager.OnGetMessageCompleteListener> {

        private static final long serialVersionUID = 9074578488588399815L;

        private static final Log log = Log.getLog(GetMessageEvent.class);

        private final HeaderInfo mHeaderInfo;
        private final boolean mShowPasswordDialog;

        public GetMessageEvent(AbstractAccessFragment owner, HeaderInfo headerInfo, boolean showPasswordDialog) {
            super(owner);
            mHeaderInfo = headerInfo;
            mShowPasswordDialog = showPasswordDialog;
        }

        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            getDataManagerOrThrow()
                    .loadMessageWithBanners(accessCallBackHolder, mHeaderInfo, RequestInitiator.MANUAL, this,
                            new SelectMailContent.ContentType[]{SelectMailContent.ContentType.FORMATTED_HTML,
                                    SelectMailContent.ContentType.AMP});
            handleAction(new OnGetMessageStartedPending());
        }

        @Override
        public GetMessageEventCallback getFragmentAsInterface(Fragment fragment) {
            return fragment instanceof GetMessageEventCallback ? (GetMessageEventCallback) fragment : new GetMessageEventCallbackStub();
        }

        /**
         * With the password flag the base handling runs; otherwise the denial goes to the owner
         * and the event is marked logically complete.
         */
        @Override
        public void onFolderAccessDenied(AccessCallBack accessCallBack, MailBoxFolder folder) {
            if (mShowPasswordDialog) {
                super.onFolderAccessDenied(accessCallBack, folder);
            } else {
                handleAction(new OnFolderAccessDeniedPending());
                setLogicallyComplete(true);
            }
        }

        @Override
        public void handle(DataManager.Call<DataManager.OnGetMessageCompleteListener> call) {
            call.deliver(createCompleteListener());
        }

        @NonNull
        @Override
        protected DataManager.OnGetMessageCompleteListener getCallHandler(@NonNull AbstractAccessFragment fragment) {
            return createCompleteListener();
        }

        /**
         * Results are forwarded only while isLogicallyComplete is true.
         */
        private DataManager.OnGetMessageCompleteListener createCompleteListener() {
            return new DataManager.OnGetMessageCompleteListener() {
                @Override
                public void onMessageWithBannersLoaded(MailMessageContent mailMessageContent, BannersContent topBannersContent, BannersContent bottomBannersContent) {
                    if (isLogicallyComplete()) {
                        handleAction(new OnGetMessageSuccessPending(topBannersContent, bottomBannersContent, mailMessageContent));
                    }
                }

                @Override
                public void onMessageLoadFinished(boolean isRetryPossible) {
                    if (isLogicallyComplete()) {
                        handleAction(new OnGetMessageErrorPending(isRetryPossible));
                    }
                }
            };
        }

        public HeaderInfo getHeaderInfo() {
            return mHeaderInfo;
        }

        @Override
        public boolean onCancelled() {
            return true;
        }

        private class OnGetMessageStartedPending implements SerializableRunnable {

            private static final long serialVersionUID = 2237817037150862987L;

            @Override
            public void run() {
                getFragmentAsInterface(getOwner()).onMessageLoadStarted();
            }
        }

        private class OnFolderAccessDeniedPending implements SerializableRunnable {

            private static final long serialVersionUID = 2828645178678382091L;

            @Override
            public void run() {
                getFragmentAsInterface(getOwner()).onFolderAccessDenied();
            }
        }

        private class OnGetMessageErrorPending implements SerializableRunnable {

            private static final long serialVersionUID = -4970961458129144187L;

            private boolean mIsRetryPossible;

            OnGetMessageErrorPending(boolean isRetryPossible) {
                mIsRetryPossible = isRetryPossible;
            }

            @Override
            public void run() {
                getFragmentAsInterface(getOwner()).onMessageLoadFailed(mIsRetryPossible);
                onEventComplete();
            }
        }

        /**
         * Top banners pass only with a data manager, top banners enabled and ads enabled; bottom
         * banners only need ads enabled.
         */
        private class OnGetMessageSuccessPending implements SerializableRunnable {

            private static final long serialVersionUID = -4970961458129144187L;

            private transient Command<?, ?> cmd;
            private final MailMessageContent mMailMessageContent;
            @Nullable
            private final BannersContent mTopBannersContent;
            @Nullable
            private final BannersContent mBottomBannersContent;

            OnGetMessageSuccessPending(@Nullable BannersContent topBannersContent, @Nullable BannersContent bottomBannersContent, MailMessageContent mailMessageContent) {
                mMailMessageContent = mailMessageContent;
                mTopBannersContent = topBannersContent;
                mBottomBannersContent = bottomBannersContent;
            }

            @Override
            public void run() {
                GetMessageEventCallback callbackFragment = getFragmentAsInterface(getOwner());

                CommonDataManager dataManager = getDataManager();
                ConfigurationRepository configRepo = Locator.from(getAppContext()).locate(ConfigurationRepository.class);

                BannersContent usedTopBannersContent = (dataManager != null) && configRepo.getConfiguration().isTopBannersEnabled()
                        && BaseSettingsActivity.isAdsEnabled(getAppContext()) ? mTopBannersContent : null;
                BannersContent usedBottomBannersContent = BaseSettingsActivity.isAdsEnabled(getAppContext()) ? mBottomBannersContent : null;
                callbackFragment.onMessageLoaded(mMailMessageContent, usedTopBannersContent, usedBottomBannersContent);
                onEventComplete();
            }
        }
    }

}
