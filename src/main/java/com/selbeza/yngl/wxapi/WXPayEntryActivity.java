/*
 * An empty subclass that places the plugin's WXPayEntryActivity in this app's wxapi package.
 */
package com.selbeza.yngl.wxapi;

public class WXPayEntryActivity extends com.lanbero.gamesdk.plugin.wechat.wxapi.WXPayEntryActivity {
}
