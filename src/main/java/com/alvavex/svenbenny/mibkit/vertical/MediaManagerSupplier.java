/*
 * Adapts the owning fragment to MediaManagerProvider: each getMediaManager call delegates to
 * VerticalFragment.createMediaManager and returns its handle.
 */
package com.alvavex.svenbenny.mibkit.vertical;

import com.alvavex.svenbenny.mibkit.utils.MediaHandle;
import com.alvavex.svenbenny.mibkit.utils.MediaManagerProvider;

final class MediaManagerSupplier implements MediaManagerProvider {
  final VerticalFragment owner;



  MediaManagerSupplier(VerticalFragment owner) {
    this.owner = owner;
  }

  @Override
  public final MediaHandle getMediaManager() {
    return owner.createMediaManager();
  }
}
