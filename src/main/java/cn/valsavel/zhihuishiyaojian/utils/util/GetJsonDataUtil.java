/*
 * Reads a named asset as UTF-8 text and returns it as one string.
 */
package cn.valsavel.zhihuishiyaojian.utils.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads a JSON file from the app's assets as text.
 */
public class GetJsonDataUtil {

    public String getJson(Context context, String fileName) {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open(fileName), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips the line breaks, so the result has none; JSON still parses
                // because whitespace between tokens is optional.
                sb.append(line);
            }
        } catch (IOException e) {
            // A missing or unreadable asset is logged, and the text read so far (possibly empty)
            // is returned instead of an exception.
            Log.e("GetJsonDataUtil", "cannot read asset " + fileName, e);
        }
        return sb.toString();
    }
}
