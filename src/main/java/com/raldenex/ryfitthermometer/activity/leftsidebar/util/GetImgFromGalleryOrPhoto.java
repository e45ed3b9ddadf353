/*
 * A full-screen popup offers two choices, taking a picture or picking one from the gallery, and
 * both send their clicks to the one listener the caller passes in. The content fills the window
 * over a translucent black background. A touch released above the panel that holds the choices
 * dismisses the popup.
 */
package com.raldenex.ryfitthermometer.activity.leftsidebar.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.raldenex.ryfitthermometer.R;

public class GetImgFromGalleryOrPhoto extends PopupWindow {

    /**
     * The inflated root view. The touch listener reads it again later to find the panel's top
     * edge.
     */
    private View stubView;

    //选取图片来源popuwindow（相册、相机）
    public GetImgFromGalleryOrPhoto(Activity context, View.OnClickListener itemsOnClick) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        stubView = inflater.inflate(R.layout.getimg_from_gallery_or_camera, null);
        //添加点击事件时，注意点击空白区域消失，就能在外面点击了
        stubView.findViewById(R.id.take_pic).setOnClickListener(itemsOnClick);//拍照
        stubView.findViewById(R.id.get_pic_from_gallery).setOnClickListener(itemsOnClick);//相册

        setContentView(stubView);
        setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        // Being focusable lets the popup take key events, so the back key can dismiss it.
        setFocusable(true);
        setAnimationStyle(R.style.anim_menu_bottombar);
        ColorDrawable color = new ColorDrawable(0xb0000000);
        setBackgroundDrawable(color);
        // 触摸弹出窗口以外的区域时，关闭窗口
        stubView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // getTop is measured in the root view's coordinates, and the listener sits on that
                // same root, so the two values can be compared. For example, with the panel's top
                // at 900, a release at y = 400 dismisses the popup and a release at y = 950 does
                // not.
                int height = stubView.findViewById(R.id.popu_layout)
                        .getTop();//获取条目的高度，方便判断点击条目与其余区域
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {//点击非条目区域
                        dismiss();
                    }
                }
                // Every touch on the root is consumed, whether or not it dismisses the popup.
                return true;
            }
        });
    }
}
