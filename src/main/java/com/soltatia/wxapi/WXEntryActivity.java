package com.soltatia.wxapi;

import io.dcloud.share.mm.AbsWXCallbackActivity;

/**
 * 处理微信回调
 * 
 */
public class WXEntryActivity extends AbsWXCallbackActivity {
	
}
