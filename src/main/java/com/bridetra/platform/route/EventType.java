/*
 * Events passed between pages and the data side: navigation targets, load requests, a success
 * event, and four failure kinds for network, login, timeout and other errors.
 */
package com.bridetra.platform.route;

/**
 * 页面与数据之间的事件
 */
public enum EventType {
    ET_LoginFailed, ET_NeedLogin,
    ET_GOLoginView, ET_GoBaiDuLoginView, ET_GOFindHint, ET_GoUserRegistUI,
    ET_LoadCustomerData, ET_LoadGiftsData, ET_LoadActivityData,
    ET_GOBDRegister, ET_GOBDForgetPsw, ET_GOBDFixPsw, ET_GO91ForgetPsw, ET_GOBindPhone, ET_GOBDUpgrade,
    ET_GOBd91FixPsw, ET_GOExtendview,
    /** 数据加载成功 */
    ET_LoginSucess,
    ET_LoadFailedByNetwork, ET_LoadFailedByNeedLogin, ET_LoadFailedByTimeOut, ET_LoadFailedByOther
}
