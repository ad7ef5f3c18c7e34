/*
 * Stores strings, booleans and maps under keys namespaced by server environment. Reads check an
 * in-memory cache first, then StorageUtil's persistent storage. Each key gets the environment name
 * and an underscore as a prefix, so Test and production keep separate entries. A read that falls
 * through to storage does not add the value to the cache, so each such read goes back to
 * StorageUtil. Maps are kept as JSON text in storage but as Map objects in memory.
 */
package com.lanbero.gamesdk.common;

import android.content.Context;

import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.StorageUtil;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class StorageHelper {
    /**
     * An in-memory cache sits in front of persistent storage and is filled only by the setters in
     * this class. Every helper shares it, so what one processor stores reaches the others.
     */
    private static Map mCache = new HashMap<String,Object>();

    private Context mContext;

    private GameSDKConfig config;

    public StorageHelper(GameSDKConfig config, Context hsdkContext) {
        this.config = config;
        this.mContext = hsdkContext;
    }

    /**
     * Only Test gets its own prefix: Release, Development, any other value and a null config all
     * map to "Prod". Example: key "uid" becomes "Test_uid" when env is 1 and "Prod_uid" when env
     * is 2.
     */
    private String getEnvString() {
        String envString = "";
        if (config == null) {
            envString = "Prod";
        } else {
            switch (config.env) {
                case GameSDKConfig.App_Env_Type_Release:
                    envString = "Prod";
                    break;
                case GameSDKConfig.App_Env_Type_Test:
                    envString = "Test";
                    break;
                default:
                    envString = "Prod";

                    break;

            }
        }
        return envString;
    }

    private String getEnvKey(String key) {
        return getEnvString() + "_" + key;
    }

    public String getString(String key, String def){
        String envKey = getEnvKey(key);

        // 内存中存在返回
        String value = SafeMap.transformTo(this.mCache, envKey, null);
        if (value != null) {
            return value;
        }

        // 存储中存在
        value = StorageUtil.getStorage(envKey, this.mContext);
        // Only a null from storage falls back to def.
        if(value == null) {
            return def;
        }

        return value;
    }

    public boolean getBool(String key, boolean def){
        String envKey = getEnvKey(key);

        // 内存中存在返回
        Boolean value = SafeMap.transformTo(this.mCache, envKey, null);
        if (value != null) {
            return value;
        }

        // 存储中存在
        String strValue = StorageUtil.getStorage(envKey, this.mContext);
        try {
            // Boolean.valueOf never throws here: a missing value gives def, an unparsable one false.
            return strValue == null ? def : Boolean.valueOf(strValue);
        }catch (Exception e){
            e.printStackTrace();
        }

        return def;
    }

    public void setString(String key, String value){
        String envKey = getEnvKey(key);

        this.mCache.put(envKey, value);
        StorageUtil.setStorage(envKey, value, this.mContext);
    }

    public void setBool(String key, boolean value) {
        String envKey = getEnvKey(key);

        this.mCache.put(envKey, value);
        // Booleans are written as "true" or "false", which getBool reads back with
        // Boolean.valueOf.
        StorageUtil.setStorage(envKey, String.valueOf(value), this.mContext);
    }

    public Map getStorage(String key){
        String envKey = getEnvKey(key);

        // 内存中存在返回
        Map value = SafeMap.transformTo(this.mCache, envKey, null);
        if (value != null) {
            return value;
        }

        // 存储中存在
        String strValue = StorageUtil.getStorage(envKey, this.mContext);
        // ret stays null when the stored text fails to parse, so a missing entry and a corrupt
        // entry both return null.
        Map ret = null;
        if(strValue == null){
            return null;
        }

        try {
            ObjectMapper mapper = new ObjectMapper();
            ret = mapper.readValue(strValue, Map.class);
        }catch (Exception e){
            e.printStackTrace();
        }

        return ret;
    }

    public void setStorage(String key, String value){
        String envKey = getEnvKey(key);

        this.mCache.put(envKey, value);
        StorageUtil.setStorage(envKey, value, this.mContext);
    }

    public void setStorage(String key, Map value){
        String envKey = getEnvKey(key);

        // The cache keeps the caller's Map object itself. Later changes the caller makes to that
        // map show up in cached reads but do not reach storage until setStorage runs again.
        this.mCache.put(envKey, value);
        StorageUtil.setStorage(envKey, new JSONObject(value).toString(), this.mContext);
    }

    private boolean isExisted(String key){
        if(StorageUtil.getStorage(key, this.mContext) == null){
            return false;
        }else{
            return true;
        }
    }

    public void clearStorage(String key, Context context) {
        // Removes the entry from both layers. Storage is cleared with the context passed here, not
        // the one given to the constructor.
        String envKey = getEnvKey(key);
        mCache.remove(envKey);
        StorageUtil.clearStorage(envKey, context);
    }
}
