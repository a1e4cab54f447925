/*
 * Shows the account-safety menu with two fixed entries, reset password and cancel account, and
 * opens the matching screen on tap. onCreate builds the item list, hands that same list to
 * SafetyAdapter and registers this activity as the click listener. Because the adapter and the
 * handler share one list, a tapped position indexes it directly. Whatever is tapped, this menu
 * closes afterwards.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.safety;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.login.RegisterActivity;
import cn.valsavel.zhihuishiyaojian.fuctions.my.model.MyHomeListModel;
import cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.safety.adapter.SafetyAdapter;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.GJBaseActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_safety)
public class SafetyActivity extends GJBaseActivity implements BaseQuickAdapter.OnItemClickListener {
    @ViewInject(R.id.list_view)
    private RecyclerView list_view;

    /**
     * Built in onCreate and shared with the adapter; onItemClick relies on its order matching the
     * rows on screen.
     */
    List<MyHomeListModel> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyHomeListModel resetPasswordItem = new MyHomeListModel();
        resetPasswordItem.title = "重置密码";
        // functionId is the key onItemClick switches on: 1000 for this entry and 1001 for log-off.
        // Any new entry needs a matching case there.
        resetPasswordItem.functionId = 1000;
        MyHomeListModel logOffItem = new MyHomeListModel();
        logOffItem.title = "注销账号";
        logOffItem.functionId = 1001;
        list = new ArrayList<>();
        list.add(resetPasswordItem);
        list.add(logOffItem);
        SafetyAdapter adapter = new SafetyAdapter(R.layout.layout_safety_item, list);
        list_view.setLayoutManager(new LinearLayoutManager(mContext));
        list_view.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        MyHomeListModel model = list.get(i);
        switch (model.functionId) {
            case 1001:
                Intent logOffIntent = new Intent(mContext, AccountLogOffActivity.class);
                startActivity(logOffIntent);
                break;
            case 1000:
                Intent resetPasswordIntent = new Intent(mContext, RegisterActivity.class);
                resetPasswordIntent.putExtra("type", 1);
                startActivity(resetPasswordIntent);
                break;
        }
        // finish() runs for every tap, including an id with no case. When the user comes back from
        // the opened screen, they land on the screen before this menu, not on the menu itself.
        finish();
    }
}
