/*
 * Downloads each resource file listed in an UpdateElement, one at a time, driven by handler
 * messages, and then hands the finished files to the decompress step. onEntry posts the tip id.
 * showDialog handles that id by posting the progress id and then the first NEXT. On each NEXT,
 * handle either starts the download for the file at fileIndex or, once every file is processed,
 * applies the delete list and sends SL_DECOMPRESS_RES. DownloadCallback turns connector events
 * into handler messages, and its doCompleted calls next(), which advances fileIndex and posts NEXT
 * again. Each failure id shows a non-cancelable confirm dialog that leads to SL_EXIT.
 */
package proj.entry;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import proj.core.GameApplication;
import proj.core.State;
import proj.debug.Logger;
import proj.exception.NotEnoughSpaceException;
import proj.net.BaseStreamProcessor;
import proj.net.Callback;
import proj.net.DownloadEntity;
import proj.net.MultiThreadRetryBrokenHttpConnector;
import proj.syjt.ResUpdateView;
import proj.ui.ConfirmDialog;
import proj.util.I18n;
import proj.util.Util;
import proj.xml.FileElement;
import proj.xml.UpdateElement;

public class DownloadRESState implements Constant, State {

    /**
     * Source of the file list and of the newest versions: index 0 is sent as the library version,
     * and index 1 is sent as the resource version and names the updates folder.
     */
    private UpdateElement update;

    /**
     * Download entity for the file at fileIndex, replaced on each NEXT. next(), rename(), the
     * stream processor and the progress dialogs all read the current one.
     */
    private DownloadEntity entity;

    /**
     * Files recorded by next() as downloaded, except the delete-list file, passed serialized in
     * the decompress message.
     */
    private ArrayList<ResouceEntity> resources;

    /**
     * Position in update's file list. When it equals getFileSize(), every file has been handled.
     */
    private int fileIndex;

    /**
     * Last percentage computed by the copy loop. next() resets it to 0 for the following file.
     */
    private int progress;

    /**
     * Zero-length array used only as a monitor around progressDialog in onExit.
     */
    private byte[] progressLock = new byte[0];

    private Activity context;

    private Handler handler;

    private Logger logger;

    private GameApplication application;

    private ConfirmDialog confirmDialog;

    private ProgressDialog progressDialog;

    /**
     * Volatile because onExit clears it while the copy loop in DownloadStreamProcessor reads it to
     * decide whether to keep reading.
     */
    private volatile boolean runnable;

    /**
     * Version of the current file, used in the save directory and the dialog title. It stays -1
     * until the first NEXT starts a file.
     */
    private int elementVersion;

    public DownloadRESState(Activity context, UpdateElement update,
            Handler handler, Logger logger) {
        this.context = context;
        this.handler = handler;
        this.logger = logger;
        // The application must be a GameApplication; otherwise this cast throws
        // ClassCastException.
        this.application = (GameApplication) context.getApplication();
        this.runnable = true;
        this.progressDialog = null;
        this.update = update;
        fileIndex = 0;
        progress = 0;
        entity = null;
        resources = new ArrayList<ResouceEntity>();
        confirmDialog = null;
        elementVersion = -1;
    }

    @Override
    public void onEntry() {
        // Starts the chain. Everything after this step is driven by showDialog and handle through
        // further messages.
        handler.sendEmptyMessage(SL_DOWNLOAD_RES_UI_TIP);
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onExit() {
        // The dialog is dismissed under progressLock, and runnable is cleared afterwards so the
        // copy loop stops after its current read. Each failure case in showDialog calls this
        // before building its confirm dialog.
        synchronized (progressLock) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        runnable = false;
    }

    private void next() {
        // The type is read from update at the current fileIndex, so this must run before the
        // increment below.
        if (entity.isAlreadyDownloaded() && !WANNA_DELETE_FILES_LISTS.equals(entity.getRealName())) {
            resources.add(new ResouceEntity(new File(entity.getRealPath()),
                    update.getFile(fileIndex).getType()));
        }

        // The increment and the NEXT message make handle either start the following file or finish
        // the whole update.
        ++fileIndex;

        progress = 0;

        handler.sendEmptyMessage(SL_DOWNLOAD_RES_NEXT);
    }

    /**
     * Moves the finished temp file onto the real name. Any existing real file is deleted first,
     * and the result is true only when renameTo succeeds.
     */
    private boolean rename() {
        File tmp = new File(entity.getTempPath());
        File real = new File(entity.getRealPath());

        if (real.exists()) {
            real.delete();
        }

        boolean ret = true;

        if (!tmp.renameTo(real)) {
            ret = false;

            logger.error("rename res from:" + entity.getTempName() + " to:"
                    + entity.getRealName() + " failed");
        } else {
            ret = true;

            logger.debug("rename res from:" + entity.getTempName() + " to:"
                    + entity.getRealName());
        }

        return ret;
    }

    @Override
    public boolean handle(Message msg) {
        boolean ret = true;

        // Only SL_DOWNLOAD_RES_NEXT is handled; any other id returns false and is logged.
        switch (msg.what) {
            case SL_DOWNLOAD_RES_NEXT:
                // Example: with 3 files, the third next() leaves fileIndex at 3, so this branch
                // runs. With 0 files, the very first NEXT comes straight here.
                if (fileIndex == update.getFileSize()) {
                    

                    // The delete list lives under updates/<newest resource version> and holds one
                    // path per line, relative to the game path.
                    String path = GameApplication.getGamePath() +"/updates/"+update.getNewestVersion(1);

                    File file = new File(path + "/" + "delete.del");
                    logger.debug("game path:" + path + "/" + "delete.del");
                    if (file.exists()) {
                        try {
                            InputStream instream = new FileInputStream(file);
                            InputStreamReader inputreader = new InputStreamReader(
                                    instream);
                            BufferedReader buffreader = new BufferedReader(
                                    inputreader);

                            String line = "";
                            while ((line = buffreader.readLine()) != null) {
                                logger.debug("deleting file:" + GameApplication.getGamePath() + "/"+ line);
                                File toBeDeletedFile = new File(GameApplication.getGamePath() + "/" + line);
                                // A listed file is removed only when it exists and Util.isInFolder
                                // accepts it against the game path.
                                if (toBeDeletedFile.exists() && Util.isInFolder(toBeDeletedFile, GameApplication.getGamePath())) {
                                    toBeDeletedFile.delete();
                                }
                            }
                            instream.close();
                        } catch (java.io.FileNotFoundException e) {
                            logger.warn(e.toString());
                        } catch (IOException e) {
                            logger.warn(e.toString());
                        }
                        // The list file is deleted even when reading it failed with an exception,
                        // which is only logged.
                        file.delete();
                    }

                    // The decompress message carries the recorded resources plus the library
                    // (index 0) and resource (index 1) newest versions.
                    Message message = handler.obtainMessage(SL_DECOMPRESS_RES);

                    Bundle data = new Bundle();
                    data.putSerializable("resource_array_list",
                            resources);
                    data.putInt("library_download_version",
                            update.getNewestVersion(0));
                    data.putInt("resource_download_version",
                            update.getNewestVersion(1));
                    message.setData(data);

                    handler.sendMessage(message);
                } else {
                    // 创建下载处理
                    FileElement element = update.getFile(fileIndex);

                    // The save directory comes from the UPDATE_DIR format with the game path and
                    // this file's version. The file name is the last segment of the URL.
                    elementVersion = element.getVersion();
                    String url = element.getUrl();
                    String fileName = new File(url).getName();
                    String saveDir = application.getString("UPDATE_DIR",
                            new Object[] {
                                    GameApplication.getGamePath(),
                                    String.valueOf(elementVersion)
                            });
                    logger.debug("saveDir:" + saveDir);
                    
                    File file = new File(saveDir);
                    // The directory is created before the DownloadEntity is built, so the entity's
                    // paths point into an existing folder.
                    file.mkdirs();
                    entity = new DownloadEntity(url, saveDir, fileName);

                    logger.debug("entity=new DownloadEntity(" + url + ")");

                    // A file already on disk skips the network. next() posts the following NEXT at
                    // once, so several such files chain through the queue.
                    if (entity.isAlreadyDownloaded()) {
                        logger.debug(entity.getRealName()
                                + " already downloaded("
                                + entity.getFullSize() + "), skip it!");
                        
                        next();

                        break;
                    }
                    else if (entity.isDownloading()) {
                        // A partial temp file is resumed: its length on disk is added to the
                        // entity's downloaded size.
                        File temp = new File(entity.getTempPath());
                        entity.addDownloadedSize(temp.length(), true);
                        
                        logger.debug(entity.getRealName()
                                + " is downloading("
                                + entity.getDownloadedSize()
                                + "), continue it!");
                    }
                    
                    DownloadStreamProcessor processor =
                        new DownloadStreamProcessor();
                    processor.setLogger(logger);

                    DownloadCallback callback = new DownloadCallback();

                    // The callback's doCompleted calls next(), which continues the loop through
                    // the files.
                    MultiThreadRetryBrokenHttpConnector.connect(
                            application, entity, callback);
                }
                break;
            default:
                ret = false;                
                logger.warn("Unknown handle(" + msg.what + ")");
                break;
        }
        
        return ret;
    }

    @Override
    public Dialog showDialog(int id) {
        Dialog ret = null;

        switch (id) {
            // Both branches post the progress id before NEXT, so the view is set to ready before
            // the first download is started. The else branch also clears confirmDialog.
            case SL_DOWNLOAD_RES_UI_TIP:
                if (application.getBoolean("LOGININ_GAME_DIRECTLY")) {
                    handler.sendEmptyMessage(SL_DOWNLOAD_RES_UI_PROGRESS);
                    handler.sendEmptyMessage(SL_DOWNLOAD_RES_NEXT);
                } else {
                    confirmDialog = null;

                    handler.sendEmptyMessage(SL_DOWNLOAD_RES_UI_PROGRESS);
                    handler.sendEmptyMessage(SL_DOWNLOAD_RES_NEXT);
                }
                break;
            case SL_DOWNLOAD_RES_UI_PROGRESS:
                // When this is posted by the tip case, it is queued ahead of the first NEXT, so
                // elementVersion is still -1 and no file name is shown.
                ResUpdateView.noticString =  I18n.get("progress_dialog_title_download_res", "", elementVersion);
                ResUpdateView.updateBarString = I18n.get("progress_dialog_content_download", "", "", "");
                ResUpdateView.setState(ResUpdateView.STATE_READY);
                break;
            case SL_DOWNLOAD_RES_UI_PROGRESS_NEXT:
                // Posted by DownloadCallback.doSetup once a connection is set up; the title now
                // includes the real file name.
                ResUpdateView.noticString =  I18n.get("progress_dialog_title_download_res", entity.getRealName(), elementVersion);
                ResUpdateView.updateLoading(entity);
                break;
            case SL_DOWNLOAD_RES_UI_UPDATE_PROGRESS:
                // Posted by doRunning. The bar is drawn from the entity's state rather than from
                // the message's progress value.
                ResUpdateView.setState(ResUpdateView.STATE_RUN);
                ResUpdateView.updateLoading(entity);
                break;
            // A disconnect and a connect failure share the network-failure dialog. onExit runs
            // first so the copy loop stops and the progress dialog is gone.
            case SL_DISCONNECTED:
            case SL_DOWNLOAD_RES_UI_CONNECT_FAILED:
                onExit();

                // While confirmDialog is non-null, the callback's failure methods post nothing
                // more. Only the positive button clears it and posts SL_EXIT; the negative button
                // does nothing else.
                confirmDialog = new ConfirmDialog(context) {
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
                confirmDialog.setPositiveString(I18n
                        .get("confirm_dialog_positive"));
                confirmDialog.setTitle(I18n
                        .get("confirm_dialog_title_failed"));
                confirmDialog.setMessage(I18n
                        .get("confirm_dialog_content_failed_network"));
                confirmDialog.setCancelable(false);
                
                logger.debug("res show connect failed");
                
                ret = confirmDialog.create();
                break;
            // Same flow as the network case, but with the I/O failure message.
            case SL_DOWNLOAD_RES_UI_IO_FAILED:
                onExit();

                confirmDialog = new ConfirmDialog(context) {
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
                confirmDialog.setPositiveString(I18n
                        .get("confirm_dialog_positive"));
                confirmDialog.setTitle(I18n
                        .get("confirm_dialog_title_failed"));
                confirmDialog.setMessage(I18n
                        .get("confirm_dialog_content_failed_io"));
                confirmDialog.setCancelable(false);
                
                logger.debug("res show io failed");
                
                ret = confirmDialog.create();
                break;
            // Reached when the stream processor finds too little storage or
            // DownloadCallback.doInsufficient fires.
            case SL_DOWNLOAD_RES_UI_IO_INSUFFICIENT:
                onExit();

                confirmDialog = new ConfirmDialog(context) {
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
                confirmDialog.setPositiveString(I18n
                        .get("confirm_dialog_positive"));
                confirmDialog.setTitle(I18n
                        .get("confirm_dialog_title_failed"));
                confirmDialog
                        .setMessage(I18n
                                .get("confirm_dialog_content_failed_io_insufficient"));
                confirmDialog.setCancelable(false);
                ret = confirmDialog.create();
                break;
            default:
                logger.warn("Unknown show dialog(" + id + ")");
                break;
        }

        return ret;
    }

    /**
     * Callback given to the connector, which turns download events into handler messages that this
     * state handles.
     */
    class DownloadCallback implements Callback {

        /**
         * Latches the first insufficient or failed report so that only one of them posts an id.
         * doTimeout is guarded only by confirmDialog.
         */
        private boolean failed = false;

        @Override
        public void doSetup() {
            handler.sendEmptyMessage(SL_DOWNLOAD_RES_UI_PROGRESS_NEXT);
        }

        @Override
        public void doTimeout() {
            if (confirmDialog == null) {
                handler.sendEmptyMessage(SL_DOWNLOAD_RES_UI_CONNECT_FAILED);
            }
        }

        @Override
        public void doInsufficient() {
            if (!failed) {
                failed = true;
                if (confirmDialog == null) {
                    handler.sendEmptyMessage(SL_DOWNLOAD_RES_UI_IO_INSUFFICIENT);
                }
            }
        }

        @Override
        public void doFailed() {
            if (!failed) {
                failed = true;
                if (confirmDialog == null) {
                    logger.debug("res doFailed");
                    handler.sendEmptyMessage(SL_DOWNLOAD_RES_UI_IO_FAILED);
                }
            }
        }

        @Override
        public void doRunning(int progress) {
            // The percentage travels in the message bundle under the "progress" key.
            Message message = handler.obtainMessage(SL_DOWNLOAD_RES_UI_UPDATE_PROGRESS);

            Bundle data = new Bundle();
            data.putInt("progress", progress);
            message.setData(data);

            handler.sendMessage(message);
        }

        @Override
        public void doCompleted() {
            // Records the finished file and advances to the next one.
            next();
        }
    }

    /**
     * Copies the response body into the entity's temp file, resuming at offset prev, and renames
     * it once the entity reports it has finished.
     */
    class DownloadStreamProcessor extends BaseStreamProcessor {

        /**
         * Number of bytes requested per read.
         */
        private static final int BUFFER_SIZE = 2048;

        @Override
        public boolean process(InputStream in, OutputStream out, long prev,
                long length, Callback callback) {
            RandomAccessFile raf = null;

            byte[] buffer = new byte[BUFFER_SIZE];

            boolean ok = false;

            try {
                // Storage is checked against the full length before the file is opened.
                // NotEnoughSpaceException routes the failure to the insufficient-storage dialog.
                if (!Util.hasEnoughStore(length)) {
                    throw new NotEnoughSpaceException(
                            "sd card has no enough space for:"
                                    + Util.getFormatSize(length));
                }

                File temp = new File(entity.getTempPath());
                logger.debug("tmp:" + temp.getAbsolutePath());

                // Mode "rws" writes content and metadata to disk synchronously. seek(prev) places
                // new bytes after those already stored.
                raf = new RandomAccessFile(temp, "rws");
                raf.seek(prev);

                int byteReaded = 0;

                progress = 0;

                int counter = 0;
                do {
                    try {
                        // Read errors are rewrapped as NetworkErrorException so they show the
                        // connect-failed dialog, while write errors reach the IOException catch
                        // and show the I/O dialog.
                        byteReaded = in.read(buffer);
                    } catch (IOException ex) {
                        throw new NetworkErrorException(ex);
                    }

                    if (byteReaded > 0) {
                        raf.write(buffer, 0, byteReaded);

                        entity.addDownloadedSize(byteReaded, false);

                        // Progress is reported on the first chunk and then every
                        // CR_PROGRESS_REFRESH chunks. Example: 1024 of 4096 bytes gives
                        // 1024*100/4096 = 25. The 100L keeps the multiply in long.
                        if (0 == (counter++) % CR_PROGRESS_REFRESH) {
                            progress = (int) (entity.getDownloadedSize() * 100L / length);

                            callback.doRunning(progress);
                        }
                    }
                } while (-1 != byteReaded && runnable);

                // The loop ends at end of stream or when onExit clears runnable. ok is true either
                // way, and the rename below still waits for entity.finished().
                ok = true;

                logger.debug("write res successfully:"
                        + entity.getTempName() + "("
                        + Util.getFormatSize(length) + ")");
            } catch (FileNotFoundException ex) {
                // FileNotFoundException is caught before IOException because it is a subclass;
                // here it means the temp file could not be opened.
                logger.error(ex.toString());

                ok = false;

                handler.sendEmptyMessage(SL_DOWNLOAD_RES_UI_IO_FAILED);
            } catch (NetworkErrorException ex) {
                logger.error(ex.getMessage());

                ok = false;

                handler.sendEmptyMessage(SL_DOWNLOAD_RES_UI_CONNECT_FAILED);
            } catch (IOException ex) {
                logger.error(ex.toString());

                ok = false;

                handler.sendEmptyMessage(SL_DOWNLOAD_RES_UI_IO_FAILED);
            } catch (NotEnoughSpaceException ex) {
                logger.error(ex.getMessage());

                ok = false;

                handler.sendEmptyMessage(SL_DOWNLOAD_RES_UI_IO_INSUFFICIENT);
            } catch (Exception ex) {
                // Any other exception also maps to the I/O failure dialog.
                logger.error(ex.toString());

                ok = false;

                handler.sendEmptyMessage(SL_DOWNLOAD_RES_UI_IO_FAILED);
            } finally {
                // The file is closed on every path. A close error is only logged and does not
                // change ok.
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException ex) {
                        logger.error(ex.toString());
                    }
                }
            }

            // rename file name
            if (ok) {
                // The rename happens only for a complete file. A failed rename posts the I/O
                // failure id and makes the method return false.
                if (entity.finished()) {
                    ok = rename();
                    if (!ok) {
                        handler.sendEmptyMessage(SL_DOWNLOAD_RES_UI_IO_FAILED);
                    }
                }
            }

            return ok;
        }
    }
}
