/*
 * Shows a caller-supplied list of camera entries as rows, each with a code field, a name field and
 * a delete icon. Typed text goes back into the CameraModel objects only when a field loses focus.
 * The name field uses the adapter's shared onFocusChange, which finds its entry from the row index
 * stored as the view's tag. The code field uses a listener attached to that row's model. Deleting
 * asks for confirmation, then removes the entry from mList and refreshes. With type 0 the rows can
 * be edited and deleted; with any other value the delete icon is hidden and typing in names is
 * blocked.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.my.model.CameraModel;
import cn.valsavel.zhihuishiyaojian.utils.dialog.listener.AlertListener;
import cn.valsavel.zhihuishiyaojian.utils.util.MyUtil;

import java.util.List;

public class AddCameraListAdapter extends BaseAdapter implements View.OnFocusChangeListener,View.OnClickListener {

    public List<CameraModel> mList;
    //type 0可编辑，1不可编辑
    public int type;
    private Context mContext;

    public AddCameraListAdapter(Context context){
        mContext=context;
        type=0;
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
        // getCount returns 0 while mList is null, so getView only runs once a list has been
        // assigned.
        final CameraModel model = mList.get(position);
        if(convertView==null){
            holder=new ViewHolder();
            convertView= LayoutInflater.from(mContext).inflate(R.layout.item_add_camera_list,null);
            holder.noEt=convertView.findViewById(R.id.no_et);
            holder.nameEt=convertView.findViewById(R.id.input_et);
            holder.delIv=convertView.findViewById(R.id.del_iv);
            convertView.setTag(holder);
        }else{
            holder= (ViewHolder) convertView.getTag();
        }

        // Recycled rows move between positions, so the current index is stored on the name field
        // on every bind; onFocusChange reads it back to pick the entry to update.
        holder.nameEt.setTag(position);

        holder.noEt.setText(model.cameraCode);
        holder.nameEt.setText(model.cameraName);

        holder.nameEt.setOnFocusChangeListener(this);

        // A new listener is attached on every bind, so it always writes into the model now shown
        // in this row, not one from an earlier position.
        holder.noEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    String cameraCode= MyUtil.getNoneNilString(holder.noEt.getText().toString().trim());

                    model.cameraCode=cameraCode;
                }
            }
        });

        // In editable mode the delete icon carries the row index for onClick, and the code field
        // is enabled only for entries whose canCodeEdit is set.
        if(type==0){
            holder.delIv.setVisibility(View.VISIBLE);
            holder.delIv.setTag(position);
            holder.delIv.setOnClickListener(this);

            if(model.canCodeEdit){
                holder.noEt.setEnabled(true);
            }else{
                holder.noEt.setEnabled(false);
            }

        }else{
            holder.delIv.setVisibility(View.GONE);
            // A null key listener stops the keyboard from changing the name text while the view
            // still shows it.
            holder.nameEt.setKeyListener(null);
        }

        return convertView;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            // The tag is the Integer set during getView.
            int position= (int) v.getTag();
            EditText editText= (EditText) v;
            String name=MyUtil.getNoneNilString(editText.getText().toString().trim());
            // After a deletion shrinks the list, a stored index can point past its end; the write
            // is then skipped instead of throwing.
            if(position>=mList.size())return;

            mList.get(position).cameraName=name;
        }
    }

    @Override
    public void onClick(View v) {
        // The index is read when the icon is tapped and captured, so confirming the alert removes
        // that position.
        final int position= (int) v.getTag();
        MyUtil.showSyjAlert(mContext, "是否删除该摄像头？", new AlertListener() {
            @Override
            public void didClick() {
                mList.remove(position);
                notifyDataSetChanged();
            }
        });
    }

    private class ViewHolder{
        public EditText noEt;
        public EditText nameEt;
        public ImageView delIv;
    }
}
