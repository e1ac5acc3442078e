/*
 * Collects sender labels from the first ten mail items of an iterator. Each label is the sender's
 * name, or the part of the address after "@" when the name is empty. Labels without repeats go to
 * one list, and every non-empty label, with its subject and unread flag, goes to another. Both are
 * exposed as read-only views.
 */
package ru.pelraro.data.cmd.database;

import android.text.TextUtils;

import com.j256.ormlite.dao.CloseableIterator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.content.MailItem;

class LastDomainsConfigurator {

    private final List<String> names = new ArrayList<>();
    private final List<MetaThread.LastSender> senders = new ArrayList<>();


    <T extends MailItem<?>> void collectSenders(CloseableIterator<T> items) {
        int count = 0;
        // Stops after ten items. Items whose label stays empty still use up one of the ten.
        while (items.hasNext() && count < 10) {
            T item = items.next();
            String name = item.getParsedFrom().getName();
            if (TextUtils.isEmpty(name)) {
                name = extractDomain(item.getParsedFrom().getEmail());
            }
            // Names are kept without repeats, while every sender entry is kept below. Three mails
            // from the same sender give one name and three LastSender entries.
            if (!TextUtils.isEmpty(name) && !names.contains(name)) {
                names.add(name);
            }
            if (!TextUtils.isEmpty(name)) {
                MetaThread.LastSender lastSender = new MetaThread.LastSender();
                lastSender.setName(name);
                lastSender.setSubject(item.getSubject());
                lastSender.setUnread(item.isUnread());
                senders.add(lastSender);
            }
            count++;
        }
    }

    private String extractDomain(String address) {
        String result = "";
        if (!TextUtils.isEmpty(address)) {
            int index = address.indexOf("@");
            if (index >= 0) {
                result = address.substring(++index);
            }
        }
        return result;
    }

    List<String> getNames() {
        // Read-only views over the live lists, so they show senders added by later collectSenders
        // calls.
        return Collections.unmodifiableList(names);
    }

    List<MetaThread.LastSender> getSenders() {
        return Collections.unmodifiableList(senders);
    }
}
