/*
 * Receives each fling step's offset, then one call when the fling stops.
 */
package com.Dorvadex.Shared.View.GestureImage;

public interface FlingAnimationListener {
	
	public void onMove(float deltaX, float deltaY);
	public void onComplete();
}
