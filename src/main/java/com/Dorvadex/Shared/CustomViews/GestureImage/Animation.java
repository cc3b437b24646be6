/*
 * Defines one animation step that advances a GestureImageView by an elapsed time.
 */
package com.Dorvadex.Shared.CustomViews.GestureImage;

public interface Animation {
    // 为真则继续，为假则停止
    boolean update(GestureImageView view, long dt);
}
