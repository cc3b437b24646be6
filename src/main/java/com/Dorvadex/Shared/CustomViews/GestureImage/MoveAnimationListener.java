/*
 * Receives the coordinates produced by each step of a move animation.
 */
package com.Dorvadex.Shared.CustomViews.GestureImage;

public interface MoveAnimationListener 
{
  public void onMove(float x, float y);
}
