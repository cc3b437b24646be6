/*
 * Receives each zoom step's focus point and scale, then a completion call.
 */
package com.Dorvadex.Shared.View.GestureImage;

public interface ZoomAnimationListener {
	
	public void onZoom(float focusX, float focusY, float scale);
	public void onComplete();
}
