/*
 * Shows one field's children as a list. It inflates the fragment layout and, when the field is an
 * object, attaches a FieldAdapter that reports edits to the listener given at construction.
 */
package ru.pelraro.flexsettings;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import ru.pelraro.flexsettings.field.Field;

public class FieldFragment extends Fragment {
    private Field field;
    private FieldChangeListener listener;

    /**
     * The no-argument form exists for the framework and leaves field and listener null.
     */
    public FieldFragment() {}

    @SuppressLint("ValidFragment")
    public FieldFragment(Field field, FieldChangeListener listener) {
        this();
        this.field = field;
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragmentLayout, container, false);
        ListView listView = (ListView) view.findViewById(R.id.listId);
        // A non-object field leaves the list with no adapter, so the screen shows no rows.
        if (field.isObject()) {
            listView.setAdapter(
                    new FieldAdapter((FlexSettingsActivity) getActivity(), field.asObject(), listener));
        }
        return view;
    }
}
