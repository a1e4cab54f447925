// Stand-in for PictureSelector 2.x (com.luck.picture.lib): lets an ImageEngine say that a long
// image finished loading.
package com.luck.picture.lib.listener;

public interface OnImageCompleteCallback {
    void onHideLoading();
}
