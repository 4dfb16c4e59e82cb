/*
 * Carries a folder string and an int index together as one package-private holder.
 */
package com.belvilio.callrec;

public class AsyncTaskParam {
	String folder;
	int index;
}
