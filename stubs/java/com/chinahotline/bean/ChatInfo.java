/*
 * Stand-in for the com.chinahotline SDK's stored chat row (the SDK is served by no registry): one
 * message of a private chat with imNumber, received or sent.
 */
package com.chinahotline.bean;

public class ChatInfo extends MessageInfo {

    private String imNumber;
    private boolean send;

    public String getImNumber() {
        return imNumber;
    }

    public void setImNumber(String imNumber) {
        this.imNumber = imNumber;
    }

    public boolean isSend() {
        return send;
    }

    public void setSend(boolean send) {
        this.send = send;
    }
}
