/*
 * Adds nothing: every method is HpplayLog's, reached under this name.
 */
package com.hpplay.sdk.source.log;

public class SdkLog extends HpplayLog {
}
