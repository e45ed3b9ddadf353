/*
 * Builds upload tokens for the avatar bucket. getToKey writes a JSON policy naming the bucket and
 * an expiry time and encodes it. It then signs the encoded text with HMAC-SHA1 under the secret
 * key and joins access key, signature and policy with colons.
 */
package com.raldenex.ryfitthermometer.base.zheng;

import android.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 七牛云存储上传配置：上传凭证 = AccessKey:签名:上传策略（均为 URL 安全的 Base64）
 */
public class QiNiuConfig {

	/** 头像空间；访问域名为 images.example */
	public static final String BUCKET = "ryfit-head";
	private static final String ACCESS_KEY = "ryfit-access-key";
	private static final String SECRET_KEY = "ryfit-secret-key";
	/** 凭证有效期（秒） */
	private static final long EXPIRES = 3600;

	public static String getToKey() {
		try {
			// The deadline is in Unix seconds, one hour ahead: a current time of 5,000,999 ms
			// gives 5,000 s and a deadline of 8,600.
			long deadline = System.currentTimeMillis() / 1000 + EXPIRES;
			String policy = "{\"scope\":\"" + BUCKET + "\",\"deadline\":" + deadline + "}";
			String encodedPolicy = base64(policy.getBytes("UTF-8"));
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(SECRET_KEY.getBytes("UTF-8"), "HmacSHA1"));
			// The signature covers the encoded policy string, not the raw JSON, so the policy must
			// be encoded before it is signed.
			String sign = base64(mac.doFinal(encodedPolicy.getBytes("UTF-8")));
			return ACCESS_KEY + ":" + sign + ":" + encodedPolicy;
		} catch (Exception e) {
			// Checked exceptions from the encoding or the MAC are rethrown as an unchecked
			// IllegalStateException.
			throw new IllegalStateException(e);
		}
	}

	private static String base64(byte[] data) {
		// The URL-safe alphabet without line wrapping keeps the token on a single line.
		return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP);
	}
}
