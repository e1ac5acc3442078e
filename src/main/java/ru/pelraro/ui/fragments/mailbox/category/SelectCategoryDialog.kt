/*
 * Lets the user pick a mail category in a dialog, acting as the View for a presenter that holds
 * the selection logic. onCreate reads the header info and view type from the arguments and builds
 * the presenter. onCreateDialog runs afterwards: it builds the sectioned list and forwards the
 * preselected item, item clicks and cancel to the presenter. The presenter calls back to fill the
 * sections, close with a meta-thread result, or hand off to a confirm dialog for a transaction
 * category.
 */
package ru.pelraro.ui.fragments.mailbox.category

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle

import com.my.mail.R

import java.io.Serializable

import org.jetbrains.annotations.NotNull
import org.jetbrains.annotations.Nullable

import ru.pelraro.config.Configuration
import ru.pelraro.config.ConfigurationRepositoryImpl
import ru.pelraro.logic.content.MailItemTransactionCategory
import ru.pelraro.logic.content.MetaThreadCategory
import ru.pelraro.logic.converter.CategoryViewModelConverter
import ru.pelraro.logic.header.HeaderInfo
import ru.pelraro.ui.RequestCode
import ru.pelraro.ui.dialogs.ResultReceiverDialog
import ru.pelraro.ui.fragments.adapter.SectionedListAdapter
import ru.pelraro.ui.fragments.mailbox.category.SelectCategoryPresenter.View.ViewModel
import ru.pelraro.uikit.dialog.AlertDialog

/**
 * Показывает диалог выбора категории письма
 * Список типов категорий : METATHREAD, TRANSACTION, NO_CATEGORY
 * Внизу есть кнопка отмены
 *
 * При выборе категории TRANSACTION диалог закрывается и показывается диалог подтверждения
 */
internal class SelectCategoryDialog : ResultReceiverDialog(), SelectCategoryPresenter.View {

    private lateinit var mSelectCategoryPresenter: SelectCategoryPresenter
    /**
     * Assigned in onCreateDialog, so showCategories works only after the dialog has been built.
     */
    private lateinit var mSectionedListAdapter: SectionedListAdapter

    private lateinit var viewType: Configuration.CategoryChangeBehavior.ViewType
    private lateinit var headerInfo: HeaderInfo

    override fun onCreate(@Nullable savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context = context
        // When the fragment is not attached, the no-op listener is used, so the presenter gets a
        // listener either way.
        val changedListener = if (context != null) CategoryChangedReporter(context) else EmptyCategoryChangeReporter()
        // The arguments from newInstance must be present, or headerInfo is still unset when the
        // presenter is built below.
        arguments?.let {
            viewType = it.getSerializable("view_type") as Configuration.CategoryChangeBehavior.ViewType
            headerInfo = it.getSerializable("header_info") as HeaderInfo
        }
        val configurationRepository = ConfigurationRepositoryImpl.from(context)
        val behavior = configurationRepository.getConfiguration()
        mSelectCategoryPresenter = SelectCategoryPresenterImpl(this, context, headerInfo, behavior, viewType, changedListener)
    }

    override fun showCategories(cats: Map<ViewModel.Type, List<ViewModel>>) {
        // The meta-thread section is added only when it has items. The second Section argument is
        // true for the transaction section only if a meta-thread section comes before it, and is
        // always true for the no-category section.
        val metathreadCats: List<ViewModel> = cats[ViewModel.Type.METATHREAD] ?: emptyList()
        if (metathreadCats.isNotEmpty()) {
            mSectionedListAdapter.addSection(SectionedListAdapter.Section(CategorySection(context, metathreadCats)))
        }
        mSectionedListAdapter.addSection(SectionedListAdapter.Section(CategorySection(context, cats[ViewModel.Type.TRANSACTION]), metathreadCats.isNotEmpty()))
        mSectionedListAdapter.addSection(SectionedListAdapter.Section(CategorySection(context, cats[ViewModel.Type.NO_CATEGORY]), true))
    }

    /**
     * Dismisses first, then sends RESULT_OK with the chosen meta-thread category, which may be
     * null, under extra_selected_category.
     */
    override fun closeWithResult(category: MetaThreadCategory?) {
        dismissAllowingStateLoss()
        sendResult(Activity.RESULT_OK, createResultIntent(category))
    }

    override fun showConfirmDialog(category: MailItemTransactionCategory?) {
        // The confirm dialog targets the same fragment with CHANGE_CATEGORY_WITH_FILTER. Result
        // code 8500 with the transaction category also goes to the current target.
        // fragmentManager!! requires the fragment to be attached.
        dismissAllowingStateLoss()
        val confirmDlg = ConfirmSelectCategoryDialog.newInstance(headerInfo, category, viewType)
        confirmDlg.setTargetWithCode(targetFragment, RequestCode.CHANGE_CATEGORY_WITH_FILTER)
        confirmDlg.show(fragmentManager!!, "confirm")
        sendResult(8500, createResultIntent(category))

    }

    private fun createResultIntent(category: Serializable?) = Intent().apply { putExtra("extra_selected_category", category) }

    /**
     * Both dismissal paths notify the presenter the same way.
     */
    override fun onDialogDismissed() {
        mSelectCategoryPresenter.onDismissed()
    }

    override fun onConfigChangeCancelled() {
        mSelectCategoryPresenter.onDismissed()
    }

    @NotNull
    override fun onCreateDialog(@Nullable savedInstanceState: Bundle?): Dialog {
        // activity!! requires the fragment to be attached when the dialog is built.
        val context: Context = activity!!
        // The adapter is created before the presenter receives the initial selection, so any
        // showCategories call that follows finds the adapter ready.
        mSectionedListAdapter = createListAdapter(context)
        // hig_cat holds the view model converted from the header's current category. A missing
        // value or one that is not a ViewModel is skipped.
        val preselectedCategory = arguments?.getSerializable("hig_cat") as? ViewModel
        preselectedCategory?.let { mSelectCategoryPresenter.onInitialSelection(it) }
        val builder = AlertDialog.Builder(context, R.style.SelectCategoryDialog)
                .setTitle(R.string.mail_category)
        val dlg = builder
                .setAdapter(mSectionedListAdapter, null).setCancelable(true)
                .setNegativeButton(R.string.cancel, { _, _ -> mSelectCategoryPresenter.onCancelClicked() })
                .create()
        dlg.listView.apply {
            divider = null
            selector = ColorDrawable(Color.TRANSPARENT)
            // Each list position maps to a ViewModel item taken from the adapter, and that item
            // goes to the presenter.
            setOnItemClickListener { _, _, position, _ -> mSelectCategoryPresenter.onCategoryClicked(mSectionedListAdapter.getItem(position) as ViewModel) }
        }

        return dlg.dialog
    }

    private fun createListAdapter(context: Context) = CategoriesSectionedAdapter(context)

    companion object {

        // Packs three things into the arguments: the converted current category, the header info
        // and the view type. putCancelAfterConfigChange is applied to the same bundle before it
        // becomes the fragment's arguments.
        @JvmStatic
        @NotNull
        fun newInstance(headerInfo: HeaderInfo, context: Context, type: Configuration.CategoryChangeBehavior.ViewType): SelectCategoryDialog {
            val dialog = SelectCategoryDialog()
            Bundle().apply {
                putSerializable("hig_cat", CategoryViewModelConverter.convert(headerInfo, context))
                putSerializable("header_info", headerInfo)
                putSerializable("view_type", type)
            }.also { args ->
                dialog.putCancelAfterConfigChange(args)
                dialog.arguments = args
            }
            return dialog
        }
    }
}
