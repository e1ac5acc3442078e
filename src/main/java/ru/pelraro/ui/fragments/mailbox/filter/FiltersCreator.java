/*
 * Supplies the list of filters that the mail list's spinner shows.
 */
package ru.pelraro.ui.fragments.mailbox.filter;

import java.util.List;

/**
 * Makes the filters the mail list offers, in the order the spinner lists them.
 */
public interface FiltersCreator {

    List<Filter> createFilters();
}
