/*
 * Stand-in for the com.chinahotline SDK's stored chat row (the SDK is served by no registry): one
 * message of a private chat, received or sent.
 */
package com.chinahotline.bean;

public class ChatInfo {

    private String msgId;
    private String imNumber;
    private boolean send;
    private String msgContent;
    private String msgFileType;
    private String msgFileUrl;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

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

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public String getMsgFileType() {
        return msgFileType;
    }

    public void setMsgFileType(String msgFileType) {
        this.msgFileType = msgFileType;
    }

    public String getMsgFileUrl() {
        return msgFileUrl;
    }

    public void setMsgFileUrl(String msgFileUrl) {
        this.msgFileUrl = msgFileUrl;
    }
}
