/*
 * Describes one recording row and lets it travel through an Intent or Bundle as a Parcelable. Only
 * the file and call fields are written, so isheader, headertitle, headerdesc, durationstring,
 * contactDataLoaded and isAd come back at their default values after unparceling.
 */
package com.belvilio.callrec;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class RecFileData implements Parcelable {
File file; // reference for file
String fullPath = "", filename = "", type = "", Phone = "",user_id="",timestamp="";
int sync_status = 0;
boolean isheader = false;
String format = "",name = "", headertitle ="", headerdesc="";
String duration = "";
String durationstring = "";
String note = "";
boolean contactDataLoaded = false;
boolean isAd = false;
int size = 0;

public int describeContents() {
	return 0;
}

/** Carries the row's stored fields; the file is found again from fullPath. */
public void writeToParcel(Parcel out, int flags) {
	// The order of these ten strings is the contract with createFromParcel: index 0 is fullPath
	// and index 9 is note, followed by the two ints.
	out.writeStringArray(new String[]{fullPath, filename, type, Phone, user_id, timestamp, format, name, duration, note});
	out.writeInt(sync_status);
	out.writeInt(size);
}

public static final Parcelable.Creator<RecFileData> CREATOR = new Parcelable.Creator<RecFileData>() {
	public RecFileData createFromParcel(Parcel in) {
		RecFileData d = new RecFileData();
		// Values are read in the order they were written; a field added on one side only shifts
		// every later value.
		String[] s = in.createStringArray();
		d.fullPath = s[0]; d.filename = s[1]; d.type = s[2]; d.Phone = s[3]; d.user_id = s[4];
		d.timestamp = s[5]; d.format = s[6]; d.name = s[7]; d.duration = s[8]; d.note = s[9];
		d.file = new File(d.fullPath);
		d.sync_status = in.readInt();
		d.size = in.readInt();
		return d;
	}

	public RecFileData[] newArray(int size) {
		return new RecFileData[size];
	}
};
}
