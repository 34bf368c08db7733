/*
 * Second step of the area picker: lists the child areas of the id passed in the "areaId" extra,
 * read from the local AreaDao. Tapping a row stores the city in AddrInfoHelper. In pickMode 0 it
 * uploads the chosen province and city as the user's profile area and saves them to UserPrefs. In
 * pickMode 1 it either opens the county screen or, for a city without children, ends the pick.
 * Screens in the chain are closed through the static province and city references kept on
 * MyInfoAreaCountyActivity, which this screen's onDestroy clears.
 */
package com.bratera.site.hhjs.activity.my;

import android.content.Intent;
import android.content.SharedPreferences;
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
import com.bratera.site.rest.command.CommandManagerMy;
import com.bratera.site.rest.core.ExecuteResult;
import com.bratera.site.rest.entity.AreaEntity;
import com.bratera.site.util.DialogUtils;
import com.bratera.site.util.UserPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 个人资料所在地城市
 */
public class MyInfoAreaCityActivity extends BaseActivity implements View.OnClickListener {

    private AreaDao areaDb;
    private MyUserInfoAreaAdapter adapter;
    private List<AreaEntity> areas;
    /**
     * Parent id whose children are listed; readAreaId replaces it with the extra, which yields
     * null if the extra is missing.
     */
    private String areaId = "";

    private void readAreaId() {
        if (getIntent() != null) {
            areaId = getIntent().getStringExtra("areaId");
        }
    }

    private void initList() {
        areaDb = AreaDao.getInstance(this);
        areas = areaDb.findByCode(areaId);
        // A null result becomes an empty list so the adapter always gets a list; the screen then
        // shows no rows.
        if (areas == null) {
            areas = new ArrayList<AreaEntity>();
        }
        RecyclerView areaView = (RecyclerView) findViewById(R.id.rvArea);
        adapter = new MyUserInfoAreaAdapter(areas);
        adapter.setItemListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The city's id and name go into pickedCityId/pickedCityName for the edit screen or
                // the upload.
                AddrInfoHelper.pickedCityId = areas.get(position).getAreaId();
                AddrInfoHelper.pickedCityName = areas.get(position).getAreaName();
                if (AddrInfoHelper.pickMode == 0) {
                    uploadArea();
                } else {
                    // Looks one level down to decide whether a county step exists for this city.
                    List<AreaEntity> arList = areaDb.findByCode(areas.get(position).getAreaId());
                    // A city with no child areas ends the pick here, with no district.
                    if (arList != null && arList.size() > 0) {
                        // Stored before starting the county screen so that its finishAll can close
                        // this screen too.
                        MyInfoAreaCountyActivity.cityActivity = MyInfoAreaCityActivity.this;
                        Intent i = new Intent(MyInfoAreaCityActivity.this, MyInfoAreaCountyActivity.class);
                        i.putExtra("areaId", areas.get(position).getAreaId());
                        startActivity(i);
                    } else {
                        AddrInfoHelper.pickedDistrictId = "";
                        AddrInfoHelper.pickedDistrictName = "";
                        finishAll();
                    }
                }
            }
        });
        areaView.setLayoutManager(new LinearLayoutManager(this));
        areaView.setItemAnimator(new DefaultItemAnimator());
        areaView.setAdapter(adapter);
    }

    /* 上传地区 */
    private void uploadArea() {
        new AsyncTask<String, Void, ExecuteResult<?>>() {
            @Override
            protected ExecuteResult<?> doInBackground(String... params) {
                // Keys and values pair by index: province with the picked province name, city with
                // the picked city name; only names are sent, not ids.
                String[] keys = new String[2];
                keys[0] = "province";
                keys[1] = "city";
                String[] values = new String[2];
                values[0] = AddrInfoHelper.pickedProvinceName;
                values[1] = AddrInfoHelper.pickedCityName;
                return CommandManagerMy.saveUsersInfo(keys, values);
            }

            @Override
            protected void onPostExecute(ExecuteResult<?> result) {
                super.onPostExecute(result);
                DialogUtils.dismissProgress();
                // Prefs are updated only after the server accepts the change, so the local profile
                // matches it; commit writes synchronously before the screens close.
                if (result.getCode() == 0) {
                    SharedPreferences.Editor editor = UserPrefs.getEditor(MyInfoAreaCityActivity.this);
                    editor.putString("province", AddrInfoHelper.pickedProvinceName);
                    editor.putString("city", AddrInfoHelper.pickedCityName);
                    editor.commit();
                    finishAll();
                } else {
                    // On failure every screen stays open, so the user can tap a city again to
                    // retry.
                    DialogUtils.showToast(MyInfoAreaCityActivity.this, "上传数据失败");
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                DialogUtils.showProgressWithMessage(MyInfoAreaCityActivity.this, "正在上传地区信息...");
            }
        }.execute();
    }

    /* 关闭所有界面 */
    private void finishAll() {
        // areaPicked marks a completed pick for the edit screen's onResume. Either screen reference
        // may be null.
        AddrInfoHelper.areaPicked = true;
        if (MyInfoAreaCountyActivity.provinceActivity != null) {
            MyInfoAreaCountyActivity.provinceActivity.finish();
        }
        if (MyInfoAreaCountyActivity.cityActivity != null) {
            MyInfoAreaCountyActivity.cityActivity.finish();
        }
        finish();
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
        readAreaId();
        initList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both static references are cleared whenever this screen goes away, by finishAll or by
        // going back, so the province screen must set its reference again, which its item click
        // does on every tap.
        MyInfoAreaCountyActivity.provinceActivity = null;
        MyInfoAreaCountyActivity.cityActivity = null;
    }

}
