/*
 * Singleton that builds the platform's alert and progress dialogs on the activity last passed to
 * setActivity, so set that before any show call. Two-button dialogs read leftButtonListener and
 * rightButtonListener only at click time, and showRetryDialog clears the right one. A single
 * progress dialog is kept for later dismissal.
 */
package com.bridetra.platform.ui.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.baidu.platformsdk.BDPlatformUser;
import com.bridetra.platform.util.PackageUtil;

/**
 * 平台页面的对话框: 需要登录, 安装助手, 进度, 提示, 重试, 两个按钮
 */
public class DialogManager {

    /** 左按钮 */
    public interface LeftButtonListener {
        void onClick();
    }

    /** 右按钮 */
    public interface RightButtonListener {
        void onClick();
    }

    private static final DialogManager instance = new DialogManager();

    public LeftButtonListener leftButtonListener;

    public RightButtonListener rightButtonListener;

    private Activity activity;

    private BDPlatformUser currentUser;

    private ProgressDialog progressDialog;

    public static DialogManager getInstance() {
        return instance;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setCurrentUser(BDPlatformUser user) {
        currentUser = user;
    }

    /** 会话失效, 需要登录(错误 1004) */
    public void showLoginDialog() {
        // The dialog is not cancelable, and its null listener means OK only dismisses.
        showTipDialog(false, "需要登录", "登录已失效, 请重新登录后再试", null);
    }

    /** 助手没有安装: 下载安装 */
    public void showInstallDialog(String message, final String url, String version) {
        new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton("安装", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button acts, passing the url to PackageUtil.download;
                        // cancel just dismisses.
                        PackageUtil.download(activity, url);
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
    }

    public void showProgressDialog(String message, boolean cancelable) {
        // Each call replaces the stored dialog, and dismissProgressDialog closes only the latest
        // one.
        progressDialog = ProgressDialog.show(activity, null, message, true, cancelable);
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Cleared so that a second dismiss call does nothing.
            progressDialog = null;
        }
    }

    public int getLeftButtonWidth() {
        return 0;
    }

    public int getRightButtonWidth() {
        return 0;
    }

    /** 按钮的点击交给此时的 leftButtonListener / rightButtonListener */
    public Dialog showTwoButtonDialog(String title, String message, String left, String right,
            int leftStyle, int leftWidth, int rightStyle, int rightWidth) {
        // The left label goes on the negative button and the right label on the positive one.
        return new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setNegativeButton(left, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (leftButtonListener != null) {
                            leftButtonListener.onClick();
                        }
                    }
                }).setPositiveButton(right, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (rightButtonListener != null) {
                            rightButtonListener.onClick();
                        }
                    }
                }).show();
    }

    /** 重试: 按钮交给 leftButtonListener */
    public void showRetryDialog(String title, String message, String button) {
        // Cancel is the right button. Clearing rightButtonListener after showing still takes
        // effect, because the listener is read on click. So cancel only dismisses, while the retry
        // button runs leftButtonListener.
        showTwoButtonDialog(title, message, button, activity.getString(android.R.string.cancel), 0, 0, 0, 0);
        rightButtonListener = null;
    }

    public void showTipDialog(boolean cancelable, String title, String message, DialogInterface.OnClickListener listener) {
        // A null listener leaves OK to dismiss only; when cancelable is false, back and outside
        // taps do not close the dialog.
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, listener).show();
    }
}
