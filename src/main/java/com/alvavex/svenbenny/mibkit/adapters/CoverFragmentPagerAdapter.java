/*
 * Serves a single cover page for an issue's overlay, shown as a VerticalFragment. getCount is 1
 * only when both the issue and its overlay exist. getItem builds a new fragment from issue fields
 * each time the pager asks for one. instantiateItem records each instance in a cache keyed by
 * position, destroyItem drops it, and restoreState rebuilds the cache from the saved Bundle.
 * getItemPosition always answers POSITION_NONE, so every notifyDataSetChanged makes the pager drop
 * and recreate the page.
 */
package com.alvavex.svenbenny.mibkit.adapters;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.alvavex.svenbenny.mibkit.model.MIBIssue;
import com.alvavex.svenbenny.mibkit.utils.DebugLog;
import com.alvavex.svenbenny.mibkit.utils.IssueSize;
import com.alvavex.svenbenny.mibkit.vertical.VerticalFragment;

import java.util.Iterator;

public class CoverFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private static String TAG = CoverFragmentPagerAdapter.class.getSimpleName();
    private MIBIssue issue;
    private SparseArray<VerticalFragment> fragmentCache;
    private FragmentManager fragmentManager;

    public CoverFragmentPagerAdapter(FragmentManager fm, MIBIssue issue) {
        super(fm);
        fragmentManager = fm;
        this.issue = issue;
        this.fragmentCache = new SparseArray<VerticalFragment>();
    }

    @Override
    public final Fragment getItem(int position) {
        DebugLog.debug(TAG, "getItem: " + position);
        // getItem reads issue.overlay without a null check. It relies on getCount returning 0 when
        // the overlay is missing, so the pager never asks for position 0.
        String vcoverId = issue.overlay.id;
        // The path joins the issue path, "/verticals/" and the overlay id. For example, "/data/x"
        // and "c1" give "/data/x/verticals/c1".
        String path_vertical = issue.path + "/verticals/" + vcoverId;

        IssueSize issueSize = new IssueSize(issue.width, issue.height);
        VerticalFragment verticalFragment = VerticalFragment.newInstance(position,
                path_vertical, null, issue.guid, issue.path, 0.0F, issue.getVerticalTitle(vcoverId), issueSize, issue.compactVerticals, false, issue.mibVersion, issue.orientation, true);
        return verticalFragment;
    }

    @Override
    public final int getCount() {
        return issue == null || issue.overlay == null ? 0 : 1;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Runs after super so the fragment's state is saved first. Dropping the cache entry stops
        // getCachedFragment from returning a destroyed fragment.
        this.fragmentCache.remove(position);
        DebugLog.debug(TAG, "destroyItem " + position);
    }

    //This will return only cached Instances! There is no guarantee that the fragment is actually there
    public final VerticalFragment getCachedFragment(int index) {
        return fragmentCache.get(index);
    }

    @Override
    public final int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        // super either reuses the fragment held for this position or calls getItem. The cast holds
        // because getItem only returns VerticalFragment instances.
        VerticalFragment f = (VerticalFragment) super.instantiateItem(container, position);
        if (f != null) {
            f.getView();
        }
        DebugLog.debug(TAG, "instantiateItem " + position);
        // The cache entry stays until destroyItem or restoreState removes it.
        this.fragmentCache.put(position, f);
        return f;
    }

    @Override
    public final void restoreState(Parcelable state, ClassLoader loader) {
        // super restores the saved fragment states before the cache is rebuilt from the same
        // Bundle.
        super.restoreState(state, loader);
        if (state != null) {
            Bundle bundle = (Bundle) state;
            this.fragmentCache.clear();
            Iterator<String> keys = bundle.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                // FragmentStatePagerAdapter stores each fragment reference under "f" plus its
                // position. For example, "f0" parses to index 0, while the "states" key is
                // skipped.
                if (key.startsWith("f")) {
                    int index = Integer.parseInt(key.substring(1));
                    VerticalFragment f = (VerticalFragment) fragmentManager.getFragment(bundle, key);
                    if (f != null) {
                        this.fragmentCache.put(index, f);
                    }
                }
            }
        }
    }
}
