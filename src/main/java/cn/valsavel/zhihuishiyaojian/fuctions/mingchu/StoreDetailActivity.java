/*
 * Shows the detail screen for one enterprise or restaurant, opened with the extras "id", "ceid"
 * and "type". onCreate builds a shared parameter map from those extras, starts the detail, camera,
 * comment and comment-status requests through initInfo, then builds the tab bar. The detail
 * response fills info, and loadInfo reads it to render the selected tab into the WebView, the
 * camera grid or the comment list; each tab change calls loadInfo again. Type 1 gives a two-tab
 * enterprise view and any other type gives four restaurant tabs. The button handlers act on params
 * and info, and a camera click fetches a stream URL and opens a player.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.mingchu;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valsavel.mysegment.MySegmentListener;
import cn.valsavel.mysegment.MySegmentView;
import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.fuctions.login.LoginActivity;
import cn.valsavel.zhihuishiyaojian.fuctions.mingchu.activity.VlcActivity;
import cn.valsavel.zhihuishiyaojian.fuctions.mingchu.adapter.KitchenLiveAdapter;
import cn.valsavel.zhihuishiyaojian.fuctions.mingchu.listener.PublishCommentListener;
import cn.valsavel.zhihuishiyaojian.fuctions.mingchu.mode.CommentEntity;
import cn.valsavel.zhihuishiyaojian.fuctions.mingchu.mode.EnterpriseInfo;
import cn.valsavel.zhihuishiyaojian.fuctions.mingchu.mode.VideoInfo;
import cn.valsavel.zhihuishiyaojian.fuctions.mingchu.view.PublishCommentView;
import cn.valsavel.zhihuishiyaojian.fuctions.my.view.ComplaintsReportView;
import cn.valsavel.zhihuishiyaojian.fuctions.scan.adapter.EnterpriseDetailListAdapter;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.BaseActivity;
import cn.valsavel.zhihuishiyaojian.utils.baseactivity.MyApplication;
import cn.valsavel.zhihuishiyaojian.utils.http.MyHttpListener;
import cn.valsavel.zhihuishiyaojian.utils.http.entity.ResultBean;
import cn.valsavel.zhihuishiyaojian.utils.util.IsInstalledApp;
import cn.valsavel.zhihuishiyaojian.utils.util.MyUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.blankj.utilcode.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.leefeng.promptlibrary.PromptButton;
import me.leefeng.promptlibrary.PromptButtonListener;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_cater_detail)
public class StoreDetailActivity extends BaseActivity implements AdapterView
        .OnItemClickListener {
    /**
     * Query map holding enterpriseId and cateringEnterpriseId; it is sent as-is to the detail,
     * camera and comment requests, copied into the stream-URL request and handed to the comment
     * dialog.
     */
    private HashMap<String, Object> params;
    @ViewInject(R.id.segment)
    private MySegmentView segmentView;

    @ViewInject(R.id.list_lv)
    private ListView listLv;
    @ViewInject(R.id.list_gv)
    private GridView listGv;

    @ViewInject(R.id.address_tv)
    private TextView addressText;
    @ViewInject(R.id.phone_tv)
    private TextView phoneText;
    @ViewInject(R.id.person_tv)
    private TextView person_tv;

    @ViewInject(R.id.risk_level_iv)
    private ImageView safeLevelIcon;
    @ViewInject(R.id.safe_level_text)
    private TextView safeLevelText;

    @ViewInject(R.id.web_view)
    private WebView web_view;
    @ViewInject(R.id.comment_layout)
    private RelativeLayout comment_layout;
    @ViewInject(R.id.comment_button)
    private Button comment_button;
    @ViewInject(R.id.action_layout)
    private RelativeLayout action_layout;
    @ViewInject(R.id.msg_iv)
    private ImageView msg_iv;

    EnterpriseInfo info;

    /**
     * Maps a safety-level code to a map holding a "value" label and an "icon" drawable; initDict
     * fills it and both detail callbacks read it.
     */
    private Map<String, Map<String, Object>> safetyLevelMap = new HashMap<>();
    private EnterpriseDetailListAdapter listAdapter;
    private KitchenLiveAdapter liveAdapter;

    /**
     * True only when the "type" extra is 1; the default of 0 selects restaurant mode. It chooses
     * the detail endpoint, the tab set and the branch that loadInfo takes.
     */
    private boolean isForEnterprise;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initNavigationBar();
        Bundle bundle = getIntent().getExtras();
        // Bundle.getString returns null for a missing key, so params can carry null ids.
        final String id = bundle.getString("id");
        final String ceid = bundle.getString("ceid");
        int type = bundle.getInt("type", 0);
        // An anonymous HashMap subclass with an initializer block; it captures id and ceid, which
        // is why they are final.
        params = new HashMap<String, Object>() {{
            put("enterpriseId", id);
            put("cateringEnterpriseId", ceid);
        }};
        // Must be set before initInfo, because getCaterDetail branches on it when it picks the
        // endpoint.
        isForEnterprise = type == 1;
        initInfo();
        List<String> tabTitles = new ArrayList<>();
        // Tab positions must match the branches in loadInfo: here 0 is the introduction and 1 the
        // comments, while in restaurant mode 0 to 3 are summary, qualifications, live cameras and
        // comments. Enterprise mode also hides the message icon and narrows the action area to
        // 56dp.
        if (isForEnterprise) {
            tabTitles.add("企业简介");
            tabTitles.add("用户评价");
            msg_iv.setVisibility(View.GONE);
            segmentView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            action_layout.getLayoutParams().width = MyUtil.dp2px(mContext, 56);
        } else {
            tabTitles.add("餐厅简介");
            tabTitles.add("餐厅资质");
            tabTitles.add("后厨直播");
            tabTitles.add("用户评价");
        }
        segmentView.addButtonWithTitles(tabTitles);
        segmentView.setSelectedIndex(0);
        // Every tab change re-renders through loadInfo. Tabs that read info stay blank until it has
        // come: the detail callback renders the selected tab once info has been assigned.
        segmentView.setOnSegmentChangedListener(new MySegmentListener() {
            @Override
            public void onSegmentChanged(int position) {
                loadInfo();
            }
        });
        listAdapter = new EnterpriseDetailListAdapter(mContext);
        listAdapter.type = 5;
        listLv.setAdapter(listAdapter);
        liveAdapter = new KitchenLiveAdapter(mContext);
        listGv.setAdapter(liveAdapter);
        // The activity is registered as the listener; onItemClick reacts only when the parent is
        // this grid.
        listGv.setOnItemClickListener(this);

        WebSettings settings = web_view.getSettings();
        // Sets UTF-8 as the default encoding; each loadDataWithBaseURL call also passes utf-8
        // explicitly.
        settings.setDefaultTextEncodingName("utf-8");
    }


    /**
     * initDict runs first so safetyLevelMap is filled before any detail callback looks up a level.
     * The four requests do not depend on each other: loadInfo returns early while info is null,
     * and the list callbacks only swap adapter data.
     */
    private void initInfo() {
        initDict();
        getCaterDetail();
        getCameraList();
        getCommentList();
        getCommentStatus();

    }

    /**
     * Sends no parameters. A status of 0 hides the comment button, and any other value leaves it
     * visible. The value is concatenated with "" before parsing, so a numeric or a string value
     * both parse.
     */
    private void getCommentStatus() {
        mHttpUtil.get("enterEvaluateInfo/getStatus", new HashMap<String, Object>(), new MyHttpListener(mContext, false) {
            @Override
            public void onRes(ResultBean res) {
                if (res.success) {
                    Map m = (Map) res.data;
                    int status = Integer.parseInt(m.get("status") + "");
                    if (status == 0) {
                        comment_button.setVisibility(View.GONE);
                    }

                }
            }
        });
    }

    /**
     * Enterprise mode and restaurant mode use different endpoints and address fields (regAddress
     * versus address). The enterprise branch calls loadInfo before filling the placeholder texts
     * and the restaurant branch after; either order works because loadInfo reads none of phone,
     * address or contacts.
     */
    private void getCaterDetail() {
        if (isForEnterprise) {
            mHttpUtil.get("/superviseEnterprise/findDetail", params, new MyHttpListener(mContext) {
                @Override
                public void onRes(ResultBean res) {
                    if (res.success) {
                        // Serializing res.data back to JSON and parsing it again turns the generic
                        // response object into an EnterpriseInfo.
                        info = JSON.parseObject(JSON.toJSONString(res.data), EnterpriseInfo.class);
                        loadInfo();
                        // An empty storeName falls back to enterpriseName for the title.
                        String title = StringUtils.isEmpty(info.storeName) ? info.enterpriseName : info.storeName;
                        setActivityTitle(title);
                        // The placeholder "暂未提供" is written into info itself, so every later read
                        // of these fields sees it instead of an empty value.
                        if (StringUtils.isEmpty(info.phone)) {
                            info.phone = "暂未提供";
                        }
                        if (StringUtils.isEmpty(info.regAddress)) {
                            info.regAddress = "暂未提供";
                        }
                        if (StringUtils.isEmpty(info.contacts)) {
                            info.contacts = "暂未提供";
                        }
                        addressText.setText(info.regAddress);
                        phoneText.setText(info.phone);
                        person_tv.setText(info.contacts);
                        // safetyLevel is a key into the dictionary built by initDict. Each entry
                        // supplies the label under "value" and the drawable under "icon"; a code
                        // with no entry shows no level.
                        Map<String, Object> map = safetyLevelMap.get(info.safetyLevel);
                        safeLevelText.setText(map == null ? "" : map.get("value").toString());
                        safeLevelIcon.setImageDrawable(map == null ? null : (Drawable) map.get("icon"));
                    }
                }
            });
        } else {
            mHttpUtil.get("enterpriseInfo/queryDetail", params, new MyHttpListener(this) {
                @Override
                public void onRes(ResultBean res) {
                    if (res.success) {
                        // The TypeReference form produces the same EnterpriseInfo as the Class
                        // form used in the enterprise branch.
                        info = JSON.parseObject(JSON.toJSONString(res.data), new TypeReference<EnterpriseInfo>
                                () {
                        });
                        setActivityTitle(info.enterpriseName);

                        // Phone and address are checked with the project's own isBlank, while
                        // contacts uses the library's isEmpty.
                        if (cn.valsavel.zhihuishiyaojian.utils.util.StringUtils
                                .isBlank(info.phone)) {
                            info.phone = "暂未提供";
                        }
                        if (cn.valsavel.zhihuishiyaojian.utils.util.StringUtils
                                .isBlank(info.address)) {
                            info.address = "暂未提供";
                        }
                        if (StringUtils.isEmpty(info.contacts)) {
                            info.contacts = "暂未提供";
                        }
                        addressText.setText(info.address);
                        phoneText.setText(info.phone);
                        person_tv.setText(info.contacts);
                        // Renders the selected tab now that info is assigned; a tab chosen before
                        // this moment showed an empty panel.
                        loadInfo();

                        Map<String, Object> map = safetyLevelMap.get(info.safetyLevel);
                        safeLevelText.setText(map == null ? "" : map.get("value").toString());
                        safeLevelIcon.setImageDrawable(map == null ? null : (Drawable) map.get("icon"));
                    }
                }
            });
        }
    }

    /**
     * Replaces the camera list wholesale with the parsed VideoInfo items; a failed response keeps
     * the previous list.
     */
    private void getCameraList() {
        mHttpUtil.get("cameraEquip/list", params, new MyHttpListener(this, false) {
            @Override
            public void onRes(ResultBean res) {
                if (res.success) {
                    List<VideoInfo> list = JSON.parseArray(JSON.toJSONString(res.data), VideoInfo.class);
                    liveAdapter.mList = list;
                    liveAdapter.notifyDataSetChanged();
                }

            }
        });
    }

    /**
     * Also called after a comment is published, so it replaces listAdapter.mList rather than
     * appending to it.
     */
    private void getCommentList() {
        mHttpUtil.get("enterEvaluateInfo/appList", params, new MyHttpListener(mContext,
                false) {
            @Override
            public void onRes(ResultBean res) {
                if (res.success) {
                    List<CommentEntity> list = JSON.parseArray(JSON.toJSONString(res.data), CommentEntity.class);
                    listAdapter.mList = list;
                    listAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Only these three codes have entries. Any other safetyLevel, null included, gets null from
     * the HashMap, and the callers then show an empty label and no icon. The drawables are loaded
     * once here and reused.
     */
    private void initDict() {
        Map<String, Object> optimalInfo = new HashMap<String, Object>() {{
            put("value", "优秀");
            put("icon", getResources().getDrawable(R.drawable.you));
        }};
        Map<String, Object> goodInfo = new HashMap<String, Object>() {{
            put("value", "良好");
            put("icon", getResources().getDrawable(R.drawable.liang));
        }};
        Map<String, Object> averageInfo = new HashMap<String, Object>() {{
            put("value", "一般");
            put("icon", getResources().getDrawable(R.drawable.yiban));
        }};
        safetyLevelMap.put("32_000001", optimalInfo);
        safetyLevelMap.put("32_000002", goodInfo);
        safetyLevelMap.put("32_000003", averageInfo);
    }

    /**
     * Each branch sets the visibility of the WebView, the grid and the comment area before its
     * null check, so switching tabs before the detail arrives still shows the right, empty panel.
     */
    private void loadInfo() {
        int position = segmentView.getSelectedIndex();
        String html;
        String noSummary = "暂无餐厅简介";
        // The template holds two placeholders, ##text## and ##image##. String.replace swaps them
        // literally, and every branch that uses the template fills both, so neither token ever
        // reaches the page.
        String template = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta " +
                "name=\"viewport\" content=\"width=device-width\"><" +
                "/head><style>html,body,section,div{width:100%;over-flow:hidden;margin" +
                ":0;padding:0;background:#f2f2f2}img{display:block;margin:10px " +
                "auto;max-width:100%;}</style><body><section><p>##text##</p ><div>##image##" +
                "</div></section></body></html>";

        if (isForEnterprise) {
            if (position == 0) {
                web_view.setVisibility(View.VISIBLE);
                comment_layout.setVisibility(View.GONE);
                if (info == null) return;
                String detail = info.enterpriseDetail;
                // The enterprise introduction is loaded as raw HTML without the template; an empty
                // detail becomes the plain noSummary text.
                html = StringUtils.isEmpty(detail) ? noSummary : detail;
                web_view.getSettings().setJavaScriptEnabled(true);
                // Setting a plain WebViewClient keeps link navigation inside this WebView instead
                // of handing it to a browser. Only this branch enables JavaScript.
                web_view.setWebViewClient(new WebViewClient());
                web_view.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            } else if (position == 1) {
                web_view.setVisibility(View.GONE);
                comment_layout.setVisibility(View.VISIBLE);
                listAdapter.notifyDataSetChanged();
            }
        } else {
            if (position == 0) {
                web_view.setVisibility(View.VISIBLE);
                listGv.setVisibility(View.GONE);
                comment_layout.setVisibility(View.GONE);
                if (info == null) return;
                html = info.enterpriseSummary;
                // Example: an empty summary with two store images gives noSummary in the paragraph
                // and two img tags in the div.
                html = template.replace("##text##", (StringUtils.isEmpty(html) ? noSummary : html));
                if (info.storeImgList != null && info.storeImgList.size() > 0) {
                    StringBuilder imageTags = new StringBuilder();
                    for (String imagePath : info.storeImgList) {
                        // Each stored path is turned into a full URL by MyUtil.getImageUrlString
                        // before it is wrapped in an img tag.
                        imageTags.append("<img src=\"" + MyUtil.getImageUrlString(imagePath) +
                                "\"/>");
                    }
                    html = html.replace("##image##", imageTags.toString());
                } else {
                    // With no store images the token is removed so it does not show as literal
                    // text.
                    html = html.replace("##image##", "");
                }
                web_view.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            } else if (position == 1) {
                web_view.setVisibility(View.VISIBLE);
                listGv.setVisibility(View.GONE);
                comment_layout.setVisibility(View.GONE);
                if (info == null) return;
                // Licence images come first, then permit images. With one licence and two permits
                // the div gets three tags in that order and the text is emptied; with neither list
                // filled, the page shows "暂无餐厅资质".
                if ((info.licenceImgList != null && info.licenceImgList.size() > 0)
                        || (info.permitImgList != null && info.permitImgList.size() >
                        0)) {
                    StringBuilder imageTags = new StringBuilder();
                    if (info.licenceImgList != null && info.licenceImgList.size() > 0) {
                        for (String imagePath : info.licenceImgList) {
                            imageTags.append("<img src=\"" + MyUtil.getImageUrlString(imagePath) +
                                    "\"/>");
                        }
                    }
                    if (info.permitImgList != null && info.permitImgList.size() > 0) {
                        for (String imagePath : info.permitImgList) {
                            imageTags.append("<img src=\"" + MyUtil.getImageUrlString(imagePath) +
                                    "\"/>");
                        }
                    }
                    html = template.replace("##image##", imageTags.toString()).replace
                            ("##text##", "");
                } else {
                    html = template.replace("##image##", "").replace("##text##", "暂无餐厅资质");
                }
                web_view.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            } else if (position == 2) {
                web_view.setVisibility(View.GONE);
                listGv.setVisibility(View.VISIBLE);
                comment_layout.setVisibility(View.GONE);
                liveAdapter.notifyDataSetChanged();
            } else if (position == 3) {
                web_view.setVisibility(View.GONE);
                listGv.setVisibility(View.GONE);
                comment_layout.setVisibility(View.VISIBLE);
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    @Event(R.id.comment_button)
    private void comment(View v) {
        Log.i("gj_app", "comment");
        // Without a login the user goes to LoginActivity, and the comment dialog is not reopened
        // on return.
        if (MyApplication.getInstance().isLogin) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            PublishCommentView view = new PublishCommentView(mContext, new PublishCommentListener() {
                @Override
                public void commentSuccess() {
                    // A successful submit reloads the comment list and tells the user the comment
                    // awaits review.
                    getCommentList();
                    showSuccess("评价已经提交，待审核");
                }
            }, params.get("enterpriseId"), params.get("cateringEnterpriseId"));
            builder.setView(view).create();
            // The view receives the dialog that show() returned, which is the one on screen, so it
            // can dismiss it.
            view.setPopDialog(builder.show());
        } else {
            startActivity(new Intent(mContext, LoginActivity.class));
        }
    }

    @Event(R.id.sue_button)
    private void sue(View v) {
        Log.i("gj_app", "sue");
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        ComplaintsReportView view = new ComplaintsReportView(mContext);
        builder.setView(view).create();
        // The shown dialog is handed to the view so its buttons can close it.
        view.setDialog(builder.show());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == listGv) {
            // The stream request copies params and adds the protocol "rtsp" and the clicked
            // camera's code.
            Map<String, Object> cameraParams = new HashMap<>();
            cameraParams.putAll(params);
            cameraParams.put("protocol", "rtsp");
            cameraParams.put("cameraCode", liveAdapter.getItem(position).cameraCode);
            // Position is read again inside the callback to get the camera name used as the player
            // title.
            mHttpUtil.get("cameraEquip/findOneUrl", cameraParams, new MyHttpListener(mContext, true) {
                @Override
                public void onRes(ResultBean res) {
                    Log.i("gj_app", "bean.data = " + res.data);
                    if (res.success) {
                        VideoInfo videoInfo = JSON.parseObject(JSON.toJSONString(res.data), VideoInfo.class);
                        Intent intent = new Intent(mContext, VlcActivity.class);
                        String uri = videoInfo.vedioUrl;
                        // An empty vedioUrl shows an error instead of starting the player; the
                        // player gets the URL under "uri" and the title under "t".
                        if (StringUtils.isEmpty(uri)) {
                            showError("播放URL为空，请联系管理员");
                        } else {
                            intent.putExtra("uri", uri);
                            intent.putExtra("t", liveAdapter.getItem(position).name);
                            startActivity(intent);
                        }
                    } else {
                        showError(res.msg);
                    }
                }
            });
        }

    }

    @Event(R.id.nav_iv)
    private void goNav(View v) {
        // Does nothing until the detail has loaded, because the coordinates come from info.
        if (info == null) return;
        // The installed map apps are checked once, when the sheet opens; each button then tests
        // its package name and either starts navigation with lng and lat or asks the user to
        // install the app.
        final List<String> installedMaps = IsInstalledApp.hasMap(mContext);
        PromptButton baiduButton = new PromptButton("百度地图", new PromptButtonListener() {
            @Override
            public void onClick(PromptButton promptButton) {
                if (installedMaps.contains("com.baidu.BaiduMap")) {
                    MyUtil.toBaidu(mContext, info.lng, info.lat);
                } else {
                    showInfo("请下百度地图");
                }
            }
        });
        PromptButton gaodeButton = new PromptButton("高德地图", new PromptButtonListener() {
            @Override
            public void onClick(PromptButton promptButton) {
                if (installedMaps.contains("com.autonavi.minimap")) {
                    MyUtil.toGaodeNavi(mContext, info.lng, info.lat);
                } else {
                    showInfo("请下载高德地图");
                }
            }
        });
        PromptButton cancelButton = new PromptButton("取消", null);
        // The sheet lists the buttons as cancel, then Gaode, then Baidu.
        dialog.showAlertSheet("", true, cancelButton, gaodeButton, baiduButton);
    }

    @Event(R.id.msg_iv)
    private void goMsg(View v) {
        Log.i("gj_app", "msg");
        // In enterprise mode this icon is hidden, so the handler is reached only in restaurant
        // mode once info is set.
        if (info == null) return;
        // An empty content shows "暂无消息"; otherwise the text goes to LECaterMsgActivity under the
        // key "content".
        if (StringUtils.isEmpty(info.content)) {
            showInfo("暂无消息");

        } else {
            Intent intent = new Intent(mContext, LECaterMsgActivity.class);
            intent.putExtra("content", info.content);
            startActivity(intent);
        }
    }
}
