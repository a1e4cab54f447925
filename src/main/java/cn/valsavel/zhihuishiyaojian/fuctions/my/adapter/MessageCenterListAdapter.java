/*
 * Lists messages, each row showing a type label with the send time and the message content below.
 * Tapping a row's green area asks whether to delete it. On confirmation it sends a GET to
 * messegeTipsReceive/delete with the message id. The row is removed from mList only when the
 * server reports success. The HTTP helper is the shared instance obtained from the context in the
 * constructor.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.my.model.MessageModel;
import cn.valsavel.zhihuishiyaojian.utils.dialog.listener.AlertListener;
import cn.valsavel.zhihuishiyaojian.utils.http.HttpUtil;
import cn.valsavel.zhihuishiyaojian.utils.http.MyHttpListener;
import cn.valsavel.zhihuishiyaojian.utils.http.entity.ResultBean;
import cn.valsavel.zhihuishiyaojian.utils.util.MyUtil;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageCenterListAdapter extends BaseAdapter implements View.OnClickListener {

    public List<MessageModel> mList;
    private Context mContext;
    HttpUtil mHttpUtil;

    public MessageCenterListAdapter(Context context){
        mContext=context;
        mHttpUtil=HttpUtil.getInstance(mContext);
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
        MessageModel model=mList.get(position);
        if(convertView==null){
            holder=new ViewHolder();
            convertView= LayoutInflater.from(mContext).inflate(R.layout.layout_message_center_list_item,null);
            holder.greenLayout=convertView.findViewById(R.id.green_layout);
            holder.titleTv=convertView.findViewById(R.id.title_tv);
            holder.subtitleTv=convertView.findViewById(R.id.subtitle_tv);
            holder.delTv=convertView.findViewById(R.id.del_tv);
            convertView.setTag(holder);
        }else{
            holder= (ViewHolder) convertView.getTag();
        }

        // MyUtil.getMessType turns the messType code into the text shown before the time,
        // separated by two spaces.
        holder.titleTv.setText(MyUtil.getMessType(model.messType)+"  "+model.sendTimeStr);
        // The index is stored on the clickable layout so onClick can find the message; it is
        // refreshed on every bind because rows are recycled.
        holder.greenLayout.setTag(position);
        holder.greenLayout.setOnClickListener(this);

        // Every type except 31_000004 gets a blue "点击查看" hint appended through HTML formatting;
        // 31_000004 shows its content as plain text.
        if(!"31_000004".equals(model.messType)){
            holder.subtitleTv.setText(Html.fromHtml(model.messContent+"  "+"<font color='blue' size='20'> 点击查看"));
        }else {
            holder.subtitleTv.setText(model.messContent);
        }

        return convertView;
    }

    @Override
    public void onClick(final View v) {
        MyUtil.showSyjAlert(mContext,"提示", "是否删除该消息", new AlertListener() {
            @Override
            public void didClick() {
                // The index is read from the tag only after the user confirms; getNoneNilString
                // turns the tag into a string before parseInt.
                final int position=Integer.parseInt(MyUtil.getNoneNilString(v.getTag()));
                MessageModel model=mList.get(position);
                Map<String,Object> paramMap= new HashMap<>();
                paramMap.put("messId",model.messId);
                // The request carries a single parameter, messId, taken from the model at the
                // confirmed position.
                mHttpUtil.get("messegeTipsReceive/delete", paramMap, new MyHttpListener(mContext,true) {
                    @Override
                    public void onRes(ResultBean resultBean) {
                        if(resultBean.success){
                            // The captured index is removed before notifyDataSetChanged, so the
                            // list and the views agree after refreshing.
                            mList.remove(position);
                            Toasty.success(mContext,"删除成功").show();
                            notifyDataSetChanged();
                        }else{
                            // On failure the server's message is shown, or an empty toast text if
                            // msg is null, and the list is left unchanged.
                            Toasty.error(mContext,MyUtil.getNoneNilString(resultBean.msg)).show();
                        }
                    }
                });
            }
        });
    }

    private class ViewHolder{
        public RelativeLayout greenLayout;
        public TextView titleTv;
        public TextView subtitleTv;
        public TextView delTv;
    }
}
