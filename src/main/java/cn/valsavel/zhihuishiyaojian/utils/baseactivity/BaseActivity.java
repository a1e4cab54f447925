/*
 * Common base for plain activities. onCreate sets up the shared context, HTTP helper, xUtils view
 * injection, a prompt dialog, a translucent status bar and a portrait lock. A title bar is bound
 * only when a subclass calls initNavigationBar after its layout is in place; the title and
 * side-button setters then work on the views found there. Subclasses change behaviour by
 * overriding rightBarButtonClicked and back, and may set isExitActivity so that a second back
 * press is needed before the app exits. Toasts and a lazily built spinner HUD are the shared
 * feedback helpers.
 */
package cn.valsavel.zhihuishiyaojian.utils.baseactivity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.utils.http.HttpUtil;
import cn.valsavel.zhihuishiyaojian.utils.view.StatusBarUtil;

import com.kaopiz.kprogresshud.KProgressHUD;

import es.dmoral.toasty.Toasty;

import me.leefeng.promptlibrary.PromptDialog;

import org.xutils.x;

public class BaseActivity extends Activity implements View.OnClickListener {

	public HttpUtil mHttpUtil;
	public int currentPage;
	public PromptDialog dialog;
	public Context mContext;
	public TextView titleTv;
	public TextView leftTv, rightTv;
	public ImageView rightIv,leftIv;
	/**
	 * When true, onKeyDown intercepts back so that only a second press within two seconds exits
	 * the app.
	 */
	public boolean isExitActivity;
	/**
	 * Time of the last back press that showed the exit hint; it is 0 until the first press.
	 */
	private long mExitTime;
	private LinearLayout backLayout;
	private LinearLayout rightLayout;
	public KProgressHUD hud;
	/**
	 * Read by initNavigationBar: a top-level screen hides the back area instead of giving it a
	 * click handler.
	 */
	public boolean isTop;

	public boolean isTop() {
		return isTop;
	}

	public void setTop(boolean top) {
		isTop = top;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mHttpUtil = HttpUtil.getInstance(this);
		x.view().inject(this);
		dialog = new PromptDialog(this);
		dialog.getDefaultBuilder().touchAble(true).round(3f).loadingDuration(3000);
		StatusBarUtil.setRootViewFitsSystemWindows(this,true);
		StatusBarUtil.setTranslucentStatus(this);
    	// If dark status bar icons cannot be set, the status bar color falls back to black.
    	if (!StatusBarUtil.setStatusBarDarkTheme(this,true)){
			StatusBarUtil.setStatusBarColor(this,Color.BLACK);
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制为竖屏
	}

	/**
	 * Must run after the content view is set, and after setTop for a top-level screen. A missing
	 * back or right layout is skipped here, but the title and side-button setters assume their
	 * views were found.
	 */
	public void initNavigationBar() {
		titleTv = findViewById(R.id.title_tv_title);
		rightTv = findViewById(R.id.title_tv_right);
		leftTv = findViewById(R.id.title_tv_left);
		leftIv = findViewById(R.id.title_iv_left);
		rightIv = findViewById(R.id.title_iv_right);
		backLayout = findViewById(R.id.title_back_layout);

		if (!isTop()){
			if (backLayout != null) {
				backLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						back(v);
					}
				});
			}
		}else if (backLayout != null) {
			backLayout.setVisibility(View.GONE);
		}


		rightLayout = findViewById(R.id.title_right_layout);
		if (rightLayout != null) {
			rightLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					rightBarButtonClicked();
				}
			});
		}

	}

	public void hideBackButton() {
		backLayout.setVisibility(View.GONE);
	}

	/**
	 * Text and image share the left slot; showing one hides the other.
	 */
	public void setLeftBarButtonText(String text){
		leftIv.setVisibility(View.GONE);
		leftTv.setVisibility(View.VISIBLE);
		leftTv.setText(text);
	}

	public void setLeftBarButtonImage(int imgId){
		leftIv.setVisibility(View.VISIBLE);
		leftTv.setVisibility(View.GONE);
		leftIv.setImageResource(imgId);
	}

	public void setActivityTitle(String title){
		titleTv.setText(title);
	}
	public String getActivityTitle(){
		return titleTv.getText().toString();
	}

	public void setRightBarButtonText(String text) {
		rightTv.setText(text);
		rightIv.setVisibility(View.GONE);
		rightTv.setVisibility(View.VISIBLE);
	}

	public void setRightBarButtonImage(int imgId) {
		rightIv.setImageResource(imgId);
		rightIv.setVisibility(View.VISIBLE);
		rightTv.setVisibility(View.GONE);
	}

	public void rightBarButtonClicked(){

	}

	public void back(View v) {
		onBackPressed();
	}

	public void showTip(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (isExitActivity) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				// Example: with mExitTime 0, a press at 10000 ms shows the hint and stores 10000.
				// A press at 11500 ms comes 1500 ms later, so the app exits; a press at 12500 ms
				// would show the hint again instead.
				if ((System.currentTimeMillis() - mExitTime) > 2000) {
					Toast.makeText(mContext, "再按一次退出程序", Toast.LENGTH_SHORT)
							.show();
					mExitTime = System.currentTimeMillis();

				} else {
					MyApplication.getInstance().exit();
				}
				// Returning true consumes the back press, so the default handling does not finish
				// the activity.
				return true;
			}
			return super.onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}


	public void showInfo(String msg){
		Toasty.info(mContext, msg, Toast.LENGTH_SHORT, true).show();
	}

	public void showError(String msg){
		Toasty.error(mContext, msg, Toast.LENGTH_SHORT, true).show();
	}

	public void showSuccess(String msg){
		Toasty.success(mContext, msg, Toast.LENGTH_SHORT, true).show();
	}


	public void showHud(){
		// The HUD is built once and reused by later calls; the user can cancel it, and it dims the
		// background by half.
		if (hud == null){
			hud = KProgressHUD.create(mContext).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setCancellable(true).setAnimationSpeed(1).setDimAmount(0.5f);
		}
		hud.show();
	}

	public void hideHud(){
		if ((hud != null) && hud.isShowing()){
			hud.dismiss();
		}
	}

	@Override
	public void onClick(View v) {

	}
}
