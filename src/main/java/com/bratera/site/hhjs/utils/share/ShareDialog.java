/*
 * Shows a bottom share sheet over a dimmed activity and sends each choice to a WeChat chat, the
 * WeChat timeline, the host WebViewUi, the clipboard or cancel. show must run first. It stores the
 * activity and anchor, then builds shareInfo, either parsed from the given JSON or filled with a
 * default title, description and a registration link carrying the stored user_spm value, and
 * finally calls showPopup. The PopupWindow is created once and reused. The click listeners read
 * the shared shareInfo only when clicked, so a link updated in the background after the sheet
 * opens is still the one shared or copied.
 */
package com.bratera.site.hhjs.utils.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.bratera.site.hhjs.R;
import com.bratera.site.hhjs.base.BaseApplication;
import com.bratera.site.hhjs.hybrid.WebViewUi;
import com.bratera.site.rest.command.CommandManagerLogin;
import com.bratera.site.rest.core.ExecuteResult;
import com.bratera.site.rest.entity.UserSpmEntity;
import com.bratera.site.util.DialogUtils;
import com.bratera.site.util.UserPrefs;

import org.json.JSONObject;

public class ShareDialog {

    private Activity activity;
    private View anchorView;
    private PopupWindow popupWindow;
    private View contentView;
    private WeChatShare.ShareInfo shareInfo;

    private void showPopup() {
        if (popupWindow == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            contentView = inflater.inflate(R.layout.view_popup_share, null);
            popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        popupWindow.setBackgroundDrawable(dw);
        // The window is dimmed to half opacity while the sheet shows at the bottom, and the
        // dismiss listener restores full opacity however the popup closes.
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        setWindowAlpha(activity,0.5f);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(activity,1f);
            }
        });

        contentView.findViewById(R.id.ivWechat).setOnClickListener(new ShareClickListener());
        contentView.findViewById(R.id.ivFriends).setOnClickListener(new ShareClickListener());
        contentView.findViewById(R.id.ivSina).setOnClickListener(new ShareClickListener());
        contentView.findViewById(R.id.ivCopy).setOnClickListener(new ShareClickListener());
        contentView.findViewById(R.id.tvCancel).setOnClickListener(new ShareClickListener());
    }

    /**
     * The alpha applies to the whole activity window rather than to a separate layer;
     * FLAG_DIM_BEHIND is added on every call and never cleared in this class.
     */
    public void setWindowAlpha(Activity activity,float alpha){
        WindowManager.LayoutParams lp=activity.getWindow().getAttributes();
        lp.alpha=alpha;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }

    public void show(Activity activity, View anchor, JSONObject jsonObject) {
        this.activity = activity;
        this.anchorView = anchor;
        if (jsonObject != null) {
            // Missing keys in the JSON leave fields null instead of throwing, because
            // parseShareInfo catches the JSONException itself.
            shareInfo = WeChatShare.parseShareInfo(jsonObject);
        } else {
            shareInfo = new WeChatShare.ShareInfo();
            shareInfo.setTitle("优品商城跨境贸易电商分享平台");
            shareInfo.setDescription("优品商城是一家集特色电商平台电商及互联网金融于一体的互联网高科技综合服务商平台");
            // Read through the application context; when no value is stored, the link has nothing
            // after the question mark.
            String spm = UserPrefs.getPreferences(BaseApplication.appContext).getString("user_spm", "");
            shareInfo.setLink("http://m.shop.example/eqx/reg?" + spm);

            // without a stored spm it is fetched and the link updated afterwards
            if (DialogUtils.isEmpty(spm)) {
                // The popup opens at once, before this request finishes. On a zero result code the
                // spm is saved to preferences and the link is replaced, so a click made before
                // then uses the link without the spm.
                new AsyncTask<String, Void, ExecuteResult<UserSpmEntity>>() {

                    @Override
                    protected ExecuteResult<UserSpmEntity> doInBackground(String... params) {
                        return CommandManagerLogin.getUserSpm();
                    }

                    @Override
                    protected void onPostExecute(ExecuteResult<UserSpmEntity> response) {
                        super.onPostExecute(response);
                        if (response.getCode() == 0) {
                            SharedPreferences.Editor editor = UserPrefs.getEditor(BaseApplication.appContext);
                            editor.putString("user_spm", response.getRes().getParams());
                            editor.commit();
                            shareInfo.setLink("http://m.shop.example/eqx/reg?" + response.getRes().getParams());
                        }
                    }
                }.execute();
            }
        }

        showPopup();
    }

    /**
     * Every button first dismisses the popup, which also restores the window alpha, and then
     * branches on the clicked view id.
     */
    class ShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            switch (v.getId()) {
                case R.id.ivWechat:
                    // false here and true below are passed as isQuan to WeChatShare.shareWebpage,
                    // which chooses the chat scene or the timeline scene from it.
                    WeChatShare.shareWebpage(activity, false, shareInfo);
                    break;
                case R.id.ivFriends:
                    WeChatShare.shareWebpage(activity, true, shareInfo);
                    break;
                case R.id.ivSina:
                    // the page's own Weibo share, with the model it was opened with
                    if (activity instanceof WebViewUi) {
                        ((WebViewUi) activity).sendMessage();
                    }
                    break;
                case R.id.ivCopy:
                    ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The copied text is the current link, including any spm filled in by the
                    // background request.
                    cmb.setPrimaryClip(ClipData.newPlainText("app_share", shareInfo.getLink()));
                    DialogUtils.showToast(activity, "复制成功");
                    break;
                case R.id.tvCancel:
                    popupWindow.dismiss();
                    break;

            }
        }
    }
}
