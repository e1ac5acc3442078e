/*
 * Builds four filters per call, each with its own title and empty-list text. All four share one
 * configuration, taken from the creator at the start of the call. A new list is made on every
 * call.
 */
package ru.pelraro.ui.fragments.mailbox.filter;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.ui.fragments.mailbox.filter.configuration.FilterConfiguration;
import ru.pelraro.ui.fragments.mailbox.filter.configuration.FilterConfigurationCreator;

/**
 * All mails first, then unread, flagged and with attachments, all drawn with the configuration of
 * the current design.
 */
public class FiltersCreatorImpl implements FiltersCreator {

    private final FilterConfigurationCreator configurationCreator;

    public FiltersCreatorImpl(FilterConfigurationCreator configurationCreator) {
        this.configurationCreator = configurationCreator;
    }

    @Override
    public List<Filter> createFilters() {
        // Read once, so all four filters of one list have the same look even if the design changes
        // during the call.
        FilterConfiguration configuration = configurationCreator.createConfiguration();
        List<Filter> filters = new ArrayList<>();
        // The order of adding is the spinner order, so ALL is at index 0.
        filters.add(new Filter(Filter.Type.ALL, R.string.mails_filter_all,
                R.string.mapp_mails_list_no_mails_message, configuration));
        filters.add(new Filter(Filter.Type.UNREAD, R.string.mailbox_all_unread,
                R.string.mails_filter_no_unread, configuration));
        filters.add(new Filter(Filter.Type.FLAGGED, R.string.mailbox_all_flagged,
                R.string.mails_filter_no_flagged, configuration));
        filters.add(new Filter(Filter.Type.WITH_ATTACHMENTS, R.string.mailbox_all_with_attachments,
                R.string.mails_filter_no_with_attachments, configuration));
        return filters;
    }
}
