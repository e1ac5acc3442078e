package ru.pelraro.data.cache;

import android.net.Uri;

import java.util.List;

import ru.pelraro.data.dao.ResourceObservable;
import ru.pelraro.data.dao.UriMapper;
import ru.pelraro.data.entities.Filter;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.MailboxContext;

/**
 * Caches Filter objects by integer id through SimpleCacheImpl and adds change notifications. put
 * reports a change and remove an invalidation for the filter content URI of the current profile's
 * login, while clear invalidates the general filter content URI. getObservable selects the cached
 * filters that belong to the account set through setAccountName.
 */
public class FiltersCache extends SimpleCacheImpl<Filter,Integer> {
    /**
     * Read when getObservable is called; null makes getObservable accept every filter.
     */
    private String accountName;
    public FiltersCache(MailboxContext mailboxContext, ResourceObservable resourceObservable) {
        super(mailboxContext, resourceObservable);
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    @Override
    public void put(Integer id, Filter filter) {
        super.put(id, filter);
        // The URI is built inside UriBuilder.build, so the profile and its login are read when the
        // builder runs, not here.
        notifyChangedBuilder(new UriBuilder() {
            @Override
            public Uri build() {
                MailboxProfile profile = getMailboxContext().getProfile();
                return UriMapper.getFilterContentUri(profile.getLogin());
            }
        });
    }

    @Override
    public void remove(Integer integer) {
        super.remove(integer);
        notifyInvalidatedBuilder(new UriBuilder() {
            @Override
            public Uri build() {
                MailboxProfile profile = getMailboxContext().getProfile();
                return UriMapper.getFilterContentUri(profile.getLogin());
            }
        });
    }

    @Override
    public void clear() {
        super.clear();
        notifyInvalidatedBuilder(new UriBuilder() {
            @Override
            public Uri build() {
                return UriMapper.getFilterContentUri();
            }
        });
    }

    public List<Filter> getObservable() {
        return selectItems(new FilterSelector(getMailboxContext(), accountName));
    }

    /**
     * Matches nothing when the context has no profile; otherwise a null accountName matches every
     * filter, and any other name is compared case-insensitively with the filter's account name.
     */
    private static final class FilterSelector implements SelectCondition<Filter> {
        final MailboxContext context;
        private final String accountName;

        public FilterSelector(MailboxContext context, String accountName) {
            this.context = context;
            this.accountName = accountName;
        }

        @Override
        public boolean matches(Filter filter) {
            MailboxProfile profile = context.getProfile();
            if(profile == null){
                return false;
            }
            final String filterAccountName = filter.getAccountName();
            return accountName == null || filterAccountName.equalsIgnoreCase(accountName);
        }
    }
}
