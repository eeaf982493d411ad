/*
 * Shows an HTML text block in a WebView that loads the block's uri. Only that uri is parceled, so
 * a restored block gets a fresh view from createView.
 */
package com.alvavex.svenbenny.mibkit.model;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.view.View;
import android.webkit.WebView;

/**
 * A block of HTML text, shown in a WebView the reader may pinch to zoom.
 */
public class HtmlTextBlock extends AbstractBlockItem
{
	public HtmlTextBlock()
	{
	}

	@Override public View createView(Context context)
	{
		WebView webView = new WebView(context);
		// Built-in zoom is on but its on-screen buttons are hidden, which leaves pinch as the only
		// way to zoom.
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.setWebViewClient(new HtmlTextWebViewClient(this));
		webView.loadUrl(uri.toString());
		return webView;
	}

	@Override public int describeContents()
	{
		return 0;
	}

	@Override public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeParcelable(uri, flags);
	}

	private HtmlTextBlock(Parcel parcel)
	{
		uri = parcel.readParcelable(Uri.class.getClassLoader());
	}

	public static final Creator<HtmlTextBlock> CREATOR = new Creator<HtmlTextBlock>()
	{
		@Override public HtmlTextBlock createFromParcel(Parcel source)
		{
			return new HtmlTextBlock(source);
		}

		@Override public HtmlTextBlock[] newArray(int size)
		{
			return new HtmlTextBlock[size];
		}
	};
}
