package com.Dorvadex.Shared.Listeners;

/**
 * Interface for classes to implement in order to handle back button pressed with onBackPressed
 */
public interface BackPressedListener {
	/**
	 * Return value tells the caller whether the back press was handled.
	 */
	boolean onBackPressed() ;

}
