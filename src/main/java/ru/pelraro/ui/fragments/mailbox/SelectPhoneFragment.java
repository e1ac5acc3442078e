/*
 * Address book screen for picking a phone number. Contacts come from the data manager's recent
 * contacts, not the full address book. The adapter turns each contact into one row per phone
 * number and shows that number, formatted, as secondary text. Contacts without phones are dropped
 * before the list receives them.
 */
package ru.pelraro.ui.fragments.mailbox;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.data.contact.Contact;
import ru.pelraro.data.contact.Phone;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.ui.fragments.adapter.AddressBookAdapter;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.PhoneUtils;

@LogConfig(logTag = "SelectPhoneFragment", logLevel = Level.D)
public class SelectPhoneFragment extends AddressBookFragment {

    @NonNull
    @Override
    protected GetContactsEvent createGetContactsEvent() {
        return new GetContactsWithPhones(this);
    }

    @NonNull
    @Override
    protected AddressBookAdapter createAdapter() {
        return new AddressBookAdapter(getActivity(), listener) {
            @Override
            public void setData(List<Contact> data) {
                // Every data set passes through the filter first, so the adapter only ever holds
                // contacts with exactly one phone.
                super.setData(filterPhones(data));
            }

            // One entry per phone number
            private List<Contact> filterPhones(List<Contact> data) {
                List<Contact> contacts = new ArrayList<>();
                // Example: a contact with phones A and B becomes two copies, one holding only A
                // and one only B; a contact with no phones yields no rows.
                for (Contact contact : data) {
                    if (!(contact.getPhones().isEmpty())) {
                        for (Phone phone : contact.getPhones()) {
                            Contact copy = contact.copy();
                            copy.setPhones(Collections.singletonList(phone));
                            contacts.add(copy);
                        }
                    }
                }
                return contacts;
            }

            @Override
            protected String getSecondaryText(Contact contact) {
                String text = "";
                if (!(contact.getPhones().isEmpty())) {
                    // After filtering, each contact has one phone, so the first phone is the row's
                    // number; a contact without phones gets empty secondary text.
                    text = PhoneUtils.formatPhoneNumber(contact.getPhones().iterator().next().getPhoneNumber());
                }
                return text;
            }
        };
    }

    /**
     * Creates the fragment with no arguments.
     */
    public static SelectPhoneFragment newInstance() {
        return new SelectPhoneFragment();
    }

    private static class GetContactsWithPhones extends GetContactsEvent {
        GetContactsWithPhones(AddressBookFragment fragment) {
            super(fragment);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            // getDataManagerOrThrow can throw AccessibilityException, which access declares and
            // passes to its caller.
            getDataManagerOrThrow().loadRecentContacts(holder, this);
        }
    }
}
