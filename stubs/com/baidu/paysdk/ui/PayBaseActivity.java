/*
 * Stand-in for the Baidu pay SDK's activity base: the SDK's activity stack, the managed dialogs
 * (0 loading; 11, 12, 15, 17, 18 prompt dialogs that the activity fills in), and the defaults of
 * the bean callbacks (a card payment that succeeded is reported; -8 shows dialog 11, any other
 * failure dialog 12).
 */
package com.baidu.paysdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;

import com.baidu.paysdk.PayCallBackManager;
import com.baidu.wallet.base.controllers.PayController;
import com.baidu.wallet.base.stastics.PayStatisticsUtil;
import com.baidu.wallet.base.widget.PromptDialog;
import com.baidu.wallet.core.beans.IBeanResponseCallback;
import com.baidu.wallet.core.utils.GlobalUtils;

public abstract class PayBaseActivity extends Activity implements IBeanResponseCallback {

	protected boolean isOneKeyPay;

	protected String mDialogMsg;

	protected void setFlagPaySdk() {
		PayCallBackManager.ACTIVITIES.add(this);
	}

	public Activity getActivity() {
		return this;
	}

	/** the SDK's activity on top */
	public Activity getTopActivity() {
		int n = PayCallBackManager.ACTIVITIES.size();
		return n == 0 ? this : PayCallBackManager.ACTIVITIES.get(n - 1);
	}

	public void startActivityForResultWithoutAnim(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
		overridePendingTransition(0, 0);
	}

	@Override
	@SuppressWarnings("deprecation")
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 0:
			ProgressDialog loading = new ProgressDialog(this);
			loading.setCancelable(false);
			return loading;
		case 11:
		case 12:
		case 15:
		case 17:
		case 18:
			PromptDialog prompt = new PromptDialog(this);
			prompt.setCancelable(false);
			return prompt;
		default:
			return super.onCreateDialog(id);
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	protected void onPrepareDialog(int id, Dialog dialog) {
		if (id == 0) {
			((ProgressDialog) dialog).setMessage(GlobalUtils.loadingText(this));
		}
		super.onPrepareDialog(id, dialog);
	}

	public void handleResponse(int beanId, Object response, String errMsg) {
		if (beanId == 13) {
			GlobalUtils.safeDismissDialog(this, 0);
			PayStatisticsUtil.onEventEnd(this, "timePay", "");
			PayController.getInstance().paySucess(this, new PayResultActivity.PayResultContent(), false);
		}
	}

	public void handleFailure(int beanId, int errCode, String errMsg) {
		GlobalUtils.safeDismissDialog(this, 0);
		if (errCode == -8) {
			GlobalUtils.safeShowDialog(this, 11, "");
		} else {
			mDialogMsg = errMsg;
			GlobalUtils.safeShowDialog(this, 12, "");
		}
	}

	public void handleFailureWithContent(int beanId, int errCode, String errMsg, Object content) {
		onBeanExecFailureWithErrContent(beanId, errCode, errMsg, content);
	}

	protected void onBeanExecFailureWithErrContent(int beanId, int errCode, String errMsg, Object content) {
		handleFailure(beanId, errCode, errMsg);
	}

	@Override
	protected void onDestroy() {
		PayCallBackManager.ACTIVITIES.remove(this);
		super.onDestroy();
	}
}
