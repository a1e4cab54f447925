package cn.valsavel.zhihuishiyaojian.utils.http;

import android.app.Activity;
import android.content.Context;

import cn.valsavel.zhihuishiyaojian.utils.http.entity.ResultBean;

import com.kaopiz.kprogresshud.KProgressHUD;

/**
 * Receives the reply of one request. Every outcome arrives at onRes: a failed request (no
 * network, an HTTP error, an unreadable reply) arrives with success=false and a msg to show.
 */
public abstract class MyHttpListener {

    protected Context mContext;
    /** Whether a blocking loading indicator is shown while the request runs. */
    private boolean showHud;
    private KProgressHUD hud;

    public MyHttpListener(Context context) {
        this(context, false);
    }

    public MyHttpListener(Context context, boolean showHud) {
        this.mContext = context;
        this.showHud = showHud;
    }

    public abstract void onRes(ResultBean resultBean);

    /** Called by HttpUtil when the request is sent. */
    void onStart() {
        if (!showHud || !(mContext instanceof Activity) || ((Activity) mContext).isFinishing()) {
            return;
        }
        hud = KProgressHUD.create(mContext).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true).setAnimationSpeed(1).setDimAmount(0.5f);
        hud.show();
    }

    /** Called by HttpUtil with the outcome: the indicator goes away before onRes runs. */
    void deliver(ResultBean resultBean) {
        if (hud != null && hud.isShowing()) {
            hud.dismiss();
        }
        hud = null;
        onRes(resultBean);
    }
}
