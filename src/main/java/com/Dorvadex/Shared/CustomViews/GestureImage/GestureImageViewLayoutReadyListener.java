/*
 * Tells a listener when the view's layout-ready state changes, and passes the new state.
 */
package com.Dorvadex.Shared.CustomViews.GestureImage;

public interface GestureImageViewLayoutReadyListener
{
  public void onLayoutReadyChanged(boolean ready);
}
