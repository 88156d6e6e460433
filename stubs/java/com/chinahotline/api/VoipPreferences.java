/*
 * Stand-in for the com.chinahotline SDK's account and call settings (the SDK is served by no
 * registry), held in memory for the life of VoipService.
 */
package com.chinahotline.api;

import java.util.ArrayList;
import java.util.List;

public class VoipPreferences {

    private static class Account {
        String domain;
        String expires;
    }

    private final List<Account> accounts = new ArrayList<Account>();
    private boolean videoEnabled;
    private boolean initiateVideoCall;

    public void addAccount(String domain) {
        Account account = new Account();
        account.domain = domain;
        accounts.add(account);
    }

    public void deleteAccount(int index) {
        accounts.remove(index);
    }

    public int getAccountCount() {
        return accounts.size();
    }

    /** 0 while an account exists, -1 otherwise. */
    public int getDefaultAccountIndex() {
        return accounts.isEmpty() ? -1 : 0;
    }

    public String getAccountDomain(int index) {
        return accounts.get(index).domain;
    }

    public void setExpires(int index, String expires) {
        accounts.get(index).expires = expires;
    }

    public String getExpires(int index) {
        return accounts.get(index).expires;
    }

    public void enableVideo(boolean enable) {
        videoEnabled = enable;
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    public void setInitiateVideoCall(boolean initiate) {
        initiateVideoCall = initiate;
    }

    public boolean shouldInitiateVideoCall() {
        return initiateVideoCall;
    }

    /** The stand-in has no camera: nothing to choose. */
    public void setFrontCamAsDefault(boolean frontCam) {
    }

    /** The stand-in receives no video requests: nothing to accept. */
    public void setAutomaticallyAcceptVideoRequests(boolean accept) {
    }
}
