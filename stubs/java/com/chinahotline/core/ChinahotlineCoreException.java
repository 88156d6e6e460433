/*
 * Stand-in for the com.chinahotline SDK's engine exception (the SDK is served by no registry).
 */
package com.chinahotline.core;

public class ChinahotlineCoreException extends Exception {

    public ChinahotlineCoreException(String message) {
        super(message);
    }
}
