/*
 * A static, process-wide lookup of bridges, filled and read by id.
 */
package bridge;

import java.util.HashMap;
import java.util.Map;

/**
 * The web bridges that native dialogs answer, by registry id.
 */
public class BridgeRegistry {

    public static final Map<String, WebBridge> bridges = new HashMap<>();
}
