/*
 * Row model for one category choice, built by one of three factories: from a transaction category,
 * from a metathread category, or as "no category". Each model stores an icon resource, a title
 * resource, a tint already resolved to a colour value, a type, and at most one source object. The
 * highlight flag is the only state meant to change after creation. Equality depends only on the
 * title resource and the type.
 */
package ru.pelraro.ui.fragments.mailbox.category;

import android.content.Context;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.my.mail.R;

import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.content.MetaThreadCategory;

public class CategoryViewModel implements SelectCategoryPresenter.View.ViewModel {

    @DrawableRes
    private int mResId;
    @ColorInt
    private int mTintColor;
    @StringRes
    private int mName;
    private boolean mIsHighLighted;
    private SelectCategoryPresenter.View.ViewModel.Type mType;
    private MetaThreadCategory mMetaThread;
    private MailItemTransactionCategory mTransactionCategory;

    /**
     * The constructor is private so that only the factories pair each type with its matching
     * source object.
     */
    private CategoryViewModel(int resId,
                              int name,
                              @ColorInt int tintColor,
                              SelectCategoryPresenter.View.ViewModel.Type type,
                              @Nullable MetaThreadCategory metaThreadCategory,
                              @Nullable MailItemTransactionCategory transactionCategory) {
        mResId = resId;
        mName = name;
        mTintColor = tintColor;
        mType = type;
        mMetaThread = metaThreadCategory;
        mTransactionCategory = transactionCategory;
    }

    public static CategoryViewModel from(@NonNull MailItemTransactionCategory transactionCategory, @NonNull MailItemTransactionCategory.TransactionInfo transactionInfo, Context context) {
        // The colour resource is resolved to an actual colour value at creation, so
        // getIconTintColor returns a colour, not a resource id.
        return new CategoryViewModel(transactionInfo.getIconRes(),
                transactionInfo.getTitleRes(),
                context.getResources().getColor(transactionInfo.getColorRes()),
                SelectCategoryPresenter.View.ViewModel.Type.TRANSACTION, null, transactionCategory);
    }

    public static CategoryViewModel from(@NonNull MetaThreadCategory category, Context context) {
        MetaThreadCategory.CategoryInfo categoryInfo = category.getCategoryInfo();
        int tintColor = context.getResources().getColor(categoryInfo.getColorResId());
        return new CategoryViewModel(categoryInfo.getIconResId(),
                categoryInfo.getTitleResId(),
                tintColor,
                SelectCategoryPresenter.View.ViewModel.Type.METATHREAD, category, null);
    }

    /**
     * Both source references are null here, so getMetaThread and getTransactionCategory return
     * null for this model.
     */
    public static CategoryViewModel noCategory(Context context) {
        return new CategoryViewModel(R.drawable.ic_category_no_category,
                R.string.no_category,
                context.getResources().getColor(R.color.color_icon),
                Type.NO_CATEGORY, null, null);
    }

    @Override
    public int getIcon() {
        return mResId;
    }

    @Override
    public int getIconTintColor() {
        return mTintColor;
    }

    @Override
    public int getName() {
        return mName;
    }

    @Override
    public Type getType() {
        return mType;
    }

    /**
     * The highlight is not part of equals or hashCode, so toggling it does not change the model's
     * identity in hashed collections.
     */
    public void setHighlighted(boolean highlighted) {
        mIsHighLighted = highlighted;
    }

    @Override
    public boolean isHighlighted() {
        return mIsHighLighted;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CategoryViewModel that = (CategoryViewModel) o;
        // Icon, tint and source objects are ignored here. Two models with the same title resource
        // and type are equal even if they wrap different source objects.
        return mName == that.mName && mType == that.mType;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals. Every factory passes a non-null type, so
        // mType.hashCode() does not fail.
        return 31 * mName + mType.hashCode();
    }

    /**
     * Non-null only when the model was built from a MetaThreadCategory.
     */
    public MetaThreadCategory getMetaThread() {
        return mMetaThread;
    }

    public MailItemTransactionCategory getTransactionCategory() {
        return mTransactionCategory;
    }
}
