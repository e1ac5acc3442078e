/*
 * Inserts a footer view into a mail footer container by wrapping it in a vertical LinearLayout
 * together with divider views. Default builds the wrapper and adds a divider above the first
 * footer only, then the footer, then a divider below. It then inserts the wrapper at footerIndex
 * in the configuration's container and asks the configuration to update its padding. BlankFrame
 * follows the same sequence with a blank divider layout and leaves the footer itself out of the
 * wrapper.
 */
package ru.pelraro.ui.fragments.mailbox;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.my.mail.R;

public interface AddFooterComponentDelegate<T extends MailFooterConfiguration> {

    interface DelegateProvider<T extends MailFooterConfiguration> {

        AddFooterComponentDelegate<T> getDelegate();
    }

    void addFooter(T configuration, View footer, int footerIndex);

    class Default<T extends MailFooterConfiguration> implements AddFooterComponentDelegate<T> {

        @Override
        public void addFooter(T configuration, View footer, int footerIndex) {
            // A null footer adds nothing. For index 0 the wrapper holds divider, footer, divider;
            // for index 2 it holds footer, divider.
            if (footer != null) {
                LinearLayout wrapper = createWrapper(footer);
                if (footerIndex == 0) {
                    addDivider(footer, wrapper);
                }
                attachContent(footer, wrapper);
                addDivider(footer, wrapper);
                addLayoutToParent(configuration, wrapper, footerIndex);
            }
        }

        @NonNull
        protected LinearLayout createWrapper(View footer) {
            LinearLayout layout = new LinearLayout(footer.getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            return layout;
        }

        protected void addLayoutToParent(T configuration, LinearLayout layout, int footerIndex) {
            // footerIndex is used directly as the child position in the container.
            configuration.getContainer().addView(layout, footerIndex);
            configuration.updatePadding();
        }

        protected void attachContent(View footer, LinearLayout wrapper) {
            wrapper.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
            wrapper.addView(footer);
        }

        protected void addDivider(View footer, LinearLayout footerParentLayout) {
            // Besides adding the divider, this resets the footer's own layout params to full width
            // and wrapped height. It does so even in BlankFrame, where the footer is never
            // attached.
            footer.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
            // The divider is inflated with no parent, so its layout params are set explicitly,
            // using the divider_primary dimension as its height.
            View divider = LayoutInflater.from(footer.getContext()).inflate(getLayoutRes(), null);
            int height = footer.getContext().getResources().getDimensionPixelSize(R.dimen.divider_primary);
            divider.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, height));
            footerParentLayout.addView(divider);
        }

        @LayoutRes
        protected int getLayoutRes() {
            return R.layout.footer_divider;
        }
    }

    class BlankFrame<T extends MailFooterConfiguration> extends Default<T> {

        @Override
        protected int getLayoutRes() {
            return R.layout.footer_divider_blank;
        }

        @Override
        protected void attachContent(View footer, LinearLayout wrapper) {
        }
    }

}
