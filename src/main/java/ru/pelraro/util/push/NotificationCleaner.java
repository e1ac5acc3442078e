/*
 * The common type of the cleaners NotificationHandler chooses by scope; it runs their blocking
 * call on a background executor.
 */
package ru.pelraro.util.push;

import java.sql.SQLException;

/**
 * Deletes stored new-mail pushes and takes their notifications off the bar. Blocks until the
 * database work is done.
 */
public interface NotificationCleaner {

    void clear() throws SQLException, InterruptedException;
}
