// Stand-in for the uni-app runtime (DCloud's SDK, served by no registry): the base class of native modules.
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

public abstract class UniModule {
    /** Set by the host to the page's instance before any JS method is called. */
    public UniSDKInstance mUniSDKInstance;
}
