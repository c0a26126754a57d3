/*
 * Turns SDK navigation events into view switches on the Platform singleton's view controller, and
 * starts data loaders with itself as their callback. openDeskTool records which desk tool is open,
 * and that value alone decides whether onResult forwards a loader result. A result is forwarded
 * only while the recorded tool is 4001, 6001 or 9001, where its message code is mapped to a load
 * event dispatched back through the view controller. init reports completion at once.
 */
package com.bridetra.platform.loaders;

import android.content.Context;

import com.bridetra.platform.IDKSDKCallBack;
import com.bridetra.platform.InitCallback;
import com.bridetra.platform.Platform;
import com.bridetra.platform.controller.SdkController;
import com.bridetra.platform.net.HttpManager;
import com.bridetra.platform.route.EventType;
import com.bridetra.platform.route.ViewType;

/**
 * ViewRouter 实现类
 */
public class ViewRouter implements SdkController, LoadCallback {

    /**
     * Starts at 0, so onResult dispatches nothing until openDeskTool has set one of the three tool
     * numbers it checks.
     */
    private int currentTool = 0;// 当前打开的工具编号

    /**
     * Each of these fields holds only the loader from the latest matching event, because every
     * load event creates a new instance and overwrites the field.
     */
    private GiftsLoader giftsLoader;
    private ActInfoLoader actInfoLoader;
    private CustomerQuestionLoader questionLoader;

    /**
     * Navigation events show a view, and load events start a loader whose result comes back
     * through onResult with the same requestTag as requestId.
     */
    public void handleEvent(ViewType dest, EventType event, Object object,
                            int requestTag) {
        switch (event) {
            // 跳转登陆页面
            case ET_GOLoginView:
                // The stack is cleared before the login view is shown. ET_GoBaiDuLoginView shows
                // the same view without clearing it, and passes object on instead of null.
                Platform.getInstance().getViewController().getViewStack().clear();
                Platform.getInstance().getViewController().showView(ViewType.VT_BDUserLoginView, null);
                break;

            case ET_GoBaiDuLoginView:
                Platform.getInstance().getViewController().showView(ViewType.VT_BDUserLoginView, object);
                break;

            // 跳转找回密码页面
            case ET_GOFindHint:
                Platform.getInstance().getViewController().showView(ViewType.VT_UserFindPsdHintView, object);
                break;

            // 跳转注册页面
            case ET_GoUserRegistUI:
                Platform.getInstance().getViewController().showView(ViewType.VT_UserRegistView, null);
                break;

            case ET_LoadCustomerData:
                // 加载客服常见问题数据
                questionLoader = new CustomerQuestionLoader();
                questionLoader.load(this, requestTag);
                break;

            case ET_LoadGiftsData:
                // 加载礼品包数据
                giftsLoader = new GiftsLoader();
                giftsLoader.load(this, requestTag);
                break;

            case ET_LoadActivityData:
                // 加载活动数据
                actInfoLoader = new ActInfoLoader();
                // The activity loader also takes object, so for this event object must be an
                // Integer (or null), or the cast throws ClassCastException.
                actInfoLoader.load(this, (Integer) object, requestTag);
                break;

            case ET_GOBDRegister:
                Platform.getInstance().getViewController().showView(ViewType.VT_BDUserRegisterView, null);
                break;

            case ET_GOBDForgetPsw:
                // 忘记密码
                Platform.getInstance().getViewController().showView(ViewType.VT_BDForgetPswView, null);
                break;

            case ET_GOBDFixPsw:
                // 修改密码
                Platform.getInstance().getViewController().showView(ViewType.VT_BDFixPswView, null);
                break;

            case ET_GO91ForgetPsw:
                // 91忘记密码
                Platform.getInstance().getViewController().showView(ViewType.VT_BD91ForgetPsw, null);
                break;

            case ET_GOBindPhone:
                // 绑定手机号
                Platform.getInstance().getViewController().showView(ViewType.VT_BDBindPhoneView, null);
                break;

            case ET_GOBDUpgrade:
                // 账户升级
                Platform.getInstance().getViewController().showView(ViewType.VT_BDUpgradeView, null);
                break;

            case ET_GOBd91FixPsw:
                Platform.getInstance().getViewController().showView(ViewType.VT_BD91FIXPSW, null);
                break;

            case ET_GOExtendview:
                // 扩展
                Platform.getInstance().getViewController().showView(ViewType.VT_BDExtendView, null);
                break;

            // Any other event, including those the switch does not name, changes nothing.
            default:
                break;
        }
    }

    /**
     * Any number passed in is stored as currentTool, even when no branch below matches and no view
     * is opened.
     */
    public void openDeskTool(int toolNum, IDKSDKCallBack callBack) {
        currentTool = toolNum;

        // Each recognised number opens exactly one desk-tool view with no argument. An unknown
        // number such as 2001 leaves the screen as it was.
        if (toolNum == 3001) {
            // 论坛
            Platform.getInstance().getViewController().showView(ViewType.VT_DeskToolsZQView, null);
        } else if (toolNum == 4001) {
            // 客服
            Platform.getInstance().getViewController().showView(ViewType.VT_DeskToolsCSView, null);
        } else if (toolNum == 5001) {
            // 账户信息
            Platform.getInstance().getViewController().showView(ViewType.VT_DeskToolsAccountView, null);
        } else if (toolNum == 6001) {
            // 礼包信息
            Platform.getInstance().getViewController().showView(ViewType.VT_DeskToolsGiftsView, null);
        } else if (toolNum == 9001) {
            // 活动信息
            Platform.getInstance().getViewController().showView(ViewType.VT_DeskToolsActView, null);
        } else if (toolNum == 7001) {
            // 消息信息
            Platform.getInstance().getViewController().showView(ViewType.VT_DeskToolsMessageView, null);
        } else if (toolNum == 8001) {
            // The code does not label this branch, so only the view type says what it opens.
            Platform.getInstance().getViewController().showView(ViewType.VT_BDTYEPLAYERVIEW, null);
        } else if (toolNum == 10001) {
            // 游戏工具条
            Platform.getInstance().getViewController().showView(ViewType.VT_FloatView, null);
        }
    }

    @Override
    public void onResult(int messageCode, int requestId, Object Content) {
        // The three blocks map codes the same way. Since currentTool holds one value, at most one
        // block runs per call. Example: after openDeskTool(6001), a result with messageCode 1004
        // dispatches ET_LoadFailedByNeedLogin with the same Content and requestId. Results are
        // matched to the open tool, not to the loader that produced them.
        if (currentTool == 4001) {
            switch (messageCode) {
                case HttpManager.ERROR_NETWORK:
                    Platform.getInstance().getViewController().dispatchEvent(EventType.ET_LoadFailedByNetwork, Content, requestId);
                    break;

                // 1004 is compared as a bare number, while the network and timeout codes come from
                // HttpManager constants.
                case 1004:
                    Platform.getInstance().getViewController().dispatchEvent(EventType.ET_LoadFailedByNeedLogin, Content, requestId);
                    break;

                case HttpManager.ERROR_TIME_OUT:
                    Platform.getInstance().getViewController().dispatchEvent(EventType.ET_LoadFailedByTimeOut, Content, requestId);
                    break;

                // A code of 0 is forwarded as ET_LoginSucess, and Content is passed through
                // unchanged for the view to read.
                case 0:
                    Platform.getInstance().getViewController().dispatchEvent(EventType.ET_LoginSucess, Content, requestId);
                    break;

                // Any code not listed above, including every other non-zero code, is reported as
                // ET_LoadFailedByOther.
                default:
                    Platform.getInstance().getViewController().dispatchEvent(EventType.ET_LoadFailedByOther, Content, requestId);
                    break;
            }
        }

        if (currentTool == 6001) {
            switch (messageCode) {
                case HttpManager.ERROR_NETWORK:
                    Platform.getInstance().getViewController().dispatchEvent(EventType.ET_LoadFailedByNetwork, Content, requestId);
                    break;

                case 1004:
                    Platform.getInstance().getViewController().dispatchEvent(EventType.ET_LoadFailedByNeedLogin, Content, requestId);
                    break;

                case HttpManager.ERROR_TIME_OUT:
                    Platform.getInstance().getViewController().dispatchEvent(EventType.ET_LoadFailedByTimeOut, Content, requestId);
                    break;

                case 0:
                    Platform.getInstance().getViewController().dispatchEvent(EventType.ET_LoginSucess, Content, requestId);
                    break;

                default:
                    Platform.getInstance().getViewController().dispatchEvent(EventType.ET_LoadFailedByOther, Content, requestId);
                    break;
            }
        }

        if (currentTool == 9001) {
            switch (messageCode) {
                case HttpManager.ERROR_NETWORK:
                    Platform.getInstance().getViewController().dispatchEvent(EventType.ET_LoadFailedByNetwork, Content, requestId);
                    break;

                case 1004:
                    Platform.getInstance().getViewController().dispatchEvent(EventType.ET_LoadFailedByNeedLogin, Content, requestId);
                    break;

                case HttpManager.ERROR_TIME_OUT:
                    Platform.getInstance().getViewController().dispatchEvent(EventType.ET_LoadFailedByTimeOut, Content, requestId);
                    break;

                case 0:
                    Platform.getInstance().getViewController().dispatchEvent(EventType.ET_LoginSucess, Content, requestId);
                    break;

                default:
                    Platform.getInstance().getViewController().dispatchEvent(EventType.ET_LoadFailedByOther, Content, requestId);
                    break;
            }
        }

    }

    @Override
    public void init(Context context, InitCallback callback) {
        // 初始化完毕
        callback.onInitFinished(1);
    }

}
