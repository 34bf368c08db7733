/*
 * Last step of the area picker: lists the child areas of the "areaId" extra from AreaDao and
 * records the tapped district in AddrInfoHelper. In pickMode 1 the tap also sets areaPicked and
 * closes the province screen, the city screen and this one. In any other mode the choice is only
 * stored and the screen stays open. The two public static fields hold the earlier screens of the
 * chain: the province and city screens set them before starting the next screen, and the city
 * screen's onDestroy clears them.
 */
package com.bratera.site.hhjs.activity.my;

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
import com.bratera.site.rest.entity.AreaEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 个人资料所在地县城市
 */
public class MyInfoAreaCountyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set by the province screen on a row tap and read by both finishAll methods; null when no
     * province screen is waiting.
     */
    public static MyInfoAreaProvinceActivity provinceActivity = null;
    public static MyInfoAreaCityActivity cityActivity = null;

    private AreaDao areaDb;
    private MyUserInfoAreaAdapter adapter;
    private List<AreaEntity> areas;
    private String areaId = "";

    private void readAreaId() {
        if (getIntent() != null) {
            areaId = getIntent().getStringExtra("areaId");
        }
    }

    private void initList() {
        areaDb = AreaDao.getInstance(this);
        areas = areaDb.findByCode(areaId);
        // Null from the lookup becomes an empty list so the adapter never gets null.
        if (areas == null) {
            areas = new ArrayList<AreaEntity>();
        }
        RecyclerView areaView = (RecyclerView) findViewById(R.id.rvArea);
        adapter = new MyUserInfoAreaAdapter(areas);
        adapter.setItemListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The district's id and name go into pickedDistrictId/pickedDistrictName.
                AddrInfoHelper.pickedDistrictId = areas.get(position).getAreaId();
                AddrInfoHelper.pickedDistrictName = areas.get(position).getAreaName();
                if (AddrInfoHelper.pickMode == 1) {
                    finishAll();
                }
            }
        });
        areaView.setLayoutManager(new LinearLayoutManager(this));
        areaView.setItemAnimator(new DefaultItemAnimator());
        areaView.setAdapter(adapter);
    }

    /* 关闭所有界面 */
    private void finishAll() {
        // Setting areaPicked lets the edit screen's onResume apply the cached province, city and
        // district.
        AddrInfoHelper.areaPicked = true;
        if (provinceActivity != null) {
            provinceActivity.finish();
        }
        if (cityActivity != null) {
            cityActivity.finish();
        }
        // This screen is not held in the static fields, so it finishes itself last.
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
        // readAreaId must run before initList, which queries with areaId.
        readAreaId();
        initList();
    }

}
