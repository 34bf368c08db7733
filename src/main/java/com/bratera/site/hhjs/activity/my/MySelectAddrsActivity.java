/*
 * Address picker opened for a hybrid caller. The caller first stores a HybridCallback through
 * setCallback; this activity then makes sure the user is logged in, loads the address list in
 * onResume, and sends the tapped address to the callback as JSON before finishing. The callback is
 * answered at most once: with JSON on a selection, or with an empty string from onDestroy when the
 * screen closes without one. The manage button opens the address editor, and the list reloads in
 * onResume on return.
 */
package com.bratera.site.hhjs.activity.my;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bratera.site.hhjs.R;
import com.bratera.site.hhjs.activity.login.LRLoginActivity;
import com.bratera.site.hhjs.activity.my.process.SelectAddrAdapter;
import com.bratera.site.hhjs.base.BaseActivity;
import com.bratera.site.hhjs.base.BaseAdapter;
import com.bratera.site.rest.command.CommandManagerLogin;
import com.bratera.site.rest.command.CommandManagerMy;
import com.bratera.site.rest.core.ExecuteResult;
import com.bratera.site.rest.entity.AddrEntity;
import com.bratera.site.rest.entitylist.MyEntityList;
import com.bratera.site.util.DialogUtils;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import szu.bdi.hybrid.core.HybridCallback;

public class MySelectAddrsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static so the caller can set it before this activity exists; it is reset to null after each
     * answer.
     */
    private static HybridCallback callback = null;
    private SelectAddrAdapter adapter;
    private List<AddrEntity> addrList;

    /**
     * 设置地址选择操作回调
     */
    public static void setCallback(HybridCallback cb) {
        callback = cb;
    }

    /**
     * 选择地址操作
     */
    private void onAddressSelected(int position) {
        // The position comes from the adapter, which shows this same addrList, so it indexes the
        // list directly.
        AddrEntity addr = addrList.get(position);
        //获得地址JSON字符串
        String addrString = new GsonBuilder().create().toJson(addr);
        if (callback != null) {
            callback.onCallBack(addrString);
            // Clearing it stops onDestroy from sending a second, empty answer after finish.
            callback = null;
        }
        finish();
    }

    /**
     * 初始化视图元素事件
     */
    private void initViews() {
        ((TextView) findViewById(R.id.tvViewTitle)).setText("选择收货地址");
        findViewById(R.id.llBack).setOnClickListener(this);
        TextView tvSave = (TextView) findViewById(R.id.tvSave);
        tvSave.setText("管理");
        tvSave.setVisibility(View.VISIBLE);
        tvSave.setOnClickListener(this);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // The adapter gets this very list object. showAddrList changes its contents in place and
        // then calls refresh, so the field must not be pointed at a new list.
        addrList = new ArrayList<>();
        adapter = new SelectAddrAdapter(this, addrList);
        adapter.setClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                onAddressSelected(position);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    /**
     * 获取地址列表
     */
    public void loadAddrList() {
        new AsyncTask<String, Integer, ExecuteResult<MyEntityList.AddrListEntity>>() {
            //请求服务器
            protected ExecuteResult<MyEntityList.AddrListEntity> requestAddrList(String... params) {
                return CommandManagerMy.getAddrList();
            }
            //结果反馈
            protected void showAddrList(ExecuteResult<MyEntityList.AddrListEntity> result) {
                super.onPostExecute(result);
                DialogUtils.dismissProgress();
                if (result.getCode() == 0) {
                    // Clearing first makes a reload replace the rows instead of appending
                    // duplicates.
                    addrList.clear();
                    addrList.addAll(result.getRes().getAddresslist());
                    adapter.refresh();
                }
                else {
                    DialogUtils.showToast(MySelectAddrsActivity.this, result.getMsg());
                }
            }
            @Override
            protected ExecuteResult<MyEntityList.AddrListEntity> doInBackground(String... params) {
                return requestAddrList(params);
            }
            @Override
            protected void onPostExecute(ExecuteResult<MyEntityList.AddrListEntity> result) {
                showAddrList(result);
            }
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                DialogUtils.showProgressWithMessage(MySelectAddrsActivity.this, "正在获取地址信息");
            }
        }.execute();
    }

    /**
     * 处理从登录界面返回请求
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 是否登录成功
        if(! CommandManagerLogin.isLogin()) {
            // Runs on return from the login screen. If the user is still not logged in, the picker
            // closes, and onDestroy then answers the callback with an empty string.
            finish();
        }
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
            case R.id.tvSave:
                startActivity(new Intent(this, MyInfoAddrsActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_addrs);
        initViews();
        // 是否登录成功
        if(! CommandManagerLogin.isLogin()) {
            // 跳转到登录界面
            startActivityForResult(new Intent(this, LRLoginActivity.class), 1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing separates a real close from a destroy for a configuration change, so the
        // callback stays pending while the activity is only being recreated.
        if (callback != null && isFinishing()) {
            callback.onCallBack("");
            callback = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume follows onCreate and every return from the login or manage screen, so the list
        // loads once a login succeeds and reloads after edits. Without a login no request is sent.
        if (CommandManagerLogin.isLogin()) {
            loadAddrList();
        }
    }
}
