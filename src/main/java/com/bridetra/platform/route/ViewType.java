/*
 * Page kinds, each with a fixed numeric id that travels in intents and is mapped back by fromId.
 */
package com.bridetra.platform.route;

/**
 * 页面类型; 账户页 101..199, 工具页 301..399 的事件交给 ViewRouter
 */
public enum ViewType {
    VT_BDUserLoginView(101), VT_UserFindPsdHintView(102), VT_UserRegistView(103), VT_BDUserRegisterView(104),
    VT_BDForgetPswView(105), VT_BDFixPswView(106), VT_BD91ForgetPsw(107), VT_BDBindPhoneView(108),
    VT_BDUpgradeView(109), VT_BD91FIXPSW(110), VT_BDExtendView(111),
    VT_DeskToolsZQView(301), VT_DeskToolsCSView(302), VT_DeskToolsAccountView(303), VT_DeskToolsGiftsView(304),
    VT_DeskToolsActView(305), VT_DeskToolsMessageView(306), VT_BDTYEPLAYERVIEW(307),
    VT_FloatView(501);

    /**
     * Ids must stay unique, since fromId returns the first match.
     */
    private final int id;

    ViewType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Linear search over all constants; an id with no match returns null, for example the default
     * 0 from a missing intent extra.
     */
    public static ViewType fromId(int id) {
        for (ViewType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return null;
    }
}
