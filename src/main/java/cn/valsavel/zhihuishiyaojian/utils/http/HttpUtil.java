/*
 * Builds xUtils RequestParams for four kinds of call: a query-string GET, a JSON-body POST, a
 * form-field login and a multipart upload. All of them go out through send. newParams resolves the
 * URL, sets the timeouts with no retries, and adds the stored bearer token except for login. send
 * calls the listener's onStart, then turns each outcome into a ResultBean: a reply goes through
 * parse, an error through failure, and a cancel becomes a fixed message. Every outcome is handed
 * over by deliver.
 */
package cn.valsavel.zhihuishiyaojian.utils.http;

import android.content.Context;
import android.util.Log;

import cn.valsavel.zhihuishiyaojian.fuctions.login.entity.TokenBean;
import cn.valsavel.zhihuishiyaojian.utils.http.entity.ResultBean;
import cn.valsavel.zhihuishiyaojian.utils.util.Constants;
import cn.valsavel.zhihuishiyaojian.utils.util.MyUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializeFilter;
import com.alibaba.fastjson.serializer.ValueFilter;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The app's HTTP layer on xUtils. Paths are relative to Constants.URL_GLOBAL (with or without a
 * leading '/'); a full http(s) URL is used as it is. Every request carries the stored access
 * token, and every reply (or failure) reaches MyHttpListener.onRes on the main thread.
 */
public class HttpUtil {

    private static final String TAG = "HttpUtil";
    /**
     * Keeps one instance for the whole app. It holds only the application context, so an Activity
     * passed to getInstance is not kept alive by this static field.
     */
    private static HttpUtil instance;
    private Context mContext;

    private HttpUtil(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Synchronized, so concurrent first calls create a single instance. Later calls ignore their
     * context argument.
     */
    public static synchronized HttpUtil getInstance(Context context) {
        if (instance == null) {
            instance = new HttpUtil(context);
        }
        return instance;
    }

    public void get(String path, Map<String, Object> params, MyHttpListener listener) {
        get(path, null, params, listener);
    }

    /** GET: each param goes into the query string as its toString(); null values are left out. */
    public void get(String path, Map<String, String> headers, Map<String, Object> params, MyHttpListener listener) {
        RequestParams rp = newParams(path, headers, true);
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                // A null value is left out rather than sent as the text "null".
                if (e.getValue() != null) {
                    rp.addQueryStringParameter(e.getKey(), e.getValue().toString());
                }
            }
        }
        send(HttpMethod.GET, rp, listener);
    }

    public void post(String path, Map<String, Object> params, MyHttpListener listener) {
        post(path, null, params, listener);
    }

    /** POST: the params (which may hold lists and models) are sent as one JSON body. */
    public void post(String path, Map<String, String> headers, Map<String, Object> params, MyHttpListener listener) {
        RequestParams rp = newParams(path, headers, true);
        rp.setAsJsonContent(true);
        // Null params become an empty JSON object. TEXT_AS_STRING lets a value such as an
        // EditText's Editable be put straight into the map.
        rp.setBodyContent(JSON.toJSONString(params == null ? new HashMap<String, Object>() : params,
                new SerializeFilter[]{TEXT_AS_STRING}));
        send(HttpMethod.POST, rp, listener);
    }

    /** Log in: the credentials go as form fields, without a token. */
    public void login(String path, Map<String, Object> params, MyHttpListener listener) {
        // withToken is false here, so no Authorization header is sent.
        RequestParams rp = newParams(path, null, false);
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                if (e.getValue() != null) {
                    rp.addBodyParameter(e.getKey(), e.getValue().toString());
                }
            }
        }
        send(HttpMethod.POST, rp, listener);
    }

    /** Uploads one file as multipart field "file". */
    public void upload(String path, File file, MyHttpListener listener) {
        RequestParams rp = newParams(path, null, true);
        // The token is still attached, and the file goes as a multipart part rather than in a JSON
        // body.
        rp.setMultipart(true);
        rp.addBodyParameter("file", file);
        send(HttpMethod.POST, rp, listener);
    }

    public static String buildUrl(String path) {
        // A null path gives URL_GLOBAL on its own.
        if (path == null) {
            path = "";
        }
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        // Strips every leading slash, so "//api/x" becomes URL_GLOBAL + "api/x". No separator is
        // added between the two.
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return Constants.URL_GLOBAL + path;
    }

    /** Editable and other CharSequence values are sent as their text. */
    private static final ValueFilter TEXT_AS_STRING = new ValueFilter() {
        @Override
        public Object process(Object object, String name, Object value) {
            // A String passes through unchanged, other CharSequence values such as StringBuilder
            // or Editable become Strings, and everything else is left as it is.
            return value instanceof CharSequence && !(value instanceof String) ? value.toString() : value;
        }
    };

    private RequestParams newParams(String path, Map<String, String> headers, boolean withToken) {
        RequestParams rp = new RequestParams(buildUrl(path));
        // With no retries, a failed POST is never sent twice. Timeouts are in milliseconds: 15 s
        // to connect and 30 s to read.
        rp.setMaxRetryCount(0);
        rp.setConnectTimeout(15000);
        rp.setReadTimeout(30000);
        if (withToken) {
            TokenBean token = MyUtil.getTokenBeanInDb();
            // A missing or empty token only leaves the header out; the request is still sent.
            if (token != null && token.access_token != null && token.access_token.length() > 0) {
                rp.setHeader("Authorization", "Bearer " + token.access_token);
            }
        }
        // Caller headers are set after the token, so a caller's own "Authorization" header takes
        // its place.
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                rp.setHeader(h.getKey(), h.getValue());
            }
        }
        return rp;
    }

    private void send(HttpMethod method, final RequestParams rp, final MyHttpListener listener) {
        // Runs before the request starts, which is where MyHttpListener shows its loading
        // indicator.
        if (listener != null) {
            listener.onStart();
        }
        x.http().request(method, rp, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A successful reply whose body cannot be read still arrives as success=false.
                deliver(listener, parse(result));
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (isOnCallback) {
                    // The listener itself threw; xUtils reports (and in debug rethrows) it, so it
                    // is not delivered a second time.
                    Log.e(TAG, "listener failed for " + rp.getUri(), ex);
                    return;
                }
                // Covers network errors, timeouts and non-2xx statuses.
                Log.w(TAG, "request failed: " + rp.getUri(), ex);
                deliver(listener, failure(ex));
            }

            @Override
            public void onCancelled(CancelledException cex) {
                // A cancelled request is delivered as a failure, so the loading indicator is still
                // dismissed.
                deliver(listener, new ResultBean(false, "请求已取消"));
            }

            // Left empty because every outcome has already been delivered by the callbacks above.
            @Override
            public void onFinished() {
            }
        });
    }

    private static void deliver(MyHttpListener listener, ResultBean bean) {
        if (listener != null) {
            listener.deliver(bean);
        }
    }

    /**
     * A body that fastjson reads as null, such as an empty one, or that throws, gets the fixed
     * parse-failure message.
     */
    private static ResultBean parse(String body) {
        try {
            ResultBean bean = JSON.parseObject(body, ResultBean.class);
            if (bean != null) {
                return bean;
            }
        } catch (Exception e) {
            Log.w(TAG, "unreadable reply: " + body, e);
        }
        return new ResultBean(false, "数据解析失败");
    }

    private static ResultBean failure(Throwable ex) {
        if (ex instanceof HttpException) {
            HttpException he = (HttpException) ex;
            String body = he.getResult();
            // An error body that looks like JSON is parsed for the server's msg, and success is
            // forced to false. For example, a 401 with a msg keeps that msg, while one without it
            // gets "服务器错误(401)".
            if (body != null && body.trim().startsWith("{")) {
                ResultBean bean = parse(body);
                bean.success = false;
                if (bean.msg == null || bean.msg.length() == 0) {
                    bean.msg = "服务器错误(" + he.getCode() + ")";
                }
                return bean;
            }
            return new ResultBean(false, "服务器错误(" + he.getCode() + ")");
        }
        // Anything other than an HTTP status error, such as no connection or a timeout, gets the
        // generic network message.
        return new ResultBean(false, "网络连接失败，请检查网络");
    }
}
