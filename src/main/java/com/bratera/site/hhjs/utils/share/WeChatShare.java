/*
 * Holds share data in ShareInfo and sends it to WeChat as a webpage message. parseShareInfo reads
 * a JSON string nested under the model key. getWxApi creates and registers, on first use, one
 * static IWXAPI client shared by all callers. shareWebpage builds the message on a new background
 * thread, loading the thumbnail synchronously, and sends the request through that shared client.
 */
package com.bratera.site.hhjs.utils.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.bratera.site.hhjs.R;
import com.bratera.site.hhjs.utils.ImageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatShare {
    public static class ShareInfo {
        private String title;
        private String description;
        private String link;
        private String imageUrl;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }

    /**
     * Created on first use with whichever activity is passed first and then kept in this static
     * field; shareWebpage calls getWxApi before starting its thread so the field is set when the
     * thread uses it.
     */
    private static IWXAPI wxApi;

    /**
     * Expects model to hold a JSON string rather than an object, for example
     * {"model":"{\"title\":\"a\",...}"}, which is parsed again to read title, desc, link and pic.
     * A missing key stops parsing at that point: that field and the ones after it stay null, while
     * the earlier ones keep their values.
     */
    public static ShareInfo parseShareInfo(JSONObject jsonObject) {
        ShareInfo shareInfo = new ShareInfo();
        try {
            String value = jsonObject.getString("model");
            JSONObject object = new JSONObject(value);
            shareInfo.setTitle(object.getString("title"));
            shareInfo.setDescription(object.getString("desc"));
            shareInfo.setLink(object.getString("link"));
            shareInfo.setImageUrl(object.getString("pic"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return shareInfo;
    }

    public static IWXAPI getWxApi(Activity activity) {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
        }
        return wxApi;
    }

    public static void shareWebpage(final Activity activity, final boolean isQuan, final ShareInfo shareInfo) {
        WeChatShare.getWxApi(activity);
        new Thread() {
            @Override
            public void run() {
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = shareInfo.getLink();
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = shareInfo.getTitle();
                msg.description = shareInfo.getDescription();
                // falls back to the app logo when the share image cannot be loaded
                Bitmap bmp = ImageLoader.getInstance().loadImageSync(shareInfo.getImageUrl());
                if (bmp == null) {
                    BitmapDrawable drawable = (BitmapDrawable) activity.getResources().getDrawable(R.mipmap.hui_logo);
                    bmp = drawable.getBitmap();
                }
                Bitmap thumbBmp = ImageUtils.resizeBitmap(bmp, 96, 96);
                msg.setThumbImage(thumbBmp);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The transaction combines a fixed prefix with the current time in milliseconds,
                // so two shares started in the same millisecond get the same value.
                req.transaction = "webpage" + System.currentTimeMillis();
                req.message = msg;
                // isQuan true sends to the WeChat timeline; false sends to a chat session.
                req.scene = isQuan ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                wxApi.sendReq(req);
            }
        }.start();
    }
}
