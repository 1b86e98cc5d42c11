/*
 * Pairs each failure kind with a message and a string code. The first digit of the code groups the
 * kind: 1 for caught exceptions, 2 for setup, 3 for fill, 4 for limits and manifest checks, and 5
 * for material. The setters change the shared constant for every user of it.
 */
package com.altavel.adsdk.net;

public enum ErrorCode {
	TRY_EXCEPTION("异常捕获,请查看控制台错误日志.", "1000"),

	APPID_ERRO("APPID不能为空", "2000"), REQUEST_ADROOM_ERR("容器尺寸异常.", "2001"), ADROOM_ERR(
			"父容器校验失败.", "2002"),

	AD_NOT_FOUND("暂无填充", "3000"), FOUND_AD_ERR("后台其他限制", "3001"),

	NOT_SEND_REQUEST_ONEHOUS_LIMIT("连续5次请求返回失败后,1小时内不能发送请求",
			"4000"), APP_FREQUENCY_LIMIT("本地请求频率限制6秒", "4001"), PARAMETER_ERR_LIMIT(
			"参数错误,SDK获取授权数据失败.", "4002"), PKG_RULE_LIMIT("包名规则控制", "4003"),

	REQUEST_STATE_LIMIT("请求中", "4004"), 
	MANIFESTS_ERR("清单文件缺少配置.","4006"),
	MANIFESTS_FP_ERR("清单文件缺少FileProvider配置.","4007"),
	MANIFESTS_DS_ERR("清单文件缺少Service配置.","4008"),
	MANIFESTS_A_ERR("清单文件缺少Activity配置.","4009"),

    /**
     * Code 4005 is declared after 4009, so ordinal order does not follow code order.
     */
    MANIFESTS_ID_ERR("AppId不能为空.","4005"),
	MATERIAL_ERR("素材错误", "5000"),
	APP_NOT_FOUND("deep link 应用不存在", "4010");

	private ErrorCode(String message, String code) {
		this.message = message;
		this.code = code;
	}

	private String message;
	private String code;

	public String getMessage() {
		return message;
	}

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
