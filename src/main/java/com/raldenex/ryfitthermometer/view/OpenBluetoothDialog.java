/*
 * Shows a two-button dialog in the app's dialog style with the open_bluetooth_dialog layout, and
 * reports the tapped button to the IOpenBluetooth callback passed to the constructor. A tap first
 * calls the callback and then dismisses the dialog.
 */
package com.raldenex.ryfitthermometer.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.raldenex.ryfitthermometer.R;

public class OpenBluetoothDialog extends Dialog implements View.OnClickListener {

    public interface IOpenBluetooth {
        void cancel();

        void confirm();
    }

    private IOpenBluetooth mIOpenBluetooth;

    public OpenBluetoothDialog(Context context, IOpenBluetooth iOpenBluetooth) {
        super(context, R.style.dialog);
        mIOpenBluetooth = iOpenBluetooth;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.open_bluetooth_dialog);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Clicks from any other view match no case, so they neither call back nor dismiss.
        switch (view.getId()) {
            case R.id.tv_confirm:
                mIOpenBluetooth.confirm();
                dismiss();
                break;
            case R.id.tv_cancel:
                mIOpenBluetooth.cancel();
                dismiss();
                break;
        }
    }
}
