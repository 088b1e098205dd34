/*
 * Tests the plugin as HostExample sets it up, on a page holding three maps. Every reply lands in
 * results in the order it arrives. Replies that fail outright come back at once, while screenshots
 * come only after idle() drains the main looper. The assert helpers sort out the three outcomes. A
 * saved reply has state 1 and an image the size of its map. A not-saved reply has state 1 with
 * result false. A failure has state 0 and an error.
 */
package com.kj.kjmapsnapshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** The plugin as the uni-app host joins it: created from its registration, on a page holding three maps. */
@RunWith(RobolectricTestRunner.class)
public class MapSnapshotTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final List<JSONObject> results = new ArrayList<>();
    /**
     * The index in results is the order of the call, e.g. init's reply is 0 and the first
     * snapshot's is 1.
     */
    private final UniJSCallback callback = data -> results.add((JSONObject) data);
    private Activity page;
    private LinearLayout content;
    private MapModule module;
    private MapSnapshotComponent component;

    @Before
    public void setUp() throws Exception {
        page = Robolectric.setupActivity(Activity.class);
        List<Object> plugins = HostExample.createPlugins(new UniSDKInstance(page));
        module = (MapModule) plugins.get(0);
        component = (MapSnapshotComponent) plugins.get(1);
        content = HostExample.layOut(page, component.getHostView());
    }

    /** The given options with a savePath of their own, so that no two snapshots share a file. */
    private JSONObject options(String json) throws IOException {
        JSONObject options = JSON.parseObject(json);
        // Each call makes a fresh folder that TemporaryFolder deletes after the test.
        options.put("savePath", folder.newFolder().getPath());
        return options;
    }

    private void assertSaved(JSONObject res, JSONObject options, String format, View map) throws IOException {
        assertEquals(res.toString(), 1, res.get("state"));
        assertEquals(true, res.get("result"));
        String path = res.getString("filePath");
        // The file name is 17 digits followed by the format, e.g. savePath + "/<17 digits>.png".
        assertTrue(path, path.matches(options.getString("savePath") + "/\\d{17}\\." + format));
        byte[] bytes = Files.readAllBytes(Paths.get(path));
        // 0x89 opens the PNG signature, and 0xFF opens a JPEG's start-of-image marker.
        assertEquals("png".equals(format) ? 0x89 : 0xFF, bytes[0] & 0xFF);
        Bitmap decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // The image matches the map view's laid-out size, e.g. 150 px high for the nested map.
        assertEquals(map.getWidth(), decoded.getWidth());
        assertEquals(map.getHeight(), decoded.getHeight());
    }

    /** Runs the main thread's queue, where the renderer delivers its screenshots. */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A screenshot came, but could not be saved. */
    private void assertNotSaved(JSONObject res) {
        assertEquals(res.toString(), 1, res.get("state"));
        assertEquals(false, res.get("result"));
        assertEquals("", res.get("filePath"));
    }

    private void assertFailed(JSONObject res) {
        assertEquals(res.toString(), false, res.get("result"));
        assertEquals("", res.get("filePath"));
        assertEquals(0, res.get("state"));
        assertNotNull(res.get("error"));
    }

    @Test
    public void registrationCreatesTheModuleAndTheComponent() throws Exception {
        List<Object> plugins = HostExample.createPlugins(new UniSDKInstance(page));
        assertEquals(2, plugins.size());
        assertTrue(plugins.get(0) instanceof MapModule);
        assertTrue(plugins.get(1) instanceof MapSnapshotComponent);
    }

    @Test
    public void initCountsTheMapsOfThePageNestedOnesIncluded() {
        module.init(callback);
        // Three maps: the one at child 1, the one inside the frame, and the one in the component's
        // host view.
        assertEquals(3, results.get(0).get("count"));
    }

    @Test
    public void moduleSavesTheChosenMap() throws Exception {
        // mapIndex 1 picks the map nested in the frame, so index 0 is the map at child 1.
        JSONObject options = options("{\"mapIndex\":1,\"format\":\"png\",\"quality\":80}");
        module.init(callback);
        // init's reply takes results index 0, so the snapshot's reply is at 1.
        module.takeSnapshot(options, callback);
        idle();
        assertSaved(results.get(1), options, "png", ((FrameLayout) content.getChildAt(2)).getChildAt(0));
    }

    @Test
    public void componentSavesItsOwnMap() throws Exception {
        JSONObject options = options("{\"format\":\"png\"}");
        component.takeSnapshot(options, callback);
        idle();
        assertSaved(results.get(0), options, "png", component.getHostView().getChildAt(0));
    }

    @Test
    public void withoutFormatBothFormsSaveJpeg() throws Exception {
        JSONObject moduleOptions = options("{}");
        JSONObject componentOptions = options("{}");
        module.init(callback);
        module.takeSnapshot(moduleOptions, callback);
        component.takeSnapshot(componentOptions, callback);
        idle();
        // Without mapIndex, the module shoots the first map, at child 1.
        assertSaved(results.get(1), moduleOptions, "jpeg", content.getChildAt(1));
        assertSaved(results.get(2), componentOptions, "jpeg", component.getHostView().getChildAt(0));
    }

    @Test
    public void moduleFailuresComeThroughTheCallback() throws Exception {
        // Before init, this fails at once and gives reply 0; init's reply is 1.
        module.takeSnapshot(options("{}"), callback);
        module.init(callback);
        // With only three maps, index 3 is out of range and fails as reply 2.
        module.takeSnapshot(options("{\"mapIndex\":3}"), callback);
        // 101 lies outside the 0 to 100 that Bitmap.compress accepts, so the screenshot comes back
        // as not saved, as reply 3.
        module.takeSnapshot(options("{\"quality\":101}"), callback);
        // With no savePath, this comes back as not saved, as reply 4.
        module.takeSnapshot(new JSONObject(), callback);
        JSONObject withoutCallback = options("{}");
        module.takeSnapshot(withoutCallback, null);
        idle();
        assertEquals(5, results.size());
        assertFailed(results.get(0));
        assertFailed(results.get(2));
        assertNotSaved(results.get(3));
        assertNotSaved(results.get(4));
        // With a null callback there is no reply, yet exactly one file is still written.
        assertEquals(1, new File(withoutCallback.getString("savePath")).list().length);
    }

    @Test
    public void componentFailuresComeThroughTheCallback() throws Exception {
        // This component's host view was never laid out, so the stub returns a null bitmap and the
        // error names it.
        new MapSnapshotComponent(new UniSDKInstance(page), null, null).takeSnapshot(options("{}"), callback);
        idle();
        assertFailed(results.get(0));
        assertEquals("bitmap为null", results.get(0).get("error"));
        component.takeSnapshot(new JSONObject(), callback);
        JSONObject withoutCallback = options("{}");
        component.takeSnapshot(withoutCallback, null);
        idle();
        assertNotSaved(results.get(1));
        assertEquals(1, new File(withoutCallback.getString("savePath")).list().length);
        // Once a second child is added, the call fails at once; the assertion needs no idle().
        component.getHostView().addView(new TextView(page));
        component.takeSnapshot(options("{}"), callback);
        assertFailed(results.get(2));
    }
}
