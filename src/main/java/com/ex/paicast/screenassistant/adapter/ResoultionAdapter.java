/*
 * Shows a list of DispcapEntity entries as rows, each with a name and an image that switches
 * between a selected and a default drawable from the entry's isSelect flag. Taps on the name or on
 * the image are passed to a registered listener as the row position. Rows are recycled through a
 * ViewHolder kept in the view tag. The entry list is held by reference, so changes the caller
 * makes show up once the adapter is told its data changed.
 */
package com.ex.paicast.screenassistant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ex.paicast.screenassistant.R;
import com.ex.paicast.screenassistant.model.DispcapEntity;

import java.util.List;

public class ResoultionAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<DispcapEntity> dispcapEntityList;
    private onItemSelectListener itemClickListener;

    public void setOnItemClickListener(onItemSelectListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public ResoultionAdapter(Context context, List<DispcapEntity> dispcapEntityList) {
        this.mInflater = LayoutInflater.from(context);
        this.dispcapEntityList = dispcapEntityList;
    }

    @Override
    public int getCount() {
        return dispcapEntityList.size();
    }

    @Override
    public Object getItem(int position) {
        return dispcapEntityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids are not stable when entries are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_resoultion, parent, false);
            holder = new ViewHolder();
            holder.tvDispcapName = (TextView) convertView.findViewById(R.id.tv_dispcap_name);
            holder.ivDiscapSelected = (ImageView) convertView.findViewById(R.id.iv_dispcap_selected);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DispcapEntity dispcapEntity = dispcapEntityList.get(position);
        holder.tvDispcapName.setText(dispcapEntity.getName());
        // The background is set in both cases so that a recycled row never keeps the selected
        // image of another entry.
        holder.ivDiscapSelected.setBackgroundResource(dispcapEntity.isSelect() ? R.drawable.device_resoultion_selected
                : R.drawable.device_resoultion_default);

        // Only the name and the image carry click listeners, so taps elsewhere in the row are not
        // reported; the listener must be set before a tap because it is called without a null
        // check.
        holder.tvDispcapName.setOnClickListener(view -> {
            itemClickListener.onItemClick(position);
        });

        holder.ivDiscapSelected.setOnClickListener(view -> {
            itemClickListener.onItemClick(position);
        });
        return convertView;
    }

    private class ViewHolder {
        TextView tvDispcapName;
        ImageView ivDiscapSelected;
    }

    public interface onItemSelectListener {
        void onItemClick(int pos);
    }
}
