/*
 * Serializable holder for one news item: title, body, attachment and thumbnail fields, click
 * count, source, and publish date held in two string fields.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.home.entity;

import java.io.Serializable;

public class NewsEntity implements Serializable{
    public int id;
    public String title;//标题
    public String content;
    public String file;
    public String thumbnailName;
    public String vedio;
    public int clicktimes;//点击率
    public int thumbnail;
    public String infoResource;//信息来源
    public String publishDate;//发布时间
    public String publishDateStr;//发布时间
}
