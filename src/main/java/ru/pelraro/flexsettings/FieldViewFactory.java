/*
 * Builds the list row for a settings field, choosing a layout and click behaviour by the field's
 * type. Booleans toggle in place. String, int and long values open an edit dialog through
 * Navigator. Object fields open a child screen. Any other type gets a disabled row. Each edit
 * writes the new value into the field and then calls the row's change listener, which FieldAdapter
 * uses to mark and refresh changes.
 */
package ru.pelraro.flexsettings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import ru.pelraro.flexsettings.field.BooleanField;
import ru.pelraro.flexsettings.field.Field;
import ru.pelraro.flexsettings.field.IntegerField;
import ru.pelraro.flexsettings.field.LongField;
import ru.pelraro.flexsettings.field.ObjectField;
import ru.pelraro.flexsettings.field.StringField;

class FieldViewFactory {

    private final LayoutInflater inflater;
    private final Navigator navigator;

    FieldViewFactory(LayoutInflater inflater, Navigator navigator) {
        this.inflater = inflater;
        this.navigator = navigator;
    }

    /**
     * Type checks run in a fixed order and the first match wins; a field for which no check is
     * true falls through to the disabled empty row.
     */
    public FieldViewHolder createView(Field field, ViewGroup parent, FieldChangeListener listener) {
        if (field.isBoolean()) {
            return createBooleanView(field.asBoolean(), parent, listener);
        } else if (field.isString()) {
            return createStringView(field.asString(), parent, listener);
        } else if (field.isInteger()) {
            return createIntegerView(field.asInteger(), parent, listener);
        } else if (field.isLong()) {
            return createLongView(field.asLong(), parent, listener);
        } else if (field.isObject()) {
            return createObjectView(field.asObject(), parent, listener);
        }

        return createEmptyView(parent);
    }

    private FieldViewHolder createBooleanView(final BooleanField field,
                                              ViewGroup parent,
                                              final FieldChangeListener listener) {
        View view = inflater.inflate(R.layout.checkBoxRowLayout, parent, false);
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBoxId);
        // The box starts from the stored value, so a redrawn row reflects edits already made.
        checkBox.setChecked(field.getValue());

        return new FieldViewHolder(view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is on the whole row, so the box is toggled by hand and its new state
                // becomes the field value; for example, a true field becomes false before the
                // listener runs.
                checkBox.toggle();
                field.setValue(checkBox.isChecked());
                listener.onChanged();
            }
        });
    }

    private FieldViewHolder createStringView(final StringField field,
                                             ViewGroup parent,
                                             final FieldChangeListener listener) {
        View view = inflater.inflate(R.layout.stringRowLayout, parent, false);
        TextView textView = (TextView) view.findViewById(R.id.valueId);
        // The current string value is shown as-is in the row.
        textView.setText(field.getValue());

        return new FieldViewHolder(view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is prefilled with the value read at click time; Cancel leaves the
                // field untouched and no change is reported.
                navigator.showEditDialog(field.getName(), field.getValue(), false,
                        new Navigator.EditListener<String>() {
                            @Override
                            public void onEdited(String text) {
                                field.setValue(text);
                                listener.onChanged();
                            }
                        });
            }
        });
    }

    private FieldViewHolder createIntegerView(final IntegerField field,
                                              ViewGroup parent,
                                              final FieldChangeListener listener) {
        View view = inflater.inflate(R.layout.textRowLayout, parent, false);
        // The text is captured once when the row is built, and the dialog is prefilled with it;
        // the value is rebuilt whenever the adapter redraws the row.
        final String value = field.getValue().toString();
        TextView textView = (TextView) view.findViewById(R.id.valueId);
        textView.setText(value);

        return new FieldViewHolder(view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true asks the dialog for a numeric keyboard.
                navigator.showEditDialog(field.getName(), value, true,
                        new Navigator.EditListener<String>() {
                            @Override
                            public void onEdited(String text) {
                                // The entered text is read with Integer.parseInt, so it must be a
                                // decimal number in int range, such as "42", to become the new
                                // value.
                                field.setValue(Integer.valueOf(Integer.parseInt(text)));
                                listener.onChanged();
                            }
                        });
            }
        });
    }

    private FieldViewHolder createLongView(final LongField field,
                                           ViewGroup parent,
                                           final FieldChangeListener listener) {
        View view = inflater.inflate(R.layout.textRowLayout, parent, false);
        // As with the integer row, the text is captured at build time and used to prefill the
        // dialog.
        final String value = field.getValue().toString();
        TextView textView = (TextView) view.findViewById(R.id.valueId);
        textView.setText(value);

        return new FieldViewHolder(view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigator.showEditDialog(field.getName(), value, true,
                        new Navigator.EditListener<String>() {
                            @Override
                            public void onEdited(String text) {
                                // The text must parse as a decimal long, such as "10000000000", to
                                // become the new value.
                                field.asLong().setValue(Long.valueOf(Long.parseLong(text)));
                                listener.onChanged();
                            }
                        });
            }
        });
    }

    private FieldViewHolder createObjectView(final ObjectField field,
                                             ViewGroup parent,
                                             final FieldChangeListener listener) {
        View view = inflater.inflate(R.layout.objectRowLayout, parent, false);
        TextView textView = (TextView) view.findViewById(R.id.valueId);
        // Object rows carry no value text; the title alone identifies them.
        textView.setText("");

        return new FieldViewHolder(view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The child screen gets its own listener that forwards to this row's listener, so
                // an edit inside the child object also marks this object field changed on the
                // current screen.
                navigator.openObjectField(field.asObject(), new FieldChangeListener() {
                    @Override
                    public void onChanged() {
                        listener.onChanged();
                    }
                });
            }
        });
    }

    private FieldViewHolder createEmptyView(ViewGroup parent) {
        View view = inflater.inflate(R.layout.objectRowLayout, parent, false);
        TextView textView = (TextView) view.findViewById(R.id.valueId);
        textView.setText("");
        view.setEnabled(false);
        // The holder is created disabled, and its click only shows an unsupported-operation
        // message.
        return new FieldViewHolder(view, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigator.showUnsupported();
            }
        });
    }
}
