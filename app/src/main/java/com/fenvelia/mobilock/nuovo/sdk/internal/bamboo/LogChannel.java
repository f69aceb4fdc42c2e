/*
 * The channels a log call can target, which the file and push trees check.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.bamboo;

public enum LogChannel {
    CONSOLE,
    FILE,
    PUSH,
    ANY
}
