package cn.valsavel.zhihuishiyaojian.utils.http.entity;

/**
 * The envelope of every server reply. data is left untyped: fastjson fills it with a JSONObject,
 * a JSONArray or a boxed number, which callers cast or convert with a JSON round trip.
 */
public class ResultBean {
    public boolean success;
    public String msg;
    public Object data;
    public int totalPages;
    public int pageNum;
    public int pageSize;

    public ResultBean() {
    }

    public ResultBean(boolean success, String msg) {
        this.success = success;
        this.msg = msg;
    }
}
