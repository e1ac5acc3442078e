/*
 * Entity manager for mail messages keyed by a thread id string. It keeps the data manager's
 * application context so that its cache, refresh and get-more loaders can build database and sync
 * commands.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "ThreadsMessagesLoader", logLevel = Level.D)
class ThreadMessagesLoader extends BaseEntityManager<MailMessage, String> {

    private static final Log log = Log.getLog(ThreadMessagesLoader.class);
    final Context context;

    ThreadMessagesLoader(CommonDataManager dataManager) {
        super(dataManager);
        context = dataManager.getApplication();
    }
}
