/*
 * Shows a popup with options to take a photo or choose a picture, and reports the choice through
 * IPhotoAndPicture. Only the two-argument constructor builds the content and sets the callback.
 * Every handled click dismisses the popup first: tv_photo and tv_picture then call the callback,
 * while tv_cancel and the outer ll_parent only close it.
 */
package com.raldenex.ryfitthermometer.activity.zheng;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.raldenex.ryfitthermometer.R;

/**
 * 类描述： 底部显示拍摄，选择图片显示对话框
 */
public class TakePhotoPicturePopuwindow extends PopupWindow implements View.OnClickListener {
	private IPhotoAndPicture mIPhotoAndPicture;

	/**
	 * Sets no content view and no callback.
	 */
	public TakePhotoPicturePopuwindow(Context context) {
		super(context);
	}

	public TakePhotoPicturePopuwindow(Context context, IPhotoAndPicture iPhotoAndPicture) {
		View view = LayoutInflater.from(context).inflate(R.layout.take_photo_picture_popuwindow, null);

		mIPhotoAndPicture = iPhotoAndPicture;

		setContentView(view);

		// Spans the full width and wraps its content height.
		setWindowLayoutMode(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		
		// Being focusable lets the popup take key events such as back while it is shown.
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(Color.parseColor("#55000000")));

		view.findViewById(R.id.tv_photo).setOnClickListener(this);
		view.findViewById(R.id.tv_picture).setOnClickListener(this);
		view.findViewById(R.id.ll_parent).setOnClickListener(this);
		// Consumes touches on the content area so they do not reach ll_parent, whose click closes
		// the popup.
		view.findViewById(R.id.ll_content).setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		view.findViewById(R.id.tv_cancel).setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		// Dismisses before dispatching, so the popup is closed by the time the callback runs.
		dismiss();
		switch (view.getId()) {
			case R.id.tv_photo:
				mIPhotoAndPicture.takePhoto();
				break;
			case R.id.tv_picture:
				mIPhotoAndPicture.takePicture();
				break;
			default:
				break;
		}
	}

	interface IPhotoAndPicture {
		public void takePhoto();

		public void takePicture();
	}
}
