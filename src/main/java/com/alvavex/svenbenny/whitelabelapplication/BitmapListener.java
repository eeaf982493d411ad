/*
 * Callback that receives a bitmap once it has finished loading asynchronously.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.graphics.Bitmap;

public interface BitmapListener {
    void onBitmapLoaded(Bitmap bitmap);
}
