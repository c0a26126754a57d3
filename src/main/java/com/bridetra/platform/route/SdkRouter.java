/*
 * Routes SDK requests for a host app. start puts the caller's callback id into the intent, stores
 * the intent and context, and passes the function code to a ViewRouter. Views and events then go
 * straight to the attached container activity. While no container is attached, they are packed
 * into that same intent, which is launched as a new activity. start must run before showView or
 * dispatchEvent take that no-container path, since only start sets the intent and context they
 * use.
 */
package com.bridetra.platform.route;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bridetra.platform.CallbackIdStore;
import com.bridetra.platform.DKProCallbackListener;
import com.bridetra.platform.IDKSDKCallBack;
import com.bridetra.platform.controller.SdkController;
import com.bridetra.platform.loaders.ViewRouter;
import com.bridetra.platform.ui.DKContainerActivity;
import com.bridetra.platform.util.DkLogger;
import com.bridetra.platform.view.BaseView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class SdkRouter
{
    private static DkLogger logger = DkLogger.getLogger(SdkRouter.class.getName());
    private Intent intent;
    private Context context;
    private DKContainerActivity containerActivity;
    private ViewRouter dispatcher;
    /**
     * Handed out live by getViewStack; nothing in this class adds to it or reads it.
     */
    private final List<BaseView> viewStack = new ArrayList<BaseView>();

    public SdkRouter() {
        // The ViewRouter built here is the dispatcher for start and dispatchViewEvent, and is what
        // getDispatcher returns.
        this.dispatcher = new ViewRouter();
    }

    public void start(final Context context, final Intent intent, final IDKSDKCallBack idkSDKCallBack) {
        // Only the id returned by CallbackIdStore.register goes into the intent. It is added
        // before the intent is stored, so every later launch of this intent from showView or
        // dispatchEvent carries it.
        intent.putExtra("sdk_callback_id", CallbackIdStore.register(idkSDKCallBack));
        this.intent = intent;
        this.context = context;
        DKProCallbackListener.setOnLoginProcessListener(idkSDKCallBack);
        // A missing extra reads as 0, which lies in no range below, so nothing is opened.
        final int functionCode = intent.getIntExtra("function_code", 0);
        SdkRouter.logger.info("function code is" + functionCode);
        // Each range excludes both ends, so 1000 and 1100 themselves match nothing. This test is a
        // separate if, so codes 1001 to 1099 also register the session-failed listener. The chain
        // below cannot match them, so openDeskTool runs only once for them.
        if (1000 < functionCode && functionCode < 1100) {
            DKProCallbackListener.setmOnsessionFailedListener(idkSDKCallBack);
            this.dispatcher.openDeskTool(functionCode, idkSDKCallBack);
        }
        // The remaining ranges form one else-if chain and do not overlap, so their order does not
        // change the outcome. Every match makes the same openDeskTool call.
        if (3000 < functionCode && functionCode < 3100) {
            this.dispatcher.openDeskTool(functionCode, idkSDKCallBack);
        }
        else if (4000 < functionCode && functionCode < 4100) {
            this.dispatcher.openDeskTool(functionCode, idkSDKCallBack);
        }
        else if (5000 < functionCode && functionCode < 5100) {
            this.dispatcher.openDeskTool(functionCode, idkSDKCallBack);
        }
        else if (6000 < functionCode && functionCode < 6100) {
            this.dispatcher.openDeskTool(functionCode, idkSDKCallBack);
        }
        else if (9000 < functionCode && functionCode < 9100) {
            this.dispatcher.openDeskTool(functionCode, idkSDKCallBack);
        }
        else if (7000 < functionCode && functionCode < 7100) {
            this.dispatcher.openDeskTool(functionCode, idkSDKCallBack);
        }
        else if (8000 < functionCode && functionCode < 8100) {
            this.dispatcher.openDeskTool(functionCode, idkSDKCallBack);
        }
        else if (10000 < functionCode && functionCode < 10100) {
            this.dispatcher.openDeskTool(functionCode, idkSDKCallBack);
        }
    }

    /**
     * With no container attached, the view id and content are packed into the stored intent and an
     * activity is launched. In that case content must be Serializable or null, or the cast throws
     * ClassCastException. With a container, the view is shown in it directly.
     */
    public void showView(final ViewType viewType, final Object content) {
        if (this.containerActivity == null) {
            this.intent.putExtra("sdk_view_id", viewType.getId());
            final Bundle bundle = new Bundle();
            bundle.putSerializable("dk_autologin_info", (Serializable)content);
            this.intent.putExtra("dk_autologin_info", bundle);
            this.context.startActivity(this.intent);
        }
        else {
            this.containerActivity.showView(viewType, content);
        }
    }

    public void dispatchViewEvent(final ViewType viewType, final EventType eventType, final Object content, final int requestId) {
        // Only view ids 101 to 199 and 301 to 399 reach the dispatcher; any other id is dropped.
        // The two ranges are disjoint, so at most one handleEvent call happens.
        if (viewType.getId() > 100 && viewType.getId() < 200) {
            this.dispatcher.handleEvent(viewType, eventType, content, requestId);
        }
        if (viewType.getId() > 300 && viewType.getId() < 400) {
            this.dispatcher.handleEvent(viewType, eventType, content, requestId);
        }
    }

    public void dispatchEvent(final EventType eventType, final Object content, final int requestId) {
        // A container receives every event type. Without one, only ET_LoginFailed and ET_NeedLogin
        // relaunch the stored intent on the user login view, with auto_login_state 1001 or 1004
        // respectively. All other events are dropped.
        if (this.containerActivity != null) {
            this.containerActivity.dispatchEvent(eventType, content, requestId);
        }
        else if (eventType == EventType.ET_LoginFailed) {
            this.intent.putExtra("auto_login_state", 1001);
            this.intent.putExtra("sdk_view_id", ViewType.VT_BDUserLoginView.getId());
            this.context.startActivity(this.intent);
        }
        else if (eventType == EventType.ET_NeedLogin) {
            this.intent.putExtra("auto_login_state", 1004);
            this.intent.putExtra("sdk_view_id", ViewType.VT_BDUserLoginView.getId());
            this.context.startActivity(this.intent);
        }
    }

    public void setContainerActivity(final DKContainerActivity containerActivity) {
        this.containerActivity = containerActivity;
    }

    public DKContainerActivity getContainerActivity() {
        return this.containerActivity;
    }

    /**
     * Returns the same field as getContainerActivity.
     */
    public DKContainerActivity getActivity() {
        return this.containerActivity;
    }

    public List<BaseView> getViewStack() {
        return this.viewStack;
    }

    /**
     * Returns the ViewRouter built in the constructor, typed as SdkController.
     */
    public SdkController getDispatcher() {
        return this.dispatcher;
    }
}
