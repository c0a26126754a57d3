/*
 * Checks with a server whether the installed APK needs an update and hands control to either the
 * download step or the resource step. onEntry logs device diagnostics, fills the CHECK_APK_URL
 * template and starts an HTTP request. ConnectStreamProcessor parses the response and writes
 * needUpdate, url and newestVersion on the outer instance. ConnectCallback reads those fields in
 * doCompleted, so the processor must have run before completion. Timeouts, failures and parse
 * errors post message ids that showDialog turns into a waiting dialog or dialogs that only offer
 * exit.
 */
package proj.entry;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;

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
import proj.xml.FileElement;
import proj.xml.PullUpdateService;
import proj.xml.UpdateElement;

public class CheckAPKVersionState implements Constant, State
{
	private VerifyActivity context;
	private Handler handler;
	private Logger logger;
	private GameApplication application;
	private String url;
	private boolean needUpdate;
	private int newestVersion;
	/**
	 * Starts true and is cleared only when no update is needed, so onExit then leaves the waiting
	 * dialog up for the next step.
	 */
	private boolean needDimissWaiting;
	/**
	 * Kept so onResume can show the failure dialog again after a pause.
	 */
	private ConfirmDialog confirmDialog;
	
	public CheckAPKVersionState(VerifyActivity c, Handler h, Logger l)
	{
		context = c;
		handler = h;
		logger = l;
		application = (GameApplication) context.getApplication();
		url = null;
		needUpdate = false;
		newestVersion = -1;
		needDimissWaiting = true;
		confirmDialog = null;
	}

	@Override
	public void onEntry()
	{
		logger.debug("VersionCode:" + Util.getVersionCode(context));
		logger.debug("VersionName:" + Util.getVersionName(context));
		logger.debug("IP:" + Util.getLocalIP());
		logger.debug("DNS1:" + Formatter.formatIpAddress(Util.getDHCPInfo(context).dns1));
		logger.debug("DNS2:" + Formatter.formatIpAddress(Util.getDHCPInfo(context).dns2));
		logger.debug("GateWay:" + Formatter.formatIpAddress(Util.getDHCPInfo(context).gateway));
		logger.debug("IMEI:" + Util.getIMEI(context));
		logger.debug("IMSI:" + Util.getIMSI(context));
		String available = Util.getFormatSize(Util.getAvailableStore(Util.getSdCardPath()));
		String total = Util.getFormatSize(Util.getTotalStore(Util.getSdCardPath()));
		logger.debug("SD space:" + available + "/" + total);
		
		String versionCode = String.valueOf(Util.getVersionCode(context));
		String imei = Util.getIMEI(context);
		// Encoded because the model name can hold spaces or other characters not allowed in a
		// query string.
		String model = URLEncoder.encode(Build.MODEL);
		String sdk = String.valueOf(Build.VERSION.SDK_INT);
		String unionId = application.getString("UNION_ID");
		String innerId = application.getString("inner_id");
		// Bundle.getLong gives 0 when the key is absent, so a missing mask is sent as "0".
		long mask = context.getBundle().getLong("texture_compress_mask");
		String maskStr = String.valueOf(mask);
		String compress = Util.getCompress(mask);
		// This local url hides the field of the same name. The field stays null until the response
		// is parsed. The template is filled positionally, so the order of these ten arguments must
		// match its placeholders.
		String url = application.getString("CHECK_APK_URL", new Object[] { application.getString("HOST_URL"), versionCode, imei, model, sdk, "android", maskStr, unionId, compress, innerId });
		ConnectStreamProcessor sp = new ConnectStreamProcessor();
		sp.setLogger(logger);
		Callback cb = new ConnectCallback();
		HttpConnector.connect(url, sp, cb);
	}

	@Override
	public void onExit()
	{
		logger.debug("CheckAPKVersionState.onExit");
		if (needDimissWaiting)
			WaitingHelper.getInstance().dimiss();
	}
	
	@Override
	public void onResume()
	{
		if (confirmDialog != null)
			confirmDialog.show();
	}

	@Override
	public void onPause()
	{
	}

	@Override
	public boolean handle(Message message)
	{
		return false;
	}

	@Override
	public Dialog showDialog(int id)
	{
		switch (id)
		{
		case SL_CHECK_APK_VERSION_UI_CONNECTING:
			return WaitingHelper.getInstance().show();
		case SL_DISCONNECTED:
		case SL_CHECK_APK_VERSION_UI_CONNECT_FAILED:
			// Dismisses the waiting dialog first, because needDimissWaiting is still true on these
			// failure paths.
			onExit();
			confirmDialog = new ConfirmDialog(context)
			{
				@Override
				public boolean onClickPositive()
				{
					// Cleared before exiting so a later onResume does not show the dialog again.
					confirmDialog = null;
					handler.sendEmptyMessage(SL_EXIT);
					return true;
				}
				@Override
				public boolean onClickNegative()
				{
					return true;
				}
			};
			confirmDialog.setPositiveString(I18n.get("confirm_dialog_positive"));
			confirmDialog.setTitle(I18n.get("confirm_dialog_title_failed"));
			confirmDialog.setMessage(I18n.get("confirm_dialog_content_failed_network"));
			// Not cancelable, so the only way out is the positive button, which exits.
			confirmDialog.setCancelable(false);
			return confirmDialog.create();
		case SL_CHECK_APK_VERSION_UI_PARSE_FAILED:
			onExit();
			confirmDialog = new ConfirmDialog(context)
			{
				@Override
				public boolean onClickPositive()
				{
					handler.sendEmptyMessage(SL_EXIT);
					return true;
				}
				@Override
				public boolean onClickNegative()
				{
					return true;
				}
			};
			confirmDialog.setPositiveString(I18n.get("confirm_dialog_positive"));
			confirmDialog.setTitle(I18n.get("confirm_dialog_title_failed"));
			confirmDialog.setMessage(I18n.get("confirm_dialog_content_failed_parse"));
			confirmDialog.setCancelable(false);
			return confirmDialog.create();
		default:
			logger.warn("Unknown show dialog(" + id + ")");
			// An unknown id gets no dialog.
			return null;
		}
	}
	
	class ConnectCallback implements Callback
	{
		@Override
		public void doSetup()
		{
			handler.sendEmptyMessage(SL_CHECK_APK_VERSION_UI_CONNECTING);
		}

		@Override
		public void doTimeout()
		{
			logger.debug("timeout");
			handler.sendEmptyMessage(SL_CHECK_APK_VERSION_UI_CONNECT_FAILED);
		}

		@Override
		public void doFailed()
		{
			logger.debug("failed");
			handler.sendEmptyMessage(SL_CHECK_APK_VERSION_UI_CONNECT_FAILED);
		}

		@Override
		public void doRunning(int percentage)
		{
		}

		@Override
		public void doCompleted()
		{
			// needUpdate, url and newestVersion here are the values written by
			// ConnectStreamProcessor.process for this response.
			if (needUpdate)
			{
				// The download step gets the URL of the first file element and the newest version
				// number in the message data.
				Message msg = handler.obtainMessage(SL_DOWNLOAD_APK);
				Bundle bundle = new Bundle();
				bundle.putString("url", url);
				bundle.putInt("apk_download_version", newestVersion);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
			else
			{
				// The waiting dialog is left showing into the resource step instead of being
				// dismissed by onExit.
				needDimissWaiting = false;
				handler.sendEmptyMessage(SL_APK_TO_RES);
			}
		}
		
		@Override
		public void doInsufficient()
		{
		}
		
	}
	
	class ConnectStreamProcessor extends BaseStreamProcessor
	{		
		private void check(UpdateElement ue) throws Exception
		{
			// A response that asks for an update but reports a file size of 0 is treated like a
			// parse failure, because there is nothing to download.
			if (CheckAPKVersionState.this.needUpdate && ue.getFileSize() == 0)
				throw new Exception("answer need update,but no file element");
		}
		
		@Override
		public boolean process(InputStream is, OutputStream os, long contentLength, long progress, Callback callback)
		{
			boolean result = false;
			try
			{
				// A null result means the body could not be parsed, so it takes the same error
				// path as any exception below.
				UpdateElement ue = PullUpdateService.parse(is);
				if (ue == null)
					throw new Exception("parse check apk version response failed!");
				CheckAPKVersionState.this.needUpdate = ue.isNeedUpdate();
				check(ue);
				if (CheckAPKVersionState.this.needUpdate)
				{
					// Only the first file element is used. Its URL is kept only when an update is
					// needed, so the field stays null otherwise.
					FileElement fe = ue.getFile(0);
					CheckAPKVersionState.this.url = fe.getUrl();
				}
				// Read even when no update is needed. Entry 0 matches the file used above.
				CheckAPKVersionState.this.newestVersion = ue.getNewestVersion(0);
				int clientVer = ue.getClientVersion(0);
				logger.debug("apk needUpdate:" + CheckAPKVersionState.this.needUpdate + ",url:" + CheckAPKVersionState.this.url + ",newest:" + CheckAPKVersionState.this.newestVersion + ",client:" + clientVer);
				result = true;
			} 
			catch (Exception e)
			{
				logger.error("exception:" + Util.expandException(e));
				// Any parse or validation error shows the parse-failure dialog, and process
				// returns false.
				CheckAPKVersionState.this.handler.sendEmptyMessage(SL_CHECK_APK_VERSION_UI_PARSE_FAILED);
	    	}
			return result;
		}
	}

}
