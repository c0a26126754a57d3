/*
 * Shows a customer service screen with three tabbed pages (common questions, submit a question, my
 * questions) hosted in a ViewPager. initView inflates the layout, wires the close and back buttons
 * and at once asks the host activity to load customer data. The result returns through onEvent:
 * success stores the question lists and tip and builds the pager, while failures show an error
 * panel whose retry button repeats the request. The fragments list and currentPage are shared
 * state; the page change listener updates currentPage, and handleBack reads both to choose between
 * closing a question detail and finishing the activity. Screen orientation changes are disabled in
 * onResume and re-enabled in onDestroy.
 */
package com.bridetra.platform.view.activity;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridetra.platform.Platform;
import com.bridetra.platform.network.NetworkInfo2;
import com.bridetra.platform.entity.CustomerInfo;
import com.bridetra.platform.model.ErrorResult;
import com.bridetra.platform.route.EventType;
import com.bridetra.platform.route.ViewType;
import com.bridetra.platform.statistics.StatReporter;
import com.bridetra.platform.ui.model.MyQuestion;
import com.bridetra.platform.ui.model.QuestionCategory;
import com.bridetra.platform.ui.model.QuestionType;
import com.bridetra.platform.ui.manager.DialogManager;
import com.bridetra.platform.ui.manager.LayoutOrientation;
import com.bridetra.platform.util.ResourceUtil;
import com.bridetra.platform.util.UserDialogUtil;
import com.bridetra.platform.view.BaseView;
import com.bridetra.platform.view.page.DKTabPageIndicator;

import java.util.ArrayList;

/**
 * 客服中心页面
 */
public class CustomerCenterPage extends BaseView {
    private ImageView closeButton = null;
    private ViewPager contentPager = null;
    private DKTabPageIndicator pageIndicator = null;
    /**
     * Pages in tab order, read by position both by the adapter and by handleBack; created empty in
     * initViews and filled only in setupPager.
     */
    private ArrayList<Fragment> fragments = null;
    private String[] pageTitles = null;
    private FragmentPagerAdapter pagerAdapter = null;
    // 网络完全失败布局
    private FrameLayout networkErrorLayout = null;
    // 进度条布局进度条
    private LinearLayout progressLayout = null;
    private LinearLayout customerRegionLayout = null;
    private ArrayList<QuestionCategory> questionTypes = null;
    private ArrayList<QuestionType> questionItems = null;
    private String customerTip = null;
    /**
     * Used as a scratch slot while the pages are built, so it ends up holding the "my questions"
     * fragment.
     */
    private CustomerServiceFragment currentFragment = null;
    /**
     * Index of the selected tab; stays 0 until the page change listener reports a switch.
     */
    private int currentPage = 0;

    // 我的问题
    private ArrayList<MyQuestion> myQuestions = null;  
    
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {            
            // Routes the header back button through the same logic as the other back handling, so
            // an open question detail is closed first.
            handleBack();
        }
    };
    
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Finishes the host activity from any page, without checking what the current page
            // shows.
            Platform.getInstance().getViewController().getActivity().finish();
        }
    };
    
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int page) {
            // Recorded so handleBack inspects the fragment that is actually visible.
            currentPage = page;
            // Dialogs opened on the previous page are cleared when the tab changes.
            UserDialogUtil.clearDialogs(Platform.getInstance().getViewController().getActivity());
            // 统计切换到“我的问题”页的次数
            if(page==2){            	
        		StatReporter.getInstance().reportEvent("8");
        		StatReporter.getInstance().reportDkEvent(context, "cp_private_statistic");
            }
        }
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };
    public CustomerCenterPage(Context c) {
        super(c);
        // Binds the dialog manager to the host activity at construction, so the login dialog shown
        // from onEvent attaches to it.
        DialogManager.getInstance().setActivity(
                Platform.getInstance().getViewController().getActivity());
    }
    @Override
    public void initView(Object data) {
        // initViews also sends the data request, so the response can arrive at any time after this
        // call.
        initViews();
        bindListeners();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Orientation stays locked while the page is shown; onDestroy undoes it.
    	LayoutOrientation.getInstance().setOrientationEnabled(false);  
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // Keeps the soft keyboard hidden when the page starts.
        Platform.getInstance().getViewController().getActivity().getWindow()
            .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }    
    @Override
    public void onEvent(EventType eventType, Object data) {
        if (eventType == EventType.ET_LoginSucess) {
            // The success payload is the CustomerInfo whose lists feed the three pages.
            CustomerInfo info = (data != null) ? (CustomerInfo) data : null;
            questionTypes = (ArrayList<QuestionCategory>) info.getQuestionTypes();
            questionItems = (ArrayList<QuestionType>) info.getQuestionItems();
            myQuestions = (ArrayList<MyQuestion>)info.getMyQuestions();
            customerTip = info.getTip();
            // The fields above must be assigned first, because setupPager passes them into the
            // fragments.
            setupPager();
        } else if (eventType == EventType.ET_LoadFailedByNetwork) {
            // Both branches pass null, which keeps the error text the layout already shows.
            if (!NetworkInfo2.isNetworkAvailable()) {
                showNetworkError(null);
            } else {
                showNetworkError(null);
            } 
        } else if (eventType == EventType.ET_LoadFailedByNeedLogin) {
            DialogManager.getInstance().showLoginDialog();
        } else if(eventType==EventType.ET_LoadFailedByTimeOut){
            // The timeout template has a placeholder, filled here with an empty string.
            showNetworkError( String.format(context.getString(
                    ResourceUtil.getStringId(context,
                            "dk_tip_payment_network_time_out")), ""));
        } else if (eventType == EventType.ET_LoadFailedByOther) {
            // For other failures the payload is an ErrorResult, whose text fills the request error
            // template.
            ErrorResult error = (ErrorResult) data;
            showNetworkError(String.format(context.getString(ResourceUtil.
                    getStringId(context, "dk_user_request_error")), 
                    error.getErrorString()));
        } 
    }
    /**
     * 初始化视图控件
     */
    private void initViews() {
        // The layout is inflated before any findView lookup in this method.
        rootView = (ViewGroup) View.inflate(context, 
                ResourceUtil.getLayoutId(context,
                        "dk_user_customer_center"), null);
        String strMyQuestion = context.getString(ResourceUtil.getStringId(context, "dk_customer_my_question"));
        String strSubmitQuestion= context.getString(ResourceUtil.getStringId(context, "dk_customer_submit_question"));
        String strCommonQuestion= context.getString(ResourceUtil.getStringId(context, "dk_customer_common_question"));

        // Defines the tab order and count: 0 common questions, 1 submit, 2 my questions. getCount
        // returns this length, and setupPager must add the fragments in the same order.
        pageTitles = new String[] { strCommonQuestion, strSubmitQuestion, strMyQuestion };
        // 把“我的问题”显示在最右边
        
        if (fragments == null) {
            fragments = new ArrayList<Fragment>();
        }
        closeButton = (ImageView) findView(ResourceUtil.getViewId(context,
                "dk_payment_iv_close"));
        closeButton.setOnClickListener(closeClickListener);
        TextView customerTitle = (TextView) findView(ResourceUtil
                .getViewId(context, "dk_tv_title"));
        LinearLayout customerBack = (LinearLayout) findView(ResourceUtil
                .getViewId(context, "dk_layout_payment_back"));
        networkErrorLayout = (FrameLayout) findView(ResourceUtil.getViewId(
                context, "dk_layout_net_work_error"));
        progressLayout = (LinearLayout) findView(ResourceUtil.getViewId(
                context, "dk_layout_progress_customer"));
        customerRegionLayout = (LinearLayout) findView(ResourceUtil.getViewId(
                context, "dk_layout_customer_region"));
        customerBack.setOnClickListener(backClickListener);
        customerTitle.setText((ResourceUtil.getStringId(context,
                "dk_customer_center_title")));// 设置标题
        // Sent last, so the error, progress and region layouts are already found when onEvent
        // handles the response.
        requestCustomerData();
    }
 
    /**
     * 发送获取客服中心数据请求
     */
    private void requestCustomerData() {
        // The response is delivered back through onEvent, with viewType from setViewType
        // identifying this view.
        Platform.getInstance().getViewController().getActivity().loadData(
                this.viewType, EventType.ET_LoadCustomerData, null,
                getRequestParams());
    }
    
    /**
     * 网络错误时显示信息以及重试按钮
     */
    private void showNetworkError(String strErrorInfo) {
        Button retryBtn = (Button) findView(ResourceUtil.getViewId(context,
                "dk_btn_customer_retry"));
        TextView errorInfo = (TextView) findView(ResourceUtil.getViewId(
                context, "dk_tv_network_error"));
        // A null message keeps the current text, so only the panel's visibility changes.
        if (strErrorInfo != null) {
            errorInfo.setText(strErrorInfo);
        }
        // The listener is replaced each time the panel is shown, so only one retry handler is
        // active.
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry swaps the error panel for the progress bar and re-requests; the outcome
                // again arrives through onEvent.
                networkErrorLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                requestCustomerData();
            }
        });
        // On failure the progress bar is hidden and the error panel takes its place.
        progressLayout.setVisibility(View.GONE);
        networkErrorLayout.setVisibility(View.VISIBLE);
    }   
 
    /**
     * 初始化ViewPager
     */
    private void setupPager() {
        contentPager = (ViewPager) findView(ResourceUtil.getViewId(context,
                "dk_customer_touch_page"));
        pageIndicator = (DKTabPageIndicator) findView(ResourceUtil.getViewId(
                context, "dk_customer_page_indicator"));
        // Added in the order of pageTitles, so fragment index equals tab index.
        currentFragment = new CommonQuestionFragment(context, questionTypes);
        fragments.add(currentFragment);
        currentFragment = new SubmitFragment(context,questionItems,customerTip);
        fragments.add(currentFragment);
        //将fragment更新为我的提问
        currentFragment = new QuestionFragment(context, myQuestions);
        fragments.add(currentFragment);
        // Passes here because a QuestionFragment was just assigned.
        if (currentFragment instanceof QuestionFragment) {
         ((QuestionFragment) currentFragment).submitClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The submit button on "my questions" jumps to the submit tab at index 1.
                    contentPager.setCurrentItem(1);
                }
            };
        }
        // The adapter uses the host activity's support fragment manager.
        pagerAdapter = new CustomerPagerAdapter(Platform.getInstance()
                .getViewController().getActivity().getSupportFragmentManager());
        contentPager.setAdapter(pagerAdapter);
        pageIndicator.setViewPager(contentPager);
        // The listener is attached through the indicator, which has taken over the pager.
        pageIndicator.setOnPageChangeListener(pageChangeListener);
        // On success the progress bar gives way to the content region, pager and tabs.
        progressLayout.setVisibility(View.GONE);
        customerRegionLayout.setVisibility(View.VISIBLE);
        contentPager.setVisibility(View.VISIBLE);
        pageIndicator.setVisibility(View.VISIBLE);
    }    
    
    @Override
    protected void bindListeners() {       
        
    }
    @Override
    protected void setViewType() {
        this.viewType = ViewType.VT_DeskToolsCSView;
    }   
    /**
     * 客服中心ViewPager适配器
     */
    class CustomerPagerAdapter extends FragmentPagerAdapter {
        public CustomerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position maps straight to the list, so fragments must hold at least getCount
            // entries.
            return fragments.get(position);
        }
        
        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index in range; for example position 4 with 3 titles reads
            // title 2.
            return (pageTitles[position % pageTitles.length]);
        }
        
        @Override
        public int getCount() {
            // With the three titles set in initViews this gives three pages.
            return pageTitles.length;
        }
    }
    
    /**
     * 对返回按钮的处理
     */
    public void handleBack(){
        // Before data arrives no pages exist, so back just finishes the activity.
        if(fragments==null){
            Platform.getInstance().getViewController().getActivity().finish();  
        }else if(fragments.size()==0){
            Platform.getInstance().getViewController().getActivity().finish();  
        }else if (fragments.get(currentPage) instanceof CommonQuestionFragment) {
            if (((CommonQuestionFragment)fragments.get(currentPage)).isDetailShown()) {                
                ((CommonQuestionFragment) fragments.get(currentPage)).showQuestionList();
            } else {
                Platform.getInstance().getViewController().getActivity().finish();   
            }
        } else {
            Platform.getInstance().getViewController().getActivity().finish();
        }
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Restores the orientation changes that onResume disabled.
    	LayoutOrientation.getInstance().setOrientationEnabled(true);	
    }
}
