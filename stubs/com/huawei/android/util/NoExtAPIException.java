/*
 * Stand-in for the system extension's exception (com.huawei.android.util.NoExtAPIException),
 * thrown where an extension API is missing.
 */
package com.huawei.android.util;

public class NoExtAPIException extends RuntimeException {
    public NoExtAPIException(String message) {
        super(message);
    }
}
