/*
 * Holds the string constants the client uses to reach its server. Most API endpoints are built by
 * appending a "method=group.action" query parameter to a shared base made of scheme, host and a
 * script path that ends in "?". A few entries use a separate image host with a fixed action
 * parameter, or point at a mobile web page instead of the API script. Every field is a static
 * final String built from literals and other such fields, so each is a compile-time constant that
 * Java inlines into the classes that read it. Those classes must be recompiled before an edit here
 * takes effect. The class has no state and no methods.
 */
package com.dranoria.app.commons;

/**
 * 该类主要用于记录URL
 */
public class URLs {

    /**
     * Scheme prefix with no trailing slash, so anything joined after HOST must begin with "/".
     */
    public final static String HTTP = "http://";
    public final static String HOST = "www.service-host.example";
    /**
     * Ends with "?" so endpoint constants can append "method=..." directly as the first query
     * parameter. Without it, the parameter text would run into the script path.
     */
    public final static String APP = "/app/api.php?";
    public final static String APP_TEST = "/mobile/api";
    /**
     * Resolves to exactly the same string as URL_API_HOST, so endpoints built on either one reach
     * the same script.
     */
    public final static String APP_INFO = HTTP + HOST + APP;
    // 图片API host 地址
    public static final String URL_IMG_HOST = "http://img.service-host.example/api.php?action=thumb";
    // 用户头像API host 地址
    public static final String URL_USER_IMG_HOST = "http://img.service-host.example/api.php?action=avatar";
    /**
     * Differs from URL_API_HOST only by lacking the trailing "?", so any query string added to it
     * needs its own separator.
     */
    public static final String URL_API_HOST_TEST = HTTP+HOST+"/app/api.php";
    /**
     * Base for most endpoints below. For example, MODULE_DELETE becomes scheme, host,
     * "/app/api.php?" and then "method=module.delete".
     */
    public static final String URL_API_HOST = HTTP+HOST+APP;
    public static final String URL_SPLITTER = "/";
    /**
     * The single "method" value picks the server-side handler in "group.action" form. Any further
     * parameters a caller adds must start with "&", since "?" is already used.
     */
    public static final String MODULE_CONSUMPTION = URL_API_HOST+"method=module.consumption";
    public static final String MODULE_DELETE = URL_API_HOST+"method=module.delete";
    public static final String MODULE_PUBLISH = URL_API_HOST+"method=module.publish";
    public static final String MODULE_IMAGE_UPLOAD = URL_API_HOST+"method=module.upload";
    public static final String MODULE_DETAIL = URL_API_HOST+"method=module.module_detail";
    /**
     * Built on APP_INFO rather than URL_API_HOST, but the resulting string is the same.
     */
    public static final String APP_INFO_INIT = APP_INFO+"method=core.init";
    //列表
    public static final String MODULE_CHILD_CATE = URL_API_HOST+"method=module.child_cate";
    /**
     * Module group endpoints share the "module." prefix and differ only in the action after the
     * dot.
     */
    public static final String MODULE_NOTICE = URL_API_HOST+"method=module.notice";
    public static final String MODULE_SHOW = URL_API_HOST+"method=module.show";
    public static final String MODULE_LIST = URL_API_HOST+"method=module.lists";
    public static final String MODULE_VIEW_CONTACT = URL_API_HOST+"method=module.view_contact";
    public static final String MODULE_ITEM_LIST = URL_API_HOST+"method=module.item_list";
    public static final String MODULE_CATE = URL_API_HOST+"method=module.module_cate";
    //公告
    public static final String NOTICE_LIST = URL_API_HOST+"method=notice.lists";

    /**
     * Life group endpoints follow the same "method=life.action" pattern on the shared base.
     */
    public static final String LIFE_COLLECT = URL_API_HOST+"method=life.collect";
    public static final String LIFE_LISTS = URL_API_HOST+"method=life.lists";
    public static final String LIFE_MYCOLLECT = URL_API_HOST+"method=life.mycollect";
    public static final String LIFE_CATEGORY = URL_API_HOST+"method=life.category";

    //版本更新
    public static final String UPDATE_VERSION = URL_API_HOST+"method=core.version";
    //用户登录数据
    public static final String USER_LOGIN = URL_API_HOST+"method=member.login";
    //注册
    public static final String USER_REGIST = URL_API_HOST+"method=member.register";
    //注销
    public static final String USER_OUT = URL_API_HOST+"method=member.logout";
    //热点城市
    public static final String USER_HOTCITY = URL_API_HOST+"method=core.city";
    //设备定位反馈可选城市
    public static final String GPS_CITY = URL_API_HOST+"method=core.gps_city";

    /**
     * Area endpoint in the core group, alongside version, city and gps_city above.
     */
    public static final String CORE_AREA = URL_API_HOST+"method=core.area";

    //指定分类服务公司列表
    public static final String EN_SHOW_LIST = URL_API_HOST+"method=company.lists";

    //分类简单信息展示
    public static final String EN_COMPANY_CATEGORY = URL_API_HOST+"method=company.category";

    //企业认证信息修改--企业用户
    public static final String EN_MEMBER_INFO_UPDATE_UPLOAD = URL_API_HOST+"method=company.upload";

    //企业认证信息详情展示
    public static final String EN_INFO_AUTH = URL_API_HOST+"method=company.auth";

    //企业认证信息修改
    public static final String EN_INFO_UPDATE = URL_API_HOST+"method=company.update_info";

    //上传图片
    public static final String EN_PROMOTION_UPLOAD = URL_API_HOST+"method=promotion.upload";

    //企业获得用户认证信息
    public static final String EN_USER_AUTH_INFO = URL_API_HOST+"method=company.check_auth";

    //用户组列表
    public static final String EN_USER_GROUPLIST = URL_API_HOST+"method=member.group_list";

    //升级为认证用户
    public static final String EN_USER_UPDATE = URL_API_HOST+"method=member.upgrade";

    //微服务
    //获得分类列表
    public static final String EN_PROMOTION_CATEGORY_LIST = URL_API_HOST+"method=promotion.category_list";
    //获得微服务列表
    public static final String EN_PROMOTION_INFO_LIST = URL_API_HOST+"method=promotion.lists";
    //获得微服务具体信息
    public static final String EN_PROMOTION_INFO_SHOW = URL_API_HOST+"method=promotion.show";
    //微服务删除
    public static final String EN_PROMOTION_INFO_DELETE = URL_API_HOST+"method=promotion.delete";
    //微服务发布
    public static final String EN_PROMOTION_PUBLISH = URL_API_HOST+"method=promotion.publish";

    //企业详细信息展示
    public static final String EN_DETAIL_SHOW = URL_API_HOST+"method=company.info";

    //查看企业详细信息
    public static final String EN_DETAIL_INFO_SHOW = URL_API_HOST+"method=company.info";

    //抢单提交
    public static final String EN_SUBMIT_ROB = URL_API_HOST+"method=grab.add";

    //提交订单
    public static final String PERSON_SUBMIT_ORDER = URL_API_HOST+"method=order.add";

    //提交充值单
    public static final String SUBMIT_ORDER = URL_API_HOST+"method=member.charge";
    //支付列表
    public static final String PAY_LISTS = URL_API_HOST+"method=pay.lists";

    //查询微信订单结果
    public static final String PAY_QUERY_WEIXIN_ORDER = URL_API_HOST+"method=pay.query_weixin_order";

    //我的订单列表
    public static final String PERSON_ORDER_LIST = URL_API_HOST+"method=order.lists";

    //订单付款
    public static final String PERSON_ORDER_PAY = URL_API_HOST+"method=order.pay";
    //决算
    public static final String PERSON_ORDER_FINISH = URL_API_HOST+"method=order.finish";

    //我的订单详细信息
    public static final String PERSON_ORDER_DETAIL = URL_API_HOST+"method=order.info";

    //个人信息查看;
    public static final String PERSON_DETAIL_SHOW = URL_API_HOST+"method=member.info";

    //个人信息修改--基础信息
    public static final String PERSON_INFO_UPDATE = URL_API_HOST+"method=member.update_info";

    //资金锁定记录
    public static final String LOCK_RECORDS = URL_API_HOST+"method=finance.lock_records";

    //我的新订单抢单列表
    public static final String PERSON_NEWGRAB_LIST = URL_API_HOST+"method=module.grab_list";

    /**
     * Complaints go through the order group, like the other order.* endpoints.
     */
    public static final String COMPLAINT = URL_API_HOST+"method=order.complaint";

    //关注新发布订单公司个数
    public static final String MEMBER_ATTENTION = URL_API_HOST+"method=member.attention";
    //关注新发布订单公司
    public static final String MEMBER_ADD_ATTENTION = URL_API_HOST+"method=member.add_attention";

    //取消订单
    public static final String ORDER_CANCEL = URL_API_HOST+"method=order.cancel";

    //用户头像上传
    public static final String USER_ICON_UPLOAD = URL_API_HOST+"method=member.avatar";

    //企业抢单列表
    public static final String EN_GRAB_LIST = URL_API_HOST+"method=grab.grab_list";

    //今日是否抢单
    public static final String EN_IS_GROB = URL_API_HOST+"method=grab.check";

    //红包规则
    public static final String RED_PACKAGE_RULE = HTTP+HOST+"/mobile/index.php?do=extend&view=red_package&op=rule&no_nav=1";

    //查看联系方式
    public static final String EN_VIEW_CONTACT = URL_API_HOST+"method=demand.view_contact";

    //用户信息
    public static final String USER_INFO = URL_API_HOST+"index.php?app=home&mod=AppUser&act=userInfo&uid=128";

    /**
     * Uses the "announce" group, a different method name from NOTICE_LIST's "notice.lists".
     */
    public static final String ANNOUNCE_LIST = URL_API_HOST+"method=announce.lists";
    //红包列表
    public static final String RED_PACKAGE_LIST =URL_API_HOST+"method=member.red_package";

    //优惠券余额
    public static final String COUPON_BLANCE =URL_API_HOST+"method=member.coupon";
    //获取属性信息
    public static final String PROPERTY_GET =URL_API_HOST+"method=property.get";
    //下载区域数据
    public static final String CORE_DOWNLOAD_AREA_DATA =URL_API_HOST+"method=core.download_area_data";
    //优惠券列表
    public static final String COUPON_LIST =URL_API_HOST+"method=coupon.lists";
    //资金流水记录
    public static final String FINANCE_LIST =URL_API_HOST+"method=finance.lists";
    //消息列表
    public static final String MESSAGE_LIST =URL_API_HOST+"method=message.lists";
    //消息已读
    public static final String MESSAGE_ISREAD =URL_API_HOST+"method=message.read";
    //客户端标识
    public static final String MOUTHNAME_APP_INFO ="service-android";

}
