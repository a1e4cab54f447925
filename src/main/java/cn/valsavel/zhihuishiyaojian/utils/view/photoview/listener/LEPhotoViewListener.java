package cn.valsavel.zhihuishiyaojian.utils.view.photoview.listener;

import cn.valsavel.zhihuishiyaojian.utils.view.photoview.LEPhotoView;

/**
 * Told which photo view is about to pick a photo, so the screen can forward the picker's
 * result (request codes 1001/1002) to that view.
 */
public interface LEPhotoViewListener {
    void photoViewDidAddPhoto(LEPhotoView photoView);
}
