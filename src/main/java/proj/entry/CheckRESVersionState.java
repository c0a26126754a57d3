package proj.entry;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;

import proj.core.GameApplication;
import proj.core.State;
import proj.debug.Logger;
import proj.net.BaseStreamProcessor;
import proj.net.Callback;
import proj.net.HttpConnector;
import proj.syjt.VerifyActivity;
import proj.ui.ConfirmDialog;
import proj.util.I18n;
import proj.util.Util;
import proj.xml.PullUpdateService;
import proj.xml.UpdateElement;

/**
 * Asks the server whether the library or resources need updating. It then sends SL_DOWNLOAD_RES
 * with the parsed UpdateElement, or SL_CLEAR_SITE.
 */
public class CheckRESVersionState implements Constant, State {

	private VerifyActivity context;
	private Handler handler;
	private Logger logger;
	private GameApplication application;
	private UpdateElement update;
	private boolean needUpdate;


	public CheckRESVersionState(VerifyActivity context, Handler handler,
			Logger logger) {
		this.context = context;
		this.handler = handler;
		this.logger = logger;
		this.application = (GameApplication) context.getApplication();
		this.update = null;
		this.needUpdate = false;
	}

	public void onEntry() {
		String libVersion = String.valueOf(LibraryHelper.getInstance()
				.getVersion());
		String resVersion = String.valueOf(ResourceVersionHelper.getInstance()
				.getResourceVersion());
		// Must run before CheckFilesState is constructed, since that state builds its file-list
		// URL from this value.
		CheckFilesState.firstVer = resVersion;
		
		ConnectStreamProcessor processor = new ConnectStreamProcessor();
		processor.setLogger(logger);
		ConnectCallback callback = new ConnectCallback();

		String host = application.getString("HOST_URL");
		String imei = Util.getIMEI(context);
		// Model names can hold spaces and other characters not allowed in a query.
		String model = URLEncoder.encode(Build.MODEL);
		String sdk = String.valueOf(Build.VERSION.SDK_INT);
		String unionid = application.getString("UNION_ID");
		

		long tc = context.getBundle().getLong("texture_compress_mask");
		String texCompressMask = String.valueOf(tc);
		String img = Util.getCompress(tc);
		
		// Argument order must match the placeholders of the CHECK_RES_URL string.
		String url = application.getString("CHECK_RES_URL", host, libVersion,
				resVersion, imei, model, sdk, "android", texCompressMask,
				unionid,img);

		HttpConnector.connect(url, processor, callback);
	
	}

	public void onPause() {
		// ignore
	}

	public void onResume() {
		// ignore
	}

	public void onExit() {
		// Also dismisses the waiting dialog shown while connecting.
		logger.debug("CheckRESVersionState.onExit");

		// clean
		WaitingHelper.getInstance().dimiss();
	}

	public boolean handle(Message msg) {
		return false;
	}

	public Dialog showDialog(int id) {
		Dialog dialog = null;
		switch (id) {

		case SL_CHECK_RES_VERSION_UI_CONNECTING: {
			// show check
			dialog = WaitingHelper.getInstance().show();
			break;
		}

		case SL_DISCONNECTED:
		case SL_CHECK_RES_VERSION_UI_CONNECT_FAILED: {
			// show confirm dialog
			onExit();
			// onExit above removes the waiting dialog before this one appears.
			ConfirmDialog cdialog = new ConfirmDialog(context) {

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
			cdialog.setPositiveString(I18n.get("confirm_dialog_positive"));
			cdialog.setTitle(I18n.get("confirm_dialog_title_failed"));
			cdialog.setMessage(I18n
					.get("confirm_dialog_content_failed_network"));
			cdialog.setCancelable(false);
			dialog = cdialog.create();
			break;
		}

		case SL_CHECK_RES_VERSION_UI_PARSE_FAILED: {
			// show confirm dialog
			onExit();
			ConfirmDialog cdialog = new ConfirmDialog(context) {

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
			cdialog.setPositiveString(I18n.get("confirm_dialog_positive"));
			cdialog.setTitle(I18n.get("confirm_dialog_title_failed"));
			cdialog.setMessage(I18n.get("confirm_dialog_content_failed_parse"));
			cdialog.setCancelable(false);
			dialog = cdialog.create();
			break;
		}
		default:
			logger.warn("Unknown show dialog(" + id + ")");
			break;
		}
		return dialog;
	}

	// -------------------- Inner class ------------------------------ //
	class ConnectStreamProcessor extends BaseStreamProcessor {

		/**
		 * A reply that asks for an update must carry file entries; otherwise parsing counts as
		 * failed.
		 */
		private void check(UpdateElement update) throws Exception {
			if (needUpdate && update.getFileSize() == 0) {
				throw new Exception("answer need update,but no file element");
			}
		}

		@Override
		public boolean process(InputStream is, OutputStream os, long content,
				long total, Callback callback) {

			boolean result = false;
			try {
				// update and needUpdate are kept in fields for doCompleted on the callback.
				update = PullUpdateService.parse(is);
				needUpdate = update.isNeedUpdate();
				check(update);

				// Index 0 is the library and 1 the resources. These values are read only for the
				// log.
				int libNewestVersion = update.getNewestVersion(0);
				int resNewestVersion = update.getNewestVersion(1);
				int libClientVersion = update.getClientVersion(0);
				int resClientVersion = update.getClientVersion(1);

				logger.debug("res needUpdate:" + needUpdate + ",newest:"
						+ libNewestVersion + "," + resNewestVersion
						+ ",client:" + libClientVersion + ","
						+ resClientVersion);

				result = true;
			} catch (Exception e) {
				// A parse error shows the parse-failed dialog and returns false.
				logger.error("exception" + e.toString());

				handler.sendEmptyMessage(SL_CHECK_RES_VERSION_UI_PARSE_FAILED);
			}

			return result;
		}
	}

	class ConnectCallback implements Callback {

		public void doSetup() {
			// waiting dialog
			handler.sendEmptyMessage(SL_CHECK_RES_VERSION_UI_CONNECTING);
		}

		public void doTimeout() {
			logger.debug("timeout");

			// Next : show dialog
			handler.sendEmptyMessage(SL_CHECK_RES_VERSION_UI_CONNECT_FAILED);
		}

		public void doFailed() {
			logger.debug("failed");

			// Next : show dialog
			handler.sendEmptyMessage(SL_CHECK_RES_VERSION_UI_CONNECT_FAILED);
		}

		public void doRunning(int length) {
			// do nothing
		}

		public void doInsufficient() {
			// do nothing
		}

		/**
		 * Uses update and needUpdate as process left them. If needUpdate is false, SL_CLEAR_SITE
		 * is sent.
		 */
		public void doCompleted() {
			if (needUpdate) {
				Message msg = handler.obtainMessage(SL_DOWNLOAD_RES);
				Bundle bundle = new Bundle();
				bundle.putSerializable("update_element", update);
				msg.setData(bundle);
				handler.sendMessage(msg);
			} else {
				handler.sendEmptyMessage(SL_CLEAR_SITE);
			}
		}
	}

}
