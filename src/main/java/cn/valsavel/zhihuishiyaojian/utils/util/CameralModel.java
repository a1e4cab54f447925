/*
 * Pairs a File with a Uri in two public, mutable fields and holds no logic.
 */
package cn.valsavel.zhihuishiyaojian.utils.util;

import android.net.Uri;

import java.io.File;

public class CameralModel {

    public File file;
    public Uri uri;


}
