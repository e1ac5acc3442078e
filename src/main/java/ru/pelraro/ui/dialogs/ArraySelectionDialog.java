/*
 * Shows a list of actions taken from the "actions" argument and reports the one the user picks.
 * onCreateDialog sets the title from arguments, builds the adapter through createAdapter and
 * routes row clicks to onActionSelected, which sends the result and then dismisses the dialog. The
 * result is an Intent that carries the chosen ActionEnum as a Serializable extra. Subclasses can
 * add extras through customizeResultIntent before sendResult passes the Intent on with RESULT_OK.
 * Cancelling sends a cancel result instead.
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.my.mail.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.uikit.dialog.AlertDialog;

public class ArraySelectionDialog extends ResultReceiverDialog {

    /**
     * Set in onCreateDialog and read by deliverResult, which maps a click position back to its
     * ActionEnum. It is null until the dialog has been created.
     */
    private ArrayAdapter<ActionEnum> adapter;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // A "title_string" argument takes priority over "title_res_id". With neither argument the
        // dialog has no title.
        if (getArguments().getString("title_string") != null) {
            builder.setTitle(getArguments().getString("title_string"));
        } else if (getArguments().containsKey("title_res_id")) {
            builder.setTitle(getArguments().getInt("title_res_id"));
        }

        // The adapter is kept in the field rather than only handed to the builder, because
        // deliverResult later looks up the clicked item through it.
        adapter = createAdapter(builder.getContext());

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onActionSelected(which);
            }
        });

        return builder.create().getDialog();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling also reports through sendCancelResult, so the receiver hears about a
        // dismissal that had no pick.
        sendCancelResult();
    }

    protected Adapter getAdapter() {
        return adapter;
    }

    /**
     * The result goes out before dismissal. dismissAllowingStateLoss still works after the
     * activity has saved its state.
     */
    private void onActionSelected(int which) {
        deliverResult(which);
        dismissAllowingStateLoss();
    }

    protected void deliverResult(int which) {
        // Nothing is sent when there is neither a target fragment nor a result receiver. Nothing
        // is sent either when the fragment is embedded rather than shown as a dialog, because
        // getShowsDialog is then false.
        if (getTargetFragment() != null || getResultReceiver() != null) {
            if (getShowsDialog()) {
                Intent intent = new Intent();
                // The cast requires the chosen ActionEnum to also implement Serializable;
                // otherwise it throws ClassCastException.
                intent.putExtra("extra_item_click_action", (Serializable) adapter.getItem(which));
                // The hook runs after the action extra is set, so a subclass can add more extras
                // based on the same position.
                customizeResultIntent(intent, which);
                sendResult(Activity.RESULT_OK, intent);
            }
        }
    }

    /**
     * An ActionEnum[] is used as is. Any other object array is converted by toActionArray, and any
     * other type throws RuntimeException naming its simple class name.
     */
    protected ArrayAdapter<ActionEnum> createAdapter(Context context) {
        Serializable actions = getArguments().getSerializable("actions");
        if (actions instanceof ArraySelectionDialog.ActionEnum[]) {
            return new ItemsAdapter(context, getItemLayout(), (ArraySelectionDialog.ActionEnum[]) actions);
        }

        if (actions instanceof Object[]) {
            return new ItemsAdapter(context, getItemLayout(), toActionArray((Object[]) actions));
        }

        throw new RuntimeException("actions type are " + actions.getClass()
                .getSimpleName());
    }

    /**
     * Copies the elements into a typed array. The first element that is not an ActionEnum aborts
     * with a RuntimeException that includes the array length and that element's class.
     */
    private ActionEnum[] toActionArray(Object[] actions) {
        List<ActionEnum> actionList = new ArrayList<>();
        for (Object object : actions) {
            if (object instanceof ActionEnum) {
                actionList.add((ActionEnum) object);
            } else {
                throw new RuntimeException("actions are Object[], " + "size = " + actions.length + object.getClass()
                        .getSimpleName());
            }
        }
        return actionList.toArray(new ArraySelectionDialog.ActionEnum[actionList.size()]);
    }

    /**
     * Returns the row layout used for each item.
     */
    protected static int getItemLayout() {
        return R.layout.select_dialog_item;
    }

    /**
     * Empty by default. Subclasses override it to put extra data into the result Intent.
     */
    protected void customizeResultIntent(Intent intent, int which) {

    }

    /**
     * Contract for list entries: toString(Context) supplies the row text and getTag(Context)
     * supplies an optional view tag.
     */
    public interface ActionEnum {
        String toString(Context context);

        String getTag(Context context);

        int getId();

        int getIconResId();
    }

    /**
     * Renders each ActionEnum through its toString(Context) rather than Object.toString.
     */
    private static class ItemsAdapter extends ArrayAdapter<ActionEnum> {

        private final Context context;

        public ItemsAdapter(Context context, int textViewResourceId, ActionEnum[] items) {
            super(context, textViewResourceId, items);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A recycled row is reused when one is given; otherwise select_dialog_item is inflated
            // with no parent.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.select_dialog_item, null);
            }
            final ActionEnum actionType = getItem(position);
            if (actionType != null) {
                // Text goes into android.R.id.text1. If the row lacks that view, the text is
                // skipped but the tag is still applied.
                TextView textView = (TextView) view.findViewById(android.R.id.text1);
                if (textView != null) {
                    CharSequence text = actionType.toString(context);
                    textView.setText(text);
                }
                final String tag = actionType.getTag(context);
                // A null tag leaves the view's existing tag untouched.
                if (tag != null) {
                    view.setTag(tag);
                }
            }
            return view;
        }
    }
}
