package com.ralrarix.app.pay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝支付结果 "resultStatus={9000};memo={...};result={...}": 9000 paid, 8000 being processed,
 * anything else failed or cancelled.
 */
public class Result {
	private static final Pattern STATUS = Pattern.compile("resultStatus=\\{([^}]*)\\}");
	public String resultStatus;

	public Result(String rawResult) {
		Matcher m = STATUS.matcher(rawResult == null ? "" : rawResult);
		if (m.find()) {
			resultStatus = m.group(1);
		}
	}
}
