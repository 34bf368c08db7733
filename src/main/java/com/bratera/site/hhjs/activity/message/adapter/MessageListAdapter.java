/*
 * Adapts a list of Message summaries into ListView rows, one row per message category. getView
 * reuses rows through a view holder kept in each row's tag. It then picks an icon and a fixed
 * heading from the message type and unread count, and fills the other two text views from the
 * message. The list lives in a static field, so each new adapter replaces the list that every
 * instance reads.
 */
package com.bratera.site.hhjs.activity.message.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratera.site.hhjs.R;
import com.bratera.site.rest.entity.Message;

import java.util.List;

/**
 * 消息列表适配器
 * <p/>
 */
public class MessageListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Public and static, and overwritten by the constructor, so every instance's getCount, getItem
     * and getView read the list of the most recently built adapter.
     */
    public static List<Message> messages = null;

    public MessageListAdapter(Context context, List<Message> messages) {
        this.context = context;
        MessageListAdapter.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with a message when the list changes.
        return position;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageViewHolder holder;
        Message message = messages.get(position);
        // Only a fresh row looks up its child views; a reused row gets them back from the holder
        // stored in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.messageitem, null);
            holder = new MessageViewHolder();
            holder.titleView = (TextView) convertView
                    .findViewById(R.id.title);
            holder.pageView = (TextView) convertView
                    .findViewById(R.id.page);
            holder.timeView = (TextView) convertView
                    .findViewById(R.id.time);
            holder.imageView = (ImageView) convertView
                    .findViewById(R.id.messageImg);
            convertView.setTag(holder);
        } else {
            holder = (MessageViewHolder) convertView.getTag();
        }
        // Types "sys" and "order" get their own icon and heading; every other type falls to the
        // wealth-message branch. A zero unread count shows the plain icon and any other count
        // shows the "_h" variant, e.g. an order message with 3 unread shows dingdan_h.
        if (message.getType().equals("sys")) {
        	if (message.getHas_no_read_msg() == 0) {
        		holder.imageView.setImageResource(R.mipmap.xitong);
			}else {
				holder.imageView.setImageResource(R.mipmap.xitong_h);
			}
            holder.titleView.setText("系统消息");
        } else if (message.getType().equals("order")) {
        	if (message.getHas_no_read_msg() == 0) {
				holder.imageView.setImageResource(R.mipmap.dingsms);
			}else {
            holder.imageView.setImageResource(R.mipmap.dingdan_h);
			}
            holder.titleView.setText("订单消息");
        } else {
        	if (message.getHas_no_read_msg() == 0) {
				holder.imageView.setImageResource(R.mipmap.caifu);
			}else {
            holder.imageView.setImageResource(R.mipmap.caifu_h);
			}
            holder.titleView.setText("财富消息");
        }
        holder.pageView.setText(message.getTitle());
        holder.timeView.setText(message.getTime());
        return convertView;
    }

    static final class MessageViewHolder {
        TextView titleView;
        TextView pageView;
        TextView timeView;
        ImageView imageView;
    }
}
