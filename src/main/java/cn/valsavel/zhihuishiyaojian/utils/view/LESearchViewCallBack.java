/*
 * Receives the Enter-key query text and every focus change of the search field.
 */
package cn.valsavel.zhihuishiyaojian.utils.view;

public interface LESearchViewCallBack {
    void searchAciton(String search);
    void searchFocusChanged(boolean isFoucs);
}
