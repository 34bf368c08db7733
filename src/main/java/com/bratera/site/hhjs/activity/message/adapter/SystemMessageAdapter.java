/*
 * Shows system messages as rows of title, content and time, with a checkbox visible only while
 * MessageSystemActivity.isEditMode is set. Checkbox toggles are kept in static state keyed by
 * position: checkedStates holds one flag per message, and msgIdMap holds the message id while
 * checked. The constructor replaces that state, so a new adapter starts with nothing selected, and
 * the static getters let other code read the current selection.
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
import android.widget.TextView;

import com.bratera.site.hhjs.R;
import com.bratera.site.hhjs.activity.message.MessageSystemActivity;
import com.bratera.site.rest.entity.SystemMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 系统消息适配器
 * 
 *
 */
public class SystemMessageAdapter extends BaseAdapter {

	private Context context;
	private List<SystemMessage> systemMessages = null;
	private static HashMap<Integer, Boolean> checkedMap;
	private static HashMap<Integer, String> msgIdMap;
	public static List<Boolean> checkedStates;
	public static List<Boolean> getCheckedStates() {
		return checkedStates;
	}

	public static HashMap<Integer, String> getMsgIdMap() {
		return msgIdMap;
	}

	public SystemMessageAdapter(Context context, List<SystemMessage> systemMessages) {
		this.context = context;
		SystemMessageAdapter.checkedMap = new HashMap<Integer, Boolean>();
		SystemMessageAdapter.msgIdMap = new HashMap<Integer, String>();
		// Filled with one false per message, since the listener and the restore in getView use set
		// and get by position and would fail on a shorter list.
		SystemMessageAdapter.checkedStates = new ArrayList<Boolean>();
		for (int i = 0; i < systemMessages.size(); i++) {
			checkedStates.add(false);
		}
		this.systemMessages = systemMessages;
	}

	@Override
			
	public int getCount() {
		return systemMessages.size();
	}

	@Override
	public Object getItem(int position) {
		return systemMessages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SystemViewHolder holder;
		final SystemMessage sysMessage = systemMessages.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.message_system_item, null);
			holder = new SystemViewHolder();
			holder.titleView = (TextView) convertView
					.findViewById(R.id.title);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.page);
			holder.timeView = (TextView) convertView.findViewById(R.id.time);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
			convertView.setTag(holder);
		} else {
			holder = (SystemViewHolder) convertView.getTag();
		}
		// Read on each bind, so a change of mode shows only once the rows are bound again.
		if (MessageSystemActivity.isEditMode) {
			holder.checkBox.setVisibility(View.VISIBLE);
		}else {
			holder.checkBox.setVisibility(View.GONE);
		}
		// Swapped in on every bind, before setChecked, so restoring a reused row's state updates
		// this position rather than the one the row showed before. Unchecking leaves the key in
		// msgIdMap mapped to an empty string.
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				checkedMap.put(position, buttonView.isChecked());
				checkedStates.set(position, buttonView.isChecked());
				if (buttonView.isChecked()) {
					msgIdMap.put(position, sysMessage.getMsgid());
				}else {
					msgIdMap.put(position, "");
				}
			}
		});
		if (getCheckedStates() != null && getCheckedStates().size() > 0) {
			holder.checkBox.setChecked(getCheckedStates().get(position));
		}
		// A focusable checkbox in a ListView row would take item clicks away from the row.
		holder.checkBox.setFocusable(false);
		holder.titleView.setText(sysMessage.getTitle());
		holder.contentView.setText(sysMessage.getContent());
		holder.timeView.setText(sysMessage.getTime());
		return convertView;
	}

	static final class SystemViewHolder {
		TextView titleView;
		TextView contentView;
		TextView timeView;
		CheckBox checkBox;
	}
}
