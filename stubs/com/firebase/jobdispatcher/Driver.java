// Stand-in for com.firebase.jobdispatcher.Driver of Firebase JobDispatcher (not served): the backend a
// FirebaseJobDispatcher hands its jobs to. GooglePlayDriver is the one implementation.
package com.firebase.jobdispatcher;

/**
 * Lacks the library's cancelAll, getValidator and isAvailable.
 */
public interface Driver {

    /**
     * Returns FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS when the job was taken.
     */
    int schedule(Job job);

    /**
     * Returns FirebaseJobDispatcher.CANCEL_RESULT_SUCCESS when nothing under the tag is left.
     */
    int cancel(String tag);
}
