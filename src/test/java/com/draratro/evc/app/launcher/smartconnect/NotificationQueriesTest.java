/*
 * Tests the NotificationQueries lookups over a NotificationProvider set up in Robolectric.
 * addSource and addEvent insert source and event rows through the resolver. getSource must match
 * exactly one source by name and an optional extension-specific id. getLatestPublishedTime returns
 * the newest publishedTime among the events of every matching source, or -1 when there is none.
 */
package com.draratro.evc.app.launcher.smartconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentValues;

import com.sonyericsson.extras.liveware.NotificationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationQueriesTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(NotificationProvider.class, NotificationProvider.AUTHORITY);
    }

    /**
     * Every source gets the same package, so only the name and the extension-specific id tell
     * sources apart.
     */
    private long addSource(String name, String id) {
        ContentValues v = new ContentValues();
        v.put("name", name);
        v.put("extension_specific_id", id);
        v.put("packageName", "com.example");
        // The new row's id is the last path segment of the URI that insert returns; addEvent uses
        // it as the sourceId.
        return Long.parseLong(app.getContentResolver().insert(com.a.a.a.a.a.a.b.a_4, v).getLastPathSegment());
    }

    private void addEvent(long sourceId, long time) {
        ContentValues v = new ContentValues();
        v.put("sourceId", sourceId);
        v.put("publishedTime", time);
        app.getContentResolver().insert(com.a.a.a.a.a.a.a_2.a_4, v);
    }

    @Test
    public void sourceLookupNeedsOneMatch() {
        addSource("mail", "work");
        long home = addSource("mail", "home");

        // Two sources are named mail, so a lookup without an id is ambiguous and yields null
        // rather than either row. With the id home it yields that row. A name with no sources also
        // yields null.
        assertNull(NotificationQueries.getSource(app, "mail", null));
        assertEquals(home, NotificationQueries.getSource(app, "mail", "home").rowId);
        assertNull(NotificationQueries.getSource(app, "chat", null));
    }

    @Test
    public void latestPublishedTimeIsPerSource() {
        long work = addSource("mail", "work");
        long home = addSource("mail", "home");
        addEvent(work, 500);
        addEvent(home, 900);
        addEvent(work, 700);

        assertEquals(700, NotificationQueries.getLatestPublishedTime(app, "mail", "work"));
        // Without an id, both mail sources count, so the result is max(500, 900, 700) = 900. The
        // work source alone gives 700, and a name with no sources gives -1.
        assertEquals(900, NotificationQueries.getLatestPublishedTime(app, "mail", null));
        assertEquals(-1, NotificationQueries.getLatestPublishedTime(app, "chat", null));
    }
}
