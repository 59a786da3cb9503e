package params;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

public final class UrlParams {

    /** The URL's query parameters. */
    public static Bundle parse(String url) {
        Bundle params = new Bundle();
        Uri uri = Uri.parse(url);
        for (String name : uri.getQueryParameterNames()) {
            params.putString(name, uri.getQueryParameter(name));
        }
        return params;
    }

    /** Login succeeded when "_kgologin_success" is "1" or "true". */
    public static boolean isSuccess(Bundle params) {
        String success = params.getString("_kgologin_success");
        return "1".equals(success) || "true".equals(success);
    }

    /** The parameter's value; null when missing or empty. */
    public static String get(Bundle params, String key) {
        String value = params.getString(key);
        return TextUtils.isEmpty(value) ? null : value;
    }
}
