/*
 * Lists the SDK's failure reasons, each pairing a Chinese message for developers with a numeric
 * string code grouped by thousands: 1xxx for caught exceptions, 2xxx for setup, 3xxx for no fill,
 * 4xxx for request limits and 5xxx for material.
 */
package com.altavel.adsdk.api;

public enum ErrorCode {
    //异常捕获
    TRY_EXCEPTION("异常捕获,请查看控制台错误日志.", "1000"),
    //AppIdNull
    APPID_ERRO("APPID不能为空", "2000"),
    //容器尺寸低于app请求的最小尺寸
    REQUEST_ADROOM_ERR("容器尺寸小于广告位最小尺寸", "2001"),
    //没有广告
    AD_NOT_FOUND("暂无填充", "3000"),
    //后台限制
    FOUND_AD_ERR("后台其他限制", "3001"),
    //连续5次请求返回失败后1小时内不能发送请求
    NOT_SEND_REQUEST_ONEHOUS_LIMIT("连续5次请求返回失败后,1小时内不能发送请求", "4000"),
    //本地请求控制   6秒内不允许再次请求
    APP_FREQUENCY_LIMIT("本地请求频率限制6秒", "4001"),
    //SDK无法获取合适参数
    PARAMETER_ERR_LIMIT("参数错误,SDK获取授权数据失败.", "4002"),
    //清单文件缺失配置
    MANIFESTS_ERR("清单文件缺少配置.", "4006"),
    //SDK包名规则控制
    PKG_RULE_LIMIT("包名规则控制", "4003"),
    //SDK请求控制
    REQUEST_STATE_LIMIT("请求中", "4004"),
    MATERIAL_ERR("素材错误", "5000");//素材错误

    private String code;
    private String message;

    /**
     * Arguments come message first and code second, the reverse of the field order above.
     */
    ErrorCode(String message, String code) {
        this.message = message;
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Each constant is one shared instance, so a setter changes the message or code seen
     * everywhere that constant is used for the rest of the process.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

}
