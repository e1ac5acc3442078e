/*
 * Feeds a spinner with entries mapped from the active mailbox profiles, which are loaded once at
 * construction. Both the closed view and the dropdown rows are bound by bindView, which sets the
 * label and greys out rows that isEnabled rejects. The dropdown also checks the row that matches
 * selectedPosition. An optional allowed-labels list further limits which entries are enabled, and
 * lookup helpers find entries by label or count the profile entries.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.entities.ArrayAdapterEntity;
import ru.pelraro.data.entities.ArrayAdapterEntityMapper;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.entities.ProfileArrayAdapterEntity;
import ru.pelraro.logic.content.impl.CommonDataManager;

public class AccountChooserSpinnerAdapter extends ArrayAdapter<ArrayAdapterEntity> implements SpinnerAdapter {

    /**
     * An empty list means no label restriction, so only the entity's own isEnabled decides.
     */
    private final List<String> allowedLabels = new ArrayList<>();
    /**
     * -1 means no row is checked; this value affects only dropdown rows.
     */
    private int selectedPosition = -1;

    public AccountChooserSpinnerAdapter(Context context, @LayoutRes int resource) {
        // Starts from an empty list bound to text1 and is filled once from the active profiles;
        // later profile changes are not picked up here.
        super(context, resource, android.R.id.text1, new ArrayList<ArrayAdapterEntity>());
        setDropDownViewResource(R.layout.account_spinner_dropdown_item);
        List<MailboxProfile> profiles = CommonDataManager.getInstance(context).getActiveProfiles();
        addAll(ArrayAdapterEntityMapper.INSTANCE.mapProfiles(profiles));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        bindView(position, view);
        return view;
    }

    private void bindView(int position, View view) {
        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        // The label is set explicitly, so the text does not depend on the default text the
        // ArrayAdapter produces from the item.
        textView.setText(getItem(position).getLabel());
        textView.setEnabled(isEnabled(position));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        bindView(position, view);
        boolean isSelected = selectedPosition == position;
        // The dropdown layout must supply a CheckedTextView with id text1, or this cast fails.
        CheckedTextView textView = (CheckedTextView) view.findViewById(android.R.id.text1);
        textView.setChecked(isSelected);
        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        final ArrayAdapterEntity item = getItem(position);
        // With allowed labels ["a", "b"], an entry labelled "c" is disabled even if the entity
        // itself reports enabled; with an empty list it depends on the entity alone.
        boolean labelOk = allowedLabels.isEmpty() || allowedLabels.contains(item.getLabel());
        return labelOk && item.isEnabled(getContext());
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setAllowedLabels(List<String> labels) {
        // The labels are copied, so later changes to the caller's list have no effect. No redraw
        // is triggered; the new states show on the next bind.
        allowedLabels.clear();
        allowedLabels.addAll(labels);
    }

    public int findPositionByLabel(String label) {
        for (int i = 0; i < getCount(); i++) {
            // Returns the first entry whose label equals the argument, or -1 if none does. Every
            // entry must have a non-null label.
            if (getItem(i).getLabel().equals(label)) {
                return i;
            }
        }
        return -1;
    }

    public int countProfileEntries() {
        int count = getCount();
        int result = 0;
        for (int i = 0; i < count; i++) {
            // Only entries of the profile entity type are counted; the adapter may also hold other
            // ArrayAdapterEntity kinds.
            if (getItem(i) instanceof ProfileArrayAdapterEntity) {
                result++;
            }
        }
        return result;
    }
}
