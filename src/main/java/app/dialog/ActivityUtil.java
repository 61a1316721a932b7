/*
 * Keeps a list of live activities ordered by their last create or resume, so the last entry is the
 * one on top. Lifecycle callbacks registered on the application move an activity to the end on
 * create and resume and drop it on destroy. register must run before getTopActivity can return
 * anything other than null. Every access locks the list itself, so callers on different threads
 * never see it mid-change.
 */
package app.dialog;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the activity on top. MainApplication registers it with register(this).
 */
public class ActivityUtil {
    private static final List<Activity> activities = new ArrayList<>();

    /** The last created or resumed activity that is not destroyed, or null. */
    public static Activity getTopActivity() {
        synchronized (activities) {
            return activities.isEmpty() ? null : activities.get(activities.size() - 1);
        }
    }

    public static void register(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                toTop(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                toTop(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (activities) {
                    activities.remove(activity);
                }
            }
        });
    }

    /**
     * Removing first keeps each activity in the list only once. For example, with [A, B], resuming
     * A gives [B, A], and destroying A then leaves B on top.
     */
    private static void toTop(Activity activity) {
        synchronized (activities) {
            activities.remove(activity);
            activities.add(activity);
        }
    }
}
