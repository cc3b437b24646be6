/*
 * Callbacks for the image's position, its scale and the coordinates of a touch.
 */
package com.Dorvadex.Shared.CustomViews.GestureImage;

public interface GestureImageViewListener 
{
	public void onPosition(float x, float y);
	
	public void onScale(float scale);
	
	public void onTouch(float x, float y);
}
