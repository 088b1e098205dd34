// Stand-in for the uni-app runtime's WeChat share module (DCloud's SDK, served by no registry): WeChat's reply
// is not handled here, so the activity only closes itself.
package io.dcloud.share.mm;

import android.app.Activity;
import android.os.Bundle;

public abstract class AbsWXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
