/*
 * Looks up the display name stored for a phone number in the device contacts. It returns null when
 * READ_CONTACTS is not granted, when no contact matches, or when the query yields no cursor.
 */
package com.draratro.evc.app.launcher.util;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

public class ContactNameUtils {

    /**
     * Sorted by display name ascending, so when several contacts share the number the
     * alphabetically first name is returned.
     */
    private static final String[] SORT = {ContactsContract.Contacts.DISPLAY_NAME + " ASC"};
    private static final String NAME_COLUMN = ContactsContract.Contacts.DISPLAY_NAME;

    public static String lookupContactName(Context context, String phoneNumber){
        String name = null;
        try {
            // The number is URI-encoded so that characters such as '+' or spaces survive in the
            // path.
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));

            if (PermissionUtil.hasPermissions(context, new String[]{Manifest.permission.READ_CONTACTS})) {
                // A null cursor throws at moveToFirst, and the catch below makes the method return
                // null.
                Cursor cursor = context.getContentResolver().query(uri, null, null, null, SORT[0]);
                cursor.moveToFirst();
                int column_index_name = cursor.getColumnIndex(NAME_COLUMN);
                // With zero rows the count check returns null instead of reading the column.
                name = cursor.getCount() != 0 ? cursor.getString(column_index_name) : null;
                cursor.close();
            }
        } catch (NullPointerException npe) {
        }

        return name;
    }

    public static boolean hasContactName(Context context, String arg) {
        // True only for a non-null, non-empty name.
        return !TextUtils.isEmpty(ContactNameUtils.lookupContactName(context, arg));
    }
}
