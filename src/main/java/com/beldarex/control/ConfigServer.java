/*
 * Holds base URLs for the zone, buy, push, account and analytics servers in debug and release
 * forms. Each getter chooses between them with the static flag isConnRelUrl, where true means
 * release, and most getters append CURRENT_VERSION. Most fields read their system property once,
 * when the class initializes, so a property set later has no effect on them.
 * getReportRegisterTokenUrl and getVerifyPurchaseVipUrl instead read their property on every call.
 */
package com.beldarex.control;

// Each server's address can be overridden by a Java system property (zone/buy/push/account/analytics/
// homeconfig.base.url).
public class ConfigServer {
    public static final String CURRENT_VERSION = "1.0.1";
    public static final String BASE_SERVER=".svc-alpha.example";
    /**
     * This field is initialized before the GB push constant declared below it. That works because
     * the constant is a compile-time constant whose value is already inlined.
     */
    public static final String DEBUG_apps_doMainName_push = getDebugAppsDomainNamePush();

    private static final String DEBUG_apps_doMainName_push_GB = "https://sit-push.svc-alpha.example/vsPush/";
    private static final String DEBUG_apps_doMainName_push_CN = "http://tpush.svc-gamma.example/vsPush/";
    private static final String RELEASE_apps_doMainName_push_GB = "https://push.svc-alpha.example/vsPush/";
    private static final String RELEASE_apps_doMainName_push_CN = "http://push.svc-gamma.example/vsPush/";
    //一次验证app
    public static String DEBUG_PHONE_CODE_URL = System.getProperty("account.base.url", "https://sit-account"+BASE_SERVER + "/vsAnalytics/");//获取验证码url
    /**
     * One analytics.base.url property replaces every analytics default at once, even though those
     * defaults point at different hosts.
     */
    public static String DEBUG_REDEMPTION_CODE_URL = System.getProperty("analytics.base.url", "https://sit-analytics"+".svc-delta.example" + "/vsAnalytics/");//兑换码验证
     public static String DEBUG_INVITE_USER_URL =  System.getProperty("analytics.base.url", "https://sit-analytics"+BASE_SERVER + "/vsAnalytics/");

    //material req
    public static final String RELEASE_MATERIAL_BUSINESS_ADS_URL_CN = System.getProperty("zone.base.url", "https://cn-apis.svc-beta.example/zone/");
    public static final String DEBUG_MATERIAL_BUSINESS_ADS_URL_CN = System.getProperty("zone.base.url", "https://sit-apis"+BASE_SERVER+"/zone/");

    public static final String RELEASE_MATERIAL_BUSINESS_ADS_URL_GB = System.getProperty("zone.base.url", "https://apis"+BASE_SERVER+"/zone/");
    public static final String DEBUG_MATERIAL_BUSINESS_ADS_URL_GB = System.getProperty("zone.base.url", "https://sit-apis"+BASE_SERVER+"/zone/");

    public static String RELEASE_VS_ANALYTICS= System.getProperty("analytics.base.url", "https://cn-analytics.svc-beta.example/vsAnalytics/");

    public static String RC_RELEASE_VS_ANALYTICS= System.getProperty("analytics.base.url", "https://analytics.svc-delta.example/vsAnalytics/");

    public static String DEBUG_VS_ANALYTICS= System.getProperty("analytics.base.url", "https://sit-analytics"+ BASE_SERVER+"/vsAnalytics/");

    public static String token="";
    public static String RELEASE_PHONE_CODE_URL = System.getProperty("account.base.url", "https://cn-account.svc-beta.example" + "/vsAnalytics/");


    public static String RELEASE_REDEMPTION_CODE_URL = System.getProperty("analytics.base.url", "https://analytics.svc-delta.example" + "/vsAnalytics/");//兑换码验证
    public static String RELEASE_INVITE_USER_URL = System.getProperty("analytics.base.url", "http://cn-analytics.svc-beta.example" + "/vsAnalytics/");
    //推送接口地址
    public static final String RELEASE_apps_doMainName_push = getReleaseAppsDomainNamePush();

    public static final String RELEASE_QUERY_VIP_ACCOUNT_URL = System.getProperty("buy.base.url", "https://cn-buy.svc-beta.example/zone/");
    public static final String DEBUG_QUERY_VIP_ACCOUNT_URL = System.getProperty("buy.base.url", "https://sit-buy"+BASE_SERVER+"/zone/");

    /**
     * The property supplies only the host root, and the config path is appended to it. An override
     * must therefore end with "/". The URL ends in "type=" so that callers can append the type
     * value.
     */
    private static final String RELEASE_HOME_ADV_URL_GB = System.getProperty("homeconfig.base.url", "https://api"+BASE_SERVER+"/") + "app/api/v2/config?type=";
    private static final String RELEASE_HOME_ADV_URL_CN = "https://cn-api.svc-beta.example/zone/api/v2/config?type=";
    private static String DEBUG_HOME_ADV_URL_GB = System.getProperty("homeconfig.base.url", "https://sit-api"+BASE_SERVER+"/") + "app/api/v2/config?type=";
    private static  String DEBUG_HOME_ADV_URL_CN = "https://sit-api"+BASE_SERVER+"/app/api/v2/config?type=";

    /**
     * Not final, and every getter reads it on each call, so switching it at runtime changes all
     * the URLs that getters return from then on.
     */
    public static boolean isConnRelUrl=true;

    /**
     * 首页海报以及贴纸接口；
     * @return
     */
    public static String getHomePosterAndStickerUrl(){
         String url;
        if(!isConnRelUrl){
             url = DEBUG_HOME_ADV_URL_GB;
        }else{
            url = RELEASE_HOME_ADV_URL_GB;
        }
        return url;
    }



    /**
     *
     * @return 返回一次验证app如支付等校验服务地址
     */
    public static String getZoneUrl(){
        String url = "";
        if(!isConnRelUrl){
            url = getDebugAppsDomainName() +CURRENT_VERSION;
        }else{
            url = getReleaseAppsDomainName() + CURRENT_VERSION;
        }

        return url;
    }


    /**
     * Returns the GB debug zone base; the CN zone constants are not consulted.
     */
    public static String getDebugAppsDomainName() {
        return DEBUG_MATERIAL_BUSINESS_ADS_URL_GB ;
    }

    private static String getReleaseAppsDomainName(){
        return RELEASE_MATERIAL_BUSINESS_ADS_URL_GB;
    }

    /**
     * Returns the same base as getZoneUrl, but without the version suffix.
     */
    public static String getAppServer(){
        String urlPath = "";
        if(!isConnRelUrl){//预发布和测试全部是测试服务器
            urlPath=getDebugAppsDomainName();
        }else{
            urlPath = getReleaseAppsDomainName();
        }
        return urlPath;
    }

    /**
     * Returns the inverse of isConnRelUrl.
     */
    public static boolean getIsReleaseTestServer(){
        boolean isReleaseTestServer = false;
        if(!isConnRelUrl){//预发布和测试全部是测试服务器
             isReleaseTestServer =true;
        }
        return isReleaseTestServer;
    }

    /**
     * Appends the version to one of the two push fields fixed at class initialization.
     */
    public static String getAppServerPush_CN(){
        String urlPath = "";
        if(!isConnRelUrl){
            urlPath = DEBUG_apps_doMainName_push+ CURRENT_VERSION;
        }else{
            urlPath = RELEASE_apps_doMainName_push+ CURRENT_VERSION;
        }
        return urlPath;
    }
    /**
     * Builds exactly the same string as getZoneUrl; CommunityControl.reqResportMaterialForUrl uses
     * this result as its prefix.
     */
    public static String getZoneUrl_CN(){
        String url = "";
        if(!isConnRelUrl){
            url = ConfigServer.getDebugAppsDomainName() + CURRENT_VERSION;
        }else{
            url = ConfigServer.getReleaseAppsDomainName() + CURRENT_VERSION;
        }

        return url;
    }

    /**
     * Account base plus version, either read from account.base.url or taken from the built-in
     * default.
     */
    public static String getPhoneCodeUrl(){
        String url = "";
        if(!isConnRelUrl){
            url = DEBUG_PHONE_CODE_URL + CURRENT_VERSION;
        }else{
            url = RELEASE_PHONE_CODE_URL + CURRENT_VERSION;
        }

        return url;
    }

    /**
     * Redemption base plus version; both variants follow analytics.base.url when it is set.
     */
    public static String getRedemtionCodeUrl(){
        String url = "";
        if(!isConnRelUrl){
            url = DEBUG_REDEMPTION_CODE_URL + CURRENT_VERSION;
        }else{
            url = RELEASE_REDEMPTION_CODE_URL + CURRENT_VERSION;
        }
        return url;
    }



    /**
     * Buy-server base plus version, as read once at class initialization.
     */
    public static String getVipAccountByUserIdUrl(){
        String url = "";
        if(!isConnRelUrl){
            url = DEBUG_QUERY_VIP_ACCOUNT_URL + CURRENT_VERSION;
        }else{
            url = RELEASE_QUERY_VIP_ACCOUNT_URL + CURRENT_VERSION;
        }
        return url;
    }

    /**
     * Called only during static initialization, through the release push field.
     */
    private static  String getReleaseAppsDomainNamePush() {
        return System.getProperty("push.base.url", RELEASE_apps_doMainName_push_GB);
    }

    private static String getDebugAppsDomainNamePush() {
        return System.getProperty("push.base.url", DEBUG_apps_doMainName_push_GB);
    }

    /**
     * Reads push.base.url on each call, so a property set later still takes effect here. Its
     * defaults differ from those of the push fields.
     */
    public static String getReportRegisterTokenUrl(){
        String url= "";


        if(!isConnRelUrl){
            url = System.getProperty("push.base.url", "https://sit-push.svc-delta.example" +"/vsPush/") + CURRENT_VERSION;
        }else{
            url = System.getProperty("push.base.url", "https://push.svc-delta.example" +"/vsPush/") + CURRENT_VERSION;
        }
        return url;
    }

    /**
     * Reads buy.base.url on each call, unlike the VIP query constants that share the same
     * property.
     */
    public static String getVerifyPurchaseVipUrl(){
        String url= "";
        if(!isConnRelUrl){
            url = System.getProperty("buy.base.url", "https://sit-buy"+ ConfigServer.BASE_SERVER +"/zone/") + CURRENT_VERSION;
        }else{
            url = System.getProperty("buy.base.url", "http://buy"+ ConfigServer.BASE_SERVER +"/zone/") + CURRENT_VERSION;
        }
        return url;
    }

   /**
    * Analytics base plus version.
    */
   public static String getAppServerDataReport(){
       String url= "";
       if(!isConnRelUrl){
           url = ConfigServer.DEBUG_VS_ANALYTICS + CURRENT_VERSION;
       }else{
           url = ConfigServer.RELEASE_VS_ANALYTICS + CURRENT_VERSION;
       }

       return url;

   }

    /**
     * Differs from getAppServerDataReport only in the release base it uses.
     */
    public static String getRcAppServerDataReport(){
        String url= "";
        if(!isConnRelUrl){
            url = ConfigServer.DEBUG_VS_ANALYTICS + CURRENT_VERSION;
        }else{
            url = ConfigServer.RC_RELEASE_VS_ANALYTICS + CURRENT_VERSION;
        }

        return url;

   }

}
