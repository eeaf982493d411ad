/*
 * Builds one SlideView per slide. It inflates the slide layout, creates each block's views through
 * BlockViewFactory, and then raises clickable areas and inline popups above the block content. Two
 * maps hold view state: activeViews maps position to the live view, and savedStates maps slide id
 * to the hierarchy state of slides that are not shown. destroyItem moves a view's state into
 * savedStates, and instantiateItem restores it and removes the entry. saveState writes pending and
 * live states into a single Bundle keyed by slide id, and restoreState reloads them for the
 * current slides.
 */
package com.alvavex.svenbenny.mibkit.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alvavex.svenbenny.mibkit.LayoutResources;
import com.alvavex.svenbenny.mibkit.layout.BlockViewFactory;
import com.alvavex.svenbenny.mibkit.model.Block;
import com.alvavex.svenbenny.mibkit.model.ClickableAreaView;
import com.alvavex.svenbenny.mibkit.model.Slide;
import com.alvavex.svenbenny.mibkit.utils.BlockLayoutUtils;
import com.alvavex.svenbenny.mibkit.utils.DisplayConfig;
import com.alvavex.svenbenny.mibkit.utils.IssueSize;
import com.alvavex.svenbenny.mibkit.views.InlinePopupView;
import com.alvavex.svenbenny.mibkit.views.SlideView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SlidePagerAdapter extends PagerAdapter {
    private IssueSize issueSize;
    private Context context;
    public List<Slide> slides;
    private float scale;
    /**
     * Holds only the views between instantiateItem and destroyItem; saveState reads their state
     * from here.
     */
    private SparseArray<SlideView> activeViews;
    /**
     * Keyed by Slide.id, not by position, so a saved state follows its slide.
     */
    private Map<String, SparseArray<Parcelable>> savedStates;

    public SlidePagerAdapter(List<Slide> slides,
            Context context, IssueSize issueSize,
            float scale) {
        super();
        this.slides = slides;
        // Keeping the application context means the adapter holds no reference to an activity.
        this.context = context.getApplicationContext();
        this.issueSize = issueSize;
        this.scale = scale;
        this.activeViews = new SparseArray();
        this.savedStates = new HashMap();
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        float scale = this.scale;
        IssueSize size = this.issueSize;
        Context contextTemp = this.context;
        Slide slide = this.slides.get(position);
        SlideView slideView = (SlideView) LayoutInflater.from(contextTemp)
                .inflate(LayoutResources.slide,
                        null);
        // A width of -1 is MATCH_PARENT, and the height comes from the slide.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, slide.height);
        slideView.setLayoutParams(layoutParams);
        slideView.setBackgroundColor(slide.backgroundColor);

        Resources resources = contextTemp.getResources();
        // Metrics and orientation come from the current resources. The height and width come from
        // the issue size, in the order this constructor takes them.
        DisplayConfig displayConfig = new DisplayConfig(resources.getDisplayMetrics(),
                resources.getConfiguration().orientation, size.height, size.width);

        List<View> blockViews;
        Collection<View> clickables = new ArrayList<View>();
        Collection<View> popups = new ArrayList<View>();
        for (Block b : slide.blocks) {
            FrameLayout.LayoutParams params = BlockLayoutUtils.createLayoutParams(b, displayConfig);
            // Each block gets its own layout params. Of the views created, only clickable areas
            // and inline popups are collected for restacking.
            blockViews = BlockViewFactory.createViews(contextTemp, slideView, b, params,
                    scale, null, displayConfig);
            for (View v : blockViews) {
                if (ClickableAreaView.class.isInstance(v)) {
                    clickables.add(v);
                } else if (InlinePopupView.class.isInstance(v)) {
                    // popups go on top of everything, so they need to be
                    // filtered here
                    popups.add(v);
                }
            }
        }
        // Clickable areas are raised first and popups after them, so popups end up on top of the
        // clickable areas.
        for (View v : clickables) {
            // clickable areas above the block content
            v.bringToFront();
        }
        for (View v : popups) {
            v.bringToFront();
        }

        slideView.setId(position);
        // Saved state is looked up by slide id and used once. After the restore the entry is
        // removed, and destroyItem stores a fresh one later.
        String stateKey = slides.get(position).id;
        SparseArray<Parcelable> state = this.savedStates.get(stateKey);
        if (state != null) {
            slideView.restoreHierarchyState(state);
            this.savedStates.remove(stateKey);
        }
        // The view is tracked before it is added to the container, so saveState can capture it
        // while it is shown.
        this.activeViews.put(position, slideView);
        container.addView(slideView);
        return slideView;
    }

    @Override
    public final void restoreState(Parcelable state, ClassLoader loader) {
        if (state != null) {
            Bundle bundle = (Bundle) state;
            // The class loader must be set before the SparseArrays are read, so their Parcelables
            // unmarshal with the adapter's loader.
            bundle.setClassLoader(loader);
            // One entry is put for each current slide. A slide with no saved array gets null,
            // which instantiateItem treats as having no state.
            for (Slide slide : this.slides) {
                this.savedStates.put(slide.id, bundle
                        .getSparseParcelableArray(slide.id));
            }
        }
    }

    @Override
    public final Parcelable saveState() {
        // Pending states are written first, and the live views' states are written after them.
        // When a slide id appears in both, the live state replaces the pending one.
        Bundle bundle = null;
        if (this.savedStates.size() > 0) {
            bundle = new Bundle();
            Iterator<Map.Entry<String, SparseArray<Parcelable>>> iterator = this.savedStates
                    .entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, SparseArray<Parcelable>> entry = iterator.next();
                bundle.putSparseParcelableArray(entry.getKey(),
                        entry.getValue());
            }
        }
        // The method always returns a Bundle, which may be empty.
        if (bundle == null) {
            bundle = new Bundle();
        }
        for (int i = 0; i < this.activeViews.size(); i++) {
            // activeViews is sparse, so the loop walks its keys by index rather than assuming the
            // positions 0..size-1.
            int position = this.activeViews.keyAt(i);
            SlideView slideView = this.activeViews.get(position);
            SparseArray<Parcelable> state = null;
            if (slideView != null) {
                state = new SparseArray<Parcelable>();
                slideView.saveHierarchyState(state);
            }
            if (state != null) {
                String stateKey = this.slides.get(position).id;
                bundle.putSparseParcelableArray(stateKey, state);
            }
        }
        return bundle;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        if (SlideView.class.isInstance(object)) {
            // The view stops being tracked as active, and its state is captured into savedStates
            // before it leaves the container. A later instantiateItem for the same slide then
            // restores it.
            this.activeViews.delete(position);
            SparseArray<Parcelable> state = new SparseArray<Parcelable>();
            ((SlideView) object).saveHierarchyState(state);
            String stateKey = this.slides.get(position).id;
            this.savedStates.put(stateKey, state);
            container.removeView((View) object);
        }
    }

    @Override
    public final int getCount() {
        // A null slide list counts as empty.
        return this.slides == null ? 0 : this.slides.size();
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the SlideView itself, so the pager's key object and the view are
        // the same instance.
        return view == object;
    }
}
