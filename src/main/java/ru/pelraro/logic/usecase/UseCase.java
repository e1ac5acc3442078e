/*
 * A use case starts delivering results to a callback on observe and stops on release.
 */
package ru.pelraro.logic.usecase;

import ru.pelraro.logic.content.DataManager;

public interface UseCase<L> {

    void observe(DataManager.Callback<L> callback);

    void release();
}
