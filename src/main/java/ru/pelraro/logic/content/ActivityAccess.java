/*
 * An access check that throws NotResumedException when the wrapped activity is not resumed, and
 * otherwise returns normally.
 */
package ru.pelraro.logic.content;

import ru.pelraro.ui.BaseMailActivity;

public class ActivityAccess implements Accessibility {

    private BaseMailActivity activity;

    public ActivityAccess(BaseMailActivity activity) {

        this.activity = activity;
    }

    @Override
    public void check() throws AccessibilityException {
        if (!activity.isActivityResumed()) {
            // getClass().getName() gives the runtime subclass, so the exception and its toString
            // name the concrete activity.
            throw new NotResumedException(activity.getClass().getName());
        }
    }

    public static class NotResumedException extends AccessibilityException {

        private static final long serialVersionUID = 7382991207582821361L;

        private final String mActivityName;

        public NotResumedException(String activityName) {
            mActivityName = activityName;
        }

        @Override
        public String toString() {
            return "NotResumedException{" +
                    "mActivityName='" + mActivityName + '\'' +
                    '}';
        }
    }
}
