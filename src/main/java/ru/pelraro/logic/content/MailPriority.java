/*
 * Maps a numeric priority value to one of three levels, each carrying a list icon resource and
 * whether that icon is shown. NORMAL has no icon: it uses -1 as the id and false for visibility.
 */
package ru.pelraro.logic.content;

import androidx.annotation.NonNull;

import com.my.mail.R;

public enum MailPriority {
    HIGH(R.drawable.ic_list_important, true),
    NORMAL(-1, false),
    LOW(R.drawable.ic_list_no_important, true);

    private final int mImageResId;
    private final boolean mVisible;

    MailPriority(int imageResId, boolean visible) {
        mImageResId = imageResId;
        mVisible = visible;
    }

    public int getIconImageResId() {
        return mImageResId;
    }

    public boolean isIconVisible() {
        return mVisible;
    }

    public static class Parser {
        @NonNull
        public MailPriority parse(int value) {
            // 5 gives LOW and 1 gives HIGH; 3 and every other value, including 0 and negatives,
            // fall through to NORMAL, so parse never returns null.
            switch (value) {
                case 5:
                    return LOW;
                case 1:
                    return HIGH;
                case 3:
                default:
                    return NORMAL;
            }
        }
    }
}
