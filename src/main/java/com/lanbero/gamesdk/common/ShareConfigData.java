package com.lanbero.gamesdk.common;

/**
 * One share scheme of the platform, as wx-share-get-data replies it: imagePath is where its image
 * is cached on the device.
 */
public class ShareConfigData {
    public String url;
    public String imagePath;
    public String idStr;
    public String desc;
    public String title;
    public String type;
    public String gameID;
    public String category;
    public String position;
    public String weight;
    public String shareSuccessDiff;

    public void setUrl(String url) { this.url = url; }
    public void setImagePath(String imagePath) { this.imagePath = imagePath; }
    public void setIdStr(String idStr) { this.idStr = idStr; }
    public void setDesc(String desc) { this.desc = desc; }
    public void setTitle(String title) { this.title = title; }
    public void setType(String type) { this.type = type; }
    public void setGameID(String gameID) { this.gameID = gameID; }
    public void setCategory(String category) { this.category = category; }
    public void setPosition(String position) { this.position = position; }
    public void setWeight(String weight) { this.weight = weight; }
    public void setShareSuccessDiff(String shareSuccessDiff) { this.shareSuccessDiff = shareSuccessDiff; }
}
