/*
 * A LinearLayout with a rating bar, a text field and a submit area for posting a comment about an
 * enterprise. The constructor inflates view_publish_comment into itself, makes this view the
 * submit area's click listener, and stores the ids and the callback. A click checks that the text
 * is not empty, then posts the rating, the text and both ids to enterEvaluateInfo/addFromApp. On
 * success it notifies the listener and then dismisses the dialog given to setPopDialog; on failure
 * it shows the server's message as an error toast.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.mingchu.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.mingchu.listener.PublishCommentListener;
import cn.valsavel.zhihuishiyaojian.utils.http.HttpUtil;
import cn.valsavel.zhihuishiyaojian.utils.http.MyHttpListener;
import cn.valsavel.zhihuishiyaojian.utils.http.entity.ResultBean;

import com.blankj.utilcode.util.StringUtils;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.Map;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class PublishCommentView extends LinearLayout implements View.OnClickListener {
    private Context mContext;
    private AlertDialog popDialog;
    private ViewGroup submitLayout;
    private MaterialRatingBar ratingBar;
    private EditText content_et;
    private PublishCommentListener finishListener;
    private HttpUtil mHttpUtil;
    /**
     * Kept as Object and put into the request map exactly as given.
     */
    private Object enterpriseId;
    private Object cateringEnterpriseId;
    public PublishCommentView(Context context, PublishCommentListener finishListener,Object enterpriseId,Object cateringEnterpriseId) {
        super(context);
        mContext = context;
        // Using this view as the root attaches the layout's children, so the findViewById calls
        // below must come after the inflate.
        inflate(context, R.layout.view_publish_comment, this);
        submitLayout = findViewById(R.id.submit_layout);
        ratingBar = findViewById(R.id.rating_bar);
        content_et = findViewById(R.id.content_et);
        submitLayout.setOnClickListener(this);
        this.finishListener = finishListener;
        this.enterpriseId = enterpriseId;
        this.cateringEnterpriseId = cateringEnterpriseId;
        mHttpUtil = HttpUtil.getInstance(mContext);
    }

    /**
     * Optional; if no dialog is set, a successful submit leaves any dialog open.
     */
    public void setPopDialog(AlertDialog popDialog){
        this.popDialog = popDialog;
    }
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.submit_layout) {
            // Empty text stops here with a toast and sends no request; text made only of spaces
            // still passes, because only the length is tested.
            if (StringUtils.isEmpty(content_et.getText().toString())) {
                Toasty.error(mContext, "请输入评价内容").show();
                return;
            }

            Map<String, Object> map = new HashMap<>();
            map.put("enterpriseId",enterpriseId);
            map.put("cateringEnterpriseId",cateringEnterpriseId);
            // The rating is sent as a float, for example 3.5 for three and a half stars.
            map.put("evaluateLevel",ratingBar.getRating());
            map.put("evaluateContent",content_et.getText());
            mHttpUtil.post("enterEvaluateInfo/addFromApp", map, new MyHttpListener(mContext) {
                @Override
                public void onRes(ResultBean bean) {
                    // The listener runs before the dialog is dismissed; either step is skipped
                    // when its reference is null.
                    if(bean.success) {
                        if(finishListener!=null){
                            finishListener.commentSuccess();
                        }
                       if(popDialog!=null){
                           popDialog.dismiss();
                       }
                    } else {
                        Toasty.error(mContext,bean.msg).show();
                    }
                }
            });

        }
    }
}
