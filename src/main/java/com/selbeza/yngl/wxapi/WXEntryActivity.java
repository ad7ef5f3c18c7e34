/*
 * An empty subclass that places the plugin's WXEntryActivity in this app's wxapi package.
 */
package com.selbeza.yngl.wxapi;

public class WXEntryActivity extends com.lanbero.gamesdk.plugin.wechat.wxapi.WXEntryActivity {
}
