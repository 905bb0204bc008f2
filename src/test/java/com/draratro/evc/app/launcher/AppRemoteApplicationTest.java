/*
 * Checks that the application registers with the host only once the registration provider exists,
 * that a second start adds no duplicate rows to the two tables it counts, and that getAppContext
 * returns this application.
 */
package com.draratro.evc.app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;

import com.sonyericsson.extras.liveware.RegistrationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppRemoteApplicationTest {

    /**
     * Counts every row the resolver returns for the uri, closing the cursor before returning.
     */
    private static int count(Uri uri) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void startRegistersOnceWithHost() {
        AppRemoteApplication app = (AppRemoteApplication) RuntimeEnvironment.getApplication();
        // Robolectric started the app before the host was there: registration failed softly.
        assertFalse(app.isRegistered());

        Robolectric.setupContentProvider(RegistrationProvider.class, RegistrationProvider.AUTHORITY);
        app.onCreate();
        assertTrue(app.isRegistered());
        assertEquals(1, count(com.a.a.a.a.b.a.c.a_4));
        assertEquals(1, count(com.a.a.a.a.b.a.a_2.a_4));

        // The second start is the duplicate case: registration holds and both counts stay at one.
        app.onCreate();
        assertTrue(app.isRegistered());
        assertEquals(1, count(com.a.a.a.a.b.a.c.a_4));
        assertEquals(1, count(com.a.a.a.a.b.a.a_2.a_4));
        assertEquals(app, AppRemoteApplication.getAppContext());
    }
}
