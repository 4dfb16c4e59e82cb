package com.belvilio.callrec;

import java.io.File;

/**
 * One list row. The string fields start empty rather than null.
 */
public class RecFileData {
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
}
