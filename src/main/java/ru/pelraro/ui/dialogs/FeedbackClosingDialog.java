/*
 * Supplies a base closing dialog with the app-name title and a cancel-confirmation message;
 * confirming finishes the host activity, and declining does nothing.
 */
package ru.pelraro.ui.dialogs;

import com.my.mail.R;

public class FeedbackClosingDialog extends BaseClosingDialog {

    @Override
    void onPositiveClick() {
        getActivity().finish();
    }

    @Override
    void onNegativeClick() {
    }

    @Override
    int getTitleResId() {
        return R.string.app_name;
    }

    @Override
    int getMessageResId() {
        return R.string.mailbox_create_new_cancel_confirm;
    }
}
