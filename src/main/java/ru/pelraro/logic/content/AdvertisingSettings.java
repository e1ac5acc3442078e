/*
 * Read-only getters only; the allowed folders come both as the whole set and as a check by folder
 * id, and the last refresh time is a plain long.
 */
package ru.pelraro.logic.content;

import ru.pelraro.data.entities.AdvertisingSettingsImpl;

/**
 * Where banners go in a mail list: the first position, the interval between them, the least
 * number of letters a list needs for banners, how early the next banners are prefetched and in
 * which folders banners are shown at all.
 */
public interface AdvertisingSettings {

    int getFirstPosition();

    int getInterval();

    int getLetterInjectionMin();

    int getPrefetchDistance();

    AdvertisingSettingsImpl.AllowedFolders getAllowedFolders();

    boolean isFolderAllowed(long folderId);

    long getLastRefresh();
}
