/*
 * Declares one creation method per presenter type. Each method takes the view the presenter drives
 * plus that presenter's collaborators, so callers obtain presenters without constructing them, and
 * an implementation decides how they are built. Many methods share the trio Lifecycle,
 * AccessProcessorState and AccessibilityErrorDelegate. The plate presenters share
 * PlatePresenter.InfoProvider and a Context.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;

import ru.pelraro.accessevent.AccessProcessorState;
import ru.pelraro.accessevent.ExtendedAccessorComponent;
import ru.pelraro.accessevent.Lifecycle;
import ru.pelraro.logic.content.AccessibilityErrorDelegate;
import ru.pelraro.ui.AccountSelectionListener;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.account.AccountChooserPresenter;
import ru.pelraro.ui.account.label.AccountLabelPresenter;
import ru.pelraro.ui.auth.welcome.WelcomeLoginPresenter;
import ru.pelraro.ui.bonus.presenter.BonusListPresenter;
import ru.pelraro.ui.bonus.presenter.BonusSectionPresenter;
import ru.pelraro.ui.cloud.presenter.CloudSectionPresenter;
import ru.pelraro.ui.emailpopup.NewEmailPopupPresenter;
import ru.pelraro.ui.folder.presenter.FolderChooserPresenter;
import ru.pelraro.ui.fragments.mailbox.newmail.filepicker.FilePickerPresenter;
import ru.pelraro.ui.fragments.mailbox.newmail.filepicker.Navigator;
import ru.pelraro.ui.fragments.mailbox.plates.PlatePresenter;
import ru.pelraro.ui.fragments.mailbox.plates.abandonedCart.AbandonedCartViewPresenter;
import ru.pelraro.ui.fragments.mailbox.plates.fines.FinesViewPresenter;
import ru.pelraro.ui.fragments.mailbox.plates.mailslist.fines.FinesPlatePresenter;
import ru.pelraro.ui.fragments.mailbox.plates.mailslist.fines.FinesPlateWithMapPresenter;
import ru.pelraro.ui.fragments.mailbox.plates.mailslist.payments.PaymentsPlatePresenter;
import ru.pelraro.ui.fragments.mailbox.plates.mobilesPayment.MobilesPaymentViewPresenter;
import ru.pelraro.ui.fragments.mailbox.plates.receipt.ReceiptViewPresenter;
import ru.pelraro.ui.fragments.tutorial.MailsTutorialPresenter;
import ru.pelraro.ui.fragments.tutorial.QuickActionsTutorialProvider;
import ru.pelraro.ui.fragments.tutorial.editmode.EditModeTutorialProvider;
import ru.pelraro.ui.mytarget.presenter.MyTargetAdsPresenter;
import ru.pelraro.ui.presenter.BottomAppBarPresenter;

public interface PresenterFactory {
        /**
         * The receipt presenter takes its own ReceiptViewPresenter.ReceiptInfoProvider, while the
         * mobiles payment, fines and abandoned cart presenters take the shared
         * PlatePresenter.InfoProvider.
         */
        ReceiptViewPresenter createReceiptViewPresenter(ReceiptViewPresenter.View view, ReceiptViewPresenter.ReceiptInfoProvider receiptInfoProvider, Context context);

        MobilesPaymentViewPresenter createMobilesPaymentViewPresenter(MobilesPaymentViewPresenter.View view, PlatePresenter.InfoProvider infoProvider, Context context);

        FinesViewPresenter createFinesViewPresenter(FinesViewPresenter.View view, PlatePresenter.InfoProvider infoProvider, Context context);

        /**
         * The two fines plate variants, with and without a map, take only their own view type and
         * a Context.
         */
        FinesPlateWithMapPresenter createFinesPlateWithMapPresenter(FinesPlateWithMapPresenter.View view, Context context);

         FinesPlatePresenter createFinesPlatePresenter(FinesPlatePresenter.View view, Context context);

        PaymentsPlatePresenter createPaymentsPlatePresenter(PaymentsPlatePresenter.View view, Context context);

        /**
         * Takes no Context; navigation, permission validation and edit-state data arrive as
         * separate collaborators.
         */
        FilePickerPresenter createFilePickerPresenter(Navigator navigator,
                              FilePickerPresenter.View view,
                              FilePickerPresenter.PermissionValidator permissionValidator,
                              FilePickerPresenter.EditStateInfoProvider editStateData);

        /**
         * Combines an analytics delegate with the access trio and a Context; the cloud section and
         * folder chooser methods take the same set with their own view and analytics types.
         */
        BonusSectionPresenter createBonusSectionPresenter(BonusSectionPresenter.View view, BonusSectionPresenter.Analytics analytics, Lifecycle lifecycle, AccessProcessorState processorState, AccessibilityErrorDelegate accessibilityErrorDelegate,
                                Context context);

         BonusListPresenter createBonusListPresenter(BonusListPresenter.View view, Context context);

         WelcomeLoginPresenter createWelcomeLoginPresenter(WelcomeLoginPresenter.View view, Context context);

        /**
         * Takes a BaseMailActivity in place of a plain Context.
         */
        NewEmailPopupPresenter createNewEmailPopupPresenter(NewEmailPopupPresenter.View view, Lifecycle lifecycle,
                                 AccessProcessorState processorState,
                                 AccessibilityErrorDelegate accessibilityErrorDelegate,
                                 BaseMailActivity activity);

        /**
         * Takes the access trio and an AccountSelectionListener but no Context; the account
         * chooser method takes the same listener together with a Context.
         */
        BottomAppBarPresenter createBottomAppBarPresenter(BottomAppBarPresenter.View view, Lifecycle lifecycle,
                                AccessProcessorState processorState, AccountSelectionListener accountSelectionListener,
                                AccessibilityErrorDelegate accessibilityErrorDelegate);

        /**
         * Takes an ExtendedAccessorComponent directly instead of Lifecycle and
         * AccessProcessorState.
         */
        MyTargetAdsPresenter createMyTargetAdsPresenter(MyTargetAdsPresenter.View view, MyTargetAdsPresenter.Analytics analyticsDelegate,
                               AccessibilityErrorDelegate accessErrorDelegate, ExtendedAccessorComponent mAccessorComponent,
                               Context context);

         /**
          * Takes only the view and the access trio, with no Context.
          */
         AccountLabelPresenter createAccountLabelPresenter(AccountLabelPresenter.View view, Lifecycle lifecycle,
                                 AccessProcessorState processorState,
                                 AccessibilityErrorDelegate accessibilityErrorDelegate);

        AccountChooserPresenter createAccountChooserPresenter(AccountChooserPresenter.View view, AccountSelectionListener mAccountSelectionListener, Lifecycle lifecycle,
                                  AccessProcessorState processorState, AccessibilityErrorDelegate accessibilityErrorDelegate,
                                  Context context);

        CloudSectionPresenter createCloudSectionPresenter(CloudSectionPresenter.View view, CloudSectionPresenter.Analytics analyticsDelegate,
                                Lifecycle lifecycle, AccessProcessorState processorState, AccessibilityErrorDelegate accessibilityErrorDelegate,
                                Context context);

        FolderChooserPresenter createFolderChooserPresenter(FolderChooserPresenter.View view, FolderChooserPresenter.Analytics  analytics,
                Lifecycle lifecycle, AccessProcessorState processorState, AccessibilityErrorDelegate accessibilityErrorDelegate, Context context);

        AbandonedCartViewPresenter createAbandonedCartViewPresenter(AbandonedCartViewPresenter.View view, PlatePresenter.InfoProvider infoProvider, Context context);

        /**
         * Takes two tutorial providers besides the view, and no Context or access trio.
         */
        MailsTutorialPresenter createMailsTutorialPresenter(MailsTutorialPresenter.View view,
                                 EditModeTutorialProvider selectionTutorialProvider,
                                 QuickActionsTutorialProvider tutorialProvider);
}
