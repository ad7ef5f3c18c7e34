/*
 * Builds a share-entry object from a loosely typed map, copying nine named keys into typed fields
 * and keeping a JSON string of the whole input map as originData. transFormToShareData is the way
 * in; the getters and setters then read or replace single fields. Setters never touch originData,
 * so after a setter call the fields and the stored JSON can disagree.
 */
package com.lanbero.gamesdk.common.wechat;

import com.lanbero.gamesdk.common.utils.SafeMap;

import java.util.Map;

import org.json.JSONObject;

public class WeChatShareData {
    private String category;
    private String id;
    private String imageUrl;
    private String name;
    private String title;
    private String type;
    private int weight;
    private int shareSuccessDiff;
    /**
     * Public as well as exposed through getOriginData/setOriginData; it holds every key of the
     * source map, including keys that have no typed field.
     */
    public String originData;
    private String gameID;

    /**
     * Any exception during the copy is printed and turns into a null return, so callers must check
     * for null rather than expect a half-filled object.
     */
    public static WeChatShareData transFormToShareData(Map map) {
        try {
            WeChatShareData shareData = new WeChatShareData();
            shareData.gameID = SafeMap.transformTo(map, "gameID", null);
            shareData.title = SafeMap.transformTo(map, "title", null);
            shareData.type = SafeMap.transformTo(map, "type", null);
            shareData.name = SafeMap.transformTo(map, "name", null);
            shareData.id = SafeMap.transformTo(map, "id", null);
            shareData.category = SafeMap.transformTo(map, "category", null);
            shareData.imageUrl = SafeMap.transformTo(map, "imageUrl", null);
            // The two numeric fields fall back to 0 instead of null, so a missing weight or
            // shareSuccessDiff reads the same as an explicit 0.
            shareData.weight = SafeMap.transformTo(map, "weight", 0);
            shareData.shareSuccessDiff = SafeMap.transformTo(map, "shareSuccessDiff", 0);
            shareData.originData = new JSONObject(map).toString();
            return shareData;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getCategory() {
        return category;
    }

    public String getGameID() {
        return gameID;
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getOriginData() {
        return originData;
    }

    public int getShareSuccessDiff() {
        return shareSuccessDiff;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public int getWeight() {
        return weight;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setGameID(String gameID) {
        this.gameID = gameID;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOriginData(String originData) {
        this.originData = originData;
    }

    public void setShareSuccessDiff(int shareSuccessDiff) {
        this.shareSuccessDiff = shareSuccessDiff;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
