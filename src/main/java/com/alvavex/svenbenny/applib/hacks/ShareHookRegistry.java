/*
 * Keeps the share intent, the activities that resolve it and an in-memory history of choices, all
 * guarded by lock. Every query first calls ensureLoaded, which requeries the package manager only
 * after setIntent, then recomputes each target's weight from the history and sorts the list
 * heaviest first. createChooseIntent turns a chosen index into an explicit intent, offers it to
 * the listener and records the choice, so that target rises in later orderings.
 */
package com.alvavex.svenbenny.applib.hacks;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The share targets for an intent (the activities that resolve it), ordered by the weight of past
 * choices, as the framework's ActivityChooserModel does (its history is kept in memory only).
 */
final class ShareHookRegistry {
    final Object lock = new Object();
    final List<ActivityEntry> activities = new ArrayList<ActivityEntry>();
    private final List<HistoryRecord> history = new ArrayList<HistoryRecord>();
    private final Context context;
    private Intent intent;
    private boolean reloadActivities;
    ShareIntentListener intentListener;

    ShareHookRegistry(Context context) {
        this.context = context;
    }

    void setIntent(Intent intent) {
        synchronized (lock) {
            this.intent = intent;
            reloadActivities = true;
        }
    }

    /**
     * Every caller here holds lock; this method takes no lock itself.
     */
    void ensureLoaded() {
        // With no intent the list stays as it was (empty at first), but the weights are still
        // recomputed.
        if (reloadActivities && intent != null) {
            reloadActivities = false;
            activities.clear();
            for (ResolveInfo resolveInfo : context.getPackageManager().queryIntentActivities(intent, 0)) {
                activities.add(new ActivityEntry(resolveInfo));
            }
        }
        for (ActivityEntry entry : activities) {
            entry.weight = 0;
            for (HistoryRecord record : history) {
                // History is matched by package and class name; e.g. two past choices of one
                // activity at weight 1.0 give it a weight of 2.0.
                if (record.activity.getPackageName().equals(entry.resolveInfo.activityInfo.packageName)
                        && record.activity.getClassName().equals(entry.resolveInfo.activityInfo.name)) {
                    entry.weight += record.weight;
                }
            }
        }
        // ActivityEntry sorts by descending weight; Collections.sort is stable, so ties keep the
        // package manager's order.
        Collections.sort(activities);
    }

    int getActivityCount() {
        synchronized (lock) {
            ensureLoaded();
            return activities.size();
        }
    }

    ResolveInfo getActivity(int index) {
        synchronized (lock) {
            ensureLoaded();
            return activities.get(index).resolveInfo;
        }
    }

    int getActivityIndex(ResolveInfo activity) {
        synchronized (lock) {
            ensureLoaded();
            for (int i = 0; i < activities.size(); i++) {
                // Matches by reference, so only a ResolveInfo taken from this list is found;
                // anything else gives -1.
                if (activities.get(i).resolveInfo == activity) {
                    return i;
                }
            }
            return -1;
        }
    }

    ResolveInfo getDefaultActivity() {
        synchronized (lock) {
            ensureLoaded();
            return activities.isEmpty() ? null : activities.get(0).resolveInfo;
        }
    }

    boolean addHistoryRecord(HistoryRecord record) {
        synchronized (lock) {
            history.add(record);
            ensureLoaded();
            return true;
        }
    }

    /**
     * The share intent aimed at the chosen target; null when there is none or the listener handled
     * it. The choice is added to the history.
     */
    Intent createChooseIntent(int index) {
        synchronized (lock) {
            if (intent == null) {
                return null;
            }
            ensureLoaded();
            ActivityEntry chosen = activities.get(index);
            ComponentName chosenName = new ComponentName(chosen.resolveInfo.activityInfo.packageName,
                    chosen.resolveInfo.activityInfo.name);
            Intent choiceIntent = new Intent(intent);
            choiceIntent.setComponent(chosenName);
            // The listener gets a copy, so changes it makes do not alter the returned intent; a
            // true result skips the history record.
            if (intentListener != null && intentListener.onShareIntent(new Intent(choiceIntent))) {
                return null;
            }
            addHistoryRecord(new HistoryRecord(chosenName, System.currentTimeMillis(), 1.0F));
            return choiceIntent;
        }
    }
}
