/*
 * Checks the registration form when its button is clicked and toasts the first problem it finds.
 * If every check passes, it starts a RegAccountTask on a new thread with the name and password.
 */
package proj.unions.official;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import proj.unions.cppmanager.CPPManager;

class RegClickListener implements View.OnClickListener {
	private final EditText et;
	private final EditText pwet;
	private final EditText pwset;
	private final Activity act;
	
	RegClickListener(EditText et, EditText pwet, EditText pwset, Activity act) {
		this.et = et;
		this.pwet = pwet;
		this.pwset = pwset;
		this.act = act;
	}
	
	@Override
	public void onClick(View v) {
		String nameP=et.getText().toString();
		String pwP=pwet.getText().toString();
		String pwP2=pwset.getText().toString();
		// Checks run in order and stop at the first failure: empty name, empty password,
		// mismatched confirmation, then the two length limits.
		if(nameP==null||nameP.equals("")){
			Toast.makeText(CPPManager.getInstance().getCurActivity(),"帐号不能为空",Toast.LENGTH_LONG).show();
		}
		else if(pwP==null||pwP.equals("")){
			Toast.makeText(CPPManager.getInstance().getCurActivity(),"密码不能为空",Toast.LENGTH_LONG).show();
		}
		else if(!pwP.equals(pwP2)){
			Toast.makeText(CPPManager.getInstance().getCurActivity(),"确认密码和密码输入不相同",Toast.LENGTH_LONG).show();
		}
		else if(nameP.length()>16||nameP.length()<6){
			Toast.makeText(CPPManager.getInstance().getCurActivity(),"帐号必需为6-16位字符",Toast.LENGTH_LONG).show();
		}
		else if(pwP.length()>16||pwP.length()<6){
			Toast.makeText(CPPManager.getInstance().getCurActivity(),"密码必需为6-16位字符",Toast.LENGTH_LONG).show();
		}
		else{
			Toast.makeText(CPPManager.getInstance().getCurActivity(),"注册中,请稍后..",Toast.LENGTH_SHORT).show();
			// Registration runs off the UI thread, and the task receives this listener, both
			// inputs and the activity.
			new Thread(new RegAccountTask(this,nameP,pwP, act)).start();
		}
	}
	
	
}
