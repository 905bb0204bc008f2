/*
 * Tests LwmDatabaseHelper against a RegistrationProvider set up in Robolectric. The first test
 * registers the host app twice, to show that a row with an older notificationApiVersion is
 * rewritten in place and that its device row stays linked to it. The second test shows that
 * setAccessoryConnected flips a flag on the registered device row. The intColumn helper reads one
 * column from a table that must hold exactly one row, which is how the tests prove that rows are
 * reused rather than duplicated.
 */
package com.draratro.evc.app.launcher.smartconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.draratro.evc.app.launcher.smartconnect.a.a.DefaultSmartConnectConfig;
import com.sonyericsson.extras.liveware.RegistrationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LwmDatabaseHelperTest {
    private static final Uri HOST_APPS = com.a.a.a.a.b.a.c.a_4;
    private static final Uri DEVICES = com.a.a.a.a.b.a.a_2.a_4;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(RegistrationProvider.class, RegistrationProvider.AUTHORITY);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * The helper asserts a count of one before reading, so a second registration that added rows
     * instead of reusing them fails here.
     */
    private int intColumn(Uri uri, String column) {
        Cursor c = resolver.query(uri, null, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        int value = c.getInt(c.getColumnIndexOrThrow(column));
        c.close();
        return value;
    }

    @Test
    public void outdatedApiVersionIsUpdatedAndRowsAreReused() {
        assertTrue(LwmDatabaseHelper.registerHostApp(resolver, new DefaultSmartConnectConfig("1.0")));
        ContentValues old = new ContentValues();
        old.put("notificationApiVersion", 1);
        // An update with a null selection sets the version to 1 on every host-app row; here that
        // is only the row just registered.
        resolver.update(HOST_APPS, old, null, null);

        assertTrue(LwmDatabaseHelper.registerHostApp(resolver, new DefaultSmartConnectConfig("1.0")));
        // The second registration has raised the version back to 2. The device row's hostAppId
        // still matches the host-app row's _id.
        assertEquals(2, intColumn(HOST_APPS, "notificationApiVersion"));
        assertEquals(intColumn(HOST_APPS, "_id"), intColumn(DEVICES, "hostAppId"));
        assertEquals(32, intColumn(DEVICES, "widgetImageWidth"));
    }

    @Test
    public void accessoryConnectionIsSetOnTheAppsDevice() {
        LwmDatabaseHelper.registerHostApp(resolver, new DefaultSmartConnectConfig("1.0"));
        // This needs the device row created by the registration above. True is stored as 1 and
        // false as 0.
        LwmDatabaseHelper.setAccessoryConnected(resolver, true);
        assertEquals(1, intColumn(DEVICES, "accessory_connected"));
        LwmDatabaseHelper.setAccessoryConnected(resolver, false);
        assertEquals(0, intColumn(DEVICES, "accessory_connected"));
    }
}
