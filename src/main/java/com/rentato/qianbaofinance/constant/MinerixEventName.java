/*
 * Defines string codes, one for each screen or on-screen action of the app, and the Chinese
 * comment on each says which one. Every code belongs to a group whose first digit comes from a
 * page code: 1000 home, 2000 product list, 3000 investment amount, 4000 mine, 5000 safety, 6000
 * login, 7000 gesture unlock. Four-digit codes count upward from that page code. A longer code
 * adds two digits to the code it belongs under. For example, 4004 (trading query) gives 400401
 * (screening), and 400401 gives 40040101 to 40040106 for each screening option. The values are all
 * distinct.
 */
package com.rentato.qianbaofinance.constant;

/**
 * Every member is a public static final String set to a literal, so it is a compile-time constant
 * that Java inlines into the classes using it. Changing a value therefore takes effect there only
 * after those classes are recompiled.
 */
public class MinerixEventName {



    /**
     * 首页
     */
    public static final String HOME_PAGE = "1000";

    /***
     * 消息
     */
    public static final String MESSAGE = "1001";


    /**
     * 客户服务
     */
    public static final String CUSTOMER_SERVICE = "1002";
    /**
     *活动中心
     */
    public static final String ACTIVE_CENTER = "1003";


    /**
     * 推荐有礼
     */
    public static final String RECOMMEND_COURTEOUS = "1004";

    /**
     * 安全保障
     */
    public static final String SECURITY = "1005";

    /**
     * Part of the home page's 100x run, coming between the security code 1005 and the product
     * background code 1007.
     */
    public static final String BANNER = "1006";


    /****
     * 金融背景
     */
    public static final String FINANCIAL_PRODUCT_BACKGROUND ="1007";


    /**
     * 购买
     */
    public static final String FINANCIAL_PRODUCT_BUY = "1008";

    /*****************************金融产品列表 ***************************************
     */

    /**
     * 金融产品列表
     */
    public static final String FINANCIAL_PRODUCT_LIST_PAGE = "2000";


    /**
     * 前往查看
     */
    public static final String CHECK_MORE ="200101";

    /**
     * The 2001xx codes in this list-page section build on 2001, the product detail code, and add
     * the suffixes 01 to 04.
     */
    public static final String INVESTMENT_RECORD ="200102";

    /**
     * Suffix 03 of the same 2001 prefix as the codes above and below.
     */
    public static final String EXPECTED_EARNINGS ="200103";

    /**
     * Suffix 04 closes this run of product-list actions. It is separate from the home page buy
     * (1008) and the investment amount buy (3004).
     */
    public static final String FINANCIAL_PRODUCT_LIST_BUY ="200104";


    /*****************************产品详情***************************************
     */


    /**
     * 投资金额
     */
    public static final String PRIDUCT_DETAIL ="2001";


    /*****************************投资列表页面 ***************************************
     */

    /**
     * 投资列表成功
     */

    public static final String ENTER_INVESTMENT_AMOUNT_PAGE ="3000";


    /**
     * 全部投资
     */
    public static final String  ALL_MADE ="3001";

    /***
     * 现金券
     */
    public static final String COUPONS ="3002";


    /**
     * 查看借款合同
     */
    public static final String LOAN_CONTRACT ="3003";

    /***
     * 购买
     */
    public static final String ENTER_INVESTMENT_AMOUNT_BUY ="3004";


    /**************************** 登录页面***************************************
     */
    /**登陆手机号输入页面
     *
     */
    public static final String LOGIN_PHONE_PAGE = "6000";
    /**
     * 登录
     */

    public static final String LOGIN = "6001";

    /**
     * 忘记密码
     */
    public static final String LOGIN_FORGOT_PASSWORD = "6002";


    /**
     * 新用户注册
     */
    public static final String NEW_USER_REGISTRATION = "6003";


    /*****************************我的投资页面 ***************************************
     */

    /**
     * 我的投资
     */
    public  static  final String MINE_PAGE = "4000";


    /**
     * 设置常用邮箱
     */
    public static final String SET_CUSTOMER_SERVICE = "400103";

    /**设置
     *
     */
    public static final String SETTING = "4001";

    /**
     * 反馈
     * **/

    public static final String FEEDBACK = "400101";

    /**
     * 关于
     */
    public static final String ABOUT = "400102";
    /**
     * 注销
     */

    public static final String LOG_OUT = "400104";
    /**
     * The recharge codes nest three levels deep. Below 4002 are the first-recharge page 400201,
     * the repeat page 400202 and completion 400203. Below 400201 are 40020101 to 40020103, and
     * below 400202 is 40020201.
     */
    public static final String RECHARGE = "4002";

    /**提现
     *
     */
    public static final String WITHDRAWAL = "4003";

    /**交易.查询
     */
    public static final String TRADING_QUERY ="4004";

    /**支付明细
     */
    public static final String PAYMENT_DETAILS ="4005";

    /**
     * 我的投资
     */
    public static final String MY_INVESTMENT ="4006";

    /**
     * 实名认证
     */
    public static final String REAL_NAME_AUTHENTICATION ="4007";

    /**
     * 密码管理
     */
    public static final String PASSWORD_MANAGEMENT ="4008";

    /**
     * 我的现金券
     */
    public static final String MY_COUPON ="4009";



    /**
     * 我的银行卡
     */
    public static final String MY_BANK_CARD ="4010";
    /**
     * 我的消息
     */

    public static final String MY_MESSAGE ="4011";

    /**
     *常见问题
     */
    public static final String COMMON_PROBLEMS ="4012";

    /**
     * 筛选
     */
    public static final String SCREENING ="400401";


    /**
     * 筛选--全部
     */
    public static final String SCREENING_ALL ="40040101";

    /**
     * 筛选--充值
     */
    public static final String TSCREENING_RECHARGE ="40040102";

    /**
     * 筛选--提现
     */
    public static final String SCREENING_WITHDRAW ="40040103";

    /**
     * 筛选--投资
     */
    public static final String SCREENING_INVESTMENT ="40040104";


    /**
     * 筛选--已回款
     */
    public static final String SCREENING_RETURNED ="40040105";

    /**
     * 筛选--垫资还款
     */
    public static final String  SCREENING_REFUND ="40040106";


    /**
     * 修改登录密码
     */
    public static final String  MODIFY_LOGIN_PASSWORD ="400801";


    /**
     * 修改支付密码
     */
    public static final String MODIFY_PAYMENT_PASSWORD ="400802";
    /**
     * 忘记支付密码
     */
    public static final String FORGET_PAY_PASSWORD ="400803";

    /**
     * 手势登录开关
     */
    public static final String GESTURES_PASSWORD_SWITCH ="400804";

    /**
     * 修改手势密码
     */

    public static final String CHANGE_GESTURES_PASSWORD ="400805";

    /**
     * 确认提现
     */
    public static final String CONFIRM_WITHDRAWAL ="400301";

    /**
     * 提现成功
     */

    public static final String WITHDRAWAL_SUCCEED ="400302";

    /**
     * 查看合同
     */
    public  static final String LOOK_AT_CONTRACT ="400601";

    /*****************************第一次充值页面 ***************************************
     */

    /**
     * 确认充值
     */

    public  static final String  CONFIRM_RECHARGE_FIRST="40020101";


    /**
     * 充值未充值
     */

    public  static final String  CONFIRM_RECHARGE_AGAIN="40020201";

    /**
     *进入充值金额页面
     */

    public  static  final  String ENTER_RECHARGE_AMOUNT_PAGE_AGAIN="400202";


    /**
     * 进入充值金额页面
     */
    public  static  final  String ENTER_RECHARGE_AMOUNT_PAGE_FIRST= "400201";

    /**
     * 充值成功完成
     */
    public  static final String RECHARGR_SUCCEED_COMPLETE ="400203";
    /**
     * 同意条款
     */

    public  static final String  CONFIRM_RULES ="40020102";

    /**
     * 开通快捷并支付
     */

    public  static final String OPEN_FAST_AND_PAY="40020103";


    /*****************************手势密码页面 ***************************************
     */

    /**
     * 手势密码页面
     */

    public static final String GESTURES_UNLOCK_PAGE ="7000";


    /**
     * 登录
     */
    public static final String LOGIN_GESTURES_PAGE = "7001";

    /**
     * 忘记密码
     */
    public static final String LOGIN_GESTURES_FORGOT_PASSWORD = "7002";


    /**其他账号
     */
    public static final String LOGIN_OTHER = "7003";




    /**
     * 安全保障页面
     */
    public static final String SAFE_PAGE = "5000";

}
