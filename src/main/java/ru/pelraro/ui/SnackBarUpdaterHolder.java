/*
 * Gives access to the SnackbarUpdater that its holder owns.
 */
package ru.pelraro.ui;

import ru.pelraro.logic.content.SnackbarUpdater;

public interface SnackBarUpdaterHolder {

    SnackbarUpdater getSnackbarUpdater();
}
