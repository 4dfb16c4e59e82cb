/*
 * Static helpers for the app's notifications and launcher badge. showNotification posts a text
 * notification under a given id. showNumNotification posts the new-recordings summary when enough
 * recordings have piled up or enough time has passed. Both notifications open CallRecorder when
 * tapped and carry a delete intent that reaches NotificationDismissedReceiver with their id. Every
 * failure is caught and printed, so no helper throws to its caller.
 */
package com.belvilio.callrec;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import java.util.List;

public class NotificationUtil {
	
	public static final int DROPBOX_NOT_LINKED_NOTIFICATION_ID = 4;
	static final int RECORDING_NOTIFICATION_ID = 3;
	/**
	 * showNumNotification fires once at least this many new recordings exist.
	 */
	private static int RECORD_NUM_NOTIFICATION = 50;
	/**
	 * 432000 seconds is 5 days since the app was last used.
	 */
	private static int TIMEOUT_NOTIFICATION_SECONDS = 432000; 
	
	public static void showNotification(int id, String txt) {
		try {
			Context c = CallRecorderApp.getInstance();
			NotificationManager mNotificationManager =
			        (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);

			// Both notification kinds share this request code 0. With FLAG_UPDATE_CURRENT, each
			// post updates the same PendingIntent.
			PendingIntent contentIntent = PendingIntent.getActivity(c, 0, new Intent(c,CallRecorder.class), PendingIntent.FLAG_UPDATE_CURRENT);
			Notification notification =
			        new NotificationCompat.Builder(c)
			        .setContentTitle("callRecorder")
			        .setContentText(txt)
			        .setSmallIcon(R.mipmap.ic_launcher)
			        .setLargeIcon(BitmapFactory.decodeResource(c.getResources(), R.mipmap.ic_launcher))
			        .setContentIntent(contentIntent)
			        .setDeleteIntent(createOnDismissedIntent(c, id))
			        .build();
			
			// Hide the small icon shown at the right of the large icon
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
		         // The "right_icon" view id is the platform's, looked up by name. A result of 0
		         // means it was not found, and nothing is hidden.
		         int rightImageId = c.getResources().getIdentifier("right_icon", "id", "android");
		         if(rightImageId != 0) {
		             if(notification.contentView != null) {
		            	 notification.contentView.setViewVisibility(rightImageId, View.INVISIBLE);
		             }
		             if (notification.headsUpContentView != null) {
		            	 notification.headsUpContentView.setViewVisibility(rightImageId, View.INVISIBLE);
		             } 
		             if(notification.bigContentView != null) {
		            	 notification.bigContentView.setViewVisibility(rightImageId, View.INVISIBLE);
		             } 
		         }
		     }
			
			// Posting again with the same id replaces the earlier notification.
			mNotificationManager.notify(id, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public static void clearNotification(int id) {
		try {
			Context c = CallRecorderApp.getInstance();
			
			NotificationManager notificationManager = 
  				  (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);

			 notificationManager.cancel(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void showNumNotification() {
		try {
		
			int numRecordings = MainAppData.getInstance().getNewRecoringsCount();
			int currentTime = (int)(System.currentTimeMillis() / 1000L);
			// getAppUsedTime is set, among other places, when the summary notification is
			// dismissed.
			int elapsed = currentTime - MainAppData.getInstance().getAppUsedTime();
			
			// Zero new recordings never notify. With 3 recordings and the app last used 6 days
			// ago, elapsed is 518400 > 432000, so the notification is shown.
			if (numRecordings != 0 && (numRecordings >=RECORD_NUM_NOTIFICATION || elapsed > TIMEOUT_NOTIFICATION_SECONDS )) {
				Context c = CallRecorderApp.getInstance();
				String txt = String.format(c.getResources().getString(R.string.new_recordings),numRecordings);
				NotificationManager mNotificationManager =
				        (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);

				PendingIntent contentIntent = PendingIntent.getActivity(c, 0, new Intent(c,CallRecorder.class), PendingIntent.FLAG_UPDATE_CURRENT);
				Notification notification =
				        new NotificationCompat.Builder(c)
				        .setContentTitle("callBOX")
				        .setContentText(txt)
				        .setSmallIcon(R.mipmap.ic_launcher)
				        .setLargeIcon(BitmapFactory.decodeResource(c.getResources(), R.mipmap.ic_launcher))
				        .setContentIntent(contentIntent)
				         .setDeleteIntent(createOnDismissedIntent(c, RECORDING_NOTIFICATION_ID))
				        .build();
				
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			         // Unlike showNotification, here the id is looked up in the app's own package.
			         // A result of 0 leaves the views untouched.
			         int rightImageId = c.getResources().getIdentifier("right_icon", "id", R.class.getPackage().getName());
			         if(rightImageId != 0) {
			             if(notification.contentView != null) {
			            	 notification.contentView.setViewVisibility(rightImageId, View.INVISIBLE);
			             }
			             if (notification.headsUpContentView != null) {
			            	 notification.headsUpContentView.setViewVisibility(rightImageId, View.INVISIBLE);
			             } 
			             if(notification.bigContentView != null) {
			            	 notification.bigContentView.setViewVisibility(rightImageId, View.INVISIBLE);
			             } 
			         }
			     }
				
				// The summary always uses RECORDING_NOTIFICATION_ID, so the receiver acts when it
				// is dismissed.
				mNotificationManager.notify(RECORDING_NOTIFICATION_ID, notification);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public static void clearNotification() {
		try {
			Context c = CallRecorderApp.getInstance();
			
			NotificationManager mNotificationManager =
  				  (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);

			// Cancels only the new-recordings summary. Other ids go through
			// clearNotification(int).
			mNotificationManager.cancel(RECORDING_NOTIFICATION_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	private static PendingIntent createOnDismissedIntent(Context context, int notificationId) {
	    Intent intent = new Intent(context, NotificationDismissedReceiver.class);
	    intent.putExtra("com.my.app.notificationId", notificationId);

	    // The notification id is used as the request code, so each id gets its own PendingIntent.
	    // PendingIntents that differ only in extras would otherwise be treated as one.
	    return PendingIntent.getBroadcast(context.getApplicationContext(),
	                                   notificationId, intent, 0);
	}

	/**
	 * Broadcasts the badge count together with this app's package and launcher activity, for
	 * launchers that listen for it. Nothing is sent when no launcher activity is found.
	 */
	public static void setBadge(Context context, int count) {  
		try {
			String launcherClassName = getLauncherClassName(context);
			if (launcherClassName == null) {
			    return;
			}
			Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
			intent.putExtra("badge_count", count);
			intent.putExtra("badge_count_package_name", context.getPackageName());
			intent.putExtra("badge_count_class_name", launcherClassName);
			context.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String getLauncherClassName(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
			// Scans every launcher activity on the device and returns the first in this app's
			// package. It returns null when none matches or the query fails.
			for (ResolveInfo resolveInfo : resolveInfos) {
				if (resolveInfo.activityInfo.applicationInfo.packageName.equalsIgnoreCase(context.getPackageName())) {
				    return resolveInfo.activityInfo.name;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
