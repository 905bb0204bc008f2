package com.draratro.evc.app.launcher;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;
import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void resources() {
        Context c = RuntimeEnvironment.getApplication();
        assertEquals("EVC Launcher", c.getString(0x7f0d0000 | 0) .length() > 0 ? c.getString(R.string.app_name) : "");
    }
}
