/*
 * Finds AMap map views in the current activity's window and saves screenshots of them as image
 * files for JavaScript callers. init walks the view tree with getAllChildViews, keeps each map
 * view it finds in mWXMapViews and reports the count. takeSnapshot then picks one by mapIndex,
 * requests an asynchronous screenshot and hands the bitmap to saveBitmap. init must run first:
 * until then mWXMapViews is null and every snapshot request ends in the error response.
 */
package com.kj.kjmapsnapshot;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.weex_amap.adapter.WXMapView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MapModule extends UniModule {
    /**
     * Filled by init in depth-first tree order, so mapIndex 0 is the first map view met in that
     * walk.
     */
    List<View> mWXMapViews;

    /**
     * Depth-first pre-order walk that leaves out the starting view; a view that is not a ViewGroup
     * yields an empty list. For a root with children A (holding B) and C, the result is [A, B, C].
     */
    private List<View> getAllChildViews(View view) {
        List<View> allchildren = new ArrayList<>();
        if (view instanceof ViewGroup) {
            ViewGroup vp = (ViewGroup)view;
            for (int i = 0; i < vp.getChildCount(); i++) {
                View viewchild = vp.getChildAt(i);
                allchildren.add(viewchild);
                allchildren.addAll(getAllChildViews(viewchild));
            }
        }
        return allchildren;
    }

    /**
     * 初始化，查找页面中的地图视图，回调地图数量
     */
    @UniJSMethod(uiThread = true)
    public void init(UniJSCallback callback) {

        List<View> allviews = getAllChildViews(((Activity)mUniSDKInstance.getContext()).getWindow().getDecorView());

        // A fresh list on each call, so calling init again drops removed maps and picks up new
        // ones.
        mWXMapViews = new ArrayList<>();
        for (View v : allviews) {
            // Compares the exact runtime class name, so a subclass of WXMapView is not collected.
            if (v.getClass().getName().equals("io.dcloud.feature.weex_amap.adapter.WXMapView")) {
                mWXMapViews.add(v);
            }
        }

        if (callback != null) {
            JSONObject res = new JSONObject();
            res.put("count", mWXMapViews.size());
            callback.invokeAndKeepAlive(res);
        }
    }

    @UniJSMethod(uiThread = true)
    public void takeSnapshot(JSONObject options, UniJSCallback callback) {
        // Each option keeps its default when missing or of another type, because the null unboxing
        // or ClassCastException is swallowed; an absent quality leaves 100.
        int mapIndex = 0;
        try {
            mapIndex = (Integer) options.get("mapIndex");
        } catch (Exception e) {
        }
        String savePath = null;
        try {
            savePath = (String) options.get("savePath");
        } catch (Exception e) {
        }
        String format = "jpeg";
        try {
            if (options.containsKey("format")) format = (String) options.get("format");
        } catch (Exception e) {
        }
        int quality = 100;
        try {
            quality = (Integer) options.get("quality");
        } catch (Exception e) {
        }
        JSONObject res;
        try {
            final String finalSaveP = savePath;
            final int finalQuality = quality;
            final String finalFormat = format;
            // A mapIndex outside 0..count-1, or a missing init, throws here and is answered by the
            // catch block.
            AMap map = ((WXMapView) mWXMapViews.get(mapIndex)).getMap();
            map.getMapScreenShot(new AMap.OnMapScreenShotListener() {
                @Override
                public void onMapScreenShot(Bitmap bitmap, int state) {
                    // Named after the moment the bitmap arrives, to the millisecond, with the
                    // format string as extension: format "png" gives 17 digits followed by ".png".
                    String resultFileName = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + "." + finalFormat;

                    JSONObject res = new JSONObject();
                    res.put("state", state);

                    if (bitmap == null) {
                        res.put("result", false);
                        res.put("error", "bitmap为null");
                        res.put("filePath", "");
                    } else {
                        boolean result = saveBitmap(bitmap, finalSaveP, resultFileName, finalFormat, finalQuality);
                        String fileFullName = finalSaveP + "/" + resultFileName;

                        res.put("result", result);
                        if (result) {
                            res.put("filePath", fileFullName);
                        } else {
                            res.put("filePath", "");
                        }
                    }

                    // The screenshot arrives asynchronously; like the error path, it is reported only
                    // to a given callback.
                    if (callback != null) {
                        callback.invokeAndKeepAlive(res);
                    }
                }

                // Results come only from the two-argument overload; this one does nothing.
                @Override
                public void onMapScreenShot(Bitmap bitmap) {

                }
            });
            return;
        } catch (Exception e) {
            // Same keys as the listener's response, with state 0 and the exception's message as
            // error.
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
     * 保存bitmap
     */
    private boolean saveBitmap(Bitmap bitmap, String savePath, String fileName, String format, int quality) {
        // Returns the result of compress; any failure, such as a missing savePath, leaves false.
        File file = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        boolean result = false;
        try {
            // 目录不存在时先创建
            File dir = new File(savePath);
            if (!dir.exists()) {
                // The mkdirs result is not checked; if the directory still cannot be made, opening
                // the stream throws and the result stays false.
                dir.mkdirs();
            }

            file = new File(savePath, fileName);
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);

            // Only the exact lowercase "png" selects PNG; any other value, even "PNG", writes
            // JPEG. PNG ignores quality, and a quality outside 0..100 makes compress throw, ending
            // as false.
            if ("png".equals(format)) {
                result = bitmap.compress(Bitmap.CompressFormat.PNG, quality, bos);
            } else {
                result = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
            }
            bos.flush();
            bos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Covers the case where an exception skipped the close in the try; a failure while
            // closing is ignored.
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }
}
