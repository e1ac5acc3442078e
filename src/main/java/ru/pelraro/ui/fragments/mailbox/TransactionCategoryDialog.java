/*
 * Shows a list dialog of transaction categories and returns the one the user taps. The adapter and
 * the click listener each read configuration.getTransactionCategories(), so a tapped position
 * indexes the same list the user saw. The category passed under "transaction_category" is drawn
 * highlighted, with solid colour. A tap sends RESULT_OK with the chosen category under
 * "selected_category".
 */
package ru.pelraro.ui.fragments.mailbox;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.my.mail.R;

import java.util.List;

import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.config.translations.TextSetterCompat;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.ui.dialogs.ResultReceiverDialog;
import ru.pelraro.uikit.dialog.AlertDialog;
import ru.pelraro.uikit.view.HighlightedTextView;
import ru.pelraro.utils.Locator;

public class TransactionCategoryDialog extends ResultReceiverDialog {

    /**
     * Set at the start of onCreateDialog, before the adapter and the listener read from it.
     */
    private Configuration configuration;

    public static TransactionCategoryDialog newInstance(MailItemTransactionCategory category) {
        Bundle args = new Bundle();
        args.putSerializable("transaction_category", category);
        TransactionCategoryDialog dialog = new TransactionCategoryDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        configuration = Locator.from(getContext()).locate(ConfigurationRepository.class).getConfiguration();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setAdapter(createAdapter((MailItemTransactionCategory) getArguments().getSerializable("transaction_category")),
                new CategoryItemClickListener(configuration));
        builder.setTitle(R.string.advanced_search_transaction_category);

        // The builder here is the uikit AlertDialog; create() returns a wrapper whose platform
        // Dialog is returned.
        return builder.create().getDialog();
    }

    private ListAdapter createAdapter(MailItemTransactionCategory selectedCategory) {
        return new CategoriesAdapter(getContext(), configuration, selectedCategory);
    }

    private static class CategoriesAdapter extends BaseAdapter {
        private List<MailItemTransactionCategory> categories;
        private LayoutInflater inflater;
        private Context context;
        private MailItemTransactionCategory selectedCategory;

        public CategoriesAdapter(Context context, Configuration configuration,
                                 MailItemTransactionCategory selectedCategory) {
            // Holds the configuration's list in its order; positions here must match the positions
            // used by CategoryItemClickListener.
            categories = configuration.getTransactionCategories();
            inflater = LayoutInflater.from(context);
            this.context = context;
            this.selectedCategory = selectedCategory;
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int position) {
            return categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is derived from the category's hashCode rather than from its position.
            return categories.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when there is no view to reuse; reused rows get their
            // views from the tag instead of findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.category_list_item, null);
                holder = new ViewHolder();
                holder.iconView = (ImageView) convertView.findViewById(R.id.category_icon);
                holder.textView = (HighlightedTextView) convertView.findViewById(R.id.category_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            bindTextView(position, holder.textView);
            bindIcon(position, holder.iconView);
            return convertView;
        }

        private void bindTextView(int position, HighlightedTextView textView) {
            MailItemTransactionCategory mailCategory = categories.get(position);
            MailItemTransactionCategory.TransactionInfo transactionInfo = mailCategory.getTransactionInfo();
            // A category without transaction info gets no text or colour binding.
            if (transactionInfo != null) {
                // The selected category is matched by reference (==), not by equals.
                textView.setTextColor(createTextColors(transactionInfo.getColorRes(), selectedCategory == mailCategory));
                TextSetterCompat.setText(textView, transactionInfo.getTitleRes());
                textView.setHighlighted(selectedCategory == mailCategory);
            }
        }

        private void bindIcon(int position, ImageView iconView) {
            MailItemTransactionCategory mailCategory = categories.get(position);
            MailItemTransactionCategory.TransactionInfo transactionInfo = mailCategory.getTransactionInfo();
            if (transactionInfo != null) {
                iconView.setImageDrawable(createIconDrawable(transactionInfo.getIconRes(), transactionInfo.getColorRes(),
                        selectedCategory == mailCategory));
            }
        }

        /**
         * Pressed is always tinted with the category colour. The default state uses that same
         * tinted drawable when selected, or a second mutated copy tinted color_icon otherwise.
         * mutate() keeps each tint off the drawable shared through resources, and the pressed
         * state is added first so it is matched before the catch-all empty state.
         */
        private Drawable createIconDrawable(int iconResId, int colorResId, boolean fillWithColor) {
            StateListDrawable res = new StateListDrawable();
            Drawable drawable = context.getDrawable(iconResId).mutate();
            drawable.setTint(ContextCompat.getColor(context, colorResId));
            drawable.setAlpha(255);
            res.addState(new int[]{android.R.attr.state_pressed}, drawable);
            if (fillWithColor) {
                res.addState(new int[]{},drawable);
            } else {
                drawable = context.getDrawable(iconResId).mutate();
                drawable.setTint(ContextCompat.getColor(context, R.color.color_icon));
                res.addState(new int[]{},drawable);
            }
            return res;
        }

        /**
         * Unselected rows use the category colour when pressed or selected and color_text
         * otherwise. Selected rows collapse to a single catch-all state in the category colour.
         * withAlpha(204) gives all colours 204/255, about 80% opacity.
         */
        private ColorStateList createTextColors(int colorResId, boolean selected) {
            int[][] states = new int[][] {
                    new int[] {android.R.attr.state_pressed},
                    new int[] {android.R.attr.state_selected},
                    new int[] {}
            };

            int color = ContextCompat.getColor(context, colorResId);
            int[] colors = new int[] {
                    color,
                    color,
                    ContextCompat.getColor(context, R.color.color_text)
            };
            if (selected) {
                states = new int[][]{new int[]{}};
                colors = new int[]{color};
            }
            return new ColorStateList(states, colors).withAlpha(204);
        }

        private static class ViewHolder {
            HighlightedTextView textView;
            ImageView iconView;
        }

    }

    private class CategoryItemClickListener implements DialogInterface.OnClickListener {
        /**
         * Read from the same configuration as the adapter, so which maps to the row shown at that
         * position.
         */
        List<MailItemTransactionCategory> categories;

        CategoryItemClickListener(Configuration configuration) {
            categories = configuration.getTransactionCategories();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent();
            // The chosen category is returned through sendResult with RESULT_OK under
            // "selected_category".
            intent.putExtra("selected_category", categories.get(which));
            sendResult(Activity.RESULT_OK, intent);
        }
    }
}
