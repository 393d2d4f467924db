/*
 * Gives the WeChat SDK callback screen this package's wxapi entry class.
 */
package com.obretec.yinpinguan.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
