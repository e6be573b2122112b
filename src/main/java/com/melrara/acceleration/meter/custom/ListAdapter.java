/*
 * Adapts a list of SpeedsMax records to row_list views, showing each record's speed range, its
 * duration when status is 1, and its data field; updateReceiptsList refills the list in place and
 * notifies the view.
 */
package com.melrara.acceleration.meter.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melrara.acceleration.meter.R;
import com.melrara.acceleration.meter.database.SpeedsMax;
import com.melrara.acceleration.meter.utils.AppUtilities;

import java.util.ArrayList;

public class ListAdapter extends BaseAdapter {
	Context context;
	/**
	 * The caller's list object is kept as is, so refills also change the list the caller passed
	 * in.
	 */
	public ArrayList<SpeedsMax> dbList;
	
	public ListAdapter(Context context, ArrayList<SpeedsMax> dbList) {
        this.context = context;
        this.dbList = dbList;
    }

	@Override
	public int getCount() {
		return dbList.size();
	}

	@Override
	public Object getItem(int position) {
		return dbList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are the records' own ids.
		return dbList.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused when given; row_list is inflated only when none exists.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.row_list, parent, false);
		}
			
		TextView limit = (TextView) convertView.findViewById(R.id.row_limit_id);
		TextView duration = (TextView) convertView.findViewById(R.id.row_duration_id);
		TextView data = (TextView) convertView.findViewById(R.id.row_data_id);
		
		SpeedsMax sm = dbList.get(position);
		// E.g. limit 100 with unit "km/h" gives "0 - 100 km/h".
		limit.setText("0 - " + sm.getLimit() + " " + sm.getUnit());
		// Only status 1 has a duration; any other status shows "---".
		if(sm.getStatus() == 1) {
			duration.setText(AppUtilities.instance.getSpeedMaxDurbySelected(sm, context) + "s");
		} else {
			duration.setText("---");
		}
		data.setText("" + sm.getData());
		return convertView;
	}

	public void updateReceiptsList(ArrayList<SpeedsMax> newlist) {
		dbList.clear();
		dbList.addAll(newlist);
		this.notifyDataSetChanged();
	}
}
