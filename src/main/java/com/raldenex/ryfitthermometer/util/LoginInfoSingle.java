/*
 * Holds one lazily created, process-wide cache of the last login response. A caller asks for it
 * through a callback: a cached response is delivered at once, otherwise a new login runs with the
 * credentials saved in preferences, and the response is cached and delivered when it succeeds.
 */
package com.raldenex.ryfitthermometer.util;

import android.content.Context;

import com.raldenex.ryfitthermometer.dto.zheng.rsp.LoginRsp;

import java.util.List;

public class LoginInfoSingle {

	/**
	 * 单例
	 */
	private static LoginInfoSingle loginInfo;
	
	/**
	 * 登录返回对象
	 */
    private LoginRsp loginRsp;
    
    private LoginInfoSingle(){}
    
    public static LoginInfoSingle getInstance(){
    	if(loginInfo == null){
    		loginInfo = new LoginInfoSingle();
    	} 
    	return loginInfo;
    }
    
    public void getLoginRsp(final Context context,final ILoginInfoSingle iLoginInfo){
    	// The cached path calls back synchronously, before this method returns.
    	if(loginRsp != null){
    		iLoginInfo.backInfo(loginRsp);
    	}else{
    		// These keys are written by LoginUtil.login, and an empty string is used when nothing
    		// has been saved.
    		String loginId = SharePreferencesUtil.getString(context, "login_id",
    				"");
    		String encodePwd = SharePreferencesUtil.getString(context, "login_pwd",
    				"");
    		LoginUtil.login(context, loginId, encodePwd, new LoginUtil.ILoginUtil() {
				@Override
				public void success(LoginRsp result, List<LoginRsp> resultList) {
					SharePreferencesUtil.addString(context, "session_id", result.getSessionId());
					SharePreferencesUtil.addString(context, "user_id", result.getUserId());
					setLoginRsp(result);
					iLoginInfo.backInfo(result);
				}
				
				@Override
				public void error(String errorMsg) {
					// On failure only a toast is shown, and iLoginInfo is never called.
					ToastUtil.show(context, errorMsg);
				}
			});
    	}
    } 
    
	public void setLoginRsp(LoginRsp loginRsp) {
		this.loginRsp = loginRsp;
	}
	
	public LoginRsp getLoginRsp(){
		return loginRsp;
	}
	
	/**
	 * Receives the login response, whether it came from the cache or from a fresh login.
	 */
	public interface ILoginInfoSingle{
		
		public void backInfo(LoginRsp loginRsp);
	}
	
}
