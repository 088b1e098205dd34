/*
 * Checks that the manifest routes WeChat's explicit intent to WXEntryActivity and exports that
 * activity.
 */
package com.soltatia.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.soltatia.BuildConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    @Test
    public void weChatResolvesItsCallbackActivityExported() {
        String id = BuildConfig.APPLICATION_ID;
        Intent intent = new Intent().setClassName(id, id + ".wxapi.WXEntryActivity");
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo;
        assertEquals(WXEntryActivity.class.getName(), info.name);
        // It must be exported, or WeChat, as a different app, could not start it.
        assertTrue(info.exported);
    }
}
