/*
 * Stand-in for the Baidu wallet SDK's request bean. Payment is a billing service and is not
 * rebuilt: the pay server's answer to each bean is UNPAID (a failure) unless a test's own call
 * sets another answer with answer(...). Answers reach the callback on the main thread.
 */
package com.baidu.wallet.core.beans;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class BaseBean {

	/** the pay server's code for "not paid" */
	public static final int UNPAID = 5003;

	private static final Map<Integer, Object[]> answers = new HashMap<Integer, Object[]>();

	private static final Handler handler = new Handler(Looper.getMainLooper());

	protected final Context context;

	private final int beanId;

	private IBeanResponseCallback callback;

	private boolean cancelled;

	protected BaseBean(Context context, int beanId) {
		this.context = context;
		this.beanId = beanId;
	}

	/** for a test: how the pay server answers this bean (errCode 0 = success with response) */
	public static void answer(int beanId, int errCode, String errMsg, Object content) {
		answers.put(beanId, new Object[] { errCode, errMsg, content });
	}

	/** for a test: back to unpaid */
	public static void reset() {
		answers.clear();
	}

	public int getBeanId() {
		return beanId;
	}

	public void setResponseCallback(IBeanResponseCallback callback) {
		this.callback = callback;
	}

	void cancel() {
		cancelled = true;
	}

	public void execBean() {
		final Object[] a = answers.containsKey(beanId) ? answers.get(beanId) : new Object[] { UNPAID, "支付未完成", null };
		handler.post(new Runnable() {
			public void run() {
				if (cancelled || callback == null) {
					return;
				}
				int code = (Integer) a[0];
				if (code == 0) {
					callback.handleResponse(beanId, a[2], "");
				} else if (a[2] != null) {
					callback.handleFailureWithContent(beanId, code, (String) a[1], a[2]);
				} else {
					callback.handleFailure(beanId, code, (String) a[1]);
				}
			}
		});
	}
}
