package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.alvavex.svenbenny.mibkit.model.Tower;

/**
 * Root of the tower layout: the frame inside a TowerScrollView that holds the views of the tower's
 * blocks.
 */
public class TowerContentView extends FrameLayout {
  public Tower tower;

  public TowerContentView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setTowerModel(Tower tower) {
    // Only stored; setting it neither lays out nor redraws the view.
    this.tower = tower;
  }
}
