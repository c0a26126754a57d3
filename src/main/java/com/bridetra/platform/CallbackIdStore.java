/*
 * Maps game callbacks to int ids so an intent can carry a number and the receiving side can look
 * the object up again.
 */
package com.bridetra.platform;

import android.util.SparseArray;

/**
 * 游戏回调的登记处: 回调以编号随 intent 传递
 */
public class CallbackIdStore {

    private static final SparseArray<IDKSDKCallBack> callbacks = new SparseArray<IDKSDKCallBack>();

    private static int nextId = 1;

    public static synchronized int register(IDKSDKCallBack callback) {
        int id = nextId++;
        callbacks.put(id, callback);
        return id;
    }

    /**
     * SparseArray.get gives null for an id that was never registered.
     */
    public static synchronized IDKSDKCallBack get(int id) {
        return callbacks.get(id);
    }
}
