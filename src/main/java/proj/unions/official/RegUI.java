/*
 * Builds the account registration screen in code and provides string storage in the "login_data"
 * preferences. loginMainUi loads PNG assets, scales them by ViewProtocol's factors, and places
 * each view at design coordinates mapped through callX/callY. The register button hands the three
 * text fields to RegClickListener, the back button rebuilds OfficialLoginUI, and the agreement
 * label opens a dialog. save and getSaveStr are the store that RegAccountTask writes the new
 * credentials into.
 */
package proj.unions.official;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;

import java.io.InputStream;

import proj.core.ViewProtocol;
import proj.entry.Constant;
import proj.unions.cppmanager.CPPManager;
import proj.util.Resources;
import proj.util.Utils;

public class RegUI implements Constant {
    /**
     * Scale factors shared by callX/callY; they start at 1 and are overwritten on each loginMainUi
     * call, so the mapping uses whatever was set last.
     */
    static float fy = 1.0f;
    static float fx = 1.0f;

    /**
     * Truncates toward zero. For example, with fy 0.75, callY(110) gives 82.5, stored as 82.
     */
    public static int callY(int xy) {
        return (int) (xy * fy);
    }

    public static int callX(int xy) {
        return (int) (xy * fx);
    }



    public static void loginMainUi(final Activity act) {
        fx = ViewProtocol.ScaleX;
        fy = ViewProtocol.ScaleY;
        Bitmap bg = null;
        Bitmap back = null;
        Bitmap go = null;
        Bitmap name = null;
        Bitmap pw = null;
        Bitmap surepw = null;
        Bitmap regRight = null;
        Bitmap regTipf = null;
        Bitmap reg400 = null;
        // If one asset fails, loading stops there, and that bitmap and every one opened after it
        // in this block stay null.
        try {
            InputStream is = Resources.getAssetManager().open("login/login_bg.png");
            bg = Utils.resizeImage(BitmapFactory.decodeStream(is), fx, fy);
            go = Utils.resizeImage(BitmapFactory.decodeStream(Resources.getAssetManager().open("login/reg_go.png")), fx, fy);
            name = Utils.resizeImage(BitmapFactory.decodeStream(Resources.getAssetManager().open("login/reg_name.png")), fx, fy);
            pw = Utils.resizeImage(BitmapFactory.decodeStream(Resources.getAssetManager().open("login/reg_pw.png")), fx, fy);
            surepw = Utils.resizeImage(BitmapFactory.decodeStream(Resources.getAssetManager().open("login/reg_pwsure.png")), fx, fy);
            regRight = Utils.resizeImage(BitmapFactory.decodeStream(Resources.getAssetManager().open("login/reg_right.png")), fx, fy);
            back = Utils.resizeImage(BitmapFactory.decodeStream(Resources.getAssetManager().open("login/reg_back.png")), fx, fy);
            reg400 = Utils.resizeImage(BitmapFactory.decodeStream(Resources.getAssetManager().open("login/reg_400.png")), fx, fy);
            regTipf = Utils.resizeImage(BitmapFactory.decodeStream(Resources.getAssetManager().open("login/reg_tip.png")), fx, fy);

        } catch (Exception e) {
            e.printStackTrace();
        }

        int textSize=ViewProtocol.fontSize();
        // The inner layout takes CPPManager's current activity as its context, while the outer
        // root below uses act.
        AbsoluteLayout al = new AbsoluteLayout(CPPManager.getInstance().getCurActivity());
        al.setBackgroundDrawable(new BitmapDrawable(bg));

        TextView nameTitle = new TextView(al.getContext());
        nameTitle.setBackgroundDrawable(new BitmapDrawable(name));
        al.addView(nameTitle, new AbsoluteLayout.LayoutParams(name.getWidth(),
                name.getHeight(), callX(335), callY(110)));


        final EditText et=new EditText(al.getContext());
        // callX(0) and callY(0) are 0 at any scale, so this padding is zero on every side.
        et.setPadding(callY(0),callX(0), 0,0);
        et.setHint("请输入帐号");
        et.setSingleLine(true);
        et.setBackgroundColor(0);
        et.setTextColor(0xFFFFFFFF);
        et.setTextSize(textSize);
        et.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        // The account field and both tip labels are sized by the password bitmap's dimensions, not
        // their own.
        al.addView(et, new AbsoluteLayout.LayoutParams(pw.getWidth(),
                pw.getHeight(), callX(541), callY(235)));
        TextView regTip = new TextView(al.getContext());
        regTip.setText("(6-16位,字母或数字)");
        al.addView(regTip, new AbsoluteLayout.LayoutParams(pw.getWidth(),
                pw.getHeight(), callX(956), callY(238)));

        final EditText pwet=new EditText(al.getContext());
        pwet.setPadding(callY(0), 0, 0, 0);
        pwet.setHint("请输入密码");
        pwet.setSingleLine(true);
        pwet.setBackgroundColor(0);
        pwet.setTextColor(0xFFFFFFFF);
        pwet.setTextSize(textSize);
        pwet.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        al.addView(pwet, new AbsoluteLayout.LayoutParams(pw.getWidth(),
                pw.getHeight(), callX(541), callY(322)));

        TextView pwTip = new TextView(al.getContext());
        pwTip.setText("(6-16位,字母或数字)");
        al.addView(pwTip, new AbsoluteLayout.LayoutParams(pw.getWidth(),
                pw.getHeight(), callX(956), callY(322)));

        final EditText pwset=new EditText(al.getContext());
        pwset.setSingleLine(true);
        pwset.setBackgroundColor(0);
        pwset.setTextColor(0xFFFFFFFF);
        pwset.setTextSize(textSize);
        // The right padding of 10 is raw pixels and is not scaled through callX.
        pwset.setPadding(callY(0), 0, 10, 0);
        pwset.setHint("再次输入密码");
        pwset.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
         al.addView(pwset, new AbsoluteLayout.LayoutParams(surepw.getWidth(),
                surepw.getHeight(), callX(541), callY(410)));

        TextView checkremember = new TextView(al.getContext());
        checkremember.setBackgroundDrawable(new BitmapDrawable(regRight));
        Utils.label(checkremember, "用户协议");
        al.addView(checkremember, new AbsoluteLayout.LayoutParams(regRight.getWidth(),
                regRight.getHeight(), callX(670), callY(468)));

        // Tapping the agreement label only shows a dialog; nothing here checks or records
        // acceptance.
        checkremember.setOnClickListener(new RegCheckClickListener(act));

        TextView tv = new TextView(al.getContext());
        tv.setBackgroundDrawable(new BitmapDrawable(go));
        Utils.label(tv, "注册");
        al.addView(tv, new AbsoluteLayout.LayoutParams(go.getWidth(),
                go.getHeight(), callX(440), callY(548)));
        // zoomState is attached before the click listener; its touch handler returns false, so the
        // click still fires.
        zoomState(tv);
        // RegClickListener receives the account field, the password field, the confirmation field
        // and act, in that order.
        tv.setOnClickListener(new RegClickListener(et,pwet,pwset,act));


        TextView backv = new TextView(al.getContext());
        zoomState(backv);
        backv.setBackgroundDrawable(new BitmapDrawable(back));
        Utils.label(backv, "返回");
        al.addView(backv, new AbsoluteLayout.LayoutParams(back.getWidth(),
                back.getHeight(), callX(28), callY(30)));
        backv.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                // Replaces this screen's content with the official login screen on the same
                // activity.
                OfficialLoginUI.loginMainUi(act);
            }
        });
        TextView reg40 = new TextView(al.getContext());
        reg40.setBackgroundDrawable(new BitmapDrawable(reg400));
        al.addView(reg40, new AbsoluteLayout.LayoutParams(reg400.getWidth(),
                reg400.getHeight(), callX(450), callY(650)));
        TextView regTipl = new TextView(al.getContext());
        regTipl.setBackgroundDrawable(new BitmapDrawable(regTipf));
        al.addView(regTipl, new AbsoluteLayout.LayoutParams(regTipf.getWidth(),
                regTipf.getHeight(), callX(400), callY(670)));


        AbsoluteLayout root = new AbsoluteLayout(act);
        root.setBackgroundColor(0xFF000000);
        // The LayoutParams order is width, height, x, y, so ViewPortRect[2] and [3] size the game
        // area and [0] and [1] offset it. The area outside stays black.
        root.addView(al, new AbsoluteLayout.LayoutParams((int) ViewProtocol.ViewPortRect[2], (int) ViewProtocol.ViewPortRect[3], (int) ViewProtocol.ViewPortRect[0], (int) ViewProtocol.ViewPortRect[1]));
        act.setContentView(root);
    }


    private static void zoomState(TextView btn) {
        btn.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // DOWN enlarges the view by 10%, while UP and CANCEL restore it. CANCEL prevents
                // the view from staying enlarged when a gesture is taken over.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ViewHelper.setScaleX(v, 1.1f);
                        ViewHelper.setScaleY(v, 1.1f);
                        break;
                    case MotionEvent.ACTION_UP:
                        ViewHelper.setScaleX(v, 1.0f);
                        ViewHelper.setScaleY(v, 1.0f);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        ViewHelper.setScaleX(v, 1.0f);
                        ViewHelper.setScaleY(v, 1.0f);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Opens the preferences through the current CPPManager activity on each call; commit writes
     * synchronously before returning.
     */
    public static void save(String key, String obj) {
        SharedPreferences sharedata = CPPManager.getInstance().getCurActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedata.edit();
        editor.putString(key, obj);
        editor.commit();
    }

    /**
     * A missing key yields the empty string rather than null.
     */
    public static String getSaveStr(String key) {
        SharedPreferences sharedata = CPPManager.getInstance().getCurActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String data = sharedata.getString(key, "");
        return data;
    }

    public static int getSaveInt(String key) {
        SharedPreferences sharedata = CPPManager.getInstance().getCurActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String data = sharedata.getString(key, "");
        // An absent or empty value gives 0, and "42" gives 42. Any non-numeric text makes parseInt
        // throw NumberFormatException.
        return data.isEmpty() ? 0 : Integer.parseInt(data);
    }


}
