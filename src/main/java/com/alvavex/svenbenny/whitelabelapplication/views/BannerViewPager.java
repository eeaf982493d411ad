package com.alvavex.svenbenny.whitelabelapplication.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.alvavex.svenbenny.mibkit.utils.DebugLog;
import com.alvavex.svenbenny.mibkit.views.BaseViewPager;

/**
 * Pager for banners that pauses its listener's callback while a touch is in progress and restores
 * it when the finger lifts.
 */
public class BannerViewPager extends BaseViewPager {
    private static final String TAG = BannerViewPager.class.getSimpleName();
    private BannerPagerListener listener;
    
    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Keeps two pages on each side of the current one alive, so swiping does not rebuild
        // neighbouring banners.
        setOffscreenPageLimit(2);
    }
    
    public void setListener(BannerPagerListener listener) {
        this.listener = listener;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While the user touches the viewpager the callback is removed;
        // it is added again when the touch is released or cancelled
        if (ev.getAction()==MotionEvent.ACTION_UP || ev.getAction()==MotionEvent.ACTION_CANCEL) {
            DebugLog.log(TAG, "adding callback");
            if(listener != null) {
                listener.startBannerRotation();
            }
        } else {
            DebugLog.log(TAG, "removing callback");
            if(listener != null) {
                listener.stopBannerRotation();
            }
        }
        return super.onTouchEvent(ev);
    }
    
    /**
     * Sets the height of the ViewPager if its layout height is not a fixed size
     */
    public void setHeight(int height) {
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        // Negative heights are MATCH_PARENT or WRAP_CONTENT; a fixed height from layout is left
        // untouched.
        if (layoutParams.height < 0) {
            layoutParams.height = height;
            this.setLayoutParams(layoutParams);
        }
    }
}
