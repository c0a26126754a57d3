/*
 * Unpacks downloaded archives on a worker thread and reports progress to the UI through the shared
 * Handler. onEntry posts the progress-view message and starts the worker, and handle turns the
 * worker's progress and element messages into ResUpdateView updates. The worker sends each archive
 * either to a private library directory or to the game path, depending on its type. When the loop
 * finishes with runnable still set, it records the new library and resource versions under lock,
 * deletes the archives, posts SL_CLEAR_SITE and marks the run finished. Failure messages build
 * dialogs that call onExit to stop the loop and send SL_EXIT on confirm.
 */
package proj.entry;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import proj.core.GameApplication;
import proj.debug.Logger;
import proj.exception.UnzipNoEntryException;
import proj.syjt.ResUpdateView;
import proj.ui.ConfirmDialog;
import proj.util.I18n;
import proj.util.Util;
import proj.util.ZipUtil;

public class DecompressRESState implements Constant, proj.core.State {
	private ArrayList<ResouceEntity> resources;

	/**
	 * Zero-length array used only as a monitor, so the commit step and the unzip-failure handling
	 * in showDialog cannot interleave.
	 */
	private byte[] lock = new byte[0];
	/**
	 * Set only at the end of a successful commit, so showDialog can ignore an unzip-failure
	 * message that arrives after the work is done.
	 */
	private boolean finished;

	private Handler handler;
	private Logger logger;

	private Activity context;
	private GameApplication application;
	private ProgressBar progressBar;
	/**
	 * Cleared by onExit. The worker checks it before each archive and before committing, so a stop
	 * takes effect between archives, not partway through one.
	 */
	private boolean runnable;

	private int libNewestVersion;
	private int resNewestVersion;
	/**
	 * Filled by ZipUtil.unZipFolder with the extracted library files, then saved through
	 * LibraryHelper only if it is non-empty.
	 */
	private ArrayList<File> librarys;
	/**
	 * Filled only when USE_LOCAL_FILELIST is true; otherwise null is passed to the unzip.
	 */
	private ArrayList<File> resNew;
	private UnzipThread thread;
	/**
	 * Set to the current archive at the start of each loop pass, so deleteFailed removes the one
	 * that was being unpacked.
	 */
	private File currentDecompress;

	public DecompressRESState(Activity context,
			int libNewestVersion,
			int resNewestVersion,
			ArrayList<ResouceEntity> resources,
			Handler handler,
			Logger logger) {

		this.context = context;
		this.handler = handler;
		this.logger = logger;

		this.application = (GameApplication) context.getApplication();
		this.libNewestVersion = libNewestVersion;
		this.resNewestVersion = resNewestVersion;

		this.resources = resources;
		this.progressBar = null;
		this.runnable = true;
		this.librarys = new ArrayList<File>();
		this.resNew = new ArrayList<File>();
		this.thread = null;
		this.currentDecompress = null;
		this.finished = false;
	}

	@Override
	public void onEntry() {
		handler.sendEmptyMessage(SL_DECOMPRESS_RES_UI_PROGRESS);
		thread = new UnzipThread();
		thread.start();
		logger.debug("start unzip thread");
	}

	@Override
	public void onPause() {

	}

	@Override
	public void onResume() {

	}

	@Override
	public void onExit() {
		if (progressBar != null)
			progressBar = null;
		runnable = false;
	}

	/**
	 * Forgets the file after deleting it, so a second call does nothing. Called from the worker on
	 * an unexpected unzip error and from the retry confirm button.
	 */
	public void deleteFailed() {
		if (currentDecompress != null && currentDecompress.exists()) {
			logger.warn("delete file:" + currentDecompress.getAbsolutePath()
					+ " for unzip failed!");
			currentDecompress.delete();
			currentDecompress = null;
		}
	}

	@Override
	public Dialog showDialog(int id) {
		AlertDialog dialog = null;
		switch (id) {
		case SL_DECOMPRESS_RES_UI_PROGRESS:
			ResUpdateView.setState(ResUpdateView.STATE_READY);
			break;
		case SL_DECOMPRESS_RES_UI_UNZIP_FAILED:
			// unzip failed: stop the worker and offer to retry after removing the broken archive
			synchronized (lock) {
				if (finished) {
					logger.warn("False failed message for has finished decompress, skit it!");
					break;
				}
				// Interrupting the worker and then calling onExit clears runnable, so the loop
				// stops at its next check and the commit block is skipped.
				if (thread != null && thread.isAlive()) {
					thread.interrupt();
				}
				onExit();
			}

			ConfirmDialog confirmDialog = new ConfirmDialog(context) {
				@Override
				public boolean onClickPositive() {
					deleteFailed();
					handler.sendEmptyMessage(SL_EXIT);
					return true;
				}

				@Override
				public boolean onClickNegative() {
					return true;
				}
			};

			confirmDialog.setPositiveString(I18n.get("confirm_dialog_positive"));
			confirmDialog.setTitle(I18n
					.get("progress_dialog_title_decompress_res", resNewestVersion));
			confirmDialog
					.setMessage(I18n.get("confirm_dialog_content_failed_unzip"));
			confirmDialog.setCancelable(false);
			dialog = confirmDialog.create();
			break;
		case SL_DECOMPRESS_RES_UI_IO_FAILED:

			// When this message comes from the worker's own catch, the thread is already
			// returning; onExit still clears runnable.
			onExit();

			ConfirmDialog confirmDialog2 = new ConfirmDialog(context) {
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
			confirmDialog2.setPositiveString(I18n.get("confirm_dialog_positive"));
			confirmDialog2.setTitle(I18n
					.get("progress_dialog_title_decompress_res", resNewestVersion));
			confirmDialog2
					.setMessage(I18n.get("confirm_dialog_content_failed_io"));
			confirmDialog2.setCancelable(false);
			dialog = confirmDialog2.create();
			break;
		default:
			break;
		}
		return dialog;
	}

	@Override
	public boolean handle(Message msg) {

		switch (msg.what) {
		case SL_DECOMPRESS_RES_UI_UPDATE_PROGRESS_UNZIP:
			ResUpdateView.setState(ResUpdateView.STATE_RUN);
			int progress = msg.getData().getInt("progress");
			// Unzip progress fills only half of the bar, and integer division rounds down:
			// progress 60 gives 30, and 99 gives 49.
			ResUpdateView.setLoadBar(progress / 2);
			break;
		case SL_DECOMPRESS_RES_UI_UPDATE_ELEMENT_UNZIP:
			String name = msg.getData().getString("element");
			ResUpdateView.updateBarString = name;
			break;
		default:
			break;

		}
		return false;
	}

	class UnzipThread extends Thread {
		@Override
		public void run() {
			logger.debug("run unzip thread");
			try {

				ZipUtil.setUpdateMsg(SL_DECOMPRESS_RES_UI_UPDATE_PROGRESS_UNZIP, SL_DECOMPRESS_RES_UI_UPDATE_ELEMENT_UNZIP);
				ZipUtil.setHandler(handler);
				ZipUtil.setApplication(application);

				boolean updateLib = false;
				boolean updateRes = false;
				int i = 0;
				for (i = 0; i < resources.size() && runnable; i++) {
					// Resets the reporting range to 0–100 for each archive, so every archive
					// reports its own progress rather than a running total.
					ZipUtil.setRange(0L, 100L);
					String dest = null;
					currentDecompress = resources.get(i).getFile();
					String src = resources.get(i).getPath();
					ResUpdateView.noticString = I18n.get(
							"progress_decompress_title_update_apk",
							resources.get(i).getFile().getName()
						);
					InputStream is = resources.get(i).getInputStream();

					logger.debug("unzip:" + src + "(" + i + "/" + resources.size() + ")");

					// type 2 entries are native libraries, everything else goes to the game directory
					if (resources.get(i).getType() == 2) {
						dest = application.getDir(application.getString("LIBRARY_DIR"), Context.MODE_PRIVATE).getPath();
						try {
							ZipUtil.unZipFolder(is, dest, librarys);
						} catch (UnzipNoEntryException e) {
							logger.warn(Util.expandException(e));
						} catch (Exception e) {
							// Any other error deletes the partial archive and is rethrown to the
							// outer catch, which posts the IO-failure message.
							deleteFailed();
							throw e;
						}
						updateLib = true;
						logger.debug("librarys.size:"
								+ librarys.size());
					} else {
						dest = GameApplication.getGamePath();
						try {
							boolean useLocal = application.getBoolean("USE_LOCAL_FILELIST");
							if (useLocal)
								ZipUtil.unZipFolder(is, dest, resNew);
							else
								ZipUtil.unZipFolder(is, dest, null);
						} catch (UnzipNoEntryException e) {
							logger.warn(Util.expandException(e));
						} catch (Exception e) {
							deleteFailed();
							throw e;
						}
						updateRes = true;
					}

					logger.debug("decompress " + src + " to:" + dest);

					// Sent once per archive after it has been unpacked.
					handler.sendEmptyMessage(SL_DOWNLOAD_RES_UI_UPDATE_PROGRESS);

					is.close();

				}

				// Holding the lock here means a concurrent unzip-failure message either sees
				// finished already set, or clears runnable before the commit begins.
				synchronized (lock) {
					if (runnable) {

						if (updateLib) {
							// For example, if the only library archive has no entries, the list
							// stays empty, a warning is logged and the stored version stays
							// unchanged.
							if (librarys.size() > 0) {
								LibraryHelper.getInstance().saveLibraries(
										librarys);
								LibraryHelper.getInstance().saveVersion(
										libNewestVersion);
								logger.debug("update lib version to:" + libNewestVersion);
							} else
								logger.warn("server request update library:"
										+ libNewestVersion
										+ ", while no libary upated, something all right?");

						} else {
							logger.debug("do not update lib version for no updating");
						}

						if (updateRes) {
							boolean useLocal = application.getBoolean("USE_LOCAL_FILELIST");
							if (useLocal) {
								if (resNew.size() > 0) {
									ResourceVersionHelper.getInstance()
											.writeDataToVer(resNewestVersion,
													resNew, false);
									logger.debug("update res version to:" + resNewestVersion);
								} else
									logger.warn("server request update res:"
											+ resNewestVersion
											+ ", while no res upated, something all right?");
							} else {
								// Without a local file list, the version is written with a null
								// list and the true flag instead of the collected files.
								ResourceVersionHelper.getInstance()
										.writeDataToVer(resNewestVersion, null,
												true);
								logger.debug("update res version to:" + resNewestVersion);
							}
						} else {
							logger.debug("do not update res version for no updating");
						}

						// runnable is still true at this point, so the loop above has gone through
						// every archive, and each one can now be deleted.
						for (i = 0; i < resources.size(); i++) {
							if (resources.get(i).getFile() != null) {
								resources.get(i).getFile().delete();
								logger.debug("delete "
										+ resources.get(i).getFile().getPath());
							}
						}
						resources.clear();
						handler.sendEmptyMessage(SL_CLEAR_SITE);
						// Set last, inside the lock, so a failure message only counts as late once
						// versions are saved and the archives are gone.
						finished = true;
					}
				}

			} catch (InterruptedException e) {
				logger.error(Util.expandException(e));
			} catch (Exception e) {
				logger.error(Util.expandException(e));
				// Covers every other failure, including errors rethrown after deleteFailed, and
				// closing the stream.
				handler.sendEmptyMessage(SL_DECOMPRESS_RES_UI_IO_FAILED);
			}
		}
	}
}
