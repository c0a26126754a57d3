/*
 * Schedules local reminder notifications from '#'-separated commands that arrive in the intent's
 * info extra. onStart stores each command in the localService_keys preferences under its key and
 * applies it through parseInfoStr. When no command arrives, onStart replays every stored one
 * instead. parseInfoStr adds or removes DialogInfo entries in infoList; each entry owns a Timer
 * whose task messages a Handler that shows the notification. onDestroy cancels every timer and
 * starts the service again, and that restart replays the stored commands.
 */
package proj.pushservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.shanle.superhero.baidu.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import proj.entry.Constant;
import proj.unions.third.ShowPicture;

public class LocalDialogService extends Service  implements Constant{
	/**
	 * Prefix that marks this service's entries in localService_keys, one entry per command key.
	 */
	private static String pre_key = "key_";
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
	}
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		//get the info data
		try
		{
			String infoStr = intent.getStringExtra("info");
			// Commands look like flag#key#content#hour#minute#interval. A null extra or intent
			// makes this split throw, and the catch then replays the saved commands.
			String[] paramsStrings = infoStr.split("#");
			if(paramsStrings.length >= 2)
			{
				String key = paramsStrings[1];
				SharedPreferences savePreferences = getSharedPreferences("localService_keys", MODE_PRIVATE);
				Editor editor = savePreferences.edit();
				// Any command with a key is stored, so a later delete#k overwrites the saved add
				// for k, and a replay won't recreate it.
				editor.putString(pre_key+key, infoStr);
		        editor.commit();			
			}
			parseInfoStr(infoStr);
		}
		catch(java.lang.NullPointerException e)
		{
			SharedPreferences mprefs=getSharedPreferences("localService_keys", MODE_PRIVATE);
			List<String> infoStrList = new ArrayList<String>();
			// Re-runs each stored command, rebuilding the schedules after the service restarts.
			for (String k : mprefs.getAll().keySet()) {
				if(k.startsWith(pre_key))
					infoStrList.add( mprefs.getString(k, ""));
			}
			for (String infoStr : infoStrList) {
				parseInfoStr(infoStr);
			}
		}
		
		
	
	}
	private void parseInfoStr(String infoStr)
	{
		Log.d("localDialogService", "info = " + infoStr);
		String[] paramsStrings = infoStr.split("#");
		if(paramsStrings.length >= 2)
		{
			String flag = paramsStrings[0];
			String key = paramsStrings[1];
			if(flag.equals("add"))
			{
				// Cancels any running schedule for the key first, so repeating an add replaces
				// that schedule instead of adding a second timer.
				removeInfo(key);
				// An add needs six fields. For example, add#k1#Hello#9#30#3 sets a daily reminder
				// with the text Hello at 09:30.
				String content = paramsStrings[2];
				int hour = Integer.parseInt(paramsStrings[3]);
				int minute = Integer.parseInt(paramsStrings[4]);
				int interval_enum = Integer.parseInt(paramsStrings[5]);
				DialogInfo dialogInfo = new DialogInfo(this,key);
				// start returns true on every path, so the entry is kept even when the interval
				// value schedules nothing.
				if(dialogInfo.start(content, hour, minute, interval_enum) == true)	
				{
					infoList.add(dialogInfo);
				}
			}
			else if(flag.equals("delete"))
			{
				removeInfo(key);
			}
			
				
		}
	}
	private void removeInfo(String key)
	{
		DialogInfo info = null;
		for (DialogInfo info_ : infoList) {
			if(info_.key.equals(key))
			{
				// If several entries share the key, the last one found is the one removed.
				info = info_;
			}
		}
		if(info != null)
		{
			info.cancel();
			infoList.remove(info);
		}
	}
	private ArrayList<DialogInfo> infoList = new ArrayList<DialogInfo>();
	class DialogInfo 
	{
		
		public Timer timer = new Timer();
		/**
		 * Created on the thread that builds this DialogInfo, so its notifications are posted there
		 * and not on the timer thread.
		 */
		Handler myHandler = new Handler() {    
	        public void handleMessage(Message msg) {   
	             switch (msg.what) {    
	                   case 1:

	                	   // Every reminder uses id 0, so each one replaces whichever reminder
	                	   // notification is showing.
	                	   create_notification(0, "标题", content);
	                   break;    
	              }   
	             super.handleMessage(msg);   
	        }    
		};
		public TimerTask task = new TimerTask() {    
	        public void run() {    
	             Message message = new Message();      
	             message.what = 1;      
	             myHandler.sendMessage(message);      
	        }    
		};    
		public String key="";
		public String content = "";
		public Service service;
		public DialogInfo(Service _service,String _key)
		{
			service = _service;
			key = _key;
		}
		public boolean start(String _content,int hour,int minute,int interval_enum)
		{
			//0: once at hour:minute today; 2: hourly; 3: daily; 1, 4, 5: once right away
			content = _content;
			Calendar currCalendar = Calendar.getInstance();
			Calendar triggerCalendar = Calendar.getInstance();
			int year_ = currCalendar.get(Calendar.YEAR);
			int month_ = currCalendar.get(Calendar.MONTH);
			int day_ = currCalendar.get(Calendar.DAY_OF_MONTH);
			int hour_ = currCalendar.get(Calendar.HOUR_OF_DAY);
			int minute_ = currCalendar.get(Calendar.MINUTE);
			int second_ = currCalendar.get(Calendar.SECOND);
			// The trigger time is today at the requested hour and minute. offsetTime is negative
			// when that moment has already passed.
			triggerCalendar.set(year_, month_, day_, hour,  minute,0);
			long offsetTime = triggerCalendar.getTimeInMillis() - currCalendar.getTimeInMillis();
			long delayTime = 0;
			if(interval_enum == 0)//onetime
			{
				// A one-time reminder whose time has passed, or is exactly now, is not scheduled.
				// Its command stays saved, so a replay checks it again against the current time.
				delayTime = -1;
				if(offsetTime > 0)
				{
					delayTime = offsetTime;
				}
				if(delayTime >= 0)
					timer.schedule(task, delayTime);
			}
			else if(interval_enum == 1)
			{
				timer.schedule(task, 0);
			}
			else if(interval_enum == 2)//hour
			{
				delayTime = 0;
				final long intervalTime = 3600*1000;
				if(offsetTime > 0)
				{
					delayTime = offsetTime;
				}
				else if(offsetTime < 0)
				{
					// Moves a past trigger to the next whole hour after it. For example, now 10:00
					// and target 09:30 give -1,800,000 % 3,600,000 + 3,600,000 = 1,800,000 ms, so
					// the first run is at 10:30. An offset of exactly -3,600,000 waits a full
					// hour.
					delayTime = offsetTime % intervalTime + intervalTime;
				}
				timer.schedule(task, delayTime,intervalTime);
			}
			else if(interval_enum == 3)//day
			{
				delayTime = 0;
				final long intervalTime = 24*3600*1000;
				if(offsetTime > 0)
				{
					delayTime = offsetTime;
				}
				else if(offsetTime < 0)
				{
					// A past time moves to tomorrow. For example, now 10:00 and target 09:30 give
					// -1,800,000 + 86,400,000 ms, which is 23.5 hours. An offset of zero fires at
					// once.
					delayTime = offsetTime + intervalTime;
				}
				timer.schedule(task, delayTime,intervalTime);
			}
			else if(interval_enum == 4)
			{
				timer.schedule(task, 0);
			}
			else if(interval_enum == 5)
			{
				timer.schedule(task, 0);
			}
			if(interval_enum == 1 || interval_enum == 4 || interval_enum == 5)//once right away: not kept for a restart
			{
				getSharedPreferences("localService_keys", MODE_PRIVATE).edit().remove(pre_key+key).commit();
			}
			return true;
		}
		public void cancel()
		{
			// Drops all scheduled runs. This Timer can't be scheduled again, so a new add builds a
			// new DialogInfo.
			timer.cancel();
		}
		private void create_notification(int id, String title,String content) {//show a notification that opens ShowPicture when tapped
			String appName = service.getString(R.string.app_name);
			// getSystemService and getPackageName here resolve to the enclosing
			// LocalDialogService.
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			Notification n = new Notification(R.drawable.icon,appName,System.currentTimeMillis());
			n.flags = Notification.FLAG_AUTO_CANCEL;//removed once tapped
			Intent i = new Intent(service, ShowPicture.class );// 需要跳转的Intent
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent contentIntent = PendingIntent.getActivity(
					service, R.string.app_name,i, PendingIntent.FLAG_UPDATE_CURRENT);
			RemoteViews rv = new RemoteViews(getPackageName(),R.layout.custom_notification);
			rv.setImageViewResource(R.id.image, R.drawable.icon);
			rv.setTextViewText(R.id.text, content);
			rv.setTextViewText(R.id.titie, appName);
			n.contentView = rv;
			n.contentIntent = contentIntent;
			manager.notify(id,n);
			Log.d("localDialogService", "content = " + content);
		}
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	public void onDestroy() {
		super.onDestroy();
		// The restart below sends an intent with no info extra, so the new instance's onStart
		// replays the saved commands and builds fresh timers.
		for (DialogInfo info : infoList) {
			info.cancel();
		}
		infoList.clear();
		Log.d("localDialogService", "LocalDialogService:"+"onDestroy");
		Intent localIntent = new Intent();
		localIntent.setClass(this, LocalDialogService.class); //销毁时重新启动Service
        this.startService(localIntent);
	}

}
