/*
 * On a background thread, queries every phone row from the provider chosen by
 * ContactWrapper.PRE_ECLAIR. Each row's contact id from index 4 goes to ContactDbList.addtolist
 * for lists 0 and 1, and the largest numeric id is stored through MainAppData.setLastContactId.
 * onPostExecute then reports success to the callback on the UI thread. A contact with several
 * numbers yields several rows, so the same id is passed more than once.
 */
package com.belvilio.callrec;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Contacts;
import android.util.Log;

public class CreateContactListAsyncTask extends AsyncTask<String, String, String> {

    private final String TAG = "CallRecorder";

    CreateContactListCallback mCallback;

    Context m_ctx;

    Cursor cursor;

    /**
     * Starts true and is cleared only when the query in start throws; errors inside createlists
     * are logged there and leave it true.
     */
    boolean success = true;

    public interface CreateContactListCallback {
        void onDataFetchComplete(boolean success);
    }

    public CreateContactListAsyncTask(CreateContactListCallback callback, Context ctx) {
        super();
        this.mCallback = callback;
        m_ctx = ctx;
    }

    @Override
    protected String doInBackground(String... params) {
        start();
        return null;
    }

    private void start() {
        try {
            if (ContactWrapper.PRE_ECLAIR) {
                cursor =
                        m_ctx.getContentResolver().query(Contacts.Phones.CONTENT_URI,
                                ContactsAdapter.PHONES_PROJECTION, null, null,
                                "name ASC");
            } else {
                cursor =
                        m_ctx.getContentResolver().query(Uri.parse("content://com.android.contacts/data/phones"),
                                ContactsAdapter.PHONES_PROJECTION_ECLAIR, null, null,
                                "display_name ASC");
            }
            // The cursor is closed in both cases; a failed query is reported to the callback.
            createlists(cursor);
        } catch (Exception e) {
            success = false;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    private void createlists(Cursor lcursor) {

        try {
            ContactDbList con = ContactDbList.getinstance(m_ctx);
            String contactid = "";
            int maxId = 0;

            int count = lcursor.getCount();
            for (int i = 0; i < count; i++) {
                lcursor.moveToPosition(i);
                int columnIndex = 4;
                contactid = lcursor.getString(columnIndex);

                int id = 0;
                try {
                    // Ids that don't parse as int are still added to both lists but leave maxId
                    // unchanged: the ids "3", "12" and "x" give a maxId of 12. With no rows, maxId
                    // stays 0.
                    id = Integer.parseInt(contactid);
                    if (id > maxId) {
                        maxId = id;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                con.addtolist(contactid, 0);
                con.addtolist(contactid, 1);
            }
            lcursor.moveToFirst();

            MainAppData.getInstance().setLastContactId(maxId);
        } catch (Exception ex) {
            Log.e(TAG, "", ex);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        mCallback.onDataFetchComplete(success);
    }

}
