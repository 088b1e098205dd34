// Stand-in for the uni-app runtime's map component (DCloud's SDK, served by no registry): a host view holding
// one map view.
package io.dcloud.feature.weex_amap.component;

import android.content.Context;
import android.widget.FrameLayout;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.weex_amap.adapter.WXMapView;

public class WXAMapViewComponent {
    private final UniSDKInstance instance;
    private FrameLayout hostView;

    /**
     * The parent and component data are ignored in this stub, unlike the runtime's component,
     * which hands them to its base class.
     */
    public WXAMapViewComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        this.instance = instance;
    }

    protected FrameLayout initComponentHostView(Context context) {
        FrameLayout host = new FrameLayout(context);
        host.addView(new WXMapView(context));
        return host;
    }

    public FrameLayout getHostView() {
        if (hostView == null) {
            hostView = initComponentHostView(instance.getContext());
        }
        return hostView;
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityDestroy() {
    }
}
