/*
 * First step of the area picker: shows the areas stored under code "1" in the local AreaDao as
 * provinces. If that query yields nothing, the area database is copied in on a background task,
 * and the list is queried again and refreshed. Tapping a province stores it in AddrInfoHelper,
 * clears areaPicked and opens the city screen with the province id, after registering this screen
 * so a later finishAll can close it.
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

import com.bratera.site.dao.AreaDao;
import com.bratera.site.hhjs.R;
import com.bratera.site.hhjs.activity.my.process.AddrInfoHelper;
import com.bratera.site.hhjs.activity.my.process.MyUserInfoAreaAdapter;
import com.bratera.site.hhjs.base.BaseActivity;
import com.bratera.site.hhjs.base.BaseAdapter;
import com.bratera.site.hhjs.utils.FileUtils;
import com.bratera.site.rest.entity.AreaEntity;
import com.bratera.site.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 个人资料所在地省份
 */
public class MyInfoAreaProvinceActivity extends BaseActivity implements View.OnClickListener {

    private AreaDao areaDb;
    private MyUserInfoAreaAdapter adapter;
    private List<AreaEntity> provinces;

    /* 获取省列表 */
    private void initData() {
        areaDb = AreaDao.getInstance(this);
        provinces = areaDb.findByCode("1");
        // The adapter is still built over the empty list below; loadProvinces fills that same list
        // object later.
        if (provinces == null || provinces.size() < 1) {
            provinces = new ArrayList<AreaEntity>();
            // execute runs onPreExecute at once, but onPostExecute is posted to the main thread
            // and cannot run before initData returns, so adapter is already set when it is used
            // there.
            loadProvinces();
        }

        RecyclerView areaView = (RecyclerView) findViewById(R.id.rvArea);
        adapter = new MyUserInfoAreaAdapter(provinces);
        adapter.setItemListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The province's id and name go into pickedProvinceId/pickedProvinceName.
                AddrInfoHelper.pickedProvinceId = provinces.get(position).getAreaId();
                AddrInfoHelper.pickedProvinceName = provinces.get(position).getAreaName();
                //点击，调转到市
                AddrInfoHelper.areaPicked = false;
                MyInfoAreaCountyActivity.provinceActivity = MyInfoAreaProvinceActivity.this;
                Intent i = new Intent(MyInfoAreaProvinceActivity.this, MyInfoAreaCityActivity.class);
                i.putExtra("areaId", provinces.get(position).getAreaId());
                startActivity(i);
            }
        });
        areaView.setLayoutManager(new LinearLayoutManager(this));
        areaView.setItemAnimator(new DefaultItemAnimator());
        areaView.setAdapter(adapter);
    }


    private void loadProvinces() {
        new AsyncTask<String, Void, Integer>() {
            @Override
            protected Integer doInBackground(String... params) {
                return FileUtils.copyAreaDb(MyInfoAreaProvinceActivity.this);
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                DialogUtils.dismissProgress();
                // Only a result of 0 reloads the list; any other result leaves it empty with the
                // progress dialog gone.
                if (result == 0) {
                    List<AreaEntity> list = areaDb.findByCode("1");
                    System.out.println("数据数量=" + list.size());
                    // The list is refilled in place rather than replaced because the adapter holds
                    // this object; notifyDataSetChanged then redraws the rows.
                    provinces.clear();
                    provinces.addAll(list);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                DialogUtils.showProgressWithMessage(MyInfoAreaProvinceActivity.this, "正在初始化省份数据...");
            }
        }.execute();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llBack:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info_area);
        ((TextView) findViewById(R.id.tvViewTitle)).setText("选择地区");
        findViewById(R.id.llBack).setOnClickListener(this);
        initData();
    }

}
