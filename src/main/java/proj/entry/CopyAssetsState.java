/*
 * Checks at state entry whether the bundled asset folders named res or lib plus a number are newer
 * than the versions stored on the device, and if so queues their .zip/.smf archives and extracts
 * them. onEntry scans the asset root and either runs CopyThread or posts SL_CHECK_APK_VERSION at
 * once. CopyThread fills resInput and the assets-version fields, then posts SL_COPY_ASSETS_UI_TIP;
 * showDialog turns that into SL_COPY_ASSETS_GO_UNZIP, and handle starts UnzipThread, which
 * extracts, saves the new versions and posts SL_CHECK_APK_VERSION. Any failure posts
 * SL_COPY_ASSETS_UI_IO_FAILED, which shows a dialog whose positive button exits.
 */
package proj.entry;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import proj.core.GameApplication;
import proj.core.State;
import proj.debug.Logger;
import proj.syjt.ResUpdateView;
import proj.ui.ConfirmDialog;
import proj.util.I18n;
import proj.util.Resources;
import proj.util.Util;
import proj.util.ZipUtil;

/**
 * 拷贝资源的状态处理
 */
public class CopyAssetsState implements State,Constant {

	private Activity context;
	private AssetManager assetManager;
	private Handler handler;
	private ProgressDialog progressDialog;
	private int progress;
	private Thread thread;
	private Bundle bundle;
	/**
	 * Asset root names starting with res or lib, filled by onEntry and walked by CopyThread.
	 */
	private List<String> resources;
	private Logger logger;
	/**
	 * Versions already stored on the device, read once in the constructor; -1 means none is
	 * stored, so any bundled version counts as newer.
	 */
	private int libNowVersion;
	private int resNowVersion;
	private GameApplication application;
	/**
	 * Version of the last folder whose archives were queued; stays -1 until CopyThread queues one,
	 * and UnzipThread saves these values.
	 */
	private int resAssetsVersion;
	private int libAssetsVersion;
	/**
	 * Collects the files extracted from library archives, later handed to
	 * LibraryHelper.saveLibraries.
	 */
	private ArrayList<File> librarys;
	
	/**
	 * Archives queued by CopyThread for UnzipThread, each tagged with type 2 for library or 3 for
	 * resource.
	 */
	ArrayList<ResouceEntity> resInput = null;

	public CopyAssetsState(Activity context, Bundle bundle, Handler handler, Logger logger) {
		this.context = context;
		this.handler = handler;
		this.logger = logger;
		this.application = (GameApplication)context.getApplication();
		this.assetManager = context.getAssets();
		this.progressDialog = null;
		this.progress = 0;
		this.thread = null;
		this.bundle = bundle;
		this.resources = null;
		this.librarys = new ArrayList<File>();
		this.libNowVersion = LibraryHelper.getInstance().getVersion();
		this.resNowVersion = ResourceVersionHelper.getInstance().getResourceVersion();
		this.resAssetsVersion = -1;
		this.libAssetsVersion = -1;
	}

	@Override
	public void onEntry() {
		try {
			String[] ff = assetManager.list("");
			int libVersion = -1;
			int resVersion = -1;
			
            boolean needCopy = false;			
            boolean hasAssets = false;
			resources = new ArrayList<String>();
			for(String f:ff){
				// A name containing res or lib anywhere passes this test, but only names starting
				// with it are parsed, and the text after the three-letter prefix must be an
				// integer: "res12" gives 12, while "resx" throws, is caught and skipped.
				if(f.indexOf("res")!=-1||
				   f.indexOf("lib")!=-1){
					f = f.trim();
					try{
						if (f.indexOf("res")==0){
							resVersion = Integer.parseInt(f.substring(3));
							// Once any folder is newer, needCopy stays true for later entries;
							// with resNowVersion 5, res6 sets it, and a later lib folder that is
							// not newer leaves it true.
							if(needCopy|| needUpdateRes(resVersion)){
								 needCopy = true;
							}else{
								 needCopy = false;
							}
							 hasAssets = true;
							 resources.add(f);
						}else if(f.indexOf("lib")==0){
							libVersion = Integer.parseInt(f.substring(3));
							if(needCopy|| needUpdateLib(libVersion)){
								 needCopy = true;
							}else{
								 needCopy = false;
							}
							 hasAssets = true;
							 resources.add(f);
						}
					}catch(Exception e){
						e.printStackTrace();
					}


				}
				
			}
				
			if (needCopy){
				// Calling run directly does the gathering on the current thread, so resInput is
				// filled before onEntry returns.
				new CopyThread().run();
				
			}else {
				if (hasAssets){
					logger.debug("libVersion:"+libVersion+"<="+libNowVersion+",resVersion:"+resVersion+"<="+resNowVersion+",unncecessarily copy assets");
				}else {
					logger.debug("no assets,no need copy");
				}
				
				// With the local file list option on, the game directory is created so the next
				// steps find it even when nothing was copied.
				if (application.getBoolean(KEY_USE_LOCAL_FILELIST)){
					File dir = new File(GameApplication.getGamePath());
					if (!dir.exists()){
						dir.mkdirs();
					}
				}

				handler.sendEmptyMessage(SL_CHECK_APK_VERSION);
			}
		} catch (IOException e) {
			logger.error(e.toString());
			handler.sendEmptyMessage(SL_COPY_ASSETS_UI_IO_FAILED);
		}
	}

	/**
	 * True when no version is stored or the bundled one is strictly greater; with a stored 3, lib3
	 * gives false and lib4 gives true.
	 */
	private boolean needUpdateLib(int version) {
		return (
				this.libNowVersion==-1||
				version>this.libNowVersion
				);
	}

	private boolean needUpdateRes(int version) {
		return (
				this.resNowVersion==-1||
				version>this.resNowVersion
				);
	}

	@Override
	public void onPause() {
		
	}

	@Override
	public void onResume() {
		
	}

	@Override
	public void onExit() {
		// Dismissing here lets the failure dialog replace any progress dialog.
		if (progressDialog!=null){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public Dialog showDialog(int id) {
		AlertDialog dialog = null;
		 switch (id) {
			case SL_COPY_ASSETS_UI_PROGRESS:{
				// Only switches the update view to ready; no dialog is returned for this id.
				ResUpdateView.setState(ResUpdateView.STATE_READY);
				break;
			}
			case SL_COPY_ASSETS_UI_IO_FAILED:{
				onExit();
				ConfirmDialog confirmDialog = new ConfirmDialog(context){
					@Override
					public boolean onClickPositive() {
						// The positive button ends the app through SL_EXIT; the negative one just
						// closes the dialog.
						handler.sendEmptyMessage(SL_EXIT);
						return true;
					}
					@Override
					public boolean onClickNegative() {
						return true;
					}
				};			
				confirmDialog.setPositiveString(I18n.get("confirm_dialog_positive"));
				confirmDialog.setTitle(I18n.get("progress_dialog_title_copy_res"));
				confirmDialog.setMessage(I18n.get("confirm_dialog_content_failed_io"));
				confirmDialog.setCancelable(false);
				dialog = confirmDialog.create();
				break;
			}
			case SL_COPY_ASSETS_UI_TIP:{
				// Both settings lead to the same unzip message.
				if (application.getBoolean(KEY_LOGININ_GAME_DIRECTLY)){
					handler.sendEmptyMessage(SL_COPY_ASSETS_GO_UNZIP);
				}else{
					handler.sendEmptyMessage(SL_COPY_ASSETS_GO_UNZIP);
				}
				break;
			}
		    default:{
				break;
			}
		}
		return dialog;
	}

	@Override
	public boolean handle(Message msg) {
		// False tells the caller the message was not consumed here.
		boolean ret = true;
		switch (msg.what) {
			case SL_COPY_ASSETS_UI_UPDATE_PROGRESS:{
				ResUpdateView.setState(ResUpdateView.STATE_RUN);
				progress = msg.getData().getInt(BK_PROGRESS);
		        // The bar shows half the reported value, so a progress of 80 draws 40.
		        ResUpdateView.setLoadBar(progress/2);
				break;
			}
			case SL_COPY_ASSETS_UI_UPDATE_ELEMENT:{
				String name  = msg.getData().getString(BK_ELEMENT);
				ResUpdateView.updateBarString = name;
				break;
			}
			case SL_COPY_ASSETS_GO_UNZIP:{
				// Extraction runs on its own thread while the progress view is shown.
				thread = new UnzipThread();
				thread.start();
				handler.sendEmptyMessage(SL_COPY_ASSETS_UI_PROGRESS);
				break;
			}
			default:{
				ret = false;
			}
		}
		return ret;
	}
	
	class CopyThread extends Thread{

		public CopyThread() {
		}

		@Override
		public void run() {
			try {
				// ZipUtil gets the message codes and handler so it can post progress and element
				// names during extraction.
				ZipUtil.setUpdateMsg(SL_COPY_ASSETS_UI_UPDATE_PROGRESS,SL_COPY_ASSETS_UI_UPDATE_ELEMENT);
				ZipUtil.setHandler(handler);
				// The texture compression mask from the bundle picks the subfolder name that
				// matches the device.
				long tc=bundle.getLong(BK_TEXTURE_COMPRESS_MASK);
				int assetsLibVersion=0;
				int assetsResVersion =0;
				String img = Util.getCompress(tc);
				resInput = new ArrayList<ResouceEntity>();
				for(String patha:resources){
					if (patha.indexOf("res")!=-1) {
						assetsResVersion = Integer.parseInt(patha.substring(3));
						// Folders not newer than the stored version are skipped, as in onEntry.
						if(!needUpdateRes(assetsResVersion)){
							continue;
						}

						String[] ff = Resources.openPath(patha);
						for(String f:ff){
							logger.debug("test the device support:"+f);
							// The first subfolder matching the device format or the default name
							// is used, and the break ignores the other one even if present.
							if(f.equals(img) || f.equals(TEXTURE_COMPRESS_def_NAME)){
								String[] fzips = Resources.openPath(patha+File.separator+f);
								for(String fs:fzips){
								    if (fs.endsWith(".zip") || fs.endsWith(".smf")) {
								    	   // Streams are opened here but read only later by
								    	   // UnzipThread.
								    	   resInput.add(new ResouceEntity(Resources.getNotCacheResourceAsStream(patha +File.separator+f+File.separator+fs),3,fs));//前面加个模式参数,3为资源
								    	   // Set only when an archive is queued, so with several
								    	   // newer folders the last one listed wins.
								    	   resAssetsVersion = assetsResVersion;
								    	   
								    }
								}
								break;//找到一个资源即可
							}

						}  						
					}else if (patha.indexOf("lib")!=-1) {
						assetsLibVersion = Integer.parseInt(patha.substring(3));
						if(!needUpdateLib(assetsLibVersion)){
							continue;
						}
						String[] ff = Resources.openPath(patha);
						for(String f:ff){
						   if (f.endsWith(".zip") || f.endsWith(".smf")) {
						    	   resInput.add(new ResouceEntity(Resources.getNotCacheResourceAsStream(patha+File.separator+ f),2,f));//前面加个模式参数
						    	   libAssetsVersion = assetsLibVersion;
						    }
						}
					}
				}

				logger.debug("assetsLibVersion "+assetsLibVersion+"   assetsResVersion :"+assetsResVersion);
				
				// Leads through showDialog to SL_COPY_ASSETS_GO_UNZIP and so to UnzipThread.
				Message msg = handler.obtainMessage(SL_COPY_ASSETS_UI_TIP);
				handler.sendMessage(msg);
			} catch (Exception e) {
				logger.error(e.toString());
				handler.sendEmptyMessage(SL_COPY_ASSETS_UI_IO_FAILED);
			} 	
		}
	}

	class UnzipThread extends Thread{

		public UnzipThread() {
		}

		@Override
		public void run() {
			logger.debug("run unzip assets thread");
			//消息
			Message msg = handler.obtainMessage(SL_COPY_ASSETS_UI_UPDATE_PROGRESS);
			handler.sendMessage(msg);
			try {
				ZipUtil.setHandler(handler);
				boolean updateLib = false;
				boolean updateRes = false;
				ArrayList<File> resNew = new ArrayList<File>();
				   for(ResouceEntity entity:resInput){
					       // Each entry is checked again against the stored versions before it is
					       // extracted.
					       if ((entity.getType()==2 && !needUpdateLib(libAssetsVersion)) ||
					           (entity.getType()==3 && !needUpdateRes(resAssetsVersion))){
					    	   continue;
					       }

						   // Each archive gets the full 0 to 100 range passed to ZipUtil.
						   ZipUtil.setRange(0L,100L);
						   InputStream srcInputStream=entity.getInputStream();
						   ResUpdateView.noticString = 
							   I18n.get("progress_decompress_title_update_apk", entity.getName());
						   if (entity.getType()==2){


							   // Library archives go into the app's private directory named by
							   // KEY_LIBRARY_DIR, and their files are added to librarys.
							   String dest = application.getDir(application.getString(KEY_LIBRARY_DIR), Context.MODE_PRIVATE).getPath();
							   logger.debug("[dest files] :"+dest);
							   ZipUtil.unZipFolder(srcInputStream,dest,librarys);
							   updateLib = true;
						   }else{
							   // Resource archives go into the game path, and their files are
							   // collected in resNew.
							   String dest = GameApplication.getGamePath();
							   ZipUtil.unZipFolder(srcInputStream,dest,resNew);
							   updateRes = true;
						   }
						   logger.debug("size:"+resInput.size()+" runnable:"+resInput);
							ResUpdateView.setLoadBar(100);
				   }
				   
					// The library version is saved only when a library archive was extracted and
					// produced files.
					if (updateLib && librarys.size() > 0){
						
						LibraryHelper.getInstance().saveLibraries(librarys);//完全更新，先保存如library之中去。
						LibraryHelper.getInstance().saveVersion(libAssetsVersion);
						logger.debug("update lib version to:"+libAssetsVersion);
					}else{
						logger.debug("do not update lib version for no updating");
					}
				   if (updateRes){	
					   //完全更新当前目录，
					   if (application.getBoolean(KEY_USE_LOCAL_FILELIST)){
						   
						   
							String resPath = GameApplication.getGamePath();
		
										
							// Only top-level entries whose names contain dataBin, effect,
							// gameData, text or ui are deleted; all other entries are kept.
							String[] dirs = Util.fileList(resPath);
							if (dirs!=null){
								for (String dir : dirs) {
									//挑选删除，而不暴力删除
									if (dir.indexOf("dataBin") == -1 &&
										dir.indexOf("effect")  == -1 &&
										dir.indexOf("gameData")== -1 &&
										dir.indexOf("text")    == -1 &&
										dir.indexOf("ui")      == -1 ) 
										continue;
									
									try{ 
									if (Util.deleteDir(new File(resPath+File.separator+dir))) {
										logger.debug("delete dir:"+dir+" successfully!");
									}else{
										logger.warn("failed to delete dir:"+dir+"!");
									}
									} catch (Exception e){
										e.printStackTrace();
									}
								}
							}
							
							// The version is written with the new file list only when extraction
							// produced files.
							if (resNew.size() > 0){
								ResourceVersionHelper.getInstance().writeDataToVer(resAssetsVersion,resNew,true);//保存消息
							}else{
								logger.warn("while no res copy, something all right?");
							}
					   }  	
					   else{
						   // Without the local file list, the version is written with no file
						   // list.
						   ResourceVersionHelper.getInstance().writeDataToVer(resAssetsVersion,null,true);//保存消息
					   }
					}
					else{
				        logger.debug("do not update res version for no updating");
					}
					 // Hands control to the APK version check once extraction and version saving
					 // are done.
					 handler.sendEmptyMessage(SL_CHECK_APK_VERSION);
			} catch (InterruptedException e) {
				logger.error(e.toString());
			} catch (Exception e) {
				logger.error(e.toString());
				handler.sendEmptyMessage(SL_COPY_ASSETS_UI_IO_FAILED);
			}
		}
	}
	

}
