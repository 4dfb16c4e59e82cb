/*
 * Lets ImageLoader load contact photos: an image URI given to getStreamFromOtherSource is treated
 * as a contact id, appended to the Contacts content URI and opened as that contact's photo stream.
 * The stream is null when the contact has no photo.
 */
package com.belvilio.callrec;

import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

public class CustomImageDownloader extends BaseImageDownloader {
    
    Context m_context;

    public CustomImageDownloader(Context context) {
        super(context);
        m_context = context;
    }
    
    @Override
    protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
        
        Uri person = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(imageUri));
        return ContactsContract.Contacts.openContactPhotoInputStream(m_context.getContentResolver(), person);
    }
}
