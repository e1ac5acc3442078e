/*
 * Adds what identifies an item within its type: its server item id, its account for folder items,
 * and the title shown for it.
 */
package ru.pelraro.logic.pushfilters;

/**
 * One filter item of a type: a folder of an account, a social network or a service, identified
 * within its type by the item id it has on the server (the folder id for folders).
 */
public interface PushFilterItem extends PushFilter {

    Long getItemId();

    /**
     * The account a folder item belongs to; null for social and service items.
     */
    String getAccount();

    String getTitle();
}
