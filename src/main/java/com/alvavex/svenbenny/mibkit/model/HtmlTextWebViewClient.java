package com.alvavex.svenbenny.mibkit.model;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A <code>WebViewClient</code> for an HtmlTextBlock WebView that resets the body width to the window width after the scale changes.
 */
final class HtmlTextWebViewClient extends WebViewClient
{
	final HtmlTextBlock block;
	boolean pendingZoom = false;
	float lastScale = 0;

	HtmlTextWebViewClient(HtmlTextBlock block)
	{
		this.block = block;
	}

	@Override public final void onScaleChanged(final WebView view, float oldScale, final float newScale)
	{
		// Runs only for visible views on API 19 and above, because evaluateJavascript needs API
		// 19.
		if (view.isShown() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			// only one delayed width update is pending at a time
			if (!pendingZoom && Math.abs(lastScale - newScale) > 0.01f)
			{
				// postDelayed returns false if posting fails, so pendingZoom stays false in that
				// case.
				pendingZoom = view.postDelayed(new Runnable()
				{
					@TargetApi(19) @Override
					public final void run()
					{
						lastScale = newScale;
						view.evaluateJavascript("javascript:document.body.style.width=window.innerWidth+'px';", null);
						pendingZoom = false;
					}
				}, 100);
			}
		}
	}
}
