/*
 * Backs a grid of image thumbnails from mList, which the caller fills and owns. Outside display
 * mode the grid shows one extra cell after the images. That cell shows the tip layout, and each
 * image cell gets a close button that removes its image after a confirm alert. getCount, getItem
 * and getView share one rule: the index equal to mList.size() is that extra cell. The caller sets
 * isForDisplay and showOnly before binding, and these hide the extra cell or the close and tip
 * views.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.qunyan.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.qunyan.model.ImageModel;
import cn.valsavel.zhihuishiyaojian.utils.dialog.listener.AlertListener;
import cn.valsavel.zhihuishiyaojian.utils.util.MyUtil;

import com.bumptech.glide.Glide;

import java.util.List;

public class ImageGridViewAdapter extends BaseAdapter {
	private Context mContext;

	public List<ImageModel> mList;
	/**
	 * When true, hides the close button and the tip on every cell after all other visibility rules
	 * have run. Unlike isForDisplay, it does not drop the extra cell from getCount.
	 */
	public boolean showOnly = false;
	/**
	 * When true, getCount reports exactly mList.size(), so no extra cell exists, and close buttons
	 * are hidden and disabled.
	 */
	public boolean isForDisplay;

	public ImageGridViewAdapter(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * Example: three images give 3 in display mode and 4 otherwise; a null list gives 0 and 1.
	 */
	@Override
	public int getCount() {
		if(isForDisplay){
			if(mList==null)
				return 0;
			return mList.size();
		}else{
			if(mList==null) {
				return 1;
			}else{
				return mList.size()+1;
			}
		}
	}

	/**
	 * Returns null for the extra cell (position equal to size) and for a null list. A position
	 * past the size throws from List.get.
	 */
	@Override
	public ImageModel getItem(int position) {
		if(mList!=null&&mList.size()!=position){
			return mList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final ImageModel entity;
		// A position equal to the list size is the trailing add cell, so entity stays null and the
		// tip is shown instead of an image; with a null list the only cell is that add cell.
		if(mList==null||position==mList.size()){
			entity = null;
		}else{
			entity = mList.get(position);
		}
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_qunyan_add_menu_item, null);
			holder.tipLayout = convertView.findViewById(R.id.tip_layout);
			holder.imageIv = convertView.findViewById(R.id.image_iv);
			holder.closeLayout = convertView.findViewById(R.id.close_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if(entity==null){
			holder.tipLayout.setVisibility(View.VISIBLE);
			// Loading a null drawable clears any picture left on a recycled cell.
			Glide.with(mContext).load((Drawable) null).into(holder.imageIv);
		}else{
			holder.tipLayout.setVisibility(View.GONE);
			// Local images load straight from localPath; remote ones load the string
			// MyUtil.getImageUrlString builds from imageurl.
			if(entity.isLocalImage){
				Glide.with(mContext).load(entity.localPath).into(holder.imageIv);
			}else{
				Glide.with(mContext).load(MyUtil.getImageUrlString(entity.imageurl)).into(holder.imageIv);
			}
		}

		if(isForDisplay){
			holder.closeLayout.setVisibility(View.GONE);
			holder.closeLayout.setEnabled(false);
			holder.imageIv.setBackground(null);
		}else {
			// Outside display mode the close button shows on image cells only, never on the extra
			// cell.
			holder.closeLayout.setVisibility(entity==null? View.GONE:View.VISIBLE);
			holder.closeLayout.setEnabled(true);
		}
		// Re-attached on every bind so the listener captures this cell's position and entity.
		// remove(entity) drops the first equal element, and notifyDataSetChanged then redraws the
		// grid with one cell fewer.
		holder.closeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(position!=mList.size()){
					MyUtil.showSyjAlert(mContext, "确定删除吗？", new AlertListener() {
						@Override
						public void didClick() {
							mList.remove(entity);
							notifyDataSetChanged();
						}
					});
				}
			}
		});
		// Runs last, so it overrides every visibility choice made above.
		if(showOnly){
			holder.closeLayout.setVisibility(View.GONE);
			holder.tipLayout.setVisibility(View.GONE);
		}
		return convertView;
	}

	public class ViewHolder {
		public RelativeLayout tipLayout;
		public ImageView imageIv;
		public RelativeLayout closeLayout;
	}
}
