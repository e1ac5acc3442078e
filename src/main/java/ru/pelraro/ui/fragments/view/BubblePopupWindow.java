/*
 * Builds a vertical popup for one address: a header showing its email, then four rows. Tapping a
 * row closes the popup and calls the matching BubbleActionsListener method with that email. All
 * content is made in the constructor from the AddressViewModel it is given, so the caller only has
 * to place and show the window.
 */
package ru.pelraro.ui.fragments.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.my.mail.R;

/**
 * The menu of an address in a read mail (a long tap on its bubble): the full address, then
 * copy it, write to it, find its mails and mute or unmute it. A choice closes the menu and goes
 * to the listener.
 */
public class BubblePopupWindow extends PopupWindow {

    private final Activity activity;
    private final AddressViewModel address;
    private final BubbleActionsListener listener;

    public BubblePopupWindow(Activity activity, AddressViewModel address, BubbleActionsListener listener) {
        super(activity);
        this.activity = activity;
        this.address = address;
        this.listener = listener;
        setContentView(createContent());
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.color_bg_popup)));
        // 4 dp of elevation, converted to pixels.
        setElevation(4 * activity.getResources().getDisplayMetrics().density);
        // Focusable and taking outside touches, so the back key or a tap outside the content
        // closes the menu.
        setFocusable(true);
        setOutsideTouchable(true);
    }

    private View createContent() {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        // Content is passed only for its layout params; false keeps the header unattached, so the
        // addView below adds it exactly once.
        TextView header = (TextView) LayoutInflater.from(activity).inflate(R.layout.bubble_popup, content, false);
        header.setText(address.getEmail());
        content.addView(header);
        // Email and mute state are read once, here; the row actions use these captured values even
        // if the address changes while the menu is open.
        final String email = address.getEmail();
        addItem(content, R.string.action_email_copy, new Runnable() {
            @Override
            public void run() {
                listener.copyEmailAddress(email);
            }
        });
        addItem(content, R.string.action_email_send, new Runnable() {
            @Override
            public void run() {
                listener.sendEmailTo(email);
            }
        });
        addItem(content, R.string.action_email_find, new Runnable() {
            @Override
            public void run() {
                listener.searchMailsFrom(email);
            }
        });
        // The label shows the opposite of the current state: a muted contact is offered Unmute.
        final boolean muted = address.isMuted();
        addItem(content, muted ? R.string.rw_menu_unmute : R.string.rw_menu_mute, new Runnable() {
            @Override
            public void run() {
                // !muted is the isContactUnmuted flag: an unmuted contact gives true and asks the
                // listener to mute it, a muted one gives false and asks to unmute it.
                listener.changeContactMuteState(email, !muted);
            }
        });
        return content;
    }

    /**
     * Adds one full-width tappable row with 16 sp text, at least 48 dp high and with 12 dp side
     * padding; rows appear in the order they are added.
     */
    private void addItem(LinearLayout content, @StringRes int title, final Runnable action) {
        float density = activity.getResources().getDisplayMetrics().density;
        TextView item = new TextView(activity);
        item.setText(title);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        item.setTextColor(ContextCompat.getColor(activity, R.color.color_text));
        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setMinHeight(Math.round(48 * density));
        int padding = Math.round(12 * density);
        item.setPadding(padding, 0, padding, 0);
        item.setBackgroundResource(R.drawable.selectable_item_bg_borderless);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before the action runs, so it is already gone when the
                // listener reacts, for example by opening another screen.
                dismiss();
                action.run();
            }
        });
        content.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public interface BubbleActionsListener {
        void copyEmailAddress(String email);

        void sendEmailTo(String email);

        void searchMailsFrom(String email);

        /**
         * isContactUnmuted tells the contact's current state: true mutes an unmuted contact, false
         * unmutes a muted one.
         */
        void changeContactMuteState(String contactEmail, boolean isContactUnmuted);
    }
}
