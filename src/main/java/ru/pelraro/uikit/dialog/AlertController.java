/*
 * Collects a dialog's content in fields, builds a vertical layout for it in installContent and
 * keeps the built views in step with the fields through refresh. Setters store their value and
 * call refresh, which does nothing before installContent, so content may be set before or after
 * building. setCustomTitle and setView are read only by installContent and take effect only when
 * called before it. AlertParams carries a builder's values, and apply copies them into a
 * controller, wiring the list and its clicks through setAdapter and setListListeners.
 */
package ru.pelraro.uikit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * Lays out the ui-kit's own alert dialog: title with icon (or a custom title), message, list,
 * custom view and up to three buttons. The content is built in code once the dialog is created.
 */
public class AlertController {

    private final Context context;
    private final Dialog dialog;

    private CharSequence title;
    private View customTitleView;
    private CharSequence message;
    private Drawable icon;
    private int iconId;
    private View view;
    private ListAdapter adapter;
    /**
     * Position to check once the adapter is shown; -1 checks nothing.
     */
    private int checkedItem = -1;
    /**
     * Per-position checked states for multiple choice; positions past its end are left unchecked.
     */
    private boolean[] checkedItems;
    private int listChoiceMode = ListView.CHOICE_MODE_NONE;
    private AdapterView.OnItemClickListener onItemClickListener;
    private AdapterView.OnItemSelectedListener onItemSelectedListener;

    /**
     * All three button arrays are indexed by indexOf: 0 positive, 1 negative, 2 neutral.
     */
    private final CharSequence[] buttonTexts = new CharSequence[3];
    private final DialogInterface.OnClickListener[] buttonListeners = new DialogInterface.OnClickListener[3];
    /**
     * Filled by installContent; every slot is null before that.
     */
    private final Button[] buttons = new Button[3];

    private TextView titleView;
    private ImageView iconView;
    private TextView messageView;
    private ListView listView;
    /**
     * Set at the end of installContent; refresh and the list setters touch views only after that.
     */
    private boolean installed;

    public AlertController(Context context, Dialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }

    /**
     * Builds the dialog's content view from what has been set so far.
     */
    public void installContent() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // 24 dp converted to pixels and truncated: at density 2.0 it is 48 px, giving the message
        // 24 px of top padding and the button bar 16 px of vertical padding.
        int padding = dp(24);

        // A custom title replaces the built-in one entirely, so titleView and iconView stay null
        // and refresh skips the title.
        if (customTitleView != null) {
            root.addView(customTitleView, matchWrap());
        } else {
            LinearLayout titleLayout = new LinearLayout(context);
            titleLayout.setOrientation(LinearLayout.HORIZONTAL);
            titleLayout.setGravity(Gravity.CENTER_VERTICAL);
            titleLayout.setPadding(padding, padding, padding, 0);
            iconView = new ImageView(context);
            titleLayout.addView(iconView, new LinearLayout.LayoutParams(dp(32), dp(32)));
            titleView = new TextView(context);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            titleLayout.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            root.addView(titleLayout, matchWrap());
        }

        // The message sits in a scroll view so long text scrolls; refresh hides the scroll view
        // when the message is empty.
        ScrollView scrollView = new ScrollView(context);
        messageView = new TextView(context);
        // The platform message id lets other code find the message view by that id.
        messageView.setId(android.R.id.message);
        messageView.setPadding(padding, padding / 2, padding, 0);
        scrollView.addView(messageView, matchWrap());
        root.addView(scrollView, matchWrap());

        listView = new ListView(context);
        listView.setChoiceMode(listChoiceMode);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnItemSelectedListener(onItemSelectedListener);
        // Zero height with weight 1 makes the list take the vertical space left over by the other
        // parts.
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        if (view != null) {
            // A view that already has a parent cannot be added again, so it is detached first.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            root.addView(view, matchWrap());
        }

        LinearLayout buttonBar = new LinearLayout(context);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        buttonBar.setGravity(Gravity.END);
        buttonBar.setPadding(padding / 2, padding / 3, padding / 2, padding / 3);
        // neutral on the left, then negative and positive, as on the platform dialog
        int[] order = {indexOf(DialogInterface.BUTTON_NEUTRAL), indexOf(DialogInterface.BUTTON_NEGATIVE),
                indexOf(DialogInterface.BUTTON_POSITIVE)};
        // Buttons are added neutral, negative, positive but stored by index, so buttons[2] is the
        // leftmost.
        for (int index : order) {
            final int which = whichOf(index);
            Button button = new Button(context, null, android.R.attr.buttonBarButtonStyle);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is looked up at click time, so a setButton after installContent
                    // replaces it. The dialog is dismissed after every click, with or without a
                    // listener.
                    DialogInterface.OnClickListener listener = buttonListeners[indexOf(which)];
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                    dialog.dismiss();
                }
            });
            buttons[index] = button;
            buttonBar.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        root.addView(buttonBar, matchWrap());

        dialog.setContentView(root);
        installed = true;
        // Fills the freshly built views with everything set before building.
        refresh();
    }

    private void refresh() {
        if (!installed) {
            return;
        }
        if (titleView != null) {
            titleView.setText(title);
            // The two setIcon methods clear each other, so at most one kind of icon is set.
            boolean hasIcon = icon != null || iconId != 0;
            if (iconId != 0) {
                iconView.setImageResource(iconId);
            } else if (icon != null) {
                iconView.setImageDrawable(icon);
            }
            // The title row is hidden only when there is neither title text nor an icon; an icon
            // alone keeps it.
            iconView.setVisibility(hasIcon ? View.VISIBLE : View.GONE);
            ((View) titleView.getParent()).setVisibility(TextUtils.isEmpty(title) && !hasIcon ? View.GONE : View.VISIBLE);
        }
        messageView.setText(message);
        ((View) messageView.getParent()).setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);

        listView.setVisibility(adapter == null ? View.GONE : View.VISIBLE);
        // The adapter and checked states are applied only when the adapter changes, so refreshes
        // caused by other setters keep the user's current checks.
        if (listView.getAdapter() != adapter) {
            listView.setAdapter(adapter);
            if (adapter != null && checkedItem > -1) {
                listView.setItemChecked(checkedItem, true);
                listView.setSelection(checkedItem);
            }
            // Multiple choice gives each position's state through checkedItems; if checkedItem is
            // also set, both blocks run.
            if (adapter != null && checkedItems != null) {
                for (int i = 0; i < checkedItems.length; i++) {
                    listView.setItemChecked(i, checkedItems[i]);
                }
            }
        }

        // A button shows only with non-empty text, and when none shows, the whole bar (the parent
        // of buttons[0]) is hidden.
        boolean anyButton = false;
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setText(buttonTexts[i]);
            boolean visible = !TextUtils.isEmpty(buttonTexts[i]);
            buttons[i].setVisibility(visible ? View.VISIBLE : View.GONE);
            anyButton |= visible;
        }
        ((View) buttons[0].getParent()).setVisibility(anyButton ? View.VISIBLE : View.GONE);
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        refresh();
    }

    public void setCustomTitle(View customTitleView) {
        // Not followed by refresh: only installContent reads it, so it must be set before then.
        this.customTitleView = customTitleView;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
        refresh();
    }

    public void setView(View view) {
        // Like the custom title, this is read only by installContent.
        this.view = view;
    }

    public void setIcon(int resId) {
        this.iconId = resId;
        this.icon = null;
        refresh();
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
        this.iconId = 0;
        refresh();
    }

    public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
        // An unknown constant makes indexOf throw IllegalArgumentException; a null or empty text
        // hides the button.
        int index = indexOf(whichButton);
        buttonTexts[index] = text;
        buttonListeners[index] = listener;
        refresh();
    }

    public Button getButton(int whichButton) {
        // Null before installContent.
        return buttons[indexOf(whichButton)];
    }

    public ListView getListView() {
        // Null before installContent.
        return listView;
    }

    public TextView getMessageView() {
        return messageView;
    }

    void setAdapter(ListAdapter adapter, int choiceMode, int checkedItem, boolean[] checkedItems) {
        this.adapter = adapter;
        this.listChoiceMode = choiceMode;
        this.checkedItem = checkedItem;
        this.checkedItems = checkedItems;
        // Before installing, installContent applies the stored choice mode itself.
        if (installed) {
            listView.setChoiceMode(choiceMode);
        }
        refresh();
    }

    void setListListeners(AdapterView.OnItemClickListener clickListener, AdapterView.OnItemSelectedListener selectedListener) {
        this.onItemClickListener = clickListener;
        this.onItemSelectedListener = selectedListener;
        // Before installing, installContent attaches the stored listeners itself.
        if (installed) {
            listView.setOnItemClickListener(clickListener);
            listView.setOnItemSelectedListener(selectedListener);
        }
    }

    /**
     * Maps the platform's three button constants to array slots 0 to 2; any other value is
     * rejected.
     */
    private static int indexOf(int whichButton) {
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                return 0;
            case DialogInterface.BUTTON_NEGATIVE:
                return 1;
            case DialogInterface.BUTTON_NEUTRAL:
                return 2;
            default:
                throw new IllegalArgumentException("Unknown button " + whichButton);
        }
    }

    /**
     * Inverse of indexOf for 0 to 2; any other index is treated as neutral.
     */
    private static int whichOf(int index) {
        switch (index) {
            case 0:
                return DialogInterface.BUTTON_POSITIVE;
            case 1:
                return DialogInterface.BUTTON_NEGATIVE;
            default:
                return DialogInterface.BUTTON_NEUTRAL;
        }
    }

    private LinearLayout.LayoutParams matchWrap() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    /**
     * What AlertDialog.Builder collects; apply() hands it to a controller.
     */
    public static class AlertParams {
        public final Context context;
        public CharSequence title;
        public View customTitleView;
        public CharSequence message;
        public Drawable icon;
        public int iconId;
        public CharSequence positiveButtonText;
        public DialogInterface.OnClickListener positiveButtonListener;
        public CharSequence negativeButtonText;
        public DialogInterface.OnClickListener negativeButtonListener;
        public CharSequence neutralButtonText;
        public DialogInterface.OnClickListener neutralButtonListener;
        public boolean cancelable = true;
        public DialogInterface.OnCancelListener onCancelListener;
        public DialogInterface.OnDismissListener onDismissListener;
        public DialogInterface.OnKeyListener onKeyListener;
        public CharSequence[] items;
        public ListAdapter adapter;
        public DialogInterface.OnClickListener onClickListener;
        public Cursor cursor;
        public String labelColumn;
        public boolean isMultiChoice;
        public boolean[] checkedItems;
        public DialogInterface.OnMultiChoiceClickListener multiChoiceClickListener;
        public boolean isSingleChoice;
        /**
         * -1 means no item is checked.
         */
        public int checkedItem = -1;
        public View view;
        public AdapterView.OnItemSelectedListener onItemSelectedListener;
        public boolean forceInverseBackground;
        public boolean bottomSheet;

        public AlertParams(Context context) {
            this.context = context;
        }

        /**
         * Setters are called only for values that were given, so the controller keeps its defaults
         * for the rest.
         */
        public void apply(final AlertController dialog) {
            if (customTitleView != null) {
                dialog.setCustomTitle(customTitleView);
            } else if (!bottomSheet) {
                dialog.setTitle(title);
            }
            if (icon != null) {
                dialog.setIcon(icon);
            }
            // If both icon kinds are set, the resource icon is applied last and wins, since
            // setIcon(int) clears the drawable.
            if (iconId != 0) {
                dialog.setIcon(iconId);
            }
            if (message != null) {
                dialog.setMessage(message);
            }
            if (positiveButtonText != null) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveButtonText, positiveButtonListener);
            }
            if (negativeButtonText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeButtonText, negativeButtonListener);
            }
            if (neutralButtonText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, neutralButtonText, neutralButtonListener);
            }
            // A list is built when items, a cursor or an adapter is present; applyList prefers the
            // adapter, then the cursor, then the items.
            if (items != null || cursor != null || adapter != null) {
                applyList(dialog);
            }
            if (view != null) {
                dialog.setView(view);
            }
        }

        private void applyList(final AlertController dialog) {
            ListAdapter listAdapter;
            // The row layout follows the choice kind, with multiple choice taking precedence over
            // single. It is used only for a cursor or items, since a given adapter brings its own
            // rows.
            int choiceLayout = isMultiChoice ? android.R.layout.simple_list_item_multiple_choice
                    : isSingleChoice ? android.R.layout.simple_list_item_single_choice : android.R.layout.simple_list_item_1;
            if (adapter != null) {
                listAdapter = adapter;
            } else if (cursor != null) {
                // Shows labelColumn in text1 of each row and, with the observer flag, refreshes
                // when the cursor's content changes.
                listAdapter = new SimpleCursorAdapter(context, choiceLayout, cursor,
                        new String[]{labelColumn}, new int[]{android.R.id.text1}, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
            } else {
                listAdapter = new ArrayAdapter<>(context, choiceLayout, android.R.id.text1, items);
            }
            int choiceMode = isMultiChoice ? ListView.CHOICE_MODE_MULTIPLE
                    : isSingleChoice ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE;
            // checkedItems is passed only for multiple choice, while checkedItem is passed in
            // every mode.
            dialog.setAdapter(listAdapter, choiceMode, checkedItem, isMultiChoice ? checkedItems : null);
            dialog.setListListeners(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    ListView listView = dialog.getListView();
                    if (isMultiChoice) {
                        if (checkedItems != null && position < checkedItems.length) {
                            // In multiple choice mode the list view toggles the item before this
                            // listener runs, so isItemChecked already gives the new state, which
                            // is written back here. Positions beyond the array are not recorded.
                            checkedItems[position] = listView.isItemChecked(position);
                        }
                        if (multiChoiceClickListener != null) {
                            // dialog.dialog is the controller's own Dialog, handed to the listener
                            // as the DialogInterface.
                            multiChoiceClickListener.onClick(dialog.dialog, position, listView.isItemChecked(position));
                        }
                    } else {
                        if (onClickListener != null) {
                            onClickListener.onClick(dialog.dialog, position);
                        }
                        // a plain list closes on a click, a single choice list waits for a button
                        if (!isSingleChoice) {
                            dialog.dialog.dismiss();
                        }
                    }
                }
            }, onItemSelectedListener);
        }
    }
}
