package com.lanbero.gamesdk.plugin.wechat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanbero.gamesdk.common.utils.CommonUtil;
import com.lanbero.gamesdk.common.wechat.WechatLogUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * Builds WeChat share requests. The static fields hold the details of the last share so the
 * callback activity, a separate instance, can log the outcome.
 */
public class WeChatShare {
	
	
	/** 微信 **/
	private IWXAPI wxAPI;
	
	private static final int THUMB_SIZE = 150;

	/**
	 * Static and overwritten by each logged share, so with two shares in flight the callback logs
	 * whichever started last.
	 */
	public static String shareTitle;
	public static String contentType;
	public static String shareImageUrl;
	public static String shareFrom;

	/**
	 * Called first in each logged overload so fields from an earlier share never leak into the
	 * next result log.
	 */
	private void clearShareData(){
		shareTitle = null;
		contentType = null;
		shareImageUrl = null;
		shareFrom = null;
	}

	/**
	 * Leaves contentType null for any scene other than timeline, session or favorites.
	 */
	private void setContentType(int shareType){
		if (shareType == SendMessageToWX.Req.WXSceneTimeline) {//朋友圈
			contentType = "朋友圈";
		} else if (shareType == SendMessageToWX.Req.WXSceneSession) {//微信对话
			contentType = "微信对话";
		} else if (shareType == SendMessageToWX.Req.WXSceneFavorite) {//收藏夹
			contentType = "收藏夹";
		}
	}

	public WeChatShare(IWXAPI wxAPI) {
		this.wxAPI = wxAPI;
	}

	
	/**
	 * Appends the current millis to the type, for example "img" at 1700000000000 gives
	 * "img1700000000000"; a null type yields the millis alone.
	 */
	private static String buildTransaction(final String type) {    
	    return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();    
	}  

	/**
	 * 分享图片
	 * @param bitmap
	 * @param shareType
	 * @param openId
	 * @return
	 */
	public boolean shareImage(Bitmap bitmap , int shareType, String openId) {
		
		WXImageObject imgObj = new WXImageObject(bitmap);
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		
		// The thumbnail is always 150x150 whatever the source aspect ratio. The source bitmap is
		// recycled right after scaling, so callers must not use it once this returns.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
		bitmap.recycle();
		msg.thumbData = CommonUtil.bmpToByteArray(thumbBmp, true);
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		req.scene = shareType;
		req.userOpenId = openId;

		return wxAPI.sendReq(req);
	}
	/**
	 * Records scene and source for result logging, then delegates to the unlogged overload.
	 */
	public boolean shareImage(Bitmap bitmap , int shareType, String openId, String shareFrom1) {
		clearShareData();
		setContentType(shareType);
		shareFrom = shareFrom1;
		WechatLogUtils.sdkShareStart(shareFrom);
		return shareImage(bitmap,shareType,openId);
	}

	/**
	 * 分享图片
	 * @param sharePicPath
	 * @param shareType
	 * @param openId
	 * @return
	 */
	public boolean shareImage(String sharePicPath , int shareType, String openId) {
		
		WXImageObject imgObj = new WXImageObject();
		imgObj.imagePath = sharePicPath;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		
		// Decodes the file only to build the thumbnail; the full image still goes by path through
		// imagePath. A file that is missing or not an image fails the share.
		Bitmap bitmap = BitmapFactory.decodeFile(sharePicPath);
		if (bitmap == null) return false;
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
		bitmap.recycle();
		msg.thumbData = CommonUtil.bmpToByteArray(thumbBmp, true);
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		req.scene = shareType;
		req.userOpenId = openId;

		return wxAPI.sendReq(req);
	}
	/**
	 * Unlike the other path overload, this one decodes the file and shares it as a bitmap rather
	 * than by imagePath; a file that is missing or not an image fails the share.
	 */
	public boolean shareImage(String sharePicPath , int shareType, String openId, String shareFrom1) {
        clearShareData();
		shareFrom = shareFrom1;
		setContentType(shareType);
		WechatLogUtils.sdkShareStart(shareFrom);
		Bitmap bitmap = BitmapFactory.decodeFile(sharePicPath);
		return bitmap != null && shareImage(bitmap,shareType,openId);
	}

	/**
	 * 分享文本
	 * @param text
	 * @param shareType
	 * @return
	 */
	public boolean shareText(String text , int shareType) {
		
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = text;
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text");
		req.message = msg;
		req.scene = shareType;

		return wxAPI.sendReq(req);
	}

		/**
		 * Also sets shareTitle, which the other overloads leave null.
		 */
		public boolean shareText(String text , int shareType, String shareFrom) {
			clearShareData();
			setContentType(shareType);
			shareTitle = text;
			this.shareFrom = shareFrom;
			WechatLogUtils.sdkShareStart(this.shareFrom);
			return shareText(text,shareType);
		}
	/**
	 * 分享URL
	 * @param url
	 * @param title
	 * @param description
	 * @param thumb
	 * @param shareType
	 * @return
	 */
	public boolean shareUrl(String url, String title, String description, Bitmap thumb, int shareType) {
		
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		
		// As with images, the caller's thumb is recycled here and must not be reused.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
		thumb.recycle();
		msg.thumbData = CommonUtil.bmpToByteArray(thumbBmp, true);
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = shareType;

		return wxAPI.sendReq(req);
	}


	public boolean shareUrl(String url, String title, String description, Bitmap thumb, int shareType,String shareFrom1) {
		clearShareData();
		setContentType(shareType);
		shareFrom = shareFrom1;
		WechatLogUtils.sdkShareStart(shareFrom);
		return shareUrl(url,title,description,thumb,shareType);
	}

}
