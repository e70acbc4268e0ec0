/*
 * Gathers the app's fixed values in one place: module and menu ids, message type names, storage
 * key names, database and table names, request parameter names, screen tags, response state codes
 * and network type ints. Every member is a public static final String or int, so the class keeps
 * no state and needs no call order; other code reads the values straight from the class. Many
 * values repeat under different names, such as "112", "113", "115", "116" and "17", so code that
 * compares by value cannot tell which name was used.
 */
package com.dranoria.app.commons;

/**
 * Each field is a compile-time constant, so Java copies its value into every class that reads it;
 * after changing a value, rebuild all classes that use it or they keep the old one.
 */
public class Constants {

    /**
     * Module ids are digit strings, not ints, so compare them with equals; "0115" or 115 would not
     * match "115".
     */
    public static final String ZHANHUI_MODULE = "115";
    public static final String YOUHUI_MODULE = "113";
    public static final String BAOYANG_MODULE = "140";
    public static final String XICHE_MODULE = "141";
    public static final String NIANJIANDAIBAN_MODULE = "142";
    public static final String WEIZHANGDAIBAN_MODULE = "143";
    public static final String CHEXIAN_MODULE = "144";
    public static final String PINCHE_MODULE = "145";
    public static final String XUECHE_MODULE = "146";
    public static final String JIUYUAN_MODULE = "139";
    public static final String CHADAI_MODULE = "148";
    public static final String DAIJHIA_MODULE = "149";

    //SP
    public static final String SP_USERINFO = "sp_userinfo";
    /**
     * USERINFO and SP_USERINFO are different strings, so a value written under one key is not
     * found under the other.
     */
    public static final String USERINFO = "userinfo";
    public static final String SP_DB = "sp_db";
    public static final String SP_Address = "sp_address";
    public static final String SOURCE = "android";
    // 保险单
    public static final String TYPE_ORDER = "2";
    // 货款单
    public static final String TYPE_ANNOUNCE = "3";
    // 支付信息
    public static final String SP_PAYINFO = "sp_payinfo";

    /**
     * Message types are matched by exact, case-sensitive string, so a new type needs a value that
     * no other MSG_TYPE constant already uses.
     */
    public static final String MSG_TYPE_MESSAGE_INFO = "message"; // 聊天
    public static final String MSG_TYPE_AUTOLEFT_INFO = "autolife"; // 属性
    public static final String MSG_TYPE_HELP_INFO = "notice_help";// 发布求救订单信息
    public static final String MSG_TYPE_ORDER_INFO = "order"; // 车险
    public static final String MSG_TYPE_ANNOUNCE_INFO = "announce"; // 贷款
    public static final String MSG_TYPE_MALL_INFO = "mall"; // 获得商品详情
    public static final String MSG_TYPE_GOODS_ORDER_INFO = "notice_mall_order";// 商品订单详情
    /**
     * MSG_TYPE_MALL_HELP has the same value "help" as TAG_HELP, so a check on the string alone
     * matches both.
     */
    public static final String MSG_TYPE_MALL_HELP = "help";
    public static final String MSG_TYPE_NOTICE_INFO = "notice"; // 交易中心
    public static final String MSG_TYPE_GROB_ORDER = "grab"; // 抢单
    public static final String MSG_TYPE_GOODS_ORDER_COMPLAINT = "notice_order_complaint"; //投诉
    public static final String MSG_TYPE_XUNPAY_ORDER = "notice_xunpay_order";//我要寻的，他人确认支付

    // SP
    public static final String SP_PROPERTY = "sp_property";
    public static final String SP_LOCATION = "sp_location";
    public static final String SP_CITY = "sp_city";
    public static final String SP_INDEX = "sp_index";
    // CACHE
    public static final String HOME_INDEX = "home_index";

    //信息中心menu
    public static final String INFO_NEW_CAR = "166";
    public static final String INFO_FIX_CAR = "167";
    public static final String INFO_TRY_DRIVE = "168";
    public static final String INFO_USE_CAR = "169";
    public static final String INFO_MYSELF = "170";
    public static final String INFO_JIAOTONG = "171";
    //交易中心menu
    public static final String INFO_ZHAOSHANG = "174";
    public static final String INFO_ZHANHUI = "175";
    public static final String INFO_TALK = "176";
    public static final String INFO_CAR_BUSYNESS = "177";
    public static final String INFO_BUY = "178";
    //技术中心menu
    public static final String INFO_PEOPLE = "179";
    public static final String INFO_JISHU = "180";
    public static final String INFO_QI_NEWS = "181";
    public static final String INFO_SHEBEI = "182";
    public static final String INFO_SHUJU = "183";

    //配置文件
    public static final String IS_LOCATION = "isLocation";
    public static final String SP_ISREAD = "sp_isread";
    public static final String CITY_IS_UPDATE = "city_is_update";
    public static final String CITY_IS_UPDATE_EN = "city_is_update_en";
    public static final String CITY_IS_UPDATE_PERSON = "city_is_update_person";
    public static final String IS_REMEMBER = "is_remember";
    public static final String REMEMBER = "sp_remember";
    public static final String IS_MESSAGE = "ismessage";
    public static final String IS_FIRST_LOCATION = "isFirstLoc";
    public static final String CITY_ID = "city_id";
    public static final String CITY_NAME = "city_name";
    public static final String DB_NAME = "cyb_db";
    public static final String DB_MESSAGE = "db_message";
    public static final String DB_MESSAGE_NEW = "db_message_new";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    /**
     * EN_LOC_LON holds "en_loc_long", whose spelling differs from its name; retyping the name as a
     * string would read the wrong key.
     */
    public static final String EN_LOC_LAT = "en_loc_lat";
    public static final String EN_LOC_LON = "en_loc_long";
    public static final String LOC_CITY = "loc_city";
    public static final String LOC_ADDR = "loc_addr";
    public static final String LOC_CITY_ID = "loc_city_id";
    public static final String LOC_CITY_NAME = "loc_city_name";
    public static final String PASSWORD = "password";
    public static final String ADDRESS = "address";
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String MCH_ID = "YOUR_MCH_ID";
    public static final String App_SECRET = "YOUR_APP_SECRET";
    public static final String API_KEY = "YOUR_API_KEY";
    public static final String _PRIVKEY = "YOUR_PRIVATE_KEY";
    public static final String PUBLIC_KEY = "YOUR_PUBLIC_KEY";
    public static final String SECRET_KEY = "YOUR_SECRET_KEY"; // 实际使用中，此向量需要保密
    public static final String BOOLEN_MESSAGE = "";
    public static final String OUT_TRADE_NO = "out_trade_no";

    //菜单页
    public static final int MENU_INFO_ID = 0;
    public static final int MENU_PUBLISH_ID = 1;
    public static final int MENU_ACCOUNT_ID = 2;


    public static final String MENU_INFO_TAG = "info";
    /**
     * MENU_PUBLISH_TAG and TAG_PUBLISH are both "publish", so either name finds the same tag.
     */
    public static final String MENU_PUBLISH_TAG = "publish";
    public static final String MENU_ACCOUNT_TAG = "account";

    //App更新(SP)
    public static final String SP_APP_UPDATE = "sp_app_update";

    //TableName
    public static final String TB_CITY = "xd_city";
    public static final String TB_AREA = "lz_xd_area_copy";
    public static final String TB_AUTO = "xd_auto_property";
    public static final String TB_ACCESSORY = "xd_accessory_property";
    public static final String TB_EQUIPMENT = "xd_equipment_property";
    public static final String TB_THING = "xd_things_property";

    //Property
    public static final String PROP_ACCESSORY = "prop_accessory";
    public static final String PROP_AUTO = "prop_auto";
    public static final String PROP_EQUIPMENT = "prop_equipment";
    public static final String PROP_THINGS = "prop_things";


    //Module
    public static final String SERVICE_MODULE = "112";
    public static final String WUFU_MODULE = "112";
    public static final String USE_MODULE = "13";
    public static final String PROMOTE_MODULE = "113";
    public static final String SPEAD_MODULE = "115";
    public static final String DONGTAI_MODULE = "116";
    public static final String PURCHASE_MODULE = "8";
    public static final String COOPERATION_MODULE = "11";

    // access_token
    public static final String ACCESSTOKEN = "accesstoken";
    public static final String UPLOADTOKEN = "uploadtoken";

    /**
     * SP_ACCESSTOKEN and SP_ACCESS_TOKEN differ only by an underscore, so a value stored under one
     * is not read back under the other.
     */
    public static final String SP_ACCESSTOKEN = "sp_accesstoken";
    public static final String SP_ACCESS_TOKEN = "sp_access_token";

    public static final String UPLOAD_ACCESSTOKEN = "upload_accesstoken";

    //Params
    public static final String PARAM_ORDER_FROM = "order_from";
    public static final String PARAM_DINGDAN_FROM = "dingdan_from";
    public static final String FROM_DB_DETAIL = "duobaodetail";
    public static final String PARAM_PERSONCENTER_FROM = "personCenter_from";
    public static final String PARAM_MESSAGE_FROM = "message_from";
    public static final String PARAM_HOME_FROM = "home_from";
    public static final String PARAM_PUBLISH_FROM = "publish_from";
    public static final String PARAM_INFO_ID = "infoId";
    public static final String PARAM_INFO_TIME = "infoTime";
    public static final String PARAM_INFO_TITLE = "infoTitle";
    public static final String PARAM_STATE = "state";
    public static final String PARAM_TITLE = "title";
    public static final String PARAM_CATID = "catid";
    public static final String PARAM_FROM = "from";
    public static final String PARAM_MODULEID = "moduleid";
    public static final String PARAM_ITEMID = "itemid";
    public static final String PARAM_CATNAME = "catname";
    public static final String PARAM_MODULENAME = "modulename";
    public static final String PARAM_COMPANY = "company";
    public static final String PARAM_COMPANY_CATNAME = "companyCatname";
    public static final String PARAM_COMPANY_MOBILE = "companyMobile";
    public static final String PARAM_COMPANY_USERID = "companyUserid";

    public static final String TAG_HOME = "home";
    public static final String TAG_MY = "my";
    public static final String TAG_PUBLISH = "publish";
    public static final String TAG_TRADE = "trade";
    public static final String TAG_EHOME = "ehome";
    public static final String TAG_PHOME = "phome";
    public static final String TAG_HELP = "help";

    /**
     * STATE_SUCCESS is five zeros while SUCCESS_CODE is two, so a response checked against one
     * will not match the other.
     */
    public static final String STATE_SUCCESS = "00000";
    public static final String STATE_DATA_NULL = "-10000";

    public static final String PRE_PAYID = "pre_payid";

    //推广

    public static final String PROMOTION_MODULE_ID = "113";
    public static final String PROMOTION = "优惠促销";

    //二手车
    public static final String USEDCAR_MODULE_ID = "17";
    public static final String USECAR_MODULE = "17";


    //二手
    public static final String ERSHOU_MODULE = "18";
    public static final String ERSHOU_MODULE_ID = "18";

    //采购模块
    public static final String PURCHASE_MODULE_ID = "8";
    //服务
    public static final String SERVICE_MODULE_ID = "112";
    //动态
    public static final String DYNAMIC_MODULE = "116";
    public static final String DYNAMIC_MODULE_ID = "116";
    //推广
    public static final String SPREAD_MODULE_ID = "115";
    //发布类(需求)
    public static final String DEMAND_MODULE_ID = "15";
    public static final String DEMAND_MODULE = "15";
    //合作
    public static final String COOPERATION_MODULE_ID = "11";
    //卖
    public static final String SELL_MODULE_ID = "16";
    public static final String SELL_MODULE = "16";
    //二手车
    public static final String ERSHOUCHE_MODULE = "17";


    public static final String SUCCESS_CODE = "00";

    /**
     * The network types are the distinct ints 0 to 2; since an int field starts at 0, an unset
     * value compares equal to NO_NETWORK.
     */
    public static final int NO_NETWORK = 0;
    public static final int WIFI = 1;
    public static final int MOBILE = 2;
}
