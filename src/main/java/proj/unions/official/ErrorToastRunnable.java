/*
 * Runnable that turns a registration status code into a long toast giving the user the reason the
 * attempt was rejected.
 */
package proj.unions.official;

import android.app.Activity;
import android.widget.Toast;

import proj.unions.cppmanager.CPPManager;

class ErrorToastRunnable implements Runnable{
	final RegAccountTask owner;
	private final String stutas;
	private final Activity act;
	
	ErrorToastRunnable(RegAccountTask owner, String stutas, Activity activity) {
		this.owner = owner;
		this.stutas = stutas;
		act = activity;
	}

	public void run() {
		// Codes 1, 2 and 4 report an all-digit name, a name that is not only letters and digits,
		// and a taken name. Any other code gives a wrong-name-or-password message on the stored
		// activity, and a null code throws here.
		if (stutas.equals("1")) {
			Toast.makeText(CPPManager.getInstance().getCurActivity(), "帐号不能为全数字,请重新输入", Toast.LENGTH_LONG).show();
		}
		else if (stutas.equals("2")) {
			Toast.makeText(CPPManager.getInstance().getCurActivity(), "帐号名不合格 只能是英文字母加数字,请重新输入", Toast.LENGTH_LONG).show();
		}
		else if (stutas.equals("4")) {
			Toast.makeText(CPPManager.getInstance().getCurActivity(), "帐号已存在,请重新输入", Toast.LENGTH_LONG).show();
		}
		else
		Toast.makeText(act, "用户名或密码错误,请重新输入", Toast.LENGTH_LONG).show();
	}
}
