/*
 * Callbacks for scale, position and touch changes on a gesture image view.
 */
package com.Dorvadex.Shared.View.GestureImage;

public interface GestureImageViewListener {
	
	public void onScale(float scale);
	public void onPosition(float focusX, float focusY);
	public void onTouch(float x, float y);
}
