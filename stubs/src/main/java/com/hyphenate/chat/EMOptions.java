/*
 * Stand-in for the Hyphenate IM client (com.hyphenate), not the real SDK: the members that the
 * app's code calls, backed by the in-process IM replacement server (stubs im.ImServer).
 */
package com.hyphenate.chat;

/** Client settings; the server addresses are kept but the client reaches the in-process IM server. */
public class EMOptions {
    private String appKey, fcmNumber, restServer, imServer;
    private int imPort;
    private boolean useFcm, requireAck = true, requireDeliveryAck, httpsOnly, autoTransfer = true,
            autoDownloadThumbnail = true, autoLogin = true;

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setFCMNumber(String fcmNumber) {
        this.fcmNumber = fcmNumber;
    }

    public void setUseFCM(boolean useFcm) {
        this.useFcm = useFcm;
    }

    public void setRestServer(String restServer) {
        this.restServer = restServer;
    }

    public void setIMServer(String imServer) {
        this.imServer = imServer;
    }

    public void setImPort(int imPort) {
        this.imPort = imPort;
    }

    public void setRequireAck(boolean requireAck) {
        this.requireAck = requireAck;
    }

    public void setRequireDeliveryAck(boolean requireDeliveryAck) {
        this.requireDeliveryAck = requireDeliveryAck;
    }

    public void setUsingHttpsOnly(boolean httpsOnly) {
        this.httpsOnly = httpsOnly;
    }

    public void setAutoTransferMessageAttachments(boolean autoTransfer) {
        this.autoTransfer = autoTransfer;
    }

    public void setAutoDownloadThumbnail(boolean autoDownloadThumbnail) {
        this.autoDownloadThumbnail = autoDownloadThumbnail;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public boolean getAutoLogin() {
        return autoLogin;
    }
}
