/*
 * Builds a WebView for an HTML block from the block's uri and settings, and keeps it in webView so
 * setActive and onReenterArticle can later pause or resume that same view. The settings cross a
 * Parcel in a fixed order that the Parcel constructor reads back. The view itself is not parceled,
 * so webView is null in a restored block until createView runs again.
 */
package com.alvavex.svenbenny.mibkit.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcel;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.alvavex.svenbenny.mibkit.utils.BaseWebViewClient;

/**
 * An HTML page shown in a WebView inside its block.
 */
public class HtmlBlock extends AbstractBlockItem
{
	public boolean resizeOnRotate;
	public boolean scalesPageToFit;
	public int transparent;
	public boolean fullscreen;
	/**
	 * Holds the view most recently made by createView; it is null before that.
	 */
	public WebView webView;

	public HtmlBlock()
	{
	}

	/**
	 * Links in the page go through the reader's router; a long press posts a LongPressEvent.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override public View createView(Context context)
	{
		webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		// One flag drives both wide viewport and overview mode, so a page is either laid out to
		// its own width and loaded zoomed out to fit, or neither.
		webView.getSettings().setUseWideViewPort(scalesPageToFit);
		webView.getSettings().setLoadWithOverviewMode(scalesPageToFit);
		// Any nonzero value counts as transparent.
		if (transparent != 0)
			webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setWebViewClient(new BaseWebViewClient(context));
		final GestureDetector detector = new GestureDetector(context, new HtmlGestureListener(this));
		webView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override public boolean onTouch(View v, MotionEvent event)
			{
				// When the detector returns true, the WebView's own touch handling is skipped for
				// that event.
				return detector.onTouchEvent(event);
			}
		});
		webView.loadUrl(uri.toString());
		return webView;
	}

	/**
	 * An inactive page is paused; nothing happens before the view exists.
	 */
	public final void setActive(boolean active)
	{
		if (webView != null)
		{
			if (active)
				webView.onResume();
			else
				webView.onPause();
		}
	}

	public final void onReenterArticle()
	{
		setActive(true);
	}

	@Override public int describeContents()
	{
		return 0;
	}

	@Override public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeParcelable(uri, flags);
		dest.writeByte(resizeOnRotate ? (byte)1 : (byte)0);
		dest.writeByte(scalesPageToFit ? (byte)1 : (byte)0);
		dest.writeInt(transparent);
		dest.writeByte(fullscreen ? (byte)1 : (byte)0);
	}

	private HtmlBlock(Parcel parcel)
	{
		uri = parcel.readParcelable(Uri.class.getClassLoader());
		resizeOnRotate = parcel.readByte() > 0;
		scalesPageToFit = parcel.readByte() > 0;
		transparent = parcel.readInt();
		fullscreen = parcel.readByte() > 0;
	}

	public static final Creator<HtmlBlock> CREATOR = new Creator<HtmlBlock>()
	{
		@Override public HtmlBlock createFromParcel(Parcel source)
		{
			return new HtmlBlock(source);
		}

		@Override public HtmlBlock[] newArray(int size)
		{
			return new HtmlBlock[size];
		}
	};
}
