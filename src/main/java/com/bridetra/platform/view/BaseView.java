/*
 * Base for a page shown inside the platform's container activity. A subclass sets its ViewType and
 * root view, and the container drives initView, the lifecycle hooks and onEvent. The page's
 * request id comes from its ViewType.
 */
package com.bridetra.platform.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bridetra.platform.Platform;
import com.bridetra.platform.route.EventType;
import com.bridetra.platform.route.ViewType;
import com.bridetra.platform.util.ResourceUtil;

/**
 * 容器中的一页: 类型, 根视图, 生命周期和数据事件
 */
public abstract class BaseView {

    protected Context context;

    protected ViewGroup rootView;

    protected ViewType viewType;

    public BaseView(Context context) {
        this.context = context;
        // setViewType and onInit run from this constructor, before any subclass field initializer
        // or constructor body, so overrides must not rely on subclass fields.
        setViewType();
        onInit();
    }

    /** 设置本页的类型 */
    protected abstract void setViewType();

    protected void onInit() {
    }

    /** 用 intent 带来的数据建立页面 */
    public abstract void initView(Object data);

    protected void bindListeners() {
    }

    /** 数据事件 */
    public void onEvent(EventType eventType, Object data) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    /** 返回键; 默认关闭容器 */
    public void handleBack() {
        Platform.getInstance().getViewController().getActivity().finish();
    }

    public ViewGroup getRootView() {
        return rootView;
    }

    public ViewType getViewType() {
        return viewType;
    }

    public View findView(int id) {
        // The subclass must set rootView first, or this throws NullPointerException.
        return rootView.findViewById(id);
    }

    public String getResString(String name) {
        return context.getString(ResourceUtil.getStringId(context, name));
    }

    /** 本页请求的编号 */
    public int getRequestParams() {
        return viewType.getId();
    }
}
