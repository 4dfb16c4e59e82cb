package com.belvilio.callrec;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

/**
 * Decides from the record type and the contact lists of the Contacts tab whether a call is
 * recorded. A ticked contact is in the list of the chosen type: type "1" records every call, "2"
 * ignores the contacts ticked in list 1, "3" records only the contacts ticked in list 2. Until a
 * type is chosen every call is recorded.
 */
public class FilterResolver {
	private static final String TAG = "CallRecorder";
	private Context m_ctx;

	public FilterResolver(Context c) {
		m_ctx = c;
	}

	/**
	 * Adds the contacts created since the last build, those with an id above PREF_LAST_CONTACT_ID,
	 * to lists 0 and 1 as the first start does for all of them, so new contacts start ticked.
	 */
	public void rebuildContactList() {
		Cursor cursor = null;
		try {
			int lastId = MainAppData.getInstance().getLastContactId();
			int maxId = lastId;
			cursor = m_ctx.getContentResolver().query(Uri.parse("content://com.android.contacts/data/phones"),
					ContactsAdapter.PHONES_PROJECTION_ECLAIR, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " > ?",
					new String[]{"" + lastId}, null);
			ContactDbList con = ContactDbList.getinstance(m_ctx);
			while (cursor != null && cursor.moveToNext()) {
				// Index 4 is CONTACT_ID in the eclair projection.
				String contactid = cursor.getString(4);
				maxId = Math.max(maxId, Integer.parseInt(contactid));
				con.addtolist(contactid, 0);
				con.addtolist(contactid, 1);
			}
			if (maxId > lastId) {
				MainAppData.getInstance().setLastContactId(maxId);
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	public boolean shouldRecord(String number) {
		ContactDbList con = ContactDbList.getinstance(m_ctx);
		String rectype = con.loadrectype();
		// "999": no type chosen yet, so the lists may not even be filled.
		if (rectype.equals("999") || rectype.equals("1")) {
			return true;
		}
		rebuildContactList();
		String id = getContactId(number);
		Log.d(TAG, "FilterResolver type " + rectype + " number " + number + " contact " + id);
		if (rectype.equals("3")) {
			return id != null && con.isinlist(id, 2);
		}
		return id == null || !con.isinlist(id, 1);
	}

	/**
	 * The contact id the number belongs to, or null for an unknown number.
	 */
	private String getContactId(String number) {
		if (TextUtils.isEmpty(number)) {
			return null;
		}
		Cursor c = null;
		try {
			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
			c = m_ctx.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);
			if (c != null && c.moveToFirst()) {
				return c.getString(0);
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			if (c != null)
				c.close();
		}
		return null;
	}
}
