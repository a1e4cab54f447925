// Stand-in for the CardBanner library (com.xuezj.cardbanner): a banner view (usable from XML) with
// one card (ImageView) per ImageData, filled through the CardImageLoader. One card shows at a time;
// with play on, a Handler turns to the next card every delay time while the view is attached.
// Tapping the shown card tells the OnItemClickListener its position.
package com.xuezj.cardbanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.xuezj.cardbanner.imageloader.CardImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CardBanner extends FrameLayout {

    public interface OnItemClickListener {
        void onItem(int position);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ImageView> cards = new ArrayList<>();
    private List<ImageData> datas = new ArrayList<>();
    private CardImageLoader loader;
    private OnItemClickListener itemClickListener;
    private int delayTime = 3000;
    private boolean play;
    private boolean started;
    private int current;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (!cards.isEmpty()) {
                showCard((current + 1) % cards.size());
            }
            handler.postDelayed(this, delayTime);
        }
    };

    public CardBanner(Context context) {
        this(context, null);
    }

    public CardBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardBanner setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    public CardBanner setDatas(List<ImageData> datas) {
        this.datas = datas == null ? new ArrayList<ImageData>() : datas;
        return this;
    }

    public CardBanner setCardImageLoader(CardImageLoader loader) {
        this.loader = loader;
        return this;
    }

    public CardBanner setPlay(boolean play) {
        this.play = play;
        return this;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /** Builds the cards from the data given so far and shows the first one. */
    public CardBanner start() {
        handler.removeCallbacks(turn);
        removeAllViews();
        cards.clear();
        for (int i = 0; i < datas.size(); i++) {
            ImageView card = new ImageView(getContext());
            card.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final int position = i;
            card.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItem(position);
                    }
                }
            });
            addView(card, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            cards.add(card);
            if (loader != null) {
                loader.load(getContext(), card, datas.get(i).getImage());
            }
        }
        started = true;
        showCard(0);
        schedule();
        return this;
    }

    private void showCard(int position) {
        current = position;
        for (int i = 0; i < cards.size(); i++) {
            cards.get(i).setVisibility(i == position ? VISIBLE : GONE);
        }
    }

    private void schedule() {
        handler.removeCallbacks(turn);
        if (started && play && cards.size() > 1 && isAttachedToWindow()) {
            handler.postDelayed(turn, delayTime);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(turn);
        super.onDetachedFromWindow();
    }
}
