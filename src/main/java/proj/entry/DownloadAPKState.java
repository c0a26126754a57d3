/*
 * Offers a newer APK, downloads it into a temporary file that can be resumed, and renames the
 * finished file before asking for it to be installed. onEntry posts the prompt code. showDialog
 * turns each message code into UI. Accepting the prompt builds a DownloadEntity, then either
 * completes at once or passes a DownloadStreamProcessor and a DownloadCallback to
 * RetryBrokenHttpConnector. Both report back by posting showDialog's message codes. They share
 * entity, runnable (cleared by onExit to stop the read loop) and confirmDialog (while non-null,
 * the callback posts no further failure codes).
 */
package proj.entry;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import proj.core.GameApplication;
import proj.core.State;
import proj.debug.Logger;
import proj.exception.NotEnoughSpaceException;
import proj.net.BaseStreamProcessor;
import proj.net.Callback;
import proj.net.DownloadEntity;
import proj.net.RetryBrokenHttpConnector;
import proj.syjt.ResUpdateView;
import proj.ui.ConfirmDialog;
import proj.util.I18n;
import proj.util.Util;

/**
 * download new apk state
 */
public class DownloadAPKState implements State, Constant {

    private Logger logger = null;
    private Activity context = null;
    private Handler handler = null;
    private GameApplication application = null;
    /**
     * Cleared by onExit. The read loop checks it after every read, and volatile makes the change
     * visible to whichever thread runs that loop.
     */
    private volatile boolean runnable = false;
    private ConfirmDialog confirmDialog = null;
    private String url = null;
    private DownloadEntity entity = null;
    private int newestVersion = 0;

    private int progress = 0;
    /**
     * Zero-length array used only as a monitor, held by onExit while it dismisses and clears
     * progressDialog.
     */
    private byte[] progressLock = new byte[0];
    private ProgressDialog progressDialog = null;

    /**
     * The cast requires the Activity's application to be a GameApplication, otherwise construction
     * throws ClassCastException.
     */
    public DownloadAPKState(Activity context, int newestVersion, String url, Handler handler, Logger logger) {
        this.context = context;
        this.handler = handler;
        this.logger = logger;
        this.application = (GameApplication) context.getApplication();
        this.runnable = true;
        this.progressDialog = null;
        this.url = url;
        this.entity = null;
        this.newestVersion = newestVersion;
        this.confirmDialog = null;
    }

    @Override
    public void onEntry() {
        this.handler.sendEmptyMessage(SL_DOWNLOAD_APK_UI_TIP);
    }

    @Override
    public void onExit() {
        // The dialog is dismissed under the lock, then runnable is cleared, so a running download
        // stops after its current read.
        synchronized (progressLock) {
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
                this.progressDialog = null;
            }
        }
        this.runnable = false;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public Dialog showDialog(int type) {
        // Stays null for the progress codes and unknown codes, so only the confirm cases return a
        // dialog.
        AlertDialog dialog = null;
        switch (type) {
            // ask whether to download the new apk
            case SL_DOWNLOAD_APK_UI_TIP :
                confirmDialog = new ConfirmDialog(this.context) {
                	
                    @Override
                    public boolean onClickPositive() {
                        confirmDialog = null;
                        DownloadCallback callback = new DownloadCallback();
                        // The UPDATE_DIR template receives the game path and the new version
                        // number, so each version downloads into its own folder.
                        String dirname = application.getString("UPDATE_DIR", GameApplication.getGamePath(), String.valueOf(newestVersion));
                        // Takes the last segment of the URL; for example, ".../game.apk" gives
                        // "game.apk".
                        String filename = new File(url).getName();
                        // The result is ignored; if the folder cannot be made, opening the temp
                        // file fails later and IO_FAILED is posted.
                        new File(dirname).mkdirs();
                        entity = new DownloadEntity(url, dirname, filename);
                        // A complete earlier download skips the network and goes straight to the
                        // install message.
                        if (entity.isAlreadyDownloaded()) {
                            logger.debug(entity.getRealName() + " already downloaded(" + entity.getFullSize()
                                    + "), skip it!");
                            callback.doCompleted();
                        } else {
                            if (entity.isDownloading()) {
                                // Starts the entity's count from the bytes already in the temp
                                // file, so the transfer continues rather than restarts.
                                entity.addDownloadedSize(new File(entity.getTempPath()).length(), true);
                                logger.debug(entity.getRealName() + " is downloading(" + entity.getDownloadedSize()
                                        + "), continue it!");
                            }
                            DownloadStreamProcessor processor = new DownloadStreamProcessor();
                            processor.setLogger(logger);
                            RetryBrokenHttpConnector.connect(entity, processor, callback);
                        }
                        return true;
                    }
                    @Override
                    public boolean onClickNegative() {
                        return true;
                    }
                };
                confirmDialog.setPositiveString(I18n.get("confirm_dialog_positive"));
                confirmDialog.setTitle(I18n.get("confirm_dialog_title_update_apk"));
                confirmDialog.setMessage(I18n.get("confirm_dialog_content_update_apk"));
                // Not cancelable, so the user must answer with a button.
                confirmDialog.setCancelable(false);
                dialog = confirmDialog.create();
                break;
            // download set up, show the progress view
            case SL_DOWNLOAD_APK_UI_PROGRESS :
				// No dialog here; progress is drawn by ResUpdateView from its static fields.
				ResUpdateView.setState(ResUpdateView.STATE_READY);
				ResUpdateView.noticString = I18n.get("progress_dialog_title_download_apk",String.valueOf(this.newestVersion));
				ResUpdateView.updateBarString =I18n.get("progress_dialog_content_download", "", "","");
                break;
            // download failed (io or network)
            case SL_DOWNLOAD_APK_UI_IO_FAILED :
            case SL_DISCONNECTED :
            case SL_DOWNLOAD_APK_UI_CONNECT_FAILED :
                // Stops the download before the error dialog appears. Assigning confirmDialog
                // below also silences DownloadCallback's failure posts while the dialog is open.
                this.onExit();
                confirmDialog = new ConfirmDialog(this.context) {

                    @Override
                    public boolean onClickPositive() {
                        confirmDialog = null;
                        handler.sendEmptyMessage(SL_EXIT);
                        return true;
                    }
                    @Override
                    public boolean onClickNegative() {
                        return true;
                    }
                };
                confirmDialog.setPositiveString(I18n.get("confirm_dialog_positive"));
                confirmDialog.setTitle(I18n.get("confirm_dialog_title_failed"));
                // IO_FAILED gets the storage text; SL_DISCONNECTED and CONNECT_FAILED share the
                // network text.
                if (type == SL_DOWNLOAD_APK_UI_IO_FAILED) {
                    confirmDialog.setMessage(I18n.get("confirm_dialog_content_failed_io"));
                } else {
                    confirmDialog.setMessage(I18n.get("confirm_dialog_content_failed_network"));
                }
                confirmDialog.setCancelable(false);
                dialog = confirmDialog.create();
                break;
            // not enough space for the apk
            case SL_DOWNLOAD_APK_UI_IO_INSUFFICIENT :
                // Same shutdown as the failure cases, so the loop stops before the space warning
                // is shown.
                this.onExit();
                confirmDialog = new ConfirmDialog(this.context) {

                    @Override
                    public boolean onClickPositive() {
                        confirmDialog = null;
                        handler.sendEmptyMessage(SL_EXIT);
                        return true;
                    }
                    @Override
                    public boolean onClickNegative() {
                        return true;
                    }
                };
                confirmDialog.setPositiveString(I18n.get("confirm_dialog_positive"));
                confirmDialog.setTitle(I18n.get("confirm_dialog_title_failed"));
                confirmDialog.setMessage(I18n.get("confirm_dialog_content_failed_io_insufficient"));
                confirmDialog.setCancelable(false);
                dialog = confirmDialog.create();
                break;
            // download progress changed
			case SL_DOWNLOAD_APK_UI_UPDATE_PROGRESS :
				ResUpdateView.setState(ResUpdateView.STATE_RUN);
				// The percentage is read from entity, not from the "progress" value in the message
				// bundle.
				ResUpdateView.updateLoading(entity);
				break;
            default :
                this.logger.warn("Unknown show dialog(" + type + ")");
                break;
        }
        return dialog;
    }

    @Override
    public boolean handle(Message msg) {
        // Consumes no messages; all work goes through showDialog codes.
        return false;
    }

    /**
     * Any existing APK at the real path is deleted first so the rename has a free target; delete's
     * result is ignored and only a failed rename returns false.
     */
    private boolean rename() {
        File tmp = new File(this.entity.getTempPath());
        File real = new File(this.entity.getRealPath());
        if (real.exists()) {
            real.delete();
        }
        if (!tmp.renameTo(real)) {
            this.logger.error("rename apk from:" + this.entity.getTempName() + " to:" + this.entity.getRealName()
                    + " failed");
            return false;
        }
        this.logger.debug("rename apk from:" + this.entity.getTempName() + " to:" + this.entity.getRealName());
        return true;
    }

    class DownloadCallback implements Callback {

        /**
         * Lets only the first of doInsufficient and doFailed post a message; doTimeout is not
         * guarded by it.
         */
        private boolean failed = false;

        @Override
        public void doSetup() {
            handler.sendEmptyMessage(SL_DOWNLOAD_APK_UI_PROGRESS);
        }
        @Override
        public void doTimeout() {
            // Posts only when no confirm dialog is already open.
            if (confirmDialog == null) {
                handler.sendEmptyMessage(SL_DOWNLOAD_APK_UI_CONNECT_FAILED);
            }
        }
        @Override
        public void doInsufficient() {
            if (this.failed) {
                return;
            }
            this.failed = true;
            if (confirmDialog == null) {
                handler.sendEmptyMessage(SL_DOWNLOAD_APK_UI_IO_INSUFFICIENT);
            }
        }
        @Override
        public void doFailed() {
            if (this.failed) {
                return;
            }
            this.failed = true;
            if (confirmDialog == null) {
                handler.sendEmptyMessage(SL_DOWNLOAD_APK_UI_IO_FAILED);
            }
        }
        @Override
        public void doRunning(int progress) {
            // The percentage travels in the bundle under "progress".
            Message msg = handler.obtainMessage(SL_DOWNLOAD_APK_UI_UPDATE_PROGRESS);
            Bundle bunder = new Bundle();
            bunder.putInt("progress", progress);
            msg.setData(bunder);
            handler.sendMessage(msg);
        }
        @Override
        public void doCompleted() {
            // Used both after a fresh download and when the APK was already present; it carries
            // the real path.
            Message msg = handler.obtainMessage(SL_INSTALL_APK);
            Bundle bundle = new Bundle();
            bundle.putString("apk_path", entity.getRealPath());
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    class DownloadStreamProcessor extends BaseStreamProcessor {

        /**
         * Bytes copied per read.
         */
        private static final int BUFFER_SIZE = 2048;

        @Override
        public boolean process(InputStream in, OutputStream out, long start, long size, Callback callback) {
            boolean result = false;
            RandomAccessFile raf = null;
            byte[] b = new byte[BUFFER_SIZE];
            try {
                // Free space is checked against size before the file is opened, so a shortage maps
                // to the insufficient-space message.
                if (!Util.hasEnoughStore(size)) {
                    throw new NotEnoughSpaceException("sd card has no enough space for:" + Util.getFormatSize(size));
                }
                File temp = new File(entity.getTempPath());
                // "rws" writes content and metadata to storage on every write, so the bytes on
                // disk match what was counted for a later resume.
                raf = new RandomAccessFile(temp, "rws");
                // Seeks to start, so a resumed download writes after the bytes already present.
                raf.seek(start);
                int len = 0;
                int i = 0;
                progress = 0;
                while (true) {
                    try {
                        // Read failures are rethrown as NetworkErrorException to report a
                        // connection failure; write failures stay IOException and report
                        // IO_FAILED.
                        len = in.read(b);
                    } catch (IOException e) {
                        e.printStackTrace();
                        throw new NetworkErrorException(e);
                    }
                    if (len > 0) {
                        raf.write(b, 0, len);
                        entity.addDownloadedSize(len, false);
                        // report progress every 50 chunks
                        if ((i++) % CR_PROGRESS_REFRESH == 0) {
                            progress = (int) (entity.getDownloadedSize() * 100 / size);
                            callback.doRunning(progress);
                        }
                    }
                    // Tested after the write, so the last chunk read is saved before stopping; a
                    // read of 0 bytes keeps looping.
                    if (len == -1 || !runnable) {
                        break;
                    }
                }
                // Also logged when the loop ends because runnable was cleared.
                logger.debug("write apk successfully:" + entity.getTempName() + "(" + Util.getFormatSize(size) + ")");
            } catch (FileNotFoundException e) {
                logger.error(Util.expandException(e));
                handler.sendEmptyMessage(SL_DOWNLOAD_APK_UI_IO_FAILED);
                return false;
            } catch (NetworkErrorException e) {
                logger.error(Util.expandException(e));
                handler.sendEmptyMessage(SL_DOWNLOAD_APK_UI_CONNECT_FAILED);
                return false;
            } catch (IOException e) {
                logger.error(Util.expandException(e));
                handler.sendEmptyMessage(SL_DOWNLOAD_APK_UI_IO_FAILED);
                return false;
            } catch (NotEnoughSpaceException e) {
                logger.error(Util.expandException(e));
                handler.sendEmptyMessage(SL_DOWNLOAD_APK_UI_IO_INSUFFICIENT);
                return false;
            } catch (Exception e) {
                logger.error(Util.expandException(e));
                handler.sendEmptyMessage(SL_DOWNLOAD_APK_UI_IO_FAILED);
                return false;
            } finally {
                // Runs on every path so the temp file handle is released even after an error.
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException e) {
                        logger.error(e.toString());
                    }
                }
            }

            // A download stopped by onExit is not finished, so the temp file stays for resuming
            // and false returns without posting.
            if (entity.finished()) {
                result = rename();
                if (!result) {
                    // A failed rename is reported as a storage failure.
                    handler.sendEmptyMessage(SL_DOWNLOAD_APK_UI_IO_FAILED);
                }
            }
            return result;
        }
    }
}
