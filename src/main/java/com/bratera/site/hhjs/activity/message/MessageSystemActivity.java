/*
 * Shows a paged list of system messages from the server and lets the user tick rows and delete
 * them there. Background threads load pages or send the delete and post message codes to a
 * main-thread handler: 0 installs a first page, 1 applies a delete result, and 2 appends a further
 * page. Which rows are ticked, and their msgids, are kept in static collections on
 * SystemMessageAdapter that the adapter also uses. Long press, select-all, cancel and the delete
 * result set or reset those collections. pageNum is the next page to request and advances only for
 * pages of 10 or more rows.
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
import com.bratera.site.hhjs.activity.message.adapter.SystemMessageAdapter;
import com.bratera.site.hhjs.base.BaseActivity;
import com.bratera.site.hhjs.view.XListView;
import com.bratera.site.rest.command.CommandManagerMessage;
import com.bratera.site.rest.entity.SystemMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageSystemActivity extends BaseActivity implements
        XListView.XListViewListener {

    /**
     * Static and shared across instances. onPause clears it when the screen leaves the foreground,
     * and onResume sets it again while the edit buttons still show.
     */
    public static boolean isEditMode = false;
    /**
     * Edit controls, visible only while ticking rows; the back button hides while they show.
     */
    private TextView
            cancelButton, allChooseButton, deleteButton;
    private LinearLayout backButton;
    private XListView listView;
    /**
     * Rows on screen; replaced by the fetched list in case 0, and changed in place by delete and
     * load-more.
     */
    private List<SystemMessage> systemMessages = new ArrayList<SystemMessage>();
    /**
     * Written on the load-more worker thread and read in case 2, where null means no page arrived.
     */
    private List<SystemMessage> newSystemMessages = new ArrayList<SystemMessage>();
    private SystemMessageAdapter adapter;
    /**
     * Msgids of the pending delete, joined with commas; case 1 resets it to empty.
     */
    private String deleteIds = "";
    /**
     * Set by the delete thread before code 1 is posted; only 0 is taken as success.
     */
    private int deleteResult = -1;
    /**
     * Msgids sent for deletion; after a success, case 1 removes rows whose msgid matches one of
     * them.
     */
    private List<String> selectedIds = new ArrayList<String>();
    /**
     * Next page to fetch; each page of at least 10 rows raises it by one.
     */
    private int pageNum = 1;

    /**
     * Handles worker results on the main thread by message code, so views and the adapter are only
     * touched here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // A failed fetch (null) keeps the list as it was.
                    if (msg.obj != null) {
                        systemMessages = (List<SystemMessage>) msg.obj;
                        // A page of 10 rows lifts pageNum from 1 to 2 and enables pull-up loading;
                        // a page of 6 leaves both unchanged.
                        if (systemMessages.size() >= 10) {
                            pageNum++;
                            listView.setPullLoadEnable(true);
                        }
                        // A new adapter is needed because the fetch brings a new list object.
                        adapter = new SystemMessageAdapter(MessageSystemActivity.this, systemMessages);
                        listView.setAdapter(adapter);
                    }
                    break;
                case 1:
                    if (deleteResult == 0) {
                        Toast.makeText(MessageSystemActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MessageSystemActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                        // On failure selectedIds is emptied, so the removal loop finds nothing to
                        // remove.
                        selectedIds.clear();
                    }
                    // Only the rows the server deleted are removed locally.
                    for (int i = 0; i < selectedIds.size(); i++) {
                        for (int j = 0; j < systemMessages.size(); j++) {
                            if (selectedIds.get(i).equals(systemMessages.get(j).getMsgid())) {
                                systemMessages.remove(j);
                            }
                        }
                    }
                    // The remaining rows start unticked, one entry per row.
                    SystemMessageAdapter.getCheckedStates().clear();
                    for (int i = 0; i < systemMessages.size(); i++) {
                        SystemMessageAdapter.getCheckedStates().add(i, false);
                    }
                    // Leaving edit mode here also puts the back button where the edit controls
                    // were.
                    isEditMode = false;
                    cancelButton.setVisibility(View.GONE);
                    allChooseButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                    backButton.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                    SystemMessageAdapter.getMsgIdMap().clear();
                    selectedIds.clear();
                    deleteIds = "";
                    break;
                case 2:
                    // A page under 10 rows is taken as the last one and pull-up loading turns off.
                    // A page of 10 or more is appended and advances pageNum. A null page only
                    // stops the indicators.
                    if (newSystemMessages != null
                            && newSystemMessages.size() < 10) {
                        listView.setPullLoadEnable(false);
                        systemMessages.addAll(newSystemMessages);
                        stopListLoading();
                    } else if (newSystemMessages != null) {
                        pageNum++;
                        systemMessages.addAll(newSystemMessages);
                        stopListLoading();
                    } else {
                        stopListLoading();
                    }
                    // A fresh adapter is attached after every load-more, including one that added
                    // no rows.
                    adapter = new SystemMessageAdapter(MessageSystemActivity.this,
                            systemMessages);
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
        // An empty ColorDrawable is transparent, so rows show no pressed highlight.
        listView.setSelector(new ColorDrawable());
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(false);
        backButton = (LinearLayout) this.findViewById(R.id.ivBack);

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                cancelButton.setVisibility(View.VISIBLE);
                allChooseButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.GONE);
                isEditMode = true;
                // Ticks the pressed row at index id in the shared checked list, which must already
                // have that many entries or set throws.
                SystemMessageAdapter.getCheckedStates().set((int) id, true);
                adapter.notifyDataSetChanged();
                listView.setPullLoadEnable(false);
                // Returning false leaves the long press unconsumed; no item click listener is set
                // on this list.
                return false;
            }
        });

        allChooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks every row ticked and maps each position to its msgid, which the delete
                // button later collects.
                SystemMessageAdapter.getCheckedStates().clear();
                for (int i = 0; i < systemMessages.size(); i++) {
                    SystemMessageAdapter.getCheckedStates().add(i, true);
                    SystemMessageAdapter.getMsgIdMap().put(i, systemMessages.get(i).getMsgid());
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
                // Resets one false entry per row and empties the msgid map, so nothing stays
                // selected.
                SystemMessageAdapter.getCheckedStates().clear();
                for (int i = 0; i < systemMessages.size(); i++) {
                    SystemMessageAdapter.getCheckedStates().add(i, false);
                }
                SystemMessageAdapter.getMsgIdMap().clear();
                adapter.notifyDataSetChanged();
                // pageNum past 1 shows a full page was loaded before, so pull-up loading is
                // switched back on.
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
                // With {0:"x", 1:"", 2:"y"} the empty entry is dropped, selectedIds becomes x and
                // y, and deleteIds becomes "x,y" in the map's iteration order.
                HashMap<Integer, String> map = SystemMessageAdapter.getMsgIdMap();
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
                    // The delete request runs in the background; case 1 reads deleteResult once
                    // this thread posts.
                    new Thread() {
                        @Override
                        public void run() {
                            deleteResult = CommandManagerMessage.deleteMessage(deleteIds);
                            handler.obtainMessage(1).sendToTarget();
                        }
                    }.start();
                } else {
                    Toast.makeText(MessageSystemActivity.this, "没有勾选需要删除的消息", Toast.LENGTH_SHORT).show();
                }
                // Runs right after the delete is sent, without waiting for case 1.
                if (pageNum != 1) {
                    listView.setPullLoadEnable(true);
                }
            }
        });
        // Loads page 1 off the main thread and posts it, null or not, to case 0.
        new Thread() {
            @Override
            public void run() {
                handler.obtainMessage(0, loadSystemMessages()).sendToTarget();
            }
        }.start();
    }

    /**
     * 获取系统消息列表
     */
    private List<SystemMessage> loadSystemMessages() {
        // Fetches the page number pageNum holds at the moment of the call.
        return CommandManagerMessage.getSystemList(pageNum);
    }

    /**
     * Ends both the pull-down refresh and pull-up load indicators.
     */
    private void stopListLoading() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    public void onRefresh() {
        // Resets to page 1 and clears the rows shown, before case 0 supplies a new list.
        pageNum = 1;
        systemMessages.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        new Thread() {
            @Override
            public void run() {
                handler.obtainMessage(0, loadSystemMessages()).sendToTarget();
            }
        }.start();
        // Indicators are stopped immediately instead of when the fetch finishes.
        stopListLoading();
    }

    @Override
    public void onLoadMore() {
        new Thread() {
            @Override
            public void run() {
                // The page reaches the handler through this field, and case 2 decides whether
                // pageNum moves on.
                newSystemMessages = CommandManagerMessage.getSystemList(pageNum);
                handler.obtainMessage(2).sendToTarget();
            }
        }.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view has to exist before initViews calls findViewById.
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
