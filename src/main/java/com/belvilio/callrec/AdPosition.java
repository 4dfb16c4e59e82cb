/*
 * Holds two package-private ints, position and adIndex, with no behavior.
 */
package com.belvilio.callrec;

public class AdPosition {
	int position;
	int adIndex;
}
