/*
 * Works out which Detachable objects to pass on when a screen is opened by an Intent. Core returns
 * an empty collection. MailViewFactory reads a numeric id from the "extra_mail_view_transition"
 * string extra, asks the registry obtained from its Context to unregister that id, and returns the
 * result if it is not null. ThreadMessagesFactory removes the same extra and then returns Core's
 * empty result.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ru.pelraro.logic.content.Detachable;
import ru.pelraro.util.DetachableRegistryImpl;

public interface TransitionDetachableFactory<T> {

    class Core<T> implements TransitionDetachableFactory<T> {

        @Override
        public Collection<Detachable<T>> getDetachables(Intent intent) {
            return Collections.emptyList();
        }
    }

    Collection<Detachable<T>> getDetachables(Intent intent);

    class MailViewFactory<T> extends Core<T> {

        private final Context context;

        public MailViewFactory(Context context) {
            this.context = context;
        }

        @Override
        public Collection<Detachable<T>> getDetachables(Intent intent) {
            Bundle extras = intent.getExtras();
            List<Detachable<T>> results = new ArrayList<>();
            if (extras != null) {
                final String detachableId = extras.getString("extra_mail_view_transition", null);
                if (!TextUtils.isEmpty(detachableId)) {
                    // The extra must hold a decimal integer; any other non-empty text makes
                    // parseInt throw NumberFormatException.
                    int id = Integer.parseInt(detachableId);
                    Detachable<T> detachable = DetachableRegistryImpl.getRegistry(context).unregister(id);
                    // If no entry exists for the id, unregister yields null and the method returns
                    // an empty list.
                    if (detachable != null) {
                        results.add(detachable);
                    }
                }
                // This runs whenever extras exist, even if the id was empty or unresolved, so a
                // second call with the same Intent finds no id.
                intent.removeExtra("extra_mail_view_transition");
            }
            return results;
        }

    }

    class ThreadMessagesFactory<T> extends Core<T> {

        @Override
        public Collection<Detachable<T>> getDetachables(Intent intent) {
            // With the extra removed here, a later MailViewFactory call on the same Intent finds
            // no id to resolve.
            intent.removeExtra("extra_mail_view_transition");
            return super.getDetachables(intent);
        }

    }
}
