/*
 * Turns a search supplied by a subclass into simple analytics values: tab, date range, flags and
 * category. @Keep stops code shrinkers from removing or renaming these methods.
 */
package ru.pelraro.logic.content.impl;

import androidx.annotation.Keep;

import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.content.MailItemTransactionCategory;

public abstract class SearchAnalyticBase {
    protected abstract MailboxSearch getSearch();

    @Keep
    protected boolean hasResult() {
        // Only the server item count counts; zero gives false.
        return getSearch().getServerItemsCount() > 0;
    }

    @Keep
    protected String getTab() {
        // Checked in priority order, so a search with both from and to set reports "from".
        if (getSearch().getFrom() != null) {
            return "from";
        } else if (getSearch().getTo() != null) {
            return "to";
        } else if (getSearch().getSubject() != null) {
            return "subject";
        }
        return "everywhere";
    }

    private boolean nullToFalse(Boolean value) {
        // A null flag counts as false.
        return value == null ? false : value;
    }

    @Keep
    protected boolean getUnread() {
        return nullToFalse(getSearch().getUnread());
    }

    @Keep
    protected boolean getAttach() {
        return nullToFalse(getSearch().getWithAttachments());
    }

    @Keep
    protected String getDate() {
        // Reports which ends of the date range are set, with "both", "start", "end" or "none".
        boolean hasStartDate = getSearch().getBeginDate() != null;
        boolean hasEndDate = getSearch().getEndDate() != null;
        if (hasStartDate && hasEndDate) {
            return "both";
        } else if (hasStartDate) {
            return "start";
        } else if (hasEndDate) {
            return "end";
        }
        return "none";
    }

    @Keep
    protected Boolean getFolder() {
        // Returns a boxed Boolean, but it is never null.
        return getSearch().getMailBoxFolder() != null;
    }

    @Keep
    protected String getCategory() {
        MailItemTransactionCategory category = getSearch().getTransactionCategory();
        if (category != null) {
            // toLowerCase() without a locale uses the device's default locale.
            return category.name().toLowerCase();
        }
        return "without";
    }
}
