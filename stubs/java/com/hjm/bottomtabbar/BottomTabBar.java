// Stand-in for the BottomTabBar library (com.hjm.bottomtabbar): a vertical LinearLayout (usable
// from XML) holding a fragment container above a row of tabs (icon + text). Each tab's fragment is
// created on first selection and added to the container through the FragmentManager given to
// init(); switching tabs hides the old fragment and shows the new one (so fragments get
// onHiddenChanged). Tab clicks and setCurrentTab change the tab and tell the OnTabChangeListener.
package com.hjm.bottomtabbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

public class BottomTabBar extends LinearLayout {

    public interface OnTabChangeListener {
        void onTabChange(int position, String name, View view);
    }

    /** The row of tabs; it knows which tab is current. */
    public static class TabBar extends LinearLayout {
        int currentTab = -1;

        public TabBar(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
        }

        public int getCurrentTab() {
            return currentTab;
        }
    }

    private static class Tab {
        String name;
        int selIcon;
        int norIcon;
        Class<? extends Fragment> fragmentClass;
        Fragment fragment;
        LinearLayout view;
        ImageView icon;
        TextView text;
    }

    private final FrameLayout container;
    private final View divider;
    private final TabBar tabBar;
    private final List<Tab> tabs = new ArrayList<>();
    private FragmentManager fragmentManager;
    private OnTabChangeListener listener;
    private float fontSize = 12;
    private int imgWidth = 24;
    private int imgHeight = 24;
    private int selColor = Color.BLUE;
    private int norColor = Color.GRAY;

    public BottomTabBar(Context context) {
        this(context, null);
    }

    public BottomTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        container = new FrameLayout(context);
        container.setId(View.generateViewId());
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        divider = new View(context);
        divider.setBackgroundColor(Color.LTGRAY);
        divider.setVisibility(GONE);
        addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        tabBar = new TabBar(context);
        addView(tabBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public BottomTabBar init(FragmentManager manager) {
        this.fragmentManager = manager;
        return this;
    }

    /** Text size of the tab names, in sp. */
    public BottomTabBar setFontSize(float size) {
        this.fontSize = size;
        for (Tab tab : tabs) tab.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        return this;
    }

    /** Size of the tab icons, in dp. */
    public BottomTabBar setImgSize(float width, float height) {
        this.imgWidth = dp(width);
        this.imgHeight = dp(height);
        for (Tab tab : tabs) tab.icon.setLayoutParams(new LayoutParams(imgWidth, imgHeight));
        return this;
    }

    /** Colours of the selected and the other tab names. */
    public BottomTabBar setChangeColor(int selectColor, int unselectColor) {
        this.selColor = selectColor;
        this.norColor = unselectColor;
        paintTabs();
        return this;
    }

    public BottomTabBar addTabItem(String name, int selIcon, int norIcon, Class<? extends Fragment> fragmentClass) {
        final Tab tab = new Tab();
        tab.name = name;
        tab.selIcon = selIcon;
        tab.norIcon = norIcon;
        tab.fragmentClass = fragmentClass;
        Context context = getContext();
        tab.view = new LinearLayout(context);
        tab.view.setOrientation(VERTICAL);
        tab.view.setGravity(Gravity.CENTER);
        int pad = dp(4);
        tab.view.setPadding(0, pad, 0, pad);
        tab.icon = new ImageView(context);
        tab.view.addView(tab.icon, new LayoutParams(imgWidth, imgHeight));
        tab.text = new TextView(context);
        tab.text.setText(name);
        tab.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        tab.view.addView(tab.text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        final int position = tabs.size();
        tab.view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentTab(position);
            }
        });
        tabs.add(tab);
        tabBar.addView(tab.view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        if (tabBar.currentTab < 0) {
            // The first tab is shown from the start, without telling the listener.
            select(0);
        } else {
            paintTabs();
        }
        return this;
    }

    public BottomTabBar isShowDivider(boolean show) {
        divider.setVisibility(show ? VISIBLE : GONE);
        return this;
    }

    public BottomTabBar setOnTabChangeListener(OnTabChangeListener listener) {
        this.listener = listener;
        return this;
    }

    public TabBar getTabBar() {
        return tabBar;
    }

    /** Switches to the tab at position; when it is another tab than the current one, the listener is told. */
    public void setCurrentTab(int position) {
        if (position < 0 || position >= tabs.size() || position == tabBar.currentTab) {
            return;
        }
        select(position);
        if (listener != null) {
            Tab tab = tabs.get(position);
            listener.onTabChange(position, tab.name, tab.view);
        }
    }

    private void select(int position) {
        int old = tabBar.currentTab;
        tabBar.currentTab = position;
        paintTabs();
        if (fragmentManager == null) {
            return;
        }
        Tab tab = tabs.get(position);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (old >= 0 && tabs.get(old).fragment != null) {
            ft.hide(tabs.get(old).fragment);
        }
        if (tab.fragment == null) {
            String tag = "bottomtabbar:" + position;
            Fragment restored = fragmentManager.findFragmentByTag(tag);
            if (restored != null) {
                tab.fragment = restored;
                ft.show(restored);
            } else {
                try {
                    tab.fragment = tab.fragmentClass.newInstance();
                } catch (Exception e) {
                    throw new RuntimeException("cannot create tab fragment " + tab.fragmentClass, e);
                }
                ft.add(container.getId(), tab.fragment, tag);
            }
        } else {
            ft.show(tab.fragment);
        }
        ft.commitAllowingStateLoss();
    }

    private void paintTabs() {
        for (int i = 0; i < tabs.size(); i++) {
            Tab tab = tabs.get(i);
            boolean selected = i == tabBar.currentTab;
            tab.icon.setImageResource(selected ? tab.selIcon : tab.norIcon);
            tab.text.setTextColor(selected ? selColor : norColor);
        }
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
