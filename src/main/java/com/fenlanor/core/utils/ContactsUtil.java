/*
 * Adds a phone number to the device contacts under a display name. insertOrAddContact first looks
 * for a raw contact whose structured name matches exactly. If there is none, it creates an empty
 * raw contact plus a name row. Otherwise it asks hasPhone whether the number is already stored.
 * The number is then added as a work phone row. All reads and writes go through the
 * ContentResolver against ContactsContract's Data table.
 */
package com.fenlanor.core.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Writes phone numbers into the phone's contacts (needs READ_CONTACTS and WRITE_CONTACTS).
 */
public class ContactsUtil {

    /**
     * Adds phone to the contact named name, creating that contact when there is none. A number the
     * contact already has is not added again.
     */
    public static void insertOrAddContact(Context context, String name, String phone) {
        ContentResolver resolver = context.getContentResolver();
        long rawContactId = findRawContactId(resolver, name);
        // -1 means no match, so a new contact is made; a new contact skips hasPhone because it has
        // no numbers yet.
        if (rawContactId < 0) {
            // Empty ContentValues create a raw contact with no account fields; its id is parsed
            // from the returned URI.
            Uri rawContactUri = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
            if (rawContactUri == null) {
                // A null URI means the insert failed, so neither a name nor a number is written.
                return;
            }
            rawContactId = ContentUris.parseId(rawContactUri);
            ContentValues nameValues = new ContentValues();
            nameValues.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            // This name row is what findRawContactId matches on in later calls.
            nameValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            nameValues.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);
            resolver.insert(ContactsContract.Data.CONTENT_URI, nameValues);
        } else if (hasPhone(resolver, rawContactId, phone)) {
            return;
        }
        ContentValues phoneValues = new ContentValues();
        phoneValues.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        phoneValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        phoneValues.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
        // Every number added here is stored with type TYPE_WORK.
        phoneValues.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
        resolver.insert(ContactsContract.Data.CONTENT_URI, phoneValues);
    }

    /**
     * Raw contact whose structured name is name, or -1.
     */
    private static long findRawContactId(ContentResolver resolver, String name) {
        // The name match is exact; with several contacts of the same name, the first row the
        // cursor returns is used.
        Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.Data.RAW_CONTACT_ID},
                ContactsContract.Data.MIMETYPE + "=? AND "
                        + ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME + "=?",
                new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, name}, null);
        if (cursor == null) {
            return -1;
        }
        try {
            // No row gives -1; the cursor is closed in finally either way.
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }

    private static boolean hasPhone(ContentResolver resolver, long rawContactId, String phone) {
        // The number match is an exact string comparison, so the same number with spaces or a
        // country code counts as new and is added again.
        Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.Data._ID},
                ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=? AND "
                        + ContactsContract.CommonDataKinds.Phone.NUMBER + "=?",
                new String[]{String.valueOf(rawContactId), ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, phone},
                null);
        if (cursor == null) {
            // A null cursor counts as no match, so the caller goes on to add the number.
            return false;
        }
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
}
