/*
 * Signs in again silently whenever its broadcast arrives, using the account id and encoded
 * password saved in preferences.
 */
package com.raldenex.ryfitthermometer.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.raldenex.chronocloudprojectlibs.util.CommonMethod;
import com.raldenex.ryfitthermometer.dto.zheng.rsp.LoginRsp;
import com.raldenex.ryfitthermometer.util.LoginUtil;
import com.raldenex.ryfitthermometer.util.SharePreferencesUtil;

import java.util.List;

/**
 * 每分钟（ACTION_TIME_TICK）用保存的账号静默重新登录，保持 session 有效
 */
public class KeepLoginCast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String loginId = SharePreferencesUtil.getString(context, "login_id", "");
		String encodePwd = SharePreferencesUtil.getString(context, "login_pwd", "");
		// Does nothing unless both values are stored, so a signed-out user triggers no request.
		if (CommonMethod.isNull(loginId) || CommonMethod.isNull(encodePwd)) {
			return;
		}
		// Both callbacks are empty, so success and failure pass without any effect here.
		LoginUtil.login(context, loginId, encodePwd, new LoginUtil.ILoginUtil() {
			@Override
			public void success(LoginRsp result, List<LoginRsp> resultList) {
			}

			@Override
			public void error(String errorMsg) {
			}
		}, false);
	}
}
