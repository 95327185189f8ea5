// Stand-in for WifiUtils' failure reasons (com.thanosfisherman.wifiutils.wifiConnect), which no registry serves.
package com.thanosfisherman.wifiutils.wifiConnect;

/**
 * Fewer codes than the library's enum; only these two are ever reported here.
 */
public enum ConnectionErrorCode {
    /** The network could not be added, enabled or joined. */
    COULD_NOT_CONNECT,
    /** Not on the network when the timeout passed. */
    TIMEOUT_OCCURRED
}
