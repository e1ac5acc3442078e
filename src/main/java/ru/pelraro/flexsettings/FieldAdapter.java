/*
 * Shows the direct child fields of one object field as list rows, building each row through
 * FieldViewFactory and titling it with the field name. When a row's value is edited, the adapter
 * marks that field and the object changed and tells its own change listener. That listener lets
 * the screen above mark the object as changed in turn. It then redraws, so changed rows show as
 * selected.
 */
package ru.pelraro.flexsettings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ru.pelraro.flexsettings.field.Field;
import ru.pelraro.flexsettings.field.ObjectField;

public class FieldAdapter extends BaseAdapter {

    private final ObjectField rootField;
    private final FieldChangeListener changeListener;
    private final FieldViewFactory viewFactory;

    public FieldAdapter(FlexSettingsActivity parent,
                        ObjectField rootField,
                        FieldChangeListener changeListener) {
        this.rootField = rootField;
        this.changeListener = changeListener;
        // The Navigator opens edit dialogs and child screens on the given activity.
        this.viewFactory = new FieldViewFactory(LayoutInflater.from(parent), new Navigator(parent));
    }

    @Override
    public int getCount() {
        return rootField.getFields().size();
    }

    @Override
    public Object getItem(int i) {
        return rootField.getFields().get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids are not stable across changes to the field list.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored; each call builds a fresh row from the factory with a listener
        // bound to this position's field.
        final Field field = rootField.getFields().get(position);
        FieldViewHolder holder = viewFactory.createView(field, parent, new FieldChangeListener() {
            @Override
            public void onChanged() {
                handleFieldChange(field);
            }
        });
        View view = holder.getView();
        TextView titleView = (TextView) view.findViewById(R.id.titleId);
        titleView.setText(field.getName());
        view.setEnabled(holder.isEnabled());
        // Selected state is how a changed field is highlighted in the list.
        view.setSelected(field.isChanged());
        view.setOnClickListener(holder.getClickListener());
        return view;
    }

    private void handleFieldChange(Field field) {
        field.markChanged();
        // The recursion starts at rootField, not at the edited field: it marks the root changed
        // and, if the root is a free object, every field nested under it.
        refreshFieldTree(rootField);
        // Notifying the listener lets the parent screen mark its own object field, so a change
        // deep in the tree is flagged on every level up to the root.
        changeListener.onChanged();
        // Rebinds all rows so their selected flags reflect the new changed marks.
        notifyDataSetChanged();
    }

    private void refreshFieldTree(Field field) {
        field.markChanged();
        if (field.isFreeObject()) {
            for (Field innerField : field.asFreeObject().getFields()) {
                refreshFieldTree(innerField);
            }
        }
    }
}
