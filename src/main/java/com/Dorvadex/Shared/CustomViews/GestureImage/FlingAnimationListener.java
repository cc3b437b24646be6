/*
 * Receives each fling frame's displacement and the notice that the fling has ended.
 */
package com.Dorvadex.Shared.CustomViews.GestureImage;

public interface FlingAnimationListener
{
  public void onMove(float x, float y);
  public void onComplete();
}
