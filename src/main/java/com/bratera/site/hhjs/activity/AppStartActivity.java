package com.bratera.site.hhjs.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratera.site.dao.AdvertisementDao;
import com.bratera.site.hhjs.R;
import com.bratera.site.hhjs.activity.my.process.UserCenterHelper;
import com.bratera.site.hhjs.base.BaseActivity;
import com.bratera.site.hhjs.utils.ImageUtils;
import com.bratera.site.hhjs.utils.cache.ImageCacheManager;
import com.bratera.site.rest.command.CommandManager;
import com.bratera.site.rest.command.CommandManagerLogin;
import com.bratera.site.rest.command.CommandManagerMessage;
import com.bratera.site.rest.command.CommandManagerMy;
import com.bratera.site.rest.core.ExecuteResult;
import com.bratera.site.rest.entity.AdvertisementEntity;
import com.bratera.site.rest.entity.BootadEntity;
import com.bratera.site.rest.entity.UsersEntity;
import com.bratera.site.util.DialogUtils;
import com.bratera.site.util.UserPrefs;

import java.sql.SQLException;
import java.util.List;

/**
 * APP启动界面
 */
public class AppStartActivity extends BaseActivity {

    // 静态实例
    private static AppStartActivity instance;
    /**
     * The ad views stay hidden until showAdvertisement finds an ad whose image was already
     * downloaded.
     */
    private ImageView adImage;
    private LinearLayout skipLayout;
    private TextView skipTimeText;
    private TextView skipButton;

    private List<com.bratera.site.rest.entity.Message> messageList;

    /**
     * 接收更新消息通知标志
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The flag is reset first, then set again if any message reports unread items. An
            // empty list therefore leaves it false.
            switch (msg.what) {
                case 0:
                    // 更新消息提醒状态
                    SharedPreferences.Editor editor = UserPrefs.getEditor(instance);
                    editor.putBoolean("has_no_read_msg", false);
                    editor.commit();
                    if (messageList != null) {
                        for (int i = 0; i < messageList.size(); i++) {
                            com.bratera.site.rest.entity.Message msgEntity = messageList.get(i);
                            // 存在未读消息
                            if (msgEntity.getHas_no_read_msg() > 0) {
                                editor.putBoolean("has_no_read_msg", true);
                                editor.commit();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private int countdown = 0;
    private boolean running = true;

    /**
     * Timeline after a fresh ad load: countdown 0→1 takes 1s, at 1 the ad is shown, at 2, 3 and 4
     * the text reads 2, 1 and 0 seconds. Ticks before 4 sleep 1000 ms, later ones 100 ms, so at 5
     * (about 3.1s after the first send) the main screen opens.
     */
    private Thread countdownThread = new Thread() {
        @Override
        public void run() {
            try {
                SharedPreferences prefs = UserPrefs.getPreferences(getApplicationContext());
                long time = prefs.getLong("next_time", 0);
                long now = System.currentTimeMillis();
                // While the saved next_time lies ahead, no ad request or ad display happens.
                // countdown jumps straight to 5, the value at which statusHandler opens the main
                // screen.
                if (time > now) {
                    Thread.sleep(500);
                    countdown = 5;
                    statusHandler.sendEmptyMessage(1);
                } else {
                    loadBootAdvertisements();
                }

                // 倒计时，每次循环更新剩余时间
                while (running) {
                    // The loop ends when enterMain, the ad tap or onDestroy clears running, or
                    // when an exception leaves run(), which then opens the main screen.
                    if (countdown == 1) {
                        // 加载图片
                        statusHandler.sendEmptyMessage(0);
                    } else if (countdown > 1) {
                        statusHandler.sendEmptyMessage(1);
                    }
                    if (countdown < 4) {
                        Thread.sleep(1000);
                    } else {
                        Thread.sleep(100);
                    }
                    countdown++;
                }

            } catch (Exception e) {
                System.out.println("这尼玛报错了额");
                // The countdown cannot go on, so the main screen opens now.
                countdown = 5;
                statusHandler.sendEmptyMessage(1);
            }
        }
    };

    /**
     * 处理广告展示与倒计时显示
     */
    private Handler statusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // 从数据库读取广告，没有广告就直接进入首页
                List<AdvertisementEntity> list = AdvertisementDao.getInstance(getApplicationContext()).queryAll();
                // If the table is empty, for example after the server returned no ads, the ad step
                // is skipped entirely.
                if (list != null && list.size() != 0) {
                    showNextAdvertisement(list);
                } else {
                    enterMain();
                }
            } else if (msg.what == 1) {
                if (countdown >= 5 && running) {
                    enterMain();
                } else if (countdown < 5) {
                    // At countdown 2 this shows 5-1-2 = 2 seconds.
                    skipTimeText.setText("剩余" + (5 - 1 - countdown) + "秒");
                }
            }
        }
    };

    private void showAdvertisement(final AdvertisementEntity advertisement, int index) {
        // An ad whose image is not cached yet is only downloaded here, and nothing is shown this
        // launch. past_index is not saved, so the same ad is picked again next launch.
        if (DialogUtils.isEmpty(advertisement.getLoad_flag())) {
            // 暂未下载，进行下载
            new Thread() {
                @Override
                public void run() {
                    // 加载广告图片
                    try {
                        String path = ImageCacheManager.getImagePath(advertisement.getSrc());
                        if (!DialogUtils.isEmpty(path)) {
                            advertisement.setLoad_flag("1");
                            // 更新数据库实体
                            AdvertisementDao advertisementDao = AdvertisementDao.getInstance(getApplicationContext());
                            advertisementDao.update(advertisement);
                        }
                    } catch (Exception e) {
                        System.out.println("这尼玛报错了额");
                    }
                }
            }.start();
        } else {
            ImageUtils.loadImageWithFade(instance, adImage, advertisement.getSrc());
            skipLayout.setVisibility(View.VISIBLE);
            skipTimeText.setText("剩余" + (5 - 1 - countdown) + "秒");

            adImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the ad passes its url on to MainActivity and stops the countdown.
                    running = false;
                    Intent intent = new Intent(AppStartActivity.this, MainActivity.class);
                    intent.putExtra("url", advertisement.getUrl());
                    startActivity(intent);
                    finish();
                }
            });
            // 保存当前下标
            SharedPreferences.Editor editor = UserPrefs.getEditor(getApplicationContext());
            editor.putInt("past_index", index);
            editor.commit();
        }
    }

    private void showNextAdvertisement(List<AdvertisementEntity> list) {
        SharedPreferences prefs = UserPrefs.getPreferences(getApplicationContext());

        // 获取上一个广告的下标，如果没有就是-1
        int index = prefs.getInt("past_index", -1);
        // Wraps around. With 3 ads, -1 gives 0, 1 gives 2, and 2 gives 0. A stale index of 5 left
        // from a longer list also gives 0.
        index = index + 1 < list.size() ? index + 1 : 0;
        AdvertisementEntity advertisement = list.get(index);
        // 解析过期时间，目前不做过期判断
        if (!DialogUtils.isEmpty(advertisement.getExpired_time())) {
            long expiredTime = Integer.parseInt(advertisement.getExpired_time());
        }
        showAdvertisement(advertisement, index);

    }

    private void checkToken() {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                return checkTokenInBackground((String[]) objects);
            }

            @Override
            protected void onPostExecute(Object o) {
                handleTokenResult((ExecuteResult<?>) o);
            }

            /**
             * 后台检查token
             */
            protected ExecuteResult<?> checkTokenInBackground(String... params) {
                return CommandManagerLogin.checkToken();
            }

            /**
             * 处理token检查结果
             *
             * @param result
             */
            protected void handleTokenResult(ExecuteResult<?> result) {
                super.onPostExecute(result);
                // Any non-zero code clears the token both in prefs and in
                // CommandManager.paramManager, so the stored and in-memory values agree.
                if (result.getCode() != 0) {
                    // 重置登录为空
                    SharedPreferences.Editor editor = UserPrefs.getEditor(AppStartActivity.this);
                    editor.putString("token", "");
                    editor.commit();
                    // 同时保存到执行者中
                    CommandManager.paramManager.setToken("");
                }
            }
        }.execute(new String[0]);
    }

    /**
     * 判断首次启动，刷新用户信息并加载消息
     */
    private void startupTasks() {
        // 1. 第一次启动，如果是第一次，就显示欢迎界面
        SharedPreferences prefs = UserPrefs.getPreferences(getApplicationContext());
        boolean startAppOne = prefs.getBoolean("start_app_one", true);
        if (startAppOne) {
            // 跳转到引导页
            DialogUtils.openActivity(this, AppGuideWhatsnewActivity.class);
            // On first launch refreshUserInfo is never called, so countdownThread is never
            // started. The message fetch below still runs.
            finish();
        } else {
            // 2.从服务器更新用户信息
            refreshUserInfo();
        }
        // 3.获取消息
        new Thread() {
            @Override
            public void run() {
                // messageList is written here and read on the main thread inside messageHandler.
                messageList = CommandManagerMessage.getMessageList();
                if (messageList != null) {
                    // 读取消息成功，更新未读状态
                    messageHandler.obtainMessage(0).sendToTarget();
                }
            }
        }.start();

    }

    /**
     * 刷新用户信息，token失效时清空登录状态
     */
    private void refreshUserInfo() {
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] objects) {
                return loadUserInfoInBackground((String[]) objects);
            }

            @Override
            protected void onPostExecute(Object o) {
                handleUserInfoResult((String) o);
            }

            protected String loadUserInfoInBackground(String... params) {
                // 先检查token是否有效
                ExecuteResult<?> result = CommandManagerLogin.checkToken();
                if (result.getCode() != 0) {
                    // 重置登录为空
                    SharedPreferences.Editor editor = UserPrefs.getEditor(AppStartActivity.this);
                    editor.putString("token", "");
                    editor.commit();
                    // 同时保存到执行者中
                    CommandManager.paramManager.setToken("");
                }

                // 加载用户信息
                ExecuteResult<UsersEntity> userResult = CommandManagerMy.getUsersInfo();
                UsersEntity mUsersEntity = userResult.getRes();
                // An empty mobile is treated as "no user info loaded", and the saved info is left
                // unchanged.
                if (mUsersEntity != null && !DialogUtils.isEmpty(mUsersEntity.getMobile())) {
                    // 只有判断手机号码不为空，说明已经加载到了
                    UserCenterHelper.saveUserInfo(AppStartActivity.this, mUsersEntity);
                }
                return null;
            }

            /**
             * 处理更新结果
             */
            protected void handleUserInfoResult(String flag) {
                super.onPostExecute(flag);
                // 执行图片加载
                countdownThread.start();
            }
        }.execute(new String[0]);
    }


    /**
     * 跳转到首页
     */
    private void enterMain() {
        // The main screen opens once: the countdown stops here.
        running = false;
        // 跳转到首页
        DialogUtils.openActivity(instance, MainActivity.class);
        finish();
    }

    /**
     * 查询广告信息，加载更新广告缓存
     */
    private void loadBootAdvertisements() throws SQLException {
        ExecuteResult<BootadEntity> result = CommandManagerLogin.getAdvertisement("1080*1920");
        if (result.getCode() == 0) {
            String next = result.getRes().getNext();
            // next is in minutes. For example "30" gives now + 1,800,000 ms. A non-numeric value
            // throws, and countdownThread's catch then opens the main screen.
            long nextTime = System.currentTimeMillis() + Integer.parseInt(next) * 60L * 1000;

            SharedPreferences.Editor editor = UserPrefs.getEditor(getApplicationContext());
            editor.putLong("next_time", nextTime);
            editor.commit();
            // 加载广告，进行图片缓存读取
            List<AdvertisementEntity> list = result.getRes().getList();
            AdvertisementDao advertisementDao = AdvertisementDao.getInstance(getApplicationContext());
            // 数据库先全部删除，再重新保存
            advertisementDao.deleteAll();
            for (int i = 0; i < list.size(); i++) {
                AdvertisementEntity adEntity = list.get(i);
                // 进行加载图片
                String path = ImageCacheManager.getImagePath(adEntity.getSrc());
                // load_flag "1" marks an ad as displayable in showAdvertisement.
                if (!DialogUtils.isEmpty(path)) {
                    // 只要不为空，就说明有图片了
                    adEntity.setLoad_flag("1");
                }
                // 保存入库
                advertisementDao.insert(adEntity);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_start);
        // The handlers and enterMain use this static reference as their Context.
        instance = this;
        adImage = (ImageView) findViewById(R.id.ivAppStart);
        skipLayout = (LinearLayout) findViewById(R.id.llSkip);
        skipTimeText = (TextView) findViewById(R.id.tvSkipTime);
        skipButton = (TextView) findViewById(R.id.tvSkip);

        // 设置监听
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enterMain();
            }
        });

        // 检查token
        checkToken();
        // 首页启动任务
        startupTasks();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This stops the countdown loop so it sends no more status messages.
        running = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Because super.onKeyDown is skipped, no key, Back included, gets its default handling on
        // this screen.
        return false;
    }
}
