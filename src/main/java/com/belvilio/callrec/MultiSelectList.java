/*
 * Keeps one lazily created shared instance that holds two lists of ListItemRecFileData, fetched by
 * index 0 or 1.
 */
package com.belvilio.callrec;

import java.util.ArrayList;

public class MultiSelectList {

    private static String TAG = "MultiSelectList";
    private static MultiSelectList instance=null;
    private ArrayList<ListItemRecFileData> firstList = new ArrayList<ListItemRecFileData>();
    private ArrayList<ListItemRecFileData> secondList = new ArrayList<ListItemRecFileData>();
    
    
    public static MultiSelectList getinstance() {
    	if (instance == null)
    		instance = new MultiSelectList();
    	
    	return instance;

    }
    
    /**
     * Hands out the live list, so callers change the shared contents directly. Any index other
     * than 0 or 1 gives null.
     */
    public ArrayList<ListItemRecFileData> getList(int listnum) {
    	if (listnum == 0)
    		return firstList;
    	else if (listnum == 1)
    		return secondList;
    	else return null;
    }

}
