/*
 * Declares an empty class that has no fields and no methods.
 */
package com.Dorvadex.Shared.View.Tabs;

public class SlidingTabLayout {
	
}
