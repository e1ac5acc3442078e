/*
 * Pages through mailbox search results, shifting each requested range by where the previous
 * request started before passing it to the base list use case. offset holds that start;
 * resetOffset and refresh clear it.
 */
package ru.pelraro.logic.usecase;

import ru.pelraro.data.dao.ObservableContent;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.MailItemsHolder;
import ru.pelraro.logic.content.UseCaseAccessor;
import ru.pelraro.logic.repository.MailEntityRepository;

public class SearchMessagesUseCase extends LoadConcreteListUseCase<MailMessage, MailboxSearch> {

    private int offset;

    public SearchMessagesUseCase(UseCaseAccessor accessor,
                                 ObservableContent content,
                                 DataManager manager,
                                 int countPerPage,
                                 MailboxSearch search,
                                 boolean isCacheable,
                                 MailEntityRepository<MailboxSearch, MailItemsHolder<MailMessage>> repository) {
        super(accessor, content, countPerPage, search, isCacheable, repository);
    }

    @Override
    protected void loadRange(int from, int to) {
        // Clamping keeps from - offset non-negative. For example, after a request from 40,
        // loadRange(10, 30) lowers offset to 10 and loads (0, 40).
        if (offset > from) {
            offset = from;
        }
        // Shift the range by the start of the previous request
        super.loadRange(from - offset, to + offset);
        // Example starting from offset 0: loadRange(20, 40) loads (20, 40) and stores 20;
        // loadRange(40, 60) then loads (20, 80).
        offset = from;
    }

    @Override
    public void resetOffset() {
        offset = 0;
    }

    @Override
    public void refresh() {
        // Clears the loaded count and the shift before the base refresh, so the reload passes
        // ranges unshifted.
        setLoadedCount(0);
        offset = 0;
        super.refresh();
    }
}
