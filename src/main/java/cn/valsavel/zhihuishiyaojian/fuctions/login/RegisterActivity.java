/*
 * Sign-up and password-reset screen, switched by the int type extra: 0 registers, while 1 resets,
 * hides the agreement row and relabels the button. Getting a code first asks /hasOne whether the
 * phone has an account and requests an SMS code only when that fits the mode; success disables the
 * code link and starts a 60-second countdown that re-enables it. Submitting checks phone format,
 * code, password length and, for sign-up, the agreement box, then posts to the register or reset
 * endpoint. The code request and the submit carry the same DeviceId header, a random value made
 * once in onCreate.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.login.entity.UserBean;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.BaseActivity;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.MyApplication;
import cn.valsavel.zhihuishiyaojian.utils.http.MyHttpListener;
import cn.valsavel.zhihuishiyaojian.utils.http.entity.ResultBean;
import cn.valsavel.zhihuishiyaojian.utils.util.MyUtil;
import cn.valsavel.zhihuishiyaojian.utils.util.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_register)
public class RegisterActivity extends BaseActivity {
    @ViewInject(R.id.username_et)
    private EditText usernameEt;
    @ViewInject(R.id.code_et)
    private EditText codeEt;
    @ViewInject(R.id.get_code_tv)
    private TextView codeTv;
    @ViewInject(R.id.password_et)
    private EditText passwordEt;
    @ViewInject(R.id.eye_iv)
    private ImageView eyeIv;
    @ViewInject(R.id.register_button)
    private Button registerButton;
    @ViewInject(R.id.agreement_cb)
    private CheckBox agreement_cb;
    @ViewInject(R.id.agreement_layout)
    private RelativeLayout agreementLayout;

    private boolean isSecure = true;

    /**
     * Eight hex characters from a random UUID, made once in onCreate and sent as the DeviceId
     * header with both the SMS code request and the submit.
     */
    private String randomString;

    /**
     * 0 for sign-up, 1 for password reset; it picks the title, the account check rule, the
     * agreement check and the endpoint.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initNavigationBar();
        type = getIntent().getIntExtra("type", 0);
        // With the dashes removed the UUID is 32 hex characters, and substring(8, 16) keeps
        // characters 8 through 15.
        String uuid = UUID.randomUUID().toString().replace("-", "");
        randomString = uuid.substring(8, 16);
        if (type == 1) {
            setActivityTitle("重置密码");
            agreementLayout.setVisibility(View.GONE);
            registerButton.setText("提交");
        } else {
            setActivityTitle("注册");
        }
        // When logged in, the phone is filled from the stored UserBean and the field is locked, so
        // requests use that account's number.
        if (MyApplication.getInstance().isLogin) {
            UserBean userBean = MyUtil.getUserBeanInDb();
            usernameEt.setText(userBean.username);
            usernameEt.setEnabled(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Event(R.id.get_code_tv)
    private void getCode(View v) {
        // Only blankness is checked here; the mobile number format is checked only on submit.
        final String phone = usernameEt.getText().toString().trim();
        if (StringUtils.isBlank(phone)) {
            showTip("请输入手机号码");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("phone", phone);
        mHttpUtil.get("/hasOne", map, new MyHttpListener(mContext, true) {
            @Override
            public void onRes(ResultBean resultBean) {
                if (resultBean.success) {
                    Map<String, Object> data = (Map<String, Object>) resultBean.data;
                    if (data != null) {
                        // Concatenating with an empty string lets an Integer or a numeric string
                        // parse alike; a missing key gives the text null, which parseInt rejects
                        // with NumberFormatException.
                        int hasone = Integer.parseInt((data.get("hasone") + ""));
                        // Sign-up needs hasone not equal to 1, and reset needs hasone equal to 1;
                        // any value other than 1 counts as unregistered.
                        if (type == 0) {
                            if (hasone == 1) {
                                showError("该手机号已注册");
                            } else {
                                actuallyGetCode(phone);
                            }
                        } else {
                            if (hasone == 1) {
                                actuallyGetCode(phone);
                            } else {
                                showError("该手机号尚未注册");
                            }
                        }
                    } else {
                        showError("数据有误");
                    }

                } else {
                    showError(resultBean.msg);
                }
            }
        });
    }

    /**
     * Reached only after the account check agrees with the mode; sends the phone under the key
     * mobile, with the DeviceId header.
     */
    private void actuallyGetCode(String phone) {
        Map<String, Object> map = new HashMap<>();
        map.put("mobile", phone);
        Map<String, String> mapHeader = new HashMap<>();
        mapHeader.put("DeviceId", randomString);
        mHttpUtil.get("/code/sms", mapHeader, map, new MyHttpListener(mContext, true) {
            @Override
            public void onRes(ResultBean resultBean) {
                if (resultBean.success) {
                    showSuccess("验证码获取成功！");
                    smsCodeGetSuccess();
                } else {
                    showError(resultBean.msg);
                }
            }
        });
    }

    /**
     * The link stays disabled until CountTimer.onFinish, so no repeat code request can start
     * during the 60 seconds.
     */
    private void smsCodeGetSuccess() {
        codeTv.setEnabled(false);
        countTimer.start();
    }


    @Event(R.id.register_button)
    private void goAction(View v) {
        final String phone = usernameEt.getText().toString().trim();
        if (StringUtils.isBlank(phone)) {
            showTip("请输入手机号码");
            return;
        }
        // MyUtil decides which numbers count as valid mobile numbers.
        if (!MyUtil.isValidMobilePhoneNumber(phone)) {
            showTip("请输入有效的手机号码");
            return;
        }
        String smsCode = codeEt.getText().toString().trim();
        if (StringUtils.isBlank(smsCode)) {
            showTip("请输入验证码");
            return;
        }
        String password = passwordEt.getText().toString().trim();
        if (StringUtils.isBlank(password)) {
            showTip("请输入密码");
            return;
        }
        // Same rule as login: 6 to 16 characters, counted after trimming.
        if (password.length() > 16 || password.length() < 6) {
            showTip("请输入6-16位密码");
            return;
        }

        // The agreement box is hidden in reset mode, so it is required only for sign-up.
        if (type == 0) {
            if (!agreement_cb.isChecked()) {
                showTip("请勾选同意用户协议");
                return;
            }
        }
        Map<String, Object> map = new HashMap<>();
        map.put("phone", phone);
        map.put("password", password);
        map.put("smsCode", smsCode);
        Map<String, String> mapHeader = new HashMap<>();
        mapHeader.put("DeviceId", randomString);
        // Both branches send the same header and body fields; only the path and the success
        // handling differ.
        if (type == 0) {
            mHttpUtil.post("/auth/regist", mapHeader, map, new MyHttpListener(mContext, true) {
                @Override
                public void onRes(ResultBean resultBean) {
                    if (resultBean.success) {
                        showSuccess("注册成功！");
                        back(null);
                    } else {
                        showError(resultBean.msg);
                    }
                }
            });
        } else {
            mHttpUtil.post("auth/rePassword", mapHeader, map, new MyHttpListener(mContext, true) {
                @Override
                public void onRes(ResultBean resultBean) {
                    if (resultBean.success) {
                        showSuccess("密码修改成功！");
                        // After a password change the user is logged out and the stored user and
                        // token are deleted, so a restart stays logged out.
                        MyApplication.getInstance().setLogin(false);
                        back(null);
                    } else {
                        showError(resultBean.msg);
                    }
                }
            });
        }
    }


    @Event(R.id.eye)
    private void eyeLayoutAction(View v) {
        // isSecure tells the state before this tap: a hidden password is shown, a shown one hidden.
        if (isSecure) {
            eyeIv.setImageResource(R.mipmap.eye1);
            passwordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            eyeIv.setImageResource(R.mipmap.eye2);
            passwordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        isSecure = !isSecure;
    }

    @Event(R.id.agreement_tv)
    private void goAgreement(View v) {
        goProtocol(0);
    }

    @Event(R.id.private_agreement_tv)
    private void goPrivateAgreement(View v) {
        goProtocol(1);
    }

    private void goProtocol(int type) {
        Intent intent = new Intent(mContext, RegProtocolActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }


    /**
     * Runs 60 000 ms, ticking every 1 000 ms; one instance per activity, started after each
     * successful code request and cancelled in onDestroy.
     */
    CountTimer countTimer = new CountTimer(60 * 1000, 1000);

    class CountTimer extends CountDownTimer {
        public CountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Remaining milliseconds are rounded to whole seconds and one is subtracted: a first
            // tick near 59 999 ms shows 59, and a tick at 1 400 ms shows 0.
            codeTv.setText("|  " + (Math.round((double) millisUntilFinished / 1000) - 1) + "秒后重新获取");
        }

        @Override
        public void onFinish() {
            // Re-enables the link and restores its label, so a new code can be requested.
            codeTv.setEnabled(true);
            codeTv.setText("|  " + "获取验证码");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks from updating the views of a destroyed activity.
        countTimer.cancel();
    }
}
