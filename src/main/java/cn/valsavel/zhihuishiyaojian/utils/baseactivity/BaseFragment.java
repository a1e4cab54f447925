/*
 * Base fragment that gives subclasses the same title-bar and toast helpers as the activity bases.
 * onCreateView prepares the HTTP helper, resets the page counter to 1 and builds the prompt
 * dialog, then hands off to the default view creation. onActivityCreated, which runs once the view
 * exists, binds the title bar from the fragment's view. Subclasses respond to the bar by
 * overriding back, which does nothing here, and rightBarButtonClicked.
 */
package cn.valsavel.zhihuishiyaojian.utils.baseactivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.utils.http.HttpUtil;

import es.dmoral.toasty.Toasty;

import me.leefeng.promptlibrary.PromptDialog;

public class BaseFragment extends Fragment implements View.OnClickListener {

	public HttpUtil mHttpUtil;
	public int currentPage;
	public PromptDialog dialog;

	public TextView titleTv;
	public TextView leftTv,rightTv;
	public ImageView rightIv,leftIv;
	private LinearLayout backLayout;
	private LinearLayout rightLayout;
	public boolean isTop;
	private LinearLayout title_layout;
	public boolean isTop() {
		return isTop;
	}

	public void setTop(boolean top) {
		isTop = top;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mHttpUtil = HttpUtil.getInstance(getActivity());
		// Reset on every view creation, so a recreated view starts paging from the first page
		// again.
		currentPage = 1;
		dialog = new PromptDialog(getActivity());
		dialog.getDefaultBuilder().touchAble(true).round(3f).loadingDuration(3000);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The bar is bound here rather than in onCreateView because getView() only returns the
		// view after onCreateView has returned it.
		initNavigationBar();
	}

	/**
	 * Works only after initNavigationBar has stored title_layout; colorId is a color resource id,
	 * looked up through the resources.
	 */
	public void setTitleBackground(int colorId){
		title_layout.setBackgroundColor(getResources().getColor(colorId));
	}
	
	/**
	 * No lookup is checked for null, so the fragment's view must contain the back and right
	 * layouts and the left text and image views; the isTop flag is not read here.
	 */
	public void initNavigationBar() {
		titleTv = getView().findViewById(R.id.title_tv_title);
		leftTv = getView().findViewById(R.id.title_tv_left);
		leftIv = getView().findViewById(R.id.title_iv_left);
		rightTv = getView().findViewById(R.id.title_tv_right);
		rightIv = getView().findViewById(R.id.title_iv_right);
		
		backLayout = getView().findViewById(R.id.title_back_layout);
		
		// The left slot starts as blank text, which also hides the left image.
		setLeftBarButtonText(" ");
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back(v);
			}
		});
		rightLayout = getView().findViewById(R.id.title_right_layout);
		rightLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rightBarButtonClicked();
			}
		});

		this.title_layout = getView().findViewById(R.id.title_layout);

	}

	public void hideBackButton() {
		backLayout.setVisibility(View.GONE);
	}

	public void setActivityTitle(String title){
		titleTv.setText(title);
	}
	
	public void setRightBarButtonText(String text){
		rightTv.setText(text);
		rightIv.setVisibility(View.GONE);
		rightTv.setVisibility(View.VISIBLE);
	}
	public void setRightBarButtonImage(int imgId) {
		rightIv.setImageResource(imgId);
		rightIv.setVisibility(View.VISIBLE);
		rightTv.setVisibility(View.GONE);
	}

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

	public void rightBarButtonClicked(){

	}
	/**
	 * Empty by default, so tapping the back area does nothing unless a subclass overrides this
	 * method.
	 */
	public void back(View v) {

	}

	@Override
	public void onClick(View v) {
		
	}

	public void showInfo(String msg){
		Toasty.info(getActivity(), msg, Toast.LENGTH_SHORT, true).show();
	}

	public void showError(String msg){
		Toasty.error(getActivity(), msg, Toast.LENGTH_SHORT, true).show();
	}

	public void showSuccess(String msg){
		Toasty.success(getActivity(), msg, Toast.LENGTH_SHORT, true).show();
	}
}
