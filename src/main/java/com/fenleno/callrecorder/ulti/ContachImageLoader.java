package com.fenleno.callrecorder.ulti;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;
import android.widget.ImageView;

import com.fenleno.callrecorder.notify.OnLoadFileListner;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows a contact's photo, looked up by phone number in the phone's contacts.
 */
public class ContachImageLoader {
    private static ContachImageLoader sInstance;

    public static ContachImageLoader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ContachImageLoader();
        }
        return sInstance;
    }

    /**
     * Shows the photo of the contact that has this number, or the default drawable when there is
     * no such contact or photo, and tells the listener which.
     */
    public void DisplayImage(String number, ImageView imageView, OnLoadFileListner listener, int defaultResId) {
        listener.onStart();
        Bitmap photo = null;
        Context context = imageView.getContext();
        String id = Utilities.getContactID(number, context);
        if (id != null) {
            InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(id)));
            if (in != null) {
                photo = BitmapFactory.decodeStream(in);
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (photo != null) {
            imageView.setImageBitmap(photo);
            listener.onSuccess(false);
        } else {
            imageView.setImageResource(defaultResId);
            listener.onFailed(imageView);
        }
    }
}
