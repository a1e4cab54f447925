// Stand-in for the CardBanner library (com.xuezj.cardbanner): one banner entry, holding what the
// CardImageLoader loads (a URL, a resource, ...).
package com.xuezj.cardbanner;

public class ImageData {
    private Object image;

    public Object getImage() {
        return image;
    }

    public void setImage(Object image) {
        this.image = image;
    }
}
