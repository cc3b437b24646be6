/*
 * Decays a fling velocity frame by frame and reports each frame's displacement to a listener until
 * the motion dies out.
 */
package com.Dorvadex.Shared.CustomViews.GestureImage;

public class FlingAnimation implements Animation 
{
	private float velocityX;
	private float velocityY;
	private float factor = .95f;
	private float threshold = 10.0f;
  private FlingAnimationListener listener;

	public boolean update(GestureImageView view, long dt){
    // The move uses the velocity from before this frame's decay, e.g. velocityX 2000 and dt 16
    // give mvX = 2000 × 16 / 1000 = 32.
    float delta = dt / 1000f;
    float mvX = velocityX * delta;
    float mvY = velocityY * delta;
		
		velocityX *= factor;
		velocityY *= factor;
		
		// Both axes must stay above threshold, so the fling stops once either one drops to 10 or
		// below; with velocityY 0, a purely horizontal fling ends after one frame.
		boolean shouldRun = Math.abs(velocityX) > threshold && Math.abs(velocityY) > threshold;
    if( this.listener != null )
    {
      this.listener.onMove(mvX, mvY);
      // onComplete fires after the last onMove, in the same update that returns false.
      if( !shouldRun )
        this.listener.onComplete();
    }
    return shouldRun;
  }
	
	public void setVelocityX(float velocityX) 
  {
		this.velocityX = velocityX;
	}

	public void setVelocityY(float velocityY)
  {
		this.velocityY = velocityY;
	}
	
	public void setFactor(float factor)
  {
		this.factor = factor;
	}

  public void setListener(FlingAnimationListener listener) {
    this.listener = listener;
  }
}
