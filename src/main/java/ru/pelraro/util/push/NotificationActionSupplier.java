/*
 * Chooses the buttons a notification shows by scanning the configured push types in order. It
 * takes the button list of the first type whose message type matches and whose categories include
 * the letter's category. The caller passes a ButtonsSelector that takes either the phone list or
 * the wear list from that push type, so one search serves both. Letter notifications use the short
 * overload, and summaries pass MULTIPLE_MESSAGES themselves.
 */
package ru.pelraro.util.push;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.List;

import ru.pelraro.config.PushConfigurationType;
import ru.pelraro.logic.content.MailItemTransactionCategory;

/**
 * Picks the buttons of a notification from the push types of the configuration: the first type of
 * the notification's message type that lists the letter's category gives them.
 */
public final class NotificationActionSupplier {

    private NotificationActionSupplier() {
    }

    /**
     * The buttons of a single-message notification.
     */
    @NonNull
    public static List<NotificationUpdater.PushAction> getButtons(MailItemTransactionCategory category,
                                                                  List<PushConfigurationType> pushTypes,
                                                                  ButtonsSelector selector) {
        return getButtons(NotificationUpdater.PushMessageType.SINGLE_MESSAGE, category, pushTypes, selector);
    }

    /**
     * A letter without a category counts as NO_CATEGORIES. No matching type gives no buttons.
     */
    @NonNull
    public static List<NotificationUpdater.PushAction> getButtons(NotificationUpdater.PushMessageType messageType,
                                                                  MailItemTransactionCategory category,
                                                                  List<PushConfigurationType> pushTypes,
                                                                  ButtonsSelector selector) {
        // Mapping null to NO_CATEGORIES lets a letter without a category match push types
        // configured for NO_CATEGORIES.
        MailItemTransactionCategory actualCategory = category == null ? MailItemTransactionCategory.NO_CATEGORIES : category;
        if (pushTypes != null) {
            // The list order matters: when two types both match, the earlier one wins and the
            // later ones are never examined.
            for (PushConfigurationType pushType : pushTypes) {
                if (pushType.getType() == messageType && pushType.getCategories().contains(actualCategory)) {
                    // The selector's list is returned as it is, not copied.
                    return selector.select(pushType);
                }
            }
        }
        // Also reached when the list is null or empty; the caller then adds no actions.
        return Collections.emptyList();
    }

    /**
     * Chooses which button list of a push type is meant: the phone's or the wear's.
     */
    public interface ButtonsSelector {
        List<NotificationUpdater.PushAction> select(PushConfigurationType pushType);
    }
}
