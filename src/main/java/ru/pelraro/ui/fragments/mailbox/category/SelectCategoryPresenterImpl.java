/*
 * Drives the category picker for one mail message: it builds grouped view models, applies the
 * picked category and logs analytics. onInitialSelection stores the initial selection and sends
 * the view a map of meta-thread, transaction and no-category lists, highlighting the entry equal
 * to that selection. onCategoryClicked dispatches by type; meta-thread picks are applied and
 * closed at once, while transaction and no-category picks either go to a confirmation dialog when
 * the configuration allows swipe or are written through CommonDataManager and passed to the
 * listener. The cancelled flag set by clicks and by onCancelClicked decides what onDismissed logs.
 */
package ru.pelraro.ui.fragments.mailbox.category;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.analytics.LogEvaluator;
import ru.pelraro.config.Configuration;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.content.MetaThreadCategory;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.IsMetaThreadsEnabledForCurrentAccountEvaluator;
import ru.pelraro.logic.converter.CategoryViewModelConverter;
import ru.pelraro.logic.header.HeaderInfo;

public class SelectCategoryPresenterImpl implements SelectCategoryPresenter {

    /**
     * Notified right after a category is written here; the swipe-allowed transaction and
     * no-category paths show the confirm dialog and do not notify it.
     */
    private final SelectCategoryPresenter.CategoryChangedListener listener;
    private final Configuration.CategoryChangeBehavior.ViewType viewType;
    private SelectCategoryPresenter.View view;
    /**
     * Read once in the constructor; its isSwipeAllowed flag chooses between confirming and
     * applying directly, and its category list supplies the transaction entries.
     */
    private Configuration.CategoryChangeBehavior changeBehavior;
    private Context context;
    private HeaderInfo headerInfo;
    /**
     * Compared by equals with each built model; null until onInitialSelection, so nothing is
     * highlighted before it.
     */
    private SelectCategoryPresenter.View.ViewModel selectedModel;

    public SelectCategoryPresenterImpl(@NonNull final View view,
                                       Context context, HeaderInfo headerInfo,
                                       Configuration configuration,
                                       Configuration.CategoryChangeBehavior.ViewType viewType,
                                       CategoryChangedListener listener) {
        this.view = view;
        this.context = context;
        this.headerInfo = headerInfo;
        this.changeBehavior = configuration.getCategoryChangeBehavior();
        this.viewType = viewType;
        this.listener = listener;
    }

    @Override
    public void onInitialSelection(@NonNull View.ViewModel initialCategory) {
        selectedModel = initialCategory;
        this.view.showCategories(buildViewModels());
    }

    /**
     * Built afresh on each call; a HashMap keeps no order between the three groups, so placing
     * them is up to the view, keyed by type.
     */
    private HashMap<View.ViewModel.Type, List<View.ViewModel>> buildViewModels() {
        HashMap<View.ViewModel.Type, List<View.ViewModel>> viewModels = new HashMap<>();
        viewModels.put(View.ViewModel.Type.METATHREAD, getMetaThreadModels());
        viewModels.put(View.ViewModel.Type.TRANSACTION, getTransactionModels());
        viewModels.put(View.ViewModel.Type.NO_CATEGORY, Collections.<View.ViewModel>
                singletonList(createNoCategoryModel()));
        return viewModels;
    }

    private View.ViewModel createNoCategoryModel() {
        CategoryViewModel noCategory = CategoryViewModel.noCategory(context);
        highlightIfSelected(noCategory);
        return noCategory;
    }

    private List<View.ViewModel> getTransactionModels() {
        List<MailItemTransactionCategory> categories = changeBehavior.getCategories();

        ArrayList<View.ViewModel> viewModels = new ArrayList<>();
        // Categories without transaction info are skipped, so the list can be shorter than the
        // configured one or empty.
        for (MailItemTransactionCategory category : categories) {
            final MailItemTransactionCategory.TransactionInfo transactionInfo = category.getTransactionInfo();
            if (transactionInfo != null) {
                CategoryViewModel model = CategoryViewModel.from(category, transactionInfo, context);
                highlightIfSelected(model);
                viewModels.add(model);
            }
        }

        return viewModels;
    }

    private void highlightIfSelected(CategoryViewModel categoryViewModel) {
        // Only ever turns highlighting on, so a model that is not selected keeps whatever state
        // CategoryViewModel gave it.
        boolean selected = categoryViewModel.equals(selectedModel);
        if (selected) {
            categoryViewModel.setHighlighted(selected);
        }
    }

    private List<View.ViewModel> getMetaThreadModels() {
        // These ids fix both which meta-thread categories can be shown and their order; an id that
        // MetaThreadCategory.from does not resolve, or that is not available for the context, is
        // dropped.
        List<Long> categories = Arrays.asList(500013L, 500011L, 500012L);

        Set<MetaThreadCategory> availableCategories = MetaThreadCategory.getAvailableCategories(context);

        ArrayList<View.ViewModel> viewModels = new ArrayList<>();
        for (Long id : categories) {
            MetaThreadCategory category = MetaThreadCategory.from(id);
            if (category != null && availableCategories.contains(category)) {
                CategoryViewModel model = CategoryViewModel.from(category, context);
                highlightIfSelected(model);
                viewModels.add(model);
            }
        }

        return viewModels;
    }

    @Override
    public void onCategoryClicked(@NonNull View.ViewModel viewModel) {
        // Any click counts as a non-cancel, so onDismissed later logs "ok" and, since isResolved
        // is then true, skips its own event.
        cancelled = false;
        CategoryViewModel model = (CategoryViewModel) viewModel;
        switch (viewModel.getType()) {
            case METATHREAD:
                applyMetaThreadCategory(model.getMetaThread());
                break;
            case TRANSACTION:
                applyTransactionCategory(model.getTransactionCategory());
                break;
            case NO_CATEGORY:
                clearCategory();
                break;
            default:
                throw new IllegalStateException("wrong cat");

        }
    }

    private void clearCategory() {
        // With swipe allowed the null category goes to the confirm dialog, which then reports a
        // removal; otherwise the view closes, the stored category is dropped, the pick is logged
        // as "no_category" and the listener is told.
        if (changeBehavior.isSwipeAllowed()) {
            view.showConfirmDialog((MailItemTransactionCategory) null);
        } else {
            view.closeWithResult((MetaThreadCategory) null);
            CommonDataManager.getInstance(context).dropMailCategory(headerInfo.getMailMessageId(), false);
            logAddCategory("no_category");
            listener.onCategoryRemoved();
        }
    }

    private void applyTransactionCategory(MailItemTransactionCategory category) {
        // Either branch ends in logAddCategory, so the pick is logged even while it still awaits
        // confirmation.
        if(changeBehavior.isSwipeAllowed()) {
            view.showConfirmDialog(category);
        } else {
            CommonDataManager.getInstance(context).updateTransactionCategory(category, headerInfo.getMailMessageId(), false);
            view.closeWithResult((MetaThreadCategory) null);
            listener.onTransactionCategoryChanged(category);
        }
        logAddCategory(category.toString());
    }

    private void applyMetaThreadCategory(MetaThreadCategory category) {
        // Meta-thread picks never ask for confirmation; the swipe flag is only passed on to
        // changeMetaThread.
        view.closeWithResult(category);
        CommonDataManager.getInstance(context).changeMetaThread(
                category.getCategoryInfo().getId(),
                headerInfo.getMailMessageId(),
                changeBehavior.isSwipeAllowed());
        listener.onMetaThreadCategoryChanged(category);
        logAddCategory(category.toString());
    }

    @Keep
    public CategoryViewModel getCurrentCategory() {
        // Rebuilt from the header info on each call, so the analytics "type" reflects the header
        // as it stands, not the clicked model.
        return CategoryViewModelConverter.convert(headerInfo, context);
    }

    @Override
    public void onCancelClicked() {
        // Marks an explicit cancel so onDismissed logs "cancel"; a dismissal with neither this nor
        // a click logs "void".
        cancelled = true;
    }

    /**
     * Null until the first click or cancel; whichever of those happens last decides its value.
     */
    private Boolean cancelled;

    @Override
    @Analytics
    public void onDismissed() {
        final Context context = getContext();

        Map<String, String> params = new LinkedHashMap<>();

        DismissActionEvaluator dismissActionEvaluator = new DismissActionEvaluator(isCancelled());
        params.put("action", String.valueOf(dismissActionEvaluator.evaluate("")));
        // Each check below can only turn reported on; once the dismiss evaluator is resolved, the
        // profile is missing or the plate-type evaluator is active, the event is skipped, as it is
        // for a DummyContext.
        boolean reported = dismissActionEvaluator.isResolved();

        params.put("view_type", String.valueOf(getViewType()));

        IsMetaThreadsEnabledForCurrentAccountEvaluator configurationEvaluator = new IsMetaThreadsEnabledForCurrentAccountEvaluator(getContext());
        params.put("metathreads", String.valueOf(configurationEvaluator.evaluate("")));
        if (reported || configurationEvaluator.isProfileNull()) {
            reported = true;
        }

        ChangeCategoryPlateTypeEvaluator changeCategoryPlateTypeEvaluator = new ChangeCategoryPlateTypeEvaluator(getCurrentCategory());
        params.put("type", String.valueOf(changeCategoryPlateTypeEvaluator.evaluate("")));
        if (reported || changeCategoryPlateTypeEvaluator.isActive()) {
            reported = true;
        }

        if (!(context instanceof DummyContext) && !reported) {
            AnalyticsLogger.from(context).logEvent("AddCategoryAlert_Action", params);
        }

    }

    @Keep
    public Context getContext() {
        return context;
    }

    @Keep
    public Boolean isCancelled() {
        return cancelled;
    }

    @Analytics
    private void logAddCategory(final @Analytics.Param String categoryName) {

        // Same parameters as onDismissed with action fixed to "add" plus the category name; no
        // dismiss evaluator is involved, so only a missing profile, an active plate-type evaluator
        // or a DummyContext stops the event.
        final Context context = getContext();

        Map<String, String> params = new LinkedHashMap<>();

        boolean reported = false;

        params.put("action", String.valueOf("add"));
        params.put("view_type", String.valueOf(getViewType()));

        IsMetaThreadsEnabledForCurrentAccountEvaluator configurationEvaluator = new IsMetaThreadsEnabledForCurrentAccountEvaluator(getContext());
        params.put("metathreads", String.valueOf(configurationEvaluator.evaluate("")));
        if (reported || configurationEvaluator.isProfileNull()) {
            reported = true;
        }

        ChangeCategoryPlateTypeEvaluator changeCategoryPlateTypeEvaluator = new ChangeCategoryPlateTypeEvaluator(getCurrentCategory());
        params.put("type", String.valueOf(changeCategoryPlateTypeEvaluator.evaluate("")));
        if (reported || changeCategoryPlateTypeEvaluator.isActive()) {
            reported = true;
        }

        // Example: clearing without swipe passes "no_category"; other picks pass
        // category.toString().
        params.put("category", String.valueOf(categoryName));

        if (!(context instanceof DummyContext) && !reported) {
            AnalyticsLogger.from(context).logEvent("AddCategoryAlert_Action", params);
        }

    }

    /**
     * Maps the presenter's flag to "void", "cancel" or "ok"; isResolved is true only for "ok",
     * which makes onDismissed skip logging after a click.
     */
    static class DismissActionEvaluator implements LogEvaluator<String> {

        private Boolean cancelled;

        public DismissActionEvaluator(Boolean cancelled) {
            this.cancelled = cancelled;
        }

        @Override
        public String evaluate(String defaultValue) {
            if (cancelled == null) {
                return "void";
            }
            return cancelled ? "cancel" : "ok";
        }

        public boolean isResolved() {
            return cancelled != null && !cancelled;
        }
    }

    @Keep
    public Configuration.CategoryChangeBehavior.ViewType getViewType() {
        return viewType;
    }
}
