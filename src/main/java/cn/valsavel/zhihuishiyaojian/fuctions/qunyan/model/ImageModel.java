/*
 * Describes one image by URL, numeric id, and local file path with a local flag.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.qunyan.model;

public class ImageModel {

    public String imageurl;
    public int imgId;
    public String localPath;    // 本地图片绝对路径
    public boolean isLocalImage;


}
