/*
 * Stand-in for the SIP engine of the com.chinahotline SDK, which no registry serves. It sends no
 * SIP traffic: it keeps its codec list with each codec's enabled flag, reports registration states
 * to its listener, and records the account, the outgoing call, the presence and the keep-alive
 * flag, so that the app's code runs against it.
 */
package com.chinahotline.core;

public class ChinahotlineCore {

    public enum RegistrationState {
        RegistrationNone, RegistrationProgress, RegistrationOk, RegistrationCleared, RegistrationFailed
    }

    public interface RegistrationListener {
        void registrationStateChanged(RegistrationState state);
    }

    private final RegistrationListener listener;
    private final PayloadType[] audioCodecs = {new PayloadType("PCMU"), new PayloadType("PCMA"),
            new PayloadType("G729"), new PayloadType("GSM"), new PayloadType("speex"), new PayloadType("opus")};
    private final PayloadType[] videoCodecs = {new PayloadType("VP8"), new PayloadType("H264"),
            new PayloadType("MP4V-ES")};
    private String user;
    private String password;
    private String host;
    private int port;
    private String identity;
    private String callAddress;
    private boolean callVideo;
    private boolean keepAlive;
    private boolean online;

    /** The stand-in always starts; the real engine throws here when it cannot. */
    public ChinahotlineCore(RegistrationListener listener) throws ChinahotlineCoreException {
        this.listener = listener;
    }

    public PayloadType[] getAudioCodecs() {
        return audioCodecs;
    }

    public PayloadType[] getVideoCodecs() {
        return videoCodecs;
    }

    public void enablePayloadType(PayloadType pt, boolean enable) throws ChinahotlineCoreException {
        if (!contains(audioCodecs, pt) && !contains(videoCodecs, pt)) {
            throw new ChinahotlineCoreException("unknown payload type " + pt.getMime());
        }
        pt.enabled = enable;
    }

    public boolean isPayloadTypeEnabled(PayloadType pt) {
        return pt.enabled;
    }

    private static boolean contains(PayloadType[] codecs, PayloadType pt) {
        for (PayloadType codec : codecs) {
            if (codec == pt) {
                return true;
            }
        }
        return false;
    }

    /** Registers user@host:port: RegistrationProgress, then RegistrationOk, or RegistrationFailed for an empty user or host. */
    public void register(String user, String password, String host, int port) {
        this.user = user;
        this.password = password;
        this.host = host;
        this.port = port;
        identity = null;
        listener.registrationStateChanged(RegistrationState.RegistrationProgress);
        if (user == null || user.isEmpty() || host == null || host.isEmpty()) {
            listener.registrationStateChanged(RegistrationState.RegistrationFailed);
            return;
        }
        identity = "sip:" + user + "@" + host + ":" + port;
        listener.registrationStateChanged(RegistrationState.RegistrationOk);
    }

    public void unregister() {
        user = null;
        if (identity != null) {
            identity = null;
            listener.registrationStateChanged(RegistrationState.RegistrationCleared);
        }
    }

    /** The registered identity, sip:user@host:port, or null. */
    public String getRegisteredIdentity() {
        return identity;
    }

    public void refreshRegisters() {
        if (user != null) {
            register(user, password, host, port);
        }
    }

    public void invite(String address, boolean video) {
        callAddress = address;
        callVideo = video;
    }

    public String getCallAddress() {
        return callAddress;
    }

    public boolean isCallVideoEnabled() {
        return callVideo;
    }

    public void enableKeepAlive(boolean enable) {
        keepAlive = enable;
    }

    public boolean isKeepAliveEnabled() {
        return keepAlive;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isOnline() {
        return online;
    }
}
