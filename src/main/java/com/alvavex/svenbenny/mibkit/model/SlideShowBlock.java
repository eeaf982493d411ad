/*
 * Describes a slideshow of Blocks and builds its view. createView inflates the slideshow layout,
 * gives a SlideShowAdapter a copy of the block list, and sets up a SlideShowViewPager with
 * transition, scroll duration, auto-play and scrolling settings. The pager built there is kept in
 * viewPager, which startAutoPlay and stopAutoPlay rely on, so both do nothing before createView
 * has run. Configuration fields are parceled in a fixed order shared by writeToParcel and the
 * Parcel constructor, while the view objects and startPage are not parceled.
 */
package com.alvavex.svenbenny.mibkit.model;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.alvavex.svenbenny.mibkit.IdResources;
import com.alvavex.svenbenny.mibkit.IntegerResources;
import com.alvavex.svenbenny.mibkit.LayoutResources;
import com.alvavex.svenbenny.mibkit.adapters.SlideShowAdapter;
import com.alvavex.svenbenny.mibkit.views.SlideShowViewPager;

import java.util.ArrayList;

/**
 * A slideshow block.
 */
public class SlideShowBlock extends AbstractBlockItem
{

	/**
	 * Maps a transition name to the integer code that createView switches on: slide is 1, fade 2,
	 * fadein 3. None, null or any unknown name gives 0.
	 */
	public static int parseTransition(String autoClick)
	{
		if (autoClick != null)
		{
			if (autoClick.equalsIgnoreCase("slide"))
				return 1;
			else if (autoClick.equalsIgnoreCase("fade"))
				return 2;
			else if (autoClick.equalsIgnoreCase("fadein"))
				return 3;
			else if (autoClick.equalsIgnoreCase("none"))
				return 0;
		}

		return 0;
	}

	public ArrayList<Block> blocks;
	public int transitionType;
	public int autoPlayInterval;
	public int scrollDuration;
	public boolean showIndicator;
	public boolean userCanScroll;
	public boolean autoPlay;
	public boolean loop;
	public SlideShowViewPager viewPager;
	/**
	 * Cleared by createView for transition 0, so pages change without animation. It is also
	 * parceled, so a restored block keeps the last value.
	 */
	private boolean smoothScroll;

	private com.viewpagerindicator.PageIndicator pageIndicator;
	private SlideShowAdapter adapter;
	private FrameLayout rootView;
	private int startPage;

	public SlideShowBlock()
	{
		this.showIndicator = false;
		this.userCanScroll = false;
		this.autoPlay = false;
		this.autoPlayInterval = 0;
		this.transitionType = 0;
		this.loop = false;
		this.blocks = new ArrayList<Block>();

		this.adapter = null;
		this.viewPager = null;
		this.pageIndicator = null;
		this.rootView = null;
		this.startPage = -1;
		this.smoothScroll = true;
		// -1 means no explicit scroll duration, and createView then derives one from the
		// transition and the auto-play interval.
		this.scrollDuration = -1;
	}

	@Override public int describeContents()
	{
		return 0;
	}

	@Override public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeParcelable(uri, flags);
		dest.writeByte(showIndicator ? (byte)1 : (byte)0);
		dest.writeByte(userCanScroll ? (byte)1 : (byte)0);
		dest.writeByte(autoPlay ? (byte)1 : (byte)0);
		dest.writeByte(loop ? (byte)1 : (byte)0);
		dest.writeByte(smoothScroll ? (byte)1 : (byte)0);
		dest.writeInt(autoPlayInterval);
		dest.writeInt(transitionType);
		dest.writeInt(scrollDuration);
		dest.writeList(blocks);
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. The adapter, pager, indicator
	 * and root view fields stay null.
	 */
	private SlideShowBlock(Parcel parcel)
	{
		uri = parcel.readParcelable(Uri.class.getClassLoader());
		showIndicator = parcel.readByte() > 0;
		userCanScroll = parcel.readByte() > 0;
		autoPlay = parcel.readByte() > 0;
		loop = parcel.readByte() > 0;
		smoothScroll = parcel.readByte() > 0;
		autoPlayInterval = parcel.readInt();
		transitionType = parcel.readInt();
		scrollDuration = parcel.readInt();
		blocks = parcel.readArrayList(Block.class.getClassLoader());
	}

	public static final Creator<SlideShowBlock> CREATOR = new Creator<SlideShowBlock>()
	{
		@Override public SlideShowBlock createFromParcel(Parcel source)
		{
			return new SlideShowBlock(source);
		}

		@Override public SlideShowBlock[] newArray(int size)
		{
			return new SlideShowBlock[ size ];
		}
	};

	public final void addBlock(Block block)
	{
		blocks.add(block);
	}

	@Override public final View createView(Context context)
	{
		// Zero stands for unset, so it is replaced by the resource default. The new value also
		// caps the scroll duration computed below.
		if (autoPlayInterval == 0)
		{
			// use the default auto-play interval
			autoPlayInterval = context.getResources().getInteger(IntegerResources.default_slideShow_autoPlayInterval);
		}

		// inflate slideshow layout
		rootView = (FrameLayout)LayoutInflater.from(context).inflate(LayoutResources.slideshow, null);
		viewPager = (SlideShowViewPager)rootView.findViewById(IdResources.view_pager);
		int pageLimit = context.getResources().getInteger(IntegerResources.default_slideShow_offscreenPageLimit);
		viewPager.setOffscreenPageLimit(pageLimit);

		// setup viewpager and adapter
		adapter = new SlideShowAdapter(context, this);
		// The adapter gets its own copy of the list, so blocks added later through addBlock do not
		// reach a view that is already built.
		adapter.blocks = new ArrayList<Block>(blocks);
		adapter.pageCount = adapter.blocks.size();
		adapter.notifyDataSetChanged();
		adapter.setLooping(loop);
		// For looping the minimum count is 2 * pageLimit + 1, so an offscreen limit of 2 gives a
		// minimum of 5.
		if (this.loop)
		{
			// If the slideshow is looping, size the adapter from the offscreen page limit.
			adapter.setMinCount(2 * pageLimit + 1);
		}
		viewPager.setAdapter(adapter);

		// optionally initialize indicator
		if (showIndicator)
		{
			// Looked up only when the indicator is shown; otherwise pageIndicator stays null.
			pageIndicator = (com.viewpagerindicator.PageIndicator)rootView.findViewById(IdResources.slideShowPageIndicator);
			pageIndicator.setViewPager(viewPager);
			viewPager.setPageIndicator(pageIndicator);
		}

		//Set the default duration.
		int pageTransition_scrollDuration = context.getResources().getInteger(IntegerResources.default_slideShow_pageTransition_scrollDuration);

		//Apply the user specified transition type.
		switch (transitionType)
		{
			// No animation: smooth scrolling is turned off and the duration is forced to 0. The
			// result stays 0 unless scrollDuration overrides it.
			case 0: // none
				this.smoothScroll = false;
				viewPager.setPageTransformer(false, new com.alvavex.svenbenny.mibkit.transformers.CenterOnlyTransformer());
				pageTransition_scrollDuration = 0;
				break;
			// Slide keeps the pager's default transformer and only takes its own duration
			// resource.
			case 1: // slide
				pageTransition_scrollDuration = context.getResources()
						.getInteger(IntegerResources.default_slideShow_slidePageTransition_scrollDuration);
				break;
			case 2: // fade
				viewPager.setPageTransformer(false, new com.alvavex.svenbenny.mibkit.transformers.SlideFadeTransformer());
				pageTransition_scrollDuration = context.getResources()
						.getInteger(IntegerResources.default_slideShow_fadePageTransition_scrollDuration);
				break;
			// Fade in keeps the general default duration and seeds the transformer with the
			// current item at creation time.
			case 3: // fade in
				viewPager.setPageTransformer(false,
						new com.alvavex.svenbenny.mibkit.transformers.DirectionalFadeTransformer(viewPager.getCurrentItem()));
				break;
			// Codes outside 0 to 3 keep the general default duration and install no transformer.
			default:
				break;
		}

		// Adjust page transition, if necessary, to be shorter than or equal to autoPlayInterval
		int updatedScrollDuration = autoPlayInterval < pageTransition_scrollDuration ? autoPlayInterval : pageTransition_scrollDuration;
		// The transition duration is first capped at autoPlayInterval, so 5000 and 3000 give 3000.
		// Any scrollDuration other than -1 then replaces that result, even if it is longer than
		// the interval.
		updatedScrollDuration = scrollDuration != -1 ? scrollDuration : updatedScrollDuration;

		viewPager.setAutoScrollDuration(updatedScrollDuration);
		viewPager.setUserCanScroll(userCanScroll);
		viewPager.setAutoPlayInterval(autoPlayInterval);
		viewPager.setAutoPlay(autoPlay);
		viewPager.setSmoothScroll(smoothScroll);

		return rootView;
	}

	/**
	 * Posts the pager's autoPlayRunnable once, after autoPlayInterval. Nothing happens before
	 * createView or when the pager's autoPlay flag is off.
	 */
	public final void startAutoPlay()
	{
		if (viewPager != null)
		{
			if (viewPager.autoPlay)
			{
				viewPager.handler.postDelayed(viewPager.autoPlayRunnable, viewPager.autoPlayInterval);
			}
		}
	}

	public final void stopAutoPlay()
	{
		if (viewPager != null)
		{
			// removeCallbacks drops every pending post of this runnable, which undoes any earlier
			// startAutoPlay calls.
			viewPager.handler.removeCallbacks(viewPager.autoPlayRunnable);
		}
	}
}
