// Stand-in for the AMap 3D map SDK, whose OpenGL renderer cannot load on the JVM: a snapshot draws the map
// view as it stands and, like the renderer, delivers it later on the main thread.
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public final class AMap {
    private final View view;

    public AMap(View view) {
        this.view = view;
    }

    /** A view not yet laid out has no rendered map: the listener gets (null, 0). */
    public void getMapScreenShot(OnMapScreenShotListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                listener.onMapScreenShot(null, 0);
                return;
            }
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            listener.onMapScreenShot(bitmap, 1);
        });
    }

    public interface OnMapScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);

        void onMapScreenShot(Bitmap bitmap, int state);
    }
}
