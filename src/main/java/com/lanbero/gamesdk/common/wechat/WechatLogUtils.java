/*
 * Turns share-begin and share-end data into flat maps and publishes them on the shared EventBus
 * under EVENT_SHARE_START and EVENT_SHARE_END.
 */
package com.lanbero.gamesdk.common.wechat;

import com.lanbero.gamesdk.common.foundation.EventBus;

import java.util.HashMap;
import java.util.Map;

public class WechatLogUtils {

    /*  {
            "share_content_title":"...",
            "share_content_img":"...",
            "share_content_type":"...",
            "share_use_time":0,
            "event_state":...,
            "event_step":"...",
            "share_from":"...",
        }*/
    public static void sdkShareEnd(String title,String imgUrl,String fromEntrance,String articleType,int event_code,String event_step){
        //分享结束后，回平台发送 等运营数据
        Map<String,Object> events = new HashMap<>();
        // Each text field except event_step is replaced by an empty string when null, so listeners
        // always find a string under these keys.
        if (title == null) {
            events.put("share_content_title","");
        }else {
            events.put("share_content_title",title);
        }
        if (imgUrl == null) {
            events.put("share_content_img","");
        }else {
            events.put("share_content_img",imgUrl);
        }
        if (articleType == null) {
            events.put("share_content_type","");
        }else {
            events.put("share_content_type",articleType);
        }
        // The share duration is not measured here; it is sent as 0 on every call.
        events.put("share_use_time",0);
        events.put("event_state",event_code);
        // event_step is put unchanged, so a null argument reaches listeners as null.
        events.put("event_step",event_step);
        if (fromEntrance == null) {
            events.put("share_from","");
        }else {
            events.put("share_from",fromEntrance);
        }
        
        EventBus.getInstance().notify("EVENT_SHARE_END",events);
    }

    /*
     * {
     *     "event_step":"begin",
     *     "share_from":"...",
     * }*/
    public static void sdkShareStart(String fromEntrance){
        //wechatPlugin 发送事件
        Map<String,Object> events = new HashMap<>();
        // The start event carries only this fixed step value and the entrance, with the same
        // null-to-empty rule as the end event.
        events.put("event_step","begin");

        if (fromEntrance == null) {
            events.put("share_from","");
        }else {
            events.put("share_from",fromEntrance);
        }

        EventBus.getInstance().notify("EVENT_SHARE_START",events);
    }

}
