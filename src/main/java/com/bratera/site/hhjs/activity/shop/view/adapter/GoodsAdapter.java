/*
 * getView inflates item_goods only when no recycled cell is offered. It keeps the cell's three
 * child views in a GoodsViewHolder stored as the cell's tag, and fills them from the Goods at
 * position on every call.
 */
package com.bratera.site.hhjs.activity.shop.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratera.site.hhjs.R;
import com.bratera.site.rest.entity.Goods;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Goods grid of the shop home screen: each cell shows the thumbnail, name and price of one goods.
 * Rows index the given list directly, so position is the index into it.
 */
public class GoodsAdapter extends BaseAdapter {

    private Context context;
    private List<Goods> goodsList;

    public GoodsAdapter(Context context, List<Goods> goodsList) {
        this.context = context;
        // The list is kept by reference, so changes to it show only after notifyDataSetChanged.
        this.goodsList = goodsList;
    }

    @Override
    public int getCount() {
        return goodsList.size();
    }

    @Override
    public Object getItem(int position) {
        return goodsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids don't follow an item if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GoodsViewHolder holder;
        if (convertView == null) {
            // Passing parent with false takes layout params from the grid without attaching the
            // cell; the grid adds it itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_goods, parent, false);
            holder = new GoodsViewHolder();
            holder.goodsImg = (ImageView) convertView.findViewById(R.id.ivGoodsImg);
            holder.goodsName = (TextView) convertView.findViewById(R.id.tvGoodsName);
            holder.goodsPrice = (TextView) convertView.findViewById(R.id.tvGoodsPrice);
            convertView.setTag(holder);
        } else {
            // A recycled cell still shows the goods it had before, so every holder field is set
            // again below.
            holder = (GoodsViewHolder) convertView.getTag();
        }
        Goods goods = goodsList.get(position);
        Glide.with(context).load(goods.getGoods_thumb()).into(holder.goodsImg);
        holder.goodsName.setText(goods.getGoods_name());
        holder.goodsPrice.setText("¥" + goods.getShop_price());
        return convertView;
    }

    static class GoodsViewHolder {
        ImageView goodsImg;
        TextView goodsName;
        TextView goodsPrice;
    }
}
