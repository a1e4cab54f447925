/*
 * Views or edits the message text for one catering enterprise. The screen starts read-only when
 * the intent supplies existing content and editable when it does not. One button does both jobs:
 * in read-only mode it switches to editing, and in edit mode it posts the text to
 * "/myCateringEnterpriseMessage/save". A successful post switches the screen back to read-only and
 * shows the saved text.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.GJBaseActivity;
import cn.valsavel.zhihuishiyaojian.utils.http.MyHttpListener;
import cn.valsavel.zhihuishiyaojian.utils.http.entity.ResultBean;
import cn.valsavel.zhihuishiyaojian.utils.util.MyUtil;

import com.blankj.utilcode.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_cater_msg_publish)
public class StoreMsgPublishActivity extends GJBaseActivity {

    @ViewInject(R.id.msg_edit_text)
    private EditText msg_edit_text;

    @ViewInject(R.id.submit_button)
    private Button submit_button;

    private String content;
    /**
     * Falls back to 0 when the intent carries no "id" extra.
     */
    private int ceid;
    /**
     * Defaults to false, so only an empty or absent "content" extra starts the screen in edit
     * mode.
     */
    private boolean isEditable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initNavigationBar();
        ceid = getIntent().getIntExtra("id", 0);
        content = getIntent().getStringExtra("content");
        if (StringUtils.isEmpty(content)) {
            isEditable = true;
        }
        editableStateChanged();
    }

    /**
     * Applies the mode in isEditable to the field and button label; every mode change must call
     * it.
     */
    private void editableStateChanged() {
        if (!isEditable) {
            msg_edit_text.setFocusableInTouchMode(false);
            msg_edit_text.setFocusable(false);
            // With the background removed, read-only text looks like a plain label; the edit
            // branch puts the bordered drawable back.
            msg_edit_text.setBackground(null);
            msg_edit_text.setText(content);
            submit_button.setText("重新编辑");
        } else {
            msg_edit_text.setFocusableInTouchMode(true);
            msg_edit_text.setFocusable(true);
            showSoftInputFromWindow();
            submit_button.setText("提交");
            msg_edit_text.setBackgroundResource(R.drawable.bg_edittext_normal);
        }
    }

    @Event(R.id.submit_button)
    private void submit(View v) {

        String text = msg_edit_text.getText().toString();

        // In read-only mode a tap only switches to editing; the field's text is not sent.
        if (!isEditable) {
            isEditable = true;
            editableStateChanged();
            return;
        }

        if (StringUtils.isEmpty(text)) {
            showError("请输入内容");
            return;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("cateringEnterpriseId", ceid);
        map.put("content", text);
        // content is updated before the request, so when a success switches to read-only, the
        // field shows the submitted text.
        content = text;
        mHttpUtil.post("/myCateringEnterpriseMessage/save", map, new MyHttpListener(mContext, true) {
            @Override
            public void onRes(ResultBean resultBean) {
                if (resultBean.success) {
                    showSuccess("操作成功");
                    isEditable = false;
                    editableStateChanged();
                } else {
                    showError(MyUtil.getNoneNilString(resultBean.msg));
                }
            }
        });
    }

    /**
     * 显示输入法
     */
    private void showSoftInputFromWindow() {
        // The field must have focus before the keyboard is toggled so that input goes to it, and
        // the cursor is then moved to the end of the existing text.
        msg_edit_text.requestFocus();
        InputMethodManager manager = (InputMethodManager) mContext
                .getSystemService(INPUT_METHOD_SERVICE);
        manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        msg_edit_text.setSelection(msg_edit_text.getText().length());
    }

}
