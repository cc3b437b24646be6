/*
 * Adds a switch that sets whether a transformation may change the text's length.
 */
package com.Dorvadex.Shared.text.method;

public interface TransformationMethodCompat2 extends TransformationMethodCompat {
	void setLengthChangesAllowed(boolean allowLengthChanges);
}
