/*
 * Shared settings for community requests: the version, the key inputs passed to
 * GeneratePrivateKey, the charset, and a mutable server URL.
 */
package com.beldarex.control;

/**
 * vs网络社区 配置信息
 */
public class VSCommunityConfig {
    /**
     * 查询请求超时时间 默认15秒
     */
    public static final int TIME_OUT = 15000;
    // 服务器域名地址
    public static String SERVE_URL;
    // 版本号
    public static final String CURRENT_VERSION = "1.0.1";
    // 公共密钥
    public static final String CURRENT_PUBLIC_KEY = "YOUR_PUBLIC_KEY";
    // 加密模式
    public static final int CURRENT_ENCRYPTION_MODE = 3;
    // 编码
    public static final String DEFAULT_CHARSET = "UTF-8";
    /**
     * 请求方式 post
     */
    public static final String METHOD_POST = "POST";
    public static final String JavaSrciptFix = "VideoShowByAndroid";
    public static final int HTTP_OK = 200;

    /**
     * Adds no separator, so SERVE_URL must end exactly where the action ID begins.
     */
    public static String getserveurlByActionID(String paramActionID) {
        return SERVE_URL + paramActionID;
    }


}
