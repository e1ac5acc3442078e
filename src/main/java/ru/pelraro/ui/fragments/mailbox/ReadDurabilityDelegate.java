/*
 * Measures how long a message is read. The timer starts only after both setResumed and setShown
 * have been called, in either order. stopReading ends a running timer and reports whether it
 * stopped one.
 */
package ru.pelraro.ui.fragments.mailbox;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.TimeUtils;

@LogConfig(logLevel = Level.D, logTag = "ReadDurabilityDelegate")
public class ReadDurabilityDelegate {
    private static final Log LOG = Log.getLog(ReadDurabilityDelegate.class);
    private boolean shown = false;
    private boolean resumed = false;

    private TimeUtils.Timer readTimer = new TimeUtils.Timer();

    public void setResumed() {
        resumed = true;
        startReadingIfReady();
    }

    public void setShown() {
        shown = true;
        startReadingIfReady();
    }

    /**
     * The flags are never cleared, so after stopReading a later setShown or setResumed call starts
     * a fresh timing right away.
     */
    private void startReadingIfReady() {
        // The in-progress check keeps a repeated setShown or setResumed call from restarting the
        // timer and discarding time already counted.
        if (resumed && shown && !readTimer.isInProgress()) {
            LOG.i("Start reading message");
            readTimer.restart();
        }
    }

    /**
     * Returns true only if this call stopped a running timer, so callers can tell whether
     * getElapsedTime now holds a finished reading.
     */
    public boolean stopReading() {
        if (readTimer.isInProgress()) {
            LOG.i("Stop reading message");
            readTimer.stop();
            return true;
        }
        return false;
    }

    public long getElapsedTime() {
        return readTimer.timeElapsed();
    }

}
