/*
 * On entry, opens the system package installer for the APK at apkPath; if the file is missing, it
 * only logs a warning and skips the installation. Each onResume posts SL_INSTALL_APK_UI_FAILED,
 * which showDialog turns into a non-cancelable confirm dialog whose positive button posts SL_EXIT.
 * handle never consumes a message.
 */
package proj.entry;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.File;

import proj.core.State;
import proj.debug.Logger;
import proj.ui.ConfirmDialog;
import proj.util.I18n;

public class InstallAPKState implements Constant, State {

    private Activity context;

    private Logger logger;

    private Handler handler;

    private String apkPath;

    public InstallAPKState(Activity context, String apkPath, Handler handler,
            Logger logger) {
        this.context = context;
        this.logger = logger;
        this.apkPath = apkPath;
        this.handler = handler;
    }

    private void resetStates() {
        // reset assets copy state
        AssetsHelper.getInstance().setAssetsCopied(false);
    }

    @Override
    public void onEntry() {
        File apkfile = new File(apkPath);

        logger.debug("start install apk:" + apkfile.getAbsolutePath());

        if (!apkfile.exists()) {
            logger.warn("do not exist apk:" + apkfile.getAbsolutePath()
                    + ",skip installation");
        } else {
            // Runs only when the APK exists, just before the installer intent is started.
            resetStates();

            Intent i = new Intent(Intent.ACTION_VIEW);

            // The new-task flag lets the installer activity start in its own task.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // A file URI for the APK path, paired with the package-archive MIME type, makes
            // ACTION_VIEW resolve to the package installer.
            i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                    "application/vnd.android.package-archive");

            context.startActivity(i);

            logger.debug("finish install apk:" + apkfile.getAbsolutePath());
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {
        // Runs on every resume, regardless of whether the installer was ever launched.
        handler.sendEmptyMessage(SL_INSTALL_APK_UI_FAILED);
    }

    @Override
    public void onExit() {

    }

    @Override
    public boolean handle(Message msg) {
        return false;
    }

    @Override
    public Dialog showDialog(int id) {
        Dialog ret = null;

        switch (id) {
            // This is the only dialog id built here; any other id returns null.
            case SL_INSTALL_APK_UI_FAILED:
                ConfirmDialog confirmDialog = new ConfirmDialog(context) {
                    @Override
                    public boolean onClickPositive() {
                        handler.sendEmptyMessage(SL_EXIT);
                        return true;
                    }

                    @Override
                    public boolean onClickNegative() {
                        return true;
                    }
                };
                confirmDialog.setPositiveString(I18n
                        .get("confirm_dialog_positive"));
                confirmDialog
                        .setTitle(I18n
                                .get("confirm_dialog_title_install_apk_title"));
                confirmDialog.setMessage(I18n
                        .get("confirm_dialog_title_install_apk_failed"));
                confirmDialog.setCancelable(false);
                ret = confirmDialog.create();
                break;
            default:
                break;
        }

        return ret;
    }
}
