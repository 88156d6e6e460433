/*
 * Stand-in for the com.chinahotline SDK's codec description (the SDK is served by no registry):
 * a MIME name and the flag the engine keeps for it.
 */
package com.chinahotline.core;

public class PayloadType {

    private final String mime;
    boolean enabled = true;

    PayloadType(String mime) {
        this.mime = mime;
    }

    public String getMime() {
        return mime;
    }
}
