/*
 * Pages an issue's verticals, one page per entry in issue.verticals. When a download token is set
 * and a vertical is not yet on disk, getItem returns a VerticalLoadingFragment and posts a
 * DownloadVerticalEvent on the default EventBus; otherwise it builds a VerticalFragment from the
 * vertical's folder. getItemPosition reports POSITION_NONE only for loading fragments, so
 * notifyDataSetChanged swaps them for real ones while real pages stay. A position-keyed cache of
 * real VerticalFragments is kept by instantiateItem, destroyItem and restoreState. Destroying a
 * loading fragment posts a VerticalDownloadListenerEvent for its vertical.
 */
package com.alvavex.svenbenny.mibkit.adapters;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.alvavex.svenbenny.mibkit.vertical.VerticalFragment;
import com.alvavex.svenbenny.mibkit.vertical.VerticalLoadingFragment;
import com.alvavex.svenbenny.mibkit.events.DownloadVerticalEvent;
import com.alvavex.svenbenny.mibkit.events.VerticalDownloadListenerEvent;
import com.alvavex.svenbenny.mibkit.model.MIBIssue;
import com.alvavex.svenbenny.mibkit.model.VerticalListElement;
import com.alvavex.svenbenny.mibkit.services.download.MIBDownloadService;
import com.alvavex.svenbenny.mibkit.utils.DebugLog;
import com.alvavex.svenbenny.mibkit.utils.IssueSize;

import java.util.Iterator;

public class VerticalFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private static String TAG = "IssueViewerAdapter";
    private MIBIssue issue;
    private com.alvavex.svenbenny.mibkit.bookmarks.BookmarkStore dataSource;
    private SparseArray<VerticalFragment> fragmentCache;
    private FragmentManager fragmentManager;
    private Context context;
    private String downloadToken;
    private String downloadUrl;


    public VerticalFragmentPagerAdapter(FragmentManager fm, MIBIssue issue, com.alvavex.svenbenny.mibkit.bookmarks.BookmarkStore dataStore, Context context, String downloadToken, String downloadUrl) {
        super(fm);
        fragmentManager = fm;
        this.issue = issue;
        this.dataSource = dataStore;
        this.fragmentCache = new SparseArray<VerticalFragment>();
        this.context = context;

        this.downloadToken = downloadToken;
        this.downloadUrl = downloadUrl;
    }

    @Override
    public final Fragment getItem(int position) {

        DebugLog.debug(TAG, "getItem: " + position);
        // The position indexes issue.verticals directly, so it must be below getCount.
        VerticalListElement vListElement = issue.verticals.get(position);

        /*
        check if this vertical is available yet
         */
        if(downloadToken != null && !MIBDownloadService.isVerticalDownloaded(issue.path, vListElement.id)) {

            // not downloaded yet: show a loading fragment and request the download
            VerticalLoadingFragment vLoadingFragment = VerticalLoadingFragment.newInstance(vListElement.title, vListElement.id,
                    issue.compactVerticals, position,
                    issue.path, downloadToken,downloadUrl, this.getCount() - position, this.getCount() + 3);

            // The event carries the same count-derived value as the loading fragment. For example,
            // with 10 verticals at position 3 it is 7, and the fragment's last argument is 13.
            de.greenrobot.event.EventBus.getDefault().post(new DownloadVerticalEvent(this.downloadToken, this.downloadUrl, issue.path, vListElement.id, vLoadingFragment, this.getCount() - position));

            return vLoadingFragment;
        }

        String path_vertical = issue.path + "/verticals/" + vListElement.id;

        IssueSize issueSize = new IssueSize(issue.width, issue.height);


        VerticalFragment verticalFragment = VerticalFragment.newInstance(position,
                path_vertical, dataSource, issue.guid, issue.path, issue.hotZoneMargin,
                vListElement.title, issueSize, issue.compactVerticals, issue.bookmarkEnabled, issue.mibVersion, issue.orientation);
        return verticalFragment;
    }

    @Override
    public final int getCount() {
        // issue.verticals must be non-null whenever the issue is set.
        return issue != null ? issue.verticals.size() : 0;
    }


    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        String logMessage = "destroyItem p: " + position + " o: " + object.toString();
        DebugLog.debug(TAG, logMessage);
        super.destroyItem(container, position, object);
        // Done after super, so the fragment's state is saved before the cache forgets it.
        this.fragmentCache.remove(position);

        if(VerticalLoadingFragment.class.isInstance(object)) {
            VerticalLoadingFragment loadingFragment = (VerticalLoadingFragment)object;

            // The vertical's id is looked up by the same position the fragment was shown at.
            de.greenrobot.event.EventBus.getDefault().post(new VerticalDownloadListenerEvent(1, loadingFragment, this.downloadToken, issue.verticals.get(position).id));
        }
    }

    //This will return only cached Instances! There is no guarantee that the fragment is actually there
    public final VerticalFragment getCachedFragment(int index){
        return fragmentCache.get(index);
    }

    @Override
    public final int getItemPosition(Object object) {

        if(VerticalLoadingFragment.class.isInstance(object)) {
            //because we want to replace loading fragments by real fragments once they're available
            return POSITION_NONE;
        }

        // Real verticals keep their place, so the pager does not recreate them on
        // notifyDataSetChanged.
        return POSITION_UNCHANGED;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        String position_string = "instantiateItem " + position;
        DebugLog.debug(TAG, position_string);
        Object object = super.instantiateItem(container, position);
        // Loading fragments are never cached, so getCachedFragment only yields real verticals.
        // setBookmarkStore is static and is re-applied on each instantiation.
        if (VerticalFragment.class.isInstance(object)) {
            VerticalFragment f = (VerticalFragment) object;
            VerticalFragment.setBookmarkStore(dataSource);
            this.fragmentCache.put(position, f);
        }
        return object;
    }

    @Override
    public final void restoreState(Parcelable state, ClassLoader loader) {
        super.restoreState(state, loader);
        if (state != null) {
            Bundle bundle = (Bundle) state;
            this.fragmentCache.clear();
            Iterator<String> keys = bundle.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                if (key.startsWith("f")) {
                    // The keys follow FragmentStatePagerAdapter's "f" plus position scheme. For
                    // example, "f4" gives 4. Restored loading fragments fail the type check and
                    // are left out.
                    int index = Integer.parseInt(key.substring(1));
                    Fragment f = fragmentManager.getFragment(bundle, key);
                    if (f != null && VerticalFragment.class.isInstance(f)) {
                        this.fragmentCache.put(index, (VerticalFragment) f);
                    }
                }
            }
        }
    }
}
