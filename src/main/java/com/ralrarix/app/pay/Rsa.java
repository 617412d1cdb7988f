package com.ralrarix.app.pay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * RSA (SHA1withRSA) signature of the Alipay order info.
 */
public class Rsa {
	/** 商户私钥, PKCS8 in base64; must be set for a real merchant account. */
	public static String PRIVATE_KEY = "YOUR_ALIPAY_RSA_PRIVATE_KEY";

	/** The base64 signature, or null when the key is missing or unusable (callers then stop). */
	public static String sign(String content) {
		try {
			PrivateKey key = KeyFactory.getInstance("RSA")
					.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(PRIVATE_KEY, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
