/*
 * Callback fired by PublishCommentView when the server accepts a comment.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.mingchu.listener;

public interface PublishCommentListener {
    public void commentSuccess();
}
