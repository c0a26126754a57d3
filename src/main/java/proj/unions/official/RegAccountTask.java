/*
 * Sends the entered account name and password to the login server's "reg/" endpoint and acts on
 * the JSON reply. On rescode "0" it stores the credentials in GameActivity's static fields and in
 * RegUI's preferences, finishes the registration activity, and then either starts GameActivity or
 * calls enterSecond on the UI thread. Any other code, and any exception, leads to an error or
 * connect-fail runnable posted to the UI thread. All screen work goes through runOnUiThread, so
 * run can execute on a worker thread.
 */
package proj.unions.official;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import proj.syjt.GameActivity;
import proj.unions.cppmanager.CPPManager;
import proj.unions.third.ThirdConstDefine;

class RegAccountTask implements Runnable{
	final RegClickListener owner;
	private final String nameP;
	private final String pwP;
	private final Activity act;
	
	RegAccountTask(RegClickListener owner, String nameP, String pwP, Activity act) {
		this.owner = owner;
		this.nameP = nameP;
		this.pwP = pwP;
		this.act = act;
	}

	public void run() {
		HttpClient httpclient = new DefaultHttpClient();	
		try {
			String loginStr = ThirdConstDefine.getLoginUrl();
			HttpPost httpRequest = new HttpPost(loginStr+"reg/");
			// The name, password and unionId are joined with backticks and URL-encoded as one
			// string. For example "abc`xyz`" plus the id becomes "abc%60xyz%60" plus the encoded
			// id.
			httpRequest.setEntity(new StringEntity(URLEncoder.encode(nameP+"`"+pwP+"`"+GameActivity.unionId,"UTF-8")));
			httpRequest.addHeader("user_agent", URLEncoder.encode(Build.MODEL,"utf-8"));
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			String json = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
			// Drops a leading byte-order mark, which JSONObject would otherwise reject as invalid
			// JSON.
			if (json != null && json.startsWith("\ufeff"))	{
				json = json.substring(1);
			}
			System.out.println("===request json===="+json);
			JSONObject obj = new JSONObject(json);
			// getString throws if "rescode" is absent; the general catch below then shows the
			// connect-fail message.
			String stutas = obj.getString("rescode");
			
			if ( stutas.equals("0")) {
				GameActivity.nameP = nameP;
				GameActivity.pwP = pwP;
				RegUI.save("name", GameActivity.nameP);
				RegUI.save("pw", GameActivity.pwP);
				act.finish();
				
				// With no live GameActivity, it is launched from CPPManager's current activity,
				// which is then finished; otherwise the existing instance moves on through
				// enterSecond.
				if (GameActivity.getInstance() == null) {
					Intent intent = new Intent(CPPManager.getInstance().getCurActivity(), GameActivity.class);

					Bundle bundle=new Bundle();
					intent.putExtras(bundle);
					CPPManager.getInstance().getCurActivity().startActivity(intent);
					CPPManager.getInstance().getCurActivity().finish();
				}
				else {
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							GameActivity.getInstance().enterSecond();
						}
					});
				}
			}
			else {
				act.runOnUiThread(new ErrorToastRunnable(this,stutas, act));
			}
		} catch (HttpHostConnectException e) {
			act.runOnUiThread(new ConnectFailRunnable(this, act));
		} catch (Exception e) {
			e.printStackTrace();
			act.runOnUiThread(new ConnectFailRunnable(this, act));
		} finally {
			// Runs on every path, so the client's connections are released after both success and
			// failure.
			httpclient.getConnectionManager().shutdown();
		}
	}
}
