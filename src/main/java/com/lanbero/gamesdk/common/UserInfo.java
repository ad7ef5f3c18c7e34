package com.lanbero.gamesdk.common;

import com.lanbero.gamesdk.common.utils.SafeMap;

import java.util.Map;

import org.json.JSONObject;

public class UserInfo {
    public String uniqueId;
    public String loginPlatform;
    public boolean authed;
    public String birthday;
    public boolean isRealName;
    public String originData; //原始数据

    /**
     * Returns null for a null map or when a field conversion throws.
     */
    public static UserInfo transFormToUserInfo(Map userData) {
        if (userData == null) {
            return null;
        }
        try {
            UserInfo userInfo = new UserInfo();
            userInfo.uniqueId = SafeMap.transformTo(userData, "uniqueId", null);
            userInfo.loginPlatform = SafeMap.transformTo(userData, "loginPlatform", null);
            userInfo.authed = SafeMap.transformTo(userData, "authed", false);
            userInfo.birthday = SafeMap.transformTo(userData, "birthDay", null);
            userInfo.isRealName = SafeMap.transformTo(userData, "isRealName", false);
            userInfo.originData = new JSONObject(userData).toString();
            return userInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
