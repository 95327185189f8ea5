// Stand-in for FastBle's error (com.clj.fastble.exception.BleException), which no registry serves.
package com.clj.fastble.exception;

/**
 * Concrete in this stub; FastBle's BleException is abstract, with subclasses such as
 * TimeoutException and GattException.
 */
public class BleException extends Exception {
    public static final int ERROR_CODE_TIMEOUT = 100;
    public static final int ERROR_CODE_GATT = 101;
    public static final int ERROR_CODE_OTHER = 102;

    private final int mCode;

    public BleException(int code, String description) {
        super(description);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }

    public String getDescription() {
        return getMessage();
    }
}
