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

	public Handler handler;
	
	private Bundle bundle;
	
	private static VerifyActivity mActivity;
	
	private GameApplication application;
	
	private Logger logger;
	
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
		
		bundle=this.getIntent().getExtras();
		
		Resources.setAssetManager(getAssets());
		Resources.setResourceManager(getResources());
		
		ResUpdateView ruView=new ResUpdateView(this,logger);
		AbsoluteLayout absoluteLayout=new AbsoluteLayout(mActivity);
		absoluteLayout.setBackgroundColor(Color.BLACK);
		absoluteLayout.addView(ruView, new AbsoluteLayout.LayoutParams((int)ViewProtocol.ViewPortRect[2],(int)ViewProtocol.ViewPortRect[3],
				(int)ViewProtocol.ViewPortRect[0],(int)ViewProtocol.ViewPortRect[1]));
		setContentView(absoluteLayout);
		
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
		try {
			GameActivity.unionId = Integer.parseInt(GameActivity.unionId_Str);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		if (bundle == null) {
			// probe the texture compression first (MSG_FINISHED)
			testView = new TestView(this, handler, logger);
			absoluteLayout.addView(testView, new AbsoluteLayout.LayoutParams(1, 1, 0, 0));
		} else {
			handler.sendEmptyMessage(1);
		}
		
		logger.debug(application.getDir(application.getString("LIBRARY_DIR"), Context.MODE_PRIVATE).getPath());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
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
		NetworkMonitor.getInstance().unregister(this);
		logger.debug("destroy");
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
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
			case -2:
				showDialog(msg.what);
			break;
			case -1:
				needExit=false;
				// exit
				VerifyActivity.this.finish();
				break;
			case 0:
			    needExit=true;
				// Application exit
				VerifyActivity.this.finish();
				VerifyActivity.this.onDestroy();
				application.exit();
				break;
			case 1:
				// check network is good
				StateManager.getInstance().entry(new CheckNetworkState(VerifyActivity.this, handler, logger));
				break;
		    case 2:
		    	// check rw permission and sdcard size
				StateManager.getInstance().entry(new CheckStoreDiskState(VerifyActivity.this, handler, logger));
				break;
			case 3:
				// check APK version
				StateManager.getInstance().entry(new CheckAPKVersionState(VerifyActivity.this, handler, logger));
				break;
			case 4:
				// download the package
				String url=msg.getData().getString("url");
				int apk_download_version=msg.getData().getInt("apk_download_version");
				StateManager.getInstance().entry(new DownloadAPKState(VerifyActivity.this, apk_download_version, url, handler, logger));
				break;
			case 5:
				// install the downloaded APK
				String apk_path=msg.getData().getString("apk_path");
				StateManager.getInstance().entry(new InstallAPKState(VerifyActivity.this, apk_path, handler, logger));
				break;
			case 11:
			case 21:
			case 31:
			case 32:
			case 33:
			case 41:
			case 42:
			case 43:
			case 44:
			case 45:
			case 46:
			case 51:
			case 1001:
			case 1004:
			case 1005:
				// show dialog
				showDialog(msg.what);
				break;
			case 1002:
			case 1003:
			case 1006:
				StateManager.getInstance().handle(msg);
				break;
			case TestView.MSG_FINISHED:
				bundle = new Bundle();
				bundle.putLong(BK_TEXTURE_COMPRESS_MASK, testView.textureCompressMask);
				testView.setVisibility(android.view.View.GONE);
				handler.sendEmptyMessage(1);
				break;
			case 6:
				// switch to the resource update handler
				handler=new RESHandler();
				NetworkMonitor.setHandler(handler);
				UnzipChecker.setHandler(handler);
				handler.sendEmptyMessage(7);
				break;
			case 100:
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
			case -2:
				showDialog(msg.what);
			break;
			case -1:
				needExit=false;
				// exit
				VerifyActivity.this.finish();
				break;
			case 0:
			    needExit=true;
				// Application exit
				VerifyActivity.this.finish();
				VerifyActivity.this.onDestroy();
				application.exit();
				break;
			case 7:
				// check resource and library version
				StateManager.getInstance().entry(new CheckRESVersionState(VerifyActivity.this, handler, logger));
				break;
			case 8:
				// DownLoad information update
				UpdateElement update_element=(UpdateElement)msg.getData().getSerializable("update_element");
				StateManager.getInstance().entry(new DownloadRESState(VerifyActivity.this, update_element, handler, logger));
				break;
			case 9:
				// decompress the downloaded resources
				ArrayList<ResouceEntity> file_array_list=(ArrayList<ResouceEntity>)msg.getData()
				.getSerializable("resource_array_list");
				int resource_download_version=msg.getData().getInt("resource_download_version");
				int library_download_version=msg.getData().getInt("library_download_version");
				StateManager.getInstance().entry(new DecompressRESState(VerifyActivity.this, library_download_version, 
						resource_download_version, file_array_list, handler, logger));
				break;
			case 71:
			case 72:
			case 73:
			case 81:
			case 83:
			case 84:
			case 85:
			case 86:
			case 87:
			case 88:
			case 91:
			case 92:
			case 95:
			case 96:
			case 97:
				showDialog(msg.what);
				break;
			case 82:
			case 93:
			case 94:
			case 202:
			case 203:
				StateManager.getInstance().handle(msg);
				break;
			case 101:
				StateManager.getInstance().entry(new ClearSiteState(VerifyActivity.this, handler, logger));
				break;
			case 102:
				if(GameActivity.getInstance()== null) {
					Intent i = new Intent(getInstance(), LoginGameActivity.class);
					getInstance().startActivity(i);
				}else {
					((LoginGameActivity)GameActivity.getInstance()).showLogin();
				}
				break;
			case 103:
				if(GameActivity.getInstance()== null){
					Intent i = new Intent(VerifyActivity.mActivity, GameActivity.class);
					Bundle b = new Bundle();
					i.putExtras(b);
					VerifyActivity.mActivity.startActivity(i);
				}else {
					GameActivity.getInstance().enterSecond();
				}
				break;
			case 201:
				StateManager.getInstance().entry(new CheckFilesState(VerifyActivity.this, handler, logger));
				break;
			default:
				logger.warn("RESHandler receive Unknow msg:"+msg.what);
				break;
			}
		}
	}
	
}
