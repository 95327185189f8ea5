/*
 * Gives the log package's SdkLog a name in this package, adding nothing.
 */
package com.hpplay.sdk.source.utils;

public class SdkLog extends com.hpplay.sdk.source.log.SdkLog {
}
