/*
 * Builds a drop-down menu of thread actions as a column of text rows made in code, and passes each
 * tap to the ThreadActionListener given at construction. The constructor builds the rows first, so
 * the listener's canToggleFlag answer and the archive setting are read once, when the window is
 * made; a later change to either needs a new window. Each row closes the window before it runs its
 * action.
 */
package ru.pelraro.ui.fragments.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.my.mail.R;

import ru.pelraro.logic.content.impl.CommonDataManager;

/**
 * The menu that drops down from the header of a thread: flag (when the thread can be flagged),
 * move, spam, archive (when archiving is on) and delete. A choice closes the menu and goes to the
 * listener.
 */
public class ThreadHeaderPopupWindow extends PopupWindow {

    private final Activity activity;
    private final ThreadActionListener listener;

    public ThreadHeaderPopupWindow(Activity activity, ThreadActionListener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
        // The listener is assigned before this line because createContent calls canToggleFlag on
        // it.
        setContentView(createContent());
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.color_bg_popup)));
        // Elevation is 4dp turned into pixels: at density 3 it is 12 px.
        setElevation(4 * activity.getResources().getDisplayMetrics().density);
        // Focusable and touchable outside, so a tap outside the menu or the back key closes it.
        setFocusable(true);
        setOutsideTouchable(true);
    }

    private View createContent() {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        // The flag row appears only when the listener allows it; rows appear top to bottom in the
        // order they are added.
        if (listener.canToggleFlag()) {
            addItem(content, R.string.thread_header_popup_flag, new Runnable() {
                @Override
                public void run() {
                    listener.onToggleFlagAction();
                }
            });
        }
        addItem(content, R.string.ml_menu_move, new Runnable() {
            @Override
            public void run() {
                listener.onMoveAction();
            }
        });
        addItem(content, R.string.spam_folder, new Runnable() {
            @Override
            public void run() {
                listener.onSpamAction();
            }
        });
        // The archive row depends on the data manager's setting for this activity.
        if (CommonDataManager.from(activity).isArchiveAvailable()) {
            addItem(content, R.string.archive, new Runnable() {
                @Override
                public void run() {
                    listener.onArchiveAction();
                }
            });
        }
        addItem(content, R.string.ml_menu_delete, new Runnable() {
            @Override
            public void run() {
                listener.onDeleteAction();
            }
        });
        return content;
    }

    private void addItem(LinearLayout content, @StringRes int title, final Runnable action) {
        float density = activity.getResources().getDisplayMetrics().density;
        TextView item = new TextView(activity);
        item.setText(title);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        item.setTextColor(ContextCompat.getColor(activity, R.color.color_text));
        item.setGravity(Gravity.CENTER_VERTICAL);
        // Rows are at least 48dp high and 160dp wide, for example 144 by 480 px at density 3, with
        // 16dp of padding at each side.
        item.setMinHeight(Math.round(48 * density));
        item.setMinWidth(Math.round(160 * density));
        int padding = Math.round(16 * density);
        item.setPadding(padding, 0, padding, 0);
        item.setBackgroundResource(R.drawable.selectable_item_bg_borderless);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing comes before the action, so the menu is already gone if the action
                // opens another window.
                dismiss();
                action.run();
            }
        });
        // Each row fills the column's width, so all rows become as wide as the widest one and
        // highlight across the whole menu.
        content.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
