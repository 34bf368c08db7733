/*
 * Shows a paged list of order messages fetched from the server, lets the user tick rows and delete
 * them there, and opens a row's link in a web view. Worker threads fetch pages or send the delete,
 * then post to the handler, which runs on the main thread and is the only place the list, adapter
 * and buttons change from those results. Message code 0 replaces the list with a first page, 1
 * applies a delete result, and 2 appends a further page. Tick state lives in static collections on
 * OrderMessageAdapter that this activity and the adapter share; long press, select-all, cancel and
 * the delete result each set or reset them. pageNum is the next page to ask for and only moves on
 * when a page of 10 or more rows arrives.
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
import com.bratera.site.hhjs.activity.message.adapter.OrderMessageAdapter;
import com.bratera.site.hhjs.base.BaseActivity;
import com.bratera.site.hhjs.hybrid.WebViewApi;
import com.bratera.site.hhjs.view.XListView;
import com.bratera.site.rest.command.CommandManagerMessage;
import com.bratera.site.rest.entity.OrderMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageOrderActivity extends BaseActivity implements
        XListView.XListViewListener {

    /**
     * Static, so every instance shares it. onPause resets it so edit mode does not outlive the
     * screen, and onResume sets it again while the edit buttons still show.
     */
    public static boolean isEditMode = false;
    /**
     * Cancel, select-all and delete show only while rows are being ticked, and the back button is
     * hidden in their place.
     */
    private TextView cancelButton, allChooseButton, deleteButton,
            titleView;
    private LinearLayout backButton;
    private XListView listView;
    /**
     * Rows the adapter shows; case 0 swaps in the fetched list object, while delete and load-more
     * change this list in place.
     */
    private List<OrderMessage> orderMessages = new ArrayList<OrderMessage>();
    /**
     * Page written by the onLoadMore worker thread and read by handler case 2, which treats null
     * as no page.
     */
    private List<OrderMessage> newOrderMessages = new ArrayList<OrderMessage>();
    private OrderMessageAdapter adapter;
    /**
     * Comma-joined msgids of the pending delete, built by the delete button and reset to empty by
     * case 1.
     */
    private String deleteIds = "";
    /**
     * Written by the delete thread before it posts code 1; 0 counts as success, any other value as
     * failure.
     */
    private int deleteResult = -1;
    /**
     * Msgids sent in the pending delete; case 1 drops from the list only rows whose msgid is here.
     */
    private List<String> selectedIds = new ArrayList<String>();
    /**
     * Next page to request: starts at 1 and grows by one for each page of 10 or more rows.
     */
    private int pageNum = 1;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // A failed fetch (null) keeps the list as it was.
                    if (msg.obj != null) {
                        orderMessages = (List<OrderMessage>) msg.obj;
                        // Ten rows count as a full page: 10 rows move pageNum from 1 to 2 and turn
                        // on pull-up loading, while 7 rows leave pageNum at 1 with loading off.
                        if (orderMessages.size() >= 10) {
                            pageNum++;
                            listView.setPullLoadEnable(true);
                        }
                        // The adapter is rebuilt because the fetch brings a new list object
                        // rather than filling the old one.
                        adapter = new OrderMessageAdapter(
                                MessageOrderActivity.this, orderMessages);
                        listView.setAdapter(adapter);
                    }
                    break;
                case 1:
                    if (deleteResult == 0) {
                        Toast.makeText(MessageOrderActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MessageOrderActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                        // Emptying selectedIds on failure makes the removal loop below do nothing,
                        // so every row stays.
                        selectedIds.clear();
                    }
                    // Only the rows the server deleted are removed locally.
                    for (int i = 0; i < selectedIds.size(); i++) {
                        for (int j = 0; j < orderMessages.size(); j++) {
                            if (selectedIds.get(i).equals(orderMessages.get(j).getMsgid())) {
                                orderMessages.remove(j);
                            }
                        }
                    }
                    // The remaining rows start unticked, one entry per row.
                    OrderMessageAdapter.getCheckedStates().clear();
                    for (int i = 0; i < orderMessages.size(); i++) {
                        OrderMessageAdapter.getCheckedStates().add(i, false);
                    }
                    isEditMode = false;
                    cancelButton.setVisibility(View.GONE);
                    allChooseButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                    backButton.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                    OrderMessageAdapter.getMsgIdMap().clear();
                    selectedIds.clear();
                    deleteIds = "";
                    listView.setPullLoadEnable(false);
                    break;
                case 2:
                    // Load-more result: under 10 rows marks the last page and stops pull-up
                    // loading, 10 or more appends and moves pageNum on, and null only ends the
                    // indicators. With pageNum 2, a page of 4 rows is appended and pageNum stays
                    // 2.
                    if (newOrderMessages != null
                            && newOrderMessages.size() < 10) {
                        listView.setPullLoadEnable(false);
                        orderMessages.addAll(newOrderMessages);
                        stopListLoading();
                    } else if (newOrderMessages != null) {
                        pageNum++;
                        orderMessages.addAll(newOrderMessages);
                        stopListLoading();
                    } else {
                        stopListLoading();
                    }
                    // The adapter is rebuilt in every branch, even when nothing was appended.
                    adapter = new OrderMessageAdapter(MessageOrderActivity.this,
                            orderMessages);
                    listView.setAdapter(adapter);
                    break;
            }
        }
    };

    private void initViews() {
        AppState.messagePageShown = true;
        cancelButton = (TextView) findViewById(R.id.cancel);
        allChooseButton = (TextView) findViewById(R.id.allChoose);
        deleteButton = (TextView) findViewById(R.id.ivDelete);
        listView = (XListView) this.findViewById(R.id.messageSYSListView);
        // A ColorDrawable with no color draws nothing, so pressed rows get no highlight.
        listView.setSelector(new ColorDrawable());
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(false);
        backButton = (LinearLayout) this.findViewById(R.id.ivBack);
        titleView = (TextView) this.findViewById(R.id.title);
        titleView.setText("订单消息");

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id serves as the index into orderMessages; a row whose link is empty
                // opens nothing.
                String link = orderMessages.get((int) id).getLink();
                String title = orderMessages.get((int) id).getTitle();
                if (!link.equals("")) {
                    WebViewApi.starWebView(MessageOrderActivity.this, link, title);
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                cancelButton.setVisibility(View.VISIBLE);
                allChooseButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.GONE);
                isEditMode = true;
                // The pressed row is ticked by its id in the adapter's shared checked list, so
                // that list must already hold an entry at that index or set throws.
                OrderMessageAdapter.getCheckedStates().set((int) id, true);
                adapter.notifyDataSetChanged();
                listView.setPullLoadEnable(false);
                // Returning true consumes the long press, so the item click that opens a link does
                // not fire as well.
                return true;
            }
        });

        allChooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checked list is rebuilt as all true, and each row's msgid is stored under
                // its position in the map that the delete button reads.
                OrderMessageAdapter.getCheckedStates().clear();
                for (int i = 0; i < orderMessages.size(); i++) {
                    OrderMessageAdapter.getCheckedStates().add(i, true);
                    OrderMessageAdapter.getMsgIdMap().put(i, orderMessages.get(i).getMsgid());
                }
                adapter.notifyDataSetChanged();
                listView.setPullLoadEnable(false);
            }
        });


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelButton.setVisibility(View.GONE);
                allChooseButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                isEditMode = false;
                // Every row is unticked and the msgid map is emptied, so a later delete sends
                // nothing from this round.
                OrderMessageAdapter.getCheckedStates().clear();
                for (int i = 0; i < orderMessages.size(); i++) {
                    OrderMessageAdapter.getCheckedStates().add(i, false);
                }
                OrderMessageAdapter.getMsgIdMap().clear();
                adapter.notifyDataSetChanged();
                // A pageNum above 1 means at least one full page arrived, so pull-up loading comes
                // back on.
                if (pageNum != 1) {
                    listView.setPullLoadEnable(true);
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, the map {0:"a", 1:"", 2:"c"} loses its "" entry, so selectedIds
                // gets a and c and deleteIds becomes "a,c" in the map's iteration order.
                HashMap<Integer, String> map = OrderMessageAdapter.getMsgIdMap();
                // Unticked rows stay in the map as "": with only those, none is ticked.
                map.values().removeAll(Collections.singleton(""));
                if (map.size() > 0) {
                    for (Map.Entry<Integer, String> entry : map.entrySet()) {
                        String value = entry.getValue();
                        if (!value.equals("")) {
                            selectedIds.add(value);
                            if (deleteIds.equals("")) {
                                deleteIds = value;
                            } else {
                                deleteIds = deleteIds + "," + value;
                            }
                        }
                    }
                    // The server call runs off the main thread, and deleteResult carries its
                    // outcome to handler case 1.
                    new Thread() {
                        @Override
                        public void run() {
                            deleteResult = CommandManagerMessage.deleteMessage(deleteIds);
                            handler.obtainMessage(1).sendToTarget();
                        }
                    }.start();
                } else {
                    Toast.makeText(MessageOrderActivity.this, "没有勾选需要删除的消息", Toast.LENGTH_SHORT).show();
                }
                // This runs as soon as the delete is sent, before case 1 receives the result.
                if (pageNum != 1) {
                    listView.setPullLoadEnable(true);
                }
            }
        });
        // The first page loads in the background and goes to case 0 as it is, null included.
        new Thread() {
            @Override
            public void run() {
                handler.obtainMessage(0, loadOrderMessages()).sendToTarget();
            }
        }.start();
    }

    /**
     * 获取订单消息列表
     */
    private List<OrderMessage> loadOrderMessages() {
        // Asks for whatever page pageNum holds when the call is made.
        return CommandManagerMessage.getOrderMessageList(pageNum);
    }

    private void stopListLoading() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    public void onRefresh() {
        // A refresh starts again from page 1 and empties the shown list at once; case 0 later
        // fills it with a new list object.
        pageNum = 1;
        orderMessages.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        new Thread() {
            @Override
            public void run() {
                handler.obtainMessage(0, loadOrderMessages()).sendToTarget();
            }
        }.start();
        // The indicators stop straight away, not when the fetch returns.
        stopListLoading();
    }

    @Override
    public void onLoadMore() {
        new Thread() {
            @Override
            public void run() {
                // The page travels through a field instead of the message, and pageNum only moves
                // on later in case 2.
                newOrderMessages = CommandManagerMessage.getOrderMessageList(pageNum);
                handler.obtainMessage(2).sendToTarget();
            }
        }.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views.
        this.setContentView(R.layout.message_system);
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isEditMode = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Edit mode that onPause cleared comes back while its buttons still show.
        isEditMode = cancelButton.getVisibility() == View.VISIBLE;
    }
}
