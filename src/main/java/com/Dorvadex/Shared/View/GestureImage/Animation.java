/*
 * Declares one animation step applied to a view for elapsed time.
 */
package com.Dorvadex.Shared.View.GestureImage;

public interface Animation {
	
	public boolean update(GestureImageView view, long time);
}
