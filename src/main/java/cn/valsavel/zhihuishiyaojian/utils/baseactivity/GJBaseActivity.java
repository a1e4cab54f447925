/*
 * Activity base built around a custom title view instead of separate title widgets. onCreate sets
 * up the context, HTTP helper, xUtils injection and prompt dialog, then finds the title view. It
 * routes the title view's left action to back and its right action to rightBarButtonClicked, and
 * only then applies the translucent status bar. It also keeps a page counter: refresh and loadMore
 * change it and then call getListDataSource, which subclasses override to fetch that page.
 */
package cn.valsavel.zhihuishiyaojian.utils.baseactivity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.utils.http.HttpUtil;
import cn.valsavel.zhihuishiyaojian.utils.view.GJTitleView;
import cn.valsavel.zhihuishiyaojian.utils.view.GJTitleViewListener;
import cn.valsavel.zhihuishiyaojian.utils.view.StatusBarUtil;

import com.kaopiz.kprogresshud.KProgressHUD;

import es.dmoral.toasty.Toasty;

import me.leefeng.promptlibrary.PromptDialog;

import org.xutils.x;

public class GJBaseActivity extends Activity implements View.OnClickListener {

	public HttpUtil mHttpUtil;
	/**
	 * One-based page index shared by refresh and loadMore.
	 */
	public int currentPage;
	public PromptDialog dialog;
	public Context mContext;
	public boolean isExitActivity;
	private long mExitTime;
	public KProgressHUD hud;
	public boolean isTop;
	public GJTitleView title_view;

	public boolean isTop() {
		return isTop;
	}

	public void setTop(boolean top) {
		isTop = top;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentPage = 1;
		mContext = this;
		mHttpUtil = HttpUtil.getInstance(this);
		x.view().inject(this);
		dialog = new PromptDialog(this);
		dialog.getDefaultBuilder().touchAble(true).round(3f).loadingDuration(3000);
		// Looked up only after injection has set the content view. A layout without this id leaves
		// title_view null, and the title helpers then do nothing.
		title_view = findViewById(R.id.title_view);
		initNavigationBar();
		StatusBarUtil.setRootViewFitsSystemWindows(this,true);
		StatusBarUtil.setTranslucentStatus(this);
		if (!StatusBarUtil.setStatusBarDarkTheme(this,true)){
			StatusBarUtil.setStatusBarColor(this,Color.BLACK);
		}

	}

	public void initNavigationBar() {
		if (title_view != null){
			title_view.setmCallBack(new GJTitleViewListener() {
				@Override
				public void leftAction() {
					back();
				}

				@Override
				public void rightAction() {
					rightBarButtonClicked();
				}
			});
		}
	}

	public void setActivityTitle(String title){
		if (title_view != null){
			title_view.setTitle(title);
		}
	}

	/**
	 * Returns an empty string when there is no title view.
	 */
	public String getActivityTitle(){
		if (title_view != null){
			return title_view.getTitle();
		}
		return "";
	}

	public void rightBarButtonClicked(){

	}

	public void back() {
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
				// Same double-press exit as the other bases: the hint shows unless the previous
				// hint was at most 2000 ms ago.
				if ((System.currentTimeMillis() - mExitTime) > 2000) {
					Toast.makeText(mContext, "再按一次退出程序", Toast.LENGTH_SHORT)
							.show();
					mExitTime = System.currentTimeMillis();

				} else {
					MyApplication.getInstance().exit();
				}
				return true;
			}
			return super.onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {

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

	/**
	 * Starts paging over: after three loadMore calls the index is 4, and refresh sets it back to 1
	 * before reloading.
	 */
	public void refresh() {
		currentPage = 1;
		getListDataSource();
	}

	public void loadMore() {
		// Incremented before loading, so getListDataSource sees the next page number; for example,
		// 1 becomes 2.
		currentPage = currentPage + 1;
		getListDataSource();
	}

	public void getListDataSource() {

	}
}
