/*
 * Entity manager for thread representations keyed by a Long folder id. It keeps the data manager's
 * application context so that its cache, refresh and get-more loaders can build their commands.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;

import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "ThreadsLoader", logLevel = Level.D)
class ThreadsLoader extends BaseEntityManager<MailThreadRepresentation, Long> {

    private static final Log log = Log.getLog(ThreadsLoader.class);

    final Context context;

    ThreadsLoader(CommonDataManager dataManager) {
        super(dataManager);
        context = dataManager.getApplication();
    }
}
