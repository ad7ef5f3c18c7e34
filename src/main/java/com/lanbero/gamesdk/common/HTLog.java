package com.lanbero.gamesdk.common;

import java.util.Map;

public class HTLog {
    public String logId;
    public long timestamp;
    public int logType;
    public String eventName;
    public String eventType;
    public Map<String, Object> property;
    public Map<String, Object> extra;
}
