/*
 * Hosts the app's four bottom tabs as fragments in one frame, and keeps a hidden web view that
 * repeats a silent login. initViews adds all four fragments up front, shows only the shop one, and
 * records them in the fragments list. btnOnClick and onResume set selectedIndex and call
 * switchFragment, which hides the fragment at lastIndex and shows the selected one; through
 * updateTabStyles it then makes the selection the new lastIndex. Choosing the message tab while
 * logged out opens LRLoginActivity instead. The tab index that screen carries comes back through
 * AppState.pendingSwitch and pendingIndex, which onResume consumes.
 */
package com.bratera.site.hhjs.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratera.site.hhjs.R;
import com.bratera.site.hhjs.common.AppState;
import com.bratera.site.hhjs.activity.login.LRLoginActivity;
import com.bratera.site.hhjs.base.BaseActivity;
import com.bratera.site.hhjs.hybrid.WebViewApi;
import com.bratera.site.hhjs.utils.VersionUpdater;
import com.bratera.site.hhjs.utils.dialog.DialogFactory;
import com.bratera.site.hhjs.utils.dialog.IosDialog;
import com.bratera.site.rest.command.CommandManager;
import com.bratera.site.util.DialogUtils;
import com.bratera.site.util.UserPrefs;

import java.util.ArrayList;
import java.util.List;

import szu.bdi.hybrid.core.HybridWebView;

public class MainActivity extends BaseActivity {

	private static final String TAG = MainActivity.class.getName();

	/**
	 * Filled once by initViews in add order: shop, many-raise, message, my. Every get(...) here
	 * indexes it with an AppState index, so those indices must match that order.
	 */
	private List<Fragment> fragments = new ArrayList<>(); // Fragment的集合
	private int selectedIndex = 0; // 当前被选中的位置
 	/**
 	 * Index of the fragment currently shown. switchFragment hides this one, and only
 	 * updateTabStyles moves it to selectedIndex.
 	 */
 	private int lastIndex = 0; // 上次被选中的位置

	/**
	 * Static flag set true in onResume and false in onPause, so other classes can read it without
	 * an instance.
	 */
	public static boolean resumed = true; // MainActivity真的激活了吗？

	/**
	 * Set to the live activity in onCreate, before initViews runs.
	 */
	private static MainActivity instance;
	public static synchronized MainActivity getInstance() {
		if (instance == null) {
			instance = new MainActivity();
		}
		return instance;
	}

	private ImageView iconMessage;

	private ImageView iconChuang;
	private ImageView iconShop;
	private ImageView iconMy;

	private TextView tabShop;
	private TextView tabChuang;
	private TextView tabMessage;
	private TextView tabMy;
	private boolean hasNoReadMsg = false;

	private HybridWebView webView;


	/**
	 * Each message, whatever its what value, reloads the silent-login URL in the hidden webView.
	 * So webView must be assigned before any message arrives.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			webView.loadUrl(WebViewApi.Type.SilentLogin.getUrl());
		}
	};

	/**
	 * A null view selects the message tab, so code can open it without a click. An id not in the
	 * switch keeps the previous selectedIndex, which normally makes switchFragment return at once.
	 */
	public void btnOnClick(View view) {
		if (view == null) {
			selectedIndex = AppState.messageIndex;
		} else {
			switch (view.getId()) {
				case R.id.llShop:
					selectedIndex = AppState.shopIndex;
					break;
				case R.id.llMy:
					selectedIndex = AppState.myIndex;
					break;
				case R.id.llManyRaise:
					selectedIndex = AppState.manyRaiseIndex;
					break;
				case R.id.llMessage:
					selectedIndex = AppState.messageIndex;
					break;
				case R.id.zhongChou:
					selectedIndex = AppState.manyRaiseIndex;
					break;
			}
		}
		// The login screen receives messageIndex as "index". After a successful password login it
		// stores that value in AppState.pendingIndex, and onResume then switches to the message
		// tab.
		if (!CommandManager.isLogin() && selectedIndex==AppState.messageIndex) {
			Intent intent = new Intent(this, LRLoginActivity.class);
			intent.putExtra("index", AppState.messageIndex);
			startActivity(intent);
		} else {
			switchFragment();
		}
	}

	/**
	 * Both loads use the same URL in the same web view. A later call adds two more messages rather
	 * than replacing pending ones.
	 */
	public void scheduleSilentLogin() {
		// 第一次请求  300毫秒后执行
		handler.sendEmptyMessageDelayed(0, 300L);
		// 第二次请求  3000毫秒后执行
		handler.sendEmptyMessageDelayed(0, 3000L);
	}

	/**
	 * Picks one of four message icons from two facts: whether the message tab is selected (the _h
	 * images) and whether the saved unread flag is set (the _t images). For example, selected with
	 * unread gives sms_h_t. Unlike updateTabStyles, it does not consult the login state.
	 */
	public void updateMessageIcon() {
		SharedPreferences prefs = UserPrefs.getPreferences(this);
        hasNoReadMsg = prefs.getBoolean("has_no_read_msg", false);
		if (selectedIndex == AppState.messageIndex) {
			if (hasNoReadMsg) {
				iconMessage.setImageResource(R.mipmap.sms_h_t);
			} else {
				iconMessage.setImageResource(R.mipmap.sms_h);
			}
		} else {
			if (hasNoReadMsg) {
				iconMessage.setImageResource(R.mipmap.sms_t);
			} else {
				iconMessage.setImageResource(R.mipmap.sms);
			}
		}
	}

	/**
	 * Requires initViews to have filled the list. Selecting the tab already shown returns before
	 * any transaction, leaving the icons and lastIndex unchanged.
	 */
	public void switchFragment() {

		Fragment curFragment = fragments.get(lastIndex);
		Fragment toFragment = fragments.get( selectedIndex);
		if (curFragment == toFragment) return;

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		//判断需要显示的Fragment是否为空
		if (toFragment == null) {
			//为空，则创建一个并添加到界面上
			switch (selectedIndex) {
				case AppState.shopIndex:
					toFragment = new Fragment1ECShop();
					break;
				case AppState.manyRaiseIndex:
					toFragment = new Fragment2ManyRaise();
					break;
				case AppState.messageIndex:
					toFragment = Fragment3Message.getInstance();
					break;
				case AppState.myIndex:
					toFragment = new Fragment4My();
					break;
			}
			// Storing the new fragment keeps later switches from creating it again. Its tag is the
			// index as a string, the same scheme initViews uses.
			fragments.set(selectedIndex, toFragment);
			ft.hide(curFragment).add(R.id.frameLayout, toFragment,
					""+selectedIndex);
		} else {
			//不为空，则直接将它显示出来
			ft.hide(curFragment).show(toFragment);
		}
		// commit only schedules the transaction, so the hide and show take effect after this
		// method returns. updateTabStyles then records selectedIndex as lastIndex for the next
		// switch.
		ft.commit();
		// 修改Icon、字体
		updateTabStyles();
		//还要设置statusBar效果
		if (toFragment instanceof Fragment1ECShop) {
			((Fragment1ECShop) toFragment).setupStatusBar();
		} else if (toFragment instanceof Fragment2ManyRaise) {
			// Switching to the many-raise tab reloads its page every time, before its status bar
			// is set.
			refreshManyRaiseFragment();
			((Fragment2ManyRaise) toFragment).setupStatusBar();
		} else if (toFragment instanceof Fragment3Message) {
			((Fragment3Message) toFragment).applyStatusBarColor();
		} else if (toFragment instanceof Fragment4My) {
			((Fragment4My) toFragment).applyStatusBarColor();
		}

	}


	/**
	 * Calls reloadPage only if the slot holds a Fragment2ManyRaise, so a null or other slot is
	 * skipped.
	 */
	public void refreshManyRaiseFragment() {
		Fragment f = fragments.get(AppState.manyRaiseIndex);
		if (f instanceof Fragment2ManyRaise) {
			((Fragment2ManyRaise) f).reloadPage();
		}
	}

	///////////////////////////////////////////////////////////////////////////
	private void initViews() {
		tabShop = (TextView) findViewById(R.id.tvShop);
		tabChuang = (TextView) findViewById(R.id.tvManyRaise);
		tabMessage = (TextView) findViewById(R.id.tvMessage);
		tabMy = (TextView) findViewById(R.id.tvMy);

		iconShop = (ImageView) findViewById(R.id.ivShop);
		iconChuang = (ImageView) findViewById(R.id.ivManyRaise);
		iconMessage = (ImageView) findViewById(R.id.ivMessage);
		iconMy = (ImageView) findViewById(R.id.ivMy);

		// One transaction adds all four fragments to the same frame, each tagged with its index as
		// a string. It hides every one but shop, so only shop is visible after commit.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		Fragment1ECShop shop = new Fragment1ECShop();
		transaction.add(R.id.frameLayout, shop, "" + AppState.shopIndex);
		Fragment2ManyRaise chuang = new Fragment2ManyRaise();
		transaction.add(R.id.frameLayout, chuang, "" + AppState.manyRaiseIndex);
		transaction.hide(chuang);

		Fragment3Message message = Fragment3Message.getInstance();
		transaction.add(R.id.frameLayout, message, "" + AppState.messageIndex);
		transaction.hide(message);

		Fragment4My my = new Fragment4My();
		transaction.add(R.id.frameLayout, my, "" + AppState.myIndex);
		transaction.hide(my);

		transaction.show(shop);// 显示shop

		transaction.commit();

		// 判断是否有未读消息
		if (UserPrefs.getPreferences(this).getBoolean("has_no_read_msg", false)) {
			// Only the unread-dot icon is set here, and login state is not checked at start-up.
			// Otherwise the icon stays as the layout defines it.
			iconMessage.setImageResource(R.mipmap.sms_t);
		}

		// The list is filled before any switch can run, since switchFragment reads it.
		fragments.add(shop);
		fragments.add(chuang);
		fragments.add(message);
		fragments.add(my);
	}

	/**
	 * Sets lastIndex first, so it must run after each switch. Each tab then gets mainColor and its
	 * _h image when selected, or mainText and its plain image otherwise. The message tab shows the
	 * unread dot only when the flag is set and the user is logged in.
	 */
	private void updateTabStyles() {
		lastIndex = selectedIndex;
		SharedPreferences prefs = UserPrefs.getPreferences(this);
		hasNoReadMsg = prefs.getBoolean("has_no_read_msg", false);

		int mainColor = ContextCompat.getColor(this, R.color.mainColor);
		int foreColor = ContextCompat.getColor(this, R.color.mainText);


		if (selectedIndex == AppState.shopIndex) {
			tabShop.setTextColor(mainColor);
			iconShop.setImageResource(R.mipmap.shop_h);
		} else {
			tabShop.setTextColor(foreColor);
			iconShop.setImageResource(R.mipmap.shop);
		}

		if (selectedIndex == AppState.manyRaiseIndex) {
			tabChuang.setTextColor(mainColor);
			iconChuang.setImageResource(R.mipmap.chuang_h);
		} else {
			tabChuang.setTextColor(foreColor);
			iconChuang.setImageResource(R.mipmap.chuang);
		}
		if (selectedIndex == AppState.messageIndex) {
			tabMessage.setTextColor(mainColor);
			if (hasNoReadMsg && CommandManager.isLogin()) {
				iconMessage.setImageResource(R.mipmap.sms_h_t);
			} else {
				iconMessage.setImageResource(R.mipmap.sms_h);
			}
		} else {
			tabMessage.setTextColor(foreColor);
			if (hasNoReadMsg && CommandManager.isLogin()) {
				iconMessage.setImageResource(R.mipmap.sms_t);
			} else {
				iconMessage.setImageResource(R.mipmap.sms);
			}
		}

		if (selectedIndex == AppState.myIndex) {
			tabMy.setTextColor(mainColor);
			iconMy.setImageResource(R.mipmap.user_h);
		} else {
			tabMy.setTextColor(foreColor);
			iconMy.setImageResource(R.mipmap.user);
		}

	}

	///////////////////////////////////////////////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Fragments saved by an earlier instance are not restored: initViews adds the four anew.
		super.onCreate(null);
		setContentView(R.layout .activity_main);

		// 如果有启动参数，用于简单打开一个WebView页面
		if( !DialogUtils.isEmpty( getIntent().getStringExtra("url" ) ) ) {
			// A non-empty "url" extra opens that page in a separate web view screen while this
			// activity still builds its tabs.
			WebViewApi.starWebView(this, getIntent().getStringExtra("url" ), "");
		}
		// The web view is created before scheduleSilentLogin posts its messages, since the handler
		// loads URLs into it.
		webView = WebViewApi.starWebViewNoActivity(this, WebViewApi.Type.SilentLogin.getUrl());

		MainActivity.instance = this;
		initViews();

		VersionUpdater.checkUpdate(this);

		scheduleSilentLogin();
	}


	// 点击返回按钮, 显示Dialog，且不退出应用
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 是否触发按键为back键
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// 创建退出对话框
			IosDialog iosDialog = DialogFactory.createIosDialog(this);
			// 设置对话框标题
			String title = "退出应用";
			// 设置对话框消息
			String content = "是否确认退出示例商城";
			// 设置按钮文字
			String okText = "确定";
			String cancelText = "取消";
			// 显示Dialog
			iosDialog.showDialog(title, content, okText, cancelText);
			// 设置点击监听
			iosDialog.setLeftListener(new IosDialog.OnLeftClickListener() {
				@Override
				public void onClickDialog(View v) {
					// The left button closes this activity; no listener is set for the right
					// button here. The repeat-count test means holding the back key opens only one
					// dialog.
					finish();
				}
			});
		}
		return false;
	}


	@Override
	protected void onPause() {
		super.onPause();
		MainActivity.resumed = false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		MainActivity.resumed = true;

		SharedPreferences prefs = UserPrefs.getPreferences(this);
		// The unread flag is read again on each resume, but the icons are redrawn only if a switch
		// follows.
		hasNoReadMsg = prefs.getBoolean("has_no_read_msg", false);

		// 登录成功后切换到指定的页面
		if (AppState.pendingSwitch) {
			// The pending switch is taken only for an index above -1, and both values are reset
			// afterwards. If pendingSwitch is set with index -1, as when the login screen was
			// opened without an "index" extra, the flag stays set and no tab changes.
			if( AppState.pendingIndex > -1 ) {
				selectedIndex = AppState.pendingIndex;
				switchFragment();
				AppState.pendingSwitch = false;
				AppState.pendingIndex = -1;
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

}
