/*
 * Lists contacts, each with a checkbox, a name and contact data, and keeps the selection state on
 * the Contact objects themselves. setContacts selects every new contact and refreshes the list;
 * selectAll, toggleSelectAll and getSelectedContacts each walk the current list. The field is
 * never null, because null input and clearContacts both fall back to an empty list.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.data.contact.Contact;

public class RegShareChooserAdapter extends BaseAdapter {
    /**
     * Starts as the shared immutable empty list until setContacts is called.
     */
    private List<Contact> contacts = Collections.emptyList();
    private final LayoutInflater inflater;

    @Override
    public Object getItem(int position) {
        return getContact(position);
    }

    public RegShareChooserAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    public Contact getContact(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getContact(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.reg_share_chooser_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Contact contact = getContact(position);

        // The checkbox only mirrors contact.isSelected; this adapter sets no listener on it, so
        // taps are not written back here.
        holder.checkBox.setChecked(contact.isSelected());
        holder.nameView.setText(contact.getDisplayName());
        holder.dataView.setText(contact.getConnectData());

        return convertView;
    }

    public void setContacts(List<Contact> contacts) {
        // The caller's list is kept as is, so selection flags are set on the caller's Contact
        // objects.
        this.contacts = contacts == null ? Collections.<Contact>emptyList() : contacts;
        // selectAll already calls notifyDataSetChanged, so setContacts notifies twice.
        selectAll(true);
        notifyDataSetChanged();
    }

    public void clearContacts() {
        contacts = Collections.emptyList();
        // Invalidated rather than changed is reported after the list is emptied.
        notifyDataSetInvalidated();
    }

    public void selectAll(boolean select) {
        for (Contact contact : contacts) {
            contact.setSelected(select);
        }
        notifyDataSetChanged();
    }

    /**
     * If every contact is selected, all are cleared; otherwise all are selected, and with an empty
     * list nothing happens.
     */
    public void toggleSelectAll() {
        selectAll(!allSelected());
    }

    public List<Contact> getSelectedContacts() {
        final List<Contact> selectedContacts = new ArrayList<>();
        for (Contact contact : contacts) {
            if (contact.isSelected()) {
                selectedContacts.add(contact);
            }
        }
        return selectedContacts;
    }

    private boolean allSelected() {
        // Example: 3 contacts with 3 selected gives true; an empty list gives false because of the
        // getCount() > 0 check.
        return getSelectedContacts().size() == getCount() && getCount() > 0;
    }

    private static class ViewHolder {
        private CheckBox checkBox;
        private TextView nameView;
        private TextView dataView;

        private ViewHolder(View root) {
            checkBox = (CheckBox) root.findViewById(R.id.checkbox);
            nameView = (TextView) root.findViewById(R.id.name);
            dataView = (TextView) root.findViewById(R.id.data);
        }
    }
}
