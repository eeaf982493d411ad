package com.alvavex.svenbenny.mibkit.views;

/**
 * Told the scroll position of a tower whenever it scrolls.
 */
public interface TowerScrollListener {
  /**
   * scrollY is the tower's new vertical offset in pixels, 0 at the top.
   */
  void onTowerScrolled(int scrollY);
}
