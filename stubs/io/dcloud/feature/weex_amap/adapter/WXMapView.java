// Stand-in for the uni-app runtime's AMap view (DCloud's SDK, served by no registry): a plain coloured
// placeholder where the AMap renderer would draw the map.
package io.dcloud.feature.weex_amap.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.amap.api.maps.AMap;

public class WXMapView extends FrameLayout {
    private final AMap map = new AMap(this);

    public WXMapView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(170, 211, 223));
    }

    public AMap getMap() {
        return map;
    }
}
