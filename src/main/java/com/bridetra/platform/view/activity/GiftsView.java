/*
 * Shows a gift list screen that picks a landscape or portrait layout, asks the hosting activity to
 * load its data and reacts to the outcome in onEvent. initView inflates the layout, resolves the
 * views, starts the first load and binds a remote user service from the helper package; onDestroy
 * unbinds it. Each row either offers to open a gift, which checks the current account before
 * sending a request through the bound service, or to install the helper, which installs an already
 * downloaded package or starts a download whose progress comes back on a Handler. Fields filled by
 * a successful load (gifts, helperKey, installText, appName, userId) are read later by the adapter
 * and click listeners and stay null until then.
 */
package com.bridetra.platform.view.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.bridetra.platform.helper.ResourceHelper;
import com.bridetra.platform.network.NetworkInfo2;
import com.bridetra.platform.model.ErrorResult;
import com.bridetra.platform.request.RequestBuilder;
import com.bridetra.platform.route.EventType;
import com.bridetra.platform.route.ViewType;
import com.bridetra.platform.ui.manager.DialogManager;
import com.bridetra.platform.ui.manager.FastClickGuard;
import com.bridetra.platform.ui.manager.LayoutOrientation;
import com.bridetra.platform.ui.model.GiftItem;
import com.bridetra.platform.ui.model.GiftsData;
import com.bridetra.platform.util.DkLogger;
import com.bridetra.platform.util.PackageUtil;
import com.bridetra.platform.util.ResourceUtil;
import com.bridetra.platform.util.ToastUtil;
import com.bridetra.platform.util.UserDialogUtil;
import com.bridetra.platform.view.BaseView;

import java.util.ArrayList;

public class GiftsView extends BaseView 
{
	/**
	 * Text for the tips bar, copied from the loaded data in onEvent.
	 */
	private String title;

	private LinearLayout headerView;

	private ImageView closeButton;
	
	private LinearLayout headLayout; 
	// Head-View in HeadLayout
	private TextView titleView;


	private ImageView backButton;

	private RelativeLayout giftsLayout;
	
	private ListView listView;

	private RelativeLayout notExistLayout;
	
	private ImageView notExistIcon;
	
	private TextView notExistText;
	
	private RelativeLayout tipsLayout;
	
	private RelativeLayout tipsProgressLayout;
	
	private ImageView tipsIcon;
	
	private TextView tipsText;
	
	private ImageView tipsCloseButton;
	
	private ProgressBar progressBar;
	
	private LinearLayout progressAccountLayout;
	
	private View accountShadow;
	
	private FrameLayout networkErrorLayout;

	// When set, onPause leaves the orientation setting untouched
	private boolean loginPending = false;
	
	/**
	 * Backs giftAdapter; rows flip each item's expanded flag in place, so the open or closed state
	 * survives redraws.
	 */
	private ArrayList<GiftItem> gifts;
	
	private String appName;
	
	/**
	 * Download location, read again from PackageUtil on every install click.
	 */
	private String tempPath;
	
	/**
	 * Passed with the helper package name to the install checks; decides whether the tips bar
	 * shows and whether rows offer open or install.
	 */
	private String helperKey;
	
	/**
	 * Last percentage from progressHandler; an install click starts a download only at 0 or 100,
	 * so tapping again mid-download does nothing.
	 */
	private int progress;
	
	private String installText;
	
	private String userId;
	
	private UserServiceConnection serviceConnection;
	
	/**
	 * Set in onServiceConnected and cleared on disconnect; null until the asynchronous bind
	 * completes, and requestGiftCode skips the call while it is null.
	 */
	private IDKUserService userService;
	
	/**
	 * actionCode and signedParams are both assigned just before each sendAction call.
	 */
	private int actionCode;
	
	private String signedParams;
	
	private ResourceHelper resourceHelper;
	
	public GiftsView(Context context) 
	{
		super(context);
	}

	@Override
	public void initView(Object data) 
	{
		resourceHelper = new ResourceHelper(context);
		if (Platform.getInstance().isLandscape()) 
		{
			// Orientation is read once here; the list rows make the same landscape check when
			// inflated.
			rootView = (ViewGroup) View.inflate(context,
					ResourceUtil.getLayoutId(context, "dk_gifts_landscape"), null);
		}
		else 
		{
			rootView = (ViewGroup) View
					.inflate(context, ResourceUtil.getLayoutId(context, "dk_gifts_portrait"),
							null);
		}

		// initViews also fires the first loadGifts, so the data request goes out before the
		// service bind is even started.
		initViews();
		bindUserService();
	}
	
	private void bindUserService()
	{
		// The explicit package plus action name targets the helper's service; BIND_AUTO_CREATE
		// starts it if it is not running, and the result arrives later in UserServiceConnection.
		Intent intent = new Intent();
		intent.setPackage("com.bridetra.game.helper");
		intent.setAction("com.bridetra.game.helper.ex.uservice.IDKUserService");
		serviceConnection = new UserServiceConnection();
		context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		// Locks orientation changes while this screen is shown; onDestroy turns them back on.
		LayoutOrientation.getInstance().setOrientationEnabled(false);
		// Redrawing makes getView recheck whether the helper is installed, so rows switch from
		// install to open after returning from the installer.
		giftAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		// Keeps the soft keyboard hidden when the screen starts.
		Platform.getInstance().getViewController().getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		// The field is nulled after unbinding, so a second onDestroy does not unbind the same
		// connection again.
		if (null != serviceConnection)
		{
			context.unbindService(serviceConnection);
			serviceConnection = null;
		}
		// After the open-gift click shows the bind dialog, loginPending is true and orientation is
		// left locked.
		if (!loginPending) 
		{
			LayoutOrientation.getInstance().setOrientationEnabled(true);
		}
	}


	/**
	 * Initialize UI components in onCreateView.
	 */
	private void initViews()
	{
		// Every view id is resolved by name through ResourceUtil at runtime rather than through
		// generated constants.
		headLayout = (LinearLayout) findView(ResourceUtil.getViewId(context, "dk_head"));
		titleView = (TextView) headLayout.findViewById(ResourceUtil.getViewId(context,
				"dk_tv_title"));
		titleView.setText(UserDialogUtil.getAppName(context));
		closeButton = (ImageView) headLayout.findViewById(ResourceUtil.getViewId(
				context, "dk_payment_iv_close"));
		closeButton.setOnClickListener(closeClickListener);
		
		backButton = (ImageView) headLayout.findViewById(ResourceUtil.getViewId(context, "dk_iv_payment_back"));

		giftsLayout = (RelativeLayout) findView(ResourceUtil.getViewId(context, "dk_gifts_layout"));
		listView = (ListView) findView(ResourceUtil.getViewId(context, "dk_gifts_list"));
		// A transparent cache hint stops the list from drawing a solid background while scrolling.
		listView.setCacheColorHint(0);
		headerView = (LinearLayout) LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "dk_gifts_lv_header"), null);
		// The header is added here, before onEvent calls setAdapter, which older ListView versions
		// require.
		listView.addHeaderView(headerView);
		notExistLayout = (RelativeLayout) findView(ResourceUtil.getViewId(context, "dk_gifts_not_exist"));
		notExistIcon  = (ImageView) findView(ResourceUtil.getViewId(context, "dk_gifts_not_exist_iv"));
		notExistText  = (TextView) findView(ResourceUtil.getViewId(context, "dk_gifts_not_exist_tv"));
		tipsLayout = (RelativeLayout) findView(ResourceUtil.getViewId(context, "dk_gifts_tips"));
		tipsIcon = (ImageView) findView(ResourceUtil.getViewId(context, "dk_gifts_tips_iv"));
		tipsText = (TextView) findView(ResourceUtil.getViewId(context, "dk_gifts_tips_text"));
		tipsCloseButton = (ImageView) findView(ResourceUtil.getViewId(context, "dk_gifts_tips_close"));
		progressBar = (ProgressBar) findView(ResourceUtil.getViewId(context, "dk_gifts_progress"));
		tipsProgressLayout = (RelativeLayout) findView(ResourceUtil.getViewId(context, "dk_gifts_tips_layout"));
		// The tips text area starts visible; progressHandler swaps it for the progress bar once a
		// download reports progress.
		tipsProgressLayout.setVisibility(View.VISIBLE);
		
		// A maximum of 100 lets the handler's percentage go straight into setProgress.
		progressBar.setMax(100);
		progressBar.setVisibility(View.GONE);
		progressAccountLayout = (LinearLayout) findView(ResourceUtil.getViewId(context, "dk_layout_progress_account"));
		accountShadow = findView(ResourceUtil.getViewId(context, "dk_account_user_shodow"));
		networkErrorLayout = (FrameLayout) findView(ResourceUtil.getViewId(context, "dk_layout_net_work_error"));
		bindListeners();
		loadGifts();
	}
	
	@Override
	public void onEvent(EventType eventType, Object data) 
	{
		// On a successful load, store the data, choose between list and empty state, and decide on
		// the tips bar.
		if (eventType == EventType.ET_LoginSucess) 
		{
			// The refresh broadcast is sent before the data is even read from the event.
			sendRefreshBroadcast();
			GiftsData viewData = (GiftsData) data;
			gifts = viewData.getGifts();
			appName = viewData.getAppName();
			title = viewData.getTitle();
			installText = viewData.getInstallText();
			userId = viewData.getUserId();
			helperKey = viewData.getHelperKey();
			tipsText.setText(title);
			// Null or empty data shows the empty layout, and the adapter is only attached when
			// there is at least one gift.
			if (null == gifts || gifts.size() == 0)
			{
				listView.setVisibility(View.GONE);
				notExistLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				listView.setVisibility(View.VISIBLE);
				notExistLayout.setVisibility(View.GONE);
				listView.setAdapter(giftAdapter);
			}
			
			// The tips bar, which starts the helper install when tapped, shows only while the
			// helper is not installed.
			if (PackageUtil.isAppInstalled(context, "com.bridetra.game.helper", helperKey)) 
			{
				tipsLayout.setVisibility(View.GONE);
			}else 
			{
				tipsLayout.setVisibility(View.VISIBLE);
			}
			// Ends the loading state begun in loadGifts by hiding the progress panel and bringing
			// back the shadow it hid.
			progressAccountLayout.setVisibility(View.GONE);
			accountShadow.setVisibility(View.VISIBLE);
		} 
		else if (eventType == EventType.ET_LoadFailedByNetwork) 
		{
			// Both branches pass null, so the error layout keeps whatever text it already shows.
			if (!NetworkInfo2.isNetworkAvailable()) 
			{
				showNetworkError(null);
			} 
			else
			{
				showNetworkError(null);
			}
		} 
		else if (eventType == EventType.ET_LoadFailedByNeedLogin) 
		{
			// The dialog manager is pointed at the current activity before the login dialog is
			// shown.
			DialogManager.getInstance().setActivity(Platform.getInstance().getViewController().getActivity());
			DialogManager.getInstance().showLoginDialog();
		}
		else if (eventType == EventType.ET_LoadFailedByTimeOut) 
		{
			// Formatting with an empty string fills the message's placeholder with nothing.
			showNetworkError(String.format(
					context.getString(ResourceUtil.getStringId(context,
							"dk_tip_payment_network_time_out")), ""));
		}
		else if (eventType == EventType.ET_LoadFailedByOther) 
		{
			// For this event the data is expected to be an ErrorResult, whose text fills the
			// placeholder.
			ErrorResult errorMsg = (ErrorResult) data;
			showNetworkError(String.format(
					context.getString(ResourceUtil.getStringId(context,
							"dk_user_request_error")), errorMsg.getErrorString()));
		}
	}

	/**
	 * When fail to load.
	 * 
	 * @param msg
	 */
	private void showNetworkError(String msg) 
	{
		// Views are looked up inside the error layout on each call; a null msg leaves the previous
		// text in place.
		Button retryBtn = (Button) networkErrorLayout
				.findViewById(ResourceUtil.getViewId(context, "dk_btn_customer_retry"));
		TextView textView = (TextView) networkErrorLayout
				.findViewById(ResourceUtil.getViewId(context, "dk_tv_network_error"));
		if (msg != null) 
		{
			textView.setText(msg);
		}

		tipsLayout.setVisibility(View.GONE);
		progressAccountLayout.setVisibility(View.GONE);
		networkErrorLayout.setVisibility(View.VISIBLE);
		// Setting the listener replaces any earlier one, so repeated errors still leave a single
		// retry action.
		retryBtn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
			    // Retry hides the error, shows the progress panel and reloads; the outcome arrives
			    // again through onEvent.
			    networkErrorLayout.setVisibility(View.GONE);
			    progressAccountLayout.setVisibility(View.VISIBLE);
			    loadGifts();
			}
			
		});
	}
	
	@Override
	protected void bindListeners()
	{
		tipsCloseButton.setOnClickListener(hideTipsClickListener);
		// Tapping anywhere on the tips bar starts the helper install flow.
		tipsLayout.setOnClickListener(installClickListener);
		backButton.setOnClickListener(backClickListener);
	}
	
	/**
	 * Load the gift list.
	 */
	private void loadGifts()
	{
		// The shadow stays hidden and the progress panel shown until onEvent handles a successful
		// load.
		accountShadow.setVisibility(View.GONE);
		progressAccountLayout.setVisibility(View.VISIBLE);
		// The request runs through the hosting activity with this view's type, and its answer is
		// delivered back to onEvent.
		Platform.getInstance().getViewController().getActivity().loadData(viewType, EventType.ET_LoadGiftsData, null, getRequestParams());
	}
	
	private OnClickListener backClickListener = new OnClickListener() 
	{

		@Override
		public void onClick(View v) 
		{
			// Back finishes the whole hosting activity, the same as the close button.
			Platform.getInstance().getViewController().getActivity().finish();
		}

	};
	
	/**
	 * Hide tipsBar once user touch it.
	 */
	private OnClickListener hideTipsClickListener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			if (View.GONE != tipsLayout.getVisibility()) 
			{
				tipsLayout.setVisibility(View.GONE);
			}
		}
		
	};
	
	/**
	 * Install the helper app, downloading it first if needed.
	 */
	private OnClickListener installClickListener = new OnClickListener() 
	{

		@Override
		public void onClick(View v)
		{
			// A package already downloaded to this path for helperKey is installed at once, with
			// no network needed.
			tempPath = PackageUtil.getDownloadPath();
			if (PackageUtil.isApkDownloaded(tempPath, context,helperKey)) 
			{
				PackageUtil.installApk(context,tempPath);
			}
			else 
			{
				if (!NetworkInfo2.isNetworkAvailable()) 
				{
					ToastUtil.showToast(
							context,
							context.getResources().getString(
									ResourceUtil.getStringId(context,
											"dk_assistant_down_no_net")));
				}
				else
				{
					// Example: at progress 40 a tap is ignored; at 0 before any download or 100
					// after one completes, a new download starts.
					if (progress == 0 || progress == 100) 
					{
						// Reopens the tips bar, which hosts the progress bar, when the user had
						// closed it.
						if (View.GONE == tipsLayout.getVisibility()) 
						{
							tipsLayout.setVisibility(View.VISIBLE);
						}
						Toast toast = Toast.makeText(
								context,
								context.getResources()
										.getString(ResourceUtil.getStringId(context, "dk_toast_down_text")),
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						tempPath = PackageUtil.getDownloadPath();
						// The download reports its percentage through progressHandler, which
						// updates progress and the bar.
						PackageUtil.downloadApk(
								context, 
								appName, 
								progressHandler, 
								tempPath);
					}
				}
			}
		}

	};
	
	/**
	 * Request for gift code.
	 */
	private OnClickListener openGiftClickListener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// With no current user the click does nothing.
			BDPlatformUser bdUser = k.a().g(Platform.getInstance().getContext());
			if (null != bdUser)
			{
				// Order matters: guests bind an account, non-UserType.Baidu accounts get a tip,
				// UserType.Baidu accounts with a null or empty getBaiduBDUSS value get the bind
				// dialog, and only the rest request a code.
				if (bdUser.isGuest())
				{
					bindGuestAccount();
				}
				else if (bdUser.getUserType() != BDPlatformUser.UserType.Baidu && !bdUser.isGuest())
				{
				    UserDialogUtil.showAccountTip();
				}
				else if (bdUser.getUserType() == BDPlatformUser.UserType.Baidu && (bdUser.getBaiduBDUSS() == null || bdUser.getBaiduBDUSS().equals("")))
				{
					// Marks that the bind dialog is pending so onDestroy leaves orientation
					// locked.
					loginPending = true;
					UserDialogUtil.showBindDialog(context);
				}
				else 
				{
					requestGiftCode();
				}
			}
		}

	};
	
	private OnClickListener closeClickListener = new OnClickListener() 
	{
		
		@Override
		public void onClick(View v) 
		{
			Platform.getInstance().getViewController().getActivity().finish();
		}
	};
	
	private Handler progressHandler = new Handler() 
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			// Only message 1 is handled; its bundle holds the percentage under the "present" key.
			switch (msg.what)
			{
			case 1:
				progress = msg.getData().getInt("present");
				// Any positive percentage shows the bar and hides the tips text.
				if (progress > 0) 
				{
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(progress);
					tipsProgressLayout.setVisibility(View.GONE);
				}
				// At 100, if the tips bar is visible, the text comes back and the bar hides;
				// progress stays 100, allowing the next install tap.
				if (100 == progress) 
				{
					if (tipsLayout.getVisibility() == View.VISIBLE) 
					{
						tipsProgressLayout.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.GONE);
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Position-based adapter over gifts; getItem and getItemId both return the position itself.
	 */
	private BaseAdapter giftAdapter = new BaseAdapter() 
	{
		@Override
		public int getCount() 
		{
			// Reads gifts directly; onEvent attaches this adapter only when the list is non-null
			// and non-empty.
			return gifts.size();
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}
	
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			GiftViewHolder holder = null;
			// Only new rows are inflated and have their views looked up; recycled rows reuse the
			// holder stored in the tag.
			if (null == convertView) 
			{
				if (Platform.getInstance().isLandscape()) 
				{
					convertView = LayoutInflater.from(context).inflate(
							ResourceUtil.getLayoutId(context, "dk_gifts_lv_item_landscape"),
							null);
				}
				else
				{
					convertView = LayoutInflater.from(context).inflate(
							ResourceUtil.getLayoutId(context, "dk_gifts_lv_item_portrait"),
							null);
				}
				holder = new GiftViewHolder();
				holder.icon= (ImageView)convertView.findViewById(ResourceUtil.getViewId(context, "dk_gifts_item_iv"));
				holder.name = (TextView)convertView.findViewById(ResourceUtil.getViewId(context, "dk_gifts_item_name"));
				holder.leftCount = (TextView)convertView.findViewById(ResourceUtil.getViewId(context, "dk_gifts_item_leftcount"));
				holder.abortTime = (TextView)convertView.findViewById(ResourceUtil.getViewId(context, "dk_gifts_item_aborttime"));
				holder.content = (TextView)convertView.findViewById(ResourceUtil.getViewId(context, "dk_gifts_item_content"));
				holder.openButton = (Button)convertView.findViewById(ResourceUtil.getViewId(context, "dk_gifts_item_button_open"));
				holder.newSignView = (FrameLayout)convertView.findViewById(ResourceUtil.getViewId(context, "dk_gifts_item_new_sign"));
				holder.contentLayout = (RelativeLayout)convertView.findViewById(ResourceUtil.getViewId(context, "dk_gifts_item_content_layout"));	
				holder.arrows = (ImageView)convertView.findViewById(ResourceUtil.getViewId(context, "dk_gifts_item_arrows"));
				holder.installButton = (Button)convertView.findViewById(ResourceUtil.getViewId(context, "dk_gifts_item_button_install"));
				convertView.setTag(holder);
			}
			else 
			{
				holder = (GiftViewHolder)convertView.getTag();
			}
			
			// Every row shows the host application's own icon, not one per gift.
			holder.icon.setImageDrawable(getAppIcon());
			holder.abortTime.setText(gifts.get(position).getEndTime());
			holder.leftCount.setText(gifts.get(position).getLeftCount());
			holder.content.setText(gifts.get(position).getContent());

			// Expanded rows allow up to 50 lines of content, collapsed rows 2, with the matching
			// arrow image.
			if (gifts.get(position).isExpanded())
			{
				holder.content.setMaxLines(50);
				holder.arrows.setImageDrawable(getDrawableByName("dk_gifts_lv_item_arrows_extend"));
			}
			else 
			{
				holder.content.setMaxLines(2);
				holder.arrows.setImageDrawable(getDrawableByName("dk_gifts_lv_item_arrows_normal"));
			}
			
			// A new listener is set on each bind so it captures this row's current position; the
			// toggle then redraws the list.
			holder.contentLayout.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (!gifts.get(position).isExpanded()) 
					{
						gifts.get(position).setExpanded(true);
					}
					else 
					{
						gifts.get(position).setExpanded(false);
					}
					giftAdapter.notifyDataSetChanged();
				}
			});
			
			holder.name.setText(gifts.get(position).getName());
			// The install check runs for every row on every bind, so each row shows either the
			// open or the install button.
			if (PackageUtil.isAppInstalled(context, "com.bridetra.game.helper", helperKey))
			{
		        holder.openButton.setText(getResString("dk_gifts_item_open"));
		        holder.openButton.setVisibility(View.VISIBLE);
		        holder.installButton.setVisibility(View.GONE);
		        holder.openButton.setOnClickListener(openGiftClickListener);
	        }
			else
			{
			    holder.installButton.setText(installText);
			    holder.installButton.setVisibility(View.VISIBLE);
    			holder.openButton.setVisibility(View.GONE);
    			holder.installButton.setOnClickListener(installClickListener);
			}
			// Status "0" shows the new badge; any other value, null included, hides it.
			if ("0".equals(gifts.get(position).getStatus()))
			{
				holder.newSignView.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.newSignView.setVisibility(View.GONE);
			}
			return convertView;
		}
	};
		
	/**
	 * Holds a row's views so recycled rows skip repeated findViewById lookups.
	 */
	static class GiftViewHolder
	{
		ImageView icon; 
		ImageView arrows;
		TextView name;
		TextView leftCount;
		TextView abortTime;
		TextView content;
		Button openButton;
		Button installButton;
		FrameLayout newSignView;
		RelativeLayout contentLayout;
	}
	
	public void refresh()
	{
		// Hides the tips bar, redraws the rows and rebinds only when no service is connected.
		tipsLayout.setVisibility(View.GONE);
		giftAdapter.notifyDataSetChanged();
		if (null == userService)
		{
			bindUserService();
		}
	}
	
	@Override
	protected void setViewType() 
	{
		viewType = ViewType.VT_DeskToolsGiftsView;
	}
	
    public Drawable getAppIcon()
    {
        Drawable drawable;
        PackageManager pm;
        try
        {
                // Returns the icon of this context's own package, or null if the package lookup
                // fails.
                pm = context.getPackageManager();
                drawable = pm.getApplicationInfo(context.getPackageName(), 0).loadIcon(pm);
        }
        catch (PackageManager.NameNotFoundException e)
        {
                e.printStackTrace();
                drawable = null;
        }
        return drawable;
    } 
	
	private Drawable getDrawableByName(String name) 
	{
		// The id is resolved from the drawable name at runtime and then loaded from resources.
		int drawableId = ResourceUtil.getDrawableId(context, name);
		return context.getResources().getDrawable(drawableId);
	}
	
	
	class UserServiceConnection implements ServiceConnection
	{
	    private UserServiceConnection()
	    {
	    }

	    @Override
	    public void onServiceConnected(ComponentName name, IBinder service)
	    {
	        // asInterface wraps the binder as an IDKUserService that requestGiftCode calls.
	        userService = IDKUserService.Stub.asInterface(service);
	    }
	    
	    @Override
	    public void onServiceDisconnected(ComponentName name)
	    {
	        userService = null;
	    }
	}
	
	/**
	 * Broadcast that the gift list has been refreshed.
	 */
	private void sendRefreshBroadcast() 
	{
		// Sent on every successful load in onEvent.
		Intent intent = new Intent("com.bridetra.ACTION_GIFT_REFRESH");
		context.sendBroadcast(intent);
	}
	
    /**
     * guest bind account
     */
    private void bindGuestAccount()
    {
        // Only result code 0 sends the visitor update broadcast and finishes the activity; other
        // codes are ignored.
        k.a().c(Platform.getInstance().getContext(), new n<Void>()
        {

            @Override
            public void a(int resultCode, String resultDesc, Void t)
            {
                onGuestAccountResult(resultCode, resultDesc, t);
            }

            public void onGuestAccountResult(int resultCode, String resultDesc, Void t)
            {
                if (resultCode == 0)
                {
                    Intent intent = new Intent("com.bridetra.ACTION_VISITOR_UPDATE");
                    context.sendBroadcast(intent);
                    Platform.getInstance().getViewController().getActivity().finish();
                }
            }
        });
    }
    
    private void requestGiftCode()
    {
        // FastClickGuard drops rapid repeat taps so the request is not sent twice.
        if(!FastClickGuard.isFastClick())
        {
            actionCode = 8;
            // The request carries the loaded userId and this app's name and id.
            signedParams = RequestBuilder.getInstance().buildGameInfoRequest(userId, UserDialogUtil.getAppName(context), UserDialogUtil.getAppId(context));
            try {
                if (null != userService)
                {
                    // The returned code is only logged; a RemoteException is printed and otherwise
                    // ignored.
                    int code = userService.sendAction(actionCode, signedParams);
                    DkLogger.getLogger(getClass().getName()).e("code:" + code);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
