/*
 * Lists the highest and lowest temperature for each day of the current month. initView binds the
 * month label and the list. initData formats the current time as yyyy-MM, shows it, and asks
 * LoginInfoSingle for the login response. Inside that callback it sends the session id and month
 * as a QueryMonthDayDataReq. On success the returned day list feeds an ArrayAdapter whose rows
 * fill three text views; on failure the error text is shown as a toast.
 */
package com.raldenex.ryfitthermometer.activity.data;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.raldenex.chronocloudprojectlibs.base.BaseActivity;
import com.raldenex.chronocloudprojectlibs.http.INetworkResult;
import com.raldenex.chronocloudprojectlibs.http.NetworkRequests;
import com.raldenex.chronocloudprojectlibs.util.MUtils;
import com.raldenex.ryfitthermometer.R;
import com.raldenex.ryfitthermometer.dto.req.QueryMonthDayDataReq;
import com.raldenex.ryfitthermometer.dto.rsp.QueryMonthDayData;
import com.raldenex.ryfitthermometer.dto.rsp.QueryMonthDayDataRsp;
import com.raldenex.ryfitthermometer.dto.zheng.rsp.LoginRsp;
import com.raldenex.ryfitthermometer.util.LoginInfoSingle;
import com.raldenex.ryfitthermometer.util.ToastUtil;

import java.util.List;

/**
 * 记录查询：本月每一天的最高、最低体温
 */
public class RecordQueryActivity extends BaseActivity {
	private TextView mTvMonth;
	private ListView mLvRecord;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_record_query);
		mTvMonth = findViewById(R.id.tv_month);
		mLvRecord = findViewById(R.id.lv_record);
	}

	@Override
	protected void initData() {
		// The same month string is both displayed and sent, so the request always matches the
		// label; the current millisecond time is handed to MUtils.getDate as a string.
		final String month = MUtils.getDate(System.currentTimeMillis() + "", "yyyy-MM");
		mTvMonth.setText(month);
		LoginInfoSingle.getInstance().getLoginRsp(mContext, new LoginInfoSingle.ILoginInfoSingle() {

			@Override
			public void backInfo(LoginRsp loginRsp) {
				QueryMonthDayDataReq req = new QueryMonthDayDataReq();
				req.setSessionId(loginRsp.getSessionId());
				req.setMonth(month);
				// The request is built inside the login callback because it needs the session id
				// from the login response.
				new NetworkRequests<QueryMonthDayDataRsp>(mContext, "https://api.example/temperature/user/queryMonthDayData.htm",
						req, new QueryMonthDayDataRsp(), new INetworkResult<QueryMonthDayDataRsp>() {

					@Override
					public void success(QueryMonthDayDataRsp result, List<QueryMonthDayDataRsp> resultList) {
						// Each reply installs a new adapter that replaces any earlier one. Passing
						// the tv_day id lets ArrayAdapter write each item's default text there,
						// which getView then overwrites with the day.
						mLvRecord.setAdapter(new ArrayAdapter<QueryMonthDayData>(mContext, R.layout.record_query_item,
								R.id.tv_day, result.getDataList()) {
							@Override
							public View getView(int position, View convertView, ViewGroup parent) {
								// The parent call handles row recycling and inflation of
								// record_query_item; the three text views are then filled from
								// this row's data as day, high and low.
								View view = super.getView(position, convertView, parent);
								QueryMonthDayData data = getItem(position);
								((TextView) view.findViewById(R.id.tv_day)).setText(data.getDayCheckTime());
								((TextView) view.findViewById(R.id.tv_max_temp)).setText(data.getHighTp());
								((TextView) view.findViewById(R.id.tv_min_temp)).setText(data.getLowTp());
								return view;
							}
						});
					}

					@Override
					public void error(String errorMsg) {
						ToastUtil.show(mContext, errorMsg);
					}
				}).start(true);
			}
		});
	}
}
