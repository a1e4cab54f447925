/*
 * Login screen whose layout, views and click handlers are bound by xUtils annotations, so each tap
 * on login, register, reset password or the eye icon reaches a private method. A login tap checks
 * the phone and a 6 to 16 character password, sends them through mHttpUtil.login to /auth/form
 * and, on success, stores the token, the user and the first userDrs record through MyUtil, marks
 * the application logged in and finishes. The isSubmit flag stops a second request once one is
 * sent; only a rejected reply clears it. Register and reset both open RegisterActivity, told apart
 * by a type extra.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.login.entity.TokenBean;
import cn.valsavel.zhihuishiyaojian.fuctions.login.entity.UserBean;
import cn.valsavel.zhihuishiyaojian.fuctions.login.entity.UserDrsBean;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.BaseActivity;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.MyApplication;
import cn.valsavel.zhihuishiyaojian.utils.http.MyHttpListener;
import cn.valsavel.zhihuishiyaojian.utils.http.entity.ResultBean;
import cn.valsavel.zhihuishiyaojian.utils.util.MyUtil;
import cn.valsavel.zhihuishiyaojian.utils.util.StringUtils;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_login_login)
public class LoginActivity extends BaseActivity {
    @ViewInject(R.id.username_et)
    private EditText usernameET;
    @ViewInject(R.id.password_et)
    private EditText passwordET;
    @ViewInject(R.id.eye_iv)
    private ImageView eyeIv;
    private boolean isSubmit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initNavigationBar();
        setActivityTitle("登录");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Event(R.id.login_button)
    private void login(View view) {
        // Taps are ignored while a request is pending and after a success, until finish takes
        // effect.
        if (isSubmit) {
            return;
        }
        // Both fields are trimmed, so spaces around a password are dropped before the length check
        // and are never sent.
        String username = usernameET.getText().toString().trim();
        if (StringUtils.isBlank(username)) {
            showTip("请输入手机号码！");
            return;
        }
        String password = passwordET.getText().toString().trim();
        if (StringUtils.isBlank(password)) {
            showTip("请输入密码！");
            return;
        }
        // Length is counted after trimming: 5 characters gives a tip, 6 through 16 pass, 17 gives
        // a tip.
        if(password.length()>16||password.length()<6){
            showTip("请输入6-16位密码");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("username", username);
        map.put("password", password);
        isSubmit = true;
        mHttpUtil.login("/auth/form", map, new MyHttpListener(mContext, true) {
            @Override
            public void onRes(ResultBean resultBean) {
                if (resultBean.success) {
                    // data is read as a map with token and user entries; each is serialized back
                    // to JSON with fastjson and parsed into its bean, which maps the loose map
                    // onto typed fields.
                    Map<String, Object> mapRes = (Map<String, Object>) resultBean.data;

                    String tokenJsonStr = JSON.toJSONString(mapRes.get("token"));
                    TokenBean tokenBean = JSON.parseObject(tokenJsonStr, TokenBean.class);
                    MyUtil.saveObjectToDb(tokenBean);

                    Map<String, Object> mapUser = (Map<String, Object>) mapRes.get("user");
                    String userJsonStr = JSON.toJSONString(mapUser);
                    UserBean userBean = JSON.parseObject(userJsonStr, UserBean.class);
                    MyUtil.saveObjectToDb(userBean);

                    // Only the first userDrs entry is stored; an empty list makes get(0) throw
                    // IndexOutOfBoundsException.
                    List<Map<String, Object>> listDrs = (List<Map<String, Object>>) mapUser.get("userDrs");
                    String drsJsonStr = JSON.toJSONString(listDrs.get(0));
                    UserDrsBean drsBean = JSON.parseObject(drsJsonStr, UserDrsBean.class);
                    MyUtil.saveObjectToDb(drsBean);

                    // The flag lives on the application singleton; RegisterActivity reads it to
                    // fill and lock the phone field.
                    MyApplication.getInstance().isLogin = true;
                    finish();
                } else {
                    isSubmit = false;
                    showError(MyUtil.getNoneNilString(resultBean.msg));
                }
            }
        });
    }

    @Event(R.id.register_tv)
    private void goRegister(View view) {
        startActivity(new Intent(mContext, RegisterActivity.class));
    }

    @Event(R.id.forget_password)
    private void goResetPassword(View view) {
        // Type 1 switches RegisterActivity to reset mode; the register link sends no extra, so it
        // reads the default 0.
        Intent intent = new Intent(mContext, RegisterActivity.class);
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    /**
     * Starts true, so the first eye tap reveals the password.
     */
    private boolean isSecure = true;

    @Event(R.id.eye)
    private void eyeLayoutAction(View v) {
        // isSecure tells the state before this tap: a hidden password is shown, a shown one hidden.
        if (isSecure) {
            eyeIv.setImageResource(R.mipmap.eye1);
            passwordET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            eyeIv.setImageResource(R.mipmap.eye2);
            passwordET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        isSecure = !isSecure;
    }


}
