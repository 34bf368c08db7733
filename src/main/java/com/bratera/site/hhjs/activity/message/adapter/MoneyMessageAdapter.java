/*
 * Shows wealth messages as rows that each hold a nested, non-scrolling list of title/content
 * pairs, plus a checkbox for multi-selection. getView reuses a row, shows the checkbox only while
 * MessageMoneyActivity.editMode is set, and records each toggle in static state: checkedStates by
 * position and msgIdMap from position to message id. That state is static and reset by the
 * constructor, so building a new adapter clears every selection, and the static getters let other
 * code read the selection without holding the adapter. Each bind builds a MoneyContentAdapter for
 * the message's content and then sizes the nested list with adjustListViewHeight.
 */
package com.bratera.site.hhjs.activity.message.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bratera.site.hhjs.R;
import com.bratera.site.hhjs.activity.message.MessageMoneyActivity;
import com.bratera.site.rest.entity.MoneyContent;
import com.bratera.site.rest.entity.MoneyMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 财富消息适配器
 * <p/>
 */
public class MoneyMessageAdapter extends BaseAdapter {

    private Context context;
    private List<MoneyMessage> moneyMessages = null;

    /**
     * Returns the field itself, so changes made through it alter what rows show on their next
     * bind.
     */
    public static List<Boolean> getCheckedStates() {
		return checkedStates;
	}

	/**
	 * Sets the list's height to the sum of its rows plus the dividers between them, so every row
	 * shows without scrolling; e.g. 3 rows of 40px with a 2px divider give 120 + 2 × 2 = 124px.
	 * Each row is built with getView and measured with measure(0, 0), an unspecified width and
	 * height, so it takes its own content size. A list with no adapter is left unchanged.
	 */
	public static void adjustListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int height = 0;
            for (int i = 0; i < listAdapter.getCount(); i++) {
                View listItem = listAdapter.getView(i, null, listView);
                listItem.measure(0, 0);
                height += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = height
                    + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            listView.setLayoutParams(params);
        }
    }

    private static HashMap<Integer, Boolean> checkedMap;
    /**
     * Maps a position to its message id while checked and to an empty string once unchecked, so a
     * key stays in the map after its box is cleared.
     */
    private static HashMap<Integer, String> msgIdMap;
    /**
     * Holds one flag per message and is sized once in the constructor; getView reads and writes it
     * by position, so the message list must not grow unless a new adapter is built.
     */
    public static List<Boolean> checkedStates;
	public static HashMap<Integer, String> getMsgIdMap() {
		return msgIdMap;
	}

	private RequestManager imageLoader;

    public MoneyMessageAdapter(Context context, List<MoneyMessage> moneyMessages) {
        this.context = context;
        MoneyMessageAdapter.checkedMap = new HashMap<Integer, Boolean>();
        MoneyMessageAdapter.msgIdMap = new HashMap<Integer, String>();
        MoneyMessageAdapter.checkedStates = new ArrayList<Boolean>();
        for (int i = 0; i < moneyMessages.size(); i++) {
        	checkedStates.add(false);
        }
        this.moneyMessages = moneyMessages;
        imageLoader = Glide.with(context);
    }

    @Override
    public int getCount() {
        return moneyMessages.size();
    }

    @Override
    public Object getItem(int position) {
        return moneyMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MoneyViewHolder holder;
        final MoneyMessage message = moneyMessages.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.message_money_item, null);
            holder = new MoneyViewHolder();
            holder.titleView = (TextView) convertView
                    .findViewById(R.id.title);
            holder.pageView = (TextView) convertView
                    .findViewById(R.id.page);
            holder.timeView = (TextView) convertView.findViewById(R.id.time);
            holder.detailLayout = (RelativeLayout) convertView.findViewById(R.id.detailRel);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            holder.contentList = (ListView) convertView.findViewById(R.id.moneyContentListView);
            convertView.setTag(holder);
        } else {
            holder = (MoneyViewHolder) convertView.getTag();
        }
        if (MessageMoneyActivity.editMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
        }else {
            holder.checkBox.setVisibility(View.GONE);
        }
        // The listener is replaced on every bind because a reused row still carries the listener
        // of its previous position. It must be set before setChecked below; otherwise setChecked
        // on a reused row would fire the old listener and write this row's state into another
        // position. With the new listener in place, setChecked just writes the same value back.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	checkedMap.put(position, buttonView.isChecked());
                checkedStates.set(position, buttonView.isChecked());
            	if (buttonView.isChecked()) {
            		msgIdMap.put(position, message.getMsgid());
		        }else {
		        	msgIdMap.put(position, "");
		        }
            }
        });
        // Restores this position's saved state, which also clears a reused checkbox left checked
        // by the row it showed before.
        if (getCheckedStates() != null && getCheckedStates().size() > 0) {
            holder.checkBox.setChecked(getCheckedStates().get(position));
        }
        // A focusable CheckBox in a ListView row keeps the row from getting item clicks, so focus
        // is turned off.
        holder.checkBox.setFocusable(false);
        holder.titleView.setText(message.getTitle());
        holder.timeView.setText(message.getTime());
        // A new content adapter is made on every bind. The nested list is disabled and not
        // clickable, so its rows take no touches.
        MoneyContentAdapter contentAdapter = new MoneyContentAdapter(message.getContent());
        holder.contentList.setEnabled(false);
        holder.contentList.setClickable(false);
        holder.contentList.setAdapter(contentAdapter);
        // Must follow setAdapter, because the height is measured from the adapter's rows.
        adjustListViewHeight(holder.contentList);
        // An empty link hides the detail area; getLink must not return null here.
        if (message.getLink().equals("")) {
        	holder.detailLayout.setVisibility(View.GONE);
		}else {
			holder.detailLayout.setVisibility(View.VISIBLE);
		}
        return convertView;
    }

    /**
     * Declared as an inner class rather than a static one so it can inflate rows with the outer
     * adapter's context. It binds each MoneyContent's tit and con values to the title and page
     * views.
     */
    class MoneyContentAdapter extends BaseAdapter {

        private List<MoneyContent> contents = null;

        public MoneyContentAdapter(List<MoneyContent> contents) {
            this.contents = contents;
        }

        @Override
        public int getCount() {
            return contents.size();
        }

        @Override
        public Object getItem(int position) {
            return contents.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ContentViewHolder holder;
            MoneyContent content = contents.get(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.message_money_page_item, null);
                holder = new ContentViewHolder();
                holder.titleView = (TextView) convertView
                        .findViewById(R.id.title);
                holder.contentView = (TextView) convertView.findViewById(R.id.page);
                convertView.setTag(holder);
            } else {
                holder = (ContentViewHolder) convertView.getTag();
            }
            holder.titleView.setText(content.getTit());
            holder.contentView.setText(content.getCon());
            return convertView;
        }
    }

    static final class MoneyViewHolder {
        TextView titleView;
        TextView pageView;
        TextView timeView;
        RelativeLayout detailLayout;
        CheckBox checkBox;
        ListView contentList;
    }

    static final class ContentViewHolder {
        TextView titleView;
        TextView contentView;
    }
}
