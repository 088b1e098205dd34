// Stand-in for the uni-app runtime (DCloud's SDK, served by no registry): a JS callback handed to native code.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    /**
     * Only invokeAndKeepAlive here; the uni-app interface also has invoke.
     */
    void invokeAndKeepAlive(Object data);
}
