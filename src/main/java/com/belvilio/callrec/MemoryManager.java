/*
 * Trims the recordings folder to a limit read from the default shared preferences. runCleanup
 * loads the settings and lists the folder's mp3 and wav files, newest first. It wraps each file as
 * a RecFileData in the shared FileList and hands that list to one strategy chosen by the limit
 * type: 1 for file count, 2 for total size, 3 for age. Each strategy walks FileList by index, so
 * it relies on the newest-first order that loadFiles produces, and deletes through FileUtil.
 */
package com.belvilio.callrec;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class MemoryManager {
	/**
	 * Milliseconds in one day (24 × 60 × 60 × 1000); getdaydifference divides by it to get whole
	 * day numbers.
	 */
	public static final long MILLIS_PER_DAY = 86400000L;
	private static String TAG = "CallRecorder";
	private static final int sevenDays = 604800000;
	private static final long tsNewTimestamp = System.currentTimeMillis() - sevenDays;
	/**
	 * The three tables are indexed by mm_option 0..5, so option 2 means 30 days, 100 files or 50
	 * MiB; the largest byte value, 524,288,000, still fits int arithmetic.
	 */
	int[] days = {7,14,30,60,90,180};
	int[] filescount = {10,50,100,200,500,1000};
	long[] filesizes = {5*1024*1024,10*1024*1024,50*1024*1024,100*1024*1024,200*1024*1024,500*1024*1024};
	boolean m_usemm = false;
	private int mm_option = 0; // 0..5
	private int mm_type = 1; // 1,2 or 3
	private Context m_context;
	private String m_folder;
	private int m_folderindex;
	private ArrayList<RecFileData> FileList;
	FileUtil fu;
	
	public MemoryManager (String folder,Context context,int folderindex){
		m_folder = folder;
		m_context = context;
		m_folderindex = folderindex;
		
		fu = new FileUtil(m_context);
	}
	
	/**
	 * Reads the keys MemorySettingsFragment writes; the option key depends on the type (default 2
	 * for count, 0 otherwise), and a type outside 1..3 leaves mm_option as it was and runs no
	 * strategy.
	 */
	private void getSettings(){
		SharedPreferences prefsGet = PreferenceManager.getDefaultSharedPreferences(m_context);
		m_usemm = prefsGet.getBoolean("USE_MEMORY_LIMIT", false);		
		mm_type = prefsGet.getInt("MEMORY_LIMIT_TYPE", 1);
		if (mm_type == 1){
			mm_option = prefsGet.getInt("FILE_NUMBER_LIMIT_OPTION", 2);
		}else if (mm_type == 2){
			mm_option = prefsGet.getInt("FILE_SIZE_LIMIT_OPTION", 0);
		}else if (mm_type==3){
			mm_option = prefsGet.getInt("FILE_DATE_LIMIT_OPTION", 0);
		}
	}
	
	/**
	 * Returns false whether or not anything was deleted; an exception anywhere in listing or
	 * cleanup is logged and ends the run.
	 */
	public boolean runCleanup(){
		getSettings();
		if (m_usemm){
			try{
				int filesize = 0;
				long filesizetotal = 0;
				String dateval = "";
				
				// Rebuilt on each run so its indexes line up with the freshly sorted listing.
				FileList = new ArrayList<RecFileData>();
				
				File[] list = loadFiles();
				// loadFiles gives null when the folder can't be listed, and then nothing is
				// deleted.
				if (list != null){
					RecFileData fd;
					for (File f : list){
						fd = ParseFilename(f);
						if (fd != null){
							filesize = fd.size;
							filesizetotal += filesize;
							dateval = fd.timestamp;
							FileList.add(fd);
						}
					}
										
					if (mm_type == 1){
						cleanbyfilecount(FileList.size());
					}else if (mm_type ==2){
						cleanbyfilesize(filesizetotal, FileList.size());
					}else if (mm_type==3){
						// cleanbydate judges each file by its own timestamp from FileList.
						cleanbydate(dateval, FileList.size());
					}
				}
			}catch (Exception e){				
				Log.e(TAG,"ERROR",e);
			}
		} 
		return false;
	}
	
	private void cleanbyfilecount(int filecount){
		try{
			RecFileData fd;
			// An option outside the table range deletes nothing.
			if (mm_option < 0 || mm_option > 5) return;
			int fcount = filescount[mm_option];		
			// Keeps the first fcount entries, the newest, and deletes the rest: with option 2
			// (100) and 130 files, indices 100..129 are deleted.
			if (filecount >fcount){		
				for (int i=fcount; i<filecount;i++){				
					fd = FileList.get(i);
					if (fd != null){
						//delete it
						fu.deleteFile(fd.file);
					}
				}
				
				int fsize =0;
				for (int i=0; i<fcount;i++){				
					fd = FileList.get(i);
					if (fd != null){
						fsize += fd.size;
					}
				}
				
			}
		}catch (Exception e){
			Log.e(TAG,"",e);
		}
	}
	
	private void cleanbyfilesize(long filesize, int filecount){
		if (mm_option < 0 || mm_option > 5) return;
		try{
			RecFileData fd;			
			long fsize = filesizes[mm_option];
			long totfsize = 0;
			// Nothing is deleted while the whole folder is within the limit.
			if (filesize > fsize){		
				for (int i=0; i<filecount;i++){				
					fd = FileList.get(i);
					if (fd != null){
						// The total is tested before the file is added, so the file that crosses
						// the limit is kept and only older ones go; with the 5 MiB limit and three
						// 3 MiB files: 0 keep (3), 3 keep (6), 6 > 5 delete.
						if (totfsize >fsize){
							fu.deleteFile(fd.file);
						}else{
							totfsize += fd.size;
						}
					}
				}
				
			}
		}catch (Exception e){
			Log.e(TAG,"",e);
		}
	}
	
	private void cleanbydate(String dateval, int filecount){
		if (mm_option < 0 || mm_option > 5) return;
		try{
			RecFileData fd;			
			int dcount = days[mm_option];
			long diff = 0;
			for (int i=0; i<filecount;i++){				
				fd = FileList.get(i);
				if (fd != null){
					diff = getdaydifference(fd.timestamp);
					// Strictly greater, so with option 0 a file 7 day numbers old is kept and one
					// 8 old is deleted.
					if (diff>dcount){
						fu.deleteFile(fd.file);
					}
				}
			}
		}catch (Exception e){
			Log.e(TAG,"",e);
		}
	}
	/**
	 * Counts UTC day boundaries, not 24-hour spans: both times become whole days since the epoch
	 * before subtracting, so a file from 23:59 UTC yesterday is 1 day old at 00:01. A dateval that
	 * isn't a decimal long throws NumberFormatException.
	 */
	private long getdaydifference(String dateval){
		
		long firstdt = Long.parseLong(dateval);
		long today = System.currentTimeMillis();
		java.sql.Date oldone = new java.sql.Date(firstdt);
		
		java.sql.Date date2 = new java.sql.Date(today);
		return date2.getTime() / MILLIS_PER_DAY - oldone.getTime() / MILLIS_PER_DAY;
	}
	
	/**
	 * Built from file metadata alone: timestamp is lastModified in milliseconds as a string, and
	 * size is the length cast to int.
	 */
	public static RecFileData ParseFilename(File f){
		String _incomingnumber = "";
		RecFileData fd = new RecFileData();
		String fn = f.getName();
		fd.fullPath = f.getAbsolutePath();
		fd.file = f;
		fd.filename = fn;
		fd.Phone = fn; 
		fd.duration = "0"; 
		fd.durationstring = "0";
		fd.format = "";
		fd.timestamp = "" + f.lastModified();
		fd.size = (int) f.length();
		// A name like callrec_x_y_p123.mp3, splitting into exactly four underscore parts, loses
		// the last part's final four characters and has each p turned into +, giving +123; a last
		// part under four characters makes substring throw.
		if (fn.startsWith("callrec_", 0)){
			String[] val = fn.split("\\_");
			if (val.length == 4){
				_incomingnumber = val[3];
				_incomingnumber = _incomingnumber.substring(0, _incomingnumber.length()-4);
				_incomingnumber = _incomingnumber.replace("p", "+");
				fd.Phone = _incomingnumber; 
			}
		}
		 return fd;
	}
	
	
	/**
	 * Sorts the given array in place, newest lastModified first, and returns the same array; a
	 * null array throws, which loadFiles catches.
	 */
	public File[] sortFiles(File[] files) {

		Arrays.sort(files, new Comparator<File>()
		{
		    public int compare(File o1, File o2) {

		        try{
		        	long l1 = o1.lastModified();
		        	long l2 = o2.lastModified();
		        	if (l1 > l2){
			            return -1;
			        } else if (l1 < l2) {
			            return +1;
			        } else {
			            return 0;
			        }
		        }catch (Exception e){
		        	
		        }
		        return 0;
		    }
		});
		
		return files;
	}
	
	/**
	 * Returns files whose lower-cased names end in mp3 or wav, with no dot needed, newest first;
	 * if the folder can't be listed, listFiles gives null, sorting it throws, and null is
	 * returned.
	 */
	public File[] loadFiles() {
		File[] fl = null;
		try {	
			
			File f = new File(m_folder);
			fl = f.listFiles(new FilenameFilter(){

				@Override
				public boolean accept(File dir, String filename) {
					String name = filename.toLowerCase();
					if (name.endsWith("mp3") || name.endsWith("wav")){
						return true;
					}	
					return false;
				}
				
			});				
			
			fl = sortFiles(fl);			
		}catch (Exception e) {
			Log.e(TAG,"ERROR",e);
		}
		return fl;
	}
}
