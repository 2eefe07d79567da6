/*
 * Inherits all behaviour from the Umeng WeChat callback activity and adds nothing.
 */
package com.bravanor.eyemaster.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
