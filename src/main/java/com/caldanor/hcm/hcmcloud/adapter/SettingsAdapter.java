/*
 * Shows each string of the settings array resource as a row with a label and an on/off switch, and
 * keeps each switch's state through SPUtils. The stored key is the settings_item_prefix string
 * plus the row position, so row 0 uses prefix+"0" and row 3 uses prefix+"3". getView reads the
 * stored value, which defaults to false, and then attaches a listener that writes the new value
 * back under the same key.
 */
package com.caldanor.hcm.hcmcloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldanor.hcm.hcmcloud.R;
import com.caldanor.hcm.hcmcloud.utils.SPUtils;
import com.sevenheaven.iosswitch.ShSwitchView;

/**
 * 设置页面适配器
 */
public class SettingsAdapter extends BaseAdapter {
    private Context mContext;
    private String[] mItemName;

    public SettingsAdapter(Context context) {
        mContext = context;
        // The array is loaded once here, and getCount and getItem index into it, so the row count
        // follows the resource.
        mItemName = context.getResources().getStringArray(R.array.settings);
    }

    @Override
    public int getCount() {
        return mItemName.length;
    }

    @Override
    public Object getItem(int position) {
        return mItemName[position];
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is passed in; recycled views go through the
        // same rebinding below.
        if (null == convertView)
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.settings_item,null);
        ViewHolder.nameTv = (TextView) convertView.findViewById(R.id.tv_settings_item);
        ViewHolder.valueSwv = (ShSwitchView) convertView.findViewById(R.id.swv_settings_item);
        ViewHolder.nameTv.setText(mItemName[position]);
        // A key that was never stored falls back to false, so a new setting shows as off.
        Boolean isOpen = (Boolean)
                SPUtils.get(mContext,mContext.getResources().getString(R.string.settings_item_prefix) + position,false);
        ViewHolder.valueSwv.setOn(isOpen);
        ViewHolder.valueSwv.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {

            @Override
            public void onSwitchStateChange(boolean isOn) {
                // Each toggle is written under the same key that was read above, so the state is
                // still there when the adapter is built again.
                SPUtils.put(mContext, mContext.getResources().getString(R.string.settings_item_prefix) + position, isOn);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        static TextView nameTv;
        static ShSwitchView valueSwv;
    }
}
