/*
 * Holds listeners for two data-manager signals, init and set-up, and returns the instance
 * registered with the Locator for a context. CopyOnWriteArrayList lets listeners be added while a
 * notification runs: each loop walks a snapshot, so a listener added mid-loop is only called on
 * the next notification.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;

import java.util.concurrent.CopyOnWriteArrayList;

import ru.pelraro.utils.Locator;

public class InitializedDataManager {
    private final CopyOnWriteArrayList<InitDataManagerListener> initListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<SetUpDataManagerListener> setUpListeners = new CopyOnWriteArrayList<>();

    public static InitializedDataManager getInstance(Context context) {
        return Locator.from(context).locate(InitializedDataManager.class);
    }

    public void addInitListener(InitDataManagerListener listener) {
        initListeners.add(listener);
    }

    void notifyInit() {
        for (InitDataManagerListener listener : initListeners) {
            listener.onInit();
        }
    }

    public void notifySetUp(CommonDataManager dataManager) {
        for (SetUpDataManagerListener setUpListener : setUpListeners) {
            setUpListener.onSetUp(dataManager);
        }
    }

    public interface InitDataManagerListener {
        void onInit();
    }

    public interface SetUpDataManagerListener {
        void onSetUp(CommonDataManager dataManager);
    }

}
