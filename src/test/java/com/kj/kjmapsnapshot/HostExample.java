/*
 * Plays the uni-app host and WeChat on Robolectric, printing every reply the plugin sends back.
 * The plugins are built from the registration asset and laid out on a page. Then the module and
 * the component each take a snapshot with options read from a system property. Because the AMap
 * stub posts its screenshots to the main looper, nothing saves until that looper is idled. Last,
 * the WeChat callback activity is resolved by the app's id and started the way WeChat would start
 * it.
 */
package com.kj.kjmapsnapshot;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.soltatia.BuildConfig;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.weex_amap.adapter.WXMapView;
import io.dcloud.feature.weex_amap.component.WXAMapViewComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The start: does the uni-app host's and WeChat's part, and prints what the plugin calls back.
 * mvn -q test -Dtest=HostExample -Doptions='{"mapIndex":1,"savePath":"target/snapshots","format":"png"}'
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void run() throws Exception {
        Activity page = Robolectric.setupActivity(Activity.class);
        // The registration lists the module first and the component second; a different order
        // breaks these casts with a ClassCastException.
        List<Object> plugins = createPlugins(new UniSDKInstance(page));
        MapModule module = (MapModule) plugins.get(0);
        MapSnapshotComponent component = (MapSnapshotComponent) plugins.get(1);
        // Layout has to come first, since the AMap stub hands back a null bitmap for a view whose
        // width or height is still 0.
        layOut(page, component.getHostView());

        // With no -Doptions, "{}" gives an empty object, so every option takes the plugin's
        // default.
        JSONObject options = JSON.parseObject(System.getProperty("options", "{}"));
        // init goes before the module's takeSnapshot; MapSnapshotTest shows a snapshot requested
        // before init fails through its callback.
        module.init(printer("init"));
        module.takeSnapshot(options, printer("module takeSnapshot"));
        component.takeSnapshot(options, printer("component takeSnapshot"));
        // Runs the posted screenshots so their replies print here, after all three requests.
        shadowOf(Looper.getMainLooper()).idle();

        String id = BuildConfig.APPLICATION_ID;
        // An explicit intent for the package's .wxapi.WXEntryActivity, the class name WeChat's SDK
        // calls back.
        Intent intent = new Intent().setClassName(id, id + ".wxapi.WXEntryActivity");
        // resolveActivity gives null when the manifest declares no such activity, and this line
        // then throws a NullPointerException.
        ActivityInfo info = page.getPackageManager().resolveActivity(intent, 0).activityInfo;
        Activity wx = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup().get();
        System.out.println("WeChat callback: " + info.name + ", finishing: " + wx.isFinishing());
    }

    private static UniJSCallback printer(String call) {
        // Each reply is printed as JSON after the name of the call that asked for it.
        return data -> System.out.println(call + ": " + JSON.toJSONString(data));
    }

    /** Creates the plugins that assets/dcloud_uniplugins.json registers, in its order, as the uni-app host does. */
    static List<Object> createPlugins(UniSDKInstance instance) throws Exception {
        InputStream in = instance.getContext().getAssets().open("dcloud_uniplugins.json");
        // The \A delimiter makes the whole asset a single token, so next() returns the entire
        // file.
        JSONObject registration = JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        List<Object> plugins = new ArrayList<>();
        for (Object group : registration.getJSONArray("nativePlugins")) {
            for (Object entry : ((JSONObject) group).getJSONArray("plugins")) {
                JSONObject plugin = (JSONObject) entry;
                Class<?> type = Class.forName(plugin.getString("class"));
                // Modules get a no-argument constructor and then the page's instance, in that
                // order. Every other type is treated as a component built with a null parent and
                // null data.
                if ("module".equals(plugin.getString("type"))) {
                    UniModule module = (UniModule) type.getConstructor().newInstance();
                    module.mUniSDKInstance = instance;
                    plugins.add(module);
                } else {
                    plugins.add((WXAMapViewComponent) type.getConstructor(UniSDKInstance.class,
                            AbsVContainer.class, AbsComponentData.class).newInstance(instance, null, null));
                }
            }
        }
        return plugins;
    }

    /** The page: a text, a map, a map nested in a frame, and the component's host view, laid out. */
    static LinearLayout layOut(Activity page, View componentHost) {
        // Child 0 is the text, 1 a 200 px map, 2 a frame holding a 150 px map, and 3 the 120 px
        // component host; the tests reach the maps through these indices.
        LinearLayout content = new LinearLayout(page);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(new TextView(page));
        content.addView(new WXMapView(page), MATCH_PARENT, 200);
        FrameLayout frame = new FrameLayout(page);
        frame.addView(new WXMapView(page), MATCH_PARENT, 150);
        content.addView(frame);
        content.addView(componentHost, MATCH_PARENT, 120);
        page.setContentView(content);
        // Idling runs the layout pass, so the maps have their sizes before any snapshot is taken.
        shadowOf(Looper.getMainLooper()).idle();
        return content;
    }
}
