/*
 * Renders QunYanModel records in one of three modes chosen by type. Status code picks the icon,
 * buttons and text in modes 0 and 1, and guideStatus picks them in mode 2. The adapter is itself
 * the click listener for the edit, delete and orange buttons of every row. Each button carries its
 * row position as a tag, which onClick uses to find the model. Edit opens QunYanBeiAnActivity for
 * the record, delete confirms and calls the server before removing the row locally, and the orange
 * button opens an AssignXieGuanView dialog in mode 1.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.qunyan.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.qunyan.QunYanBeiAnActivity;
import cn.valsavel.zhihuishiyaojian.fuctions.qunyan.model.QunYanModel;
import cn.valsavel.zhihuishiyaojian.fuctions.qunyan.view.AssignXieGuanView;
import cn.valsavel.zhihuishiyaojian.utils.dialog.listener.AlertListener;
import cn.valsavel.zhihuishiyaojian.utils.http.HttpUtil;
import cn.valsavel.zhihuishiyaojian.utils.http.MyHttpListener;
import cn.valsavel.zhihuishiyaojian.utils.http.entity.ResultBean;
import cn.valsavel.zhihuishiyaojian.utils.util.MyUtil;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QunYanHomeListAdapter extends BaseAdapter implements View.OnClickListener{
	private Context mContext;

	public List<QunYanModel> mList;
	/**
	 * 0=备案，1=指定协管员，2=指导
	 */
	public int type;
	/**
	 * Shared instance from HttpUtil.getInstance; only the delete request uses it.
	 */
	private HttpUtil mHttpUtil;

	public QunYanHomeListAdapter(Context mContext) {
		this.mContext = mContext;
		mHttpUtil = HttpUtil.getInstance(mContext);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// getCount returns 0 for a null list, so mList is set whenever rows are requested.
		final QunYanModel model = mList.get(position);

		ViewHolder holder;

		if(convertView==null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_qunyan_home_list_item, null);
			holder.statusIv = convertView.findViewById(R.id.status_iv);
			holder.titleTv = convertView.findViewById(R.id.title_tv);
			holder.timeTv = convertView.findViewById(R.id.time_tv);
			holder.phoneTv = convertView.findViewById(R.id.phone_tv);
			holder.addressTv = convertView.findViewById(R.id.address_tv);
			holder.guidePersonTv = convertView.findViewById(R.id.guide_person_tv);

			holder.editLayout = convertView.findViewById(R.id.edit_layout);
			holder.deleteLayout = convertView.findViewById(R.id.delete_layout);
			holder.orangeLayout = convertView.findViewById(R.id.orange_layout);
			holder.orangeIv = convertView.findViewById(R.id.orange_iv);
			holder.orangeTv = convertView.findViewById(R.id.orange_tv);

			holder.guideTimeTv = convertView.findViewById(R.id.guide_time_tv);

			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Tags are rewritten on every bind because a recycled row's buttons still carry the
		// position they had before.
		holder.editLayout.setOnClickListener(this);
		holder.editLayout.setTag(position);
		holder.deleteLayout.setOnClickListener(this);
		holder.deleteLayout.setTag(position);
		holder.orangeLayout.setOnClickListener(this);
		holder.orangeLayout.setTag(position);

		holder.titleTv.setText(model.organizerName+" "+model.eatTypeStr);
		holder.timeTv.setText("就餐时间："+model.eatTimeStr);
		holder.phoneTv.setText("举办者电话："+model.organizerPhone);
		// County, street and address strings are joined with no separator.
		holder.addressTv.setText("就餐地址："+model.countyCodeStr+model.streetCodeStr+model.address);
		// In mode 0, edit and delete show only for 24_000001 and 24_000004, the same statuses
		// onClick accepts for those actions. The guide person line shows only for 24_000002 and
		// 24_000003, and the orange button is always hidden.
		if(type==0){
			holder.statusIv.setVisibility(View.VISIBLE);
			holder.orangeLayout.setVisibility(View.GONE);
			holder.guideTimeTv.setVisibility(View.GONE);

			if("24_000001".equals(model.status)){
				holder.editLayout.setVisibility(View.VISIBLE);
				holder.deleteLayout.setVisibility(View.VISIBLE);
				holder.statusIv.setImageDrawable(convertView.getResources().getDrawable(R.mipmap.dzd));
				holder.guidePersonTv.setVisibility(View.GONE);
			}else if("24_000002".equals(model.status)){
				holder.editLayout.setVisibility(View.GONE);
				holder.deleteLayout.setVisibility(View.GONE);
				holder.statusIv.setImageDrawable(convertView.getResources().getDrawable(R.mipmap.yzd));
				holder.guidePersonTv.setVisibility(View.VISIBLE);
				holder.guidePersonTv.setText("指导人员："+model.custName);
			}else if("24_000003".equals(model.status)){
				holder.editLayout.setVisibility(View.GONE);
				holder.deleteLayout.setVisibility(View.GONE);
				holder.statusIv.setImageDrawable(convertView.getResources().getDrawable(R.mipmap.ywc));
				holder.guidePersonTv.setVisibility(View.VISIBLE);
				holder.guidePersonTv.setText("指导人员："+model.custName);
			}else if("24_000004".equals(model.status)){
				holder.editLayout.setVisibility(View.VISIBLE);
				holder.deleteLayout.setVisibility(View.VISIBLE);
				holder.statusIv.setImageDrawable(convertView.getResources().getDrawable(R.mipmap.ygq));
				holder.guidePersonTv.setVisibility(View.GONE);
			}
		}else if(type==1){
			holder.statusIv.setVisibility(View.VISIBLE);
			holder.guideTimeTv.setVisibility(View.GONE);
			holder.editLayout.setVisibility(View.GONE);
			holder.deleteLayout.setVisibility(View.GONE);
			if("24_000001".equals(model.status)){
				holder.statusIv.setImageDrawable(convertView.getResources().getDrawable(R.mipmap.dzd));
				holder.guidePersonTv.setVisibility(View.GONE);
				holder.orangeLayout.setVisibility(View.VISIBLE);
				holder.orangeIv.setImageDrawable(convertView.getResources().getDrawable(R.mipmap.zhiding));
				holder.orangeTv.setText("指定协管员");
			}else if("24_000002".equals(model.status)){
				holder.statusIv.setImageDrawable(convertView.getResources().getDrawable(R.mipmap.yzd));
				holder.guidePersonTv.setVisibility(View.VISIBLE);
				holder.guidePersonTv.setText("指导人员："+model.custName);
				holder.orangeLayout.setVisibility(View.VISIBLE);
				holder.orangeIv.setImageDrawable(convertView.getResources().getDrawable(R.mipmap.zhiding));
				holder.orangeTv.setText("修改协管员");
			}else if("24_000003".equals(model.status)){
				holder.statusIv.setImageDrawable(convertView.getResources().getDrawable(R.mipmap.ywc));
				holder.guidePersonTv.setVisibility(View.VISIBLE);
				holder.guidePersonTv.setText("指导人员："+model.custName);
				holder.orangeLayout.setVisibility(View.GONE);
			}else if("24_000004".equals(model.status)){
				holder.statusIv.setImageDrawable(convertView.getResources().getDrawable(R.mipmap.ygq));
				holder.guidePersonTv.setVisibility(View.GONE);
				holder.orangeLayout.setVisibility(View.GONE);
			}
		}else if(type==2){
			holder.editLayout.setVisibility(View.GONE);
			holder.deleteLayout.setVisibility(View.GONE);

			holder.guidePersonTv.setVisibility(View.VISIBLE);
			holder.guidePersonTv.setText("指导人员："+model.custName);

			if("25_000001".equals(model.guideStatus)){
				holder.statusIv.setVisibility(View.GONE);
				holder.orangeLayout.setVisibility(View.VISIBLE);
				holder.orangeIv.setImageDrawable(convertView.getResources().getDrawable(R.mipmap.tanhao));
				holder.orangeTv.setText("未完成指导");
				holder.guideTimeTv.setVisibility(View.GONE);
			}else if("25_000002".equals(model.guideStatus)){
				holder.statusIv.setVisibility(View.VISIBLE);
				holder.statusIv.setImageDrawable(convertView.getResources().getDrawable(R.mipmap.ywc));
				holder.orangeLayout.setVisibility(View.GONE);
				holder.guideTimeTv.setVisibility(View.VISIBLE);
				holder.guideTimeTv.setText("指导时间："+model.chkTimeStr);
			}else if("25_000003".equals(model.guideStatus)){
				holder.statusIv.setVisibility(View.VISIBLE);
				holder.statusIv.setImageDrawable(convertView.getResources().getDrawable(R.mipmap.ygq));
				holder.orangeLayout.setVisibility(View.GONE);
				holder.guideTimeTv.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	/**
	 * The tag read here is the Integer position set in getView, so the model is looked up in the
	 * current mList at click time.
	 */
	@Override
	public void onClick(View v) {
		final int position = (int) v.getTag();
		final QunYanModel model = mList.get(position);
		switch (v.getId()){
			case R.id.edit_layout:{
				// Status is checked again here, so edit acts only on 24_000001 and 24_000004
				// whatever layout is visible.
				if("24_000001".equals(model.status)||"24_000004".equals(model.status)){
					Intent intent = new Intent(mContext, QunYanBeiAnActivity.class);
					// The record is passed to QunYanBeiAnActivity as partId under the extra key
					// "id".
					intent.putExtra("id", model.partId);
					mContext.startActivity(intent);
				}
				break;
			}
			case R.id.delete_layout:{
				if("24_000001".equals(model.status)||"24_000004".equals(model.status)){
					if(position!=mList.size()){
						MyUtil.showSyjAlert(mContext, "确定删除吗？", new AlertListener() {
							@Override
							public void didClick() {
								// The delete request sends partId as its only parameter to
								// partmgrPartInfo/delete.
								Map<String, Object> map = new HashMap<>();
								map.put("partId", model.partId);
								mHttpUtil.get("partmgrPartInfo/delete", map, new MyHttpListener(mContext, true) {
									@Override
									public void onRes(ResultBean bean) {
										if(bean.success){
											Toasty.success(mContext, "删除成功", Toast.LENGTH_SHORT, true).show();
											// Removes by object rather than index, so the model
											// captured at click time is the one dropped even if
											// positions have shifted since.
											mList.remove(model);
											notifyDataSetChanged();
										}else{
											// On failure the list is left unchanged and the
											// server's msg is shown.
											Toasty.error(mContext, bean.msg, Toast.LENGTH_SHORT, true).show();
										}
									}
								});
							}
						});
					}
				}
				break;
			}
			case R.id.orange_layout:{
				// The assign dialog opens only in mode 1 and only for 24_000001 and 24_000002, the
				// same statuses that show the assign and change labels there. In mode 2 this view is
				// the "未完成指导" badge.
				if(type==1&&("24_000001".equals(model.status)||"24_000002".equals(model.status))){
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
					// The view gets partId before the dialog opens. show() returns the displayed
					// dialog, which is then handed to the view through setDialog.
					AssignXieGuanView view = new AssignXieGuanView(mContext);
					view.partId = model.partId;
					dialogBuilder.setView(view).create();
					view.setDialog(dialogBuilder.show());
				}
				break;
			}
		}
	}

	/**
	 * Row views are found once at inflation and cached on the row's tag for reuse.
	 */
	private class ViewHolder{
		public ImageView statusIv;
		public TextView titleTv;
		public TextView timeTv;
		public TextView phoneTv;
		public TextView addressTv;
		public TextView guidePersonTv;

		public RelativeLayout editLayout;
		public RelativeLayout deleteLayout;
		public RelativeLayout orangeLayout;
		public ImageView orangeIv;
		public TextView orangeTv;

		public TextView guideTimeTv;
	}
}
