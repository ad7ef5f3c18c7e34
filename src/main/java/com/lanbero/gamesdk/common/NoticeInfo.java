/*
 * Holds one notice read from a map, with a getter and setter for each typed field.
 * transFormToNoticeInfo builds a notice from map data: it copies each known key with a default and
 * keeps a JSON copy of the whole map in originData. The setters change only the typed fields, so
 * after any setter call originData no longer matches them.
 */
package com.lanbero.gamesdk.common;

import com.lanbero.gamesdk.common.utils.SafeMap;

import java.util.Map;

import org.json.JSONObject;

public class NoticeInfo {
    private String gameId;
    private String title;
    /**
     * type, interval, sort and speed are plain ints, so a missing value cannot be told apart from
     * an explicit 0.
     */
    private int type;
    private String id;
    private String content;
    private long startTime;
    private long endTime;
    private int interval;
    private String param1;
    private String param2;
    private String param3;
    private int sort;
    private int speed;
    private String status;
    /**
     * JSON text of the full source map, including keys that the typed fields do not read.
     */
    public String originData; //原始数据

    public static NoticeInfo transFormToNoticeInfo(Map noticeData){
        try {
            NoticeInfo noticeInfo = new NoticeInfo();
            // String fields default to null and numeric fields to 0, or 0L for the two time
            // fields.
            noticeInfo.gameId = SafeMap.transformTo(noticeData, "gameId", null);
            noticeInfo.title = SafeMap.transformTo(noticeData, "title", null);
            noticeInfo.type = SafeMap.transformTo(noticeData, "type", 0);
            noticeInfo.id = SafeMap.transformTo(noticeData, "id", null);
            noticeInfo.content = SafeMap.transformTo(noticeData, "content", null);
            // startTime and endTime take whatever units the source map holds; nothing here
            // converts them.
            noticeInfo.startTime = SafeMap.transformTo(noticeData, "startTime", 0L);
            noticeInfo.endTime = SafeMap.transformTo(noticeData, "endTime", 0L);
            noticeInfo.interval = SafeMap.transformTo(noticeData, "interval", 0);
            noticeInfo.param1 = SafeMap.transformTo(noticeData, "param1", null);
            noticeInfo.param2 = SafeMap.transformTo(noticeData, "param2", null);
            noticeInfo.param3 = SafeMap.transformTo(noticeData, "param3", null);
            noticeInfo.sort = SafeMap.transformTo(noticeData, "sort", 0);
            noticeInfo.speed = SafeMap.transformTo(noticeData, "speed", 0);
            noticeInfo.status = SafeMap.transformTo(noticeData, "status", null);
            // Built last, after every field read has succeeded. It comes from the map itself
            // rather than the typed fields, so values keep their original form.
            noticeInfo.originData = new JSONObject(noticeData).toString();
            return noticeInfo;
        }catch (Exception e){
            // Any exception, from a field read or from building the JSON copy, is printed and the
            // method returns null, discarding the fields already set; callers must check the
            // result for null.
            e.printStackTrace();
        }

        return null;
    }

    public String getContent() {
        return content;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getGameId() {
        return gameId;
    }

    public String getId() {
        return id;
    }

    public int getInterval() {
        return interval;
    }

    public String getParam1() {
        return param1;
    }

    public String getParam2() {
        return param2;
    }

    public String getParam3() {
        return param3;
    }

    public int getSort() {
        return sort;
    }

    public int getSpeed() {
        return speed;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setParam1(String param1) {
        this.param1 = param1;
    }

    public void setParam2(String param2) {
        this.param2 = param2;
    }

    public void setParam3(String param3) {
        this.param3 = param3;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }
}
