/*
 * An activity drives the startup update flow as a chain of handler messages, each entering a
 * StateManager state. onCreate wires the shared logger and handler into the helper classes and
 * shows a ResUpdateView. It then either runs the texture probe or starts straight at the network
 * check. APPHandler covers network, disk, APK and asset-copy steps until SL_APK_TO_RES swaps in
 * RESHandler, which covers resource version, download, decompression, file checks and launching
 * the game activities. UI codes become showDialog calls, whose dialogs come from the current state
 * through onCreateDialog.
 */
package proj.syjt;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.AbsoluteLayout;

import java.util.ArrayList;

import proj.core.GameApplication;
import proj.core.StateManager;
import proj.core.ViewProtocol;
import proj.debug.Logger;
import proj.entry.AssetsHelper;
import proj.entry.CheckAPKVersionState;
import proj.entry.CheckFilesState;
import proj.entry.CheckNetworkState;
import proj.entry.CheckRESVersionState;
import proj.entry.CheckStoreDiskState;
import proj.entry.ClearSiteState;
import proj.entry.Constant;
import proj.entry.CopyAssetsState;
import proj.entry.DecompressRESState;
import proj.entry.DownloadAPKState;
import proj.entry.DownloadRESState;
import proj.entry.InstallAPKState;
import proj.entry.LibraryHelper;
import proj.entry.ResouceEntity;
import proj.entry.ResourceVersionHelper;
import proj.entry.WaitingHelper;
import proj.net.HttpConnector;
import proj.net.DownloadChecker;
import proj.net.MultiThreadRetryBrokenHttpConnector;
import proj.net.NetworkMonitor;
import proj.net.RetryBrokenHttpConnector;
import proj.unions.ThirdMrg;
import proj.unions.cppmanager.CPPManager;
import proj.util.AssetsUtil;
import proj.util.Resources;
import proj.util.UnzipChecker;
import proj.util.Util;
import proj.xml.PullUpdateService;
import proj.xml.UpdateElement;

public class VerifyActivity extends Activity implements Constant {

	/**
	 * Reassigned on SL_APK_TO_RES, so states created later get the RESHandler, while states
	 * created earlier keep the handler they were given.
	 */
	public Handler handler;
	
	private Bundle bundle;
	
	/**
	 * Set in onCreate, so getInstance returns null before the first onCreate and otherwise returns
	 * the latest created instance.
	 */
	private static VerifyActivity mActivity;
	
	private GameApplication application;
	
	private Logger logger;
	
	/**
	 * Set only by SL_EXIT, so onDestroy tells StateManager to exit only on that path; SL_FINISH
	 * clears it.
	 */
	private boolean needExit;

	private TestView testView;
	public static VerifyActivity getInstance(){
	    return mActivity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		application=(GameApplication)this.getApplication();
		
		logger=application.getLogger();
		
		needExit=false;
		
		logger.debug("create");
		logger.debug("SDcard:"+Util.getSdCardPath());
		super.onCreate(savedInstanceState);
		CPPManager.getInstance().setCurActivity(this);

        CPPManager.getInstance().setScreenOrientationLandscape(this);

        mActivity = this;
		
		// Null on a launch without extras, which selects the texture-probe path; MSG_FINISHED
		// replaces it with a bundle holding the mask.
		bundle=this.getIntent().getExtras();
		
		Resources.setAssetManager(getAssets());
		Resources.setResourceManager(getResources());
		
		ResUpdateView ruView=new ResUpdateView(this,logger);
		AbsoluteLayout absoluteLayout=new AbsoluteLayout(mActivity);
		absoluteLayout.setBackgroundColor(Color.BLACK);
		// AbsoluteLayout.LayoutParams takes width, height, x, y, so ViewPortRect is read as x, y,
		// width, height.
		absoluteLayout.addView(ruView, new AbsoluteLayout.LayoutParams((int)ViewProtocol.ViewPortRect[2],(int)ViewProtocol.ViewPortRect[3],
				(int)ViewProtocol.ViewPortRect[0],(int)ViewProtocol.ViewPortRect[1]));
		setContentView(absoluteLayout);
		
		// Created before the helper setters and the first message, since NetworkMonitor and every
		// state need it.
		handler=new APPHandler();
		
		StateManager.setLogger(logger);
		
		HttpConnector.setLogger(logger);
		
		RetryBrokenHttpConnector.setLogger(logger);
		
		MultiThreadRetryBrokenHttpConnector.setLogger(logger);
		
		ResourceVersionHelper.setLogger(logger);
		
		LibraryHelper.setLogger(logger);
		
		AssetsHelper.setLogger(logger);
		
		WaitingHelper.setContext(this);
		
		UnzipChecker.setLogger(logger);
		
		ResourceVersionHelper.setApplication(application);
		
		DownloadChecker.setLogger(logger);
		
		NetworkMonitor.setLogger(logger);
		NetworkMonitor.setHandler(handler);
		NetworkMonitor.getInstance().register(this);
		
		AssetsUtil.setLogger(logger);
		
		PullUpdateService.setLogger(logger);
		
		GameActivity.unionId_Str = application.getString("UNION_ID");
		application.getString("inner_id");
		// On a parse failure the trace is printed and unionId keeps its previous value, while
		// unionId_Str is still updated.
		try {
			GameActivity.unionId = Integer.parseInt(GameActivity.unionId_Str);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		if (bundle == null) {
			// probe the texture compression first (MSG_FINISHED)
			testView = new TestView(this, handler, logger);
			// A 1x1 view at the origin is enough for the surface to be created and
			// onSurfaceCreated to fire, without covering the update view.
			absoluteLayout.addView(testView, new AbsoluteLayout.LayoutParams(1, 1, 0, 0));
		} else {
			handler.sendEmptyMessage(SL_CHECK_NETWORK);
		}
		
		logger.debug(application.getDir(application.getString("LIBRARY_DIR"), Context.MODE_PRIVATE).getPath());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press counts; when ThirdMrg.onExit returns true, the super call, and
		// with it the default back handling here, is skipped.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			if (ThirdMrg.getInstance().onExit(this)) {
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	
	
	public Bundle getBundle(){
		return bundle;
	}
	
	@Override
	protected void onPause() {
		// StateManager pauses before super.onPause and resumes after super.onResume.
		StateManager.getInstance().pause();
		logger.debug("pause");
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StateManager.getInstance().resume();
		logger.debug("resume");
	}
	
	@Override
	protected void onDestroy() {
		if(needExit){
			StateManager.getInstance().exit();
		}
		// Matches the register call in onCreate.
		NetworkMonitor.getInstance().unregister(this);
		logger.debug("destroy");
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The current state gets the first chance to build the dialog for this id; a null result
		// falls back to the Activity default.
		Dialog dialog=StateManager.getInstance().showDialog(id);
		if(dialog==null){
			dialog=super.onCreateDialog(id);
		}
		return dialog;
	}

	private class APPHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SL_DISCONNECTED:
				showDialog(msg.what);
			break;
			case SL_FINISH:
				needExit=false;
				// exit
				VerifyActivity.this.finish();
				break;
			case SL_EXIT:
			    needExit=true;
				// Application exit
				VerifyActivity.this.finish();
				// Called directly so that StateManager exits and the monitor unregisters before
				// application.exit().
				VerifyActivity.this.onDestroy();
				application.exit();
				break;
			case SL_CHECK_NETWORK:
				// check network is good
				StateManager.getInstance().entry(new CheckNetworkState(VerifyActivity.this, handler, logger));
				break;
		    case SL_CHECK_STORE_DISK:
		    	// check rw permission and sdcard size
				StateManager.getInstance().entry(new CheckStoreDiskState(VerifyActivity.this, handler, logger));
				break;
			case SL_CHECK_APK_VERSION:
				// check APK version
				StateManager.getInstance().entry(new CheckAPKVersionState(VerifyActivity.this, handler, logger));
				break;
			case SL_DOWNLOAD_APK:
				// download the package
				String url=msg.getData().getString("url");
				int apk_download_version=msg.getData().getInt("apk_download_version");
				StateManager.getInstance().entry(new DownloadAPKState(VerifyActivity.this, apk_download_version, url, handler, logger));
				break;
			case SL_INSTALL_APK:
				// install the downloaded APK
				String apk_path=msg.getData().getString("apk_path");
				StateManager.getInstance().entry(new InstallAPKState(VerifyActivity.this, apk_path, handler, logger));
				break;
			// These codes only show a dialog, which onCreateDialog obtains from the active state.
			case SL_CHECK_NETWORK_UI_SETTING:
			case SL_CHECK_STORE_DISK_UI_NONE:
			case SL_CHECK_APK_VERSION_UI_CONNECTING:
			case SL_CHECK_APK_VERSION_UI_CONNECT_FAILED:
			case SL_CHECK_APK_VERSION_UI_PARSE_FAILED:
			case SL_DOWNLOAD_APK_UI_TIP:
			case SL_DOWNLOAD_APK_UI_PROGRESS:
			case SL_DOWNLOAD_APK_UI_CONNECT_FAILED:
			case SL_DOWNLOAD_APK_UI_UPDATE_PROGRESS:
			case SL_DOWNLOAD_APK_UI_IO_FAILED:
			case SL_DOWNLOAD_APK_UI_IO_INSUFFICIENT:
			case SL_INSTALL_APK_UI_FAILED:
			case SL_COPY_ASSETS_UI_PROGRESS:
			case SL_COPY_ASSETS_UI_IO_FAILED:
			case SL_COPY_ASSETS_UI_TIP:
				// show dialog
				showDialog(msg.what);
				break;
			// Progress, element updates and the unzip step go to the active state's handle,
			// without creating a new state.
			case SL_COPY_ASSETS_UI_UPDATE_PROGRESS:
			case SL_COPY_ASSETS_UI_UPDATE_ELEMENT:
			case SL_COPY_ASSETS_GO_UNZIP:
				StateManager.getInstance().handle(msg);
				break;
			case TestView.MSG_FINISHED:
				bundle = new Bundle();
				// The mask is later handed to CopyAssetsState at SL_COPY_ASSETS; the probe view is
				// hidden and the flow begins at the network check.
				bundle.putLong(BK_TEXTURE_COMPRESS_MASK, testView.textureCompressMask);
				testView.setVisibility(android.view.View.GONE);
				handler.sendEmptyMessage(SL_CHECK_NETWORK);
				break;
			case SL_APK_TO_RES:
				// switch to the resource update handler
				handler=new RESHandler();
				NetworkMonitor.setHandler(handler);
				UnzipChecker.setHandler(handler);
				handler.sendEmptyMessage(SL_CHECK_RES_VERSION);
				break;
			case SL_COPY_ASSETS:
				// Passes the probe bundle on a fresh launch, or the intent extras otherwise.
				StateManager.getInstance().entry(new CopyAssetsState(VerifyActivity.this, bundle, handler, logger));
				break;
			default:
				// Received the message does not recognize, exception
				logger.warn("APPHandler receive Unknow msg:"+msg.what);
				break;
			}
		}
	}
	
	private class RESHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case SL_DISCONNECTED:
				showDialog(msg.what);
			break;
			case SL_FINISH:
				needExit=false;
				// exit
				VerifyActivity.this.finish();
				break;
			case SL_EXIT:
			    needExit=true;
				// Application exit
				VerifyActivity.this.finish();
				VerifyActivity.this.onDestroy();
				application.exit();
				break;
			case SL_CHECK_RES_VERSION:
				// check resource and library version
				StateManager.getInstance().entry(new CheckRESVersionState(VerifyActivity.this, handler, logger));
				break;
			case SL_DOWNLOAD_RES:
				// DownLoad information update
				UpdateElement update_element=(UpdateElement)msg.getData().getSerializable("update_element");
				StateManager.getInstance().entry(new DownloadRESState(VerifyActivity.this, update_element, handler, logger));
				break;
			case SL_DECOMPRESS_RES:
				// decompress the downloaded resources
				ArrayList<ResouceEntity> file_array_list=(ArrayList<ResouceEntity>)msg.getData()
				.getSerializable("resource_array_list");
				// Both versions default to 0 if the sender did not set them.
				int resource_download_version=msg.getData().getInt("resource_download_version");
				int library_download_version=msg.getData().getInt("library_download_version");
				StateManager.getInstance().entry(new DecompressRESState(VerifyActivity.this, library_download_version, 
						resource_download_version, file_array_list, handler, logger));
				break;
			case SL_CHECK_RES_VERSION_UI_CONNECTING:
			case SL_CHECK_RES_VERSION_UI_CONNECT_FAILED:
			case SL_CHECK_RES_VERSION_UI_PARSE_FAILED:
			case SL_DOWNLOAD_RES_UI_TIP:
			case SL_DOWNLOAD_RES_UI_PROGRESS:
			case SL_DOWNLOAD_RES_UI_PROGRESS_NEXT:
			case SL_DOWNLOAD_RES_UI_CONNECT_FAILED:
			case SL_DOWNLOAD_RES_UI_UPDATE_PROGRESS:
			case SL_DOWNLOAD_RES_UI_IO_FAILED:
			case SL_DOWNLOAD_RES_UI_IO_INSUFFICIENT:
			case SL_DECOMPRESS_RES_UI_PROGRESS:
			case SL_DECOMPRESS_RES_UI_UPDATE_PROGRESS:
			case SL_DECOMPRESS_RES_UI_IO_FAILED:
			case SL_DECOMPRESS_RES_UI_IO_INSUFFICIENT:
			case SL_DECOMPRESS_RES_UI_UNZIP_FAILED:
				showDialog(msg.what);
				break;
			case SL_DOWNLOAD_RES_NEXT:
			case SL_DECOMPRESS_RES_UI_UPDATE_PROGRESS_UNZIP:
			case SL_DECOMPRESS_RES_UI_UPDATE_ELEMENT_UNZIP:
			case SL_CHECK_FILES_VIEW:
			case SL_Get_File:
				StateManager.getInstance().handle(msg);
				break;
			case SL_CLEAR_SITE:
				StateManager.getInstance().entry(new ClearSiteState(VerifyActivity.this, handler, logger));
				break;
			case SL_GAME:
				// With no GameActivity instance, LoginGameActivity is started; otherwise the
				// existing instance is reused through showLogin.
				if(GameActivity.getInstance()== null) {
					Intent i = new Intent(getInstance(), LoginGameActivity.class);
					getInstance().startActivity(i);
				}else {
					((LoginGameActivity)GameActivity.getInstance()).showLogin();
				}
				break;
			case SL_Game2:
				// Starts GameActivity with an empty extras bundle, or calls enterSecond on the
				// existing instance.
				if(GameActivity.getInstance()== null){
					Intent i = new Intent(VerifyActivity.mActivity, GameActivity.class);
					Bundle b = new Bundle();
					i.putExtras(b);
					VerifyActivity.mActivity.startActivity(i);
				}else {
					GameActivity.getInstance().enterSecond();
				}
				break;
			case SL_CHECK_FILES:
				StateManager.getInstance().entry(new CheckFilesState(VerifyActivity.this, handler, logger));
				break;
			default:
				// Unrecognised codes are only logged and do not advance the flow.
				logger.warn("RESHandler receive Unknow msg:"+msg.what);
				break;
			}
		}
	}
	
}
