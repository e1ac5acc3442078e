/*
 * Adapts the generic paged-list use case to results wrapped in a MailItemsHolder. Loading, paging
 * and delivery all stay in LoadItemsUseCase. The only thing added is counting a result by the size
 * of its item list.
 */
package ru.pelraro.logic.usecase;

import ru.pelraro.data.dao.ObservableContent;
import ru.pelraro.logic.content.MailItem;
import ru.pelraro.logic.content.MailItemsHolder;
import ru.pelraro.logic.content.UseCaseAccessor;
import ru.pelraro.logic.repository.MailEntityRepository;

/**
 * A paged list of one kind of mail item (messages or thread representations), delivered as a
 * MailItemsHolder.
 */
public class LoadConcreteListUseCase<T extends MailItem<?>, ID> extends LoadItemsUseCase<ID, MailItemsHolder<T>> {

    public LoadConcreteListUseCase(UseCaseAccessor accessor,
                                   ObservableContent content,
                                   int countPerPage,
                                   ID containerId,
                                   boolean isCacheable,
                                   MailEntityRepository<ID, MailItemsHolder<T>> repository) {
        super(accessor, content, countPerPage, containerId, isCacheable, repository);
    }

    @Override
    protected int countItems(MailItemsHolder<T> result) {
        // Counts the items inside the holder rather than the holder itself, so getItems() must not
        // return null here.
        return result.getItems().size();
    }
}
