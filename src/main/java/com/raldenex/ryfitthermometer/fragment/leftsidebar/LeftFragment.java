/*
 * Side-menu fragment that shows the logged-in user's name and round avatar and routes taps to the
 * settings, reminder, product-info and profile screens, or to logout. The name and avatar come
 * from LoginInfoSingle through a callback and are fetched again on each resume. Names are filtered
 * character by character before display. The image is drawn twice: first as a round default head,
 * then replaced by the loaded photo once it arrives.
 */
package com.raldenex.ryfitthermometer.fragment.leftsidebar;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.raldenex.chronocloudprojectlibs.base.BaseFragment;
import com.raldenex.chronocloudprojectlibs.http.ImagesLoader;
import com.raldenex.chronocloudprojectlibs.util.LogManager;
import com.raldenex.ryfitthermometer.R;
import com.raldenex.ryfitthermometer.activity.leftsidebar.AboutProductActivity;
import com.raldenex.ryfitthermometer.activity.leftsidebar.RemindActivity;
import com.raldenex.ryfitthermometer.activity.zheng.HeadIconActivity;
import com.raldenex.ryfitthermometer.activity.zheng.LoginActivity;
import com.raldenex.ryfitthermometer.activity.zheng.SettingActivity;
import com.raldenex.ryfitthermometer.dto.zheng.rsp.LoginRsp;
import com.raldenex.ryfitthermometer.util.GetRoundBitmap;
import com.raldenex.ryfitthermometer.util.LoginInfoSingle;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * 侧边栏左边 Fragment
 * 
 */
public class LeftFragment extends BaseFragment implements View.OnClickListener{

	private TextView mCurrentUserNameTv;

	private ImageView mUserIconImg;
	private TextView mUserNameTv;
	private TextView mExitLoginTv;
	private TextView mEditUserTv;
	private Button mSettingBtn;
	private Button mRemindBtn;
	private Button mAboutProBtn;

	@Override
	protected View initView(LayoutInflater inflater) {
		
		View view = inflater.inflate(R.layout.left_fragment, null);
		mCurrentUserNameTv = view.findViewById(R.id.current_user_name);
		
		mUserIconImg = view.findViewById(R.id.user_icon);
		mUserIconImg.setOnClickListener(this);
		mUserNameTv = view.findViewById(R.id.user_name_tv);
		mUserNameTv.setOnClickListener(this);
		mExitLoginTv = view.findViewById(R.id.exit_login_tv);
		mExitLoginTv.setOnClickListener(this);
		mEditUserTv = view.findViewById(R.id.edit_user);
		mEditUserTv.setOnClickListener(this);
		mSettingBtn = view.findViewById(R.id.setting_btn);
		mSettingBtn.setOnClickListener(this);
		mRemindBtn = view.findViewById(R.id.remind_btn);
		mRemindBtn.setOnClickListener(this);
		mAboutProBtn = view.findViewById(R.id.about_product_btn);
		mAboutProBtn.setOnClickListener(this);
		
		// Shows the default head as a round image straight away, so the icon is never blank while
		// the network load runs.
		GetRoundBitmap.toRoundBitmap(mUserIconImg, BitmapFactory.decodeResource(getResources(), R.drawable.default_head)) ;
		
		// 从网络中获取昵称和头像
		getNickNameAndIconFromNet();
		
		return view;
	}
	
	/**
	 * Asks LoginInfoSingle for the login response and fills both name views and the icon from it.
	 * When the response is null, the default head and the current texts stay as they are.
	 */
	private void getNickNameAndIconFromNet(){
		LoginInfoSingle.getInstance().getLoginRsp(getActivity(), new LoginInfoSingle.ILoginInfoSingle() {
			
			@Override
			public void backInfo(LoginRsp loginRsp) {
				if(null != loginRsp){
					mUserNameTv.setText(getStringSuccess(loginRsp.getcName()));
					mCurrentUserNameTv.setText(getStringSuccess(loginRsp.getcName()));
					// 加载头像--- 用自定义的 ImagesLoader 实现
					ImagesLoader.getInstance().loadImages(mUserIconImg, loginRsp.getPhotopath(), R.drawable.default_head, new ImageLoader.ImageCallback() {
						@Override
						public void callbackBitmap(Bitmap bitmap) {
							// The loader may call back with null, so the round image is redrawn
							// only for a real bitmap; otherwise the default given to loadImages
							// stays.
							if(null != bitmap){
								LogManager.i("ImagesLoader") ;
								GetRoundBitmap.toRoundBitmap(mUserIconImg, bitmap);
							}
						}
					}) ;
					
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		
		// Fetches again on every resume, so a name or photo changed on another screen shows up
		// when this fragment returns.
		getNickNameAndIconFromNet();
		
		super.onResume();
	}

	public View addView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}
	
	/**
	 * Keeps only those characters of name that match the pattern, testing one char at a time; name
	 * must not be null, because name.length() would throw. Example: "Tom!_1" gives "Tom_1". A
	 * character outside the BMP is split into two surrogate chars, and neither matches, so it is
	 * dropped.
	 */
	private String getStringSuccess(String name){
		String sub="";
		// The {0,10} quantifier never limits length here, because each matcher sees a single char.
		String matcherStr="[\u4e00-\u9fa5a-zA-Z0-9\\-\\_]{0,10}";//验证汉字，数字，英文大小写 -和_
		Pattern p = Pattern.compile(matcherStr);
		for (int i = 0; i < name.length(); i++){

			Matcher m = p.matcher(name.substring(i, i+1));
			
			 LogManager.i("zheng   --->   "+name.substring(i,i+1)+"------>"+m.matches());
			
			if(m.matches()){
				 sub+=name.substring(i,i+1);
			}
				
		}	
		
		return sub;
		
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 设置
		case R.id.setting_btn: {
			Intent intent = new Intent(getActivity(),
					SettingActivity.class);
			startActivity(intent);
			
			// Only the settings screen gets the push-left enter and exit animation; the other
			// targets open with the default transition.
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
			
			break;
			// 提醒
		case R.id.remind_btn:
			Intent remind_intent = new Intent(getActivity(),
					RemindActivity.class);
			startActivity(remind_intent);
			
		    break ;
		    
		case R.id.about_product_btn: {
			
			Intent about_pro = new Intent(getActivity(), AboutProductActivity.class);
			startActivity(about_pro);
			
		}
			break;
			// 头像、昵称
		case R.id.user_icon:
		case R.id.edit_user:
		// The icon, the name and "Edit profile" open HeadIconActivity.
		case R.id.user_name_tv: {
			Intent update_icon = new Intent(getActivity(),
					HeadIconActivity.class);
			startActivity(update_icon);
		}
			break;
		case R.id.exit_login_tv: {

			// Clears the cached login first, so that later getLoginRsp calls no longer return the
			// old user.
			LoginInfoSingle.getInstance().setLoginRsp(null);
			
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			// NEW_TASK together with CLEAR_TASK empties the back stack, so pressing Back on the
			// login screen cannot return to the logged-in screens.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK) ;
			startActivity(intent);
			getActivity().finish();
		}
			break;
		}
	}
	
}
