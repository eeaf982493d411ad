/*
 * Passes each share intent to the provider's intentListener, if one is set, and always returns
 * false, whatever that listener does.
 */
package com.alvavex.svenbenny.applib.hacks;

import android.content.Intent;

public final class ShareProviderListener implements ShareIntentListener {
	final AlvaVexShareActionProvider provider;

	public ShareProviderListener(AlvaVexShareActionProvider provider) {
		this.provider = provider;
	}

	@Override
	public boolean onShareIntent(Intent share) {

		if (provider.intentListener != null) {
			provider.intentListener.onShareIntent(share);
		}

		return false;

	}
}
