/*
 * Receives each zoom step's center and zoom value, then the end of the zoom.
 */
package com.Dorvadex.Shared.CustomViews.GestureImage;

public interface ZoomAnimationListener
{
  public void onZoom(float centerX, float centerY, float newZoom);
  public void onComplete();
}
