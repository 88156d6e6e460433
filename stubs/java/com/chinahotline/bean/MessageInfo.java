/*
 * Stand-in for the com.chinahotline SDK's message body (the SDK is served by no registry): the JSON
 * that travels as an XMPP message's body.
 */
package com.chinahotline.bean;

public class MessageInfo {

    private String msgId;
    private String msgContent;
    private String msgFileType;
    private String msgFileUrl;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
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
