/*
 * Immutable value that becomes a single JavaScript statement for the page to run.
 */
package bridge;

import org.json.JSONObject;

/**
 * A result for the page: the JavaScript callback id it answers, the result object and a status.
 */
public class BridgeResult {

    private final int statusCallback;
    private final JSONObject result;
    private final int status;

    public BridgeResult(int statusCallback, JSONObject result, int status) {
        this.statusCallback = statusCallback;
        this.result = result;
        this.status = status;
    }

    /** The page's call, e.g. bridgeCallback(7, {"button":1}, 4); */
    public final String toJavaScript() {
        // The result is placed in via JSONObject.toString, so it appears as a JSON literal. A null
        // result becomes the word null.
        return "bridgeCallback(" + statusCallback + ", " + result + ", " + status + ");";
    }
}
