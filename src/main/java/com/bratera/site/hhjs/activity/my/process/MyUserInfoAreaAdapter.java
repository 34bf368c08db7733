/*
 * RecyclerView adapter that lists area names from AreaEntity objects. Each row's layout reports
 * its position to one item listener, which maps the position back to the list it supplied. The
 * adapter keeps no selection state. It sends no requests, so what happens after a tap is up to the
 * listener, which must be set with setItemListener before taps do anything.
 */
package com.bratera.site.hhjs.activity.my.process;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratera.site.hhjs.R;
import com.bratera.site.hhjs.base.BaseAdapter;
import com.bratera.site.rest.entity.AreaEntity;

import java.util.List;

public class MyUserInfoAreaAdapter extends BaseAdapter {

    private List<AreaEntity>      areaList;
    private OnItemClickListener   listener;

    public MyUserInfoAreaAdapter(List<AreaEntity> areaList) {
        // The caller's list reference is kept, and getItemCount reads its current size.
        this.areaList = areaList;
    }

    @Override
    public int getItemCount() {
        return areaList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindArea((AreaViewHolder) holder, position);
    }

    public void bindArea(AreaViewHolder holder, final int position) {
        // A null AreaEntity at this position would throw here, since no fallback object is
        // created.
        holder.areaText.setText(areaList.get(position).getAreaName());
        // The click listener is attached to the row's LinearLayout, not to the text, so taps
        // anywhere on that layout count.
        holder.areaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position passed is the one captured when this row was bound.
                if (listener != null) {
                    listener.onItemClick(v, position);
                }
            }
        });
    }

    public void setItemListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public AreaViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_my_user_info_area, parent, false);
        return new AreaViewHolder(view);
    }

    class AreaViewHolder extends RecyclerView.ViewHolder {

        private TextView areaText;
        private LinearLayout areaLayout;

        public AreaViewHolder(View view) {
            super(view);
            areaText = (TextView) view.findViewById(R.id.tvArea);
            areaLayout = (LinearLayout) view.findViewById(R.id.llArea);
        }
    }
}
