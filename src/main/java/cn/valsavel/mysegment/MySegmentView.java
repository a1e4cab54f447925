/*
 * Lays out a horizontal row of equally wide text buttons, one per title, and highlights the one at
 * selectedIndex. addButtonWithTitles rebuilds the row and resets the selection to the first
 * button. A button's click goes through setSelectedIndex and then the listener, and only when it
 * picks a different segment. refresh repaints every button from selectedIndex after any change,
 * and the buttons list and selectedIndex are the state these methods share.
 */
package cn.valsavel.mysegment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of segment buttons, one per title, of which one is selected. A tap on another segment
 * selects it and tells the listener; setSelectedIndex only changes the selection.
 */
public class MySegmentView extends LinearLayout {

    private static final int COLOR_SELECTED = 0xFF1E88E5;
    private static final int COLOR_NORMAL_TEXT = 0xFF333333;

    /**
     * Holds the buttons in the order they were added, so a button's position here is the index its
     * click handler and refresh use.
     */
    private final List<TextView> buttons = new ArrayList<>();
    /**
     * Stays 0 when the row is empty. With no buttons, setSelectedIndex accepts any index of zero
     * or above, and refresh then paints nothing.
     */
    private int selectedIndex = 0;
    private MySegmentListener listener;

    public MySegmentView(Context context) {
        super(context);
        init();
    }

    public MySegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MySegmentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
    }

    /** Replaces any earlier buttons; the first one is selected. */
    public void addButtonWithTitles(List<String> titles) {
        // Emptying both the children and the list keeps them in step before the row is rebuilt.
        removeAllViews();
        buttons.clear();
        selectedIndex = 0;
        if (titles == null) {
            return;
        }
        // Converts 8dp to pixels. At density 2 that gives 16 px, so each button gets 8 px on the
        // sides and 16 px above and below.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        for (int i = 0; i < titles.size(); i++) {
            TextView tv = new TextView(getContext());
            tv.setText(titles.get(i));
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tv.setPadding(pad / 2, pad, pad / 2, pad);
            tv.setSingleLine(true);
            // Each click handler captures its own fixed copy of the loop index.
            final int index = i;
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the segment that is already selected does nothing. Otherwise the
                    // button is repainted before the listener hears the new index.
                    if (index != selectedIndex) {
                        setSelectedIndex(index);
                        if (listener != null) {
                            listener.onSegmentChanged(index);
                        }
                    }
                }
            });
            // A width of 0 with weight 1 makes every button take an equal share of the row's
            // width.
            addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            buttons.add(tv);
        }
        refresh();
    }

    public void setSelectedIndex(int index) {
        // With 3 buttons, index 3 or -1 is ignored without notice, while 2 is accepted.
        if (index < 0 || (index >= buttons.size() && !buttons.isEmpty())) {
            return;
        }
        selectedIndex = index;
        refresh();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setOnSegmentChangedListener(MySegmentListener listener) {
        this.listener = listener;
    }

    private void refresh() {
        for (int i = 0; i < buttons.size(); i++) {
            TextView tv = buttons.get(i);
            boolean selected = i == selectedIndex;
            // The selected button is filled with COLOR_SELECTED and gets white text. Every other
            // button is white with COLOR_NORMAL_TEXT. Each one gets a 1 px COLOR_SELECTED border.
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(selected ? COLOR_SELECTED : Color.WHITE);
            bg.setStroke(1, COLOR_SELECTED);
            tv.setBackground(bg);
            tv.setTextColor(selected ? Color.WHITE : COLOR_NORMAL_TEXT);
            tv.setSelected(selected);
        }
    }
}
