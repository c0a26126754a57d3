/*
 * Builds and runs the customer-service page where the user picks a question type, types a question
 * and an optional phone number, and submits them to the server. onCreateView finds the views,
 * limits the phone field to digits and calls populateTypes, which adds one button per question
 * type and selects the first. The fields selectedIndex and selectedType are shared by the type
 * buttons, updateTypeLayout and submitQuestion. A submit tap goes through validateInput, then
 * submitQuestion, whose SubmitCallback closes the progress dialog and shows a result dialog
 * through the shared DialogManager.
 */
package com.bridetra.platform.view.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.platformsdk.BDPlatformUser.UserType;
import com.bridetra.platform.Platform;
import com.bridetra.platform.model.RequestResult;
import com.bridetra.platform.net.HttpCallback;
import com.bridetra.platform.net.HttpManager;
import com.bridetra.platform.network.NetworkInfo2;
import com.bridetra.platform.request.RequestBuilder;
import com.bridetra.platform.statistics.StatReporter;
import com.bridetra.platform.ui.model.QuestionType;
import com.bridetra.platform.ui.util.DensityUtil;
import com.bridetra.platform.ui.manager.DialogManager;
import com.bridetra.platform.ui.manager.FastClickGuard;
import com.bridetra.platform.ui.manager.LayoutOrientation;
import com.bridetra.platform.ui.util.PhoneNumberUtil;
import com.bridetra.platform.util.Constants;
import com.bridetra.platform.util.DkLogger;
import com.bridetra.platform.util.ResourceUtil;
import com.bridetra.platform.util.ToastUtil;

import java.util.ArrayList;

/**提交问题回答页
 * 
 *
 */
@SuppressLint("ValidFragment")
public class SubmitFragment extends CustomerServiceFragment{
    
    /**
     * The logo, content and game-question layouts are only switched between shown and hidden by
     * updateTypeLayout, depending on the selected type id.
     */
    private RelativeLayout logoLayout;
    private LinearLayout contentLayout;
    private LinearLayout gameQuestionLayout;
    private TextView hintText;
    
	private LinearLayout typeContainer;
	private EditText questionInput;
	private EditText phoneInput;
	private Button submitButton;
	/**
	 * Type id of the selected button, taken from its tag; it picks the layout in updateTypeLayout
	 * and is sent in the feedback request.
	 */
	private String selectedType;
	/**
	 * May be null or empty, in which case populateTypes adds no buttons and selectedType stays
	 * null.
	 */
	private ArrayList<QuestionType> questionTypes;
	/**
	 * Shown as the text of hintText when the view is created.
	 */
	private String gameQuestion;
	
	/**提交类型的索引
	 * 
	 */
	private int selectedIndex;
	/**选择的类型
	 * 
	 */
	private View.OnClickListener typeClickListener = new View.OnClickListener() {
		// Resets the previous button by looking up the child at selectedIndex in typeContainer;
		// this works because populateTypes inserts item i at child index i. The tag is a
		// two-element list [index, type id], so tapping the third button with tag ["2", "3"] sets
		// selectedIndex to 2 and selectedType to "3".
		@Override
		public void onClick(View v) {
			//取消上一个选中类型按钮的选中状态
			Button lastBtn = (Button) typeContainer.getChildAt(selectedIndex).findViewById(ResourceUtil.getViewId(context,"dk_btn_customer_type"));
			lastBtn.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_bg_kubi_engouth"));
			//记录选择的类型
			ArrayList<String> selectedIndexType = (ArrayList<String>) v.getTag();
			selectedType = selectedIndexType.get(1);
			selectedIndex = Integer.valueOf(selectedIndexType.get(0).toString());
			v.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_bg_other_pay_press"));
			//切换页面
			updateTypeLayout(selectedType);
		}
	};
	/**
	 * Each loop pass in populateTypes creates a new list, so every button keeps its own tag; this
	 * field only ends up holding the last one.
	 */
	private ArrayList<String> tagList;
	
	private View.OnClickListener submitClickListener = new View.OnClickListener() {
		@Override
        public void onClick(View v) {
            // Rapid repeated taps return here, so one burst of clicks sends at most one request.
            if (FastClickGuard.isFastClick()) {
                return;
            }
				// On failure validateInput has already marked the bad field; on success both
				// fields get their normal background back.
				if (validateInput()) {
				    questionInput.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_payment_edittext_selector"));
                    phoneInput.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_payment_edittext_selector"));
                    // Setting a background resource can replace a view's padding with the
                    // drawable's, so the 4dp left and top padding is applied again after each
                    // background change.
                    questionInput.setPadding(DensityUtil.dip2px(context, 4), DensityUtil.dip2px(context, 4), 0, 0);
					submitQuestion();
					// 添加问题提交统计代码
					StatReporter.getInstance().reportEvent("7");
					StatReporter.getInstance().reportDkEvent(context, "cp_submit_statistic");
				}
        }
	};

	/**
	 * The question types and the game-question text are only stored here; the views that use them
	 * are built in onCreateView.
	 */
	public SubmitFragment(Context context, ArrayList<QuestionType> questionTypes, String gameQuestion){
		super(context);
		this.questionTypes = questionTypes;
		this.gameQuestion = gameQuestion;
		
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Picks the portrait or landscape layout; populateTypes checks the same orientation to
        // choose each item layout.
        int layoutId = LayoutOrientation.getInstance().getLayoutId(context, "dk_fragment_submit_portrait","dk_fragment_submit_landscape");
        View contentView = inflater.inflate(layoutId, container, false);
        
        //获取组件元素
        questionInput = (EditText) contentView.findViewById(ResourceUtil.getViewId(context, "dk_et_submit_question"));
        phoneInput = (EditText) contentView.findViewById(ResourceUtil.getViewId(context, "dk_et_submit_phone"));
        submitButton = (Button) contentView.findViewById(ResourceUtil.getViewId(context, "dk_btn_submit_question"));
        typeContainer = (LinearLayout) contentView.findViewById(ResourceUtil.getViewId(context, "dk_layout_question_type"));
        contentLayout = (LinearLayout) contentView.findViewById(ResourceUtil.getViewId(context, "dk_layout_question_submit_content"));
        logoLayout = (RelativeLayout) contentView.findViewById(ResourceUtil.getViewId(context, "dk_layout_baidu_logo"));
        gameQuestionLayout = (LinearLayout) contentView.findViewById(ResourceUtil.getViewId(context, "dk_layout_question_gamequestion"));
        hintText = (TextView) contentView.findViewById(ResourceUtil.getViewId(context, "dk_hint_question_gamequestion"));
        hintText.setText(gameQuestion);
		//对于输入的手机输入哪些字符
        phoneInput.setKeyListener(new NumberKeyListener() {
            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_PHONE;
            }

            @Override
            protected char[] getAcceptedChars() {
                return new char[] {
                        '9','8','7','6','5','4','3','2','1','0'};
            }
        });
		// Must run after the views above are found, because it adds buttons to typeContainer and
		// its first item calls updateTypeLayout, which changes the layouts and the question hint.
		populateTypes();
		bindCustomerService(contentView);
		submitButton.setOnClickListener(submitClickListener);
		DkLogger.getLogger(getClass().getName()).e(
		        "DKSubmitFragment--onCreateView");
		return contentView;
    }

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
    }

	
    /**
     * Checks run in order and stop at the first failure, which gets focus, a red background and a
     * toast. The question must not be empty and must have at least 10 characters after trimming;
     * for example "  abc  " trims to 3 and fails the second check. The phone is optional, but if
     * filled it must be 11 characters and pass PhoneNumberUtil, so "1380013" fails the length
     * check.
     */
    private boolean validateInput() {

		//判断用户输入如果都有效返回true，否则要将提示输出在屏幕
		String question = questionInput.getText().toString().trim();
		String phone = phoneInput.getText().toString().trim();
		if("".equals(question)){
			//提示用户输入要提交的问题
		    questionInput.requestFocus();
		    questionInput.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_editview_pay_wrong"));
		    ToastUtil.showToast(context, context.getString(ResourceUtil.getStringId(context, "dk_customer_question_text")));
		    questionInput.setPadding(DensityUtil.dip2px(context, 4), DensityUtil.dip2px(context, 4), 0, 0);
			return false;
		}else if(questionInput.getText().toString().trim().length() < 10){
            questionInput.requestFocus();
            questionInput.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_editview_pay_wrong"));
            ToastUtil.showToast(context, context.getString(ResourceUtil.getStringId(context, "dk_customer_question_less_text")));
            questionInput.setPadding(DensityUtil.dip2px(context, 4), DensityUtil.dip2px(context, 4), 0, 0);
		    return false;
		}else if(!"".equals(phone) && 11 != phoneInput.getText().length()){
		    phoneInput.requestFocus();
		    // Clears any earlier error background on the question field, since only the phone
		    // field is wrong here.
		    questionInput.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_payment_edittext_selector"));
		    phoneInput.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_editview_pay_wrong"));
		    ToastUtil.showToast(context, context.getString(ResourceUtil.getStringId(context, "dk_toast_error_credit_phone_length")));
		    questionInput.setPadding(DensityUtil.dip2px(context, 4), DensityUtil.dip2px(context, 4), 0, 0);
            return false;
		}else if(!"".equals(phone) && (PhoneNumberUtil.isIllegalPhoneNumber(phone))){
		    phoneInput.requestFocus();
		    questionInput.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_payment_edittext_selector"));
		    phoneInput.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_editview_pay_wrong"));
		    ToastUtil.showToast(context, context.getString(ResourceUtil.getStringId(context, "dk_phonenum_rule_error")));
		    questionInput.setPadding(DensityUtil.dip2px(context, 4), DensityUtil.dip2px(context, 4), 0, 0);
		    return false;
		}
		return true;
	}
	
	/**
	 * For each type, inflates an item layout chosen by orientation, tags its button with [index,
	 * type id] and inserts it at index i. In portrait each item gets an 8dp right margin. The
	 * first item is selected by default.
	 */
	private void populateTypes() {
		if(null == questionTypes || questionTypes.size() == 0){
			//请求回来的数据为空
			return;
		}
		for(int i=0; i<questionTypes.size(); i++){
		    int commonItemLayoutId = LayoutOrientation.getInstance().isLandscape() ? ResourceUtil.getLayoutId(
                    context, "dk_fragment_common_item_type") : ResourceUtil
                    .getLayoutId(context, "dk_fragment_common_item_port");
			View item = layoutInflater.inflate(commonItemLayoutId, null,false);
			Button typeButton = (Button) item.findViewById(ResourceUtil.getViewId(context, "dk_btn_customer_type"));
			tagList = new ArrayList<String>();
			tagList.add(i+"");
			tagList.add(questionTypes.get(i).getTypeId());
			typeButton.setTag(tagList);
			typeButton.setText(questionTypes.get(i).getTypeName());
			typeButton.setOnClickListener(typeClickListener);
			if(!LayoutOrientation.getInstance().isLandscape()){
			    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, DensityUtil.dip2px(context, 8), 0);
                item.setLayoutParams(params);
			}
			typeContainer.addView(item,i);
			if(i==0){
				// 第一项默认选中
			    selectedIndex = i;
				selectedType = questionTypes.get(i).getTypeId();
				typeButton.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_bg_other_pay_press"));
				//根据默认选中项设置对应的layout显示
				updateTypeLayout(selectedType);
			}
		}
	}
	/**提交待反馈问题给服务器
	 * 
	 */
	private void submitQuestion(){
		// The progress dialog shown here is dismissed by the callback, or below when no request is
		// sent.
		DialogManager.getInstance().showProgressDialog(context.getString(ResourceUtil.getStringId(context, "dk_tip_progress_pay_info")),false);

		BDPlatformUser currentUser = com.baidu.bdgame.sdk.obf.k.a().g(Platform.getInstance().getContext());
        // The user type becomes the query type sent as a string: Baidu gives 3, or 0 when the
        // check on the platform context passes and the user is a guest; _91 gives 2; Bridetra
        // gives 1; any other type stays 0.
        int QRYTYPE = 0;
		if (null != currentUser) {
			UserType loginType = currentUser.getUserType();
			if (loginType != null) {
				if (loginType == UserType.Baidu) {
					QRYTYPE = 3;
					if (com.baidu.bdgame.sdk.obf.k.a().b(Platform.getInstance().getContext())
							&& currentUser.isGuest())
						QRYTYPE = 0;
				} else if (loginType == UserType._91) {
					QRYTYPE = 2;
				} else if (loginType == UserType.Bridetra) {
					QRYTYPE = 1;
				}
				
				// The request is built and sent only when a user with a non-null type exists; the
				// question and phone are trimmed, as in validateInput.
				String requestString = RequestBuilder.getInstance().buildFeedbackRequest(selectedType, questionInput.getText().toString().trim(),
						phoneInput.getText().toString().trim(), QRYTYPE+"");
				HttpManager.getInstance().sendRequest(Constants.DK_CUSTOMER_SUBMIT_URL, 61,
						requestString, new SubmitCallback());
			}
		}
		// Covers exactly the cases where no request was sent, so the progress dialog would
		// otherwise stay open.
		if (null == currentUser || null == currentUser.getUserType()) {
			DialogManager.getInstance().dismissProgressDialog();
		}
	}
	
	/**
	 * Closes the progress dialog on both success and failure, then shows the result through the
	 * singleton DialogManager.
	 */
	class SubmitCallback implements HttpCallback{

		private SubmitCallback() {
		}

		@Override
		public void onSuccess(int statusCode, RequestResult responseStr, int flag) {
			//提交成功，弹出提示对话框
		    DialogManager.getInstance().dismissProgressDialog();
            final String dialog_tip_title = context.getString(ResourceUtil.getStringId(
                            context, "dk_customer_submit_success"));
            final String dialog_tip_msg = context.getString(ResourceUtil.getStringId(context, "dk_customer_submit_success_context"));
            final String dialog_button_left = context.getString(ResourceUtil.getStringId(
                            context, "dk_btn_string_back"));
            final String dialog_button_right = context.getString(ResourceUtil.getStringId(context, "dk_customer_submit_still"));
            final int leftWidth = DialogManager.getInstance().getLeftButtonWidth();
            final int rightWidth = DialogManager.getInstance().getRightButtonWidth();
            final Dialog dialog = DialogManager.getInstance().showTwoButtonDialog(dialog_tip_title, dialog_tip_msg, dialog_button_left, dialog_button_right, 0, leftWidth, 0, rightWidth);
            //设置确认取消监听器
            DialogManager.getInstance().leftButtonListener = 
            		new DialogManager.LeftButtonListener(){
						@Override
						public void onClick() {
						    dialog.dismiss();
						    Platform.getInstance().getViewController().getActivity().finish();
						}
            };
            
            DialogManager.getInstance().rightButtonListener = 
            		new DialogManager.RightButtonListener(){
						@Override
                        public void onClick() {
						    dialog.dismiss();
						    // The right button keeps the page open and clears only the question,
						    // leaving the type and phone so another question can be sent.
						    questionInput.setText(null);
						    questionInput.requestFocus(); // 重新获取焦点
						    questionInput.setPadding(DensityUtil.dip2px(context, 4), DensityUtil.dip2px(context, 4), 0, 0);
						}
					};
		}

		@Override
		public void onFailure(int statusCode, int responseCode, int returnCode, String errorString) {
			//服务器响应失败
		    DialogManager.getInstance().dismissProgressDialog();
            final String dialog_tip_title = context.getString(ResourceUtil
                    .getStringId(context, "dk_customer_submit_fail"));
            String dialog_tip_msg = context
                    .getString(ResourceUtil.getStringId(context, "dk_alipay_orderid_request_net_error_tip"));
			// A timeout shows the server's error string. A network error with no connection offers
			// a retry that calls submitQuestion again with the current inputs. Return code 1004
			// opens the login dialog, and anything else shows the generic network message.
			switch(returnCode){
			case HttpManager.ERROR_TIME_OUT:
			    //超时
                final String reFormatStr = String.format(
                                context.getString(ResourceUtil.getStringId(
                                                context,
                                                "dk_tip_payment_network_time_out")),
                                "");
                DialogManager.getInstance().showTipDialog(false, dialog_tip_title, errorString, null);
				break;
			case HttpManager.ERROR_NETWORK:
			    //网络错误弹框
			    if(!NetworkInfo2.isNetworkAvailable()) {
			        dialog_tip_msg = context.getString(ResourceUtil.getStringId(context, "dk_tip_payment_network_error"));
	                final String dialog_button_left = context.getString(ResourceUtil
	                        .getStringId(context, "dk_customer_submit_retry"));
	                DialogManager.getInstance().showRetryDialog(dialog_tip_title, dialog_tip_msg, dialog_button_left);
	                DialogManager.getInstance().leftButtonListener = 
	                		new DialogManager.LeftButtonListener(){
	        					@Override
	        					public void onClick() {
	        						submitQuestion();
	        					}
	                };
			    } else {
                    // A network error while a connection is available gets a plain tip dialog with
                    // no retry.
                    DialogManager.getInstance().showTipDialog(false,
                            dialog_tip_title,
                            dialog_tip_msg, null);
			    }
				break;
			case 1004:
				DialogManager.getInstance().showLoginDialog();
				break;
			default:
				DialogManager.getInstance().showTipDialog(false,
				        dialog_tip_title,
				        dialog_tip_msg, null);
				break;
			}
		}

		@Override
		public void onProgress(long arg0, long arg1, int arg2) {
			
		}

		@Override
		public void onResponse(HttpResponse2 arg0, int flag) {
			
		}
	}
	
	/**
	 * Type "1" hides the content, makes the logo invisible while keeping its space, and shows the
	 * game-question layout. Any other type shows the normal content and sets the question hint:
	 * "2" and "3" get their own hints, and every other id gets the default hint. The type must not
	 * be null, because equals is called on it.
	 */
	private void updateTypeLayout(String type){
		//根据不同的类型更新布局
		if(type.equals("1")){
			//选中的是1，就是游戏问题反馈
			contentLayout.setVisibility(View.GONE);
			logoLayout.setVisibility(View.INVISIBLE);
			gameQuestionLayout.setVisibility(View.VISIBLE);
		}else{
			//其他文字，只显示常规的布局内容
			contentLayout.setVisibility(View.VISIBLE);
			logoLayout.setVisibility(View.VISIBLE);
			gameQuestionLayout.setVisibility(View.GONE);
			//需要根据选择的类型，界面显示提示不同的内容
			if(type.equals("2")){
			    questionInput.setHint(ResourceUtil.getStringId(context, "dk_customer_submit_recharge_text"));
			}else if(type.equals("3")){
                questionInput.setHint(ResourceUtil.getStringId(context, "dk_customer_submit_account_text"));
			}else{
			    questionInput.setHint(ResourceUtil.getStringId(context, "dk_customer_tip_submit_text"));
			}
		}
		
	}

}
