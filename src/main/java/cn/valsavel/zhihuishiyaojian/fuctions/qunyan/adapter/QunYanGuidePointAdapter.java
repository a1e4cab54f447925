/*
 * Shows guidance points, each with a name and a yes/no radio pair. The choice is written to the
 * model's isYes as 1 for yes and 0 otherwise, so the caller reads the answers from mList.
 * isDisabled is applied to every radio child of the group on each bind.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.qunyan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.qunyan.model.QunYanGuidePointModel;

import java.util.List;

public class QunYanGuidePointAdapter extends BaseAdapter {
	private Context mContext;

	public List<QunYanGuidePointModel> mList;
	public boolean isDisabled;

	public QunYanGuidePointAdapter(Context mContext) {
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
		// getCount returns 0 for a null list, so this runs only when mList is set.
		final QunYanGuidePointModel entity = mList.get(position);

		ViewHolder holder;

		if(convertView==null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_qunyan_guide_point_item, null);
			holder.nameTv = convertView.findViewById(R.id.name_tv);
			holder.yesRb = convertView.findViewById(R.id.yes_rb);
			holder.noRb = convertView.findViewById(R.id.no_rb);
			holder.rg = convertView.findViewById(R.id.yes_no_rg);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Replaced on every bind, before the buttons are set. Check changes caused by binding, and
		// later taps, then reach the entity at this position rather than the one a recycled row
		// showed.
		holder.rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				entity.isYes = checkedId==R.id.yes_rb?1:0;
			}
		});

		holder.nameTv.setText(entity.name);
		// An isYes of 1 selects yes; any other value selects no.
		holder.yesRb.setChecked(entity.isYes==1);
		holder.noRb.setChecked(!holder.yesRb.isChecked());

		// Both branches run on each bind because a recycled row may still carry the other enabled
		// state.
		if(isDisabled){
			for(int i=0;i<holder.rg.getChildCount();i++){
				holder.rg.getChildAt(i).setEnabled(false);
			}
		}else{
			for(int i=0;i<holder.rg.getChildCount();i++){
				holder.rg.getChildAt(i).setEnabled(true);
			}
		}

		return convertView;
	}

	private class ViewHolder{
		public TextView nameTv;
		public RadioButton yesRb;
		public RadioButton noRb;
		public RadioGroup rg;
	}
}
