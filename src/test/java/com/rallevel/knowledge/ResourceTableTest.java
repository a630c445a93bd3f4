/*
 * Loads the app's resources through Robolectric with a plain Application. It checks that fixed
 * numeric ids still resolve to the expected entry names. It also checks that the app_name id and
 * its text agree between two R classes.
 */
package com.rallevel.knowledge;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.Resources;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The code names three resources by number: they must keep those numbers in the app's resource table. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceTableTest {

    @Test
    public void pinnedNumbersResolveToTheirNames() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // getResourceEntryName returns only the entry name, so each check holds as long as the
        // number points at a resource with that name.
        assertEquals("mTvLiveListen", res.getResourceEntryName(2131297052));
        assertEquals("mTvOnlineListen", res.getResourceEntryName(2131297089));
        assertEquals("app_name", res.getResourceEntryName(2131558548));
        // Both R classes must give app_name the same id and text, so reading it through either
        // class shows the same string.
        assertEquals(com.tencent.rtmp.liteavsdk.R.string.app_name, R.string.app_name);
        assertEquals(res.getString(R.string.app_name), res.getString(com.tencent.rtmp.liteavsdk.R.string.app_name));
    }
}
