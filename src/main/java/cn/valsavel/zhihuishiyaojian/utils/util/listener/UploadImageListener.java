/*
 * Callbacks for an image upload: a start notice, a ResultBean on success, or a Throwable on
 * failure.
 */
package cn.valsavel.zhihuishiyaojian.utils.util.listener;

import cn.valsavel.zhihuishiyaojian.utils.http.entity.ResultBean;

/**
 * des:  上传图片回调
 */
public interface UploadImageListener {

    void onStart();

    void onSuccess(ResultBean result);

    void onError(Throwable e);
}
