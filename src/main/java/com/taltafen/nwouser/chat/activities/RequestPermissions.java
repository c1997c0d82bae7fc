package com.taltafen.nwouser.chat.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.taltafen.nwouser.chat.model.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the contacts permission and reads the phone book. Created with new; not an Activity.
 */
public class RequestPermissions {

    /**
     * Asks for READ_CONTACTS; the answer comes to the activity's onRequestPermissionsResult with
     * request code 100.
     */
    public void checkPermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS}, 100);
    }

    /**
     * Returns the phone numbers of the phone book, without spaces, dashes or brackets.
     */
    public List<String> ReadPhoneContacts(Context context) {
        List<String> numbers = new ArrayList<>();
        for (Contact contact : ReadPhoneContactsWithName(context)) {
            if (!numbers.contains(contact.getPhone())) {
                numbers.add(contact.getPhone());
            }
        }
        return numbers;
    }

    /**
     * Returns the phone book entries, each with its name and number.
     */
    public ArrayList<Contact> ReadPhoneContactsWithName(Context context) {
        ArrayList<Contact> contacts = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return contacts;
        }
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        if (cursor == null) {
            return contacts;
        }
        while (cursor.moveToNext()) {
            String number = cursor.getString(1);
            if (number == null) {
                continue;
            }
            Contact contact = new Contact();
            contact.setUserName(cursor.getString(0));
            contact.setPhone(number.replaceAll("[\\s\\-()]", ""));
            contacts.add(contact);
        }
        cursor.close();
        return contacts;
    }
}
