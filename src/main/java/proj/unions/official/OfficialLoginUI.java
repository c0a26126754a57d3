/*
 * Builds a full-screen login screen in code from scaled asset bitmaps and lets the user log in,
 * pick a saved account, toggle credential saving, register in one tap or open the separate
 * registration screen. Layout positions are design coordinates converted by callX/callY, using the
 * scale factors that loginMainUi copies from ViewProtocol before placing any view. The login and
 * one-tap registration handlers run their HTTP requests on new threads and post toasts and game
 * calls back through runOnUiThread. Account names, passwords and the save flag live in the
 * "login_data" preferences of CPPManager's current activity, read and written through the static
 * helpers at the bottom.
 */
package proj.unions.official;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.view.ViewHelper;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import proj.core.GameApplication;
import proj.core.ViewProtocol;
import proj.entry.Constant;
import proj.syjt.GameActivity;
import proj.unions.cppmanager.CPPManager;
import proj.unions.third.ThirdConstDefine;
import proj.util.Resources;
import proj.util.Utils;

public class OfficialLoginUI implements Constant{
	/**
	 * Horizontal and vertical scale factors. They stay at 1 until loginMainUi copies
	 * ViewProtocol's values, so callX/callY used earlier return unscaled coordinates.
	 */
	static float fy = 1,fx = 1;
	/**
	 * Prefix for per-account password keys: an account "abc" is stored under "login_s_abc", which
	 * getAllName strips back off to list accounts.
	 */
	static String sub_login_key = "login_s_";
	/**
	 * Index of the last account picked in the select dialog; the dialog itself always opens with
	 * item 0 checked.
	 */
	static int mSelectedItem = 0;
	public static void main(String[] args) {

	}

	/**
	 * Scales a design y coordinate by fy and truncates toward zero; with fy = 1.5, callY(176) =
	 * 264.
	 */
	public static int callY(int xy) {
		return (int) (xy * fy);
	}

	/**
	 * Scales a design x coordinate by fx the same way; with fx = 0.75, callX(335) = 251.25, which
	 * truncates to 251.
	 */
	public static int callX(int xy) {
		return (int) (xy * fx);
	}
	
	/**
	 * Must run on the UI thread, since it creates views and calls setContentView on act.
	 */
	public static void loginMainUi(final Activity act) {
		fx = ViewProtocol.ScaleX;
		fy = ViewProtocol.ScaleY;
		int textSize = ViewProtocol.fontSize();
		Bitmap bg = null, go = null, name = null,oneReg = null,name1 = null, pw = null,reg = null,
				remember = null,remember2 = null,select = null,regTipf = null;
		// All images load inside one try, so when an asset fails to open, that bitmap and every
		// bitmap after it keep null and the stack trace is printed.
		try {
			InputStream is = Resources.getAssetManager()
					.open("login/login_bg.png");
			bg = Utils.resizeImage(BitmapFactory.decodeStream(is), fx, fy);
			go = Utils.resizeImage(BitmapFactory.decodeStream(Resources
					.getAssetManager().open("login/login_go.png")), fx, fy);
			Utils.resizeImage(BitmapFactory
					.decodeStream(Resources.getAssetManager().open(
							"login/login_manger.png")),fx,fy);
			name1 = Utils.resizeImage(BitmapFactory
					.decodeStream(Resources.getAssetManager().open(
							"login/login_name.png")),fx,fy);
			oneReg = Utils.resizeImage(BitmapFactory
					.decodeStream(Resources.getAssetManager().open(
							"login/login_one_reg.png")),fx,fy);
			name = Utils.resizeImage(BitmapFactory
					.decodeStream(Resources.getAssetManager().open(
							"login/login_name1.png")),fx,fy);
			pw = Utils.resizeImage(BitmapFactory
					.decodeStream(Resources.getAssetManager().open(
							"login/login_pw.png")),fx,fy);
			reg = Utils.resizeImage(BitmapFactory
					.decodeStream(Resources.getAssetManager().open(
							"login/login_reg.png")), fx,fy);
			remember = Utils.resizeImage(BitmapFactory
					.decodeStream(Resources.getAssetManager().open(
							"login/login_remember.png")),fx,fy);
			
			remember2 = Utils.resizeImage(BitmapFactory
					.decodeStream(Resources.getAssetManager().open(
							"login/login_remember2.png")),fx,fy);
			regTipf = Utils.resizeImage(BitmapFactory
					.decodeStream(Resources.getAssetManager().open(
							"login/reg_tip.png")),fx,fy);
			select = Utils.resizeImage(BitmapFactory
					.decodeStream(Resources.getAssetManager().open(
							"login/login_select.png")),fx,fy);
		} catch (Exception e) {
			e.printStackTrace();
		}
		final AbsoluteLayout al = new AbsoluteLayout(act);
		al.setBackgroundDrawable(new BitmapDrawable(bg));
		final TextView nameTitle = new TextView(al.getContext());
		nameTitle.setBackgroundDrawable(new BitmapDrawable(name1));
		// Every child view is sized by its own scaled bitmap and placed at a scaled design
		// position inside the absolute layout.
		al.addView(nameTitle, new AbsoluteLayout.LayoutParams(name1.getWidth(),
				name1.getHeight(), callX(335), callY(176)));
		
		final EditText et = new EditText(al.getContext());
		
		et.setPadding(callY(0), callX(0), 0, 0);
		et.setBackgroundColor(0);
		al.addView(et, new AbsoluteLayout.LayoutParams(name.getWidth(), name
				.getHeight(), callX(535), callY(300)));
 
		et.setHint("请输入帐号");
		et.setSingleLine(true);
		// Pre-fills the last saved name; getSaveStr returns "" when nothing has been stored.
		et.setText(getSaveStr("name"));
		et.setTypeface(Typeface.SANS_SERIF);
		et.setTextColor(0xFFFFFFFF);
		et.setTextSize(textSize);
		// Moves the cursor to the end of the pre-filled text.
		et.setSelection(et.getText().toString().length());
		et.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_ACTION_DONE );
		final EditText pwet = new EditText(al.getContext());
		pwet.setPadding(callY(0), 0, 0, 0);
		pwet.setHint("请输入密码");
		
		pwet.setSingleLine(true);
		pwet.setText(getSaveStr("pw"));
		pwet.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		pwet.setTypeface(Typeface.SANS_SERIF);
		pwet.setBackgroundColor(0);
		pwet.setTextColor(0xFFFFFFFF);
		pwet.setTextSize(textSize);
		pwet.setSelection(pwet.getText().toString().length());
		pwet.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_ACTION_DONE);
		al.addView(pwet, new AbsoluteLayout.LayoutParams(pw.getWidth(), pw
				.getHeight(), callX(535), callY(386)));

		// The stored flag picks the checkbox image: "1" shows remember, while any other value,
		// including an unset one (read as 0), shows remember2.
		Bitmap rem = remember2;
		int ns = getSaveInt("needsave");
		if(ns == 1) {
			rem = remember;
		}
		final TextView checkremember = new TextView(al.getContext());
		checkremember.setBackgroundDrawable(new BitmapDrawable(rem));
		Utils.label(checkremember, "记住密码");
		al.addView(checkremember,new AbsoluteLayout.LayoutParams(rem
				.getWidth(), rem.getHeight(),callX(956),callY(390)));
		final Bitmap remember_final = remember;
		final Bitmap remember2_final = remember2;
		checkremember.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// Flips the stored flag between "0" and "1" and swaps the image to match, so the
				// picture always reflects the preference.
				int temp = getSaveInt("needsave");
				if(temp ==0) {
					checkremember.setBackgroundDrawable(new BitmapDrawable(remember_final)); 
					save("needsave","1");
				} else {
					checkremember.setBackgroundDrawable(new BitmapDrawable(remember2_final));
					save("needsave","0");
				} 
			}
		});
		final TextView l_select = new TextView(al.getContext());
		l_select.setBackgroundDrawable(new BitmapDrawable(select));
		Utils.label(l_select, "选择");
		al.addView(l_select, new AbsoluteLayout.LayoutParams(select
				.getWidth(), select.getHeight(),callX(880),callY(310)));
		l_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Names come from the preference keys with the account prefix, so only accounts
				// saved after a successful login or registration appear here.
				final List<String> strList = getAllName();
		    	AlertDialog.Builder mDialog = new AlertDialog.Builder(act).setTitle("选择帐号");
		    	mDialog.setSingleChoiceItems(strList.toArray(new String[strList.size()]), 0, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Picking an entry fills both fields with that name and its stored
						// password, then closes the dialog.
						mSelectedItem = which;
						String key = strList.get(which);
						String ps = getSaveStr(sub_login_key + key);
						et.setText(key);
						pwet.setText(ps);
						dialog.dismiss(); 
					}
				}).create();
		    	mDialog.show();
			}
		});
		TextView tv = new TextView(al.getContext());
		tv.setBackgroundDrawable(new BitmapDrawable(go));
		Utils.label(tv, "登录");
		al.addView(tv, new AbsoluteLayout.LayoutParams(go.getWidth(), go
				.getHeight(), callX(760), callY(478)));
		zoomState(tv);
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The typed credentials go into GameActivity's static fields before the request
				// starts, so the worker thread and later game code read the same values.
				GameActivity.nameP = et.getText().toString();
				GameActivity.pwP = pwet.getText().toString();
				Toast.makeText(act, "正在登录,请稍后...", Toast.LENGTH_SHORT).show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							String loginStr = ThirdConstDefine.getLoginUrl();
							// The POST body is the name and password joined by a backtick, then
							// URL-encoded as UTF-8. For example, "a" and "b" become "a%60b".
							HttpPost postMethod = new HttpPost(loginStr
									+ "check/");
							postMethod.setEntity(new StringEntity(URLEncoder.encode(GameActivity.nameP
											+ "`" + GameActivity.pwP,
											"UTF-8")));
							HttpClient httpClient = new DefaultHttpClient();
							HttpResponse response = httpClient
									.execute(postMethod);
							String s = EntityUtils.toString(response.getEntity(),
									"utf-8");
							//去除头文件乱码
							if (s!=null&&s.startsWith("\uFEFF")) {  
								// Drops a leading byte-order mark so that JSONObject can parse the
								// body.
								s = s.substring(1);  
							}
							System.out.println("===request json===="+s );
							JSONObject jsonObj =new JSONObject(s);
							final String returnStr = jsonObj.getString("rescode");
							// Any rescode other than "1" counts as bad credentials and only shows
							// a toast. A missing rescode makes getString throw, which lands in the
							// generic catch with no toast.
							if (!returnStr.equals("1")) {								
								act.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(act, "用户名或密码错误,请重新输入", Toast.LENGTH_LONG).show();
									}
								});
							} else {
								// Credentials are saved only when the flag reads 0, which includes
								// the case where it was never set.
								if (getSaveInt("needsave") == 0) {
									save("name", GameActivity.nameP);
									save("pw", GameActivity.pwP);
									save(sub_login_key + GameActivity.nameP, GameActivity.pwP);
								}
								act.finish();
								// When no game activity exists yet, it is started from
								// CPPManager's current activity and that activity is finished.
								// Otherwise the running game is told to continue through
								// enterSecond on the UI thread.
								if (GameActivity.getInstance() == null) {
									Intent intent = new Intent(CPPManager
											.getInstance().getCurActivity(),
											GameActivity.class);
									Bundle bundle = new Bundle();
									intent.putExtras(bundle);
									CPPManager.getInstance().getCurActivity()
											.startActivity(intent);
									CPPManager.getInstance().getCurActivity()
											.finish();
								} else {
									act.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											GameActivity.getInstance().enterSecond();
										}
									});
								}
							}
						} catch (HttpHostConnectException e) {
							act.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(act, "连接失败,请检查网络...", Toast.LENGTH_SHORT).show();
								}
							});
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		});
		

		TextView tvoneReg = new TextView(al.getContext());		
		tvoneReg.setBackgroundDrawable(new BitmapDrawable(oneReg));
		Utils.label(tvoneReg, "一键注册");
		al.addView(tvoneReg, new AbsoluteLayout.LayoutParams(oneReg.getWidth(), oneReg
				.getHeight(), callX(356), callY(478)));
		zoomState(tvoneReg);
		tvoneReg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Toast.makeText(act, "注册中,请稍后..", Toast.LENGTH_SHORT).show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							String loginStr = ThirdConstDefine.getLoginUrl();
							// The registration request is a GET whose path ends with two backticks
							// followed by the union id, URL-encoded.
							HttpGet getMethod = new HttpGet(loginStr + "reg/"
									+ URLEncoder.encode("``" + GameActivity.unionId,"UTF-8"));
							HttpClient httpClient = new DefaultHttpClient();
							// The device model is sent, URL-encoded, in a "user_agent" header.
							getMethod.addHeader("user_agent",
									URLEncoder.encode(Build.MODEL, "utf-8"));
							HttpResponse response = httpClient
									.execute(getMethod);
							String s = EntityUtils.toString(response.getEntity(),
									"utf-8");
							//去除头文件乱码
							if (s!=null&&s.startsWith("\uFEFF")) {  
								s = s.substring(1);  
							}
							JSONObject jsonObj =new JSONObject(s);
							// throws when the response carries no rescode
							jsonObj.getString("rescode");
							// The server returns the new account's name and password, which must
							// be present or getString throws.
							String name = jsonObj.getString("name");
							String pwdKey = jsonObj.getString("pw");
							GameActivity.nameP = name;
							GameActivity.pwP = pwdKey;
							// Unlike the login path, a registered account is always saved,
							// whatever the remember flag says.
							save("name", GameActivity.nameP);
							save("pw", GameActivity.pwP);
							save(sub_login_key + GameActivity.nameP, GameActivity.pwP);
							// Sets the game's qu field to "1" after registration; the login path
							// leaves it untouched.
							GameActivity.qu = "1";
							// From here on it follows the same handoff as a successful login:
							// start GameActivity or call enterSecond.
							act.finish();
							if (GameActivity.getInstance()==null) {
								Intent intent = new Intent(CPPManager.getInstance().getCurActivity(),
										GameActivity.class);
								Bundle bundle=new Bundle();
								intent.putExtras(bundle);
								CPPManager.getInstance().getCurActivity()
										.startActivity(intent);
								CPPManager.getInstance().getCurActivity().finish();
							}else {
								act.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										GameActivity.getInstance().enterSecond();
									}
								});
							}
						} catch (HttpHostConnectException e) {
							act.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(act, "连接失败,请检查网络...", Toast.LENGTH_SHORT).show();
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		});
		
		// The ordinary registration button is added only when the UNION_ID key differs from
		// "999999".
		if (! GameApplication.getKey("UNION_ID").equals("999999")){		
			TextView tvReg = new TextView(al.getContext());	
			tvReg.setBackgroundDrawable(new BitmapDrawable(reg));
			Utils.label(tvReg, "注册");
			al.addView(tvReg, new AbsoluteLayout.LayoutParams(reg.getWidth(), reg
					.getHeight(), callX(560), callY(478)));
			zoomState(tvReg);
			tvReg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					RegUI.loginMainUi(act);
				}
			});
		}
		

		TextView regTipl = new TextView(al.getContext());
		regTipl.setBackgroundDrawable(new BitmapDrawable(regTipf));
		al.addView(regTipl, new AbsoluteLayout.LayoutParams(regTipf.getWidth(), regTipf
				.getHeight(), callX(355), callY(660)));

		// The scaled layout sits inside a black root at the rectangle ViewProtocol.ViewPortRect
		// gives as x, y, width and height (indices 0 to 3), so any area outside it shows black.
		AbsoluteLayout root = new AbsoluteLayout(act);
		root.setBackgroundColor(0xFF000000);
		root.addView(al, new AbsoluteLayout.LayoutParams(
				(int) ViewProtocol.ViewPortRect[2],
				(int) ViewProtocol.ViewPortRect[3],
				(int) ViewProtocol.ViewPortRect[0],
				(int) ViewProtocol.ViewPortRect[1]));
		act.setContentView(root);
	}

	/**
	 * Enlarges a button to 110% while pressed and restores it on release or cancel.
	 */
	private static void zoomState(TextView btn) {
		btn.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					ViewHelper.setScaleX(v, 1.1f);
					ViewHelper.setScaleY(v, 1.1f);
				break;
				case MotionEvent.ACTION_UP:
					ViewHelper.setScaleX(v, 1);
					ViewHelper.setScaleY(v, 1);				
					break;
				case MotionEvent.ACTION_CANCEL:
					ViewHelper.setScaleX(v, 1);
					ViewHelper.setScaleY(v, 1);	
					break;
				}
				// Returning false leaves the event unconsumed, so the button's click listener
				// still fires.
				return false;
			}
		});
	}
	/**
	 * commit() writes to the "login_data" file synchronously on the calling thread, which is the
	 * worker thread when called from the network handlers.
	 */
	public static void save(String key,String obj){
		SharedPreferences.Editor sharedata = CPPManager.getInstance()
				.getCurActivity()
				.getSharedPreferences("login_data", Context.MODE_PRIVATE).edit();
		
		sharedata.putString(key, obj);
		sharedata.commit();
	}
	public static String getSaveStr(String key){
		String data = CPPManager.getInstance()
				.getCurActivity()
				.getSharedPreferences("login_data", Context.MODE_PRIVATE)
				.getString(key, "");
		return data;
	}
	/**
	 * An absent or empty value reads as 0; any other text goes through Integer.parseInt and throws
	 * NumberFormatException if it is not a number.
	 */
	public static int getSaveInt(String key) {
		String data = CPPManager.getInstance()
				.getCurActivity()
				.getSharedPreferences("login_data", Context.MODE_PRIVATE)
				.getString(key, "");
		if(data == null || "".equals(data)) {
			return 0;
		}
		return Integer.parseInt(data);
	}
	/**
	 * Strips the prefix from each matching key; for example, "login_s_abc" yields "abc". The order
	 * follows the key set returned by getAll(), which SharedPreferences does not define.
	 */
	public static List<String> getAllName(){
		SharedPreferences sharedata = CPPManager.getInstance()
				.getCurActivity()
				.getSharedPreferences("login_data", Context.MODE_PRIVATE);
		List<String> list = new ArrayList<String>();
		for(String k : sharedata.getAll().keySet()) {
			if(k.startsWith(sub_login_key)) {
				list.add(k.substring(sub_login_key.length()));
			}
		}
		return list;
	}
}
