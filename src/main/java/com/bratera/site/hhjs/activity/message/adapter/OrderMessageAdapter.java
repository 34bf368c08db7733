/*
 * Shows order messages as rows with a title, content, time, a product thumbnail and a selection
 * checkbox. getView reuses rows through a view holder, shows the checkbox only while
 * MessageOrderActivity.isEditMode is set, and loads the thumbnail with Glide. Toggling a checkbox
 * records the choice in static state: checkedStates by position and msgIdMap from position to
 * message id. The constructor resets that state, so a new adapter drops all selections, and the
 * static getters expose it to other code.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bratera.site.hhjs.R;
import com.bratera.site.hhjs.activity.message.MessageOrderActivity;
import com.bratera.site.rest.entity.OrderMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 订单消息适配器
 * <p/>
 */
public class OrderMessageAdapter extends BaseAdapter {

    private Context context;
    private List<OrderMessage> orderMessages = null;
	private static HashMap<Integer, String> msgIdMap;
	/**
	 * Holds one flag per order message, filled with false by the constructor. It must stay as long
	 * as the message list, because getView reads it by position.
	 */
	public static List<Boolean> checkedStates;
	public static List<Boolean> getCheckedStates() {
		return checkedStates;
	}

	public static HashMap<Integer, String> getMsgIdMap() {
		return msgIdMap;
	}

	private RequestManager imageLoader;

    public OrderMessageAdapter(Context context, List<OrderMessage> orderMessages) {
        this.context = context;
        // Replacing the static state here means only the newest adapter's selections are kept.
        OrderMessageAdapter.msgIdMap = new HashMap<Integer, String>();
        OrderMessageAdapter.checkedStates = new ArrayList<Boolean>();
        for (int i = 0; i < orderMessages.size(); i++) {
        	checkedStates.add(false);
        }        
        this.orderMessages = orderMessages;
        imageLoader = Glide.with(context);
    }

    @Override
    public int getCount() {
        return orderMessages.size();
    }

    @Override
    public Object getItem(int position) {
        return orderMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        OrderViewHolder holder;
        final OrderMessage message = orderMessages.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.message_order_item, null);
            holder = new OrderViewHolder();
            holder.titleView = (TextView) convertView
                    .findViewById(R.id.title);
            holder.contentView = (TextView) convertView
                    .findViewById(R.id.page);
            holder.timeView = (TextView) convertView.findViewById(R.id.time);
            holder.detailLayout = (RelativeLayout) convertView.findViewById(R.id.detailRel);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            holder.productImage = (ImageView) convertView.findViewById(R.id.productImage);
            convertView.setTag(holder);
        } else {
            holder = (OrderViewHolder) convertView.getTag();
        }
        if (MessageOrderActivity.isEditMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
        }else {
            holder.checkBox.setVisibility(View.GONE);
        }
        // Replaced on each bind so a reused row stops writing to its old position, and set before
        // setChecked so the restore below lands on this position. Example: checking row 2 stores
        // true at index 2 and the message id under key 2; unchecking stores false and an empty
        // string, and key 2 stays.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	checkedStates.set(position, buttonView.isChecked());
            	if (buttonView.isChecked()) {
            		msgIdMap.put(position, message.getMsgid());
		        }else {
		        	msgIdMap.put(position, "");
		        }
            }
        });
        // Restores this position's saved state, which also resets a reused checkbox left checked
        // by its previous row.
        if (getCheckedStates() != null && getCheckedStates().size() > 0) {
            holder.checkBox.setChecked(getCheckedStates().get(position));
        }
        // A focusable checkbox would take item clicks away from the row.
        holder.checkBox.setFocusable(false);
        holder.titleView.setText(message.getTitle());
        holder.contentView.setText(message.getContent());
        holder.timeView.setText(message.getTime());
        String thumb = message.getGoods_thumb();
        // Glide cancels any earlier load into this reused ImageView and shows shangpin_img when
        // the thumbnail fails. Requests follow the context's lifecycle because the loader was made
        // with Glide.with(context).
        imageLoader.load(thumb).error(R.mipmap.shangpin_img)
	        .fitCenter().into(holder.productImage);
        // The detail area shows only when the link is non-empty.
        if (message.getLink().equals("")) {
        	holder.detailLayout.setVisibility(View.GONE);
		}else {
			holder.detailLayout.setVisibility(View.VISIBLE);
		}
        return convertView;
    }
    
    static final class OrderViewHolder {
        TextView titleView;
        TextView contentView;
        TextView timeView;
        RelativeLayout detailLayout;
        CheckBox checkBox;
        ImageView productImage;
    }
}
