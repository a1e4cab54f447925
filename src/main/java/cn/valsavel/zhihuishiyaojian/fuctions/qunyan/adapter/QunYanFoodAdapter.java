/*
 * Lists food rows, each with a name and two checkboxes tied to the first two entries of the
 * model's sourceList. Toggling a box writes sourceStatus 1 when checked and 0 when unchecked back
 * into that entry. mList therefore holds the user's choices for the caller to read. Every model
 * needs at least two sourceList entries, and the caller sets isDisabled to turn both boxes off.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.qunyan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.qunyan.model.QunYanFoodModel;

import java.util.List;

public class QunYanFoodAdapter extends BaseAdapter {
	private Context mContext;

	public List<QunYanFoodModel> mList;
	public boolean isDisabled;

	public QunYanFoodAdapter(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		if(mList==null)
			return 0;
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		if(mList==null)
			return null;
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// getCount returns 0 for a null list, so rows are only requested when mList is set.
		final QunYanFoodModel entity = mList.get(position);

		ViewHolder holder;

		if(convertView==null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_qunyan_add_shi_pin_item, null);
			holder.nameTv = convertView.findViewById(R.id.name_tv);
			holder.firstCb = convertView.findViewById(R.id.first_cb);
			holder.secondCb = convertView.findViewById(R.id.second_cb);
			// the listeners read the holder's current model so a recycled row updates the item it now shows
			holder.firstCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					holder.model.sourceList.get(0).sourceStatus = isChecked?1:0;
				}
			});
			holder.secondCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					holder.model.sourceList.get(1).sourceStatus = isChecked?1:0;
				}
			});
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		// Must come before the setChecked calls below. setChecked fires the listeners, which write
		// to holder.model, so a stale model would receive this row's states on a recycled row.
		holder.model = entity;
		holder.nameTv.setText(entity.usernamwStr);
		holder.firstCb.setText(entity.sourceList.get(0).source);
		holder.secondCb.setText(entity.sourceList.get(1).source);
		// A sourceStatus other than 1 shows as unchecked.
		holder.firstCb.setChecked(entity.sourceList.get(0).sourceStatus==1);
		holder.secondCb.setChecked(entity.sourceList.get(1).sourceStatus==1);

		if(isDisabled){
			holder.firstCb.setEnabled(false);
			holder.secondCb.setEnabled(false);
		}

		return convertView;
	}

	/**
	 * Views are found once at inflation and kept on the row's tag, together with the model the row
	 * currently shows.
	 */
	private class ViewHolder{
		public TextView nameTv;
		public CheckBox firstCb;
		public CheckBox secondCb;
		public QunYanFoodModel model;
	}
}
