/*
 * Each step moves the view by velocity times the elapsed seconds, then shrinks both velocities by
 * the factor. Moves and completion go to an optional listener.
 */
package com.Dorvadex.Shared.View.GestureImage;

public class FlingAnimation implements Animation {
	
	private float velocityX;
	private float velocityY;
	
	private float factor = 0.95F;
	private float threshold = 10.0F;
	
	private FlingAnimationListener listener;

	@Override
	public boolean update(GestureImageView view, long time) {
		// time is taken in milliseconds, so 16 ms gives 0.016 s.
		float seconds = time / 1000F;
		// Calculate deltas
		float deltaX = velocityX * seconds;
		float deltaY = velocityY * seconds; 
		
		// Reduce velocity
		velocityX *= factor;
		velocityY *= factor;
		
		// Check threshold
		boolean result = Math.abs(velocityX) > threshold && Math.abs(velocityY) > threshold;
		
		if (listener != null) {
			// Report event
			listener.onMove(deltaX, deltaY);
			if (!result) {
				listener.onComplete();
			}				
		}
		
		return result;		
	}
	
	public void setVelocityX(float velocityX) {
		this.velocityX = velocityX;
	}
	
	public void setVelocityY(float velocityY) {
		this.velocityY = velocityY;
	}

	public void setFactor(float factor) {
		this.factor = factor;
	}
	
	public void setListener(FlingAnimationListener listener) {
		this.listener = listener;
	}
}
