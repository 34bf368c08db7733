/*
 * Shows the signed-in user's referrer. onCreate inflates the layout, initViews binds the icon and
 * three text views to fields, and loadReferrer then fetches the referrer off the main thread and
 * writes its nickname, uid, mobile and avatar into those fields. The views must be bound before
 * the task starts, since the result step writes straight into them. A nonzero result code shows
 * the server message as a toast, and a zero code with no entity leaves the views as the layout
 * draws them.
 */
package com.bratera.site.hhjs.activity.my;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratera.site.hhjs.R;
import com.bratera.site.hhjs.base.BaseActivity;
import com.bratera.site.rest.command.CommandManagerMy;
import com.bratera.site.rest.core.ExecuteResult;
import com.bratera.site.rest.entity.ReferrerEntity;
import com.bratera.site.util.DialogUtils;
import com.bratera.site.hhjs.utils.ImageUtils;

public class MyInfoReferrerActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivIcon;
    private TextView tvNickname, tvUid, tvMobile;

    /**
     * 初始化视图元素
     */
    private void initViews() {
        ((TextView) findViewById(R.id.tvViewTitle)).setText("我的推荐人");
        findViewById(R.id.llBack).setOnClickListener(this);
        ivIcon = (ImageView) findViewById(R.id.ivReferrerIcon);
        tvNickname = (TextView) findViewById(R.id.tvReferrerNickname);
        tvUid = (TextView) findViewById(R.id.tvReferrerUid);
        tvMobile = (TextView) findViewById(R.id.tvReferrerMobile);
    }

    /**
     * 获取推荐人信息
     */
    private void loadReferrer() {
        // The request runs in doInBackground on a worker thread, while onPreExecute and
        // onPostExecute run on the main thread. So the progress dialog shows before the call and
        // is dismissed, and the views filled, only after it returns; requestReferrer and
        // showReferrer just hold those two bodies.
        new AsyncTask<String, Integer, ExecuteResult<ReferrerEntity>>() {
            // 请求服务器
            protected ExecuteResult<ReferrerEntity> requestReferrer(String... params) {
                return CommandManagerMy.getReferrer();
            }
            // 结果反馈
            protected void showReferrer(ExecuteResult<ReferrerEntity> result) {
                super.onPostExecute(result);
                DialogUtils.dismissProgress();
                // Only code 0 counts as success, and getRes is read only on this branch.
                if (result.getCode() == 0) {
                    ReferrerEntity entity = result.getRes();
                    if (entity != null) {
                        tvNickname.setText(entity.getNickname());
                        // Concatenation turns the uid into a String before it reaches setText.
                        tvUid.setText("" + entity.getUid());
                        tvMobile.setText(entity.getMobile());
                        System.out.println("entity.getLogo() =  "+entity.getLogo());
                        // The logo value is handed to ImageUtils.loadAvatar, which draws it into
                        // ivIcon.
                        ImageUtils.loadAvatar(MyInfoReferrerActivity.this, ivIcon, entity.getLogo());
                    }
                }
                else {
                    DialogUtils.showToast(MyInfoReferrerActivity.this, result.getMsg());
                }
            }
            @Override
            protected ExecuteResult<ReferrerEntity> doInBackground(String... strings) {
                return requestReferrer(strings);
            }
            @Override
            protected void onPostExecute(ExecuteResult<ReferrerEntity> result) {
                showReferrer(result);
            }
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                DialogUtils.showProgressWithMessage(MyInfoReferrerActivity.this, "正在保存数据");
            }
        }.execute();
    }

    /**
     * 界面控件点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llBack:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info_referrer);
        initViews();
        // Views are bound first because the task's result step writes into the fields initViews
        // sets.
        loadReferrer();
    }
}
