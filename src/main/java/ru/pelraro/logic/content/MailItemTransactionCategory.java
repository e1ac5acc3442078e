/*
 * Enumerates mail transaction categories, each with a lowercase string key returned by toString.
 * Each of the six real categories also has a TransactionInfo giving title, color and icon
 * resources, plus the same key as its name. from maps stored strings back to constants. The two
 * constants without info make up the visibility-restricted list.
 */
package ru.pelraro.logic.content;

import com.my.mail.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.Nullable;

public enum MailItemTransactionCategory {
    /**
     * Every constant has a body overriding toString, which makes each one an anonymous subclass.
     * getDeclaringClass, not getClass, therefore gives the enum type.
     */
    ORDER(new TransactionInfo() {
        @Override
        public int getTitleRes() {
            return R.string.transaction_category_order;
        }

        @Override
        public int getColorRes() {
            return R.color.transaction_order;
        }

        @Override
        public int getIconRes() {
            return R.drawable.mrk_order;
        }

        @Override
        public String getName() { return "order"; }

        @Override
        public String toString() {
            return "order";
        }
    }) {
        @Override
        public String toString() {
            return "order";
        }
    },
    TRAVEL(new TransactionInfo() {
        @Override
        public int getTitleRes() {
            return R.string.transaction_category_travel;
        }

        @Override
        public int getColorRes() {
            return R.color.transaction_travel;
        }

        @Override
        public int getIconRes() {
            return R.drawable.mrk_travels;
        }

        @Override
        public String getName() { return "travel"; }

        @Override
        public String toString() {
            return "travel";
        }
    }) {
        @Override
        public String toString() {
            return "travel";
        }
    },
    FINANCE(new TransactionInfo() {
        @Override
        public int getTitleRes() {
            return R.string.transaction_category_finance;
        }

        @Override
        public int getColorRes() {
            return R.color.transaction_finance;
        }

        @Override
        public int getIconRes() {
            return R.drawable.mrk_finance;
        }

        @Override
        public String getName() { return "finance"; }

        @Override
        public String toString() {
            return "finance";
        }
    }) {
        @Override
        public String toString() {
            return "finance";
        }
    },
    REGISTRATION(new TransactionInfo() {
        @Override
        public int getTitleRes() {
            return R.string.transaction_category_registration;
        }

        @Override
        public int getColorRes() {
            return R.color.transaction_registration;
        }

        @Override
        public int getIconRes() {
            return R.drawable.mrk_registration;
        }

        @Override
        public String getName() { return "registration"; }

        @Override
        public String toString() {
            return "registration";
        }
    }) {
        @Override
        public String toString() {
            return "registration";
        }
    },
    EVENT(new TransactionInfo() {
        @Override
        public int getTitleRes() {
            return R.string.transaction_category_event;
        }

        @Override
        public int getColorRes() {
            return R.color.transaction_events;
        }

        @Override
        public int getIconRes() {
            return R.drawable.mrk_events;
        }

        @Override
        public String getName() { return "event"; }

        @Override
        public String toString() {
            return "event";
        }
    }) {
        @Override
        public String toString() {
            return "event";
        }
    },
    FEES(new TransactionInfo() {
        @Override
        public int getTitleRes() {
            return R.string.transaction_category_fees;
        }

        @Override
        public int getColorRes() {
            return R.color.transaction_fees;
        }

        @Override
        public int getIconRes() {
            return R.drawable.mrk_fees;
        }

        @Override
        public String getName() {
            return "fees";
        }
    }) {
        @Override
        public String toString() {
            return "fees";
        }
    },
    /**
     * No TransactionInfo, so getTransactionInfo returns null here and for NO_CATEGORIES. Code that
     * draws title, color or icon needs a null check.
     */
    NEWS_LETTER(null) {
        @Override
        public String toString() {
            return "newsletter";
        }
    },
    NO_CATEGORIES(null) {
        @Override
        public String toString() {
            return "no_categories";
        }
    };

    /**
     * Exactly the two constants without TransactionInfo. Arrays.asList gives a fixed-size list, so
     * add or remove on it throws UnsupportedOperationException.
     */
    private static List<MailItemTransactionCategory> sVisibilityRestrictedItems = Arrays.asList(
            NO_CATEGORIES,
            NEWS_LETTER
    );

    @Nullable
    private final TransactionInfo mTransactionInfo;

    MailItemTransactionCategory(@Nullable TransactionInfo transactionInfo) {
        mTransactionInfo = transactionInfo;
    }

    @Nullable
    public TransactionInfo getTransactionInfo() {
        return mTransactionInfo;
    }

    /**
     * Matches by enum constant name or stored lowercase key case-insensitively, so "newsletter"
     * finds NEWS_LETTER; unknown values throw NoSuchElementException and null input throws
     * NullPointerException.
     */
    public static MailItemTransactionCategory from(String categoryStr) {
        // Locale.ENGLISH keeps the case mapping independent of the device locale. In a Turkish
        // locale, 'i' would upper-case to a dotted capital I, and keys such as "registration"
        // would stop matching.
        String upperCaseCategory = categoryStr.toUpperCase(Locale.ENGLISH);
        for (MailItemTransactionCategory category : values()) {
            // Name match first, then key match. For example, "Travel" becomes "TRAVEL" and matches
            // the name, while "no_categories" becomes "NO_CATEGORIES" and matches both.
            if (category.name().equals(upperCaseCategory)) return category;
            if (category.toString().toUpperCase(Locale.ENGLISH).equals(upperCaseCategory)) return category;
        }
        throw new NoSuchElementException(categoryStr);
    }

    public static List<MailItemTransactionCategory> getVisibilityRestrictedCategories() {
        // Hands out the shared static list itself, not a copy.
        return sVisibilityRestrictedItems;
    }

    /**
     * The three ints are Android resource ids to be resolved, not color or text values; getName
     * returns the category key.
     */
    public static abstract class TransactionInfo {
        public abstract int getTitleRes();
        public abstract int getColorRes();
        public abstract int getIconRes();
        public abstract String getName();
    }
}
