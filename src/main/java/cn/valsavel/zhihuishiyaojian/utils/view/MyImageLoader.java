/*
 * Gives the card banner library a Glide loader that skips both the memory and disk caches. Every
 * call therefore fetches imageUrl from its source again, passing the object as-is to Glide, and
 * shows it in the given ImageView.
 */
package cn.valsavel.zhihuishiyaojian.utils.view;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.xuezj.cardbanner.imageloader.CardImageLoader;

public class MyImageLoader implements CardImageLoader {
    @Override
    public void load(Context context, ImageView view, Object imageUrl) {
        Glide.with(context).load(imageUrl)
                .apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE))
                .into(view);
    }
}
