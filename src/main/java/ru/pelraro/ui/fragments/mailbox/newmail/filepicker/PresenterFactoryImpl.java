/*
 * Builds the presenters for mailbox screens, injecting collaborators that the constructor resolves
 * once from its context and then shares with every presenter it creates. Presenters that run
 * access events each get a new EventExecutorFactoryImpl, built from the caller's lifecycle,
 * access-processor state and error delegate, so their events are bound to the calling screen.
 * Presenters that take a Context receive the one passed to that call, not the constructor's.
 * Building a file picker presenter also swaps the shared thumbnail loader's cache for the picker
 * cache.
 */
package ru.pelraro.ui.fragments.mailbox.newmail.filepicker;

import android.content.Context;

import ru.pelraro.MailApplication;
import ru.pelraro.accessevent.AccessProcessorState;
import ru.pelraro.accessevent.EventExecutorFactoryImpl;
import ru.pelraro.accessevent.ExtendedAccessorComponent;
import ru.pelraro.accessevent.Lifecycle;
import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepositoryImpl;
import ru.pelraro.filemanager.loaders.AsyncThumbnailLoader;
import ru.pelraro.filemanager.loaders.AsyncThumbnailLoaderImpl;
import ru.pelraro.filemanager.thumbsource.ThumbnailSource;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.logic.bonus.BonusManager;
import ru.pelraro.logic.cmd.Observable;
import ru.pelraro.logic.content.AccessibilityErrorDelegate;
import ru.pelraro.logic.content.impl.AppCloudInfoProvider;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.AccountSelectionListener;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.account.AccountChooserPresenter;
import ru.pelraro.ui.account.AccountChooserPresenterImpl;
import ru.pelraro.ui.account.label.AccountLabelPresenter;
import ru.pelraro.ui.account.label.AccountLabelPresenterImpl;
import ru.pelraro.ui.auth.welcome.WelcomeLoginPresenter;
import ru.pelraro.ui.auth.welcome.WelcomeLoginPresenterImpl;
import ru.pelraro.ui.bonus.presenter.BonusListPresenter;
import ru.pelraro.ui.bonus.presenter.BonusListPresenterImpl;
import ru.pelraro.ui.bonus.presenter.BonusSectionPresenter;
import ru.pelraro.ui.bonus.presenter.BonusSectionPresenterImpl;
import ru.pelraro.ui.cloud.presenter.CloudSectionPresenter;
import ru.pelraro.ui.cloud.presenter.CloudSectionPresenterImpl;
import ru.pelraro.ui.emailpopup.NewEmailPopupPresenter;
import ru.pelraro.ui.emailpopup.NewEmailPopupPresenterImpl;
import ru.pelraro.ui.folder.presenter.FolderChooserPresenter;
import ru.pelraro.ui.folder.presenter.FolderChooserPresenterImpl;
import ru.pelraro.ui.fragments.mailbox.PresenterFactory;
import ru.pelraro.ui.fragments.mailbox.plates.PlatePresenter;
import ru.pelraro.ui.fragments.mailbox.plates.abandonedCart.AbandonedCartViewPresenter;
import ru.pelraro.ui.fragments.mailbox.plates.abandonedCart.AbandonedCartViewPresenterImpl;
import ru.pelraro.ui.fragments.mailbox.plates.fines.FinesViewPresenter;
import ru.pelraro.ui.fragments.mailbox.plates.fines.FinesViewPresenterImpl;
import ru.pelraro.ui.fragments.mailbox.plates.mailslist.fines.FinesPlatePresenter;
import ru.pelraro.ui.fragments.mailbox.plates.mailslist.fines.FinesPlatePresenterImpl;
import ru.pelraro.ui.fragments.mailbox.plates.mailslist.fines.FinesPlateWithMapPresenter;
import ru.pelraro.ui.fragments.mailbox.plates.mailslist.fines.FinesPlateWithMapPresenterImpl;
import ru.pelraro.ui.fragments.mailbox.plates.mailslist.payments.PaymentsPlatePresenter;
import ru.pelraro.ui.fragments.mailbox.plates.mailslist.payments.PaymentsPlatePresenterImpl;
import ru.pelraro.ui.fragments.mailbox.plates.mobilesPayment.MobilesPaymentViewPresenter;
import ru.pelraro.ui.fragments.mailbox.plates.mobilesPayment.MobilesPaymentViewPresenterImpl;
import ru.pelraro.ui.fragments.mailbox.plates.receipt.ReceiptViewPresenter;
import ru.pelraro.ui.fragments.mailbox.plates.receipt.ReceiptViewPresenterImpl;
import ru.pelraro.ui.fragments.tutorial.MailsTutorialPresenter;
import ru.pelraro.ui.fragments.tutorial.MailsTutorialPresenterImpl;
import ru.pelraro.ui.fragments.tutorial.QuickActionsTutorialProvider;
import ru.pelraro.ui.fragments.tutorial.TutorialManager;
import ru.pelraro.ui.fragments.tutorial.editmode.EditModeTutorialProvider;
import ru.pelraro.ui.mytarget.presenter.MyTargetAdsPresenter;
import ru.pelraro.ui.mytarget.presenter.MyTargetAdsPresenterImpl;
import ru.pelraro.ui.presenter.BottomAppBarPresenter;
import ru.pelraro.ui.presenter.BottomAppBarPresenterImpl;
import ru.pelraro.utils.Locator;

public class PresenterFactoryImpl implements PresenterFactory {
	/**
	 * Located once through Locator, then reused by every file picker presenter.
	 */
	private final ThumbnailSource thumbnailSource;

	/**
	 * Shared with the file picker, account, bonus, cloud, folder and bottom-bar presenters.
	 */
	private final CommonDataManager commonDataManager;
	/**
	 * A single GalleryContentObservable serves every file picker presenter this factory creates.
	 */
	private final Observable<ThumbnailsChangeObserver> thumbnailsObservable;
	/**
	 * Obtained from AsyncThumbnailLoaderImpl.getInstance; its cache is reassigned in
	 * createFilePickerPresenter.
	 */
	private final AsyncThumbnailLoader thumbnailLoader;
	/**
	 * Adapts the mail image loader's bitmap cache for use by the thumbnail loader.
	 */
	private final PickerCache pickerCache;
	private final TutorialManager tutorialManager;
	/**
	 * Taken from the application object and passed to the account label, bonus, cloud and
	 * bottom-bar presenters.
	 */
	private final AccountManagerWrapper accountManagerWrapper;
	/**
	 * Read once here, so each bottom-bar presenter receives the object fetched at construction,
	 * not one re-read per call.
	 */
	private final Configuration configuration;

	@SuppressWarnings({"unchecked"})
	public PresenterFactoryImpl(Context context) {
		thumbnailSource = Locator.from(context).locate(ThumbnailSource.class);

		commonDataManager = CommonDataManager.getInstance(context);
		thumbnailsObservable = new GalleryContentObservable(context);
		thumbnailLoader = AsyncThumbnailLoaderImpl.getInstance(context);
		// Bitmaps for picker thumbnails land in the mail image loader's own cache, reached through
		// PickerCache's key conversion.
		pickerCache = new PickerCache(Locator.from(context).locate(ImageLoaderRepository.class).getMailImageLoader().getBitmapCache());
		tutorialManager = TutorialManager.getInstance(context);
		accountManagerWrapper = ((MailApplication)context).getAccountManagerWrapper();
		configuration = ConfigurationRepositoryImpl.getInstance(context).getConfiguration();
	}

	@Override
	public FilePickerPresenter createFilePickerPresenter(Navigator navigator, FilePickerPresenter.View view, FilePickerPresenter.PermissionValidator permissionValidator, FilePickerPresenter.EditStateInfoProvider infoProvider) {
		// The cache is set on the shared loader before the presenter is built, on every call, so
		// thumbnail loads from then on go through pickerCache for any holder of that loader.
		thumbnailLoader.setCache(pickerCache);
		// The presenter receives the factory-wide source, data manager, observable and loader,
		// together with the caller's navigator, view, permission validator and edit-state
		// provider.
		return new FilePickerPresenterImpl(navigator,
				thumbnailSource,
				commonDataManager, thumbnailsObservable,
				thumbnailLoader, view, permissionValidator, infoProvider);
	}

	@Override
	public MailsTutorialPresenter createMailsTutorialPresenter(MailsTutorialPresenter.View view, EditModeTutorialProvider editModeTutorialProvider, QuickActionsTutorialProvider quickActionsTutorialProvider) {
		// The tutorial manager is the only collaborator supplied by the factory; the other
		// arguments come from the caller.
		return new MailsTutorialPresenterImpl(view, editModeTutorialProvider, quickActionsTutorialProvider, tutorialManager);
	}

	@Override
	public ReceiptViewPresenter createReceiptViewPresenter(ReceiptViewPresenter.View view, ReceiptViewPresenter.ReceiptInfoProvider infoProvider, Context context) {
		// The receipt, abandoned-cart, fines and mobile-payment presenters take only caller
		// arguments, with the caller's context.
		return new ReceiptViewPresenterImpl(view, infoProvider, context);
	}

	@Override
	public AbandonedCartViewPresenter createAbandonedCartViewPresenter(AbandonedCartViewPresenter.View view, PlatePresenter.InfoProvider infoProvider, Context context) {
		return new AbandonedCartViewPresenterImpl(view, infoProvider, context);
	}

	@Override
	public FinesViewPresenter createFinesViewPresenter(FinesViewPresenter.View view, PlatePresenter.InfoProvider infoProvider, Context context) {
		return new FinesViewPresenterImpl(view, infoProvider, context);
	}

	@Override
	public MobilesPaymentViewPresenter createMobilesPaymentViewPresenter(MobilesPaymentViewPresenter.View view, PlatePresenter.InfoProvider infoProvider, Context context) {
		return new MobilesPaymentViewPresenterImpl(view, infoProvider, context);
	}

	@Override
	public BonusListPresenter createBonusListPresenter(BonusListPresenter.View view, Context context) {
		// Built from the view and the caller's context only; no shared collaborator is injected.
		return new BonusListPresenterImpl(view, context);
	}

	@Override
	public AccountChooserPresenter createAccountChooserPresenter(AccountChooserPresenter.View view, AccountSelectionListener listener, Lifecycle lifecycle, AccessProcessorState accessProcessorState, AccessibilityErrorDelegate errorDelegate, Context context) {
		// Each call creates a new executor factory, so no lifecycle or error delegate is shared
		// between presenters.
		EventExecutorFactoryImpl<AccountChooserPresenterImpl> factory = new EventExecutorFactoryImpl<>(lifecycle, accessProcessorState, errorDelegate);
		return new AccountChooserPresenterImpl(view, commonDataManager, listener, factory);
	}

	@Override
	public AccountLabelPresenter createAccountLabelPresenter(AccountLabelPresenter.View view, Lifecycle lifecycle, AccessProcessorState accessProcessorState, AccessibilityErrorDelegate errorDelegate) {
		EventExecutorFactoryImpl<AccountLabelPresenterImpl> factory = new EventExecutorFactoryImpl<>(lifecycle, accessProcessorState, errorDelegate);
		// The label presenter gets the account manager wrapper in addition to the shared data
		// manager.
		return new AccountLabelPresenterImpl(view, factory, commonDataManager, accountManagerWrapper);
	}

	@Override
	public BonusSectionPresenter createBonusSectionPresenter(BonusSectionPresenter.View view, BonusSectionPresenter.Analytics analytics, Lifecycle lifecycle, AccessProcessorState accessProcessorState, AccessibilityErrorDelegate errorDelegate, Context context) {
		EventExecutorFactoryImpl<BonusSectionPresenterImpl> factory = new EventExecutorFactoryImpl<>(lifecycle, accessProcessorState, errorDelegate);
		// BonusManager is located from the caller's context on each call, not cached in the
		// factory.
		return new BonusSectionPresenterImpl(view, analytics, BonusManager.Companion.locate(context), factory, commonDataManager, accountManagerWrapper);
	}

	@Override
	public CloudSectionPresenter createCloudSectionPresenter(CloudSectionPresenter.View view, CloudSectionPresenter.Analytics analytics, Lifecycle lifecycle, AccessProcessorState accessProcessorState, AccessibilityErrorDelegate errorDelegate, Context context) {
		EventExecutorFactoryImpl<CloudSectionPresenterImpl> factory = new EventExecutorFactoryImpl<>(lifecycle, accessProcessorState, errorDelegate);
		// A new AppCloudInfoProvider is built for each cloud section presenter from the caller's
		// context.
		return new CloudSectionPresenterImpl(view, analytics, new AppCloudInfoProvider(context), factory, commonDataManager, accountManagerWrapper);
	}

	@Override
	public FolderChooserPresenter createFolderChooserPresenter(FolderChooserPresenter.View view, FolderChooserPresenter.Analytics analytics, Lifecycle lifecycle, AccessProcessorState accessProcessorState, AccessibilityErrorDelegate errorDelegate, Context context) {
		EventExecutorFactoryImpl<FolderChooserPresenter> factory = new EventExecutorFactoryImpl<>(lifecycle, accessProcessorState, errorDelegate);
		// Besides its executor factory, the folder chooser gets only the shared data manager.
		return new FolderChooserPresenterImpl(view, factory, analytics, commonDataManager);
	}

	@Override
	public MyTargetAdsPresenter createMyTargetAdsPresenter(MyTargetAdsPresenter.View view, MyTargetAdsPresenter.Analytics analytics, AccessibilityErrorDelegate errorDelegate, ExtendedAccessorComponent accessorComponent, Context context) {
		// No executor factory is built here; the caller's accessor component and error delegate
		// are passed directly.
		return new MyTargetAdsPresenterImpl(view, analytics, errorDelegate, context, accessorComponent);
	}

	@Override
	public WelcomeLoginPresenter createWelcomeLoginPresenter(WelcomeLoginPresenter.View view, Context context) {
		// Like the plate presenters, this takes only the view and the caller's context.
		return new WelcomeLoginPresenterImpl(view, context);
	}

	@Override
	public BottomAppBarPresenter createBottomAppBarPresenter(BottomAppBarPresenter.View view, Lifecycle lifecycle, AccessProcessorState accessProcessorState, AccountSelectionListener listener, AccessibilityErrorDelegate errorDelegate) {
		EventExecutorFactoryImpl<BottomAppBarPresenterImpl> factory = new EventExecutorFactoryImpl<>(lifecycle, accessProcessorState, errorDelegate);
		// The error delegate goes both into the executor factory and directly to the presenter,
		// and the presenter also receives the configuration fetched in the constructor.
		return new BottomAppBarPresenterImpl(listener, view, commonDataManager, factory, errorDelegate, accountManagerWrapper, configuration);
	}

	@Override
	public PaymentsPlatePresenter createPaymentsPlatePresenter(PaymentsPlatePresenter.View view, Context context) {
		// The payments and fines plate presenters need only the view and the caller's context.
		return new PaymentsPlatePresenterImpl(view, context);
	}

	@Override
	public FinesPlatePresenter createFinesPlatePresenter(FinesPlatePresenter.View view, Context context) {
		return new FinesPlatePresenterImpl(view, context);
	}

	@Override
	public FinesPlateWithMapPresenter createFinesPlateWithMapPresenter(FinesPlateWithMapPresenter.View view, Context context) {
		return new FinesPlateWithMapPresenterImpl(view, context);
	}

	@Override
	public NewEmailPopupPresenter createNewEmailPopupPresenter(NewEmailPopupPresenter.View view, Lifecycle lifecycle, AccessProcessorState accessProcessorState, AccessibilityErrorDelegate errorDelegate, BaseMailActivity activity) {
		EventExecutorFactoryImpl<NewEmailPopupPresenterImpl> factory = new EventExecutorFactoryImpl<>(lifecycle, accessProcessorState, errorDelegate);
		// This presenter receives the activity itself instead of a plain Context.
		return new NewEmailPopupPresenterImpl(view, activity, factory);
	}
}
