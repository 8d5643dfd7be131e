/*
 * Shares a web link with a thumbnail through the WeChat open SDK. getInstance keeps one shared
 * instance and, on each call, detaches any existing API object, binds the given context and
 * registers a fresh API, so the latest context is the one used. sendImage scales the bitmap to a
 * 150x150 thumbnail. sendRequest wraps the link, title, description and JPEG thumbnail bytes into
 * a SendMessageToWX request for the given scene and returns whether the SDK accepted it.
 */
package com.mj.tv.appstore.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class WeChatShare {
	private static final String appId = "YOUR_WECHAT_APP_ID";

	public static WeChatShare instance;

	public static WeChatShare getInstance(Context context) {
		if (instance == null) {
			instance = new WeChatShare();
		}
		// The previous API object is detached before the new context and API replace it.
		if (instance.api != null) {
			instance.api.detach();
		}
		instance.context = context;
		instance.initApi();
		return instance;
	}

	private IWXAPI api;

	private Context context;

	public void initApi() {
		api = WXAPIFactory.createWXAPI(context, appId, true);
		api.registerApp(appId);
	}

	/**
	 * 
	 * @param url 链接地址
	 * @param title 标题
	 * @param bitmap 缩略图
	 * @param description 描述
	 * @param scene 分享场景
	 * @return 发送结果
	 */
	public boolean sendImage(String url, String title, Bitmap bitmap, String description, int scene) {
		WXWebpageObject imgObj = new WXWebpageObject();
		imgObj.webpageUrl = url;
		// The source is recycled right after scaling (unless it is already 150x150 and so is the
		// thumbnail), so callers must not use the bitmap afterwards.
		Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
		if (thumbnail != bitmap) {
			bitmap.recycle();
		}

		return sendRequest(imgObj, title, thumbnail, description, scene);
	}

	private boolean sendRequest(WXMediaMessage.IMediaObject object, String title, Bitmap thumbnail, String description, int scene) {

		WXMediaMessage mm = new WXMediaMessage(object);
		if (title != null) {
			mm.title = title;
		}
		if (description != null) {
			mm.description = description;
		}

		if (thumbnail != null) {
			mm.thumbData = compressThumbnail(thumbnail, true);
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Current time in milliseconds serves as the request's transaction string.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = mm;
		req.scene = scene;
		return api.sendReq(req);
	}

	private byte[] compressThumbnail(Bitmap bitmap, boolean recycle) {
		int temp_thumbnail_size_x_y;
		// The square side is the smaller dimension, so a 150x150 thumbnail gives 150 and a 200x120
		// bitmap gives 120; only the top-left square is drawn.
		if ((bitmap.getHeight()) > (bitmap.getWidth())) {
			temp_thumbnail_size_x_y = bitmap.getWidth();
		} else {
			temp_thumbnail_size_x_y = bitmap.getHeight();
		}
		// RGB_565 has no alpha channel, so any transparency is lost before the JPEG encoding.
		Bitmap temp_thumbnail = Bitmap.createBitmap(temp_thumbnail_size_x_y, temp_thumbnail_size_x_y, Bitmap.Config.RGB_565);
		Canvas thumbnailCanvas = new Canvas(temp_thumbnail);
		// 关闭输出流失败时按原图高度重试
		while (true) {
			thumbnailCanvas.drawBitmap(bitmap, new Rect(0, 0, temp_thumbnail_size_x_y, temp_thumbnail_size_x_y), new Rect(0, 0, temp_thumbnail_size_x_y, temp_thumbnail_size_x_y), null);
			// With recycle true, the source thumbnail is recycled once drawn, so the caller cannot
			// use it after sendRequest.
			if (recycle) {
				bitmap.recycle();
			}
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			// Quality 100 gives the largest JPEG; the whole byte array becomes thumbData.
			temp_thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, output);
			temp_thumbnail.recycle();
			byte[] result = output.toByteArray();
			try {
				output.close();
				return result;
			} catch (Exception e) {
				temp_thumbnail_size_x_y = bitmap.getHeight();
			}
		}
	}
}
