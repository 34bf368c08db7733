/*
 * RecyclerView adapter for the user's address list. Each row shows the consignee, the mobile
 * number and the full address, with a default checkbox plus edit and delete actions that go to
 * listeners set by the caller. Binding a row whose is_default is "1" records its checkbox and
 * position as the current default. Tapping another row's box asks the server to make it the
 * default, and only on success are both is_default flags, the checked boxes and the stored
 * "default_addr" preference moved to the new row.
 */
package com.bratera.site.hhjs.activity.my.process;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bratera.site.hhjs.R;
import com.bratera.site.hhjs.base.BaseAdapter;
import com.bratera.site.rest.command.CommandManagerMy;
import com.bratera.site.rest.core.ExecuteResult;
import com.bratera.site.rest.entity.AddrEntity;
import com.bratera.site.util.DialogUtils;
import com.bratera.site.util.UserPrefs;

import java.util.List;

public class MyInfoAddrAdapter extends BaseAdapter {

    /**
     * The constructor keeps the caller's list reference, and flag changes made after a default
     * request are written into that same list.
     */
    private List<AddrEntity> addrList;
    private Context         context;

    private BaseAdapter.OnItemClickListener deleteListener;
    private BaseAdapter.OnItemClickListener editListener;

    /**
     * These track the row last bound as default or last set as default. The position starts at 0
     * even when no row is default, while the null box marks that no default has been seen yet.
     */
    private CheckBox selectedCheckBox = null;
    private int      selectedPosition = 0;

    public MyInfoAddrAdapter(Context context, List<AddrEntity> addrList) {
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
        bindAddr((AddrViewHolder) holder, position);
    }

    public void bindAddr(final AddrViewHolder holder, final int position) {
        // A null entry is replaced by a fresh entity so the getters below have an object to read.
        AddrEntity addr = addrList.get(position);
        if (addr == null) {
            addr = new AddrEntity();
        }
        String name = addr.getConsignee();
        // Names longer than five characters are cut: "ABCDEFG" is shown as "ABCDE...".
        if (name != null && name.length() > 5) {
            name = name.substring(0, 5) + "...";
        }
        holder.nameText.setText(name);
        holder.mobileText.setText(addr.getMobile());
        holder.addrText.setText(AddrInfoHelper.getFullAddress(addr));

        // The constant comes first, so a null flag counts as not default. The match is
        // case-sensitive, unlike in SelectAddrAdapter.
        if ("1".equals(addr.getIs_default())) {
            holder.selectBox.setChecked(true);
            // Each bind of a default row overwrites the tracked pair, so if several rows carry
            // "1", the last one bound wins.
            selectedCheckBox = holder.selectBox;
            selectedPosition = position;
        } else {
            holder.selectBox.setChecked(false);
        }

        holder.selectBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A CheckBox toggles itself before this runs. Tapping a different row asks the
                // server to make it the default, and with no known default any tapped row is
                // requested.
                if (selectedCheckBox != null && selectedPosition != position) {
                    requestDefaultAddr(holder, position);
                } else if (selectedCheckBox != null) {
                    // the current default stays checked
                    selectedCheckBox.setChecked(true);
                } else {
                    requestDefaultAddr(holder, position);
                }
            }
        });

        holder.editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editListener != null) {
                    editListener.onItemClick(v, position);
                }
            }
        });
        holder.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    deleteListener.onItemClick(v, position);
                }
            }
        });
    }


    private void requestDefaultAddr(final AddrViewHolder holder, final int position) {
        // The id is read from the bound position on the UI thread before the task starts.
        final String addrId = addrList.get(position).getAddress_id();
        new AsyncTask<String, Void, ExecuteResult<?>>() {
            @Override
            protected void onPostExecute(ExecuteResult<?> result) {
                super.onPostExecute(result);
                DialogUtils.dismissProgress();
                DialogUtils.showToast(context, result.getMsg());
                if (result.getCode() == 0) {
                    // With no earlier default, selectedPosition is still 0, so row 0's flag is set
                    // to "0" before the tapped row gets "1".
                    addrList.get(selectedPosition).setIs_default("0");
                    addrList.get(position).setIs_default("1");

                    // Local state changes only when the code is 0. A failure unchecks the tapped box
                    // again and leaves every other box and flag as it was.
                    if (selectedCheckBox != null) {
                        selectedCheckBox.setChecked(false);
                    }
                    selectedCheckBox = holder.selectBox;
                    selectedPosition = position;

                    SharedPreferences.Editor editor = UserPrefs.getEditor(context);
                    // The stored value is the same full address string the rows display, built by
                    // AddrInfoHelper.getFullAddress.
                    editor.putString("default_addr", AddrInfoHelper.getFullAddress(addrList.get(position)));
                    editor.commit();
                } else {
                    holder.selectBox.setChecked(false);
                }
            }

            @Override
            protected ExecuteResult<?> doInBackground(String... params) {
                return CommandManagerMy.setDefaultAddr(addrId);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                DialogUtils.showProgressWithMessage(context, "正在设置默认收货地址");
            }
        }.execute();
    }

    /**
     * Taps go to the listener with the clicked view and the row's bound position. A null listener
     * makes delete taps do nothing.
     */
    public void setDeleteListener(BaseAdapter.OnItemClickListener listener) {
        this.deleteListener = listener;
    }

    public void setEditListener(BaseAdapter.OnItemClickListener listener) {
        this.editListener = listener;
    }

    public AddrViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_my_user_info_addr, parent, false);
        return new AddrViewHolder(view);
    }

    /**
     * The row's views are looked up once at inflation and reused on every rebind.
     */
    class AddrViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;
        private TextView mobileText;
        private TextView addrText;

        private TextView editText;
        private TextView deleteText;

        private CheckBox selectBox;

        public AddrViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.tvConsignee);
            mobileText = (TextView) view.findViewById(R.id.tvMobile);
            addrText = (TextView) view.findViewById(R.id.tvAddr);

            editText = (TextView) view.findViewById(R.id.tvEdit);
            deleteText = (TextView) view.findViewById(R.id.tvDelete);

            selectBox = (CheckBox) view.findViewById(R.id.cbSelect);
        }
    }
}
