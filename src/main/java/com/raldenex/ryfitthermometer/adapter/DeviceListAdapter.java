/*
 * Turns a list of device number strings into ListView rows, one device_list_item per entry. The
 * adapter holds the caller's list by reference. setData swaps the list without notifying the view,
 * so callers must trigger the refresh themselves.
 */
package com.raldenex.ryfitthermometer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldenex.ryfitthermometer.R;

import java.util.List;

/**
 * 蓝牙设备列表，每行一个 8 位设备编号
 */
public class DeviceListAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mDatas;

	public DeviceListAdapter(Context context, List<String> datas) {
		mContext = context;
		mDatas = datas;
	}

	public void setData(List<String> datas) {
		mDatas = datas;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getItem and getView are never asked for a position while
		// the list is null.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are simply positions, so they change whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused when one is given; a new row is inflated only when none exists.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.device_list_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_device)).setText(mDatas.get(position));
		return convertView;
	}
}
