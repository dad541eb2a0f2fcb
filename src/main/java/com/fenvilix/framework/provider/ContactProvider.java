/*
 * Reads and writes the device contacts store through the content resolver. addContacts builds one
 * batch that creates a raw contact and attaches name and phone rows to it. getAllContacts walks
 * every contact and its phone rows. retrieveContacts searches the work-profile directory by name
 * and returns a display name. The permission pair in permissions is read by index, so its order
 * matters.
 */
package com.fenvilix.framework.provider;

import android.annotation.TargetApi;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.Toast;

import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;

import java.util.ArrayList;

public class ContactProvider {
    public static final String TAG = "ContactProvider";
    /**
     * Index 0 is the read permission and index 1 the write permission; addContacts checks only
     * index 1.
     */
    public static UserPermission[] permissions = new UserPermission[]{UserPermission.CONTACTS, UserPermission.CONTACTS_WRITE};

    public static void addContacts(String name, String mobileNumber, String homeNumber, Context context) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Without the write permission the method returns silently, with no batch, no log and no
        // toast.
        if (PermissionHelper.hasPermission(context, permissions[1])) {
            // Operation 0 creates the raw contact with a null account type and name; every later
            // insert in the batch refers back to its id.
            operations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI).withValue("account_type", null).withValue("account_name", null).build());
            if (name != null) {
                // The stored name joins the parts with dashes, so "Ann" and "555" give "Ann-555-",
                // and a null mobile number gives "Ann-null-".
                String displayName = name + "-" + mobileNumber + "-";
                Log.e(TAG, "@@contacts added name = " + displayName);
                // withValueBackReference fills raw_contact_id from the result of operation 0 when
                // the batch runs.
                operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference("raw_contact_id", 0).withValue("mimetype", "vnd.android.cursor.item/name").withValue("data1", displayName).build());
            }
            if (mobileNumber != null) {
                // data2 marks the number as mobile; the home insert below differs only in its
                // number and its type.
                operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference("raw_contact_id", 0).withValue("mimetype", "vnd.android.cursor.item/phone_v2").withValue("data1", mobileNumber).withValue("data2", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE).build());
            }
            if (homeNumber != null) {
                operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference("raw_contact_id", 0).withValue("mimetype", "vnd.android.cursor.item/phone_v2").withValue("data1", homeNumber).withValue("data2", ContactsContract.CommonDataKinds.Phone.TYPE_HOME).build());
            }
            try {
                // applyBatch runs every operation against the contacts authority in one call, so
                // the back references resolve inside the same batch.
                context.getContentResolver().applyBatch("com.android.contacts", operations);
                Log.e(TAG, "@@contacts added = ");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Fetchimei", "@@contacts added failed= ");
                // The toast shows on any failure of the batch.
                Toast.makeText(context, "Exception: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Queries every contact sorted by display name. For each one whose has_phone_number is
     * positive, it fetches that contact's phone rows by contact_id and reads the first number; the
     * method returns nothing.
     */
    public static void getAllContacts(Context context) {
        Cursor phoneCursor;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, "display_name ASC");
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                if (Integer.parseInt(cursor.getString(cursor.getColumnIndex("has_phone_number"))) > 0) {
                    String[] selectionArgs = new String[]{cursor.getString(cursor.getColumnIndex("_id"))};
                    cursor.getString(cursor.getColumnIndex("display_name"));
                    // The contact _id is bound as a selection argument instead of being placed in
                    // the where clause text.
                    phoneCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "contact_id = ?", selectionArgs, null);
                    if (phoneCursor != null && phoneCursor.moveToNext()) {
                        phoneCursor.getString(phoneCursor.getColumnIndex("data1"));
                        phoneCursor.close();
                    }
                }
            }
        }
        cursor.close();
    }

    /**
     * Returns the display name of the last row that matches the name in the default enterprise
     * directory. It returns an empty string when name is null or nothing matches; phone numbers
     * are only logged.
     */
    @TargetApi(24)
    public static String retrieveContacts(String name, Context context) {
        Log.e(TAG, "retrieveContacts()");
        String result = "";
        if (name != null) {
            // Uri.encode escapes the name, so spaces or slashes stay inside one path segment of
            // the filter URI.
            String encodedName = Uri.encode(name);
            // Looks the name up in the work profile's contacts directory
            Uri uri = ContactsContract.Contacts.ENTERPRISE_CONTENT_FILTER_URI
                    .buildUpon()
                    .appendPath(encodedName)
                    .appendQueryParameter("directory", String.valueOf(ContactsContract.Directory.ENTERPRISE_DEFAULT)).build();
            // The column indexes 0, 2 and 3 used below follow this projection: _id, display_name
            // and has_phone_number.
            Cursor cursor = context.getContentResolver().query(uri, new String[]{"_id", "lookup", "display_name", "has_phone_number"}, null, null, null);
            while (cursor.moveToNext()) {
                // Each matching row overwrites result, so with two matches the second row's name
                // is returned.
                result = cursor.getString(2);
                Log.i(TAG, "Work profile contact: " + cursor.getString(2));
                Log.i(TAG, "Work profile contact ID:  " + cursor.getString(0));
                Log.i(TAG, "Work profile contact HAS NUMBER:  " + cursor.getString(3));
                if (Integer.parseInt(cursor.getString(cursor.getColumnIndex("has_phone_number"))) > 0) {
                    // Phone rows come from the enterprise phone URI and are keyed by the contact's
                    // _id.
                    Cursor phoneCursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.ENTERPRISE_CONTENT_URI, null, "contact_id = ?", new String[]{cursor.getString(0)}, null);
                    if (phoneCursor != null) {
                        Log.i(TAG, "Work profile contact number count: " + phoneCursor.getCount());
                        while (phoneCursor.moveToNext()) {
                            Log.i("fetchimei", "Work profile contact number: " + phoneCursor.getString(phoneCursor.getColumnIndex("data1")));
                        }
                        phoneCursor.close();
                    }
                }
            }
            cursor.close();
        }
        return result;
    }
}
