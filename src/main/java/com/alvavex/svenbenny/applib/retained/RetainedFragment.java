package com.alvavex.svenbenny.applib.retained;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * This fragment is here to help with activity recreation. It holds a
 * generic value which survives configuration changes because the
 * fragment instance is retained.
 *
 * @param <T> Stashed value
 */
public final class RetainedFragment<T> extends Fragment {

    /**
     * Reuses a fragment already added under this tag, so repeated calls return the same retained
     * value holder. The cast is unchecked; callers sharing a tag must agree on T.
     */
    public static <T> RetainedFragment<T> getOrCreate(final FragmentManager fm, 
            final String tag) {
        Fragment retainedFragment;
        retainedFragment = fm.findFragmentByTag(tag);
        if (retainedFragment == null) {
            retainedFragment = new RetainedFragment<>();
            // The commit is asynchronous, so a second call before it runs may not find this
            // fragment by tag and would add another.
            fm.beginTransaction().add(retainedFragment, tag).commit();
        }

        return (RetainedFragment<T>) retainedFragment;
    }

    /**
     * Holds your data
     */
    public T value;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance is what keeps value alive across configuration changes.
        this.setRetainInstance(true);
    }


}
