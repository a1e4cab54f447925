/*
 * Holds app-wide values: backend base addresses, page addresses built from them, string keys and
 * action names, a page size, a user-type enum and one mutable login flag.
 */
package cn.valsavel.zhihuishiyaojian.utils.util;

public class Constants {
    public static final String URL_GLOBAL = "http://backend.example:8440/syjapp/";
    public static final String URL_IMAGE_GLOBAL = "http://backend.example:8440/uploadfiles/";

    public static final String URL_H5_GLOBAL = "http://backend.example:8440/mobile/";

    /**
     * Concatenated from URL_H5_GLOBAL when the class is initialized; the trailing ? lets a query
     * string be appended directly.
     */
    public static final String URL_H5_SPYX_DETAIL = URL_H5_GLOBAL + "index.html#/category/detail?";
    public static final String URL_H5_SPYX_HOME = URL_H5_GLOBAL + "index.html#/category";

    /**
     * Written as full literals rather than built from URL_H5_GLOBAL, so changing the host means
     * editing these too.
     */
    public static final String URL_H5_EVALUATION_ANSWER = "http://backend.example:8440/gwcp";
    public static final String URL_H5_EVALUATION_RESULT = "http://backend.example:8440/gwcp/result.html";

    public static final String logTag = "gj_app";
    public static final String qyHomeNotification = "qunyan_f";
    /**
     * The only non-final field here, so it is mutable state shared across the whole process.
     */
    public static boolean IS_LOGIN = false;
    /**
     * If ordinal() values are used, reordering these constants changes them.
     */
    public enum USER_TYPE{
        USER_NORMAL,
        USER_QUXIAN_JIANGUANSUO,
        USER_QUXIAN_XIEGUANYUAN,
        USER_SHIQU_GUANLIYUAN,
        USER_QUXIAN_GUANLIYUAN
    }

    public static final String refreshAction     = "refreshAction";
    public static final String protocolPop       = "protocolPop";
    public static final String logoutAction     = "log_out_action";
    public static final String broadcastLogOut         = "broadcast_log_out";
    public static final int PAGE_SIZE = 20;
    public static final String SAVE_USER_KEY    = "newenergy_user";

    public static final String LOGIN_INFO        = "newenergy_login_fin";

    public static final String NOTIFICATION_ADD_CLIENT  = "cn.valsavel.add.client";
    public static final String PROJECT_CHANGE_NOTIFICATION  = "cn.valsavel.project.change";


}
