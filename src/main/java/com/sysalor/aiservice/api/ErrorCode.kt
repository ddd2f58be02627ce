package com.sysalor.aiservice.api

// 所有错误码 定义
object ErrorCode {
    // 通行码
    var SUCCESS = 0

    // 8100 参数异常
    var ARG_ERROR = 8100

    var LOSE_ARG: Int = 7100             //缺少必要算法参数
    var QPS_EXCESS: Int = 7101           //QPS超限
    var IMG_ERROR: Int = 7102  //无效图片
    var IMG_BASE64_ERROR: Int = 7103     //无效图片base64
    var NO_AUTH: Int = 71004             //无权访问该用户数据
    var NOT_FONT_INTERFACE: Int = 71005  //资源或接口不存在
    var SERVER_IN_ERROR: Int = 71006     //系统错误
    var IMG_IN_SENSITIVE_INF: Int = 71007 // 图片存在敏感信息

    //    结果异常
    var OTHER_ERROR = 410     //其它错误
    var WAIT = 409   // 等待  还未生成完成
    var TIME_OUT = 408  // 超时
    var SENSITIVE = 300  // 不合格
    var INVALID = 301 //无效
    var CANCEL = 302 //取消

    // 风控
    var RISK_UPLOAD = 54100      //风控上传异常
    var SENSITIVE_RESULT = 54101        //风控上传阻断
    var RISK_RESULT = 54102         //风控结果阻断
}
