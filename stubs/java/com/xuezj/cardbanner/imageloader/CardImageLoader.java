// Stand-in for the CardBanner library (com.xuezj.cardbanner): the app's way of putting an image
// (an ImageData's image, e.g. a URL) into a banner card's ImageView.
package com.xuezj.cardbanner.imageloader;

import android.content.Context;
import android.widget.ImageView;

public interface CardImageLoader {
    void load(Context context, ImageView imageView, Object path);
}
