/*
 * Builds the main text, confirmation text, button label, icon and colour for the confirmation
 * shown after a mail's category changes. A null category produces the removal variant, with the
 * no-category icon and color_icon. Otherwise the texts name the category through its transaction
 * info, whose icon and colour are also used. Both variants name the sender by display name, or by
 * email when the name is empty. The resulting objects are immutable.
 */
package ru.pelraro.ui.fragments.mailbox.category;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.my.mail.R;

import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.content.ParsedAddress;
import ru.pelraro.logic.header.HeaderInfo;

public class CategoryConfirmationViewModelConverter {

    /**
     * A null category means the category was removed. The context must resolve the string
     * resources and fill in their format arguments.
     */
    public static CategoryConfirmationViewModel convert(@Nullable MailItemTransactionCategory category, HeaderInfo headerInfo, Context context) {
        String senderName = getSenderName(headerInfo);
        if (category == null) {
            return new CategoryConfirmationViewModelImpl(context.getString(R.string.mail_category_deleted,
                    senderName),
                    context.getString(R.string.mail_category_remove_filter_confirm,
                            senderName),
                    context.getString(R.string.mail_category_remove_filter_confirm_ok),
                    R.drawable.ic_category_no_category,
                    R.color.color_icon);
        } else {
            MailItemTransactionCategory.TransactionInfo transactionInfo = category.getTransactionInfo();
            // A non-null category without transaction info throws IllegalStateException instead of
            // producing a partial model.
            if (transactionInfo == null) {
                throw new IllegalStateException("null transaction info");
            }
            // The title resource is resolved once so that the same category name appears in both
            // the main text and the confirmation text.
            String categoryName = context.getString(transactionInfo.getTitleRes());

            return new CategoryConfirmationViewModelImpl(context.getString(R.string.mail_category_added,
                    categoryName),
                    context.getString(R.string.category_change_confirm,
                            senderName,
                            categoryName),
                    context.getString(R.string.add_filter_mark_all),
                    transactionInfo.getIconRes(),
                    transactionInfo.getColorRes());
        }
    }

    /**
     * The From header is parsed here. If the parsed name is null or empty, the email part is
     * returned instead.
     */
    private static String getSenderName(HeaderInfo headerInfo) {
        ParsedAddress parsedAddress = new ParsedAddress(headerInfo.getFrom());
        return TextUtils.isEmpty(parsedAddress.getName()) ? parsedAddress.getEmail() : parsedAddress.getName();
    }

    /**
     * Holds values fixed at construction; it has no setters.
     */
    private static class CategoryConfirmationViewModelImpl implements CategoryConfirmationViewModel {

        private final String mMainText;
        private final String mConfirmText;
        private final String mButtonText;
        /**
         * This is a drawable resource id. mColorRes below is a colour resource id, not a resolved
         * colour value.
         */
        private final int mIconResId;
        private final int mColorRes;

        private CategoryConfirmationViewModelImpl(String title, String confirmText, String buttonText, @DrawableRes int iconResId, @ColorRes int colorRes) {
            mMainText = title;
            mConfirmText = confirmText;
            mButtonText = buttonText;
            mIconResId = iconResId;
            mColorRes = colorRes;
        }

        @Override
        public String getMainText() {
            return mMainText;
        }

        @Override
        public String getConfirmationText() {
            return mConfirmText;
        }

        @Override
        public String getButtonText() {
            return mButtonText;
        }

        @Override
        public int getDrawableResId() {
            return mIconResId;
        }

        @Override
        public int getColorRes() {
            return mColorRes;
        }
    }
}
