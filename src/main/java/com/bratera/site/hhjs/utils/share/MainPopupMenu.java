/*
 * Shows a drop-down popup menu under an anchor view, with entries for messages, the shop,
 * llManyRaise and an optional share row. The PopupWindow and its inflated layout are created on
 * the first show and reused afterwards. The red point, the share row's visibility and all click
 * listeners are set again on every show. The tab entries dismiss the popup, close the hybrid
 * screens through HybridTools and start MainActivity after writing the target tab into the static
 * AppState fields pendingSwitch and pendingIndex.
 */
package com.bratera.site.hhjs.utils.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.bratera.site.hhjs.R;
import com.bratera.site.hhjs.activity.MainActivity;
import com.bratera.site.hhjs.activity.login.LRLoginActivity;
import com.bratera.site.hhjs.common.AppState;
import com.bratera.site.hhjs.hybrid.WebViewUi;
import com.bratera.site.hhjs.utils.DeviceUtils;
import com.bratera.site.rest.command.CommandManager;
import com.bratera.site.util.UserPrefs;

import szu.bdi.hybrid.core.HybridTools;

public class MainPopupMenu {

    private PopupWindow popupWindow;
    private View contentView;
    private ImageView redPoint;

    /**
     * context must be an Activity, because every entry casts it to start the next screen;
     * showShare decides whether llShare and viewShare are shown.
     */
    public void show(final Context context, View anchor, Boolean showShare) {
        if (popupWindow == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            contentView = inflater.inflate(R.layout.view_popup, null);
            popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        redPoint = (ImageView) contentView.findViewById(R.id.messageRedPoint);
        // the red point shows unread messages of a logged-in user
        if (UserPrefs.getPreferences(context).getBoolean("has_no_read_msg", false) && !CommandManager.paramManager.getToken().equals("")) {
            redPoint.setVisibility(View.VISIBLE);
        } else {
            redPoint.setVisibility(View.GONE);
        }
        popupWindow.setFocusable(true);

        popupWindow.setOutsideTouchable(true);

        // A background drawable is set so that, together with setFocusable and
        // setOutsideTouchable, touches outside the popup and the back key can dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // The offsets are small fractions of the screen size. On a 1080 by 1920 screen, x is
        // (int)(1080*0.002)=2 and y is (int)(1920*0.003)=5 pixels.
        int x = (int) (DeviceUtils.getScreenWidth(context) * 0.002);
        int y = (int) (DeviceUtils.getScreenHeight(context) * 0.003);

        popupWindow.showAsDropDown(anchor, x, y);
        contentView.findViewById(R.id.llMessage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                HybridTools.closeAllUi();
                // When CommandManager.isLogin() is true, MainActivity opens on the message tab.
                // Otherwise the login screen opens with the message index passed as the "index"
                // extra, and AppState is left untouched.
                if (CommandManager.isLogin()) {
                    AppState.pendingSwitch = true;
                    AppState.pendingIndex = AppState.messageIndex;
                    Intent intent = new Intent(v.getContext(), MainActivity.class);
                    ((Activity) context).startActivity(intent);
                } else {
                    Intent intent = new Intent(v.getContext(), LRLoginActivity.class);
                    intent.putExtra("index", AppState.messageIndex);
                    ((Activity) context).startActivity(intent);
                }

            }
        });

        contentView.findViewById(R.id.llShop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // Unlike the message entry, no login check is made before switching to the shop
                // tab.
                AppState.pendingSwitch = true;
                AppState.pendingIndex = AppState.shopIndex;
                HybridTools.closeAllUi();
                Intent intent = new Intent(v.getContext(), MainActivity.class);
                ((Activity) context).startActivity(intent);
            }
        });

        contentView.findViewById(R.id.llManyRaise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                AppState.pendingSwitch = true;
                AppState.pendingIndex = AppState.manyRaiseIndex;
                HybridTools.closeAllUi();
                Intent intent = new Intent(v.getContext(), MainActivity.class);
                ((Activity) context).startActivity(intent);
            }
        });

        LinearLayout llShare = (LinearLayout) contentView.findViewById(R.id.llShare);
        View viewShare = contentView.findViewById(R.id.viewShare);
        if (showShare) {
            llShare.setVisibility(View.VISIBLE);
            viewShare.setVisibility(View.VISIBLE);
        } else {
            llShare.setVisibility(View.GONE);
            viewShare.setVisibility(View.GONE);
        }
        llShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                // Share only takes effect when the host context is a WebViewUi; on any other
                // screen the click just closes the popup.
                if (context instanceof WebViewUi) {
                    WebViewUi ui = (WebViewUi) context;
                    ui.share(v);
                }
            }
        });
    }
}
