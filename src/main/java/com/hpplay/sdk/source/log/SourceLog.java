/*
 * Only renames HpplayLog; each method comes from it unchanged.
 */
package com.hpplay.sdk.source.log;

public class SourceLog extends HpplayLog {
}
