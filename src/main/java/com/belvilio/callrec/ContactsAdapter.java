/*
 * Feeds phone-number rows into contact_row views, taking them from the legacy Contacts provider
 * when ContactWrapper.PRE_ECLAIR is set and from the ContactsContract phone data table otherwise.
 * Both projections keep the display name at index 1, the number at index 2 and the contact id at
 * index 4, so the readers here and in CreateContactListAsyncTask read columns by position. Each
 * row shows the name, its initials and the number. It also shows an avatar that ImageLoader
 * fetches with the contact id as its URI, and a checkbox that mirrors ContactDbList membership in
 * ContactListFragment.selectedlist. runQueryOnBackgroundThread supplies filtered cursors by a
 * prefix match on name or number.
 */
package com.belvilio.callrec;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.FilterQueryProvider;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

@SuppressWarnings("deprecation")
public class ContactsAdapter extends CursorAdapter implements Filterable {
    private ContentResolver mContent;

    private LayoutInflater mInflater;

    private Context m_context;

    String mSearchString;

    boolean searchActive;

    private Activity m_activity;
    
    private ContactListFragment m_clf;

    /**
     * Column order used for the legacy Contacts provider when ContactWrapper.PRE_ECLAIR is set. The
     * person id stands at index 4 too, where the readers take the contact id.
     */
    public static final String[] PHONES_PROJECTION = new String[] {
            "_id",
            "name",
            "number",
            "person",
            "person",
    };

    /**
     * Column order must match the legacy projection: name at 1, number at 2, contact id at 4.
     * LOOKUP_KEY at 3 is not read by position in this class.
     */
    public static final String[] PHONES_PROJECTION_ECLAIR = new String[] {
            ContactsContract.CommonDataKinds.Phone._ID,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
    };

    public ContactsAdapter(Activity activity, Context context, Cursor c, ContactListFragment cfl) {
        super(context, c);
        mContent = context.getContentResolver();
        mInflater = LayoutInflater.from(context);
        m_activity = activity;
        m_context = context;
        m_clf = cfl;
    }

    /**
     * Stores the search text and sets searchActive, then notifyDataSetChanged makes the list
     * rebind its rows.
     */
    public void setSearch(String search) {
        mSearchString = search;
        searchActive = true;
        notifyDataSetChanged();
    }

    /**
     * Notifies only when a search was active, so repeated calls cause no extra redraws.
     */
    public void stopSearch() {
        if (searchActive) {
            searchActive = false;
            notifyDataSetChanged();
        }
    }

    @Override
    public View newView(Context context, Cursor cur, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.contact_row, parent, false);

        TextView tname = (TextView) view.findViewById(R.id.user_name);
        TextView tnumber = (TextView) view.findViewById(R.id.phone_number);
        ImageView imgAvatar = (ImageView) view.findViewById(R.id.avatar_image);
        CheckBox check = (CheckBox) view.findViewById(R.id.check_contact);
        String id = cur.getString(4);

        ContactDbList con = ContactDbList.getinstance(m_context);

        // The checked state is set before the listener is attached, so this first setChecked
        // triggers no add or remove.
        if (con.isinlist(id, ContactListFragment.selectedlist)) {
            check.setChecked(true);
        }
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The id is read from the tag at toggle time rather than captured here, so a
                // recycled view acts on whichever row bindView last bound to it.
                String id = (String) buttonView.getTag();
                if (isChecked) {
                    ContactDbList.getinstance(m_context).addtolist(id, ContactListFragment.selectedlist);
                } else {
                    ContactDbList.getinstance(m_context).removefromlist(id, ContactListFragment.selectedlist);
                }
            }
        });
        // Clearing the drawable first keeps a recycled view from showing the previous row's avatar
        // while the new image loads.
        imgAvatar.setImageDrawable(null);
        ImageLoader.getInstance().displayImage(id, imgAvatar,
                CallRecorder.getimageoptions());
        String name = cur.getString(1);
        tname.setText(name);
        tnumber.setText(cur.getString(2));
        check.setTag(id);

        return view;
    }

    @SuppressWarnings("deprecation")
	@Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView tname = (TextView) view.findViewById(R.id.user_name);
        TextView tnumber = (TextView) view.findViewById(R.id.phone_number);
        CheckBox check = (CheckBox) view.findViewById(R.id.check_contact);
        ImageView imgAvatar = (ImageView) view.findViewById(R.id.avatar_image);
        TextView tfirstLetter = (TextView) view.findViewById(R.id.first_letter);
        TextView tsecondLetter = (TextView) view.findViewById(R.id.second_letter);

        String name = cursor.getString(1);
        tname.setText(name);
        tnumber.setText(cursor.getString(2));

        String id = cursor.getString(4);
        // The tag must be set before setChecked below, because a state change fires the listener,
        // which reads this tag to pick the id it adds or removes.
        check.setTag(id);

        imgAvatar.setImageDrawable(null);
        ImageLoader.getInstance().displayImage(id, imgAvatar,
                CallRecorder.getimageoptions());

        ContactDbList con = ContactDbList.getinstance(m_context);

        if (con.isinlist(id, ContactListFragment.selectedlist)) {
            check.setChecked(true);
        } else {
            check.setChecked(false);
        }

        // Reset data
        if (name == null || name.length() == 0) {
            // A null or empty name shows "?" with no second letter, and the method returns before
            // the split.
            tfirstLetter.setText("?");
            tsecondLetter.setText("");
            return;
        } else {
            tfirstLetter.setText("");
            tsecondLetter.setText("");
        }

        // Initials come from the first two whitespace-separated words: "Anna Maria Smith" gives
        // "A" and "M", and a single word gives one letter. A name such as " Bob" splits into ""
        // and "Bob", so the first slot stays empty and "B" goes in the second.
        String[] items = name.split("\\s+");

        if (items != null && items.length > 0) {
            // Get first character of first name
            if (items[0] != null && items[0].length() > 0) {
                items[0].trim();
                tfirstLetter.setText(items[0].substring(0, 1));
            }

            // If second name exist, get first character
            if (items.length > 1 && items[1] != null && items[1].length() > 0) {
                items[1].trim();
                tsecondLetter.setText(items[1].substring(0, 1));
            }
        }
    }

    @Override
    public String convertToString(Cursor cursor) {
        // The filter turns a chosen row into its phone number at index 2, not the name.
        return cursor.getString(2);
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        // A FilterQueryProvider set on the adapter replaces the query built below.
        FilterQueryProvider filter = getFilterQueryProvider();
        if (filter != null) {
            return filter.runQuery(constraint);
        }

        Uri uri = null;
        StringBuilder buffer = null;
        String[] selectionArgs = null;
        // A null constraint builds no selection, so every phone row is returned, sorted by name.
        // The constraint "jo" gives "JO*" for both arguments. The name is uppercased, so the name
        // test is a case-insensitive prefix match, while the number is compared as stored, so
        // "+44" matches numbers that start with "+44".
        if (constraint != null) {
            buffer = new StringBuilder();
            if (ContactWrapper.PRE_ECLAIR) {
                buffer.append("UPPER(");
                buffer.append(android.provider.Contacts.PeopleColumns.NAME);
                buffer.append(") GLOB ? ");
                buffer.append(" OR ");
                buffer.append(android.provider.Contacts.PhonesColumns.NUMBER);
                buffer.append(" GLOB ?");
            } else {
                buffer.append("UPPER(");
                buffer.append(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                buffer.append(") GLOB ? ");
                buffer.append(" OR ");
                buffer.append(ContactsContract.CommonDataKinds.Phone.NUMBER);
                buffer.append(" GLOB ?");
            }
            selectionArgs = new String[] {
                    constraint.toString().toUpperCase() + "*", constraint.toString().toUpperCase() + "*",
            };
        }

        if (ContactWrapper.PRE_ECLAIR) {
            uri = android.provider.Contacts.Phones.CONTENT_URI;
            return mContent.query(uri,
                    PHONES_PROJECTION,
                    buffer == null ? null : buffer.toString(),
                    selectionArgs,
                    android.provider.Contacts.PeopleColumns.NAME + " ASC");
        } else {
            uri = Uri.parse("content://com.android.contacts/data/phones");
            return mContent.query(uri,
                    PHONES_PROJECTION_ECLAIR,
                    buffer == null ? null : buffer.toString(),
                    selectionArgs,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        }
    }

}
