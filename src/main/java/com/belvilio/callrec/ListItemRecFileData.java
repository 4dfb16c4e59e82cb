package com.belvilio.callrec;

import android.view.View;

/**
 * One selected row of a recordings list: its position, the row's views and the file it shows.
 */
public class ListItemRecFileData {
	int position;
	View checkFrameHolder;
	View viewHolder;
	String folder, filename, destfolder, name;
}
