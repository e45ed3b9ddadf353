/*
 * A confirmation dialog that shows a message with a cancel and a done button, built from a layout
 * when the dialog is created. Tapping done calls the caller's INoticeDialog.onDone if one was
 * given, and any click closes the dialog. When no done text is passed, the cancel button and its
 * spacer are hidden and the done button keeps its layout text.
 */
package com.raldenex.ryfitthermometer.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldenex.ryfitthermometer.R;

@SuppressLint("ViewConstructor")
public class NoticeDialog extends Dialog implements View.OnClickListener {

    private INoticeDialog mINoticeDialog;
    private String mDone;
    private String mContent;

    public NoticeDialog(Context context, String content, String done, INoticeDialog iNoticeDialog) {
        super(context, R.style.MyDialog);
        mINoticeDialog = iNoticeDialog;
        mDone = done;
        mContent = content;
    }

    public interface INoticeDialog {
        void onDone();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = LayoutInflater.from(getContext()).inflate(R.layout.notice_dialog, null);
        v.findViewById(R.id.tv_cancel).setOnClickListener(this);
        v.findViewById(R.id.tv_done).setOnClickListener(this);

        ((TextView) v.findViewById(R.id.tv_content)).setText(mContent == null ? "" : mContent);
        
        if (mDone == null) {
        	v.findViewById(R.id.tv_cancel).setVisibility(View.GONE);
        	v.findViewById(R.id.tv_space).setVisibility(View.GONE);
        } else {
        	((TextView) v.findViewById(R.id.tv_done)).setText(mDone);
        }

        int width = getContext().getResources().getDisplayMetrics().widthPixels;
        // Density is cast to int before multiplying, so e.g. density 2.75 becomes 2 and the dialog
        // is 24 * 2 * 4 = 192 px narrower than the screen.
        width -= 24 * (int) getContext().getResources().getDisplayMetrics().density * 4;
        this.addContentView(v, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        getWindow().setBackgroundDrawableResource(R.drawable.notice_dialog_backgroud);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * The view argument is ignored; this only shows the dialog.
     */
    public void show(View view) {
        show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_done:
                if (mINoticeDialog != null) {
                    mINoticeDialog.onDone();
                }
                break;

            default:
                break;
        }

        // Runs for every click, so cancel and done both close the dialog, with done calling the
        // callback first.
        this.dismiss();
    }

}
