package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's response: errCode 0 = success, -2 = user cancelled; getType() 5 =
 * pay. Built by the stand-in IWXAPI.handleIntent from the extras of the Intent it is given.
 */
public class BaseResp {
	public int errCode;
	private final int type;

	public BaseResp(int type, int errCode) {
		this.type = type;
		this.errCode = errCode;
	}

	public int getType() {
		return type;
	}
}
