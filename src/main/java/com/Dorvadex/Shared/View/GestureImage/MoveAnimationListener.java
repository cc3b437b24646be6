/*
 * Receives the offset applied by each step of a move animation.
 */
package com.Dorvadex.Shared.View.GestureImage;

public interface MoveAnimationListener {
	
	public void onMove(float deltaX, float deltaY);
}
