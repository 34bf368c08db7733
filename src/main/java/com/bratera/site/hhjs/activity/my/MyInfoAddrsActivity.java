/*
 * Lists the user's shipping addresses in a RecyclerView and lets the user add, edit or delete
 * them. The list is fetched from the server through CommandManagerMy in an AsyncTask on every
 * onResume, so changes made in MyInfoAddrsEditActivity appear on return. Deleting asks for
 * confirmation and calls the server; only then is the row removed locally, and the locally stored
 * default is cleared if the removed address was the default. The empty-state view is toggled after
 * each successful load or delete.
 */
package com.bratera.site.hhjs.activity.my;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratera.site.hhjs.R;
import com.bratera.site.hhjs.activity.my.process.AddrInfoHelper;
import com.bratera.site.hhjs.activity.my.process.MyInfoAddrAdapter;
import com.bratera.site.hhjs.base.BaseActivity;
import com.bratera.site.hhjs.base.BaseAdapter;
import com.bratera.site.hhjs.utils.dialog.DialogFactory;
import com.bratera.site.hhjs.utils.dialog.IosDialog;
import com.bratera.site.rest.command.CommandManagerMy;
import com.bratera.site.rest.core.ExecuteResult;
import com.bratera.site.rest.entity.AddrEntity;
import com.bratera.site.rest.entitylist.MyEntityList;
import com.bratera.site.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class MyInfoAddrsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The single list instance the adapter was built with. It is only cleared, refilled or shrunk
     * in place and never replaced, so the adapter always sees the current rows.
     */
    private List<AddrEntity> addrList;
    private MyInfoAddrAdapter addrAdapter;
    private LinearLayout emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info_addrs);
        initViews();

    }

    private void initViews() {
        findViewById(R.id.tvAddAddr).setOnClickListener(this);
        emptyView = (LinearLayout) findViewById(R.id.llNoAddr);
        ((TextView) findViewById(R.id.tvViewTitle)).setText("管理收货地址");
        findViewById(R.id.llBack).setOnClickListener(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        addrList = new ArrayList<AddrEntity>();
        addrAdapter = new MyInfoAddrAdapter(this, addrList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(addrAdapter);

        // Both row callbacks receive the adapter position. Deletion goes through a confirmation
        // dialog first.
        addrAdapter.setDeleteListener(new BaseAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, final int position) {
                confirmDeleteAddr(position);
            }

        });

        addrAdapter.setEditListener(new BaseAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, final int position) {
                Intent intent = new Intent(MyInfoAddrsActivity.this, MyInfoAddrsEditActivity.class);
                // The chosen entity is passed as an extra, so AddrEntity must be Serializable or
                // Parcelable. The tvAddAddr button opens the same screen with no "addr" extra.
                intent.putExtra("addr", addrList.get(position));
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        loadAddrList();
    }

    private void loadAddrList() {
        // onPreExecute and onPostExecute run on the main thread around the network call in
        // doInBackground, so the progress dialog and the list are only touched on the UI thread.
        new AsyncTask<String, Void, ExecuteResult<MyEntityList.AddrListEntity>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                DialogUtils.showProgressWithMessage(MyInfoAddrsActivity.this, "正在获取地址信息");
            }

            @Override
            protected ExecuteResult<MyEntityList.AddrListEntity> doInBackground(String... args) {
                return CommandManagerMy.getAddrList();
            }

            @Override
            protected void onPostExecute(ExecuteResult<MyEntityList.AddrListEntity> result) {
                super.onPostExecute(result);
                DialogUtils.dismissProgress();
                // Code 0 is taken as success. Any other code shows the server's message and leaves
                // the current rows as they were.
                if (result.getCode() == 0) {
                    addrList.clear();
                    // Clearing first and then refilling the same list replaces every row with the
                    // server's copy, so reloading never duplicates entries.
                    addrList.addAll(result.getRes().getAddresslist());
                    addrAdapter.notifyDataSetChanged();
                    // With zero addresses the llNoAddr placeholder is shown; otherwise it is
                    // hidden.
                    if (addrList.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }

                } else {
                    DialogUtils.showToast(MyInfoAddrsActivity.this, result.getMsg());
                }
            }
        }.execute(new String[]{});
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llBack:
                finish();
                break;
            case R.id.tvAddAddr:
                DialogUtils.openActivity(this, MyInfoAddrsEditActivity.class);
                break;
            default:
                break;
        }

    }

    /**
     * position is captured when the dialog is built, and the row is looked up only when the user
     * confirms.
     */
    private void confirmDeleteAddr(final int position) {
        IosDialog dialog = DialogFactory.createIosDialog(this);
        dialog.showDialog("删除提示", "是否删除该收货地址", "确定", "取消");
        // Only the left button gets a listener here, and it runs the deletion.
        dialog.setLeftListener(new IosDialog.OnLeftClickListener() {

            @Override
            public void onClickDialog(View view) {
                final AddrEntity entity = addrList.get(position);
                if (entity != null) {
                    new AsyncTask<String, Void, ExecuteResult<?>>() {

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            DialogUtils.showProgressWithMessage(MyInfoAddrsActivity.this, "正在删除收货地址");
                        }

                        @Override
                        protected ExecuteResult<?> doInBackground(String... args) {
                            // The server delete runs off the main thread with the id of the entity
                            // read at confirm time.
                            return CommandManagerMy.deleteAddr(entity.getAddress_id());
                        }

                        @Override
                        protected void onPostExecute(ExecuteResult<?> result) {
                            super.onPostExecute(result);
                            DialogUtils.dismissProgress();
                            if (result.getCode() == 0) {
                                // 判断是否默认地址

                                if ("1".equals(entity.getIs_default())) {
                                    // 清除本地默认地址
                                    AddrInfoHelper.saveDefaultAddr(MyInfoAddrsActivity.this, "");
                                }
                                // The row is removed locally, at the position captured earlier,
                                // only after the server has accepted the delete.
                                addrList.remove(position);
                                addrAdapter.notifyDataSetChanged();
                                if (addrList.size() == 0) {
                                    emptyView.setVisibility(View.VISIBLE);
                                } else {
                                    emptyView.setVisibility(View.GONE);
                                }
                            } else {
                                DialogUtils.showToast(MyInfoAddrsActivity.this, result.getMsg());
                            }
                        }

                    }.execute(new String[]{});
                }
            }
        });
    }
}
