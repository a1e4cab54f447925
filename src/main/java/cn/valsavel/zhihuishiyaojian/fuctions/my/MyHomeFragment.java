package cn.valsavel.zhihuishiyaojian.fuctions.my;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.home.HomeWebActivity;
import cn.valsavel.zhihuishiyaojian.fuctions.login.LoginActivity;
import cn.valsavel.zhihuishiyaojian.fuctions.login.RegisterActivity;
import cn.valsavel.zhihuishiyaojian.fuctions.login.entity.UserBean;
import cn.valsavel.zhihuishiyaojian.fuctions.login.entity.UserDrsBean;
import cn.valsavel.zhihuishiyaojian.fuctions.my.adapter.MyHomeListAdapter;
import cn.valsavel.zhihuishiyaojian.fuctions.my.model.MyHomeListModel;
import cn.valsavel.zhihuishiyaojian.fuctions.my.model.UserBaseInfoModel;
import cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.about.AboutActivity;
import cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.approval.MyApprovalListActivity;
import cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.check.LEMyCheckListActivity;
import cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.check.ShopSelectActivity;
import cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.message.MessageCenterActivity;
import cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.qrcode.QrcodeSearchActivity;
import cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.safety.SafetyActivity;
import cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store.MyStoreListActivity;
import cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.supervise.EnterpriseSupervisionActivity;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.BaseFragment;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.MyApplication;
import cn.valsavel.zhihuishiyaojian.utils.dialog.listener.AlertListener;
import cn.valsavel.zhihuishiyaojian.utils.http.MyHttpListener;
import cn.valsavel.zhihuishiyaojian.utils.http.entity.ResultBean;
import cn.valsavel.zhihuishiyaojian.utils.util.DataCleanManager;
import cn.valsavel.zhihuishiyaojian.utils.util.GetJsonDataUtil;
import cn.valsavel.zhihuishiyaojian.utils.util.MyUtil;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 我的首页fragment
 */
@ContentView(R.layout.fragment_my_home)
public class MyHomeFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    @ViewInject(R.id.bottom_tv)
    private TextView bottomTv;
    @ViewInject(R.id.head_icon_iv)
    private ImageView headIconIv;
    @ViewInject(R.id.username_tv)
    private TextView usernameTv;
    @ViewInject(R.id.phone_tv)
    private TextView phoneTv;
    @ViewInject(R.id.list_lv)
    private ListView listLv;

    private List<MyHomeListModel> listModels;
    private MyHomeListAdapter listAdapter;
    private UserBaseInfoModel userModel;
    private LogOutReceiver myReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // xUtils builds the layout and fills the @ViewInject fields here. onActivityCreated and
        // updateInfo use these fields, so this has to run first.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setActivityTitle("个人中心");

        // The adapter must exist before onResume calls updateInfo, which writes into it.
        listAdapter = new MyHomeListAdapter(getActivity());
        listLv.setAdapter(listAdapter);
        listLv.setOnItemClickListener(this);
        //注册广播接收
        myReceiver = new LogOutReceiver() ;
        // All notices use this single action. The kind of notice is carried in the "type" extra.
        IntentFilter filter = new IntentFilter("log_out_action");
        getActivity().registerReceiver(myReceiver,filter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Registered again in onActivityCreated when the view is made anew.
        getActivity().unregisterReceiver(myReceiver);
    }

    //获取用户信息
    private void getBaseInfo() {
        HashMap<String, Object> hashMap = new HashMap<>();
        mHttpUtil.get("customer/detail",
                hashMap, new MyHttpListener(getActivity(),listModels==null) {
            @Override
            public void onRes(ResultBean resultBean) {
                if (resultBean.success) {
                    // Converts the untyped data to JSON and back to get a typed model.
                    userModel = JSON.parseObject(JSON.toJSONString(resultBean.data), UserBaseInfoModel.class);
                    UserBean bean = MyUtil.getUserBeanInDb();
                    // Copies the customer name from the server into the stored user record.
                    bean.fullName = userModel.custName;
                    MyUtil.saveObjectToDb(bean);

                    // The function list for a logged-in user is rebuilt only after the detail
                    // request succeeds.
                    displayInfo();
                    updateFunctions();
                } else {
                    MyApplication.getInstance().isLogin = false;
                    updateInfo();
                }
            }
        });
    }

    //获取消息个数
    private void getMsgCount(){
        HashMap<String, Object> hashMap = new HashMap<>();
        mHttpUtil.get("messegeTipsReceive/unread",
                hashMap, new MyHttpListener(getActivity(),false) {
            @Override
            public void onRes(ResultBean resultBean) {
                if (resultBean.success) {
                    int count = (Integer) resultBean.data;
                    // The badge is matched by title, so the "消息中心" entry in the json files must
                    // keep exactly this title. The callback reads listModels when the reply
                    // arrives, so the count goes on whichever list is current then.
                    for (MyHomeListModel model : listModels) {
                        if ("消息中心".equals(model.title)) {
                            model.badge = count;
                            listAdapter.notifyDataSetChanged();

                            return;
                        }
                    }
                }
            }
        });
    }

    private void displayInfo(){
        usernameTv.setText(userModel.nickName);
        phoneTv.setText(userModel.phone);
        RequestOptions options = new RequestOptions().centerCrop().placeholder(R.mipmap.touxiang1);
        Glide.with(getActivity()).load(MyUtil.getImageUrlString(userModel.headPortraitName)).apply(options).into(headIconIv);
    }

    /**
     * Picks the function list file. Logged out gives the unlogin file. Logged in gives the login
     * file, unless the stored user type is "1_000005" or "1_000003", which selects a role-specific
     * file. If the user record exists but no matching drs record does, it falls back to the
     * unlogin file.
     */
    private List<MyHomeListModel> generateInfoList(){
        String fileName="home_functions_unlogin.json";
        if (MyApplication.getInstance().isLogin){
            fileName = "home_functions_login.json";
            UserBean bean = MyUtil.getUserBeanInDb();
            if (bean!= null){
                UserDrsBean drsBean = MyUtil.getUserDrsBeanInDb(bean.userId);
                if (drsBean != null){
                    String type = drsBean.userType;
                    if (("1_000005").equals(type)){
                        fileName = "home_functions_qu_xian_jian_guan_suo.json";//区县级管理所
                    }else if (("1_000003").equals(type)){
                        fileName = "home_functions_shi_ju_guan_li_yuan.json";//市级管理员
                    }
                }else {
                    fileName = "home_functions_unlogin.json";
                }
            }
        }
        GetJsonDataUtil jsonDataUtil = new GetJsonDataUtil();
        String json = jsonDataUtil.getJson(getActivity(), fileName);
        return JSON.parseArray(json, MyHomeListModel.class);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshing on resume picks up a login or logout done in another activity.
        updateInfo();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fragments switched by show and hide do not get onResume, so the refresh also runs when
        // the fragment becomes visible.
        if (!hidden) {
            updateInfo();
        }
    }

    private void updateInfo(){
        //获取登录用户信息
        if (MyApplication.getInstance().isLogin){
            // The bottom button is "退出登录" when logged in and "注册" when logged out, and
            // toRegisterOrLogout branches on the same flag.
            bottomTv.setText("退出登录");
            phoneTv.setTextColor(getResources().getColor(R.color.colorNormalText));

            getBaseInfo();
        }else {
            bottomTv.setText("注册");
            usernameTv.setText("未登录");
            phoneTv.setText("点击登录");
            phoneTv.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            Glide.with(getActivity()).load(R.mipmap.touxiang1).into(headIconIv);

            updateFunctions();
        }
    }

    //构建表格
    private void updateFunctions(){
        // The list is rebuilt from the file on every refresh, so the badge and cache subtitle set
        // earlier are lost and filled in again below.
        listModels = generateInfoList();
        for (MyHomeListModel model : listModels){
            if ("清空缓存".equals(model.title)){
                model.subtitle = DataCleanManager.getTotalCacheSize(getActivity());
                break;
            }
        }
        // The adapter gets the same list object, so changes to items in listModels show after
        // notifyDataSetChanged.
        listAdapter.mList = listModels;
        listAdapter.notifyDataSetChanged();

        // The unread count is fetched only for a logged-in user.
        if (MyApplication.getInstance().isLogin){
            getMsgCount();
        }
    }

    @Event(R.id.head_info_rl)
    private void toUserInfo(View view){
        if (MyApplication.getInstance().isLogin){
            Intent intent = new Intent(getActivity(),MyBaseInfoActivity.class);
            intent.putExtra("type",0);
            startActivity(intent);
        }else {
            startActivity(new Intent(getActivity(),LoginActivity.class));
        }
    }

    @Event(R.id.bottom_tv)
    private void toRegisterOrLogout(View view){
        if (MyApplication.getInstance().isLogin){
            MyUtil.showSyjAlert(getActivity(), "确定要退出登录吗？", new AlertListener() {
                @Override
                public void didClick() {
                    // The flag must be false before updateInfo runs, because updateInfo picks its
                    // branch from it.
                    MyUtil.deleteUserInfoInDb();
                    MyApplication.getInstance().isLogin = false;
                    updateInfo();
                }
            });
        }else {
            startActivity(new Intent(getActivity(),RegisterActivity.class));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes listModels, which is the same list the adapter shows.
        MyHomeListModel model = listModels.get(position);

        switch (model.functionId){
            case 10:
                startActivity(new Intent(getActivity(),SafetyActivity.class));
                break;
            case 20:
                Intent flowCookIntent = new Intent(getActivity(),MyBaseInfoActivity.class);
                flowCookIntent.putExtra("type",10);
                UserBean userBean = MyUtil.getUserBeanInDb();
                if (userBean != null){
                    flowCookIntent.putExtra("userId",userBean.userId);
                }
                startActivity(flowCookIntent);
                break;
            case 40:
                startActivity(new Intent(getActivity(),MyApprovalListActivity.class));
                break;
            case 50:
                MyUtil.showComplaintView(getActivity());
                break;
            case 60:
                // After a clear the subtitle is set to "0.00MB", so later taps only show the
                // message and do not clear again.
                if ("0.00MB".equals(model.subtitle)){
                    showSuccess("缓存清空成功！");
                }else {
                    DataCleanManager.clearAllCache(getActivity());
                    showSuccess("缓存清空成功！");
                    model.subtitle = "0.00MB";
                    listAdapter.notifyDataSetChanged();
                }
                break;
            case 70:
                startActivity(new Intent(getActivity(),AboutActivity.class));
                break;
            case 80:
                startActivity(new Intent(getActivity(), MessageCenterActivity.class));
                break;
            case 90:
                startActivity(new Intent(getActivity(),MyStoreListActivity.class));
                break;

            case 200:
                startActivity(new Intent(getActivity(),QrcodeSearchActivity.class));
                break;
            case 210:
                startActivity(new Intent(getActivity(), LEMyCheckListActivity.class));
                break;
            case 220:
                Intent intent = new Intent(getActivity(), ShopSelectActivity.class);
                intent.putExtra("type",1);
                startActivity(intent);
                break;

            case 300:
                startActivity(new Intent(getActivity(),EnterpriseSupervisionActivity.class));
                break;
            case 310:
                Intent statsIntent = new Intent(getActivity(),HomeWebActivity.class);
                statsIntent.putExtra("type",10);
                statsIntent.putExtra("url","http://stats.example:8440/mobile//index.html#/companyChart");
                statsIntent.putExtra("title","餐饮企业统计");
                startActivity(statsIntent);
                break;
            default:
                break;
        }
    }

    /**
     * 注销广播
     */
    public class LogOutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("type") ;
            switch (type) {
                // Redraws for the current value of the login flag, whatever set it.
                case "broadcast_log_out":
                    updateInfo();
                    break;
                case "TYPE2":
                    break;
                default:
                    break;
            }
        }
    }
}
