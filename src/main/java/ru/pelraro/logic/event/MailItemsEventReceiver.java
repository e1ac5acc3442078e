/*
 * Callbacks through which MailItemsEvent delivers list data, state, refresh results and clearing
 * to the headers fragment.
 */
package ru.pelraro.logic.event;

import ru.pelraro.logic.content.MailItemListState;
import ru.pelraro.logic.content.RefreshResult;

public interface MailItemsEventReceiver<R> {
    void onItemsLoaded(R items, int count);
    void onTotalCount(long loadMoreKey);
    void onStateChanged(MailItemListState state);
    void onRefreshed(RefreshResult refreshResult);
    void onLoadingChanged(boolean isLoading);
    void onCleared();
    void onRefreshingChanged(boolean isRefreshing);
}
