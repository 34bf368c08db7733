/*
 * Shows the "My" tab: either a login entry or the user's profile, referrer, order counters and
 * shop or maker status, all read from UserPrefs, with buttons that open settings, profile,
 * referrer, web pages and sharing. onCreateView() inflates the layout, and bindViews() wires the
 * clicks and loads the preferences that showUserInfo() and updateShopState() read. onResume()
 * renders from the stored preferences; when LoginHelper.isLoggedIn is set, it also fetches the
 * user once, and that fetch saves the result, clears the flag and renders again. Every click first
 * checks CommandManager.isLogin() and sends logged-out users to the login screen.
 */
package com.bratera.site.hhjs.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratera.site.hhjs.R;
import com.bratera.site.hhjs.activity.login.LRLoginActivity;
import com.bratera.site.hhjs.activity.login.verify.LoginHelper;
import com.bratera.site.hhjs.activity.my.MyInfoActivity;
import com.bratera.site.hhjs.activity.my.MyInfoReferrerActivity;
import com.bratera.site.hhjs.activity.my.MySettingActivity;
import com.bratera.site.hhjs.activity.my.process.UserCenterHelper;
import com.bratera.site.hhjs.base.BaseFragment;
import com.bratera.site.hhjs.hybrid.WebViewApi;
import com.bratera.site.hhjs.utils.ImageUtils;
import com.bratera.site.hhjs.utils.StatusBarUtils;
import com.bratera.site.hhjs.utils.share.ShareDialog;
import com.bratera.site.rest.command.CommandManager;
import com.bratera.site.rest.command.CommandManagerMy;
import com.bratera.site.rest.core.ExecuteResult;
import com.bratera.site.rest.entity.UsersEntity;
import com.bratera.site.util.DialogUtils;
import com.bratera.site.util.UserPrefs;

public class Fragment4My extends BaseFragment implements View.OnClickListener {
    private View rootView;
    /**
     * Bound once in bindViews(). Their visibility is then toggled by showUserInfo(),
     * updateShopState() and onResume().
     */
    private LinearLayout loginHideLayout, loginShowLayout, myShopLayout, noAllLayout, referrerLayout;
    private TextView titleView, nicknameView, dueDateView, referrerView;
    private TextView payView, shipView, receiveView;
    private Button openShopButton, makerButton;
    /**
     * Set in bindViews() and read by showUserInfo() and updateShopState(), so bindViews() must run
     * before either of them.
     */
    private SharedPreferences prefs;

    /**
     * 绑定元素
     */
    private void bindViews() {
        prefs = UserPrefs.getPreferences(getActivity());
        nicknameView = (TextView) rootView.findViewById(R.id.tvNickName);
        referrerView = (TextView) rootView.findViewById(R.id.tvReferrer);
        dueDateView = (TextView) rootView.findViewById(R.id.tvDateDue);
        // Each clickable view gets this fragment as its listener, so onClick() dispatches by view
        // id.
        rootView.findViewById(R.id.ivSetting).setOnClickListener(this); //设置
        rootView.findViewById(R.id.llUsersNext).setOnClickListener(this);   //用户信息
        loginHideLayout = (LinearLayout) rootView.findViewById(R.id.llLoginHide);
        loginHideLayout.setOnClickListener(this);
        loginShowLayout = (LinearLayout) rootView.findViewById(R.id.llLoginShow);   //用户信息for登陆状态
        referrerLayout = (LinearLayout) rootView.findViewById(R.id.llReferrer);
        referrerLayout.setOnClickListener(this);
        rootView.findViewById(R.id.llFuKuan).setOnClickListener(this);
        rootView.findViewById(R.id.llFaHuo).setOnClickListener(this);
        rootView.findViewById(R.id.llShouHuo).setOnClickListener(this);
        payView = (TextView) rootView.findViewById(R.id.tvFuKuan);
        shipView = (TextView) rootView.findViewById(R.id.tvFaHuo);
        receiveView = (TextView) rootView.findViewById(R.id.tvShouHuo);
        rootView.findViewById(R.id.llTuiHuan).setOnClickListener(this);
        rootView.findViewById(R.id.llShangpin).setOnClickListener(this);
        rootView.findViewById(R.id.llDianPu).setOnClickListener(this);
        rootView.findViewById(R.id.llDingDang).setOnClickListener(this);
        rootView.findViewById(R.id.llShare).setOnClickListener(this);
        myShopLayout = (LinearLayout) rootView.findViewById(R.id.llMyDianPu);
        myShopLayout.setOnClickListener(this);
        noAllLayout = (LinearLayout) rootView.findViewById(R.id.llNoAll);
        makerButton = (Button) rootView.findViewById(R.id.btnChuangKe);
        makerButton.setOnClickListener(this);
        openShopButton = (Button) rootView.findViewById(R.id.btnKaiDian);
        openShopButton.setOnClickListener(this);
    }

    /**
     * 显示用户信息
     */
    private void showUserInfo() {
        loginHideLayout.setVisibility(View.GONE);
        loginShowLayout.setVisibility(View.VISIBLE);
        // Each value falls back to an empty string when absent. An empty parent_name hides the
        // referrer row; any other value is shown after the label prefix.
        String nickname = prefs.getString("nickname", "");
        String imageLogo = prefs.getString("logo", "");
        String parentName = prefs.getString("parent_name", "");
        nicknameView.setText(nickname);
        if (DialogUtils.isEmpty(parentName)) {
            referrerLayout.setVisibility(View.GONE);
        } else {
            referrerView.setText("我的推荐人：" + parentName);
            referrerLayout.setVisibility(View.VISIBLE);
        }
        ImageView logoView = (ImageView) rootView.findViewById(R.id.ivUserLogo);
        System.out.println("imageLogo = " + imageLogo);
        ImageUtils.loadAvatar(getActivity(), logoView, imageLogo);
        updateShopState();
    }

    /**
     * Picks the shop and maker views from the stored "shopopend" and "isagent" strings. Being
     * logged out, or having both set to "0", gives the default: the open-shop offer is shown and
     * the shop entry and due date are hidden. When logged in, "1"/"0" shows the shop entry without
     * a due date, "0"/"1" shows the maker due date and the open-shop button, and "1"/"1" hides
     * noAllLayout and shows the shop entry and due date. Any other pair, such as two missing keys
     * read as "", passes the outer test but matches no branch, so the views keep their previous
     * visibility.
     */
    private void updateShopState() {
        String shopopend = prefs.getString("shopopend", "");
        String isagent = prefs.getString("isagent", "");
        String duetime = prefs.getString("duetime", "");
        if (CommandManager.isLogin() && (!shopopend.equals("0") || !isagent.equals("0"))) {
            if (shopopend.equals("1") && isagent.equals("0")) {
                noAllLayout.setVisibility(View.VISIBLE);
                myShopLayout.setVisibility(View.VISIBLE);
                openShopButton.setVisibility(View.GONE);
                dueDateView.setVisibility(View.GONE);
            } else if (shopopend.equals("0") && isagent.equals("1")) {
                noAllLayout.setVisibility(View.VISIBLE);
                myShopLayout.setVisibility(View.GONE);
                openShopButton.setVisibility(View.VISIBLE);
                dueDateView.setText("创客会员（到期日期：" + duetime + "）");
                dueDateView.setVisibility(View.VISIBLE);
            } else if (shopopend.equals("1") && isagent.equals("1")) {
                noAllLayout.setVisibility(View.GONE);
                myShopLayout.setVisibility(View.VISIBLE);
                dueDateView.setText("创客会员（到期日期：" + duetime + "）");
                dueDateView.setVisibility(View.VISIBLE);
            }
        } else {
            noAllLayout.setVisibility(View.VISIBLE);
            myShopLayout.setVisibility(View.GONE);
            openShopButton.setVisibility(View.VISIBLE);
            dueDateView.setVisibility(View.GONE);
        }
    }

    /**
     * 携带一次登陆信息加载用户信息
     */
    private void loadUserInfo() {
        // Fetches the user off the main thread. The callback always ends with showUserInfo(),
        // which renders whatever the preferences hold: new data after a successful save, or the
        // previous data after a failure.
        new AsyncTask<String, Void, ExecuteResult<UsersEntity>>() {
            @Override
            protected ExecuteResult<UsersEntity> doInBackground(String... params) {
                return CommandManagerMy.getUsersInfo();
            }

            @Override
            protected void onPostExecute(ExecuteResult<UsersEntity> result) {
                super.onPostExecute(result);
                // The flag is cleared before the result is checked, so a failed fetch is not
                // retried on the next resume. Only a non-null user with a non-empty mobile number
                // is saved; otherwise the server's message is shown as a toast.
                LoginHelper.isLoggedIn = false;
                UsersEntity usersEntity = result.getRes();
                if (usersEntity != null && !DialogUtils.isEmpty(usersEntity.getMobile())) {
                    UserCenterHelper.saveUserInfo(getActivity(), usersEntity);
                } else {
                    DialogUtils.showToast(getActivity(), result.getMsg());
                }
                showUserInfo();
            }
        }.execute();
    }

    private void openWebView(WebViewApi.Type type) {
        WebViewApi.starWebView(getActivity(), type);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_my, null);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        bindViews();
        return rootView;
    }

    /**
     * Uses titleView, which onCreateView() binds, so this may only be called after the view
     * exists.
     */
    public void applyStatusBarColor() {
        int color = getResources().getColor(R.color.mainBottom);
        StatusBarUtils.setStatusBarColor(getActivity(), color, 255);
        titleView.setBackgroundColor(color);
    }

    @Override
    public void onClick(View v) {
        // Any click while logged out, whichever view it came from, opens the login screen instead
        // of that view's own target.
        if (!CommandManager.isLogin()) {
            DialogUtils.openActivity(getActivity(), LRLoginActivity.class);
        } else {
            switch (v.getId()) {
                case R.id.ivSetting:   //设置
                    startActivity(new Intent(getActivity(), MySettingActivity.class));
                    break;
                // Reached only when logged in, since logged-out taps are caught by the check
                // above.
                case R.id.llLoginHide: //登陆入口
                    DialogUtils.openActivity(getActivity(), LRLoginActivity.class);
                    break;
                case R.id.llUsersNext: //用户信息入口
                    DialogUtils.openActivity(getActivity(), MyInfoActivity.class);
                    break;
                case R.id.llReferrer: //推荐人信息入口
                    DialogUtils.openActivity(getActivity(), MyInfoReferrerActivity.class);
                    break;
                case R.id.llDingDang:  //全部订单
                    openWebView(WebViewApi.Type.OrderList);
                    break;
                case R.id.llFuKuan:    //待付款页面
                    openWebView(WebViewApi.Type.OrderWaitPay);
                    break;
                case R.id.llFaHuo:     //待发货
                    openWebView(WebViewApi.Type.OrderWaitShip);
                    break;
                case R.id.llShouHuo:   //待收货
                    openWebView(WebViewApi.Type.OrderWaitRecv);
                    break;
                case R.id.llTuiHuan:   //退换货
                    openWebView(WebViewApi.Type.OrderRefund);
                    break;
                case R.id.llDianPu:    //店铺
                    openWebView(WebViewApi.Type.CollectDian);
                    break;
                case R.id.llShangpin:  //商品
                    openWebView(WebViewApi.Type.CollectItem);
                    break;
                case R.id.llShare:  //分享
                    new ShareDialog().show(getActivity(), v, null);
                    break;
                case R.id.llMyDianPu:  //我的店铺
                    openWebView(WebViewApi.Type.MyDianPu);
                    break;
                case R.id.btnKaiDian:  //开店
                    openWebView(WebViewApi.Type.KaiDian);
                    break;
                case R.id.btnChuangKe: //成为创客
                    openWebView(WebViewApi.Type.Maker);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fetch runs asynchronously. The showUserInfo() call just below renders the cached
        // preferences first, and the fetch's callback renders again when it returns.
        if (LoginHelper.isLoggedIn) {
            loadUserInfo();
        }
        if (CommandManager.isLogin()) {
            showUserInfo();
            UserCenterHelper.loadOrderCounts(getActivity(), payView, shipView, receiveView);
        } else {
            // In the logged-out state, the login entry is shown and the profile, referrer and
            // three order counters are hidden. updateShopState() then takes its default branch,
            // because CommandManager.isLogin() is false.
            loginHideLayout.setVisibility(View.VISIBLE);
            loginShowLayout.setVisibility(View.GONE);
            referrerLayout.setVisibility(View.GONE);
            payView.setVisibility(View.GONE);
            shipView.setVisibility(View.GONE);
            receiveView.setVisibility(View.GONE);
            updateShopState();
        }
    }
}
