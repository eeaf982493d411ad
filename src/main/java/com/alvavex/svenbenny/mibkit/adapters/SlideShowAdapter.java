/*
 * Pages a slideshow block's child blocks in a ViewPager and builds each page as a FrameLayout
 * through BlockViewFactory. The caller fills blocks and pageCount before use. In looping mode
 * getCount reports Integer.MAX_VALUE and positions wrap modulo the list size, and
 * notifyDataSetChanged pads the list with repeats until it reaches minCount. Each time the primary
 * page changes, a SlideShowVisibilityEvent carrying the wrapped index is posted on the default
 * EventBus.
 */
package com.alvavex.svenbenny.mibkit.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alvavex.svenbenny.mibkit.events.SlideShowVisibilityEvent;
import com.alvavex.svenbenny.mibkit.layout.BlockViewFactory;
import com.alvavex.svenbenny.mibkit.model.Block;
import com.alvavex.svenbenny.mibkit.model.SlideShowBlock;

import java.util.ArrayList;

public class SlideShowAdapter extends PagerAdapter {

    private final Context context;
    private final com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
    private final SlideShowBlock slideShowBlock;
    public ArrayList<Block> blocks = null;

    int currentPosition = -1;
    private boolean looping = false;

    public int pageCount = 0;
    private int minCount = 0;

    public SlideShowAdapter(Context context, SlideShowBlock b) {
        // Only the application context is kept. The image options (memory cache on, disk cache
        // off, no scaling) are shared by the views on every page.
        this.context = context.getApplicationContext();
        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(false);
        builder.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.NONE);
        imageOptions = builder.build();
        this.slideShowBlock = b;
    }

    public final void setLooping(boolean looping) {
        this.looping = looping;
        this.notifyDataSetChanged();
    }

    public final void setMinCount(int minCount) {
        this.minCount = minCount;
        this.notifyDataSetChanged();
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        FrameLayout mLayout = new FrameLayout(context);

        // Wraps virtual positions in looping mode, e.g. position 7 with 3 blocks shows block 1.
        final Block singleBlock = blocks.get(position % blocks.size());

        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(singleBlock.width, singleBlock.height);

        // Slideshow offsets shift only the left and top margins.
        layoutParams.setMargins(singleBlock.marginLeft + singleBlock.slideshowOffsetX, singleBlock.marginTop + singleBlock.slideshowOffsetY, singleBlock.marginRight, singleBlock.marginBottom);

        BlockViewFactory.createViews(context, mLayout, singleBlock, layoutParams, 1f,
                imageOptions, null);

        container.addView(mLayout);

        return mLayout;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public final int getCount() {
        if (looping)
            return blocks == null ? 0 : Integer.MAX_VALUE;
        return blocks == null ? 0 : blocks.size();
    }

    public final int getRealCount() {
        return blocks == null ? 0 : pageCount;
    }

    @Override
    public final void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // ViewPager calls setPrimaryItem repeatedly for the same page, so the position check posts
        // the event once per change. The modulo by pageCount maps a looping position back to an
        // original slide.
        if (blocks != null && currentPosition != position) {
            currentPosition = position;
            de.greenrobot.event.EventBus.getDefault().post(new SlideShowVisibilityEvent(slideShowBlock, position % getRealCount(), container));
        }
    }

    @Override
    public final void notifyDataSetChanged() {
        if (looping && blocks.size() < minCount) {
            // Copies are appended in place while the list grows, so indices past pageCount reread
            // copies already appended. With two blocks, pageCount 2 and minCount 5, l is 2 and
            // four copies are added, giving six. When looping, blocks must be non-null and
            // pageCount set.
            for (int i = 0, l = minCount / pageCount ; i < pageCount * l; i++) {
                blocks.add(blocks.get(i));
            }
        }
        super.notifyDataSetChanged();
    }
}
