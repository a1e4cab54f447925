/*
 * Shows cook audit applications as rows with the applicant's name, ID number, phone, county and
 * street, and application time. The status code picks the marker. Status 26_000001 shows an orange
 * pending layout and hides the status image. Any other status hides that layout and shows the
 * image, with 26_000002 and 26_000003 choosing between two mipmap images. The caller assigns mList
 * directly.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.my.model.FlowCookAuditModel;

import java.util.List;

public class MyApprovalListAdapter extends BaseAdapter {

    public List<FlowCookAuditModel> mList;

    private Context mContext;
    public MyApprovalListAdapter(Context context){
        mContext=context;
    }

    @Override
    public int getCount() {
        if(mList==null)return 0;
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        if(mList==null)return null;
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView==null){
            holder=new ViewHolder();
            // Rows are inflated only when no recycled view is passed in; the holder saves the
            // lookups for later binds.
            convertView= LayoutInflater.from(mContext).inflate(R.layout.layout_my_approval_list_item,null);
            holder.statusIv=convertView.findViewById(R.id.status_iv);
            holder.titleTv=convertView.findViewById(R.id.title_tv);
            holder.timeTv=convertView.findViewById(R.id.time_tv);
            holder.personTv=convertView.findViewById(R.id.person_tv);
            holder.addressTv=convertView.findViewById(R.id.address_tv);
            holder.phoneTv=convertView.findViewById(R.id.phone_tv);
            holder.orangeLayout=convertView.findViewById(R.id.orange_layout);
            convertView.setTag(holder);
        }else{
            holder= (ViewHolder) convertView.getTag();
        }
        // getCount is 0 while mList is null, so the list is always present when this runs.
        FlowCookAuditModel model=mList.get(position);
        holder.titleTv.setText(model.custName);
        holder.personTv.setText("身份证号："+model.idNumber);
        holder.phoneTv.setText("电话："+model.phone);
        // County and street names are joined with a single space after the label, for example the
        // label followed by countyCodeStr, a space, then streetCodeStr.
        holder.addressTv.setText("所属辖区："+model.countyCodeStr+" "+model.streetCodeStr);
        holder.timeTv.setText("申请时间："+model.applyTimeStr);

        if("26_000001".equals(model.status)){
            holder.orangeLayout.setVisibility(View.VISIBLE);
            holder.statusIv.setVisibility(View.GONE);
        }else{
            holder.orangeLayout.setVisibility(View.GONE);
            holder.statusIv.setVisibility(View.VISIBLE);
            // Only these two codes set an image resource; for other non-pending codes the image
            // view is made visible without being given a new image here.
            if("26_000002".equals(model.status)){
                holder.statusIv.setImageResource(R.mipmap.sptg);
            }else if("26_000003".equals(model.status)){
                holder.statusIv.setImageResource(R.mipmap.spjj);
            }
        }
        return convertView;
    }

    private class ViewHolder{
        public ImageView statusIv;
        public TextView titleTv;
        public TextView timeTv;
        public TextView personTv;
        public TextView addressTv;
        public TextView phoneTv;
        public RelativeLayout orangeLayout;
    }
}
