/*
 * Sends statistics events to the server without waiting for a result. reportEvent and
 * reportEventWithParams build a payload through RequestBuilder and post it to the statistics URL
 * under request number 104. Each send uses a fresh StatCallback that only logs the reply, so
 * nothing is returned to the caller. reportDkEvent instead hands the event to DKGameSDK together
 * with the app id saved in preferences.
 */
package com.bridetra.platform.statistics;

import android.content.Context;

import com.baidu.bdgame.sdk.obf.k;
import com.bridetra.game.DKGameSDK;
import com.bridetra.platform.Platform;
import com.bridetra.platform.model.RequestResult;
import com.bridetra.platform.net.HttpCallback;
import com.bridetra.platform.net.HttpManager;
import com.bridetra.platform.request.RequestBuilder;
import com.bridetra.platform.util.Constants;
import com.bridetra.platform.util.DkLogger;
import com.bridetra.platform.util.PreferenceUtil;

public class StatReporter {

    private static StatReporter instance = null;

    private StatReporter() {
    }

    public static StatReporter getInstance() {
        if (instance != null)
            return instance;
        else
            return new StatReporter();
    }

    public void reportEvent(String func) {
        sendStatistic(func);
    }

    public void reportEventWithParams(String func, String params, String seq) {
        sendStatisticWithParams(func, params, seq);
    }

    public void reportDkEvent(Context context, String event) {
        String appid = PreferenceUtil.getInstance(context).getString(
                "mAppid");
        DKGameSDK.onEvent(context, event, appid, 1,
                "YOUR_CHANNEL_ID");
    }

    /**
     * Returns without sending when there is no platform context, or when k.a().g for that context
     * yields null.
     */
    private void sendStatistic(String func) {
        if (Platform.getInstance().getContext() == null
                || k.a().g(Platform.getInstance().getContext()) == null)
            return;

        String data = RequestBuilder.getInstance().buildStatisticsRequest(func);

        // 104: 统计上报请求编号
        HttpManager.getInstance().sendRequest(Constants.DK_MOBILE_STATISTIC_URL,
                104, data, new StatCallback());

    }

    /**
     * Unlike sendStatistic, this checks only the context, and the params and seq from
     * reportEventWithParams arrive here as contactor and cardnumber for buildPushRequest.
     */
    private void sendStatisticWithParams(String func, String contactor,
                                        String cardnumber) {
        if (Platform.getInstance().getContext() == null)
            return;
        String data = RequestBuilder.getInstance().buildPushRequest(func, contactor, cardnumber);

        HttpManager.getInstance().sendRequest(Constants.DK_MOBILE_STATISTIC_URL,
                104, data, new StatCallback());

    }

    /**
     * Replies are only logged, success at debug level and failure at error level, so network
     * failures never reach the code that reported the event.
     */
    class StatCallback implements HttpCallback {

        private StatCallback() {
        }

        @Override
        public void onResponse(HttpCallback.HttpResponse2 httpResponse2, int requestTag) {
        }

        @Override
        public void onProgress(long recivedSize, long totalPackageSize, int checkSum) {
        }

        @Override
        public void onSuccess(int requestTag, RequestResult response, int requestId) {
            DkLogger.getLogger(this.getClass().getName()).d(
                    "responseData = " + response.toString());
        }

        @Override
        public void onFailure(int requestTag, int type, int requestId,
                      String contentString) {
            DkLogger.getLogger(this.getClass().getName())
                    .e(contentString);
        }
    }
}
