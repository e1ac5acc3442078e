/*
 * Defines what all stored push filters share, both group switches and items, which the screens
 * pass around as Parcelables. Type ties each filter kind to its settings key and to the title
 * shown while it is empty. fromKey turns a key back into its type.
 */
package ru.pelraro.logic.pushfilters;

import android.os.Parcelable;

import com.my.mail.R;

/**
 * A push notification filter with an on/off state: either the switch of a whole type (a group
 * filter) or one item of a type (PushFilterItem).
 */
public interface PushFilter extends Parcelable {

    /**
     * The row id, null before the filter is stored.
     */
    Long getId();

    Type getFilterType();

    boolean getState();

    /**
     * What a filter lets notifications through for: folders of an account, social networks or
     * services. The key names the type's preference on the settings screen and is passed between
     * the screens.
     */
    enum Type {
        FOLDER("push_filtration_folders", R.string.push_filter_folders_empty_title),
        SOCIAL("push_filtration_social", R.string.push_filter_social_empty_title),
        SERVICE("push_filtration_service", R.string.push_filter_service_empty_title);

        /**
         * The preference key of the type on the settings screen, and the value fromKey matches.
         */
        private final String key;
        private final int emptyTitleId;

        Type(String key, int emptyTitleId) {
            this.key = key;
            this.emptyTitleId = emptyTitleId;
        }

        public String getKey() {
            return key;
        }

        /**
         * The title shown while the type has no items.
         */
        public int getEmptyTitleId() {
            return emptyTitleId;
        }

        /**
         * The type with the given key, or null for an unknown key.
         */
        public static Type fromKey(String key) {
            // A linear scan over the constants. An unknown key, or null, gives null, since
            // String.equals with a null argument is false.
            for (Type type : values()) {
                if (type.key.equals(key)) {
                    return type;
                }
            }
            return null;
        }
    }
}
