/*
 * Periodically sends a saved info string to the push URL read from the app keys, reads back a JSON
 * array of alerts and shows one notification per alert. onStart stores the info from the starting
 * intent, or restores the stored copy. The Timer scheduled in onCreate runs the task on a
 * background thread, which fills jsonStr and datalist and then messages myHandler. The handler
 * calls showDialog on its own thread, which posts the notifications. onDestroy cancels the timer
 * and starts the service again.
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
import android.widget.RemoteViews;

import com.shanle.superhero.baidu.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

import proj.core.GameApplication;
import proj.entry.Constant;
import proj.unions.general.L;
import proj.unions.third.ShowPicture;

public class CreateDialogService extends Service  implements Constant{
	private NotificationManager manager ;
	Timer timer = new Timer();
	private boolean reminder_flag = true;
	private String getRequestUrl = GameApplication.getKey("PUSH_SERVICES_URL");
	private String jsonStr = null;
	/**
	 * Static, so it is shared by every instance in the process; onStart sets it and the timer task
	 * reads it on each poll.
	 */
	private static String info = "";
	/**
	 * Replaced on the timer thread by each poll and read by showDialog on the handler's thread.
	 */
	private List<Map<String, String>> datalist = new ArrayList<Map<String, String>>();
	private int delay_time = 10000;
	/**
	 * 2 * 60 * 60 * 1000 = 7,200,000 ms, so two hours; delay_time of 10,000 ms is ten seconds.
	 */
	private int period_time = 2 * 60 * 60 * 1000; 
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// Poll the push server after delay_time, then every period_time
		timer.schedule(task, delay_time, period_time);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		//get the info data
		try
		{
			info = intent.getStringExtra("info");
			// A missing extra is turned into a NullPointerException so the catch below restores
			// the last saved value; a null intent reaches the same catch through getStringExtra.
			if (info == null) {
				throw new NullPointerException("no info: the saved one is used");
			}
			L.d("get info data:"+info);
			SharedPreferences savePreferences = getSharedPreferences("ids", MODE_PRIVATE);
			Editor editor = savePreferences.edit();
			editor.putString("info", info);
	        editor.commit();
		}
		catch(java.lang.NullPointerException e)
		{
			SharedPreferences mprefs=getSharedPreferences("ids", MODE_PRIVATE);
			// Falls back to an empty string if nothing was ever saved.
			info = mprefs.getString("info", "");
		}
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	private void create_notification(int id, String title,String content) {//show a notification that opens ShowPicture when tapped
		String appName = this.getString(R.string.app_name);
		manager = (NotificationManager) this .getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = new Notification(R.drawable.icon,appName,System.currentTimeMillis());
		n.flags = Notification.FLAG_AUTO_CANCEL;//removed once tapped
		Intent i = new Intent(this, ShowPicture.class );// 需要跳转的Intent
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The request code and FLAG_UPDATE_CURRENT are the same for every notification, so all of
		// them share one PendingIntent, which is updated each time.
		PendingIntent contentIntent = PendingIntent.getActivity(
				this, R.string.app_name,i, PendingIntent.FLAG_UPDATE_CURRENT);
		RemoteViews rv = new RemoteViews(getPackageName(),R.layout.custom_notification);
		rv.setImageViewResource(R.id.image, R.drawable.icon);
		rv.setTextViewText(R.id.text, content);
		rv.setTextViewText(R.id.titie, appName);
		n.contentView = rv;
		n.contentIntent = contentIntent;
		// Posting with an id that is already shown replaces that notification.
		manager.notify(id,n);
	}

	class MyHttpUtil{
		public MyHttpUtil(){
			
		}
		/**
		 * Joins the body lines with no separators, and returns null if the request throws.
		 */
		public String getHttpJsonDataByGet(String getRequestUrl){
			String httpReceiveStr = null;
			HttpGet get = new HttpGet(getRequestUrl);
			HttpClient client = new DefaultHttpClient();
			try {
				HttpResponse response = client.execute(get);
				if(response != null){
					HttpEntity entity = response.getEntity();
					InputStream is = entity.getContent();
					BufferedReader reader = new BufferedReader(new InputStreamReader(is ));
				    String line="";
			        String result="";
			        while ((line = reader.readLine()) != null) {
			        	result+=line;
			        }
			        httpReceiveStr = result;
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return httpReceiveStr;
		}
		/**
		 * Returns the body on HTTP 200 and an empty string on any other status. If building or
		 * sending the request throws, it returns null. The connection manager is shut down in
		 * every case, including that early return.
		 */
		public String getHttpStrByPost(String url,String info){ 
			L.d("use info data:"+info);
	        String strResult = ""; 
	        HttpPost httpRequest =new HttpPost(url); 
	        List <NameValuePair> params=new ArrayList <NameValuePair>();
	        params.add(new BasicNameValuePair("info",info));
	        HttpClient httpclient = new DefaultHttpClient();  
	        try{  
	             HttpEntity httpentity = new  UrlEncodedFormEntity (params,"UTF-8");  
	              httpRequest.setEntity(httpentity); 
	              HttpResponse httpResponse = httpclient.execute(httpRequest);
	              if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){  
		              strResult = EntityUtils.toString(httpResponse.getEntity());  
	              }
	        } catch (Exception e) {  
	        	return null;
	        } finally {
	        	httpclient.getConnectionManager().shutdown();
	        }
	        L.d("pushservice data:"+strResult);
	        return strResult; 
	 } 
		/**
		 * Expects an array of objects. For example, [{"alert":"a"},{"x":1}] gives one map
		 * {alert=a}. An element without "alert" is skipped, and null, empty or non-array text
		 * gives an empty list.
		 */
		public List<Map<String, String>> analyseJsonData(String jsonStr){
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			try {
				if(null != jsonStr && jsonStr.length()!=0)
				{
					JSONArray alertsArray = new JSONArray(jsonStr);
					for(int i=0;i<alertsArray.length();i++){
						Map<String, String> map = new HashMap<String, String>();
						try {
							map.put("alert", alertsArray.getJSONObject(i).getString("alert"));
							list.add(map);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return list;
		}
		
	}
	
	/**
	 * Created with the looper of the thread that constructs the service, so showDialog and the
	 * notifications run there, not on the timer thread.
	 */
	Handler myHandler = new Handler() {  
        public void handleMessage(Message msg) {   
             switch (msg.what) {    
                   case 1:
                	   showDialog();
                   break;    
              }   
             super.handleMessage(msg);   
        }    
	};  
	TimerTask task = new TimerTask() {
		public void run() {
			if(reminder_flag == true)
			{
				MyHttpUtil httpUtil = new MyHttpUtil();
				// A null or empty response parses to an empty list, so the message is still sent
				// and showDialog then does nothing.
				jsonStr = httpUtil.getHttpStrByPost(getRequestUrl,info);
				datalist = httpUtil.analyseJsonData(jsonStr);
				Message message = new Message();      
		        message.what = 1;      
		        myHandler.sendMessage(message); 
			}

		}
	};

	private void showDialog(){
		if( datalist.size() != 0){
			for (int j = 0; j < datalist.size(); j++) { 
				// Ids start at 0 on every poll, so each poll's alerts replace the ones the
				// previous poll showed under the same ids. For example, two alerts use ids 0 and
				// 1.
				create_notification(j, "标题", datalist.get(j).get("alert").toString());
			} 
		}
	}
	public void onDestroy() {
		super.onDestroy();
		// A cancelled Timer can't be scheduled again. The startService below creates a new
		// instance, and its onCreate schedules a fresh timer.
		timer.cancel();
		Intent localIntent = new Intent();
		localIntent.setClass(this, CreateDialogService.class); //销毁时重新启动Service
        this.startService(localIntent);
	}
}
