/*
 * Drives the password-confirmation step of a one-key payment. It reads the cashier's pay request
 * and the cached pay response, picks a default payment (balance, or a bonded card), and computes
 * the amounts either locally or through a remote calculation bean before showing them beside a
 * six-digit password box. Submitting sends either a balance pay bean or, for a card, a
 * password-check bean that leads to the SMS activity or a direct pay bean, and the outcome returns
 * through handleResponse and handleFailure. A nested dialog lets the user toggle balance and score
 * and choose a card, recomputing through countPayAmount and handing its choice back via
 * OnSelectPaymentListener. State that must survive recreation (requests, Payment, PayPrice,
 * calculation-mode flags) is written in onSaveInstanceState and read back in onCreate.
 */
package com.baidu.paysdk.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.paysdk.PayCallBackManager;
import com.baidu.paysdk.beans.PayBeanFactory;
import com.baidu.paysdk.beans.h;
import com.baidu.paysdk.beans.i;
import com.baidu.paysdk.beans.j;
import com.baidu.paysdk.beans.l;
import com.baidu.paysdk.datamodel.BalancePayResponse;
import com.baidu.paysdk.datamodel.BondPayRequest;
import com.baidu.paysdk.datamodel.CalcPaymentResponse;
import com.baidu.paysdk.datamodel.DirectPayContentResponse;
import com.baidu.paysdk.datamodel.ErrorContentResponse;
import com.baidu.paysdk.datamodel.PayRequest;
import com.baidu.paysdk.datamodel.PwdRequest;
import com.baidu.paysdk.storage.PayDataCache;
import com.baidu.paysdk.storage.a;
import com.baidu.wallet.base.controllers.PasswordController;
import com.baidu.wallet.base.controllers.PayController;
import com.baidu.wallet.base.datamodel.CardData;
import com.baidu.wallet.base.stastics.PayStatisticsUtil;
import com.baidu.wallet.base.widget.PromptDialog;
import com.baidu.wallet.base.widget.SixNumberPwdView;
import com.baidu.wallet.core.beans.BeanManager;
import com.baidu.wallet.core.beans.BeanRequestCache;
import com.baidu.wallet.core.utils.DisplayUtils;
import com.baidu.wallet.core.utils.GlobalUtils;
import com.baidu.wallet.core.utils.LogUtil;
import com.baidu.wallet.core.utils.ResUtils;
import com.baidu.wallet.core.utils.StringUtils;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Listens to clicks on the close button, submit row, forget-password link and payment row, and to
 * password length changes so submit unlocks at six digits; bean results reach it through the
 * overridden handleResponse and handleFailure.
 */
public class PwdPayActivity extends PayBaseActivity implements View.OnClickListener,
        SixNumberPwdView.OnPwdChangedListener {

    /**
     * Managed-dialog id for the payment selector, matched in onCreateDialog and onPrepareDialog;
     * it must differ from the ids 0, 11, 12, 15, 17 and 18 that this class also shows.
     */
    private static final int DIALOG_SELECT_PAYMENT = 33;

    /**
     * Request code for PwdPaySmsActivity; onActivityResult shows the password layout again only
     * for this code.
     */
    private static final int RESULTFROM_PWDPAYSMSACTIVITY = 100;

    /**
     * Also the owner key for every bean taken from PayBeanFactory here, so onDestroy can release
     * them all with removeAllBeans(TAG).
     */
    private static final String TAG = "PwdPayActivity";

    /**
     * Static, so the 500 ms double-click window is shared by every instance of this activity in
     * the process.
     */
    private static long lastClickTime = 0;

    // 支付金额展示
    private TextView mPayAmount;
    // 关闭控件
    private ImageButton mCloseBtn;
    // 触发优惠前的支付金额
    private TextView mPriceBeforeChannel;
    // 付款方式选择控件
    private RelativeLayout mPaymentLayout;
    // 付款方式展示
    private TextView mPaymentTextView;
    // 付款方式优惠展示
    private TextView mPaymentDiscount;
    // 积分首次提示
    private TextView mScoreTipFirstLaunch;

    // 密码输入控件
    private SixNumberPwdView mSixNumberPwdView;
    /**
     * Error row under the password box; hidden at creation and revealed together with the
     * forget-password link when a pay attempt fails.
     */
    View mErroArea;
    private TextView mErrorTip;
    private View mForgetPasswd;
    /**
     * Last ErrorContentResponse received; it is kept when a later failure carries no such content,
     * so the SMS-code decision can use an earlier value.
     */
    private ErrorContentResponse mErrContent;
    // 支付按钮
    private LinearLayout mSubmitLayout;

    /**
     * Only restyled by enableSubmitBtn; the click listener and the enabled state sit on
     * mSubmitLayout.
     */
    private Button mSubmitBtn;

    //用户此次交易的预校验状态
    private PayDataCache.a mPreCheckBalanceState;

    /**
     * Created with bean id 13 in doPay for a card that needs no SMS code.
     */
    private j mPayBean;

    /**
     * Created with bean id 258 on every card submit, before the SMS check, so once any card
     * payment has started its bean id is compared in handleResponse and handleFailure; until then
     * those checks are skipped because it is null.
     */
    private i mPwdBean;

    /**
     * Set in onCreate from getActivity(); used for resources and dialogs.
     */
    Context mContext;

    /**
     * pwd page pay request
     */
    private PwdRequest mPwdRequest;

    /**
     * pay request from cashier in one py mode
     */
    private PayRequest mPayRequest;

    /**
     * Taken from PayDataCache in onCreate; on restore the saved copy is handed to storeResponse
     * before the cache is read again below.
     */
    DirectPayContentResponse mPayResponse;

    // 需要补全信息的卡
    CardData.BondCard mCardToComplete;

    /**
     * 绑卡支付Request
     */
    BondPayRequest mBondRequest;

    /**
     * Debit-only when the request allows only debit cards; Payment.bankCardSelectedIdx indexes
     * into this array, so the two must come from the same list.
     */
    CardData.BondCard[] mBondCards;
    // 支付金额计算结果
    PayRequest.PayPrice mPayPrice;

    // 远程计算支付金额的回调
    private OnCountPayAmountListener mOnCountPayAmountListener;
   
    // 当前选择的付款方式
    Payment mPayment;
    // 是否使用本地计算，否则远程扣数
    boolean mUseLocalCalculate = true;
    // 第一次远程扣数
    boolean mFirstRemoteCalculate = true;
    // pwd pay layout
    LinearLayout mPwdPayLayout;
    
    /**
     * The current payment choice; Serializable so it can be saved in the bundle, Cloneable so the
     * selector dialog can edit a copy. bankCardSelectedIdx equal to NOT_SELECTED means balance
     * only, and the channel fields are filled only from a remote calculation result.
     */
    static class Payment implements Serializable,Cloneable{
		private static final long serialVersionUID = 5803112233141910015L;
		public final static int NOT_SELECTED = -1;
        public boolean balanceSelected = false;        
        public boolean scoreSelected = false;
        public int bankCardSelectedIdx = NOT_SELECTED;
        public String channelActivityIds = null;
        public String channelActivityDesc = null;

        public Payment() {}
        
        @Override
        protected Payment clone() {
        	Payment cloned = null;
        	try {
        		cloned = (Payment)super.clone();
	        } catch(CloneNotSupportedException e) {
	            LogUtil.errord(TAG, e.toString());
	        }
        	return cloned;
        }
    }
    
    /**
     * Completion callback of countPayAmount: on SUCCESS payPrice is set, and the channel ids and
     * description are null for local calculations; handleFailure reports FAIL with all three
     * values null.
     */
    interface OnCountPayAmountListener {
        public int SUCCESS = 0;
        public int FAIL = -1;
        public void onDone(int status, PayRequest.PayPrice payPrice, String channelActivityIds, String channelActivityDesc);
    }

    /**
     * Channel from the selector dialog back to the activity: onCountPayAmount delegates a
     * recalculation, onResult commits the choice, onNewCard commits it and opens the add-card
     * screen.
     */
    interface OnSelectPaymentListener {
    	public void onCountPayAmount(boolean balanceSelected, boolean scoreSelected, int bankCardSelectedIdx, OnCountPayAmountListener cb);
        public void onResult(Payment payment, PayRequest.PayPrice payPrice);
        public void onNewCard(Payment payment, PayRequest.PayPrice payPrice);
    }

    /**
     * Called by BankCardItemManager only when the list is enabled and a row other than the
     * selected one is clicked.
     */
    interface OnBankCardItemClickListener {
        public boolean onBankCardItemClick(int idx);
    }
    
    /**
     * Two modes chosen by mUseLocalCalculate. Locally the price comes straight from
     * mPayRequest.countPayAmount; remotely the callback is parked in mOnCountPayAmountListener (a
     * second call replaces it), a loading dialog is shown and bean 16 is executed, with the answer
     * arriving in handleResponse or handleFailure under bean id 16. In both modes cb runs from a
     * later callback, never during this call. bankCardSelectedIdx must be NOT_SELECTED or a valid
     * index into mBondCards.
     */
    final void countPayAmount(boolean balanceSelected, boolean scoreSelected, int bankCardSelectedIdx, OnCountPayAmountListener cb) {
        if (mUseLocalCalculate) {
            PayRequest.PayPrice payPrice = mPayRequest.countPayAmount(mContext, scoreSelected, balanceSelected);
            // Posting keeps the local result asynchronous like the remote one, so callers see the
            // same ordering whichever mode is active.
            mSixNumberPwdView.post(new Runnable() {

                @Override
                public void run() {
                    cb.onDone(OnCountPayAmountListener.SUCCESS, payPrice, null, null);
                }
                
            });
            
        } else {
            CardData.BondCard cardSelected = null;
            // With no card selected the remote calculation is sent with a null card, for a balance
            // or score only payment.
            if (bankCardSelectedIdx != Payment.NOT_SELECTED) {
                cardSelected = mBondCards[bankCardSelectedIdx];
            }
        
            mOnCountPayAmountListener = cb;
            // Shown on getTopActivity() so the spinner sits over the selector dialog when that
            // started the call; handleResponse dismisses it on the same target.
            GlobalUtils.safeShowDialog(getTopActivity(), 0,
                    ResUtils.getString(this, "ebpay_calc_payment_loading"));
            h calcPaymentBean = (h) PayBeanFactory
                    .getInstance().getBean(mContext, 16, TAG);
            calcPaymentBean.setResponseCallback(this);
            // The pre-check state returned here is read later by
            // getPayPriceFromCalcPaymentResponse, so it has to be stored before execBean lets the
            // response arrive.
            mPreCheckBalanceState = calcPaymentBean.a(cardSelected, balanceSelected, scoreSelected);
            calcPaymentBean.execBean();
        }
    }
    
    /**
     * Refreshes the payment line, discount, amount and first-launch score tip from mPayment and
     * mPayPrice. Balance-only shows mPayPrice.balanceAmount, so mPayPrice must already be set; a
     * card choice shows the request's easy-pay amount and needs a valid card index.
     */
    final void displayPayAmount() {
        //根据参数刷新界面
        if (isOnlyUseBalance()) {
            mPaymentTextView.setText(String.format(ResUtils.getString(mContext, "ebpay_pwdpay_payment_pre"), ResUtils.getString(mContext, "ebpay_pwdpay_balance_pay")));
            mPaymentDiscount.setVisibility(View.GONE);
        } else {
            mPaymentTextView.setText(String.format(ResUtils.getString(mContext, "ebpay_pwdpay_payment_pre")
                    , Utils.getCardDesc(mContext, mBondCards[mPayment.bankCardSelectedIdx])));
            if (mPayment.channelActivityDesc == null) {
                mPaymentDiscount.setVisibility(View.GONE);
            } else {
                mPaymentDiscount.setVisibility(View.VISIBLE);
                mPaymentDiscount.setText(mPayment.channelActivityDesc);
            }
        }
        
        String easyPayAmount = mPayRequest.getEasyPayAmount();        
        // An empty easy-pay amount is shown as "0" rather than passed as an empty string to
        // fen2Yuan.
        if (TextUtils.isEmpty(easyPayAmount)) {
            easyPayAmount = "0";
        }
        String yuanEasyPayAmountStr = isOnlyUseBalance() ? StringUtils.fen2Yuan(mPayPrice.balanceAmount) : StringUtils.fen2Yuan(easyPayAmount);
        mPayAmount.setText(String.format(ResUtils.getString(mContext, "bd_wallet_yuan"), yuanEasyPayAmountStr));

        mScoreTipFirstLaunch.setVisibility(View.GONE);

        // The tip appears only when no card carries a channel activity or the first remote
        // calculation has already finished, and when a.b for the key "pwdpay_display_score_tip"
        // returns true; a.a is then called with false for that key.
        if ((!Utils.hasChannelActivities(mBondCards) || !mFirstRemoteCalculate)
                && a.b(mContext, "pwdpay_display_score_tip", true)) {
            mScoreTipFirstLaunch.setVisibility(View.VISIBLE);
            a.a(mContext, "pwdpay_display_score_tip", false);
        }
    }
    
    /**
     * Builds a fresh PwdRequest holding the typed password and caches it by request id.
     * Balance-only runs bean 14. For a card, the chosen card goes into mBondRequest; if it needs
     * an SMS code, bean 258 checks the password and success opens PwdPaySmsActivity, otherwise
     * bean 13 pays directly. Each path shows dialog 0 first, which the result handlers dismiss.
     */
    private void doPay() {
        // Rapid repeat taps are dropped before any request is built or cached.
        if (isFastDoubleClick()) //防止连续点击
            return;
        mPwdRequest = new PwdRequest();
        mPwdRequest.mFrom = 1;
        mPwdRequest.mRequestType = 2;
        mPwdRequest.mPayPass = mSixNumberPwdView.getPwd();
        BeanRequestCache.getInstance().addBeanRequestToCache(mPwdRequest.getRequestId(), mPwdRequest);

        if (isOnlyUseBalance()) {            
            GlobalUtils.safeShowDialog(this, 0,
                    ResUtils.getString(this, "ebpay_paying"));
            l scoreBalancePayBean = (l) PayBeanFactory
                    .getInstance().getBean(this, 14, TAG);
            scoreBalancePayBean.setResponseCallback(this);
            scoreBalancePayBean.execBean();
        } else {
            // When the card list is null or the chosen entry is null, no request is sent and no
            // dialog is shown.
            if (mBondCards != null && mBondCards[mPayment.bankCardSelectedIdx] != null) {
                mBondRequest.mBondCard = mBondCards[mPayment.bankCardSelectedIdx];
                BeanRequestCache.getInstance()
                        .addBeanRequestToCache(mBondRequest.getRequestId(), mBondRequest);
                mPwdBean = (i) PayBeanFactory
                        .getInstance().getBean(this, 258, TAG);
                if (mBondRequest.mBondCard.payNeedSmsCode()) {
                    GlobalUtils.safeShowDialog(this, 0, ResUtils.getString(this, "ebpay_safe_handle"));
                    mPwdBean.setResponseCallback(this);
                    mPwdBean.execBean();
                } else {
                    GlobalUtils.safeShowDialog(this, 0, ResUtils.getString(this, "ebpay_paying"));
                    // spNo stays empty when there is no pay request, so the statistics calls still
                    // receive a non-null id.
                    String spNo = "";
                    if (mPayRequest!=null) {
                    	spNo = mPayRequest.mSpNO;
                    }
                    PayStatisticsUtil.onEvent(mContext, "onekeyClickpay",spNo);
                    // Ends the "timeAllPay" timer and starts "timePay" just before the direct card
                    // payment is sent.
                    PayStatisticsUtil.onEventEnd(mContext, "timeAllPay",spNo);
                    PayStatisticsUtil.onEventStart(mContext, "timePay",spNo);
                    mPayBean = (j) PayBeanFactory.getInstance()
                            .getBean(this, 13, TAG);
                    mPayBean.a(true);
                    mPayBean.setResponseCallback(this);
                    mPayBean.execBean();
                }
            }
        }
    }
    
    /**
     * Only the layout is enabled or disabled because it owns the click listener; the button itself
     * just changes icon and text color.
     */
    private void enableSubmitBtn(boolean enable) {
        mSubmitLayout.setEnabled(enable);
        if (enable) {
            mSubmitBtn.setCompoundDrawablesWithIntrinsicBounds(ResUtils.drawable(this, "wallet_base_pwdpay_logo_normal"), 0, 0, 0);
            mSubmitBtn.setTextColor(ResUtils.getColor(this, "ebpay_white"));
        } else {
            mSubmitBtn.setCompoundDrawablesWithIntrinsicBounds(ResUtils.drawable(this, "wallet_base_pwdpay_logo_disable"), 0, 0, 0);
            mSubmitBtn.setTextColor(ResUtils.getColor(this, "ebpay_gray_disable"));
        }
    }
    
    /**
     * Maps a remote calculation into a PayPrice. Totals come from PayDataCache, not the response.
     * balanceIsEnable and scoreIsEnable are true only when the matching amount is non-empty and
     * non-zero by isEmptyNumeric, so "0.00" disables the option.
     */
    private PayRequest.PayPrice getPayPriceFromCalcPaymentResponse(CalcPaymentResponse calcResponse) {
        PayRequest.PayPrice payPrice = new PayRequest.PayPrice();
        payPrice.balanceTotalAmount = PayDataCache.getInstance().getCanBalance();
        payPrice.balanceAmount = calcResponse.balance_trans_amount;
        payPrice.balanceIsEnable = !Utils.isEmptyNumeric(calcResponse.balance_trans_amount);
        payPrice.balanceTip = calcResponse.balance_select_desc;        
        // mPreCheckBalanceState is set only by the remote branch of countPayAmount, which precedes
        // every bean 16 response; when its first value is false its second value replaces the
        // server's balance tip.
        if(!(Boolean) mPreCheckBalanceState.a){//远程扣数不查账户的预校验状态，采用本地的。
			payPrice.balanceTip = (String) mPreCheckBalanceState.b;
		}
        payPrice.scoreIsEnable = !Utils.isEmptyNumeric(calcResponse.score_trans_amount);
        payPrice.scoreTotalAmount = PayDataCache.getInstance().getTotalScore();
        payPrice.scoreAmount = calcResponse.score_trans_amount;        
        payPrice.scoreTransFen = calcResponse.score_trans_fen;
        payPrice.scoreTip = calcResponse.score_select_desc;
        payPrice.easyPrice = calcResponse.easypay_amount;
        payPrice.easyTip = calcResponse.easypay_select_desc;
        
        return payPrice;
    }
    
    /**
     * Balance-only is inferred from the card index alone; balanceSelected is not consulted.
     */
    private boolean isOnlyUseBalance() {
        return mPayment.bankCardSelectedIdx == Payment.NOT_SELECTED;
    }
    
    /**
     * An empty or null message hides the tip; the null check covers calls before the views are
     * bound.
     */
    private void showErrorTextView(String errorMsg) {
        if (mErrorTip != null) {
            mErrorTip.setVisibility(TextUtils.isEmpty(errorMsg) ? View.GONE : View.VISIBLE);            
            mErrorTip.setText(errorMsg);
        }
    }
    
    /**
     * Focus must move to the password box first because the keyboard is opened for
     * getCurrentFocus().
     */
    final void showInputMethod() {
        mSixNumberPwdView.requestFocus();
        GlobalUtils.showInputMethod(mContext, getCurrentFocus());
    }
    
    /**
     * Writes the committed choice back into mPayRequest. Locally easyPrice is stored as the
     * score/balance amount; remotely it becomes the channel discount amount with the channel ids.
     * Balance and score amounts are set only when selected and cleared to null otherwise, so an
     * earlier selection does not linger.
     */
    final void storeParams() {
        if (mUseLocalCalculate) {
            mPayRequest.setmScoreBalanceAmount(mPayPrice.easyPrice);
        } else {
            mPayRequest.setmChannelDiscountIds(mPayment.channelActivityIds);
            mPayRequest.setmChannelDiscountAmount(mPayPrice.easyPrice);
        }
        
        if (mPayment.balanceSelected) {
            mPayRequest.setmBalancePayAmount(mPayPrice.balanceAmount);
        } else {
            mPayRequest.setmBalancePayAmount(null);
        }
        if (mPayment.scoreSelected) {
            mPayRequest.setmScorePayAmount(mPayPrice.scoreAmount);
        } else {
            mPayRequest.setmScorePayAmount(null);
        }
    }
    
    /**
     * Routes by bean id. Pay beans (14, the password bean, 13) get inline password handling or a
     * blocking dialog; bean 16 falls back to local calculation the first time and reports FAIL;
     * bean 12 goes to the base class; any other id shows dialog 11 for -8 or the inline error
     * otherwise.
     */
    @Override
    public void handleFailure(int beanId, int errCode, String errMsg) {
        LogUtil.d(TAG, "handleFailure. beanId = " + beanId + ", errcode = "
                + errCode + ", err msg = " + errMsg);
        GlobalUtils.safeDismissDialog(this, 0);

        if (beanId == 14 ||
        		(mPwdBean != null && beanId == mPwdBean.getBeanId()) ||
        		beanId == 13) {
            GlobalUtils.safeDismissDialog(this, 0);
            // Error 100015 clears the box and reopens the keyboard so the user can retype at once.
            if (errCode == 100015) {
                mSixNumberPwdView.resetPwd();
                showInputMethod();
                //密码错误时，在输入框下弹出提示消息
                showErrorTextView(errMsg);
                mErroArea.setVisibility(View.VISIBLE);
                mForgetPasswd.setVisibility(View.VISIBLE);
            } else if (errCode == 100018) {
                // Unlike 100015 the keyboard is not reopened, leaving the forget-password link as
                // the way forward.
                mSixNumberPwdView.resetPwd();
                //密码被锁定，在输入框下弹出提示消息
                showErrorTextView(errMsg);
                mErroArea.setVisibility(View.VISIBLE);
                mForgetPasswd.setVisibility(View.VISIBLE);

            } else if (errCode == -8) {
                GlobalUtils.safeShowDialog(this, 11, "");
                mPwdPayLayout.setVisibility(View.GONE);
            } else {
                // mDialogMsg must be set before the show call because onPrepareDialog reads it
                // each time dialog 12 appears; an empty server message falls back to
                // "fp_get_data_fail".
                mDialogMsg = TextUtils.isEmpty(errMsg) ? ResUtils.getString(mContext, "fp_get_data_fail") : errMsg;
                GlobalUtils.safeShowDialog(this, 12, "");
                mPwdPayLayout.setVisibility(View.GONE);
            }
            
            // Only the direct card pay bean records the "onekeyPayAcceptFail" event, with the
            // error code as its value.
            if (beanId == 13) {
                PayStatisticsUtil.onEvent(mContext, "onekeyPayAcceptFail",String.valueOf(errCode));
            }
        } else if (beanId == 16) {
        	super.handleFailure(beanId, errCode, errMsg);
            // The first remote failure switches to local calculation for the rest of the session;
            // because mFirstRemoteCalculate is cleared, later failures leave the mode alone.
            if (mFirstRemoteCalculate) {
                mUseLocalCalculate = true;
                mFirstRemoteCalculate = false;
                showInputMethod();
            }
            // Non-null here because countPayAmount stores the callback before executing bean 16.
            mOnCountPayAmountListener.onDone(OnCountPayAmountListener.FAIL, null, null, null);
        } else if (beanId == 12) {
            super.handleFailure(beanId, errCode, errMsg);
        }
        else if (errCode == -8) {
            GlobalUtils.safeShowDialog(this, 11, "");
        } else {
            showErrorTextView(errMsg);
        	mErroArea.setVisibility(View.VISIBLE);
        	mForgetPasswd.setVisibility(View.VISIBLE);
        }
        
    }
    
    /**
     * Bean 258 success means the password passed, so both requests are re-cached and the SMS page
     * opens with the layout hidden until onActivityResult. Bean 14 builds a result from a valid
     * BalancePayResponse and hands it to PayController.paySucess. Bean 16 finishes a remote
     * calculation. Other ids, including the direct card pay bean 13, go to the base class.
     */
    @Override
    public void handleResponse(int beanId, Object response, String errMsg) {       
        if (mPwdBean != null && beanId == mPwdBean.getBeanId()) {//验证密码成功的后续处理
            GlobalUtils.safeDismissDialog(this, 0);           
            // The chosen card is copied again so the cached bond request matches the current
            // selection when the SMS page reads it.
            mBondRequest.mBondCard = mBondCards[mPayment.bankCardSelectedIdx];
            mPwdRequest.mPayPass = mSixNumberPwdView.getPwd();
            Intent intent = new Intent();            
            intent.setClass(this, PwdPaySmsActivity.class);
            BeanRequestCache.getInstance().addBeanRequestToCache(mBondRequest.getRequestId(), mBondRequest);
            BeanRequestCache.getInstance().addBeanRequestToCache(mPwdRequest.getRequestId(), mPwdRequest);
            startActivityForResultWithoutAnim(intent, RESULTFROM_PWDPAYSMSACTIVITY);
            mPwdPayLayout.setVisibility(View.GONE);
        } else if (beanId == 14) { //余额扣费
            GlobalUtils.safeDismissDialog(this, 0);
            BalancePayResponse balancepayResponse = (BalancePayResponse) response;             
            if (balancepayResponse != null && balancepayResponse.checkResponseValidity()) {
                PayResultActivity.PayResultContent payResultContent = new PayResultActivity.PayResultContent();
                payResultContent.notify = balancepayResponse.notify;
                payResultContent.paytype_desc = balancepayResponse.paytype_desc;
                payResultContent.coupon_msg = balancepayResponse.coupon_msg;
                payResultContent.coupon_find_prompt = balancepayResponse.coupon_find_prompt;
                PayController.getInstance().paySucess(this, payResultContent, false);
            }     
            
        } else if (beanId == 16) {
            GlobalUtils.safeDismissDialog(getTopActivity(), 0);
            // The first remote success fixes remote mode; handleFailure only flips the mode while
            // this flag is still true.
            if (mFirstRemoteCalculate) {
                mUseLocalCalculate = false;
                mFirstRemoteCalculate = false;
                showInputMethod();
            }
            
            CalcPaymentResponse calcResponse = (CalcPaymentResponse) response; 
            // An empty activity list id is stored as null so no discount ids ride along with the
            // payment.
            if (!TextUtils.isEmpty(calcResponse.attended_bank_activity_list_id)) {
                mPayRequest.setmChannelDiscountIds(calcResponse.attended_bank_activity_list_id);
            } else {
                mPayRequest.setmChannelDiscountIds(null);
            }
           
            PayRequest.PayPrice payPrice = getPayPriceFromCalcPaymentResponse(calcResponse);
            if (calcResponse.attended_bank_activity_list_id != null) {
                // setFlags replaces all paint flags, which drops anti-aliasing, so the next line
                // turns it back on.
                mPriceBeforeChannel.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                mPriceBeforeChannel.getPaint().setAntiAlias(true);
                
                // Shows the pre-discount amount struck through above the discounted one.
                mPriceBeforeChannel.setText(String.format(ResUtils.getString(mContext, "bd_wallet_yuan"), StringUtils.fen2Yuan(calcResponse.amount_before_channel)));
                mPriceBeforeChannel.setVisibility(View.VISIBLE);
            } else {
                mPriceBeforeChannel.setVisibility(View.GONE);
            }
            // Passes the channel ids and description so the selector dialog can store them on its
            // pending Payment.
            mOnCountPayAmountListener.onDone(OnCountPayAmountListener.SUCCESS, payPrice, calcResponse.attended_bank_activity_list_id, calcResponse.channel_activity_desc);
        } else {
            super.handleResponse(beanId, response, errMsg);
        }
    }    
    
    /**
     * Returns true when this tap comes within 500 ms after the last accepted tap; only accepted
     * taps move lastClickTime. Example: taps at 1000, 1300 and 1600 ms give 1000 accepted, 1300
     * rejected (300 after 1000), 1600 accepted (600 after 1000). A zero or negative gap counts as
     * not fast.
     */
    protected boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
        //从短信验证页面返回到密码支付页面，进行展示
        if (requestCode == RESULTFROM_PWDPAYSMSACTIVITY) {
            mPwdPayLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Back does not close the activity directly: it shows abandon dialog 18 and hides the layout,
     * and that dialog's cancel button shows the layout again.
     */
    @Override
    public void onBackPressed() {
        GlobalUtils.safeShowDialog(this, 18, "");
        mPwdPayLayout.setVisibility(View.GONE);
    }
    
    /**
     * Error 100015 carrying use_vcode_to_pay "1" on a card payment switches to paying by SMS code:
     * the password is removed from the request, the flag copied onto it, and PwdPaySmsActivity
     * opened with "pay_by_smscode" true. It relies on mPwdRequest having been built in doPay.
     * Every other case goes to the base class.
     */
    @Override
    protected void onBeanExecFailureWithErrContent(int beanId, int errCode, String errorMsg, Object content) {
        GlobalUtils.safeDismissDialog(this, 0);
        // Content of another type leaves the previous mErrContent in place.
        if (content != null && content instanceof ErrorContentResponse) {
            mErrContent = (ErrorContentResponse) content;
        }
        if (errCode == 100015 && mErrContent != null
                && "1".equals(mErrContent.use_vcode_to_pay)
                && !isOnlyUseBalance()) {
            mSixNumberPwdView.resetPwd();
            showErrorTextView(errorMsg);
            mErroArea.setVisibility(View.VISIBLE);
            mForgetPasswd.setVisibility(View.VISIBLE);
            mPwdPayLayout.setVisibility(View.GONE);
            //function vcode to pay
            mBondRequest.mBondCard = mBondCards[mPayment.bankCardSelectedIdx];
            mPwdRequest.mPayPass = null;
            mPwdRequest.mUseVcodeToPay = mErrContent.use_vcode_to_pay;
            Intent intent = new Intent();            
            intent.setClass(this, PwdPaySmsActivity.class);
            BeanRequestCache.getInstance().addBeanRequestToCache(mBondRequest.getRequestId(), mBondRequest);
            BeanRequestCache.getInstance().addBeanRequestToCache(mPwdRequest.getRequestId(), mPwdRequest);
            intent.putExtra("pay_by_smscode", true);
            startActivityForResultWithoutAnim(intent, RESULTFROM_PWDPAYSMSACTIVITY);
        } else {
            super.onBeanExecFailureWithErrContent(beanId, errCode, errorMsg, content);
        }
        
    }
    
    @Override
    public void onClick(View v) {
        // The keyboard is hidden before PayCallBackManager.b() is called.
        if (v == mCloseBtn) {            
            GlobalUtils.hideKeyboard(getActivity());
            PayCallBackManager.b();
       } else if (v == mSubmitLayout) {
            doPay();
       } else if (v == mForgetPasswd) {
       	   // Both callbacks are empty, so this screen does not react to the outcome of the
       	   // forget-password flow.
       	   PasswordController.getPassWordInstance().fogetPasswd(mContext, new PasswordController.IPwdListener() {

			@Override
			public void onFail(int errCode, String errMsg) {
			}

			@Override
			public void onSucceed(String pwd) {
			}}
		);
       } else if (v == mPaymentLayout) {
           // The password layout is hidden while the selector is open; onResult makes it visible
           // again.
           GlobalUtils.safeShowDialog(this, DIALOG_SELECT_PAYMENT, "");
           mPwdPayLayout.setVisibility(View.GONE);
       }
    }

    /**
     * Restores or creates the requests and Payment, and calls PayCallBackManager.b() then returns
     * when a request is missing, the cached pay response is invalid, or card one-key pay has no
     * cards. It chooses a default payment on a fresh start, binds the views, and then either
     * starts the first calculation (fresh start) or redraws from the saved mPayPrice.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setFlagPaySdk();
        mContext = this.getActivity();
        isOneKeyPay = true;// 标识为一键支付
        if (savedInstanceState == null) {
            // BondPayRequest
            mBondRequest = new BondPayRequest();
            // request from cashier page
            mPayRequest = (PayRequest) BeanRequestCache.getInstance()
                    .getBeanRequestFromCache("key_pay_request");
            mPayment = new Payment();
        } else {
            Object obj = savedInstanceState.getSerializable("mBondRequest");
            if (obj != null && obj instanceof BondPayRequest) {
                mBondRequest = (BondPayRequest)obj;
            }
            obj = savedInstanceState.getSerializable("mPayRequest");
            if (obj != null && obj instanceof PayRequest) {
                mPayRequest = (PayRequest)obj;
            }
            obj = savedInstanceState.getSerializable("mPayResponse");
            if (obj != null && obj instanceof DirectPayContentResponse) {
                mPayResponse = (DirectPayContentResponse)obj;
                mPayResponse.storeResponse(mContext);
            }
            obj = savedInstanceState.getSerializable("mPayment");
            if (obj != null && obj instanceof Payment) {
                mPayment = (Payment)obj;
            }
            obj = savedInstanceState.getSerializable("mPayPrice");
            if (obj != null && obj instanceof PayRequest.PayPrice) {
                mPayPrice = (PayRequest.PayPrice)obj;
            }
            mUseLocalCalculate = savedInstanceState.getBoolean("mUseLocalCalculate");
            mFirstRemoteCalculate = savedInstanceState.getBoolean("mFirstRemoteCalculate");
        }

        // Restored objects of the wrong type stay null, which falls into this exit.
        if (mBondRequest == null || mPayRequest == null) {
            PayCallBackManager.b();
            return;
        }

        // Re-caching by request id makes both requests available again after a restore as well as
        // on a fresh start.
        BeanRequestCache.getInstance().addBeanRequestToCache(
                mBondRequest.getRequestId(), mBondRequest);
        // add pay request
        BeanRequestCache.getInstance().addBeanRequestToCache(
                mPayRequest.getRequestId(), mPayRequest);
        
        if (mPwdRequest != null) {
            BeanRequestCache.getInstance().addBeanRequestToCache(mPwdRequest.getRequestId(), mPwdRequest);
        }

        // prepare date to display
        // 账户余额、积分、优惠、支付金额
        // 绑卡绑定的卡列表
        // 金额及其他
        mPayResponse = PayDataCache.getInstance().getPayResponse();
        if (mPayResponse == null || !mPayResponse.checkResponseValidity()) {
            PayCallBackManager.b();
            return;
        }
        
        // Card indices saved in mPayment refer to this same filtered list on restore, since the
        // choice depends only on the request.
        if (mPayRequest.isOnlyUseDebitCard()) {
            mBondCards = mPayResponse.getBondDebitCards();
        } else {
            mBondCards = mPayResponse.getBondCards();
        }
        
        // Defaults are applied only on a fresh start; a restored mPayment keeps the user's
        // selection.
        if (!PayDataCache.getInstance().isUseCardOneKeyPay()) {
            //账户余额支付是默认处理
            if (savedInstanceState == null) {
                mPayment.balanceSelected = true;
                mPayment.bankCardSelectedIdx = Payment.NOT_SELECTED;
            }            
        } else {
            //使用绑卡扣费，没有可用的卡则退出
            if (mBondCards == null || mBondCards.length == 0) {
                PayCallBackManager.b();
                return;
            }
            if (savedInstanceState == null) {
                // First card whose isCompled() is true, or 0 when none is; see
                // getDefaultBankCardIdx.
                mPayment.bankCardSelectedIdx = Utils.getDefaultBankCardIdx(mBondCards);
            }
        }        

        setContentView(ResUtils.layout(mContext, "ebpay_pwdpay_activity"));
        //密码布局
        mPwdPayLayout = (LinearLayout) findViewById(ResUtils
                .id(mContext, "pwd_pay_layout"));
        //支付金额
        mPayAmount = (TextView) findViewById(ResUtils
                .id(mContext, "pay_amount"));
        
        mCloseBtn = (ImageButton) findViewById(ResUtils.id(mContext, "btn_close"));
        mCloseBtn.setOnClickListener(this);
        
        //未执行优惠前的支付金额，中划线展示
        mPriceBeforeChannel = (TextView) findViewById(ResUtils.id(mContext, "pay_amount_before_channel"));
        //付款方式按钮
        mPaymentLayout = (RelativeLayout) findViewById(ResUtils.id(mContext, "payment_layout"));
        mPaymentLayout.setOnClickListener(this);
        //支付方式展示
        mPaymentTextView = (TextView) findViewById(ResUtils.id(mContext, "payment"));
        //当前支付方式的优惠展示
        mPaymentDiscount = (TextView) findViewById(ResUtils.id(mContext, "payment_discount"));
        //使用积分的首次提示
        mScoreTipFirstLaunch = (TextView) findViewById(ResUtils.id(mContext, "score_tip_first_launch"));
        //密码输入框
        mSixNumberPwdView = (SixNumberPwdView) findViewById(ResUtils
                .id(mContext, "pwd_input_box"));
        mSixNumberPwdView.addSixNumberPwdChangedListenter(this);
        mErroArea = findViewById(ResUtils.id(mContext, "error_layout"));
        mErroArea.setVisibility(View.GONE);
        mErrorTip = (TextView) findViewById(ResUtils.id(mContext, "error_tip"));
        //忘记密码
        mForgetPasswd = findViewById(ResUtils.id(mContext, "forget_pwd"));
        mForgetPasswd.setOnClickListener(this);
        //提交按钮
        mSubmitLayout = (LinearLayout) findViewById(ResUtils
                .id(mContext, "pay_layout"));
        mSubmitLayout.setOnClickListener(this);
        mSubmitBtn = (Button) findViewById(ResUtils
                .id(mContext, "pay_btn"));
        // Submit stays disabled until onPwdChanged reports six digits.
        enableSubmitBtn(false);
         if (savedInstanceState == null) {
            // 卡有渠道优惠时先远程扣数，失败再用本地计算
            mUseLocalCalculate = !Utils.hasChannelActivities(mBondCards);
            countPayAmount(mPayment.balanceSelected, mPayment.scoreSelected, mPayment.bankCardSelectedIdx, new OnCountPayAmountListener() {

                @Override
                public void onDone(int status, PayRequest.PayPrice payPrice, String channelActivityIds, String channelActivityDesc) {
                    // A failed first calculation leaves mPayPrice unset and the amount undrawn;
                    // only success displays and opens the keyboard.
                    if (status == OnCountPayAmountListener.SUCCESS) {
                        mPayPrice = payPrice;
                        displayPayAmount();
                        showInputMethod();
                    }
                    
                }
                 
             }); 
         } else {
            //无需计算，只要展示即可
            displayPayAmount();
        }
    }

    /**
     * Android builds a managed dialog once per id, so the selector is created from the state
     * current at its first show and keeps its own cloned Payment and PayPrice on later shows.
     */
    @Override
    public Dialog onCreateDialog(int id) {    	
        if (id == DIALOG_SELECT_PAYMENT) {
            Dialog dlg = new SelectPaymentDialog(mContext, mPayResponse, mPayRequest, mBondCards, mPayment, mPayPrice,
                    new OnSelectPaymentListener() {

                        @Override
                        public void onNewCard(Payment payment, PayRequest.PayPrice payPrice) {
                            // The choice is committed into mPayRequest before CardManageActivity
                            // opens, so the add-card flow sees the selected balance and score
                            // amounts.
                            Intent intent = new Intent();
                            mPayment = payment;
                            mPayPrice = payPrice;
                            storeParams();
                            intent.putExtra(CardManageActivity.EXTRA_ADD_NEW_CARD, true);
                            intent.setClass(PwdPayActivity.this, CardManageActivity.class);
                            startActivity(intent);
                            
                        }

                        @Override
                        public void onCountPayAmount(boolean balanceSelected, boolean scoreSelected, int bankCardSelectedIdx, OnCountPayAmountListener cb) {
                            // All recalculations from the dialog go through the activity so they
                            // share its local or remote mode.
                            PwdPayActivity.this.countPayAmount(balanceSelected, scoreSelected, bankCardSelectedIdx, cb);
                        }
                    	
                        @Override
                        public void onResult(Payment payment, PayRequest.PayPrice payPrice) {
                            // Adopting the dialog's objects replaces the activity's choice;
                            // storeParams then writes it into the request before the display
                            // refresh.
                            mPayment = payment;
                            mPayPrice = payPrice;
                            storeParams();
                            displayPayAmount();
                            GlobalUtils.safeDismissDialog(PwdPayActivity.this, DIALOG_SELECT_PAYMENT);
                            mPwdPayLayout.setVisibility(View.VISIBLE);
                        }
                    });
            return dlg;
        } else {
            return super.onCreateDialog(id);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases every bean this activity registered under TAG.
        BeanManager.getInstance().removeAllBeans(TAG);
    }

    /**
     * Runs before each show of a managed dialog, so messages and buttons reflect the current
     * mDialogMsg and mPayRequest rather than the state at creation.
     */
    @SuppressLint("NewApi")
    @Override
    public void onPrepareDialog(int id, Dialog d) {
        
        switch (id) {
            // The cancel button calls PayCallBackManager.b(); the settings button opens the system
            // wireless settings and leaves the dialog up.
            case 11:
                PromptDialog promptDialog = (PromptDialog) d;
                promptDialog.setMessage(getString(ResUtils.string(this,
                        "ebpay_no_network")));
                promptDialog.setCanceledOnTouchOutside(false);
                promptDialog.setNegativeBtn(
                        ResUtils.string(this, "ebpay_cancel"),
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                PayCallBackManager.b();

                            }
                        });
                promptDialog.setPositiveBtn(
                        ResUtils.string(this, "ebpay_setting"),
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(
                                        android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                                startActivity(intent);

                            }
                        });
                break;
            // A single confirm button dismisses the dialog and calls PayCallBackManager.b(); the
            // negative button is hidden.
            case 12:
                PromptDialog errorDlg = (PromptDialog) d;
                errorDlg.setMessage(mDialogMsg);
                errorDlg.setCanceledOnTouchOutside(false);
                errorDlg.setPositiveBtn(ResUtils.string(this, "ebpay_confirm"), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismissDialog(12);
                        PayCallBackManager.b();
                    }
                });
                errorDlg.hideNegativeButton();
                break;
            // Offers to complete the selected card's details or leave; it needs a valid card index
            // when "fill info" is pressed.
            case 15:
                PromptDialog addNewCardDlg = (PromptDialog) d;
                addNewCardDlg.setMessage(ResUtils.getString(mContext, "ebpay_tip_complete"));
                addNewCardDlg.setCanceledOnTouchOutside(false);
                addNewCardDlg.setNegativeBtn(ResUtils.string(mContext, "ebpay_cancel_fill_info"), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismissDialog(15);
                        PayCallBackManager.b();
                        
                    }
                    
                });
                addNewCardDlg.setPositiveBtn(ResUtils.string(mContext, "ebpay_fill_info"), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // save complete card
                        Intent intent = new Intent(mContext, CardManageActivity.class);
                        
                        // The selected card is kept in mCardToComplete and passed to
                        // CardManageActivity under EXTRA_COMPLETE_INFO.
                        mCardToComplete = mBondCards[mPayment.bankCardSelectedIdx];                        
                       
                        intent.putExtra(CardManageActivity.EXTRA_COMPLETE_INFO, mCardToComplete);
                        startActivity(intent);
                        dismissDialog(15);
                        
                    }
                    
                });
                
                break;
            
            // Cancel calls PayCallBackManager.b(); the other button only dismisses the dialog.
            case 17:
                PromptDialog servExceptionDlg = (PromptDialog) d;
                servExceptionDlg.setMessage(mDialogMsg);
                servExceptionDlg.setCanceledOnTouchOutside(false);
                servExceptionDlg.setNegativeBtn(ResUtils.string(mContext, "ebpay_cancel"), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismissDialog(17);
                        PayCallBackManager.b();
                        
                    }
                });
                servExceptionDlg.setPositiveBtn(ResUtils.getString(mContext, "ebpay_call_kefu"), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismissDialog(17);                        
                    }
                });
                break;
            // Message and confirm label switch to the balance-charge wording when the request is a
            // balance charge; cancel restores the password layout, confirm calls
            // PayCallBackManager.b().
            case 18:
                PromptDialog abandonDlg = (PromptDialog) d;
                abandonDlg.setCanceledOnTouchOutside(false);
                if (mPayRequest.isBalanceCharge()) {
                    abandonDlg.setMessage(ResUtils.getString(mContext, "ebpay_confirm_abandon_balance_charge"));
                } else {
                    abandonDlg.setMessage(ResUtils.getString(mContext, "ebpay_confirm_abandon_pay"));
                }
                
                abandonDlg.setNegativeBtn(ResUtils.string(mContext, "ebpay_cancel"), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismissDialog(18);
                        mPwdPayLayout.setVisibility(View.VISIBLE);
                        
                    }
                    
                });
                int textid = ResUtils.string(mContext, "ebpay_abandon_pay");
                if (mPayRequest.isBalanceCharge()) {
                    textid = ResUtils.string(mContext, "ebpay_abandon_balance_charge");
                }
                abandonDlg.setPositiveBtn(textid, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismissDialog(18);
                        PayCallBackManager.b();
                        
                    }
                });
                
                break;
            // Sizes the selector to the screen width minus 20 dp, with height following its
            // content.
            case DIALOG_SELECT_PAYMENT:
                super.onPrepareDialog(id, d);
                int displayWidth = DisplayUtils.getDisplayWidth(mContext);
                int w = displayWidth - DisplayUtils.dip2px(mContext, 20.0f);
                d.getWindow().setLayout(w, WindowManager.LayoutParams.WRAP_CONTENT);
                
                break;
            default:
                super.onPrepareDialog(id, d);
        }
    }

    /**
     * Exactly six digits enable submit; any other length, including after resetPwd, disables it.
     */
    @Override
    public void onPwdChanged(int length) {
        enableSubmitBtn(length == 6);
    }

    /**
     * Keys must match the ones read in onCreate; mPwdRequest is not saved, and doPay builds a new
     * one on the next submit.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putSerializable("mBondRequest", mBondRequest);
        savedInstanceState.putSerializable("mPayRequest", mPayRequest);
        savedInstanceState.putSerializable("mPayResponse", mPayResponse);
        savedInstanceState.putSerializable("mPayment", mPayment);
        savedInstanceState.putSerializable("mPayPrice", mPayPrice);
        savedInstanceState.putBoolean("mUseLocalCalculate", mUseLocalCalculate);
        savedInstanceState.putBoolean("mFirstRemoteCalculate", mFirstRemoteCalculate);
        super.onSaveInstanceState(savedInstanceState);
    }
    
    /**
     * View tag on the balance and score rows that updateCheckBox reads to draw the disabled,
     * checked or unchecked state.
     */
    private static class ViewEnabledSeledTag {
        public boolean enabled;
        public boolean selected;
        
        public ViewEnabledSeledTag(boolean enabled, boolean selected) {
            this.enabled = enabled;
            this.selected = selected;
            
        }
    }
    
    /**
     * Builds one row per card inside mParent and tracks selection through a ViewIdxSeledTag on
     * each row's inner layout. Row clicks go to the listener, which recalculates; the selection
     * only changes when updateBankCardActivity is called with the result.
     */
    private static class BankCardItemManager implements View.OnClickListener {
        
        private Context mMgrContext;
        private ViewGroup mParent;
        private boolean mBankCardListEnabled = true;
        private String mBankCardListDisableTip;
        private int mCurrentSelected;
        private String mCurrentBankDiscountDesc;
        private OnBankCardItemClickListener mOnItemClickListener;
        
        /**
         * currentSelected may be NOT_SELECTED, in which case no row is marked.
         */
        public BankCardItemManager(LinearLayout parent, int currentSelected, String bankDiscountDesc, OnBankCardItemClickListener listener) {
            mMgrContext = parent.getContext();
            mParent = parent;
            mCurrentSelected = currentSelected;
            mCurrentBankDiscountDesc = bankDiscountDesc;
            mOnItemClickListener = listener;
            
            if (mCurrentSelected >= 0) {
                mBankCardListEnabled = true;
            }
        }
        
        /**
         * Row i is tagged with index i and added in order, so child position in mParent equals
         * card index; updateBankCardActivity relies on that when it walks the children.
         */
        public void addItems(CardData.BondCard[] cards) {
            if (cards != null) {
            	View divider = null;
                for (int i = 0; i < cards.length; i++) {
                    CardData.BondCard card = cards[i];
                    LinearLayout item = (LinearLayout)LayoutInflater.from(mMgrContext).inflate(ResUtils.layout(mMgrContext, "ebpay_pwdpay_payment_select_item"), null);
                    RelativeLayout layout = getItemLayout(item);
                    layout.setTag(new ViewIdxSeledTag(i, i == mCurrentSelected));
                    layout.setOnClickListener(this);
                    TextView bankDesc = getItemDescView(item);
                    bankDesc.setText(Utils.getCardDesc(mMgrContext, card));
                    divider = item.findViewById(ResUtils.id(mMgrContext, "divider"));
                    updateBankCardRadio(item);                        
                    mParent.addView(item);
                }
                // divider refers to the last row's divider after the loop; it is hidden when the
                // account holds the maximum number of cards, because the new-card entry is hidden
                // then as well.
                if (Utils.isMaximumBondCards() && divider != null) {
                	divider.setVisibility(View.GONE);
                }
                       
                updateBankCardActivity(mCurrentSelected, mCurrentBankDiscountDesc);
            }
        }
        
        /**
         * Greys the row text when disabled and keeps the tip to toast on later clicks; radios are
         * redrawn because a disabled list shows no selection.
         */
        public void enableBankCardList(boolean enable, String disabledTip) {
            int enabledColor;
            if (enable) {                    
                enabledColor = ResUtils.getColor(mMgrContext, "bd_wallet_dialog_contenttext");
            } else {
                enabledColor = ResUtils.getColor(mMgrContext, "bd_wallet_pwdpay_light_gray");
                mBankCardListDisableTip = disabledTip;
            }
            mBankCardListEnabled  = enable;
            int count = mParent.getChildCount();
            for (int i = 0; i < count; i++) {
                LinearLayout item = (LinearLayout) mParent.getChildAt(i);
                TextView bankDesc = getItemDescView(item);
                bankDesc.setTextColor(enabledColor);
                updateBankCardRadio(item);
            }
        }
        
        public boolean getBankCardListEnabled(){
        	return mBankCardListEnabled;
        }
        
        private TextView getItemDescView(LinearLayout item) {
            return (TextView) item.findViewById(ResUtils.id(mMgrContext,
                    "bankcard_name"));
        }
        
        private TextView getItemDiscountView(LinearLayout item) {
            return (TextView) item.findViewById(ResUtils.id(mMgrContext,
                    "bankcard_discount"));
        }

        private RelativeLayout getItemLayout(LinearLayout item) {
            return (RelativeLayout) item.findViewById(ResUtils.id(mMgrContext,
                    "bankcard_layout"));
        }

        private ImageView getItemRadioButton(LinearLayout item) {
            return (ImageView) item.findViewById(ResUtils.id(mMgrContext,
                    "bankcard_select"));
        }
        
        private ViewIdxSeledTag getTag(LinearLayout item) {
            return (ViewIdxSeledTag)getItemLayout(item).getTag();
        }
        
        private void setBankCardRadioSel(LinearLayout item, boolean selected) {
            ViewIdxSeledTag tag = getTag(item);
            tag.selected = selected;
            updateBankCardRadio(item);
        }
        
        /**
         * Resource 0 clears the image, so a row shows a radio only when the list is enabled and
         * the row is selected.
         */
        private void updateBankCardRadio(LinearLayout item) {
            ImageView radioBtn = getItemRadioButton(item);
            ViewIdxSeledTag tag = getTag(item);
            if (!mBankCardListEnabled || !tag.selected) {
                radioBtn.setImageResource(0);
            } else {
                radioBtn.setImageResource(ResUtils.drawable(mMgrContext,
                		"ebpay_pwdpay_radio_sel"));
            }
        }
        
        private class ViewIdxSeledTag {
            public int idx;
            public boolean selected;
            
            public ViewIdxSeledTag(int index, boolean selected) {
                this.idx = index;
                this.selected = selected;
            }
        }
        
        @Override
        public void onClick(View v) {
            // While disabled, a click only toasts the stored tip, if any.
            if (!mBankCardListEnabled) {
                Utils.toastIfNotEmpty(mMgrContext, mBankCardListDisableTip);
                return;
            }
            ViewIdxSeledTag tag = (ViewIdxSeledTag)v.getTag();
            // Clicking the already selected row starts no recalculation.
            if (tag.idx == mCurrentSelected) {
                return;
            }
            mOnItemClickListener.onBankCardItemClick(tag.idx);
        }
        
        /**
         * Only the selected row shows a discount, and only when the description is non-null; every
         * other row has its discount view hidden.
         */
        public void updateBankCardActivity(int currentSelected, String bankDiscountDesc) {
            mCurrentSelected = currentSelected;
            mCurrentBankDiscountDesc = bankDiscountDesc;            
            
            int count = mParent.getChildCount();
            for (int i = 0; i < count; i++) {
                LinearLayout item = (LinearLayout) mParent.getChildAt(i);
                TextView discountView = getItemDiscountView(item);
                setBankCardRadioSel(item, i == mCurrentSelected);
                discountView.setVisibility(View.GONE);
                if (i == mCurrentSelected && mCurrentBankDiscountDesc != null) {
                    discountView.setText(mCurrentBankDiscountDesc);
                    discountView.setVisibility(View.VISIBLE);
                }
            }
        }
        
    }
    
    /**
     * Works on clones of the activity's Payment and PayPrice. A toggle or card click builds
     * mTempPayment from mPayment and asks the activity to recalculate; on success onDone adopts
     * the pending choice and new price, and the whole view is redrawn. Confirm hands mPayment and
     * mPayPrice to the listener.
     */
    private static class SelectPaymentDialog extends Dialog 
    //实现 OnBankCardItemClickListener 的目的在于：银行卡的选择触发积分和余额的重新计算
    //实现 OnCountPayAmountListener 目的在于：积分和余额的选择触发小额免密重新计算时的回调
    implements View.OnClickListener, OnBankCardItemClickListener, OnCountPayAmountListener{
        private Context mContext;
        private PayRequest mPayRequest;
        private PayRequest.PayPrice mPayPrice;
        private Payment mPayment;
        private CardData.BondCard[] mBondCards;
        private OnSelectPaymentListener mListener;
        
        private TextView mBalanceTip;

        private TextView mScoreTip;

        private LinearLayout mConfirmLayout;
        private Button mConfirm;

        private TextView mNewCard;
        
        private LinearLayout mBankCardListLayout;
        private BankCardItemManager mBankCardItemManager;
        
        //商户用于临时保存内部积分余额或者银行卡选择后重新计算的结果如果提交则替换掉mPayment
        private Payment mTempPayment;
    	
        /**
         * From the first '(' to the end the text is drawn at 12 dp; with "Balance 5.00 (pay 2.00)"
         * only "(pay 2.00)" shrinks. The text must contain '(', since indexOf returns -1 otherwise
         * and setSpan rejects a negative start.
         */
        private SpannableStringBuilder adjustTextFont(String rawDesc) {
            SpannableStringBuilder style = new SpannableStringBuilder(rawDesc);
            style.setSpan(new AbsoluteSizeSpan(12, true), rawDesc.indexOf('('), rawDesc.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            return style;
    	}
    	
        /**
         * Cloning keeps edits inside the dialog until onResult or onNewCard; payment and payPrice
         * must be non-null. A balance-only choice gets a default card pre-selected here so the
         * list has a selection.
         */
        SelectPaymentDialog(Context context, DirectPayContentResponse payResp, PayRequest payRequest, CardData.BondCard[] cards, Payment payment, PayRequest.PayPrice payPrice, OnSelectPaymentListener listener) {
            super(context, ResUtils.style(context, "EbpayPromptDialog"));
            mContext = context;
            mPayRequest = payRequest;
            mBondCards = cards;
            mPayment = payment.clone();
            mPayPrice = payPrice.clone();
            mListener = listener;
            
            if (mPayment.bankCardSelectedIdx == Payment.NOT_SELECTED) {
                mPayment.bankCardSelectedIdx = Utils.getDefaultBankCardIdx(mBondCards);
            }
        }
        
        /**
         * Redraws score, balance and card list from mPayment and mPayPrice; initBankCardList also
         * clears any pending mTempPayment.
         */
        private void displayCountPayAmountResult() {
            initScore();
            initBalance();
            initBankCardList();
        }
        
        private void enableConfirmButton(boolean enable) {
            mConfirm.setEnabled(enable);
            if (enable) {
                mConfirm.setTextColor(ResUtils.getColor(mContext, "ebpay_white"));
            } else {
                mConfirm.setTextColor(ResUtils.getColor(mContext, "ebpay_gray_disable"));
            }
        }
        
        private void initBalance() {
            String rawDesc = ResUtils.getString(mContext, "ebpay_pwdpay_balance_pre");
            
            mBalanceTip = (TextView) findViewById(ResUtils.id(mContext, "balance_tip"));
            mBalanceTip.setText(adjustTextFont(String.format(rawDesc, StringUtils.fen2Yuan(mPayPrice.balanceTotalAmount), StringUtils.fen2Yuan(mPayPrice.balanceAmount))));
            mBalanceTip.setOnClickListener(this);
            mBalanceTip.setTag(new ViewEnabledSeledTag(mPayPrice.balanceIsEnable, mPayment.balanceSelected));
            updateCheckBox(mBalanceTip);
        }
        
        /**
         * The card list is disabled when easyPrice is empty or zero, that is when balance and
         * score cover the whole amount, and the easy tip becomes its toast. With the list enabled
         * but no cards, confirm is disabled. After a successful calculation the rows are resynced
         * to mPayment.
         */
        private void initBankCardList() {
            boolean enableConfirm = true;
            if (Utils.isEmptyNumeric(mPayPrice.easyPrice)) {
                mBankCardItemManager.enableBankCardList(false, mPayPrice.easyTip);
                mNewCard.setTextColor(ResUtils.getColor(mContext, "bd_wallet_pwdpay_light_gray"));
                
            } else {
                mBankCardItemManager.enableBankCardList(true, null);
                mNewCard.setTextColor(ResUtils.getColor(mContext, "ebpay_blue"));
                // Confirm would otherwise commit a card payment with no card to use.
                if (mBondCards == null || mBondCards.length == 0) enableConfirm = false;
                
            }
            
            if (mTempPayment != null) {
                mTempPayment = null;
                mBankCardItemManager.updateBankCardActivity(mPayment.bankCardSelectedIdx, mPayment.channelActivityDesc);
            }
            enableConfirmButton(enableConfirm);
        }
        
        private void initScore() {
            String rawDesc = ResUtils.getString(mContext, "ebpay_pwdpay_score_pre");
            mScoreTip = (TextView) findViewById(ResUtils.id(mContext, "score_tip"));
            mScoreTip.setOnClickListener(this);
            mScoreTip.setText(adjustTextFont(String.format(rawDesc, Utils.getDisplayNumber(mPayPrice.scoreTotalAmount), StringUtils.fen2Yuan(mPayPrice.scoreTransFen), Utils.getDisplayNumber(mPayPrice.scoreAmount))));
            
            mScoreTip.setTag(new ViewEnabledSeledTag(mPayPrice.scoreIsEnable, mPayment.scoreSelected));
            updateCheckBox(mScoreTip);
        }
        
        /**
         * The card manager must exist before displayCountPayAmountResult, which calls into it from
         * initBankCardList.
         */
        private void initViews() {
            mBankCardListLayout = (LinearLayout) findViewById(ResUtils.id(mContext, "bankcard_layout"));
            mBankCardItemManager = new BankCardItemManager(mBankCardListLayout, mPayment.bankCardSelectedIdx, mPayment.channelActivityDesc, this);
            mBankCardItemManager.addItems(mBondCards);
            mConfirmLayout = (LinearLayout)findViewById(ResUtils.id(mContext, "confirm_layout"));
            mConfirmLayout.setOnClickListener(this);
            mConfirm = (Button)findViewById(ResUtils.id(mContext, "confirm"));
            mNewCard = (TextView)findViewById(ResUtils.id(mContext, "new_card"));
            mNewCard.setOnClickListener(this);
            if (Utils.isMaximumBondCards()) {
            	mNewCard.setVisibility(View.GONE);
            }
            displayCountPayAmountResult();
        }
        
        // 参数为 null 表示该项保持不变
        private void triggerCountPayment(Boolean balanceSelect, Boolean scoreSelect, Integer bankCardSelect) {
            mTempPayment = mPayment.clone();
            if (balanceSelect != null) {
                mTempPayment.balanceSelected = balanceSelect;
                if (balanceSelect) {
                    mPayRequest.setmBalancePayAmount(mPayPrice.balanceAmount);
                } else {
                    mPayRequest.setmBalancePayAmount(null);
                }
            }
            if (scoreSelect != null) {
                mTempPayment.scoreSelected = scoreSelect;
                if (scoreSelect) {
                    mPayRequest.setmScorePayAmount(mPayPrice.scoreAmount);
                } else {
                    mPayRequest.setmScorePayAmount(null);
                }
            }
            if (bankCardSelect != null) {
                mTempPayment.bankCardSelectedIdx = bankCardSelect;
            }
            mListener.onCountPayAmount(mTempPayment.balanceSelected, mTempPayment.scoreSelected, mTempPayment.bankCardSelectedIdx, this);
        }
        
        /**
         * A disabled option is greyed with the disabled icon whatever its selected flag; the icon
         * goes on the right side, as it is passed in the third position.
         */
        private void updateCheckBox(TextView tipView) {
            int drawableLeft;
            ViewEnabledSeledTag tag = (ViewEnabledSeledTag) tipView.getTag();
            if (!tag.enabled) {
                tipView.setTextColor(ResUtils.getColor(mContext, "bd_wallet_pwdpay_light_gray"));
                drawableLeft = ResUtils.drawable(mContext, "ebpay_pwdpay_check_disable");
            } else {
                tipView.setTextColor(ResUtils.getColor(mContext, "bd_wallet_dialog_contenttext"));                
                if (tag.selected) {
                    drawableLeft = ResUtils.drawable(mContext, "ebpay_pwdpay_check_sel");
                } else {
                    drawableLeft = ResUtils.drawable(mContext, "ebpay_pwdpay_check_bg");
                }
            }
            
            tipView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableLeft, 0);
        }

        @Override
        public boolean onBankCardItemClick(int idx) {
            // A card click only changes the pending copy; the visible radio moves after onDone and
            // initBankCardList.
            triggerCountPayment(null, null, idx);
            return true;
        }

        @Override
        public void onClick(View v) {
            if (v == mBalanceTip) {
                // A disabled option toasts its tip instead of toggling.
                if (v == mBalanceTip && !mPayPrice.balanceIsEnable) {
                    Utils.toastIfNotEmpty(mContext, mPayPrice.balanceTip);
                } else {
                    triggerCountPayment(!mPayment.balanceSelected, null, null);
                }
            } else if (v == mScoreTip) {
                if (v == mScoreTip && !mPayPrice.scoreIsEnable) {
                    Utils.toastIfNotEmpty(mContext, mPayPrice.scoreTip);
                } else {
                    triggerCountPayment(null, !mPayment.scoreSelected, null);
                }
            } else if (v == mConfirmLayout) {
                if (mConfirm.isEnabled()) {
                    // With the card list disabled the choice becomes balance only, and the channel
                    // discount is cleared so no card discount is committed.
                    if(!mBankCardItemManager.getBankCardListEnabled()){
                    	mPayment.bankCardSelectedIdx = Payment.NOT_SELECTED;
            			mPayment.channelActivityDesc = null;
            			mPayment.channelActivityIds = null; 
                    }
                	mListener.onResult(mPayment, mPayPrice);
                } else {
                    Utils.toastIfNotEmpty(mContext, mPayPrice.easyTip);
                }
                
            } else if (v == mNewCard) {
                // Adding a card is allowed only when part of the amount is left for a card.
                if (mBankCardItemManager.getBankCardListEnabled()) {
                    mListener.onNewCard(mPayment, mPayPrice);
                } else {
                    Utils.toastIfNotEmpty(mContext, mPayPrice.easyTip);
                }
                
            }
        }
        
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The dialog cannot be cancelled, so it closes only through onResult.
            setCancelable(false);
            setCanceledOnTouchOutside(false);
            setContentView(ResUtils.layout(mContext, "ebpay_pwdpay_payment_select"));
            initViews();
        }

        @Override
        public void onDone(int status, PayRequest.PayPrice payPrice, String channelActivityIds, String channelActivityDesc) {
            // A failed calculation, or one with nothing pending, drops the pending copy and
            // redraws the last accepted state.
            if (mTempPayment == null || status != OnCountPayAmountListener.SUCCESS) {
                mTempPayment = null;
            } else {
                mPayPrice = payPrice;
                mTempPayment.channelActivityDesc = channelActivityDesc;
                mTempPayment.channelActivityIds = channelActivityIds;
                
                // A balance that the new calculation disables cannot stay selected.
                if (!mPayPrice.balanceIsEnable) {
                    mTempPayment.balanceSelected = false;
                }
                // mTempPayment stays non-null until initBankCardList, which uses it as the signal
                // to resync the card rows.
                mPayment = mTempPayment.clone();                
            }
            
            displayCountPayAmountResult();
        }
    }
    
    static class Utils {
        private final static int MAX_BANK_CARD_COUNT = 5;
        
        private Utils(){}
    	
        /**
         * Builds "<bank> <credit or debit label> ****<last four>", using credit when card_type is
         * 1. For account_no "6222021234" the tail is "****1234"; three digits or fewer such as
         * "12" give "****12", and an empty number leaves only the trailing space.
         */
        public static String getCardDesc(Context context, CardData.BondCard card) {
            String cardType = card.card_type == 1 ? 
                     card.bank_name + " " + ResUtils.getString(context, "wallet_base_mode_credit") : card.bank_name + " " + ResUtils.getString(context, "wallet_base_mode_debit");
            
            String accountNo = TextUtils.isEmpty(card.account_no) ? "" :
                        "****" + (card.account_no.length() > 3 ? card.account_no.substring(card.account_no.length() - 4) : card.account_no);
            return cardType + " " + accountNo;
        }
        
        /**
         * Returns the first card whose isCompled() is true, 0 when none is, and NOT_SELECTED for a
         * null or empty array. Example: [incomplete, complete, complete] gives 1; three incomplete
         * cards end the loop at 3, equal to the length, so 0.
         */
        public static int getDefaultBankCardIdx(CardData.BondCard[] cards) {
            int index;
            if (cards == null || cards.length == 0) {
                index = Payment.NOT_SELECTED;
            } else {
                index = 0;
                for (CardData.BondCard bondCard : cards) {
                    if (bondCard.isCompled()) {
                        break;
                    }
                    index++;
                }
                if (index == cards.length) {
                    index = 0;
                }
            }
            
            return index;
            
        }
        
        /**
         * Empty or null shows as "0" in the score text.
         */
        public static String getDisplayNumber(String numberStr) {
            return TextUtils.isEmpty(numberStr) ? "0" : numberStr;
        }
        
        /**
         * True when any card has a non-null channel_activity_id; a null array gives false.
         */
        public static boolean hasChannelActivities(CardData.BondCard[] cards) {
            boolean has = false;
            if (cards != null)
                for (CardData.BondCard card : cards) {
                    if (card.channel_activity_id != null) {
                        has = true;
                        break;
                    }
                }
            
            return has;
        }
        
        /**
         * compareTo ignores scale, so "0", "0.00" and "" all count as empty while "0.01" does not;
         * text that is not a number makes the BigDecimal constructor throw NumberFormatException.
         */
        public static boolean isEmptyNumeric(String str) {
            if (TextUtils.isEmpty(str)) {
                return true;
            } else {
                BigDecimal bd = new BigDecimal(str);
                if (bd.compareTo(BigDecimal.ZERO) == 0) {
                    return true;
                }
            }
            return false;
        }
        
        /**
         * Counts all bond cards in the cached pay response, not the debit-filtered mBondCards;
         * five or more count as the maximum. It expects getPayResponse() to be non-null.
         */
        public static boolean isMaximumBondCards() {
        	CardData.BondCard[] cards = PayDataCache.getInstance().getPayResponse().getBondCards();
        	if (cards == null || cards.length < MAX_BANK_CARD_COUNT) {
        		return false;
        	}
        	return true;
        }
        
        /**
         * Empty or null text shows no toast.
         */
        public static void toastIfNotEmpty(Context context, CharSequence text) {
            if (!TextUtils.isEmpty(text)) {
                GlobalUtils.toast(context, text);
            }
        }
    }
}
