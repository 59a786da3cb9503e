package links;

import android.content.Intent;
import android.net.Uri;

import urls.ModuleLink;

public final class IntentLinks {

    /** The intent's data URI as a link, or null when it has none. */
    public static ModuleLink fromIntent(Intent intent) {
        Uri data = intent.getData();
        return data == null ? null : new ModuleLink(data);
    }
}
