/*
 * Defines the client's server endpoint addresses as public static final String constants, so each
 * request target is written down once. Most values append a path to URL_API_HOST, which joins
 * HTTP, HOST and APP. Changing any of those three moves every endpoint built from it together.
 * Some values, such as the image upload, the terms and help pages and a few account endpoints, are
 * full literal addresses. Those do not follow a change to HOST or APP and must be edited by hand.
 * The class holds no state beyond these constants, so no instance is needed to read them.
 */
package com.dranoria.app.commons;

public class NEWURLs {

    /**
     * Scheme prefix that already includes both slashes, so HOST is appended directly with no
     * separator.
     */
    public static final String HTTP = "http://";
    /**
     * Bare host name with no scheme and no trailing slash; APP supplies the slash that separates
     * it from the path.
     */
    public static final String HOST = "api.partsmall.example";
    /**
     * Starts and ends with a slash so that a path like account/login can be appended to
     * URL_API_HOST with no separator of its own, giving a result ending in /api/account/login.
     */
    public static final String APP = "/api/";
    public static final String URL_SPLITTER = "/";
    /**
     * Base for most endpoints: HTTP, then HOST, then APP, so it ends in /api/. Every path appended
     * below therefore omits a leading slash, since adding one would produce a double slash.
     */
    public static final String URL_API_HOST = HTTP + HOST + APP;

    /**
     * ********上传图片********************
     */
    // 上传图片
    public static final String UPLOAD_IMAGE = "http://img2.partsmall.example/upload_image";
    /**
     * Unlike UPLOAD_IMAGE above, which names a separate image host literally, this is built from
     * URL_API_HOST and follows any change to HOST.
     */
    public static final String VIEW_CONTACT = URL_API_HOST + "mod/view_contact"; // 查看联系方式

    /**
     * ******获取客户端配置信息***********
     */
    public static final String INIT = URL_API_HOST + "init";

    /**
     * ****版本更新******
     */
    public static final String CHECK_VERSION = URL_API_HOST + "version";

    /**
     * ****D的消息**********
     */
    public static final String NOTICE = URL_API_HOST + "notice";
    // 加载更多公告列表
    public static final String AUTO_LISE = URL_API_HOST + "notice/auto_life";
    // 公告
    public static final String ANNOUNCE = URL_API_HOST + "notice/announce";

    /**
     * **********地图相关**********************
     */
    public static final String POSITION = URL_API_HOST + "position";
    /**
     * CITY, CITY_PROVINCE, SUB_AREA and AREA_DATA sit directly under the API base with no group
     * segment, unlike the account/ and mod/ groups.
     */
    public static final String CITY = URL_API_HOST + "city";
    // 所有城市，不分省
    public static final String CITY_PROVINCE = URL_API_HOST + "city_province";
    // 城市下的区域
    public static final String SUB_AREA = URL_API_HOST + "sub_area";
    // 区域数据
    public static final String AREA_DATA = URL_API_HOST + "area_data";

    /**
     * ****用户相关****************
     */
    // 用户登录
    public static final String LOGIN = URL_API_HOST + "account/login";
    // 用户注册
    public static final String REGISTER = URL_API_HOST + "account/register";
    // 注册协议
    public static final String REGIST_TERMS = "http://api.partsmall.example/m/extend/serve";
    // 增值使用协议
    public static final String UPDATE_TERMS = "http://api.partsmall.example/m/webpage/business_protocol";
    // 使用帮助
    public static final String APP_HELP = "http://api.partsmall.example/m/extend/help";
    // 支付条款
    public static final String PAY_TERMS = "http://api.partsmall.example/m/extend/order";

    // 用户信息
    public static final String USERINFO = URL_API_HOST + "account/userinfo";
    // 更新lat,lng,city
    public static final String LNG_LAT_CITY = URL_API_HOST + "lng_lat_city";
    // 用户信息
    public static final String INFO = URL_API_HOST + "account/info";
    // 推送token
    public static final String UMENG_TOKEN = URL_API_HOST + "umeng_token";
    // 保存头像
    public static final String SAVE_HEADERPIC = URL_API_HOST + "account/avatar";
    // 充值
    public static final String CHARGE = URL_API_HOST + "account/charge";
    // 金额日志
    public static final String MONEY_LOG = URL_API_HOST + "account/money_log";
    // 支付日志
    public static final String PAY_LOG = URL_API_HOST + "account/pay_log";
    // 我的收藏
    public static final String COLLECTION = URL_API_HOST + "account/collection";
    // 我的锁定日志
    public static final String LOCK_LOG = URL_API_HOST + "account/lock_log";
    // 优惠券日志
    public static final String COUPON_LOG = URL_API_HOST + "account/coupon_log";
    // 注销
    public static final String LOGOUT = URL_API_HOST + "account/logout";
    // 升级用户组
    public static final String UPGRADE_GROUPS = URL_API_HOST + "account/upgrade_groups";
    // app分享
    public static final String APP_SHARE = URL_API_HOST + "app_share";
    // 我的消息
    public static final String MY_MESSAGE = "http://api.partsmall.example/api/notice/my_message";
    // 消息详情
    public static final String MY_MESSAGE_INFO = "http://api.partsmall.example/api/notice/my_message/info";
    // 抢单信用值
    public static final String CREDIT_MONEY = "http://api.partsmall.example/api/account/credit_money";
    // app微信登录
    public static final String APP_USER_LOGIN = "http://api.partsmall.example/api/app_weixin_login";
    // 红包
    public static final String RED_PACKAGE = "http://api.partsmall.example/api/account/red_package";


    /**
     * ****公司相关****************
     */
    public static final String COMPANY = URL_API_HOST + "company";
    // 升级
    public static final String UPGRADE = URL_API_HOST + "company/upgrade";
    /**
     * Shares the company/ group with UPGRADE and MY_INFO; the bare COMPANY endpoint above is the
     * group path itself with nothing appended.
     */
    public static final String COMPANYINFO = URL_API_HOST + "company/info";
    // 我的管理信息
    public static final String MY_INFO = URL_API_HOST + "company/my_info";

    /**
     * **** 抢单列表界面接口 ****
     */
    public static final String GRAB_LIST = URL_API_HOST + "mod/grab_list";
    // 发布列表
    public static final String MOD_PUBLISH_LIST = URL_API_HOST + "mod/publish_list";
    // 抢单 ---查看我的
    public static final String MY_GRAB = URL_API_HOST + "account/my_grab";
    // 我的抢单
    public static final String GRAB_MY = URL_API_HOST + "account/grab_my";
    // 我的抢单已读
    public static final String GRAB_MY_READ = URL_API_HOST + "account/grab_my_read";
    // 公开信息字段
    public static final String PUBLISH_FIELD = URL_API_HOST + "mod/publish_field";
    // 信息字段
    public static final String PROPERTY = URL_API_HOST + "mod/property";
    // 业务分类
    public static final String CATEGORY = URL_API_HOST + "mod/category";
    // 业务分类串
    public static final String CATEGORY_PROPERTY = URL_API_HOST + "mod/category_property";
    // 公开信息
    public static final String MOD_PUBLISH = URL_API_HOST + "mod/publish";
    // 多城市发布计算
    public static final String MUTI_CITY_CALC = URL_API_HOST + "mod/multi_city_calc";
    // 多城市发布检查
    public static final String MUTI_CITY_CHECK = URL_API_HOST + "mod/multi_city_check";
    // 多城市发布
    public static final String MUTI_CITY_PUBLISH = URL_API_HOST + "mod/multi_city_publish";
    // 公开信息列表
    public static final String MOD_LIST = URL_API_HOST + "mod/list";
    // 我的信息
    public static final String MOD_MYLIST = URL_API_HOST + "mod/my_list";
    // 我的缺货信息
    public static final String MOD_VIEW_LIST = URL_API_HOST + "mod/view_list";
    //  信丰加缺货信息
    public static final String XUNFU_CREATE = URL_API_HOST + "xun_pay/create";
    // 信丰加详情
    public static final String XUNPAY_INFO = URL_API_HOST + "xun_pay/info";
    // 解锁
    public static final String MOD_GRAB = URL_API_HOST + "mod/grab";
    // 宝贝下架
    public static final String MODULE_DELETE = URL_API_HOST + "mod/delete";
    // 刷新缺货信息
    public static final String MODULE_REFRESH = URL_API_HOST + "mod/refresh";
    // 信息详情
    public static final String MOD_INFO = URL_API_HOST + "mod/info";
    // 我获取的信丰加
    public static final String XUNPAY_MYGET = URL_API_HOST + "xun_pay/my_get";
    /**
     * Same xun_pay/ group as XUNPAY_MYGET, differing only in the final segment my_create instead
     * of my_get.
     */
    public static final String XUNPAY_MYCREATE = URL_API_HOST + "xun_pay/my_create";
    // 交易完成
    public static final String XUNPAY_FINISH = URL_API_HOST + "xun_pay/finish";
    // 针对交易投诉
    public static final String XUNPAY_COMPLAINT = URL_API_HOST + "xun_pay/complaint";
    /**
     * Ends in cancel_complaint, the same final segment that MALL_ORDER_CANCLE_COMPLAINT uses under
     * mall_order/, so only the group prefix tells the two apart.
     */
    public static final String XUNFU_COMPLAINT_CANCLE = URL_API_HOST + "xun_pay/cancel_complaint";
    /**
     * Built under mod/ with the other information endpoints, separate from the app-wide APP_SHARE
     * path app_share.
     */
    public static final String SHARE = URL_API_HOST + "mod/share";
    // 微信支付
    public static final String WEIXIN_PAY_NEW = URL_API_HOST + "weixin";

    /**
     * ****订单接口***********
     */
    public static final String ORDER_MYACCEPT = URL_API_HOST + "order/my"; // 我接受的订单
    /**
     * ORDER_MYACCEPT uses the shorter path order/my, while this one adds the _create suffix; the
     * two differ only in that last segment.
     */
    public static final String ORDER_MYCREATE = URL_API_HOST + "order/my_create"; // 我发布的订单
    public static final String ORDER_CREATE = URL_API_HOST + "order/create"; // 订单下单
    public static final String OEDER_SHOW = URL_API_HOST + "order/info"; // 订单详情
    /**
     * WEIXIN_ORDER and WEIXIN_XUNFU carry the same trailing note and differ only in their order/
     * segment, weixin_order versus weixin_xunpay.
     */
    public static final String WEIXIN_ORDER = URL_API_HOST + "order/weixin_order"; // 获取codeurl
    public static final String WEIXIN_XUNFU = URL_API_HOST + "order/weixin_xunpay"; // 获取codeurl
    /**
     * ORDER_FINISH, ORDER_CANCEL and ORDER_COMPLAINT reuse the final segments finish, cancel and
     * complaint that also appear under mall_order/ and xun_pay/, so only the group prefix
     * separates them.
     */
    public static final String ORDER_FINISH = URL_API_HOST + "order/finish"; // 交易完成
    public static final String ORDER_CANCEL = URL_API_HOST + "order/cancel"; // 取消订单
    public static final String ORDER_COMPLAINT = URL_API_HOST + "order/complaint"; // 交易投诉
    public static final String ORDER_PAY = URL_API_HOST + "order/pay"; // 支付
    /**
     * This charge path sits under order/, apart from CHARGE, which is built under account/.
     */
    public static final String WEIXIN_CHARGE = URL_API_HOST + "order/weixin_charge"; // 微信充值
    public static final String PAY_CALC = URL_API_HOST + "order/pay_calc"; // 支付计算
    /**
     * DUOBAO_WEIXIN_ORDER and DUOBAO_WEIXIN_CHARGE stay in the order/ group, while the other
     * duobao endpoints further down use duobao/ or duobao_order/.
     */
    public static final String DUOBAO_WEIXIN_ORDER = URL_API_HOST + "order/duobao_weixin_order";     // 九号夺宝微信充值接口
    public static final String DUOBAO_WEIXIN_CHARGE = URL_API_HOST + "order/duobao_weixin_charge";     // 九号夺宝微信充值

    /**
     * The only endpoint under auto/; the car and goods category endpoints that follow all live
     * under goods/.
     */
    public static final String BRAND = URL_API_HOST + "auto/brand"; // 品牌
    public static final String CARKIND = URL_API_HOST + "goods/car_category"; // 车型品牌
    /**
     * Each category endpoint has a _list variant: car_category pairs with car_category_list, and
     * category pairs with category_list.
     */
    public static final String CARKINDLIST = URL_API_HOST + "goods/car_category_list"; // 车型品牌列表
    public static final String GOODSKIND = URL_API_HOST + "goods/category"; // 商品的品牌分类
    public static final String GOODSKINDLIST = URL_API_HOST + "goods/category_list"; // 商品的品牌分类列表
    public static final String GOODSLIST = URL_API_HOST + "goods/list"; // 商品列表
    public static final String GOODSEARCH = URL_API_HOST + "goods/search"; // 商品搜索
    public static final String GOODSPORPERTY = URL_API_HOST + "goods/category_property"; // 商品分类属性
    public static final String COMPANY_HOMEOAGE = URL_API_HOST + "company_homepage"; // 店家首页
    /**
     * The newer variants append 2 to the path, as company_homepage2 and user_homepage2, instead of
     * using another group, so both the old and the new paths stay reachable.
     */
    public static final String NEW_COMPANY_HOMEOAGE = URL_API_HOST + "company_homepage2"; // 新版店家首页
    public static final String HOMEPAGE_AD = URL_API_HOST + "homepage"; // 首页广告
    // 用户中心的所有服务
    public static final String USER_HOMEPAGE = URL_API_HOST + "user_homepage";
    // 新版用户中心
    public static final String NEW_USER_HOMEPAGE = URL_API_HOST + "user_homepage2";
    /**
     * The three article endpoints share the article/ group and differ only in their final segment:
     * latest, list or info.
     */
    public static final String ARTICAL_LATEAT = URL_API_HOST + "article/latest";
    public static final String ARTICAL_LIST = URL_API_HOST + "article/list";
    public static final String ARTICAL_INFO = URL_API_HOST + "article/info";
    public static final String QRCODE = URL_API_HOST + "qrcode";
    public static final String PAYMENT = URL_API_HOST + "payment";
    //我的商铺
    public static final String MY_ATTENTION = URL_API_HOST + "company/my_attention";//我关注的商铺
    public static final String MY_VALIDATION = URL_API_HOST + "company/my_validation";//我的商户认证
    public static final String CART_ADD = URL_API_HOST + "cart/add"; //增加购物车
    public static final String CART_DELETE = URL_API_HOST + "cart/delete"; //删除购物车
    public static final String CART_UPDATE = URL_API_HOST + "cart/update"; //更新购物车
    public static final String CART_CLEAR = URL_API_HOST + "cart/clear"; //清空购物车
    public static final String CART_INDEX = URL_API_HOST + "cart/index"; //购物车列表
    /**
     * Although this constant's name begins with GOODS, its path sits in the cart/ group alongside
     * the five cart endpoints above.
     */
    public static final String GOODS_TOTAL_NUM = URL_API_HOST + "cart/total_num"; //查询购物车数量
    public static final String MALL_ORDER_COUPON = URL_API_HOST + "mall_order/coupon"; //查询优惠
    public static final String MALL_ORDER_INDEX = URL_API_HOST + "mall_order/index";//订单查看
    public static final String ADD_USER_ADDRESS = URL_API_HOST + "account/add_user_address";//添加
    /**
     * COMPANY_HOME_AD and USER_HOME_AD sit directly under the API base, separate from HOMEPAGE_AD,
     * which uses the homepage path.
     */
    public static final String COMPANY_HOME_AD = URL_API_HOST + "company_home_ad";//广告
    public static final String USER_HOME_AD = URL_API_HOST + "user_home_ad";
    /**
     * The address list, detail, delete and update endpoints share the account/ group with
     * ADD_USER_ADDRESS, each named by an action joined to user_address.
     */
    public static final String USER_ADDRESS_LIST = URL_API_HOST + "account/user_address_list";//列表
    public static final String USER_ADDRESS_DETAIL = URL_API_HOST + "account/user_address_detail";//详情
    public static final String DELETE_USER_ADDRESS = URL_API_HOST + "account/delete_user_address";//删除
    public static final String UPDATE_USER_ADDRESS = URL_API_HOST + "account/update_user_address";//更新
    public static final String MALL_ORDER_CREATE = URL_API_HOST + "mall_order/create";//生成订单
    public static final String MALL_ORDER_CANCEL = URL_API_HOST + "mall_order/cancel";//取消订单
    /**
     * MALL_ORDER_CANCEL and MALL_ORDER_CANCLE hold the same mall_order/cancel path, so either name
     * reaches one endpoint, and both must change together if that path moves.
     */
    public static final String MALL_ORDER_CANCLE = URL_API_HOST + "mall_order/cancel";//取消订单
    public static final String ORDER_ALL_FEE = URL_API_HOST + "mall_order/order_all_fee";//支付总额
    public static final String MALL_ORDER_PAY = URL_API_HOST + "mall_order/pay";//支付
    public static final String MALL_ORDER_FINISH = URL_API_HOST + "mall_order/finish";
    public static final String MALL_ORDER_COMPLAINT = URL_API_HOST + "mall_order/complaint";
    public static final String MALL_ORDER_CANCLE_COMPLAINT = URL_API_HOST + "mall_order/cancel_complaint";
    public static final String MALL_ORDER_DETAIL = URL_API_HOST + "mall_order/detail";
    public static final String COMPANY_CATEGORY = URL_API_HOST + "company/category";
    public static final String GOODS_INFO = URL_API_HOST + "goods/info";
    public static final String GOODS_CAR_SPECIAL = URL_API_HOST + "goods/special";
    /**
     * Lives under mall_order/ with ORDER_ALL_FEE and MALL_ORDER_COUPON; its final segment is
     * shipping_fee.
     */
    public static final String SHIPPING_FREE = URL_API_HOST + "mall_order/shipping_fee";
    //我的优惠券
    public static final String MALL_COUPON = URL_API_HOST + "mall_coupon/my";
    /**
     * WHOLESALER_ORDER and WHOLESALE_ORDER_DETAIL share mall_order/ and differ only by the _detail
     * suffix on wholesale_order.
     */
    public static final String WHOLESALER_ORDER = URL_API_HOST + "mall_order/wholesale_order";
    public static final String WHOLESALE_ORDER_DETAIL = URL_API_HOST + "mall_order/wholesale_order_detail";

    /***
     * --------------------------------------九号夺宝版本接口-----------------------------------------------
     * **/
    /** 商品相关*/
    public static final String DUOBAO_KIND = URL_API_HOST + "duobao/goods_category";     // 九号夺宝商品分类
    /**
     * DUOBAO_KIND and DUOBAO_PRIZE_LISTS share the duobao/ group used by the season and log
     * endpoints below; the cart and payment endpoints use duobao_order/ instead.
     */
    public static final String DUOBAO_PRIZE_LISTS = URL_API_HOST + "duobao/prize_lists";     // 奖品条件列表


    /** 奖品相关*/

    public static final String DUOBAO_SEASON_LISTS = URL_API_HOST + "duobao/season_lists";    // 夺宝期列表
    public static final String DUOBAO_SEASON_DETAILS = URL_API_HOST + "duobao/season_detail";     // 详情
    public static final String DUOBAO_AGAIN_BUY = URL_API_HOST + "duobao/again_buy";     // 再次购买
    public static final String DUOBAO_SEASON_OLD = URL_API_HOST + "duobao/season_old";     // 往期奖品
    public static final String DUOBAO_SEASON_CODE = URL_API_HOST + "duobao/season_code";     // 判断是否为中奖号码
    /**
     * Its final segment is season_calc, next to season_code above in the duobao/ season family.
     */
    public static final String DUOBAO_KAIJIANG_RESULT = URL_API_HOST + "duobao/season_calc";     // 判断中奖结果
    /**
     * Uses the segment my_star_charge under duobao/, with the same my_star prefix as
     * DUOBAO_MY_STAR_LOG.
     */
    public static final String MY_START_CHARGE = URL_API_HOST + "duobao/my_star_charge";     // 我的星识充值列表

    /** 购物车相关*/
    public static final String DEL_A_GOODS = URL_API_HOST + "duobao_order/del_a_goods";     // 删除单个商品
    public static final String POST_EMPTY_CART = URL_API_HOST + "duobao_order/post_empty_cart";     // 清空购物车
    public static final String UPDATE_CART_GOODS_NUM = URL_API_HOST + "duobao_order/update_cart_goods_num";     // 更新购物车数量
    public static final String DUOBAO_CART = URL_API_HOST + "duobao_order/cart";     // 购物车
    /**
     * DUOBAO_CART and DUOBAO_ORDER_CART hold the same duobao_order/cart path, so the two names
     * reach one endpoint, and any change to one must be copied to the other.
     */
    public static final String DUOBAO_ORDER_CART = URL_API_HOST + "duobao_order/cart";     // 购物车列表
    public static final String DUOBAO_CART_SUBMIT = URL_API_HOST + "duobao_order/cart_submit";     // 购物车提交
    /**
     * DUOBAO_CART_SUBMIT and DUOBAO_SINGLE_SUBMIT differ only in the segment before _submit: cart
     * versus single.
     */
    public static final String DUOBAO_SINGLE_SUBMIT = URL_API_HOST + "duobao_order/single_submit";     // 单条提交
    public static final String DUOBAO_ORDER_PAY = URL_API_HOST + "duobao_order/order_pay";     // 订单支付

    /** 我的夺宝相关*/
    public static final String DUOBAO_MY_STAR_LOG = URL_API_HOST + "duobao/my_star_log";     // 我的星识日志
    public static final String DUOBAO_MY_DUOBAO_LOG = URL_API_HOST + "duobao/my_duobao_log";     // 我的夺宝日志
    /**
     * The three log endpoints under duobao/ follow one pattern, my_ plus a kind plus _log, for
     * star, duobao and prize; MY_PRIZE_CONFICM reuses the my_prize prefix with _confirm.
     */
    public static final String MY_PRIZE_LOG = URL_API_HOST + "duobao/my_prize_log";     // 我的中奖日志
    public static final String MY_PRIZE_CONFICM = URL_API_HOST + "duobao/my_prize_confirm";     // 确认收货

    /** 帮助相关*/
    public static final String DUOBAO_HELP = "http://api.partsmall.example/m/help/duobao";     // 夺宝帮助
    /**
     * Like DUOBAO_HELP, these pages are full literal addresses under /m/ rather than /api/. They
     * are not built from URL_API_HOST or APP, so they must be edited by hand if the host changes.
     */
    public static final String MALL_HELP = "http://api.partsmall.example/m/help/mall";     // 商品帮助
    public static final String DUOBAO_INDEX = "http://api.partsmall.example/m/duobao/duobao-index";     // 夺宝首页


}
