/*
 * Shows a paged list of activities for the current game, requesting pages through the host
 * activity's loadData and receiving each result or failure back in onEvent. The first page
 * replaces the list or shows an empty state. Later pages are appended when scrolling reaches the
 * bottom, and pageIndex advances only after a non-empty page. Tapping an item checks the current
 * platform user and, when the helper app is installed and its bound service has connected, sends
 * an action code with a built request string through that service. A tips banner offers to install
 * or download the helper APK, and download progress comes back through a Handler that updates a
 * progress bar.
 */
package com.bridetra.platform.view.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.bdgame.sdk.obf.k;
import com.baidu.bdgame.sdk.obf.n;
import com.baidu.platformsdk.BDPlatformUser;
import com.bridetra.game.helper.ex.uservice.IDKUserService;
import com.bridetra.platform.Platform;
import com.bridetra.platform.data.DkDataManager;
import com.bridetra.platform.network.NetworkInfo2;
import com.bridetra.platform.request.RequestBuilder;
import com.bridetra.platform.model.ErrorResult;
import com.bridetra.platform.route.EventType;
import com.bridetra.platform.route.ViewType;
import com.bridetra.platform.ui.manager.DialogManager;
import com.bridetra.platform.ui.manager.FastClickGuard;
import com.bridetra.platform.ui.manager.LayoutOrientation;
import com.bridetra.platform.ui.model.ActivityItem;
import com.bridetra.platform.ui.model.ActivityListResult;
import com.bridetra.platform.util.DkLogger;
import com.bridetra.platform.util.ImageLoader;
import com.bridetra.platform.util.PackageUtil;
import com.bridetra.platform.util.ResourceUtil;
import com.bridetra.platform.util.ToastUtil;
import com.bridetra.platform.util.UserDialogUtil;
import com.bridetra.platform.view.BaseView;

import java.util.ArrayList;

public class ActivityPage extends BaseView {

    /**
     * Full-screen error view holding the retry button. It is shown only when the first page fails
     * to load.
     */
    private FrameLayout networkErrorLayout;
    private String downloadPath;
    private String displayName;
    private String subtitle;
    /**
     * Last percentage reported by downloadHandler, and 0 before any download. The download click
     * starts a new download only at 0 or 100, so a tap at, say, 40 does nothing.
     */
    private int downloadProgress;
    private String gameName;
    /**
     * Replaced by the first page's list and extended by later pages. The adapter reads this list
     * directly instead of keeping a copy.
     */
    private ArrayList<ActivityItem> activityItems;
    private DkDataManager dataLoader;
    private LinearLayout headerLayout;
    private TextView titleText;
    private TextView notExistText;
    private TextView tipsText;
    private ImageView backButton;
    private ImageView closeButton;
    private ImageView notExistImage;
    private ImageView tipsImage;
    private RelativeLayout giftsLayout;
    private RelativeLayout notExistLayout;
    private RelativeLayout tipsLayout;
    private RelativeLayout progressTipsLayout;
    private ListView activityList;
    private ImageView tipsCloseButton;
    private ProgressBar progressBar;
    private LinearLayout loadingLayout;
    private View userShadowView;
    private ActivityAdapter adapter;
    /**
     * Paging stays open until a later page comes back empty, which sets this to false.
     */
    private boolean hasMore = false;
    /**
     * True means another page request is allowed. It is set on each successful response and
     * cleared just before onScroll sends the next request, so only one page request runs at a
     * time.
     */
    private boolean isLoading = false;
    /**
     * Next page to request, starting at 1. It grows only after a non-empty page arrives, and a
     * value of 1 also decides whether a failure takes over the whole screen.
     */
    private int pageIndex = 1;
    /**
     * Set whenever the bind dialog is shown, and read in onDestroy.
     */
    private boolean awaitingBaiduLogin = false;
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View _v) {
            // Back and close both finish the host activity that contains this view.
            Platform.getInstance().getViewController().getActivity().finish();
        }
    };
    private View.OnClickListener closeTipsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View _v) {
            // Only a visible banner is hidden; tapping close again has no effect.
            if (View.GONE != tipsLayout.getVisibility()) {
                tipsLayout.setVisibility(View.GONE);
            }
        }
    };
    private View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View _v) {
            // The checks run in order: an APK already on disk is installed, no network shows a
            // toast, and otherwise a download starts only when none is in progress.
            downloadPath = PackageUtil.getDownloadPath();
            if (PackageUtil.isApkDownloaded(downloadPath, context,
                gameId)) {
                PackageUtil.installApk(context, downloadPath);
            } else if (!NetworkInfo2.isNetworkAvailable()) {
                ToastUtil.showToast(context,
                    context.getResources().getString(
                        ResourceUtil.getStringId(context,
                            "dk_assistant_down_no_net")));
            } else if (downloadProgress == 0 || downloadProgress == 100) {
                // The banner is brought back if it was closed, so the progress bar inside it can
                // be seen.
                if (View.GONE == tipsLayout.getVisibility()) {
                    tipsLayout.setVisibility(View.VISIBLE);
                }

                Toast toast = Toast.makeText(context, context.getResources()
                    .getString(ResourceUtil.getStringId(context, "dk_toast_down_text")),
                    Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                downloadPath = PackageUtil.getDownloadPath();
                // Progress messages for this download arrive on downloadHandler.
                PackageUtil.downloadApk(context, gameName, downloadHandler, downloadPath);
            }
        }
    };

    private View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View _v) {
            // If no user is returned, the tap does nothing.
            BDPlatformUser user = k.a().g(Platform.getInstance().getContext());
            if (user != null) {
                // Only Baidu-type users and guests go on; every other account type gets the
                // account tip instead.
                if (user.getUserType() == BDPlatformUser.UserType.Baidu || user.isGuest()) {
                    // A Baidu user whose BDUSS is null or empty must bind first. The flag stops
                    // onDestroy from re-enabling orientation while that dialog is up.
                    if (user.getUserType() == BDPlatformUser.UserType.Baidu
                        && (user.getBaiduBDUSS() == null || user
                            .getBaiduBDUSS().equals(""))) {
                        awaitingBaiduLogin = true;
                        UserDialogUtil.showBindDialog(context);
                    } else {
                        // Guests and Baidu users with a BDUSS send the activity request over the
                        // helper service.
                        sendActivityRequest();
                    }
                } else {
                    UserDialogUtil.showAccountTip();
                }
            }
        }
    };
    /**
     * Taken from each list result in onEvent and used for the helper install checks. It is null
     * until the first response arrives.
     */
    private String gameId;
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View _v) {
            Platform.getInstance().getViewController().getActivity().finish();
        }
    };
    /** 下载进度 */
    private Handler downloadHandler = new Handler() {
        // Runs on the thread whose looper the Handler was created on, so the view updates below
        // run there.
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                // Code 1 carries the percentage under the key "present"; other codes are ignored.
                case 1:
                    downloadProgress = message.getData().getInt("present");
                    // Any progress above 0 shows the bar and hides the text tips.
                    if (downloadProgress > 0) {
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(downloadProgress);
                        progressTipsLayout.setVisibility(View.GONE);
                    }
                    // At 100 the text tips come back and the bar hides, but only while the banner
                    // is visible. If the banner is gone, the bar stays at full.
                    if (100 == downloadProgress && tipsLayout.getVisibility() == View.VISIBLE) {
                        progressTipsLayout.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Null until the connection callback arrives and null again after a disconnect. Every send
     * checks it, so actions tapped before the connection exists do nothing.
     */
    private IDKUserService helperService;
    /**
     * Action code sent to the helper service: 2 when opening an item, 8 for the activity request
     * built from requestUrl.
     */
    private int actionType;
    private String actionParam;
    /**
     * Comes from the latest list result and is passed into the request built by
     * sendActivityRequest.
     */
    private String requestUrl;
    private HelperServiceConnection serviceConnection;

    public ActivityPage(Context context) {
        super(context);
    }

    @Override
    public void initView(Object data) {
        dataLoader = new DkDataManager(context);
        // The layout is picked once from the orientation at init time; later orientation changes
        // do not re-inflate it.
        if (Platform.getInstance().isLandscape()) {
            rootView = (ViewGroup) View.inflate(
                context,
                ResourceUtil.getLayoutId(context,
                    "dk_activity_landscape"), null);
        } else {
            rootView = (ViewGroup) View.inflate(
                context,
                ResourceUtil.getLayoutId(context,
                    "dk_activity_portrait"), null);
        }
        // rootView must be inflated before findViews, which also starts loading the first page.
        findViews();
        bindHelperService();
    }

    /**
     * The explicit intent names the helper's package and the interface's action. BIND_AUTO_CREATE
     * starts the service if it is not running, and the binder arrives later in
     * HelperServiceConnection.
     */
    private void bindHelperService() {
        Intent intent = new Intent();
        intent.setPackage("com.bridetra.game.helper");
        intent.setAction("com.bridetra.game.helper.ex.uservice.IDKUserService");
        serviceConnection = new HelperServiceConnection();
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Orientation switching stays off while this page is shown and is turned back on in
        // onDestroy.
        LayoutOrientation.getInstance().setOrientationEnabled(false);
        if (null != adapter) {
            // Redraws the rows so that data changed while paused is shown.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Keeps the soft keyboard hidden when the page starts.
        Platform.getInstance().getViewController().getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (serviceConnection != null) {
            // The connection is unbound once and then nulled, so a second onDestroy cannot unbind
            // it again.
            context.unbindService(serviceConnection);
            serviceConnection = null;
        }
        if (!awaitingBaiduLogin) { // 等待百度登录时不恢复该状态
            LayoutOrientation.getInstance().setOrientationEnabled(true);
        }
    }

    @Override
    protected void setViewType() {
        viewType = ViewType.VT_DeskToolsActView;
    }

    private void findViews() {
        headerLayout = (LinearLayout) findView(ResourceUtil.getViewId(context, "dk_head"));
        titleText = (TextView) headerLayout.findViewById(ResourceUtil.getViewId(
            context, "dk_tv_title"));
        titleText.setText("活动");
        closeButton = (ImageView) headerLayout.findViewById(ResourceUtil.getViewId(
            context, "dk_payment_iv_close"));
        closeButton.setOnClickListener(closeClickListener);
        backButton = (ImageView) headerLayout.findViewById(ResourceUtil.getViewId(
            context, "dk_iv_payment_back"));
        giftsLayout = (RelativeLayout) findView(ResourceUtil.getViewId(
            context, "dk_gifts_layout"));
        activityList = (ListView) findView(ResourceUtil.getViewId(
            context, "dk_activity_list"));
        // A cache color hint of 0 (transparent) keeps the list from drawing a solid background
        // while it scrolls.
        activityList.setCacheColorHint(0);
        notExistLayout = (RelativeLayout) findView(ResourceUtil.getViewId(
            context, "dk_act_not_exist"));
        notExistImage = (ImageView) findView(ResourceUtil.getViewId(
            context, "dk_act_not_exist_iv"));
        notExistText = (TextView) findView(ResourceUtil.getViewId(
            context, "dk_act_not_exist_tv"));
        tipsLayout = (RelativeLayout) findView(ResourceUtil.getViewId(
            context, "dk_act_tips"));
        tipsImage = (ImageView) findView(ResourceUtil.getViewId(
            context, "dk_act_tips_iv"));
        tipsText = (TextView) findView(ResourceUtil.getViewId(
            context, "dk_act_tips_text"));
        tipsCloseButton = (ImageView) findView(ResourceUtil.getViewId(
            context, "dk_act_tips_close"));
        progressBar = (ProgressBar) findView(ResourceUtil.getViewId(
            context, "dk_act_progress"));
        progressTipsLayout = (RelativeLayout) findView(ResourceUtil.getViewId(
            context, "dk_act_tips_layout"));
        // The text tips start visible and the bar starts hidden. The bar's maximum of 100 matches
        // the percentages sent to downloadHandler.
        progressTipsLayout.setVisibility(View.VISIBLE);
        progressBar.setMax(100);
        progressBar.setVisibility(View.GONE);

        loadingLayout = (LinearLayout) findView(ResourceUtil.getViewId(
            context, "dk_layout_progress_account"));
        userShadowView = findView(ResourceUtil.getViewId(context,
            "dk_account_user_shodow"));
        networkErrorLayout = (FrameLayout) findView(ResourceUtil.getViewId(context, "dk_layout_net_work_error"));

        bindListeners();
        // Loads page 1, which shows the loading overlay.
        loadActivityData(pageIndex);
    }

    @Override
    public void onEvent(EventType eventType, Object object) {
        // This event carries an ActivityListResult for the page just loaded. Its game, name, URL
        // and id fields overwrite the stored ones on every page.
        if (eventType == EventType.ET_LoginSucess) {
            // Both flags are set before the list is checked, and an empty later page clears them
            // again, which ends scroll paging.
            isLoading = true;
            hasMore = true;
            ActivityListResult result = (ActivityListResult) object;
            gameName = result.getGameName();
            displayName = result.getDisplayName();
            subtitle = result.getSubtitle();
            requestUrl = result.getRequestUrl();
            gameId = result.getGameId();
            tipsText.setText(displayName);
            // A null or empty list on page 1 shows the not-exist layout and creates no adapter. On
            // a later page it ends paging. In both cases pageIndex stays the same.
            if (null == result.getActivities() || 0 == result.getActivities().size()) {
                if (pageIndex == 1) {
                    activityItems = result.getActivities();
                    activityList.setVisibility(View.GONE);
                    notExistLayout.setVisibility(View.VISIBLE);
                } else {
                    hasMore = false;
                    isLoading = false;
                }
            } else {
                // Page 1 builds a fresh adapter; later pages append to the list. For example,
                // after page 1 pageIndex is 2, and after page 2 is appended it becomes 3.
                if (pageIndex == 1) {
                    activityItems = result.getActivities();
                    activityList.setVisibility(View.VISIBLE);
                    notExistLayout.setVisibility(View.GONE);
                    adapter = new ActivityAdapter();
                    activityList.setAdapter(adapter);
                } else {
                    activityItems.addAll(result.getActivities());
                    adapter.notifyDataSetChanged();
                }
                pageIndex++;
            }
            // The download banner is hidden when the helper app is installed for this gameId and
            // shown otherwise.
            if (PackageUtil.isAppInstalled(context,
                "com.bridetra.game.helper", gameId)) {
                tipsLayout.setVisibility(View.GONE);
            } else {
                tipsLayout.setVisibility(View.VISIBLE);
            }

            // Removes the loading overlay and shows the shadow that loadActivityData hid.
            loadingLayout.setVisibility(View.GONE);
            userShadowView.setVisibility(View.VISIBLE);
        } else if (eventType == EventType.ET_LoadFailedByNetwork) {
            if (!NetworkInfo2.isNetworkAvailable()) {
                // Passing null keeps the error text already in the layout.
                showLoadError(null);
            } else {
                showLoadError(null);
            }
        } else if (eventType == EventType.ET_LoadFailedByNeedLogin) {
            // The login dialog is tied to the host activity before it is shown.
            DialogManager.getInstance().setActivity(Platform.getInstance().getViewController().getActivity());
            DialogManager.getInstance().showLoginDialog();
        } else if (eventType == EventType.ET_LoadFailedByTimeOut) {
            // The timeout message is formatted with an empty argument.
            showLoadError(String.format(
                context.getString(ResourceUtil.getStringId(context,
                    "dk_tip_payment_network_time_out")),
                ""));
        } else if (eventType == EventType.ET_LoadFailedByOther) {
            // For other failures, the event object is an ErrorResult whose message is put into the
            // error string.
            ErrorResult errorResult = (ErrorResult) object;
            showLoadError(String.format(
                context.getString(ResourceUtil.getStringId(context,
                    "dk_user_request_error")),
                errorResult.getErrorString()));
        }
    }

    private void showLoadError(String netWorkErrorString) {
        // Only a first-page failure takes over the screen. A later-page failure just sets
        // isLoading again, so the next scroll to the bottom retries the same page.
        if (pageIndex == 1) {
            Button button = (Button) networkErrorLayout.findViewById(ResourceUtil.getViewId(context, "dk_btn_customer_retry"));
            TextView textView = (TextView) networkErrorLayout.findViewById(ResourceUtil.getViewId(context, "dk_tv_network_error"));
            if (netWorkErrorString != null) {
                textView.setText(netWorkErrorString);
            }
            tipsLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            networkErrorLayout.setVisibility(View.VISIBLE);
            // The retry listener is replaced on each failure. It hides the error, shows loading
            // and asks for pageIndex again, which is still 1.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    networkErrorLayout.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.VISIBLE);
                    loadActivityData(pageIndex);
                }
            });
        } else {
            isLoading = true;
        }
    }

    @Override
    protected void bindListeners() {
        tipsCloseButton.setOnClickListener(closeTipsClickListener);
        tipsLayout.setOnClickListener(downloadClickListener);
        backButton.setOnClickListener(backClickListener);

        activityList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Loads only when the last item is visible, more pages may exist and the list
                // holds at least 20 items. A first page shorter than 20 therefore never pages.
                if (firstVisibleItem + visibleItemCount == totalItemCount
                    && hasMore && activityItems.size() >= 20) {
                    // isLoading is cleared before the request, so the repeated onScroll calls made
                    // while at the bottom do not send duplicate requests.
                    if (pageIndex > 1 && isLoading) {
                        isLoading = false;
                        loadActivityData(pageIndex);
                    }
                }
            }
        });

        activityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> _adapter, View view,
                                    int position, long id) {
                onActivityItemClick(position);

            }
        });
    }

    /**
     * A guest is sent to visitor registration. A Baidu user without a BDUSS gets the bind dialog.
     * If the helper is missing, the install dialog is shown. Otherwise action 2 is sent for the
     * tapped item.
     */
    private void onActivityItemClick(int position) {
        BDPlatformUser user = k.a()
            .g(Platform.getInstance().getContext());
        if (user != null) {
            if (user.isGuest()) {
                registerVisitor();
            } else if (user.getUserType() == BDPlatformUser.UserType.Baidu || user.isGuest()) {
                if (user.getUserType() == BDPlatformUser.UserType.Baidu
                    && (user.getBaiduBDUSS() == null || user
                        .getBaiduBDUSS().equals(""))) {
                    awaitingBaiduLogin = true;
                    UserDialogUtil.showBindDialog(context);
                } else {
                    if (!PackageUtil.isAppInstalled(context,
                        "com.bridetra.game.helper", gameId)) {
                        DialogManager.getInstance().setActivity(Platform.getInstance().getViewController().getActivity());
                        // The install dialog is given the message, the game name and gameId.
                        String message = getResString("dk_dialog_install_content_msg");
                        DialogManager.getInstance().showInstallDialog(message, gameName,
                            gameId);
                    } else {
                        actionType = 2;
                        // The tapped item's id is built into the request passed to the helper.
                        String activityId = activityItems.get(position).getId();
                        String openParam = RequestBuilder.getInstance().buildActivityRequest(activityId);
                        try {
                            // Only items whose state is "1" are sent, the same state for which the
                            // adapter hides the state icon. The returned code is only logged.
                            if (helperService != null && activityItems.get(position).getState().equals("1")) {
                                int code = helperService.sendAction(actionType, openParam);
                                DkLogger.getLogger(getClass().getName()).e("code:" + code);
                            }
                        } catch (RemoteException e) {
                            // RemoteException means the call to the helper's process failed; it is
                            // only printed here.
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                UserDialogUtil.showAccountTip();
            }
        }

    }

    /**
     * On result code 0 this broadcasts the visitor-update action and finishes the host activity;
     * any other code does nothing. The Object-typed callback casts its data and forwards to the
     * Void-typed one.
     */
    private void registerVisitor() {
        k.a().c(
            Platform.getInstance().getContext(), new n() {
                public void a(int code, String result, Void user) {
                    if (code == 0) {
                        Intent i = new Intent(
                            "com.bridetra.ACTION_VISITOR_UPDATE");
                        context.sendBroadcast(i);
                        Platform.getInstance().getViewController().getActivity().finish();
                    }
                }

                @Override
                public void a(int code, String result, Object data) {
                    a(code, result, (Void) data);
                }
            });
    }

    /**
     * Page 1 hides the shadow and shows the loading overlay; later pages load without it. The
     * result returns through onEvent.
     */
    private void loadActivityData(int pageIndex) {
        if (pageIndex == 1) {
            userShadowView.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
        }
        // viewType goes with the request so that the response is routed back to this page.
        Platform.getInstance().getViewController().getActivity().loadData(viewType, EventType.ET_LoadActivityData, pageIndex, getRequestParams());
    }

    private void sendActivityRequest() {
        // Taps that come too quickly after the previous one are dropped before any request is
        // built.
        if (FastClickGuard.isFastClick())
            return;
        actionType = 8;
        // The request combines requestUrl with the current user's id and token.
        actionParam = RequestBuilder.getInstance().buildActivityRequest(requestUrl,
            UserDialogUtil.getUserId(context), UserDialogUtil.getToken(context));
        try {
            if (helperService != null) {
                int code = helperService.sendAction(actionType, actionParam);
                DkLogger.getLogger(getClass().getName()).e("code:" + code);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects the adapter to exist, which is the case only after a non-empty first page. If the
     * helper service is not connected, it binds again.
     */
    public void refreshList() {
        tipsLayout.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
        if (helperService == null) {
            bindHelperService();
        }
    }

    /**
     * Reads the outer activityItems directly, so getCount always matches the current size of that
     * list.
     */
    class ActivityAdapter extends BaseAdapter {


        private ImageLoader imageLoader;


        public ActivityAdapter() {
            // Each page-1 load creates a new adapter, and with it a new ImageLoader.
            imageLoader = new ImageLoader();
        }

        @Override
        public int getCount() {
            return activityItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the item, and getItemId does the same.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // A row is inflated only when no recycled view is passed in. Its holder is stored in
            // the tag so later calls skip the lookups.
            if (null == convertView) {
                if (Platform.getInstance().isLandscape()) {
                    convertView = LayoutInflater.from(context).inflate(
                        ResourceUtil.getLayoutId(
                            context,
                            "dk_activity_lv_item_landscape"),
                        null);
                } else {
                    convertView = LayoutInflater.from(context).inflate(
                        ResourceUtil.getLayoutId(
                            context,
                            "dk_activity_lv_item_portrait"),
                        null);
                }
                viewHolder = new ViewHolder();
                viewHolder.image = (ImageView) convertView.findViewById(ResourceUtil.getViewId(
                    context, "bd_activity_lv_image"));
                viewHolder.stateIcon = (ImageView) convertView.findViewById(ResourceUtil.getViewId(
                    context, "bd_activity_lv_state"));
                viewHolder.titleView = (TextView) convertView.findViewById(ResourceUtil.getViewId(
                    context, "bd_activity_lv_title"));
                viewHolder.contentView = (TextView) convertView.findViewById(ResourceUtil.getViewId(
                    context, "bd_activity_lv_content"));
                convertView.setTag(viewHolder);


            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The image is tagged with its URL and reset to the default drawable before loading,
            // so a recycled row does not keep the previous picture while the new one loads.
            viewHolder.image.setTag(activityItems.get(position).getImageUrl());
            viewHolder.image.setImageResource(ResourceUtil.getDrawableId(
                context, "bd_activity_lv_default"));

            // State "1" hides the state icon; any other state value shows it.
            if (activityItems
                .get(position).getState().equals("1")) {
                viewHolder.stateIcon.setVisibility(View.GONE);
            } else {
                viewHolder.stateIcon.setVisibility(View.VISIBLE);
            }

            imageLoader.loadImage(
                activityItems.get(position).getImageUrl(), this,
                viewHolder.image);
            // The content string is rendered as HTML; the title is set as plain text.
            viewHolder.contentView.setText(Html.fromHtml(activityItems.get(position).getContent()));
            viewHolder.titleView.setText(activityItems
                .get(position).getTitle());
            return convertView;
        }
    }

    /**
     * Android calls these methods on the main thread. They set and clear helperService, which
     * every send checks.
     */
    class HelperServiceConnection implements ServiceConnection {

        private HelperServiceConnection() {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface wraps the binder in a proxy that forwards sendAction calls to the
            // helper.
            helperService = IDKUserService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            helperService = null;
        }
    }

    /**
     * Caches the four views of one row so recycled rows skip findViewById.
     */
    static class ViewHolder {
        ImageView image;
        ImageView stateIcon;
        TextView titleView;
        TextView contentView;

        private ViewHolder() {
        }
    }
}
