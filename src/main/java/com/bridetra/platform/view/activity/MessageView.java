/*
 * Shows a paged list of messages fetched over HTTP and a detail pane for a single message, inside
 * a view hosted by a platform activity. initView inflates a landscape or portrait layout. With no
 * argument it requests the first list page. Given a MessageItem, it opens that item's detail at
 * once (detail mode) and reports it as read. MessageListCallback appends each page to messageList,
 * recounts unread items and installs a scroll listener that posts to the handler to fetch the next
 * page of 20. The detail pane's action button dispatches on the stored buttonType to account
 * checks and remote-service actions, welfare claims, a browser intent, a download or an embedded
 * WebView, and handleBack unwinds the web page, then the detail, then the activity.
 */
package com.bridetra.platform.view.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.bdgame.sdk.obf.k;
import com.baidu.bdgame.sdk.obf.n;
import com.baidu.platformsdk.BDPlatformUser;
import com.bridetra.game.helper.ex.uservice.IDKUserService;
import com.bridetra.platform.Platform;
import com.bridetra.platform.helper.PlatformHelper;
import com.bridetra.platform.net.HttpCallback;
import com.bridetra.platform.network.NetworkInfo2;
import com.bridetra.platform.net.HttpManager;
import com.bridetra.platform.model.RequestResult;
import com.bridetra.platform.request.RequestBuilder;
import com.bridetra.platform.route.EventType;
import com.bridetra.platform.route.ViewType;
import com.bridetra.platform.ui.model.MessageItem;
import com.bridetra.platform.ui.model.MessageListResult;
import com.bridetra.platform.ui.manager.DialogManager;
import com.bridetra.platform.ui.manager.FastClickGuard;
import com.bridetra.platform.ui.manager.LayoutOrientation;
import com.bridetra.platform.util.PackageUtil;
import com.bridetra.platform.util.ImageLoader;
import com.bridetra.platform.util.DkLogger;
import com.bridetra.platform.util.ResourceUtil;
import com.bridetra.platform.util.PreferenceUtil;
import com.bridetra.platform.util.ToastUtil;
import com.bridetra.platform.util.UserDialogUtil;
import com.bridetra.platform.util.Constants;
import com.bridetra.platform.view.BaseView;

import java.util.ArrayList;

public class MessageView extends BaseView{
	private ListView listView; 
	/**
	 * Accumulates every fetched page in display order; the adapter, the item click listener and
	 * WelfareCallback all index it by list position.
	 */
	private ArrayList<MessageItem> messageList=new ArrayList<MessageItem>();
	/**
	 * Page cursor sent with each list request; it starts at "0" and is replaced by the server's
	 * next-page index after each successful page.
	 */
	private String pageIndex="0";
	private boolean webShowing;
	/**
	 * True when the view was opened on one message through initView's argument; back then finishes
	 * the activity, and onDestroy sends no unread broadcast.
	 */
	private boolean detailMode;
	private WebView webView;
	/**
	 * Gates the progress overlay in the WebView callbacks; the web button sets it and leaving the
	 * web page clears it.
	 */
	private boolean showWebLoading;
	/**
	 * Only the first list request hides the shadow and shows the progress layout, so later page
	 * loads rely on the footer instead.
	 */
	private boolean firstLoad=true;
	/**
	 * The adapter is attached once, on the first non-empty page; later pages only notify it.
	 */
	private boolean adapterPending=true;
	/**
	 * Stops the scroll listener from posting another page request while one is in flight; both
	 * callback outcomes clear it.
	 */
	private boolean pageLoading=false;
	/**
	 * Blocks duplicate welfare claims; showing a detail and most failures reset it, but a
	 * successful claim leaves it set.
	 */
	private boolean requesting;
	private String appUrl;
	private String appVersion;
	private String payData="";
	private ImageView closeButton;
	private ImageView backButton;
	private LinearLayout headLayout;
	private TextView titleView;
	private Button actionButton;
	private Button secondaryButton;
	private RelativeLayout webContainer;
	private IDKUserService userService;
	private int payType;
	/**
	 * Set when the bind dialog is shown; onDestroy then leaves the orientation lock and the unread
	 * broadcast alone.
	 */
	private boolean needLoginFlag=false;
	private PlatformHelper helper;
	private String messageId;
	private LinearLayout progressLayout;
	private FrameLayout networkErrorLayout;
	private boolean detailShown;
	private View shadowView;
	/**
	 * Taken from the list result's hasMore(); while true, unread rows get the hint variants of
	 * their icons.
	 */
	private boolean hintEnabled;
	private LinearLayout detailLayout;
	private LinearLayout attachmentLayout;
	/**
	 * Type of the message whose detail is showing; ButtonClickListener switches on this field at
	 * click time rather than on its own item.
	 */
	private int buttonType;
	private RelativeLayout emptyLayout;
	private LinearLayout contentLayout;
	private TextView contentView;
	private TextView sourceView;
	private TextView contentTitleView;
	private TextView dateView;
	/**
	 * Recounted over the whole list on each page, decremented when an unread row is opened, and
	 * broadcast on destroy.
	 */
	private int unreadCount;
	private RelativeLayout footerView;
	/**
	 * Index of the last visible row, footer included; with 20 messages the footer sits at index
	 * 20, so seeing it makes this equal totalCount.
	 */
	private int lastVisibleItem;
	private int selectedPosition;
	private int totalCount;
	private UserServiceConnection serviceConnection;
	/**
	 * What codes for the handler: fetch the next page, or remove the footer when no more pages
	 * exist.
	 */
	private static final int UPDATA_MESSGE = 0;
	private static final int HIDE_FOOTER = 1;
	public MessageView(Context context) {
		super(context);
	}
	
	@Override
	protected void setViewType() {
		this.viewType = ViewType.VT_DeskToolsMessageView;
	}

	@Override
	protected void onInit() {
		
	}

	@Override
	public void initView(Object args){
		helper = new PlatformHelper(context);
		// The layout follows the orientation at init time, so both layouts must define every view
		// id that findViews looks up by name.
		if(Platform.getInstance().isLandscape()){
			rootView = (ViewGroup) View.inflate(context, ResourceUtil.getLayoutId(context, "dk_message_landscape"), null);	
		}
		else{
			rootView = (ViewGroup) View.inflate(context, ResourceUtil.getLayoutId(context, "dk_message_portrait"), null);
		}
		findViews();
		// A null argument means list mode; any other argument is cast to MessageItem, so passing
		// anything else throws ClassCastException.
		if(args==null){
			loadMessages();
		}
		else{
			// In detail mode no list response arrives to supply the helper app's URL and version,
			// so the values stored in preferences are used for the install dialog.
			appUrl=PreferenceUtil.getInstance(context).getString("dkAppUrl");
			appVersion=PreferenceUtil.getInstance(context).getString("dkAppVersion");
			MessageItem item=(MessageItem)args;
			detailMode=true;
			showMessageDetail(item);
			// Tells the server the message was read; ReadCallback ignores the outcome.
			loadMessageDetail(item.getId());
		}
		// userService stays null until onServiceConnected runs, so an action button pressed before
		// then sends nothing.
		bindUserService();
	}
	
	/**
	 * Binds to the helper app's service by explicit package and action; BIND_AUTO_CREATE starts it
	 * if needed, and the connection is kept so onDestroy can unbind it.
	 */
	private void bindUserService(){
		Intent i = new Intent();
		i.setPackage("com.bridetra.game.helper");
		i.setAction("com.bridetra.game.helper.ex.uservice.IDKUserService");
		serviceConnection=new UserServiceConnection();
		context.bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Locks orientation while this view is shown; onDestroy re-enables it unless the bind
		// dialog was opened.
		LayoutOrientation.getInstance().setOrientationEnabled(false);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		Platform.getInstance().getViewController().getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	private void findViews() {
		headLayout=(LinearLayout)findView(ResourceUtil.getViewId(context, "dk_head"));
		titleView=(TextView)headLayout.findViewById(ResourceUtil.getViewId(context, "dk_tv_title"));
		titleView.setText(getResString("dk_message_title"));
		closeButton=(ImageView)headLayout.findViewById(ResourceUtil.getViewId(context, "dk_payment_iv_close"));
		backButton=(ImageView)headLayout.findViewById(ResourceUtil.getViewId(context, "dk_iv_payment_back"));
		actionButton=(Button)findView(ResourceUtil.getViewId(context, "dk_message_content_bt_canclick"));
		secondaryButton=(Button)findView(ResourceUtil.getViewId(context, "dk_message_content_bt_noclick"));
		webContainer=(RelativeLayout)findView(ResourceUtil.getViewId(context, "dk_message_layout"));
		listView = (ListView) findView(ResourceUtil.getViewId(context, "dk_message_list"));
		// The footer is a separate non-selectable row after the last message, and the paging test
		// relies on its position. It is added here, before MessageListCallback sets the adapter,
		// which older Android versions require.
		footerView = (RelativeLayout) LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "dk_message_refresh_footer"), null);
		listView.addFooterView(footerView, null, false);
		emptyLayout=(RelativeLayout)findView(ResourceUtil.getViewId(context, "dk_message_not_exist"));
		detailLayout=(LinearLayout)findView(ResourceUtil.getViewId(context, "dk_message_detail"));
		listView.setOnItemClickListener(itemClickListener);
		closeButton.setOnClickListener(closeClickListener);
		backButton.setOnClickListener(backClickListener);
		progressLayout=(LinearLayout)findView(ResourceUtil.getViewId(context, "dk_layout_progress_account"));
		shadowView=findView(ResourceUtil.getViewId(context, "dk_account_user_shodow"));
		networkErrorLayout=(FrameLayout)findView(ResourceUtil.getViewId(context, "dk_layout_net_work_error"));
		contentLayout=(LinearLayout) findView(ResourceUtil.getViewId(context, "dk_message_content_layout"));
		contentView=(TextView) contentLayout.findViewById(ResourceUtil.getViewId(context, "dk_message_content"));
		sourceView=(TextView) contentLayout.findViewById(ResourceUtil.getViewId(context, "dk_messge_source"));
		contentTitleView=(TextView) contentLayout.findViewById(ResourceUtil.getViewId(context, "dk_message_content_title"));
		dateView=(TextView) contentLayout.findViewById(ResourceUtil.getViewId(context, "dk_messge_date"));
		// Holds the ImageView that showMessageDetail appends for an item image; handleBack empties
		// it.
		attachmentLayout=(LinearLayout) contentLayout.findViewById(ResourceUtil.getViewId(context, "dk_message_iv"));
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// When the bind dialog is pending, restoring orientation and broadcasting are skipped.
		if(!needLoginFlag){
			LayoutOrientation.getInstance().setOrientationEnabled(true);
			if (!detailMode)
			{
				// Only list mode ever computes unreadCount, so only list mode reports it.
				sendUnreadBroadcast(unreadCount);
			}
		}
		// Unbinds once and clears the reference, since unbindService throws
		// IllegalArgumentException for a connection that is not bound.
		if(serviceConnection!=null){
			context.unbindService(serviceConnection);
			serviceConnection=null;
		}
	}

	@Override
	public void onEvent(EventType eventType, Object data)
	{
		
	}
	
	private View.OnClickListener backClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			handleBack();
			
		}
	};
	
	private View.OnClickListener closeClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// Finishes the hosting activity directly, whatever detail or web page is open.
			Platform.getInstance().getViewController().getActivity().finish();
		}
	};
	
	private AdapterView.OnItemClickListener itemClickListener= new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Remembered so WelfareCallback can update this row's type after a successful claim.
			selectedPosition = position;
			LinearLayout content = (LinearLayout)view;
			int drawableId;
			// The row is being read, so its icon is switched at once to the plain drawable
			// (operation for type 1, system otherwise) without notifying the adapter.
			if(1==messageList.get(position).getType()){
				 drawableId = ResourceUtil.getDrawableId(context, "dk_message_operation");
			}else{
				drawableId = ResourceUtil.getDrawableId(context, "dk_message_system");
			}
			((ImageView) content.findViewById(ResourceUtil.getViewId(context, "dk_message_item_iv"))).setBackgroundResource(drawableId);
			showMessageDetail(messageList.get(position));		
			// A read flag of "1" marks an unread message; it is flipped to "2" locally so later
			// redraws and recounts treat it as read.
			if("1".equals(messageList.get(position).getReadFlag()))
			{
				unreadCount--;
				messageList.get(position).setReadFlag("2");
			}
			// The read request is sent on every click, including for messages already read.
			loadMessageDetail(messageList.get(position).getId());		
		}
	};
	
	private BaseAdapter messageAdapter = new BaseAdapter(){
		@Override
		public int getCount() {
			return messageList.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem returns the position, not the MessageItem; callers read messageList
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are inflated once per recycled view and their child views cached in a
			// ViewHolder; the row layout follows the orientation.
			if(convertView == null){
				holder = new ViewHolder();
				int lvId=0;
				if(Platform.getInstance().isLandscape()){
					lvId=ResourceUtil.getLayoutId(context, "dk_message_lv_item_landscape");
				}
				else{
					lvId=ResourceUtil.getLayoutId(context, "dk_message_lv_item_port");
				}
				convertView = LayoutInflater.from(context).inflate(lvId, null);
				
				holder.titleText = (TextView) convertView.findViewById(ResourceUtil.getViewId(context, "dk_message_item_title"));
				holder.timeText = (TextView) convertView.findViewById(ResourceUtil.getViewId(context, "dk_message_item_time"));
				holder.overviewText = (TextView) convertView.findViewById(ResourceUtil.getViewId(context, "dk_message_item_overview"));
				holder.iconView=(ImageView)convertView.findViewById(ResourceUtil.getViewId(context, "dk_message_item_iv"));

				convertView.setTag(holder);
			}
			else{
				holder = (ViewHolder)convertView.getTag();
			}
			int iconId;
			// The hint icon appears only when the result reported more data and the row is still
			// unread; otherwise the plain icon for its type is used.
			if(hintEnabled&&"1".equals(messageList.get(position).getReadFlag())){
				if(1==messageList.get(position).getType()){
					 iconId = ResourceUtil.getDrawableId(context, "dk_message_operation_hint");
				}else{
					iconId = ResourceUtil.getDrawableId(context, "dk_message_system_hint");
				}
				holder.iconView.setBackgroundResource(iconId);
			}
			else{
				if(1==messageList.get(position).getType()){
					 iconId = ResourceUtil.getDrawableId(context, "dk_message_operation");
				}else{
					iconId = ResourceUtil.getDrawableId(context, "dk_message_system");
				}
				holder.iconView.setBackgroundResource(iconId);
			}
			holder.titleText.setText(messageList.get(position).getTitle());			
			holder.timeText.setText(messageList.get(position).getTime());			
			// Message content is HTML and is rendered, not shown as raw markup.
			holder.overviewText.setText(Html.fromHtml(messageList.get(position).getContent()));
			return convertView;
		}		
	};

	class MessageListCallback implements HttpCallback{
		@Override
		public void onSuccess(int cmdId, RequestResult requestResult, int flag)
		{
			// 把之前的比如网络异常给清除掉
			MessageListResult result=(MessageListResult)requestResult;
			// Cleared first so the scroll listener may request again, even on the empty-page path.
			pageLoading=false;
			pageIndex=result.getNextPageIndex();
	    	hintEnabled=result.hasMore();
	    	appUrl=result.getAppUrl();
	    	appVersion=result.getAppVersion();
	    	messageList.addAll(result.getMessages());
	    	networkErrorLayout.setVisibility(View.GONE);
	    	// The empty layout appears only when nothing has accumulated across all pages.
	    	if(messageList==null||messageList.size()==0){
	    		emptyLayout.setVisibility(View.VISIBLE);
	    		listView.setVisibility(View.GONE);
	    		progressLayout.setVisibility(View.GONE);
	    	}
	    	else{
	    		// 判断请求回来的数据集为空代表没有更多数据
				if(result.getMessages()==null||result.getMessages().size()==0){
					// Returns before the recount and before a new scroll listener is set, so
					// unreadCount, totalCount and the earlier listener stay as they were.
					progressLayout.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					ToastUtil.showToast(context, context.getResources().getString
							(ResourceUtil.getStringId(context, "dk_message_nomore")));
					handler.sendEmptyMessage(HIDE_FOOTER);
					return;
				}
				// Recounts across all pages, not only the new one; for example, 3 unread on page
				// one and 2 on page two give 5. Rows opened locally already carry "2".
				unreadCount=0;
				for(int i=0;i<messageList.size();i++){
					if("1".equals(messageList.get(i).getReadFlag())){
						unreadCount++;
					}
				}
				totalCount = messageList.size();
				// Each page installs a fresh listener that replaces the previous one; it reads the
				// totalCount field at scroll time.
				listView.setOnScrollListener(new AbsListView.OnScrollListener(){

					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						// 滚动到底部且已满一页时加载下一页
						if(lastVisibleItem == totalCount&&scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
							// The 20 matches the page size; a list shorter than one full page
							// never requests another page.
							if(totalCount>=20&&!pageLoading){
								pageLoading=true;
								footerView.setVisibility(View.VISIBLE);
								handler.sendEmptyMessage(UPDATA_MESSGE);
							}		
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						// Example: rows 5 to 20 visible gives 5 + 16 - 1 = 20, which equals
						// totalCount for 20 messages, so the idle state triggers the next page.
						lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
					}
				});
				// A page that arrives while a detail is open must not reveal the list over it.
				if(!detailShown){
					listView.setVisibility(View.VISIBLE);
				}
				if (adapterPending){
					listView.setAdapter(messageAdapter);
					adapterPending=false;
				} else {
					messageAdapter.notifyDataSetChanged();
				}	
				progressLayout.setVisibility(View.GONE);
				// The shadow is shown only once list content is present, matching loadMessages
				// hiding it on the first request.
				shadowView.setVisibility(View.VISIBLE);
	    	}
		}
		@Override
		public void onFailure(int cmdId, int subCmdId, int errCode, String errDesc) {
			pageLoading=false;
			switch(errCode){
				// The time-out text is formatted with an empty argument, so its placeholder
				// disappears.
				case HttpManager.ERROR_TIME_OUT:
					String showText=String.format
					  (context.getString(ResourceUtil.getStringId(context, "dk_tip_payment_network_time_out")),"");
					showNetworkError(showText);
					break;
				// Both branches pass null, which keeps the error layout's existing hint text.
				case HttpManager.ERROR_NETWORK:
					if (!NetworkInfo2.isNetworkAvailable()){
						showNetworkError(null);
					}else{
						showNetworkError(null);
					}
					break;
				default:
					showText=String.format
					 (context.getString(ResourceUtil.getStringId(context, "dk_user_request_error")), errDesc);
					showNetworkError(showText);
					break;
				// A case placed after default still matches by value, so error code 1004 opens the
				// login dialog instead of the error layout.
				case 1004:
					DialogManager.getInstance().setActivity(Platform.getInstance().getViewController().getActivity());
					DialogManager.getInstance().showLoginDialog();
					break;
			}
		}
		@Override
		public void onResponse(HttpResponse2 hr2, int cmdId) {
		}

		@Override
		public void onProgress(long read, long total, int cmdId) {			
		}
	};

	/**
	 * A no-argument Handler binds to the Looper of the thread that builds the view, so page loads
	 * and footer removal run on that thread.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATA_MESSGE:
				loadMessages();			
				break;
			// After the footer is removed, the last index is totalCount - 1, so the scroll test
			// can no longer match and paging stops.
			case HIDE_FOOTER:
				footerView.setVisibility(View.GONE);
				listView.removeFooterView(footerView);
			default:
				break;
			}
		}
	};
	
	private void loadMessages(){
		if(firstLoad){
			shadowView.setVisibility(View.GONE);
			progressLayout.setVisibility(View.VISIBLE);
			firstLoad=false;
		}
		// Requests 20 messages starting at pageIndex under command id 12; each call uses a new
		// callback instance.
		String cmd=RequestBuilder.getInstance().buildMessageCountRequest(pageIndex, "20", "", "");
		HttpManager hm=HttpManager.getInstance();
		hm.sendRequest(Constants.DK_MESSAGE_INFO_URL, 
				12, cmd, new MessageListCallback());
	}
	
	/**
	 * Hides the list and progress and shows the error layout; a null hint keeps the current text.
	 */
	private void showNetworkError(String errorHint){
		listView.setVisibility(View.GONE);
		Button retryButton=(Button)networkErrorLayout.findViewById(ResourceUtil.getViewId(context, "dk_btn_message_retry"));
		TextView hintText=(TextView)networkErrorLayout.findViewById(ResourceUtil.getViewId(context, "dk_tv_network_error"));
		if(errorHint!=null){
			hintText.setText(errorHint);
		}
		progressLayout.setVisibility(View.GONE);
		networkErrorLayout.setVisibility(View.VISIBLE);
		// Retry requests the same pageIndex again; the listener is replaced on each error.
		retryButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				networkErrorLayout.setVisibility(View.GONE);
				progressLayout.setVisibility(View.VISIBLE);
				loadMessages();
			}
		});
	}
	
	//根据情况，回退到前一层
	public void handleBack(){
		// Back unwinds one level. A list-mode detail without a web page returns to the list. A web
		// page steps through WebView history and then closes. Anything else, including detail
		// mode, finishes the activity.
		if(detailShown&&!webShowing&&!detailMode){
			detailLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			titleView.setText(getResString("dk_message_title"));
			if(attachmentLayout.getVisibility()==View.VISIBLE){
				// showMessageDetail appends an image without clearing, so removing it here keeps
				// the next detail from stacking images.
				attachmentLayout.removeAllViews();
			}
			detailShown=false;
		}
		else{
			if(webShowing&&!detailMode){
				if(webView.canGoBack()){
					webView.goBack();
				}
				else{
					// The WebView is stopped and destroyed, and the detail is revealed again; the
					// web button creates a new WebView next time.
					webShowing=false;
					detailLayout.setVisibility(View.VISIBLE);
					progressLayout.setVisibility(View.GONE);
					webView.setVisibility(View.GONE);
					showWebLoading = false;
					webView.stopLoading();
					webView.destroy();
				}
			}
			else {
				Platform.getInstance().getViewController().getActivity().finish();
			}
		}
	}
	
	/**
	 * Fills the detail pane from the item, hides the list, and records the item as the one shown.
	 */
	private void showMessageDetail(MessageItem item){
		backButton.setVisibility(View.VISIBLE);
		titleView.setText(getResString("dk_message_content_title"));
		contentTitleView.setText(item.getTitle());
		dateView.setText(item.getTime());
		contentView.setText(Html.fromHtml(item.getContent()));
		// The source line is shown only for a non-null, non-empty source, formatted into a string
		// resource.
		if(item.getSource()!=null&&!"".equals(item.getSource())){
			String sourceString = context.getString(ResourceUtil.getStringId(context, "dk_message_content_source"), item.getSource());
			sourceView.setText(sourceString);
			sourceView.setVisibility(View.VISIBLE);
		}
		else{
			sourceView.setVisibility(View.GONE);
		}
		// The image is loaded into a new ImageView appended to attachmentLayout; it is hidden when
		// there is no image URL.
		if(item.getImageUrl()!=null&&!"".equals(item.getImageUrl())){
			ImageLoader image = new ImageLoader();
			ImageView pic = new ImageView(context);
			image.display(item.getImageUrl(), pic);
			attachmentLayout.addView(pic);
			attachmentLayout.setVisibility(View.VISIBLE);
		}
		else{
			attachmentLayout.setVisibility(View.GONE);
		}
		setupButtons(item);
		listView.setVisibility(View.GONE);
		detailLayout.setVisibility(View.VISIBLE);
		messageId=item.getId();
		detailShown=true;
		// Reset so a newly opened message can be claimed, even if the previous claim is still
		// pending.
		requesting=false;
		progressLayout.setVisibility(View.GONE);
	}
	
	private void loadMessageDetail(String mesId) {
		// Command id 15 marks the message read; ReadCallback implements every method as empty.
		String cmd=RequestBuilder.getInstance().buildMessageRequest(mesId, "");
		HttpManager hm=HttpManager.getInstance();
		hm.sendRequest(Constants.DK_MESSAGE_INFO_READ_URL, 
				15, cmd, new ReadCallback());
	}
	
	class ReadCallback implements HttpCallback{
		@Override
		public void onSuccess(int cmdId, RequestResult requestResult, int flag)
		{
		}
		@Override
		public void onFailure(int cmdId, int subCmdId, int errCode, String errDesc) {
		}
		@Override
		public void onResponse(HttpResponse2 hr2, int cmdId) {
		}

		@Override
		public void onProgress(long read, long total, int cmdId) {			
		}
	};
	
	/**
	 * Starts from enabled visible action and hidden disabled secondary, then the type adjusts
	 * them. Types 1 and unknown hide the action. Types 9, 12 and 15 show a disabled "got" button,
	 * and 10, 13 and 16 a disabled "passed" one. Other listed types relabel the action.
	 */
	private void setupButtons(MessageItem item)
	{
		int type=item.getType();
		actionButton.setEnabled(true);
		secondaryButton.setEnabled(false);
		actionButton.setVisibility(View.VISIBLE);
		secondaryButton.setVisibility(View.GONE);
		switch(type){
			case 1:
				actionButton.setVisibility(View.GONE);
				break;
			case 2:
				String drawText=getResString("dk_message_bt_gift");
				actionButton.setText(drawText);
				break;
			case 3:
				drawText=getResString("dk_message_bt_activity");
				actionButton.setText(drawText);
				break;
			case 4:
				drawText=getResString("dk_message_bt_detail");
				actionButton.setText(drawText);
				break;
			case 5:
				drawText=getResString("dk_message_bt_web");
				actionButton.setText(drawText);
				break;
			case 6:
				drawText=getResString("dk_message_bt_draw");
				actionButton.setText(drawText);
				break;
			case 7:
				drawText=getResString("dk_message_bt_download");
				actionButton.setText(drawText);
				break;
			case 8:
			case 11:
			case 14:
				drawText=getResString("dk_message_bt_get");
				actionButton.setText(drawText);
				break;
			case 9:
			case 12:
			case 15:
				drawText=getResString("dk_message_bt_got");
				secondaryButton.setVisibility(View.VISIBLE);
				actionButton.setVisibility(View.GONE);
				secondaryButton.setEnabled(false);
				secondaryButton.setText(drawText);
				break;
			case 10:
			case 13:
			case 16:
				drawText=getResString("dk_message_bt_passed");
				secondaryButton.setVisibility(View.VISIBLE);
				actionButton.setVisibility(View.GONE);
				secondaryButton.setEnabled(false);
				secondaryButton.setText(drawText);
				break;
			default:
				actionButton.setVisibility(View.GONE);
				secondaryButton.setVisibility(View.GONE);
				break;			
		}
		// The listener is attached even when the action button is hidden, and it reads buttonType
		// when clicked.
		buttonType=type;
		actionButton.setOnClickListener(new ButtonClickListener(item));
	}
	
	private void openUrl(MessageItem item){
		// Hands the item's link to whatever activity handles ACTION_VIEW for that URI.
		Uri uri = Uri.parse(item.getLinkUrl());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
	}
	
     private void sendVisitorUpdate(){
         // Only a result code of 0 broadcasts the visitor-update action and finishes the activity;
         // other codes do nothing here.
         k.a().c(Platform.getInstance().getContext(),
                         new n<Void>() {

                                 @Override
                                 public void a(int resultCode, String message, Void data) {
                                         if (0 == resultCode) {
                                                 Intent i = new Intent("com.bridetra.ACTION_VISITOR_UPDATE");
                                                 context.sendBroadcast(i);
                                                 Platform.getInstance().getViewController().getActivity().finish();
                                         }
                                 }
                         });
     }
	
	private void requestAction(int actionType, BaseView currView, MessageItem item)
	{
		// The checks run in order: guest, non-Baidu user type, missing BDUSS, helper app not
		// installed at appVersion, then the action itself. A null user does nothing.
		BDPlatformUser user = k.a().g(Platform.getInstance().getContext());
		if (user != null)
		{
			if (user.isGuest())
			{
                // 游客
                sendVisitorUpdate();
			}
			else if (user.getUserType() != BDPlatformUser.UserType.Baidu && !user.isGuest())
			{
				UserDialogUtil.showAccountTip();
			}
			else if ((user.getUserType() == BDPlatformUser.UserType.Baidu)
					&& (user.getBaiduBDUSS() == null || user.getBaiduBDUSS().equals("")))
			{
				// 百度普通账号，需要重新绑定到百度--duoku账号
				needLoginFlag = true;
				UserDialogUtil.showBindDialog(context);
			}
			else if(!PackageUtil.isAppInstalled(context, "com.bridetra.game.helper", appVersion)){
				DialogManager.getInstance().setActivity(Platform.getInstance().getViewController().getActivity());
				// Action type 6 gets its own install text; every other type gets the message text.
				String content=actionType==6?getResString("dk_dialog_install_content_draw"):getResString("dk_dialog_install_content_msg");
				DialogManager.getInstance().showInstallDialog(content, appUrl, appVersion);
			}
			else{
				// Maps the button's action to a payType and a request payload: 2 gives 4 with a
				// gift bag request, 3 gives 2 with an activity request, 6 gives 1 with an order
				// request.
				switch(actionType){
					case 2:
						payType=4;
						payData=RequestBuilder.getInstance().buildGiftbagRequest(item.getLinkUrl());
						break;
					case 3:
						payType=2;
						payData=RequestBuilder.getInstance().buildActivityRequest(item.getLinkUrl());
						break;
					case 6:
						payType=1;
						payData=RequestBuilder.getInstance().buildOrderRequest(3, item.getLinkUrl(), "", item.getTitle(), 0);
						break;
				}
				try {
					// With no connected service nothing is sent and no feedback is shown; the
					// returned code is only logged.
					if(userService!=null){
						int code=userService.sendAction(payType,payData);
						DkLogger.getLogger(getClass().getName()).e("code:"+code);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void getWelfare(MessageItem item){
		if(!requesting){
			// Type 8 claims with 2; the other claimable types, 11 and 14, claim with 1. Command id
			// 58.
			int type=8==item.getType()?2:1;
			String cmd= RequestBuilder.getInstance().buildWelfareRequest(item.getId(), "", type, item.getLinkUrl());
			HttpManager httpManager = HttpManager.getInstance();
			httpManager.sendRequest(Constants.DK_GET_WELFARE, 58, cmd, new WelfareCallback());
			requesting=true;
		}
	}
	
	class WelfareCallback implements HttpCallback{
		@Override
		public void onSuccess(int cmdId, RequestResult requestResult, int flag)
		{
			// On success the detail switches to the disabled "got" button. In list mode the row's
			// type also moves to its "got" counterpart (8 to 9, 11 to 12, 14 to 15), so reopening
			// it shows the claimed state.
			ToastUtil.showToast(context, getResString("dk_message_get_success"));
			String drawText=getResString("dk_message_bt_got");
			secondaryButton.setText(drawText);
			secondaryButton.setVisibility(View.VISIBLE);
			actionButton.setVisibility(View.GONE);
			if(!detailMode){
				int changeType=0;
				// selectedPosition comes from the last list click, which in list mode is the
				// message whose detail is open.
				switch(messageList.get(selectedPosition).getType()){
					case 8:
						changeType=9;
						break;
					case 11:
						changeType=12;
						break;
					case 14:
						changeType=15;
						break;
				}
				messageList.get(selectedPosition).setType(changeType);
			}
		}
		@Override
		public void onFailure(int cmdId, int subCmdId, int errCode, String errDesc) {
			// Codes 1089 and 1091 each get their own toast and reset requesting so the user can
			// try again. Code 1004 opens the login dialog and leaves requesting set.
			if(1089==errCode){
				ToastUtil.showToast(context, getResString("dk_message_get_again"));
				requesting=false;
			}
			else if(1091==errCode){
				ToastUtil.showToast(context, getResString("dk_message_get_passed"));
				requesting=false;
			}
			else if(errCode==1004){
				DialogManager.getInstance().setActivity(Platform.getInstance().getViewController().getActivity());
				DialogManager.getInstance().showLoginDialog();				
			}
			else{
				ToastUtil.showToast(context, getResString("dk_message_get_fail"));
				requesting=false;
			}
		}
		@Override
		public void onResponse(HttpResponse2 hr2, int cmdId) {			
		}
		@Override
		public void onProgress(long read, long total, int cmdId) {			
		}
	};
	
	private void openWebPage(MessageItem item) {
		// Without a network only a toast appears, and webShowing stays false, so back still treats
		// the detail as the current level.
		if (!NetworkInfo2.isNetworkAvailable()) {
			ToastUtil.showToast(
					context,
					context.getResources().getString(
							ResourceUtil.getStringId(context,
									"dk_tip_payment_network_error")));
		}
		else{
			webShowing=true;
			// A new full-size WebView with a 6-pixel bottom margin is added over the detail, which
			// turns INVISIBLE and so keeps its layout space.
			webView=new WebView(context);
			RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
					RelativeLayout.LayoutParams.MATCH_PARENT);
			lp.setMargins(0, 0, 0, 6);
			webContainer.addView(webView, lp);
			detailLayout.setVisibility(View.INVISIBLE);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
				}
				
				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					// The progress overlay appears on each page start while showWebLoading is set.
					if(showWebLoading){
						progressLayout.setVisibility(View.VISIBLE);
					}
					super.onPageStarted(view, url, favicon);
				}
			});
			webView.setWebChromeClient(new WebChromeClient(){
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					// Once loading passes 30 percent, the web page is shown and the overlay
					// hidden.
					if (newProgress>=30&&showWebLoading)
					{
						webView.setVisibility(View.VISIBLE);
						progressLayout.setVisibility(View.GONE);
					}
					super.onProgressChanged(view, newProgress);
				}
			});
			webView.loadUrl(item.getLinkUrl());
		}
	}
	
	class ButtonClickListener implements View.OnClickListener{
		MessageItem item=null;
		public ButtonClickListener(MessageItem item){
			this.item=item;
		}
		@Override
		public void onClick(View v) {
            // FastClickGuard drops rapid repeat clicks before any dispatch.
            if (!FastClickGuard.isFastClick())
            {
    			// Types 2, 3 and 6 go through the account checks in requestAction. Type 4 opens
    			// the browser, 5 the embedded page, and 7 downloads the link. 8, 11 and 14 claim
    			// welfare.
    			switch(buttonType){
    				case 1:
    					break;
    				case 2:
    					requestAction(2, MessageView.this, item);
    					break;
    				case 3:
    					requestAction(3, MessageView.this, item);
    					break;
    				case 4:
    					openUrl(item);
    					break;
    				case 5:
    					showWebLoading=true;
    					openWebPage(item);
    					break;
    				case 6:
    					requestAction(6, MessageView.this, item);
    					break;
    				case 7:
    					PackageUtil.download(context, item.getLinkUrl());
    					break;
    				case 8:
    				case 11:
    				case 14:
    					getWelfare(item);
    					break;
    				default:
    					break;			
    			}          
            }                                
		}
	}
	
	/**
	 * Rebinds only when no service interface is held, for example after onServiceDisconnected
	 * cleared it.
	 */
	public void ensureService(){
		if(userService==null){
			bindUserService();
		}
	}
	
	class UserServiceConnection implements ServiceConnection{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Wraps the binder in the service's AIDL proxy; onServiceDisconnected clears it so
			// requestAction skips sending.
			userService=IDKUserService.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			userService=null;
		}		
	}
	
	private void sendUnreadBroadcast(int unreadCount){
		// Reports the unread total to receivers of the message-refresh action under the extra
		// "unreadCount".
		Intent i=new Intent("com.bridetra.ACTION_MESSAGE_REFRESH");
		i.putExtra("unreadCount", unreadCount);
		context.sendBroadcast(i);
	}
	
	/**
	 * Caches a row's child views so recycled rows skip repeated findViewById lookups.
	 */
	static class ViewHolder
	{
		TextView titleText;
		TextView timeText;
		TextView overviewText;
		ImageView iconView;
	}
}
