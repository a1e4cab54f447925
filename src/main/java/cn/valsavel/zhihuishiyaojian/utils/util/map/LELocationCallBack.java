/*
 * Callback that receives a Baidu BDLocation result together with a message string.
 */
package cn.valsavel.zhihuishiyaojian.utils.util.map;

import com.baidu.location.BDLocation;

public interface LELocationCallBack {
    public abstract void didGetLocation(BDLocation bdLocation, String msg);
}
