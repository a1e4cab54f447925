/*
 * An xUtils database table whose primary key is the word itself, not an auto id, so each word has
 * at most one row, with its long timestamp.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.home.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "search_history")
public class SearchHistoryModel {
    @Column(name = "word", isId = true, autoGen = false)
    public String word;

    @Column(name = "time")
    public long timestamp;

}
