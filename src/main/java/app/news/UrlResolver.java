package app.news;

import android.text.TextUtils;

import com.cynefen.common.util.PrefUtils;

import model.VideoConfig;

public class UrlResolver {
    public static String baseUrl;

    public static String getBaseUrl() {

        // Resolved once from the stored config and cached; while no config is stored yet, the empty
        // string is returned without caching, so the config loaded at start is picked up.
        if (baseUrl == null) {
            VideoConfig config = PrefUtils.getObject("configure_key", VideoConfig.class, null);

            if (config != null && !TextUtils.isEmpty(config.getVideoBaseUrl())) {
                baseUrl = config.getVideoBaseUrl();
            } else {
                return "";
            }
        }

        return baseUrl;
    }

    /**
     * 将相对路径补全为绝对地址
     *
     * @param src 原始地址
     * @return 绝对地址，src 为空时返回空串
     */
    public static String resolveUrl(String src) {
        if (TextUtils.isEmpty(src)) {
            src = "";
        } else if (!(src.startsWith("http") || src.startsWith("https"))) {
            if (TextUtils.isEmpty(getBaseUrl())) {
                src = String.format("http://video.example/%s", src);
            } else {
                src = getBaseUrl() + "/" + src;
            }
        }
        return src;
    }


    /**
     * 将相对路径补全为绝对地址
     *
     * @param src 原始地址
     * @return 绝对地址，src 为空时返回空串
     */
    public static String resolveRelativeUrl(String src) {
        if (TextUtils.isEmpty(src)) {
            src = "";
        } else if (!(src.startsWith("http") || src.startsWith("https"))) {

            if (TextUtils.isEmpty(getBaseUrl())) {
                src = String.format("http://video.example/%s", src);
            } else {
                src = getBaseUrl() + "/" + src;
            }
        }
        return src;
    }
}
