/*
 * Each constant carries a PushFactory that builds a push transport and then the updater for that
 * transport. GCM builds a Firebase transport with a shared-preferences token storage, and STUB
 * builds a stubbed transport. Both wrap their transport in a DefaultPushUpdater with a
 * PreferencesPushHistory over the same preferences file, so the stored availability record stays
 * the same whichever type is used. Callers get the factory with getPushFactory and must create the
 * transport first, because createPushUpdater takes it as an argument.
 */
package ru.pelraro.util.push;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import ru.pelraro.util.push.gcm.GcmPushTransport;
import ru.pelraro.util.push.gcm.SharedPreferencesTokenStorage;
import ru.pelraro.util.push.stub.StubbedPushMessagesTransport;

/**
 * The push services a build can use: Firebase Cloud Messaging, or none at all.
 */
public enum PushType {
    GCM(new PushFactory() {
        @NonNull
        @Override
        public PushMessagesTransport createPushMessagesTransport(@NonNull Context context) {
            return new GcmPushTransport(context, new SharedPreferencesTokenStorage(context));
        }

        @NonNull
        @Override
        public PushUpdater createPushUpdater(@NonNull Context context, @NonNull PushMessagesTransport transport) {
            return new DefaultPushUpdater(context, transport, new PreferencesPushHistory(context));
        }
    }),
    STUB(new PushFactory() {
        @NonNull
        @Override
        public PushMessagesTransport createPushMessagesTransport(@NonNull Context context) {
            return new StubbedPushMessagesTransport(context);
        }

        @NonNull
        @Override
        public PushUpdater createPushUpdater(@NonNull Context context, @NonNull PushMessagesTransport transport) {
            return new DefaultPushUpdater(context, transport, new PreferencesPushHistory(context));
        }
    });

    private final PushFactory mPushFactory;

    PushType(PushFactory pushFactory) {
        mPushFactory = pushFactory;
    }

    public PushFactory getPushFactory() {
        return mPushFactory;
    }

    /**
     * Remembers in the preferences whether the push service was available at the last update.
     */
    private static class PreferencesPushHistory implements DefaultPushUpdater.PushHistory {

        /**
         * Every instance reads and writes the same "push_history" file, so all updaters share one
         * record.
         */
        private static final String PREFERENCES_NAME = "push_history";
        private static final String KEY_AVAILABLE = "push_available";

        private final Context mContext;

        PreferencesPushHistory(Context context) {
            mContext = context;
        }

        /**
         * hasRecord tells a first update, with nothing stored yet, apart from one where false was
         * stored, since wasAvailableLastTime returns false in both cases.
         */
        @Override
        public boolean hasRecord() {
            return getPreferences().contains(KEY_AVAILABLE);
        }

        @Override
        public boolean wasAvailableLastTime() {
            return getPreferences().getBoolean(KEY_AVAILABLE, false);
        }

        @Override
        public void storeCurrentState(boolean available) {
            // apply writes to disk in the background, but the in-memory preferences hold the new
            // value at once, so a read straight after sees it.
            getPreferences().edit().putBoolean(KEY_AVAILABLE, available).apply();
        }

        private SharedPreferences getPreferences() {
            return mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
    }
}
