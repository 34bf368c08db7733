/*
 * Lists the user's message categories, fetched off the main thread by loadMessages(), and opens
 * the system, order or money message screen for a tapped row. onCreateView() binds the views and
 * calls setItemClickListener(), which starts the first load and then attaches the tap handler. The
 * load callback and the tap handler both read and write the shared messages list, and the handler
 * also publishes that list through MessageListAdapter's static messages field. After each
 * successful load, and on some resumes, the stored "has_no_read_msg" preference is recomputed from
 * the list and MainActivity is asked to refresh its message icon.
 */
package com.bratera.site.hhjs.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bratera.site.hhjs.R;
import com.bratera.site.hhjs.activity.login.verify.LoginHelper;
import com.bratera.site.hhjs.activity.message.MessageMoneyActivity;
import com.bratera.site.hhjs.activity.message.MessageOrderActivity;
import com.bratera.site.hhjs.activity.message.MessageSystemActivity;
import com.bratera.site.hhjs.activity.message.adapter.MessageListAdapter;
import com.bratera.site.hhjs.common.AppState;
import com.bratera.site.hhjs.base.BaseFragment;
import com.bratera.site.hhjs.utils.StatusBarUtils;
import com.bratera.site.rest.command.CommandManager;
import com.bratera.site.rest.command.CommandManagerMessage;
import com.bratera.site.rest.entity.Message;
import com.bratera.site.util.UserPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * Message tab. The static instance is set lazily by getInstance() and is overwritten with the
 * fragment whose view was last built in onCreateView().
 */
public class Fragment3Message extends BaseFragment {
    private View rootView;
    private ListView messageListView;
    private Context context;
    private RelativeLayout noSmsLayout;
    private MessageListAdapter messageAdapter;
    /**
     * Starts as an empty list and is replaced only by a non-null load result, so onResume() can
     * iterate it before any load has finished.
     */
    private List<Message> messages = new ArrayList<>();
    private RelativeLayout messageLayout;
    private static Fragment3Message instance = null;

    /**
     * The load finishes later on the main thread. The handler indexes messages by row position,
     * which lines up with the rows because onPostExecute() sets the list and the adapter from the
     * same result.
     */
    private void setItemClickListener() {
        loadMessages();
        messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                String message_type = messages.get(position).getType();
                Message message_update = messages.get(position);
                // Clears the tapped row's unread count and redraws the list. The stored preference
                // flag is not changed here; onResume() recomputes it from this updated list when
                // the user comes back.
                message_update.setHas_no_read_msg(0);
                messages.set(position, message_update);
                MessageListAdapter.messages = messages;
                messageAdapter.notifyDataSetChanged();
                ImageView imageView = (ImageView) view.findViewById(R.id.messageImg);
                // The row type picks the icon and the screen: "sys" opens the system screen,
                // "order" opens the order screen, and any other type opens the money screen.
                if (message_type.equals("sys")) {
                    imageView.setImageResource(R.mipmap.xitong);
                    intent = new Intent(context, MessageSystemActivity.class);
                    context.startActivity(intent);
                } else if (message_type.equals("order")) {
                    imageView.setImageResource(R.mipmap.dingdan);
                    intent = new Intent(context, MessageOrderActivity.class);
                    context.startActivity(intent);
                } else {
                    imageView.setImageResource(R.mipmap.caifu);
                    intent = new Intent(context, MessageMoneyActivity.class);
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * The first call creates the fragment. The lock keeps two concurrent first calls from each
     * building one.
     */
    public static synchronized Fragment3Message getInstance() {
        if (instance == null) {
            instance = new Fragment3Message();
        }
        return instance;
    }

    public void loadMessages() {
        new AsyncTask<String, Void, List<Message>>() {
            @Override
            protected List<Message> doInBackground(String... params) {
                return CommandManagerMessage.getMessageList();
            }

            @Override
            protected void onPostExecute(List<Message> list) {
                super.onPostExecute(list);
                // A null result keeps the list and the views as they were and leaves the stored
                // unread flag untouched.
                if (list != null) {
                    messages = list;
                    // An empty result shows the no-message placeholder and leaves the list view's
                    // current adapter in place.
                    if (list != null && list.size() > 0) {
                        noSmsLayout.setVisibility(View.GONE);
                        messageAdapter = new MessageListAdapter(context, list);
                        messageListView.setAdapter(messageAdapter);
                    } else {
                        noSmsLayout.setVisibility(View.VISIBLE);
                    }
                    // The flag is reset to false, then set true if any entry has a positive unread
                    // count. For counts 0, 2, 0 it ends true; for an empty list it stays false.
                    // commit() writes the flag before MainActivity is asked to update its icon.
                    SharedPreferences.Editor editor = UserPrefs.getEditor(context);
                    editor.putBoolean("has_no_read_msg", false);
                    for (int j = 0; j < messages.size(); j++) {
                        if (messages.get(j).getHas_no_read_msg() > 0) {
                            editor.putBoolean("has_no_read_msg", true);
                        }
                    }
                    editor.commit();
                    MainActivity.getInstance().updateMessageIcon();
                }
            }
        }.execute();
    }

    /**
     * Uses messageLayout, which is bound only in onCreateView().
     */
    public void applyStatusBarColor() {
        int color = getResources().getColor(R.color.mainBottom);
        StatusBarUtils.setStatusBarColor(getActivity(), color, 255);
        messageLayout.setBackgroundColor(color);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context is kept from the hosting activity because the load callback and the tap handler
        // use it after this method returns.
        rootView = inflater.inflate(R.layout.activity_message, null);
        context = this.getActivity();
        messageLayout = (RelativeLayout) rootView.findViewById(R.id.messageReal);
        messageListView = (ListView) rootView.findViewById(R.id.messageListView);
        noSmsLayout = (RelativeLayout) rootView.findViewById(R.id.NoSMSImage);
        setItemClickListener();
        instance = this;
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // There are three cases. A set LoginHelper.isLoggedIn reloads on every resume, since this
        // class never clears it. Otherwise a set AppState.needRefresh triggers one reload and is
        // then cleared. Otherwise no network call is made, and the unread flag is only recomputed
        // from the cached list.
        if (LoginHelper.isLoggedIn) {
            loadMessages();
        } else {
            if (AppState.needRefresh) {
                loadMessages();
                AppState.needRefresh = false;
            } else {
                // Recomputes the flag only when the cached list is non-empty and a login exists,
                // which picks up unread counts cleared by taps since the last load.
                if (messages != null && messages.size() != 0 && CommandManager.isLogin()) {
                    SharedPreferences.Editor editor = UserPrefs.getEditor(context);
                    editor.putBoolean("has_no_read_msg", false);
                    for (int j = 0; j < messages.size(); j++) {
                        if (messages.get(j).getHas_no_read_msg() > 0) {
                            editor.putBoolean("has_no_read_msg", true);
                        }
                    }
                    editor.commit();
                    MainActivity.getInstance().updateMessageIcon();
                }
            }
        }
    }
}
