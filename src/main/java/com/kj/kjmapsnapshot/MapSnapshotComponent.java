/*
 * Adds a JavaScript-callable snapshot to the AMap map component: takeSnapshot saves a screenshot
 * of the component's own map as an image file and reports the outcome through the callback. The
 * map view is taken as the last child of the host FrameLayout, so no lookup step like MapModule's
 * init is needed. The screenshot arrives asynchronously in the listener, which names the file by
 * timestamp, writes it with saveBitmap and builds the response; failures before the request are
 * answered at once from the catch block.
 */
package com.kj.kjmapsnapshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.taobao.weex.annotation.JSMethod;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.weex_amap.adapter.WXMapView;
import io.dcloud.feature.weex_amap.component.WXAMapViewComponent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MapSnapshotComponent extends WXAMapViewComponent {
    Context context;

    public MapSnapshotComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected FrameLayout initComponentHostView(Context context) {
        return super.initComponentHostView(context);
    }

    /**
     * 截屏
     */
    @JSMethod()
    public void takeSnapshot(JSONObject options, UniJSCallback callback) {
        // A missing or wrongly typed option keeps its default, since the cast or unboxing
        // exception is swallowed; with no options only savePath stays null, which later makes
        // saving fail.
        String savePath = null;
        try {
            savePath = (String)options.get("savePath");
        } catch (Exception e) {
        }
        String format = "jpeg";
        try {
            if (options.containsKey("format")) format = (String)options.get("format");
        } catch (Exception e) {
        }
        int quality = 100;
        try {
            quality = (Integer) options.get("quality");
        } catch (Exception e) {
        }
        JSONObject res;
        try {
            FrameLayout fyl = getHostView();
            final String finalSaveP = savePath;
            final int finalQuality = quality;
            final String finalFormat = format;
            // With no children getChildAt(-1) returns null and getMap throws; a last child of
            // another type throws ClassCastException. Both reach the catch block.
            WXMapView mapView = (WXMapView)fyl.getChildAt(fyl.getChildCount() - 1);
            AMap map = mapView.getMap();
            map.getMapScreenShot(new AMap.OnMapScreenShotListener() {
                @Override
                public void onMapScreenShot(Bitmap bitmap) {
                }

                @Override
                public void onMapScreenShot(Bitmap bitmap, int state) {
                    // A millisecond timestamp plus the given format, so format "jpeg" yields 17
                    // digits followed by ".jpeg".
                    String resultFileName = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + "." + finalFormat;

                    JSONObject res = new JSONObject();
                    res.put("state", state);

                    if (bitmap == null) {
                        res.put("result", false);
                        res.put("error", "bitmap为null");
                        res.put("filePath", "");
                    } else {
                        boolean result = saveBitmap(bitmap, finalSaveP, resultFileName, finalFormat, finalQuality);
                        // Joined with "/" and reported only when saving succeeded.
                        String fileFullName = finalSaveP + "/" + resultFileName;

                        res.put("result", result);
                        if (result) {
                            res.put("filePath", fileFullName);
                        } else {
                            res.put("filePath", "");
                        }
                    }

                    // Invoked only when given, like the error path below, and kept alive so JS can
                    // receive further results.
                    if (callback != null) {
                        callback.invokeAndKeepAlive(res);
                    }
                }
            });
        } catch (Exception e) {
            // Mirrors the listener's keys, with state 0 marking that no screenshot was taken.
            res = new JSONObject();
            res.put("result", false);
            res.put("filePath", "");
            res.put("error", e.getLocalizedMessage());
            res.put("state", 0);
            if (callback != null) {
                callback.invokeAndKeepAlive(res);
            }
        }
    }

    /**
     * Returns whatever compress reports; any failure, such as a missing savePath, is only printed
     * and leaves false.
     */
    private boolean saveBitmap(Bitmap bitmap, String savePath, String fileName, String format, int quality){
        File file = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        boolean result = false;
        try
        {
            // 目录不存在时先创建
            File dir = new File(savePath);
            if(!dir.exists()){
                // If mkdirs fails the stream constructor throws FileNotFoundException, so false is
                // returned.
                dir.mkdirs();
            }

            file = new File(savePath, fileName);
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);

            // Any format other than exact "png" is encoded as JPEG, while the file keeps the given
            // extension.
            if ("png".equals(format)) {
                result = bitmap.compress(Bitmap.CompressFormat.PNG, quality, bos);
            } else {
                result = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
            }
            bos.flush();
            bos.close();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Closes the stream when an exception skipped the close above; close errors are
            // dropped.
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }

    /**
     * These lifecycle overrides only forward to the base class and add no behaviour.
     */
    @Override
    public void onActivityResume() {
        super.onActivityResume();
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
    }
}
