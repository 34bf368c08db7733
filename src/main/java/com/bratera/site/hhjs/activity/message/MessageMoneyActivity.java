/*
 * Lists the user's "财富消息" messages in a pull-to-refresh list fetched page by page, opens a
 * message's link on tap, and offers a long-press edit mode for deleting several messages. Network
 * calls run on plain threads and report back through messageHandler. Message 0 replaces the list
 * after the first load or a refresh, 1 applies a delete result, and 2 appends a loaded-more page.
 * Selection state lives in MoneyMessageAdapter's static checked-state list and position-to-id map,
 * both indexed by row, so they are rebuilt whenever messages changes. page holds the next page to
 * request, and load-more is enabled only after a full page of 10.
 */
package com.bratera.site.hhjs.activity.message;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratera.site.hhjs.R;
import com.bratera.site.hhjs.common.AppState;
import com.bratera.site.hhjs.activity.message.adapter.MoneyMessageAdapter;
import com.bratera.site.hhjs.base.BaseActivity;
import com.bratera.site.hhjs.hybrid.WebViewApi;
import com.bratera.site.hhjs.view.XListView;
import com.bratera.site.rest.command.CommandManagerMessage;
import com.bratera.site.rest.entity.MoneyMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageMoneyActivity extends BaseActivity implements XListView.XListViewListener {

    private LinearLayout backLayout;
    private TextView titleView;
    private TextView cancelButton;
    private TextView deleteButton;
    private TextView selectAllButton;
    private XListView listView;
    private MoneyMessageAdapter adapter;

    /**
     * Static, so it is shared by every instance; onPause clears it and onResume restores it from
     * the cancel button's visibility.
     */
    public static boolean editMode = false;// 编辑模式标识符

    private List<MoneyMessage> messages = new ArrayList<MoneyMessage>();// 全部消息对象
    /**
     * Result of the last load-more fetch, written by the worker thread and read in case 2; it is
     * null when the fetch failed.
     */
    private List<MoneyMessage> pendingMessages = new ArrayList<MoneyMessage>();// 加载更多获取的消息对象
    /**
     * Comma-joined ids sent in a single delete request, for example ids a and b become "a,b"; it
     * is reset to "" after every delete result.
     */
    private String deleteIds = "";// 保存要删除的信息ID
    /**
     * 0 means the server deleted the messages; the delete thread writes it before posting message
     * 1, so case 1 always reads that request's result.
     */
    private int deleteResult = -1; // 删除返回结果
    /**
     * Ids to drop from the local list once the delete succeeds; emptied on failure so that no row
     * is dropped.
     */
    private List<String> selectedIds = new ArrayList<String>(); // 保存选择的Id
    /**
     * Next page to request; it starts at 1 and is reset to 1 by onRefresh.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_system);
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        editMode = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause 清除的编辑模式，在编辑按钮仍显示时恢复
        editMode = cancelButton.getVisibility() == View.VISIBLE;
    }

    private void initViews() {
        // Set to true here and never reset in this class.
        AppState.messagePageShown = true;
        cancelButton = (TextView) findViewById(R.id.cancel);
        selectAllButton = (TextView) findViewById(R.id.allChoose);
        deleteButton = (TextView) findViewById(R.id.ivDelete);
        listView = (XListView) findViewById(R.id.messageSYSListView);
        // An empty ColorDrawable replaces the default row highlight.
        listView.setSelector(new ColorDrawable());
        listView.setXListViewListener(this);
        // Load-more stays off until the first response proves there is a full page.
        listView.setPullLoadEnable(false);
        backLayout = (LinearLayout) findViewById(R.id.ivBack);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText("财富消息");

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id, not position, indexes messages, so the adapter's item ids must equal
                // list indices; an empty link opens nothing.
                String link = messages.get((int) id).getLink();
                String title = messages.get((int) id).getTitle();
                if (!link.equals("")) {
                    WebViewApi.starWebView(MessageMoneyActivity.this, link, title);
                }
            }
        });

        // 长按
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                cancelButton.setVisibility(View.VISIBLE);
                selectAllButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                backLayout.setVisibility(View.GONE);
                // 更改编辑模式
                editMode = true;
                // 使长按事件触发的条目CheckBox被选中
                MoneyMessageAdapter.getCheckedStates().set((int) id, true);
                adapter.notifyDataSetChanged();
                // 进入编辑模式后，禁止加载更多
                listView.setPullLoadEnable(false);
                // 消费长按，免得同时当作点击打开链接
                return true;
            }
        });

        // 全选
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select-all rebuilds the checked list and maps every row to its msgid, so a
                // delete afterwards sends every loaded message.
                MoneyMessageAdapter.getCheckedStates().clear();
                for (int i = 0; i < messages.size(); i++) {
                    MoneyMessageAdapter.getCheckedStates().add(i, true);
                    MoneyMessageAdapter.getMsgIdMap().put(i, messages.get(i).getMsgid());
                }
                adapter.notifyDataSetChanged();
                listView.setPullLoadEnable(false);
            }
        });
        // 取消
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelButton.setVisibility(View.GONE);
                selectAllButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                backLayout.setVisibility(View.VISIBLE);
                editMode = false;
                MoneyMessageAdapter.getCheckedStates().clear();
                for (int i = 0; i < messages.size(); i++) {
                    MoneyMessageAdapter.getCheckedStates().add(i, false);
                }
                MoneyMessageAdapter.getMsgIdMap().clear();
                adapter.notifyDataSetChanged();
                // Load-more comes back only if page has moved past 1, which means a full first
                // page arrived earlier.
                if (page != 1) {
                    listView.setPullLoadEnable(true);
                }
            }
        });
        // 返回
        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 删除
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                HashMap<Integer, String> idMap = MoneyMessageAdapter.getMsgIdMap();
                // Unticked rows stay in the map as "": with only those, none is ticked.
                idMap.values().removeAll(Collections.singleton(""));
                if (idMap.size() > 0) {
                    // Each remaining map value goes into selectedIds and deleteIds, so the map's
                    // iteration order decides the id order in the request.
                    for (Map.Entry<Integer, String> entry : idMap.entrySet()) {
                        String msgId = entry.getValue();
                        if (!msgId.equals("")) {
                            selectedIds.add(msgId);
                            if (deleteIds.equals("")) {
                                deleteIds = msgId;
                            } else {
                                deleteIds += "," + msgId;
                            }
                        }
                    }
                    // The delete request runs off the main thread, and its outcome returns as
                    // message 1.
                    new Thread() {
                        public void run() {
                            deleteResult = CommandManagerMessage.deleteMessage(deleteIds);
                            messageHandler.obtainMessage(1).sendToTarget();
                        }
                    }.start();
                } else {
                    // With nothing ticked, edit mode stays on and no request is made.
                    Toast.makeText(MessageMoneyActivity.this, "没有勾选需要删除的消息", Toast.LENGTH_SHORT).show();
                }
                // Runs whether or not a delete request was sent.
                if (page != 1) {
                    listView.setPullLoadEnable(true);
                }
            }
        });
        new Thread() {
            public void run() {
                // Initial load of page 1; the list, or null on failure, travels as msg.obj to case
                // 0.
                messageHandler.obtainMessage(0, loadMessages()).sendToTarget();
            }
        }.start();
    }

    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // 获取失败(null)时保留原列表
                    if (msg.obj != null) {
                        messages = (List<MoneyMessage>) msg.obj;
                        // Ten is the page size. Ten or more rows mean another page may exist, so
                        // page moves to 2 and load-more is enabled. With 9 rows, page stays 1 and
                        // load-more stays off.
                        if (messages.size() >= 10) {
                            page++;
                            listView.setPullLoadEnable(true);
                        }
                        // A new adapter is built rather than notified, because messages now refers
                        // to a different list.
                        adapter = new MoneyMessageAdapter(MessageMoneyActivity.this, messages);
                        listView.setAdapter(adapter);
                    }
                    break;

                // On success, rows whose msgid is in selectedIds are removed from messages; on
                // failure selectedIds was already emptied, so no row is removed. Either way, edit
                // mode then closes and all selection state is reset.
                case 1:
                    if (deleteResult == 0) {
                        Toast.makeText(MessageMoneyActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MessageMoneyActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                        selectedIds.clear();
                    }
                    for (int i = 0; i < selectedIds.size(); i++) {
                        for (int j = 0; j < messages.size(); j++) {
                            if (selectedIds.get(i).equals(messages.get(j).getMsgid())) {
                                messages.remove(j);
                            }
                        }
                    }
                    // 删除后，对应条目CheckbBox状态重置
                    MoneyMessageAdapter.getCheckedStates().clear();
                    // The checked states are rebuilt to the new list length so that indices match
                    // the rows again.
                    for (int i = 0; i < messages.size(); i++) {
                        MoneyMessageAdapter.getCheckedStates().add(i, false);
                    }
                    editMode = false;
                    cancelButton.setVisibility(View.GONE);
                    selectAllButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                    backLayout.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                    MoneyMessageAdapter.getMsgIdMap().clear();
                    selectedIds.clear();
                    deleteIds = "";
                    break;

                // Fewer than 10 new rows mark the last page and disable load-more, while a full
                // page advances page. A null result only stops the indicators and leaves the list
                // unchanged. For example, if page 2 returns 4 rows, they are appended, load-more
                // turns off and page stays 2.
                case 2:
                    if (pendingMessages != null && pendingMessages.size() < 10) {
                        listView.setPullLoadEnable(false);
                        messages.addAll(pendingMessages);
                        stopListRefresh();
                    } else if (pendingMessages != null) {
                        page++;
                        messages.addAll(pendingMessages);
                        stopListRefresh();
                    } else {
                        stopListRefresh();
                    }

                    // The adapter is rebuilt in every branch, including after a failed fetch.
                    adapter = new MoneyMessageAdapter(MessageMoneyActivity.this, messages);
                    listView.setAdapter(adapter);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Blocking network call made only from worker threads; it requests whatever page currently
     * holds.
     */
    private List<MoneyMessage> loadMessages() {
        return CommandManagerMessage.getMoneyMessageList(page);
    }

    private void stopListRefresh() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    public void onRefresh() {
        // Refresh resets to page 1 and empties the list at once; case 0 then installs the fresh
        // list, and if that fetch returns null the list stays empty.
        page = 1;
        messages.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        new Thread() {
            public void run() {
                messageHandler.obtainMessage(0, loadMessages()).sendToTarget();
            }
        }.start();
        // Stops the indicators immediately instead of waiting for the response.
        stopListRefresh();
    }

    @Override
    public void onLoadMore() {
        new Thread() {
            public void run() {
                // Fetches the page not yet loaded and hands the result to case 2 through the
                // pendingMessages field rather than the message object.
                pendingMessages = CommandManagerMessage.getMoneyMessageList(page);
                messageHandler.obtainMessage(2).sendToTarget();
            }
        }.start();
    }
}
