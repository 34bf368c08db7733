/*
 * Read-only RecyclerView adapter for choosing an address. Each row shows the consignee, the mobile
 * number and the full address from AddrInfoHelper.getFullAddress. A default label is visible only
 * for rows whose is_default matches "1". A tap anywhere on the row sends its position to the click
 * listener. Unlike MyInfoAddrAdapter, it sends no server requests, changes no flags and does not
 * shorten names.
 */
package com.bratera.site.hhjs.activity.my.process;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bratera.site.hhjs.R;
import com.bratera.site.hhjs.base.BaseAdapter;
import com.bratera.site.rest.entity.AddrEntity;

import java.util.List;

public class SelectAddrAdapter extends BaseAdapter {

    private List<AddrEntity> addrList;
    private Context         context;
    private OnItemClickListener   clickListener;

    private CheckBox defaultBox = null;
    private int      selectedPos = 0;

    /**
     * The caller's list reference is kept as is, so the rows reflect that list's current contents.
     */
    public SelectAddrAdapter(Context context, List<AddrEntity> addrList) {
        this.addrList = addrList;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return addrList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAddr((SelectAddrViewHolder) holder, position);
    }

    public void bindAddr(final SelectAddrViewHolder holder, final int position) {
        AddrEntity addr = addrList.get(position);
        // A null entry becomes an empty entity so the row can still bind.
        if (addr == null) {
            addr = new AddrEntity();
        }
        // The name is shown in full, with no five-character cut.
        holder.nameText.setText(addr.getConsignee());
        holder.mobileText.setText(addr.getMobile());
        holder.addrText.setText(AddrInfoHelper.getFullAddress(addr));
        // The constant comes first, so a null is_default counts as not default. Matching ignores case.
        if ("1".equalsIgnoreCase(addr.getIs_default())) {
            holder.defaultText.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so a non-default row takes no space for the label.
            holder.defaultText.setVisibility(View.GONE);
        }
        // The listener sits on the whole row view, and the position passed is the one captured at
        // bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(v, position);
                }
            }
        });
    }

    /**
     * Until a listener is set, row taps are ignored.
     */
    public void setClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public SelectAddrViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_select_addr, parent, false);
        return new SelectAddrViewHolder(view);
    }

    class SelectAddrViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;
        private TextView mobileText;
        private TextView addrText;
        private TextView defaultText;

        public SelectAddrViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.tvConsignee);
            mobileText = (TextView) view.findViewById(R.id.tvMobile);
            addrText = (TextView) view.findViewById(R.id.tvAddr);
            defaultText = (TextView) view.findViewById(R.id.tvDefaultAddr);
        }
    }
}
