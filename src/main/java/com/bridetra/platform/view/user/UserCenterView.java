/*
 * Holds the helper app's version and download URL in static fields, a bind-pending flag, and a
 * remote service reference that a getter returns.
 */
package com.bridetra.platform.view.user;

import com.bridetra.game.helper.remote.aidl.IRemoteService;

/**
 * 账户页(不在本平台中)留给代金券列表的部分
 */
public class UserCenterView {

    public static String helperVersion = "";

    public static String helperDownloadUrl = "";

    public boolean pendingBind = false;

    private IRemoteService remoteService;

    public IRemoteService getRemoteService() {
        return remoteService;
    }
}
