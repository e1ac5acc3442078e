/*
 * Shows a menu of web-view items that are assembled at runtime. Creator collects Items (id, string
 * resource, extra, type) and an optional title, and build stores them as the dialog's actions.
 * getClickedItem reads the chosen Item back from a result intent. Unlike the credentials dialog,
 * this one closes when the user touches outside it.
 */
package ru.pelraro.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.StringRes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WebViewMenu extends ArraySelectionDialog {

    /**
     * If the intent has no such extra, the cast of null succeeds and the method returns null.
     */
    public static Item getClickedItem(Intent intent){
        return (Item) intent.getSerializableExtra("extra_item_click_action");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * Items are Serializable so they can travel in the arguments bundle. Ids come from the caller
     * rather than from an ordinal, and every item returns a null tag and an icon id of 0.
     */
    public static class Item implements Serializable, ActionEnum {

        private final String mExtra;
        private final int mId;
        private final int mResId;
        private final int mType;

        private Item(int id, int resId, String extra, int type) {
            mId = id;
            mResId = resId;
            mExtra = extra;
            mType = type;
        }

        @Override
        public String toString(Context ctx) {
            return ctx.getResources().getString(mResId);
        }

        @Override
        public int getId() {
            return mId;
        }

        public String getExtra() {
            return mExtra;
        }

        public int getType() {
            return mType;
        }

        @Override
        public int getIconResId() {
            return 0;
        }

        @Override
        public String getTag(Context context) {
            return null;
        }
    }

    public static class Creator {
        /**
         * Items are kept in the order addItem was called.
         */
        private List<Item> items = new ArrayList<>();
        private String title;

        public ArraySelectionDialog build() {
            ArraySelectionDialog dialog = new WebViewMenu();
            dialog.setArguments(createArguments());
            return dialog;
        }

        protected Bundle createArguments() {
            Bundle args = new Bundle();
            // toArray yields an Object[] rather than an Item[]; as an array it is Serializable, so
            // the bundle accepts it.
            args.putSerializable("actions", items.toArray());
            // When no title was set, the "title_string" key is left out entirely rather than
            // stored as null.
            if (title != null) {
                args.putString("title_string", title);
            }
            return args;
        }

        public void addItem(final int itemId, @StringRes int stringId, final String extra, final int type) {
            items.add(new Item(itemId, stringId, extra, type));
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
