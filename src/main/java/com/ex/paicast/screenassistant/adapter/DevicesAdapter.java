/*
 * Binds a list of DeviceEntity objects to list rows, showing each device's name and whether it is
 * connected, and passes row taps to a registered listener as a position. The adapter reads only
 * from its own datas list: getCount and getItem are overridden to use it, so ArrayAdapter's
 * internal storage is never filled. Row views are recycled, and a ViewHolder kept in each row's
 * tag saves repeated child lookups.
 */
package com.ex.paicast.screenassistant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ex.paicast.screenassistant.R;
import com.ex.paicast.screenassistant.model.DeviceEntity;

import java.util.List;

public class DevicesAdapter extends ArrayAdapter<DeviceEntity> {
    List<DeviceEntity> datas;
    LayoutInflater mInflater;

    private onItemSelectListener itemClickListener;

    public void setOnItemClickListener(onItemSelectListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }

    public DevicesAdapter(Context context, int resource, List<DeviceEntity> data) {
        // The list is not passed to super, so ArrayAdapter's own storage stays empty and datas is
        // the only source the overrides read.
        super(context, resource);
        mInflater = LayoutInflater.from(getContext());
        this.datas = data;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means there is no recycled row, so one is inflated and its children
        // are cached; otherwise the holder stored in the tag is reused.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_device, parent, false);
            holder = new ViewHolder();
            holder.tvDeviceName = (TextView) convertView.findViewById(R.id.item_device_name);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.item_device_status);
            holder.ivSelected = (ImageView) convertView.findViewById(R.id.iv_device_selected);
            holder.tvSelected = (TextView) convertView.findViewById(R.id.tv_device_selected);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvDeviceName.setText(getItem(position).getName());

        // Both branches set the visibility of the selected marks, because a recycled row may still
        // carry the state of another device.
        if (getItem(position).isConnected()){
            holder.tvStatus.setText(R.string.home_device_connected);
            holder.ivSelected.setVisibility(View.VISIBLE);
            holder.tvSelected.setVisibility(View.VISIBLE);

        }else {
            holder.tvSelected.setVisibility(View.GONE);
            holder.ivSelected.setVisibility(View.GONE);

            holder.tvStatus.setText(R.string.home_not_connected);
        }

        // The listener is reattached on every bind so a recycled row reports its current position;
        // setOnItemClickListener must be called before any tap, since the listener is called
        // without a null check.
        convertView.setOnClickListener(view -> {
            itemClickListener.onItemClick(position);
        });

        return convertView;
    }

    @Override
    public int getCount() {
        // The count comes straight from datas, so rows shown always match that list's size at
        // layout time.
        return datas.size();
    }

    @Override
    public DeviceEntity getItem(int position) {
        return datas.get(position);
    }

    public List<DeviceEntity> getDatas() {
        return datas;
    }

    /**
     * Only the reference is replaced; the list view redraws from the new list once
     * notifyDataSetChanged is called.
     */
    public void setDatas(List<DeviceEntity> datas) {
        this.datas = datas;
    }

    class ViewHolder {
        TextView tvDeviceName;
        TextView tvStatus;
        TextView tvSelected;
        ImageView ivSelected;
    }

    public interface onItemSelectListener {
         void onItemClick(int pos);
    }
}
