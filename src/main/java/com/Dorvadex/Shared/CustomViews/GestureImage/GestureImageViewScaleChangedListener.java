/*
 * Callbacks for scale changes and for the outcome of restoring the initial scale.
 */
package com.Dorvadex.Shared.CustomViews.GestureImage;

public interface GestureImageViewScaleChangedListener
{
  public void onScaleChanged(boolean zoomedIn, float scale);
  public void onRestoreToInitialScale(boolean success);
}
