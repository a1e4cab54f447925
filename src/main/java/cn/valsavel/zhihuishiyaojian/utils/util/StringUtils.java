package cn.valsavel.zhihuishiyaojian.utils.util;

/**
 * The project's own string helpers (blank checks and URL joining).
 */
public class StringUtils {

    /** True for null, "" and strings of whitespace only. */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    /** Joins a base and a path with exactly one '/' between them. */
    public static String formatUrl(String base, String path) {
        if (base == null) base = "";
        if (path == null) path = "";
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return base + "/" + path;
    }
}
