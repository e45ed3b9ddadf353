/*
 * Drives the thermometer home screen. Temperature broadcasts carrying hex text are parsed into a
 * reading, clamped to 35–40 and shown on the range view. Each reading is compared with the stored
 * alarm threshold, uploaded, and followed by a fetch of the last five hourly averages for the line
 * chart. A self-rescheduling runnable resets the display when no reading has arrived for ten
 * seconds. updateType sends an alarm broadcast that AlarmTempBroadCast turns into a looping
 * ringtone and a dialog, and the flags isAlarmTemp, mIsHighAlarm and mIsLowAlarm let each
 * threshold crossing alarm once until the user acknowledges it. A language change rebuilds the
 * screen by running initView, initData and initAction in that order.
 */
package com.raldenex.ryfitthermometer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.raldenex.chronocloudprojectlibs.http.INetworkResult;
import com.raldenex.chronocloudprojectlibs.http.NetworkRequests;
import com.raldenex.chronocloudprojectlibs.util.LogManager;
import com.raldenex.chronocloudprojectlibs.util.MUtils;
import com.raldenex.ryfitthermometer.activity.data.RecordQueryActivity;
import com.raldenex.ryfitthermometer.activity.homepage.DeviceListActivity;
import com.raldenex.ryfitthermometer.activity.homepage.SettingAlarmTempActivity;
import com.raldenex.ryfitthermometer.activity.leftsidebar.TakeMedicineActivity;
import com.raldenex.ryfitthermometer.broadcast.KeepLoginCast;
import com.raldenex.ryfitthermometer.dto.req.Query24hourDataReq;
import com.raldenex.ryfitthermometer.dto.req.SubmitTempDataReq;
import com.raldenex.ryfitthermometer.dto.rsp.Query24hourData;
import com.raldenex.ryfitthermometer.dto.rsp.Query24hourDataRsp;
import com.raldenex.ryfitthermometer.dto.rsp.QueryData;
import com.raldenex.ryfitthermometer.dto.rsp.SubmitTempDataRsp;
import com.raldenex.ryfitthermometer.dto.zheng.rsp.LoginRsp;
import com.raldenex.ryfitthermometer.fragment.leftsidebar.LeftFragment;
import com.raldenex.ryfitthermometer.service.ScanningService;
import com.raldenex.ryfitthermometer.util.LoginInfoSingle;
import com.raldenex.ryfitthermometer.util.SharePreferencesUtil;
import com.raldenex.ryfitthermometer.util.ToastUtil;
import com.raldenex.ryfitthermometer.view.AlarmTempDialog;
import com.raldenex.ryfitthermometer.view.LineView;
import com.raldenex.ryfitthermometer.view.OpenBluetoothDialog;
import com.raldenex.ryfitthermometer.view.RangeView;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * MainActivity主界面
 *
 */
public class MainActivity extends Activity implements View.OnClickListener {
	/**
	 * Single player shared by the temperature alarm and the medicine reminder; initAction creates
	 * it, every play path releases it and builds a new one, and onDestroy releases it.
	 */
	private MediaPlayer mp3;
	private LineView mLvLine;
	private RangeView mRangeView;
	private TextView mTvTempType; // 温度状态
	private TextView mTvAlarmTemp; // 警报温度
	private TextView mTvDeviceNumber;
	private TemperatureBroadCast temperatureBroadCast;
	/**
	 * Raw reading parsed from the broadcast hex, capped at 400 before being divided by ten.
	 */
	private int count;
	private AlarmTempBroadCast alarmTempBroadCast;
	/**
	 * Time of the last reading or device connection; the runnable compares it with the clock to
	 * decide whether the device has gone silent.
	 */
	private long mCurrentMS;
	/**
	 * Time of the last reading that was actually processed; starting at 0 lets the first reading
	 * through, and later readings within INTERVAL_MS of it are skipped.
	 */
	private long mCountMS = 0;
    private SharedPreferences preferences_Ring;
    private String ring_Name;
    /**
     * True while a new alarm broadcast may be sent; updateType clears it when it sends one, and
     * the alarm receiver sets it again when alarms are off or the dialog is acknowledged.
     */
    private boolean isAlarmTemp = true;
    private ArrayList<QueryData> mDatas = new ArrayList<QueryData>();
    /**
     * Keeps a second alarm dialog from opening while one is on screen.
     */
    private boolean mIsShow = false;
    private FragmentTransaction mFt;
    private LeftFragment mLeftFragment;
    private DrawerLayout mDrawer; //中间的抽屉布局对象

    /**
     * Keys of the extras read by requestFromTakingMedicanRemind.
     */
    private final String RING_NAME = "RING_NAME";
    private final String TIPS = "TIPS";
    private final String NOTICE_TIME = "NOTICE_TIME";
    private AssetManager am;
    private AssetFileDescriptor afd;
    private String tips;
    private String noticeTime;
    private AlertDialog alertDialog;
    /**
     * Set when the reminder dialog is dismissed, which cancels the ringtone replay scheduled five
     * minutes after the start.
     */
    private boolean isCloseByUser = false;
    private Context mContext;
    private KeepLoginCast keepLoginCast;
    /**
     * Last displayed temperature; incoming values are clamped, so it always stays within 35–40,
     * and 35 is also the value shown when no device is reporting.
     */
    private double mCurrentTemp = 35;
    /**
     * Exactly one of these two flags is true, and it names the direction of crossing that alarms
     * next; because high starts true, a first reading at or above the threshold alarms, while a
     * first normal reading sends nothing.
     */
    private boolean mIsHighAlarm = true;
    private boolean mIsLowAlarm = false;
    /**
     * Used both as the silence timeout of mRunnable and as the minimum gap between processed
     * readings.
     */
    private static final long INTERVAL_MS = 10000;
    private Handler mHandler = new Handler();
    /**
     * True until the first reading is processed; while true, onResume leaves the status text
     * blank.
     */
    private boolean mIsHome = true;
    /**
     * Carries the drawer's open state across the layout rebuild in the language receiver so
     * onResume can reopen it.
     */
    protected boolean mFlagLeftIsOpen;
    /**
     * Time of the previous back press, used for the double-press exit.
     */
    private long mCurrentTime;
    /**
     * Runs on the main thread every INTERVAL_MS. For example, if the last reading came at t, a run
     * at t+5s shows the stored device address, and a run at t+12s resets the gauge to 35 and asks
     * the user to scan.
     */
    private Runnable mRunnable = new Runnable() {
		
		@Override
		public void run() {
			long currentMS = System.currentTimeMillis();
			if (currentMS > mCurrentMS + INTERVAL_MS) {
				mCurrentTemp = 35;
				mTvTempType.setText("");
				mRangeView.setData(35, false);
				mTvDeviceNumber.setText(getResources().getString(R.string.please_scan_device));
			} else {
				mTvDeviceNumber.setText(SharePreferencesUtil.getString(mContext, "address_number", ""));
			}
			// Reposts itself indefinitely; onStart removes pending copies before posting, and
			// onDestroy removes it, so only one chain runs.
			mHandler.postDelayed(mRunnable, INTERVAL_MS);
		}
	};
	private ImageView mIvLeft;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The language and login-tick receivers are registered once here and removed in onDestroy,
        // unlike the temperature receivers, which are registered in onStart.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // 注册切换语言广播接收器
		IntentFilter filterLg = new IntentFilter();
		filterLg.addAction("com.raldenex.ryfitthermometer.UPDATE_LANGUAGE");
		registerReceiver(receiver, filterLg);
		
		keepLoginCast = new KeepLoginCast();
		IntentFilter filterTick = new IntentFilter();
		filterTick.addAction(Intent.ACTION_TIME_TICK);
		registerReceiver(keepLoginCast, filterTick);
        // Must be assigned before initData, which reads preferences and starts the chart query
        // through mContext.
        mContext = this;
        initView();
        initData();
        initAction();
    }
    
    /**
	 * 服药提醒
	 */
    private void requestFromTakingMedicanRemind() {
    	// Only a launch carrying extras, as the reminder does, shows the dialog; a plain intent
    	// does nothing.
    	Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (mLeftFragment != null) {
           	 mFt = getFragmentManager().beginTransaction();
           	 mFt.replace(R.id.left_drawer, mLeftFragment).commit();
            }
        	String ring_name = bundle.getString(RING_NAME);
        	// Reset so the replay scheduled by playMusic goes ahead unless the user taps the
        	// button again.
        	isCloseByUser = false;
        	tips = bundle.getString(TIPS);
        	noticeTime = bundle.getString(NOTICE_TIME);

        	alertDialog = new AlertDialog.Builder(this).create();
        	// The custom layout is set on the window after show, so it replaces the dialog's
        	// default content.
        	alertDialog.show();
        	alertDialog.setCanceledOnTouchOutside(false);
        	alertDialog.getWindow().setContentView(R.layout.take_medican_dialog);
        	TextView titleView = alertDialog.getWindow().findViewById(R.id.remind_title);
        	// The title is the reminder string, then the notice time from the extras, then the
        	// time_out string.
        	titleView.setText(getResources().getString(R.string.take_medican_remind) + noticeTime + getResources().getString(R.string.time_out));
        
        	TextView tipsView = alertDialog.getWindow().findViewById(R.id.remind_tips);
        	tipsView.setText(tips);
        	alertDialog.getWindow().findViewById(R.id.have_know).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Cancels the pending five-minute replay before stopping the current sound.
					isCloseByUser = true;
					mp3.stop();
					alertDialog.dismiss();
				}
			});
        	playMusic(ring_name);
        }
	}
    
    

	/**
     * 音乐播放
     */
    private void playMusic(final String musicName) {
    	// Timeline: the ringtone loops from t=0 and is stopped at 60s; at 300s it starts again if
    	// the dialog is still open, and is stopped at 360s. Each stop acts on whatever player mp3
    	// refers to when it runs.
    	try {
			prepareMediaPlayer(musicName);
			
			new Handler().postDelayed(new Runnable() {
				

				@Override
				public void run() {
					mp3.stop();
				}
			}, 60 * 1000);
			
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (!isCloseByUser) {
						try {
							prepareMediaPlayer(musicName);
							new Handler().postDelayed(new Runnable() {
								

								@Override
								public void run() {
									mp3.stop();
								}
							}, 60 * 1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
				}
			}, 5 * 60 * 1000);
		} catch (Exception e) {
			e.getMessage();
		}
	}

    /**
     * 语言切换广播
     */
    BroadcastReceiver receiver =  new BroadcastReceiver(){
		
		// Receives the language-change broadcast and rebuilds the whole screen so the new strings
		// apply.
		@Override
		public void onReceive(Context context, Intent intent) {
            try {
				Configuration config = getResources().getConfiguration();
		    	DisplayMetrics dm = getResources().getDisplayMetrics();
		    	
		    	// The stored language defaults to the current locale's language; values ending in
		    	// zh, en, ko or ja pick that locale, and any other value leaves the locale
		    	// unchanged.
		    	if(SharePreferencesUtil.getString(context, "language", config.locale.getLanguage()).endsWith("zh")){
		    		config.locale = Locale.SIMPLIFIED_CHINESE; 
		    	}else if(SharePreferencesUtil.getString(context, "language", config.locale.getLanguage()).endsWith("en")){
		    		config.locale = Locale.ENGLISH;
		    	}else if(SharePreferencesUtil.getString(context, "language", config.locale.getLanguage()).endsWith("ko")){
		    		config.locale = Locale.KOREAN;
		    	}else if(SharePreferencesUtil.getString(context, "language", config.locale.getLanguage()).endsWith("ja")){
					config.locale = Locale.JAPANESE;
				}
		    	
		    	getResources().updateConfiguration(config, dm);
		    	LogManager.d("zheng11 ---->  " + mDrawer.isDrawerOpen(findViewById(R.id.left_drawer)));
		    	// 再次初始化数据，得到侧滑栏打开的状态
		    	if (mFlagLeftIsOpen || mDrawer.isDrawerOpen(findViewById(R.id.left_drawer))) {
		    		mFlagLeftIsOpen = true;
				} else {
					mFlagLeftIsOpen = false;
				}
		    	// Same order as onCreate: initView binds the new views, initData creates a new
		    	// drawer fragment and reloads the chart, and initAction replaces the player.
		    	setContentView(R.layout.activity_main);
				initView();
				initData();
				initAction();
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		}

	};
	
	
    
    /**
     * 音乐准备播放
     */
	private void prepareMediaPlayer(final String musicName) {
		
		// Opens the named asset, releases the current player, and plays the asset's byte range
		// inside the package in a loop; failures are only printed.
		try {
			am = getResources().getAssets();   
			afd = am.openFd(musicName);   
			FileDescriptor fd = afd.getFileDescriptor();
			mp3.release();
			mp3 = new MediaPlayer();
			mp3.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mp3.setDataSource(fd, afd.getStartOffset(), afd.getLength() );
			// The descriptor can be closed once setDataSource has returned, because the player
			// already holds its own reference.
			afd.close();
			mp3.setLooping(true);
			mp3.prepare();
			mp3.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds the views; must run before initData and initAction, which use them.
	 */
	private void initView() {
		mDrawer = findViewById(R.id.drawer);
		mRangeView = findViewById(R.id.rv_range);
		mLvLine = findViewById(R.id.lv_line);
		mIvLeft = findViewById(R.id.iv_left);
		
		mTvTempType = findViewById(R.id.tv_temp_type);
		mTvAlarmTemp = findViewById(R.id.tv_alarm_temp);
		mTvDeviceNumber = findViewById(R.id.tv_device_number);
	}

	private void initData() {
		// A new LeftFragment is attached on each call; commitAllowingStateLoss avoids an exception
		// when the language receiver runs this while the activity is stopped.
		mFt = getFragmentManager().beginTransaction();
		mLeftFragment = new LeftFragment();
        mFt.replace(R.id.left_drawer, mLeftFragment).commitAllowingStateLoss();
		mIvLeft.setImageDrawable(getResources().getDrawable(R.drawable.heng));
		// The threshold is stored as text with default 38.5; tem_unit 1 makes countTemp show
		// Fahrenheit.
		String alarmTemp = SharePreferencesUtil.getString(this, "alarm_temp", "38.5");
		int isFOrC = SharePreferencesUtil.getInteger(mContext, "tem_unit", 0);
		mTvAlarmTemp.setText(countTemp(Double.parseDouble(alarmTemp), isFOrC));
		queryTemp();
	}
	
    /**
     * 更新温度状态
     */
    private void updateType() {
    	// A reading equal to the threshold counts as fever. With a threshold of 38.5: a reading of
    	// 38.5 shows fever and, if allowed, sends type 1; further high readings send nothing, and
    	// the next reading below 38.5 sends type 0.
    	double alarmTemp = Double.parseDouble(SharePreferencesUtil.getString(mContext, "alarm_temp", "38.5"));
    	if(mCurrentTemp >= alarmTemp){
			if (mIsHighAlarm) {
				mIsHighAlarm = false;
				mIsLowAlarm  = true;
				if (isAlarmTemp) {
					isAlarmTemp = false;
					Intent intent = new Intent("com.raldenex.ryfitthermometer.alarmTempBroadCast");
					intent.putExtra("type", 1);
					sendBroadcast(intent);
				}
			}
			mTvTempType.setText(getResources().getString(R.string.temp_fever));
			mTvTempType.setTextColor(getResources().getColor(R.color.red_fc6964));
		}else{
			mTvTempType.setText(getResources().getString(R.string.temp_normal));
			mTvTempType.setTextColor(getResources().getColor(R.color.blue_7ac5df));
			if (mIsLowAlarm) {
				mIsHighAlarm = true;
				mIsLowAlarm  = false;
				if (isAlarmTemp) {
					isAlarmTemp = false;
					Intent intent = new Intent("com.raldenex.ryfitthermometer.alarmTempBroadCast");
					intent.putExtra("type", 0);
					sendBroadcast(intent);
				}
			}
		}
	}
    
    /**
     * 温度转换摄氏度还是华氏度
     */
    private String countTemp(double temp, int isFOrC) {
    	// Celsius is returned as the double's text, for example "38.5"; unit 1 converts and
    	// truncates, so 38.5 gives 101.3 and then "101". Any other unit value is treated as
    	// Celsius.
    	String tempStr = temp + "";
    	if (isFOrC == 1) {
			tempStr = ((int)(temp * 1.8 + 32)) + "";
		}
		return tempStr;
	}

	private void initAction() {
		// Releases the previous player when the screen is rebuilt after a language change.
		if (mp3 != null) {
			mp3.release();
		}
		mp3 = new MediaPlayer();
		mIvLeft.setOnClickListener(this);
		findViewById(R.id.iv_update).setOnClickListener(this);
		findViewById(R.id.iv_remind).setOnClickListener(this);
		findViewById(R.id.tv_scan).setOnClickListener(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// 注册温湿度广播接收器，先注销上次注册的
		if (temperatureBroadCast != null) {
			unregisterReceiver(temperatureBroadCast);
			unregisterReceiver(alarmTempBroadCast);
		}
		temperatureBroadCast = new TemperatureBroadCast();
		IntentFilter filter_Temperature = new IntentFilter();
		filter_Temperature.addAction("com.raldenex.ryfitthermometer.TemperatureBroadCast");
		registerReceiver(temperatureBroadCast, filter_Temperature);
		
		// 注册警报广播接收器
		alarmTempBroadCast = new AlarmTempBroadCast();
		IntentFilter filterAlarm = new IntentFilter();
		filterAlarm.addAction("com.raldenex.ryfitthermometer.alarmTempBroadCast");
		registerReceiver(alarmTempBroadCast, filterAlarm);
		
		// Runs on every start, so the Bluetooth prompt returns each time the screen is shown with
		// Bluetooth off.
		openBluetooth();
		
		// 计算，每10秒检查一次
		mHandler.removeCallbacks(mRunnable);
		mHandler.post(mRunnable);
	}
	
	

	@Override
	protected void onResume() {
		super.onResume();
			// The threshold and unit are reread because the settings screen may have changed them.
			String alarmTemp = SharePreferencesUtil.getString(this, "alarm_temp", "38.5");
			int isFOrC = SharePreferencesUtil.getInteger(mContext, "tem_unit", 0);
			mTvAlarmTemp.setText(countTemp(Double.parseDouble(alarmTemp), isFOrC));
			
		// tem_sync defaults to 1 and shows the live value; any other value shows 35 with the
		// sync-off message.
		if (SharePreferencesUtil.getInteger(mContext, "tem_sync", 1) == 1) {
			mRangeView.setData(mCurrentTemp, false);
			if (mIsHome) {
				mTvTempType.setText("");
			} else {
				// Uses the same comparison as updateType, but only sets the text and never raises
				// an alarm.
				if(mCurrentTemp >= Double.parseDouble(alarmTemp)){
					mTvTempType.setText(getResources().getString(R.string.temp_fever));
					mTvTempType.setTextColor(getResources().getColor(R.color.red_fc6964));
				}else if(mCurrentTemp <= Double.parseDouble(alarmTemp)){
					mTvTempType.setText(getResources().getString(R.string.temp_normal));
					mTvTempType.setTextColor(getResources().getColor(R.color.blue_7ac5df));
				}
			}
		} else {
			mRangeView.setData(35, false);
			mTvTempType.setTextColor(getResources().getColor(R.color.gray_9fa0a0));
			mTvTempType.setText(getResources().getString(R.string.close_temp_sync_show));
		}
		
		// 刷新界面的时候如果侧滑栏是打开的，就让它是打开状态
		try {
			// Reopens a drawer that was open before the rebuild, then clears the flag so this
			// happens once.
			if (!mDrawer.isDrawerOpen(findViewById(R.id.left_drawer)) && mFlagLeftIsOpen) {
				mDrawer.openDrawer(findViewById(R.id.left_drawer));
				mFlagLeftIsOpen = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * 开启蓝牙
	 */
    private void openBluetooth() {
    	BluetoothManager mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
    	BluetoothAdapter mBluetoothAdapter = mBluetoothManager.getAdapter();
    	
    	// confirm asks the system to turn Bluetooth on; cancel calls this method again, so the
    	// dialog returns while Bluetooth stays off.
    	if(!mBluetoothAdapter.isEnabled()){
    		OpenBluetoothDialog dialog = new OpenBluetoothDialog(mContext, new OpenBluetoothDialog.IOpenBluetooth() {

				@Override
				public void confirm() {
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBtIntent, 9999);  
				}

				@Override
				public void cancel() {
					openBluetooth();
					
				}
			});
    		dialog.show();
    	}
	}
    
    @Override
    public void onClick(View view) {
        // Request codes 100 (device list) and 101 (alarm setting) are the ones onActivityResult
        // handles.
        switch (view.getId()) {
		case R.id.iv_left:
			mDrawer.openDrawer(Gravity.START);
			break;
		case R.id.iv_update:
			Intent alarmTempIntent = new Intent(this, SettingAlarmTempActivity.class);
			startActivityForResult(alarmTempIntent, 101);
			break;
		case R.id.iv_remind:
			Intent takeIntent = new Intent(this, TakeMedicineActivity.class);
			startActivity(takeIntent);
			break;
		case R.id.tv_scan:
			
			// Scanning needs the BLE feature and API 18 (JELLY_BEAN_MR2) or later; otherwise only
			// a toast is shown.
			if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
					|| Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
	            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
	            break;
	        }
			
			if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) 
					|| Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				return;
			}
			
			final Intent intent = new Intent(this, DeviceListActivity.class);
			startActivityForResult(intent, 100);
			break;
		}
    }
    
    
    
    @Override
	protected void onNewIntent(Intent intent) {
    	// setIntent must come first so requestFromTakingMedicanRemind reads the new extras, not
    	// the original launch intent.
    	setIntent(intent);
    	requestFromTakingMedicanRemind();
		super.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Stamping mCurrentMS makes the runnable show the new address for the next ten seconds
		// instead of resetting.
		if(requestCode == 100 && resultCode == 200){//连接完成
			mCurrentMS = System.currentTimeMillis();
			String deviceName = data.getStringExtra("address_number");
			SharePreferencesUtil.addString(mContext, "address_number", deviceName);
    		mTvDeviceNumber.setText(deviceName);
		} else if (requestCode == 101 && resultCode == 201) {
			String alarmTemp = SharePreferencesUtil.getString(this, "alarm_temp", "38.5");
			int isFOrC = SharePreferencesUtil.getInteger(mContext, "tem_unit", 0);
			mTvAlarmTemp.setText(countTemp(Double.parseDouble(alarmTemp), isFOrC));
			updateType();
		}
	}

	/**
	 * Loops the named asset until stopped; the alarm receiver uses it, and onISee stops it.
	 */
	public void playMusic(String Key_Music_Name,String music_Name){
        try {
			am = getResources().getAssets();   
			afd = am.openFd(music_Name);   

			mp3.release();
			mp3 = new MediaPlayer();
			mp3.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mp3.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength() );
			afd.close();
			mp3.setLooping(true);
			mp3.prepare();
			mp3.start();
		} catch (Exception e) {
			e.getMessage();
		}		
    }
    
	public class AlarmTempBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Alarms are enabled by default when the alarm_state preference is missing.
			boolean isOpenAlarm = getSharedPreferences("alarm_state", MODE_PRIVATE).getBoolean("alarm_state", true);
			// When alarms are off, or the flag shows nothing is pending, the flag is re-armed and
			// the broadcast is ignored.
			if (!isOpenAlarm || isAlarmTemp) {
				isAlarmTemp = true;
				return;
			}
			preferences_Ring = getSharedPreferences("ring", MODE_PRIVATE);
			ring_Name = preferences_Ring.getString("ring_name", "nice.mp3");
			playMusic("ring_name", ring_Name);
			
			// Type 1 comes from crossing up to the threshold and type 0 from falling below it, and
			// it is passed to the dialog.
			int type = intent.getIntExtra("type", 0);
			AlarmTempDialog dialog = new AlarmTempDialog(context, type, new AlarmTempDialog.IAlarmTempDialog() {
				
				@Override
				public void onISee() {
					isAlarmTemp = true;
					mIsShow = false;
					mp3.stop();
				}
			});
			// The ringtone has already started, but a dialog is shown only when none is open.
			if (!mIsShow) {
				mIsShow = true;
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		}

	}
	
	public class TemperatureBroadCast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// An empty payload means no data, and only a toast is shown.
			String data = intent.getExtras().getString("com.example.bluetooth.le.EXTRA_DATA");
			if (data.equals("")) {
				Toast.makeText(MainActivity.this, "设备超出范围，将无法收到数据", Toast.LENGTH_SHORT).show();
			} else {
				Log.i("Tem_Data", data);
				// The hex pair at index 48–49 is written in binary and left-padded to eight
				// digits, so the first character is the byte's top bit: "85" gives 133, then
				// "10000101", then "1"; "05" gives "101", then "00000101", then "0".
				String electric = Integer.toBinaryString(Integer.parseInt(data.substring(48, 50), 16));
				switch (electric.length()) {  
				case 1:
					electric = "0000000" + electric;
					break;
				case 2:
					electric = "000000" + electric;
					break;
				case 3:
					electric = "00000" + electric;
					break;
				case 4:
					electric = "0000" + electric;
					break;
				case 5:
					electric = "000" + electric;
					break;
				case 6:
					electric = "00" + electric;
					break;
				case 7:
					electric = "0" + electric;
					break;
				}
				electric = electric.substring(0, 1);
				
				// Characters 27–28 and 30–31 are joined, skipping index 29, and read as hex: "01"
				// and "6D" give "016D", which is 365, or 36.5 degrees.
				String data_tem = (data.substring(27, 29) + data.substring(30, 32));
				count = Integer.parseInt(data_tem, 16);
				if(count >= 400){
					count = 400;
				}
				// Stamped for every reading, including skipped ones, so the runnable still sees
				// the device as alive.
				mCurrentMS = System.currentTimeMillis();
				Log.i("hyx", MUtils.getDate(System.currentTimeMillis()+"", "yyyy-MM-dd HH:mm:ss"));
				long lastMS = (mCountMS + INTERVAL_MS);
				
				// Example: mCountMS 0 lets the first reading through; a reading 4 s later is
				// skipped, and one 10 s or more after the last processed reading is handled.
				if (mCurrentMS >= lastMS) {
					mIsHome = false;
					mCountMS = mCurrentMS;
					double w = count / 10.0;
					if (SharePreferencesUtil.getInteger(mContext, "tem_sync", 1) == 1) {
						// Only in-range values are stored, uploaded and followed by a chart
						// refresh; values below 35 or above 40 are clamped for display and never
						// uploaded.
						if (w <= 40 && w >= 35) {
							mCurrentTemp = w;
							updateType();
							mRangeView.setData(w, false);
							submitMeasureData(w + "");
							queryTemp();
						} else if (w < 35) {
							mCurrentTemp = 35;
							updateType();
							mRangeView.setData(35, false);
						} else if (w > 40) {
							mCurrentTemp = 40;
							updateType();
							mRangeView.setData(40, false);
						}
					} else {
						// With sync off, in-range values are still uploaded, but the gauge stays
						// at 35 with the sync-off text.
						if (w <= 40 && w >= 35) {
							submitMeasureData(w + "");
							mRangeView.setData(35, false);
							mTvTempType.setTextColor(getResources().getColor(R.color.gray_9fa0a0));
							mTvTempType.setText(getResources().getString(R.string.close_temp_sync_show));
						}
					}
					// The top bit is checked only on processed readings, so the toast appears at
					// most once per interval.
					if(electric.equals("1")){
						Toast.makeText(MainActivity.this, "温度计电池电量不足，请及时更换电池。", Toast.LENGTH_SHORT).show();
					}
				}
			}
				
		}
	}

	private void submitMeasureData(final String temperature) {
		// Fetches the session, then posts the value with the current timestamp and the fixed flags
		// "0" and "1"; success is ignored and errors are shown as a toast.
		LoginInfoSingle.getInstance().getLoginRsp(MainActivity.this, new LoginInfoSingle.ILoginInfoSingle() {
			
			@Override
			public void backInfo(LoginRsp loginRsp) {
				SubmitTempDataReq req = new SubmitTempDataReq();
				req.setSessionId(loginRsp.getSessionId());
				req.setCheckTime(MUtils.getDate(System.currentTimeMillis() + "", "yyyy-MM-dd HH:mm:ss"));
				req.setTempflag("0");
				req.setTemperature(temperature);
				req.setDfrom("1");
				NetworkRequests<SubmitTempDataRsp> net = new NetworkRequests<SubmitTempDataRsp>(
						MainActivity.this, "https://api.example/temperature//user/submitTempData.htm", req, new SubmitTempDataRsp(),
						new INetworkResult<SubmitTempDataRsp>() {
							@Override
							public void success(SubmitTempDataRsp result, List<SubmitTempDataRsp> resultList) {
							}

							@Override
							public void error(String errorMsg) {
								ToastUtil.show(MainActivity.this, errorMsg);
							}
						});
				net.start();
				
			}
		});
		
	}
	
	
	/**
	 * 查询24小时温度数据
	 */
	private void queryTemp() {
		// Queries today's hourly data with the current session, and a successful result goes to
		// setData.
		LoginInfoSingle.getInstance().getLoginRsp(MainActivity.this, new LoginInfoSingle.ILoginInfoSingle() {
			
			@Override
			public void backInfo(LoginRsp loginRsp) {
				String date = MUtils.getDate(System.currentTimeMillis() + "", "yyyy-MM-dd");
				Query24hourDataReq req = new Query24hourDataReq();
				req.setDate(date);
				req.setSessionId(loginRsp.getSessionId());
				NetworkRequests<Query24hourDataRsp> net = new NetworkRequests<Query24hourDataRsp>(
						mContext, "https://api.example/temperature//user/query24hourData.htm", req, new Query24hourDataRsp(),
						new INetworkResult<Query24hourDataRsp>() {
							@Override
							public void success(Query24hourDataRsp result, List<Query24hourDataRsp> resultList) {
								setData(result);
							}

							@Override
							public void error(String errorMsg) {
								ToastUtil.show(mContext, errorMsg);
							}
						});
				net.start(true);
			}
		});
		
	}



	/**
	 * 取当前小时及之前4小时的平均温度，限制在35~40之间，显示到折线图
	 */
	private void setData(Query24hourDataRsp result) {
		List<Query24hourData> datas = result.getDataList();
		// position is the current hour. The loop picks indexes position-4 through position and
		// wraps them modulo the list size: with 24 entries at hour 2, that gives 22, 23, 0, 1, 2.
		int position = Integer.parseInt(MUtils.getDate(System.currentTimeMillis() + "", "HH"));
		mDatas.clear();
		for (int i = 4; i >= 0; i--) {
			QueryData data = new QueryData();
			String avgTemperature = datas.get((position - i + datas.size()) % datas.size()).getAvgTemperature();
			// An empty average is drawn as 35, and other values are clamped to 35–40 to match the
			// gauge.
			if (avgTemperature.equals("")) {
				data.setTemperature(35);
			} else {
				double avg = Double.parseDouble(avgTemperature);
				if (avg < 35) {
					data.setTemperature(35);
				} else if (avg > 40) {
					data.setTemperature(40);
				} else {
					data.setTemperature(avg);
				}
			}
			
			// Each point is labelled with the hour of the next entry, wrapping to entry 0 after
			// the last; for example, entry 23 gets entry 0's hour.
			if (position - i + 1 == datas.size()) {
				data.setTime(datas.get(0).getHour() + ":00");
			} else {
				data.setTime(datas.get((position - i + 1 + datas.size()) % datas.size()).getHour() + ":00");
			}
			mDatas.add(data);
		}
		mLvLine.setData(mDatas);
	}
	
	
	/**
	 * Orders QueryData by comparing their time strings as plain text.
	 */
	class SortByTime implements Comparator {
		@Override
		public int compare(Object arg0, Object arg1) {
			QueryData qd1 = (QueryData) arg0;
			QueryData qd2 = (QueryData) arg1;
			return qd1.getTime().compareTo(qd2.getTime());
		}
	}

	private int mDownX;

	/* 
	 * 左滑超过半屏打开记录查询
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On release, a leftward swipe longer than half the window opens the record query. Width
		// 1080, down at 900 and up at 300: 900 > 300+540, so it opens. The event is always passed
		// on to super.
		int windowWidth = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		switch (ev.getAction()) { // 触摸事件类型
		case MotionEvent.ACTION_DOWN:
			mDownX = (int) ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			int upX = (int) ev.getX();
			if (mDownX > upX + windowWidth / 2) {
				Intent intent = new Intent(this, RecordQueryActivity.class);
				startActivity(intent);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	
	/**
	 * 退出
	 */
	@Override
	public void onBackPressed() {
		// A second press within 2000 ms stops ScanningService and exits; otherwise the press time
		// is stored and a hint is shown.
		if ((System.currentTimeMillis()-2000) < mCurrentTime) {
			Intent intent = new Intent(mContext, ScanningService.class);
			stopService(intent);
			super.onBackPressed();
		} else {
			mCurrentTime = System.currentTimeMillis();
			ToastUtil.show(mContext, getResources().getString(R.string.home_exit_hint));
		}
	}
	
	@Override
	public void onDestroy() {
		// Stops the runnable chain, releases the player, and unregisters all four receivers inside
		// one try.
		try {
			// 销毁切换语言广播接收器
			unregisterReceiver(receiver);
			// 销毁刷新登陆广播接收器
			unregisterReceiver(keepLoginCast);
			mHandler.removeCallbacks(mRunnable);
			mp3.release();
			unregisterReceiver(temperatureBroadCast);
			unregisterReceiver(alarmTempBroadCast);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onDestroy();
	}
}
