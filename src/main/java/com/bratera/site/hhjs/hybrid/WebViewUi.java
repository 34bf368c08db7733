/*
 * Shows a hybrid web page in an activity that takes its title from the "title" ui data, with a
 * more menu and Weibo sharing. Share data moves in steps: setShare stores a flag and a model,
 * share(View) parses the model's nested "model" string into title, desc, link and picUrl and opens
 * ShareDialog, and sendMessage loads picUrl with Glide before building the Weibo request from
 * those fields. Which request is built depends on mShareType and, for client sharing, on the
 * installed client's supported API level. Activity result and resume events are forwarded to the
 * optional WebOnResult and WebOnResume listeners.
 */
package com.bratera.site.hhjs.hybrid;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bratera.site.hhjs.R;
import com.bratera.site.hhjs.utils.ImageUtils;
import com.bratera.site.hhjs.utils.share.MainPopupMenu;
import com.bratera.site.hhjs.utils.share.ShareDialog;
import com.bratera.site.hhjs.utils.share.TokenStore;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;

import szu.bdi.hybrid.core.HybridUi;
import szu.bdi.hybrid.core.HybridTools;

/**
 * web页面显示
 */
@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
public class WebViewUi extends HybridUi implements IWeiboHandler.Response {
    private static final String LOGTAG = "WebViewUi";

    // Receives onActivityResult calls forwarded by this activity; while null, results are dropped.
    private WebOnResult webOnResult = null;

    // Called from onResume when set; while null, resume is not forwarded.
    private WebOnResume webOnResume = null;

    // Only the exact value "Y" makes the more menu open with its share flag true; the default "N"
    // and any other value give false.
    private String ishare = "N";

    // Holds a JSON object whose "model" key is itself a JSON string, parsed by share(View).
    private JSONObject model = null;

    //分享
    private String title;
    // Filled by share(View) and read later by getSharedText, getWebpageObj and sendMessage; they
    // stay null until a model parses.
    private String desc;
    private String link;
    private String picUrl;

//----------------------------------------------分享相关-------------------------------------------

    /**
     * 微博微博分享接口实例
     */
    private IWeiboShareAPI mWeiboShareAPI = null;

    public static final String KEY_SHARE_TYPE = "key_share_type";
    /**
     * 分享的类型. {@link #SHARE_CLIENT}客户端分享  {@link #SHARE_ALL_IN_ONE}授权后分享
     */
    private int mShareType = SHARE_ALL_IN_ONE;
    // mShareType starts as SHARE_ALL_IN_ONE and nothing in this class reassigns it, so sendMessage
    // and sendMultiMessage take the authorised branch.
    public static final int SHARE_CLIENT = 1;
    public static final int SHARE_ALL_IN_ONE = 2;

    /**
     * 创建图片消息对象。
     *
     * @return 图片消息对象。
     */
    private ImageObject getImageObj(Bitmap picture) {
        // A null picture, as passed when the Glide load fails, selects the logo; either bitmap
        // then goes through ImageUtils.resizeBitmap with 256 by 256.
        ImageObject imageObject = new ImageObject();
        try {
            Bitmap bitmap;
            if (picture == null) {
                bitmap = ((BitmapDrawable) getResources().getDrawable(R.mipmap.hui_logo)).getBitmap();
            } else {
                bitmap = picture;
            }
            imageObject.setImageObject(ImageUtils.resizeBitmap(bitmap, 256, 256));
        } catch (Exception e) {
            e.printStackTrace();
            // On any exception, such as the logo drawable not being a BitmapDrawable, the logo is
            // decoded and set without resizing.
            imageObject.setImageObject(BitmapFactory.decodeResource(this.getResources(), R.mipmap.hui_logo));
        }
        return imageObject;
    }

    /**
     * 获取分享的文本模板。
     *
     * @return 分享的文本模板。
     */
    private String getSharedText() {
        String shareString = "【%1$s】（%3$s %2$s）";
        // Indexed arguments reorder the values: %1$s is title, %3$s is desc and %2$s gets the
        // empty string, so title Tea and desc Green give 【Tea】（Green ）.
        return String.format(shareString, title, "", desc);
    }

    /**
     * 创建文本消息对象。
     *
     * @return 文本消息对象。
     */
    private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        textObject.text = getSharedText();
        return textObject;
    }

    /**
     * 创建多媒体（网页）消息对象。
     *
     * @return 多媒体（网页）消息对象。
     */
    private WebpageObject getWebpageObj() {
        WebpageObject mediaObject = new WebpageObject();
        // A fresh GUID identifies each web page object, so every call builds a distinct one.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = "title";
        mediaObject.description = "description";

        //发送的地址网址
        mediaObject.actionUrl = link;
        return mediaObject;
    }

    /**
     * 初始化对象，如注册到微博等
     */
    private void initWeiBo() {
        // 创建微博分享接口实例
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        // 注册第三方应用到微博客户端中
        mWeiboShareAPI.registerApp();
    }

    /**
     * 当{@link IWeiboShareAPI#getWeiboAppSupportAPI()} >= 10351 时，支持同时分享多条消息，
     * 同时可以分享文本、图片以及网页。
     */
    private void sendMultiMessage(Bitmap bitmap) {

        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // The multi message carries text, image and web page together, all built from the fields
        // share(View) filled.
        weiboMessage.textObject = getTextObj();
        weiboMessage.imageObject = getImageObj(bitmap);
        weiboMessage.mediaObject = getWebpageObj();

        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        // 3. 发送请求消息到微博，唤起微博分享界面
        //客户端分享 手机上有微博
        if (mShareType == SHARE_CLIENT)
        {
            // This branch sends the request straight to the installed Weibo app without
            // authorisation data.
            mWeiboShareAPI.sendRequest(this, request);
        }
        else if (mShareType == SHARE_ALL_IN_ONE)
        {
            // The authorised branch passes the app key, a redirect address and a scope list so the
            // SDK can authorise before sending.
            AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.sina.com",
                    "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
            // A saved token is reused when TokenStore has one; otherwise the request goes out with
            // an empty token string.
            Oauth2AccessToken accessToken = TokenStore.load(getApplicationContext());
            String token = "";
            if (accessToken != null)
            {
                token = accessToken.getToken();
            }
            //oauth
            mWeiboShareAPI.sendRequest(this, request, authInfo, token, new WeiboAuthListener() {

                @Override
                public void onWeiboException( WeiboException e )
                {
                }

                @Override
                public void onComplete( Bundle bundle )
                {
                    // Stores the token returned by authorisation so the next share finds it
                    // through TokenStore.load.
                    Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                    TokenStore.save(getApplicationContext(), newToken);
                }

                @Override
                public void onCancel()
                {

                }
            });
        }
    }

    /**
     * 当{@link IWeiboShareAPI#getWeiboAppSupportAPI()} < 10351 时，只支持分享单条消息。
     */
    private void sendSingleMessage(Bitmap bitmap) {

        // 1. 初始化微博的分享消息
        WeiboMessage weiboMessage = new WeiboMessage();
        weiboMessage.mediaObject = getTextObj();
        weiboMessage.mediaObject = getImageObj(bitmap);
        weiboMessage.mediaObject = getWebpageObj();
        // 2. 初始化从第三方到微博的消息请求
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();

        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;
        // 3. 发送请求消息到微博，唤起微博分享界面
        mWeiboShareAPI.sendRequest(this, request);
    }

    /**
     * 调用{@link IWeiboShareAPI#handleWeiboResponse}<br />
     * 来接收微博客户端返回的数据，结果回调到<br />
     * {@link IWeiboHandler.Response#onResponse}
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // mWeiboShareAPI is assigned in onCreate, which runs before any new intent reaches this
        // instance, so it is set here.
        super.onNewIntent(intent);
        // 接收微博客户端返回的数据
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        // Every error code reaches the default case, so responses are received but change nothing.
        if (baseResp != null) {
            switch (baseResp.errCode) {
                default:
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results reach the listener; cancelled or other results, and results
        // arriving before setWebOnResult, are dropped.
        if (resultCode == RESULT_OK && webOnResult != null) {
            webOnResult.onWebActivityResult(requestCode, resultCode, data);
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //显示更多
        RelativeLayout rlMore = (RelativeLayout) findViewById(R.id.rlMore);
        // ishare is read at click time, so a later setShare call changes what the next tap shows.
        rlMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //分享
                if(ishare.equals("Y")){
                    //打开分享 加载完成后显示分享
                    new MainPopupMenu().show(WebViewUi.this, v, true);
                } else {
                    new MainPopupMenu().show(WebViewUi.this, v, false);
                }
            }
        });
        //获取intent中的 title 设置title
        setTitle(HybridTools.asString(getUiData("title")));

        //分享
        initWeiBo();

    }

//----------------------------------------------分享相关-------------------------------------------

    /**
     * web Activity
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Forwards each resume, including the first one after onCreate, to the listener if one is
        // set.
        if (webOnResume != null) {
            webOnResume.onWebActivityResume();
        }
    }

    //设置活动回调接口
    public void setWebOnResult(WebOnResult resultI) {
        this.webOnResult = resultI;
    }

    public void setWebOnResume(WebOnResume resume) {
        this.webOnResume = resume;
    }

    //分销分享页面
    public void setShare(String ishare, JSONObject model) {

        // Both values are read later, ishare by the more menu click and model by share(View), so
        // this can run at any time before those.
        this.ishare = ishare;
        this.model = model;
    }

    // Callback types for the events this activity forwards; each instance is held in one field
    // until it is replaced.
    interface WebOnResult {
        void onWebActivityResult(int requestCode, int resultCode, Intent data);
    }

    interface WebOnResume {
        void onWebActivityResume();
    }

    //分享相关
    public void sendMessage() {

        //加载分享图片后再分享
        Glide.with(this)
                .load(picUrl)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    // Chooses the request once the bitmap is ready: for client sharing, an
                    // installed client reporting support level 10400 gets a multi message and one
                    // reporting 10000 a single one; the authorised branch sends a multi message.
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        if (mShareType == SHARE_CLIENT) {
                            if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
                                int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
                                if (supportApi >= 10351) {
                                    sendMultiMessage(resource);
                                } else {
                                    sendSingleMessage(resource);
                                }
                            } else {
                                // Reached when isWeiboAppSupportAPI reports false; nothing is
                                // sent.
                                Toast.makeText(WebViewUi.this,
                                        "微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。",
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else if (mShareType == SHARE_ALL_IN_ONE) {
                            //分享
                            sendMultiMessage(resource);
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // Without the picture the share goes out with the logo.
                        onResourceReady(null, null);
                    }

                });
    }

    //弹窗分享点击事件
    public void share(View v) {
        // A null model does nothing: no fields change and no dialog opens.
        if (model != null) {
            try {
                // The value under "model" is a JSON string parsed a second time, e.g.
                // {"model":"{\"title\":\"Tea\",...}"}, and it must hold title, desc, link and pic.
                String modelstr = model.getString("model");
                JSONObject object = new JSONObject(modelstr);
                title = object.getString("title");
                desc = object.getString("desc");
                link = object.getString("link");
                picUrl = object.getString("pic");
            } catch (JSONException e) {
                // A missing key throws before the dialog opens; fields assigned before the failing
                // key keep their new values, while the later ones keep their old values.
                return;
            }
            //打开分享
            new ShareDialog().show(this, v, model);
        }
    }

}
