/*
 * Hosts one platform page at a time. On creation it registers with the shared router and builds
 * the page named by the sdk_view_id extra. It then forwards lifecycle calls, back presses and
 * events to that page. Pages send data requests out through the router with loadData, and the
 * results come back through dispatchEvent.
 */
package com.bridetra.platform.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.bridetra.platform.Platform;
import com.bridetra.platform.route.EventType;
import com.bridetra.platform.route.SdkRouter;
import com.bridetra.platform.route.ViewType;
import com.bridetra.platform.view.BaseView;
import com.bridetra.platform.view.activity.ActivityPage;
import com.bridetra.platform.view.activity.CustomerCenterPage;
import com.bridetra.platform.view.activity.GiftsView;
import com.bridetra.platform.view.activity.MessageView;

/**
 * 平台页面的容器: 按 sdk_view_id 显示页面, 转交生命周期, 数据请求, 事件和返回键
 */
public class DKContainerActivity extends FragmentActivity {

    private SdkRouter router;

    private BaseView page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        router = Platform.getInstance().getViewController();
        router.setContainerActivity(this);
        // The autologin bundle is optional; without it the page gets null data.
        Bundle info = getIntent().getBundleExtra("dk_autologin_info");
        showView(ViewType.fromId(getIntent().getIntExtra("sdk_view_id", 0)), info == null ? null : info.getSerializable("dk_autologin_info"));
    }

    public BaseView getPage() {
        return page;
    }

    public void showView(ViewType viewType, Object data) {
        BaseView next = createPage(viewType);
        // Only four tool pages are built here, so ids such as 0 or 101 give null. A first call
        // with null finishes the activity; a later one keeps the current page.
        if (next == null) {
            // 此页不在本平台中
            if (page == null) {
                finish();
            }
            return;
        }
        if (page != null) {
            // The old page is torn down before the new one replaces it, so only one page is live.
            page.onDestroy();
        }
        page = next;
        router.getViewStack().add(page);
        // Data is handed to the page before its root view becomes the content.
        page.initView(data);
        setContentView(page.getRootView());
    }

    private BaseView createPage(ViewType viewType) {
        if (viewType == ViewType.VT_DeskToolsCSView) {
            return new CustomerCenterPage(this);
        } else if (viewType == ViewType.VT_DeskToolsGiftsView) {
            return new GiftsView(this);
        } else if (viewType == ViewType.VT_DeskToolsActView) {
            return new ActivityPage(this);
        } else if (viewType == ViewType.VT_DeskToolsMessageView) {
            return new MessageView(this);
        }
        return null;
    }

    /** 页面要数据 */
    public void loadData(ViewType viewType, EventType eventType, Object data, int requestTag) {
        router.dispatchViewEvent(viewType, eventType, data, requestTag);
    }

    /** 数据回来了 */
    public void dispatchEvent(EventType eventType, Object data, int requestTag) {
        // Events that arrive while no page is shown are dropped.
        if (page != null) {
            page.onEvent(eventType, data);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (page != null) {
            page.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (page != null) {
            page.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        if (page != null) {
            page.onDestroy();
        }
        // Undoes what onCreate and showView registered with the router: the stacked pages, and
        // this activity as container.
        router.getViewStack().clear();
        router.setContainerActivity(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (page != null) {
            // The page decides what back does; the default back behavior runs only when no page is
            // shown.
            page.handleBack();
        } else {
            super.onBackPressed();
        }
    }
}
