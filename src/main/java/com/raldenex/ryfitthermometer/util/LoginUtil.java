/*
 * Sends login requests and hashes passwords. login saves the credentials, posts them, and on
 * success stores the session and user ids and fills the LoginInfoSingle cache before it forwards
 * the result to the caller.
 */
package com.raldenex.ryfitthermometer.util;

import android.content.Context;

import com.raldenex.chronocloudprojectlibs.http.INetworkResult;
import com.raldenex.chronocloudprojectlibs.http.NetworkRequests;
import com.raldenex.ryfitthermometer.dto.zheng.req.LoginReq;
import com.raldenex.ryfitthermometer.dto.zheng.rsp.LoginRsp;

import java.security.MessageDigest;
import java.util.List;

public class LoginUtil {

	/**
	 * The progress bar is shown by default.
	 */
	public static void login(final Context context,String loginId,String encodePwd,final ILoginUtil iLoginUtil){
		login(context, loginId, encodePwd, iLoginUtil, true);
	}
	
	/**
	 * 登陆
	 * @param context
	 * @param loginId
	 * @param encodePwd
	 */
	public static void login(final Context context,String loginId,String encodePwd,final ILoginUtil iLoginUtil,boolean isShowProgressBar){
		LoginReq req = new LoginReq();
		req.setLoginName(loginId);
		req.setLoginPwd(encodePwd);
		// Credentials are saved before the request, so a failed attempt still replaces the stored
		// ones that LoginInfoSingle later reuses.
		SharePreferencesUtil.addString(context, "login_id", loginId);
		SharePreferencesUtil.addString(context, "login_pwd", encodePwd);
		NetworkRequests<LoginRsp> nr=new NetworkRequests<LoginRsp>(context,"https://service.example/temperature/login.htm", req,new LoginRsp(),new INetworkResult<LoginRsp>() {
			
			@Override
			public void success(LoginRsp result, List<LoginRsp> resultList) {
				// Session data and the cache are updated before the caller's callback runs, so the
				// callback can already read them.
				SharePreferencesUtil.addString(context, "session_id", result.getSessionId());
				SharePreferencesUtil.addString(context, "user_id", result.getUserId());
				LoginInfoSingle.getInstance().setLoginRsp(result);
				iLoginUtil.success(result, resultList);
			}
			
			@Override
			public void error(String errorMsg) {
				iLoginUtil.error(errorMsg);
			}
		});
		// The flag is passed to start, which controls whether a progress bar is shown while the
		// request runs.
		nr.start(isShowProgressBar);
	}
	
	/**
	 * 密码加密（MD5，32 位小写十六进制）后再传输和保存
	 */
	public static String encodePwd(String pwd) {
		// Hashes the UTF-8 bytes and writes each byte as two lowercase hex digits, always giving
		// 32 characters; %02x on a byte prints its unsigned value, so -1 becomes "ff" and 10
		// becomes "0a".
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(pwd.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			// Checked digest and encoding exceptions, and the NullPointerException from a null
			// pwd, are rethrown as unchecked.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Gets the parsed response on success or a message on failure.
	 */
	public interface ILoginUtil{
		
		public void success(LoginRsp result, List<LoginRsp> resultList);
		
		public void error(String errorMsg);
	}
	
}
