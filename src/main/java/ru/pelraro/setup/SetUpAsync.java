/*
 * Runs a setup step off the calling thread: setUp starts an AsyncTask, which calls
 * setUpInBackground with the application. The task holds the application only through a
 * WeakReference and skips the work if it has been collected. Subclasses that need work done
 * synchronously do it in setUp before delegating here.
 */
package ru.pelraro.setup;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import ru.pelraro.MailApplication;

/**
 * Set up in background.
 * The order of calls is not guaranteed.
 */
public abstract class SetUpAsync implements SetUp {

    @Override
    public void setUp(MailApplication application) {
        new SetUpAsyncTask(application).execute();
    }

    public abstract void setUpInBackground(MailApplication application);

    private class SetUpAsyncTask extends AsyncTask<Void, Void, Void> {

        private final WeakReference<MailApplication> applicationRef;

        private SetUpAsyncTask(MailApplication application) {
            applicationRef = new WeakReference<MailApplication>(application);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            MailApplication application = applicationRef.get();
            if (application != null) {
                setUpInBackground(application);
            }
            return null;
        }
    }
}
