/*
 * A profile screen for changing the nickname and head image. initData fills the name and shows the
 * current photo from the login info. Tapping the image or tv_done1 opens a popup whose callbacks
 * start the camera or the gallery. Either result goes through the system crop, and the cropped
 * bitmap is scaled and kept in upBitmap. tv_done uploads upBitmap to Qiniu if there is one, then
 * posts the name and photo URL to the server. On success it updates the cached login info and
 * closes. The done text stays disabled until the name is edited or a new image is cropped.
 */
package com.raldenex.ryfitthermometer.activity.zheng;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.raldenex.chronocloudprojectlibs.base.BaseActivity;
import com.raldenex.chronocloudprojectlibs.http.INetworkResult;
import com.raldenex.chronocloudprojectlibs.http.ImagesLoader;
import com.raldenex.chronocloudprojectlibs.http.NetworkRequests;
import com.raldenex.chronocloudprojectlibs.util.LogManager;
import com.raldenex.ryfitthermometer.R;
import com.raldenex.ryfitthermometer.base.zheng.QiNiuConfig;
import com.raldenex.ryfitthermometer.dto.zheng.req.UpdateMemBaseInfoReq;
import com.raldenex.ryfitthermometer.dto.zheng.rsp.LoginRsp;
import com.raldenex.ryfitthermometer.dto.zheng.rsp.UpdateMemBaseInfoRsp;
import com.raldenex.ryfitthermometer.util.LoginInfoSingle;
import com.raldenex.ryfitthermometer.util.SharePreferencesUtil;
import com.raldenex.ryfitthermometer.util.ToastUtil;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

//需要调用系统相机程序
public class HeadIconActivity extends SettingBaseActivity implements TakePhotoPicturePopuwindow.IPhotoAndPicture {

    /**
     * Request codes that route each result in onActivityResult: camera, crop, and gallery pick.
     */
    public static final int TAKE_PHOTO_REQ = 1010;
    public static final int TAKE_PHOTO_CUT_PICTURE_REQ = 1011;
    public static final int TAKE_PICTURE_REQ = 1012;
    /**
     * The directory the camera writes into. Every capture uses the same rysport.jpg name, so each
     * new photo overwrites the last one.
     */
    private static final File mFile = new File(Environment.getExternalStorageDirectory() + File.separator + "RyfitT");//照相存储地址
    private ImageView mImgHead;
    private TextView mTvDone;
    private TextView mTvDone1;
    private EditText mEtName;
    /**
     * The photo URL currently on the server. It is sent back unchanged when no new image was
     * chosen.
     */
    protected String mPhotopath;
    /**
     * The scaled crop result. Null means no new image, and uploadHead then skips the upload.
     */
    private Bitmap upBitmap;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_head_icon);
        super.initView();
        mImgHead = findViewById(R.id.img_head);
        mTvDone1 = findViewById(R.id.tv_done1);
        mTvDone = findViewById(R.id.tv_done);
        mEtName = findViewById(R.id.et_name);
        setTitle(R.string.setting_head_icon);
        setDoneVisibility(View.VISIBLE);

    }

    @Override
    protected void initData() {
        setEnabled(false);
        LoginInfoSingle.getInstance().getLoginRsp(mContext, new LoginInfoSingle.ILoginInfoSingle() {
            @Override
            public void backInfo(LoginRsp loginRsp) {

                // With no nickname stored, the login id from preferences is shown instead.
                if (loginRsp.getcName() == null) {
                    mEtName.setText(SharePreferencesUtil.getString(mContext, "login_id", ""));
                }else {
                    // The stored nickname is stripped of any character the name field's filter
                    // would reject.
                    mEtName.setText(getStringSuccess(loginRsp.getcName()));
                }
                mPhotopath = loginRsp.getPhotopath();
                // default_head is the placeholder. The callback shows a rounded version of the
                // loaded bitmap, or default_head again when loading yields null.
                ImagesLoader.getInstance().loadImages(mImgHead, loginRsp.getPhotopath(), R.drawable.default_head, new ImageLoader.ImageCallback() {
                    @Override
                    public void callbackBitmap(Bitmap bm) {
                        if (bm == null) {
                            mImgHead.setImageResource(R.drawable.default_head);
                        } else {
                            mImgHead.setImageBitmap(getRoundBitmap(bm));
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void initAction() {
        mImgHead.setOnClickListener(this);
        mTvDone1.setOnClickListener(this);
        mEtName.setOnClickListener(this);
        mEtName.setSelection(mEtName.getText().length());
        // Filters run in array order. The first caps the name at 10 characters. The second accepts
        // an inserted chunk only if every character is a CJK ideograph in U+4E00 to U+9FA5, an
        // ASCII letter, a digit, '-' or '_'. Returning null keeps the chunk as is, and "" drops
        // all of it; for example, pasting "ab!" inserts nothing.
        mEtName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10), new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                Pattern pattern = Pattern.compile("[\u4E00-\u9FA5a-zA-Z0-9\\-\\_]*");
                Matcher match = pattern.matcher(source);
                LogManager.i(match.matches() + "");
                if (match.matches()) {
                    return null;
                } else {
                    return "";
                }
            }
        }});
        mEtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any change to the name enables done.
                setEnabled(true);
                LogManager.i("mTvDone.setEnabled(true);");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_done:
                // A name under two characters, empty included, shows a toast and returns before
                // super.onClick.
                if (mEtName.getText().toString().equals("") || mEtName.getText().toString() == null || mEtName.getText().toString().length() < 2) {
                    ToastUtil.show(mContext, R.string.user_name_null);
                    return;
                }
                uploadHead();
                break;
            case R.id.tv_done1:
            case R.id.img_head:
                // Passing this as the IPhotoAndPicture makes the popup's two choices call
                // takePhoto or takePicture here.
                new TakePhotoPicturePopuwindow(mContext, this).showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                break;
        }
        super.onClick(v);
    }

    @Override
    public void takePhoto() {
        // The directory and an empty target file are created first so the camera has a place to
        // write.
        if (!mFile.exists()) {
            mFile.mkdirs();
        }
        File file = new File(mFile, "rysport.jpg");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT set, the camera writes the full image to the file. TAKE_PHOTO_REQ then
        // reads the file by the same path instead of reading the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        intent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.name());
        startActivityForResult(intent, TAKE_PHOTO_REQ);
    }

    @Override
    public void takePicture() {
        // ACTION_PICK on external images returns the chosen image's URI through getData, which
        // feeds the crop step.
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        i.setType("image/*");
        i.putExtra("return-data", true);
        startActivityForResult(i, TAKE_PICTURE_REQ);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case TAKE_PHOTO_REQ://拍照的请求
                if (resultCode == RESULT_OK) {
                    File file = new File(mFile, "rysport.jpg");
                    startCutPicture(Uri.fromFile(file));
                }
                break;
            case TAKE_PHOTO_CUT_PICTURE_REQ://裁剪的请求
                if (resultCode == RESULT_OK) {
                    // The crop was asked for return-data, so the bitmap comes back in the "data"
                    // extra.
                    Bitmap bitmap = data.getExtras().getParcelable("data");
                    Matrix m = new Matrix();
                    // Each axis is scaled to 100 * density pixels, which is 100dp. For example, a
                    // 300x300 crop at density 2 gets a scale of 200/300 and becomes 200x200.
                    m.postScale(100 * getResources().getDisplayMetrics().density / bitmap.getWidth(), 100 * getResources().getDisplayMetrics().density / bitmap.getHeight());
                    upBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                    mImgHead.setImageBitmap(getRoundBitmap(upBitmap));
                    bitmap.recycle();
                    if (mImgHead != null) {
                        // A fresh image counts as a change even when the name is untouched.
                        setEnabled(true);
                    }
                }
                break;
            case TAKE_PICTURE_REQ:
                // data is null when the user backs out of the gallery.
                if (data != null) {
                    if (resultCode == RESULT_OK) {
                        startCutPicture(data.getData());
                    }
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 调用系统裁剪图片
     *
     * @param uri 需要裁剪的图片
     */
    private void startCutPicture(Uri uri) {
        // A null URI only logs, and no crop is started.
        if (uri != null) {
            LogManager.i("startCutPicture");
            Intent intent = new Intent("com.android.camera.action.CROP");
            LogManager.i(uri.toString());
            LogManager.i(uri.getPath());
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            // Asks for a 1:1 crop of 300x300 pixels returned as bitmap data, and routes the result
            // back as TAKE_PHOTO_CUT_PICTURE_REQ.
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 300);
            intent.putExtra("outputY", 300);
            intent.putExtra("scale", true);
            intent.putExtra("return-data", true);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.name());
            startActivityForResult(intent, TAKE_PHOTO_CUT_PICTURE_REQ);
        } else {
            LogManager.i("startCutPicture  uri is null");
        }
    }

    /**
     * 返回圆形图片
     *
     * @param bm 需要处理的图片
     * @return 处理后的图片
     */
    private Bitmap getRoundBitmap(Bitmap bm) {

        if (bm == null) {
            return null;
        }
        int w = bm.getWidth();
        int h = bm.getHeight();

        // Despite the name, this is the shorter side and serves as the circle's diameter.
        int radius = (w > h ? h : w);

        Bitmap outBitmap = Bitmap.createBitmap(w, h,
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(outBitmap);

        Paint paint = new Paint();

        paint.setAntiAlias(true);
        RectF rect = new RectF(0, 0, radius, radius);
        // A corner radius of half the side turns the square into a circle at the top-left; integer
        // division means a side of 201 gives a radius of 100.
        canvas.drawRoundRect(rect, radius / 2, radius / 2, paint);

        // SRC_IN keeps the bitmap's pixels only where the circle was drawn. The whole bitmap is
        // squeezed into that square. For example, a 300x200 input gives a 300x200 output with a
        // 200-pixel circle on the left and transparent pixels on the right 100 columns.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bm, null, rect, paint);

        return outBitmap;
    }

    /**
     * 上传头像到七牛
     */

    private void uploadHead() {
        // Without a new image nothing is uploaded, and the empty path tells requestUpdateInfo to
        // keep mPhotopath.
        if (upBitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            upBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            UploadManager uploadManager = new UploadManager();
            // The key is the current time as yyyyMMddHHmmss digits, then a random int that may
            // carry a minus sign, then ".jpg".
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            String strDate = sdf.format(new Date());
            Random random = new Random(System.currentTimeMillis());
            String randomNum = random.nextInt() + "";
            String key = strDate + randomNum + ".jpg";

            uploadManager.put(baos.toByteArray(), key, QiNiuConfig.getToKey(), new UpCompletionHandler() {

                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    // On success the image host plus the key forms the new photo URL sent to the
                    // server. On failure the upload's error text is shown and the profile is not
                    // updated.
                    if (info.isOK()) {
                        LogManager.i(key);
                        requestUpdateInfo("http://images.example/" + key);
                    } else {
                        LogManager.i("qiniu ERROR" + "   :   " + info.error);
                        ToastUtil.show(mContext, info.error);
                    }
                }
            }, null);
        } else {
            requestUpdateInfo("");
        }

    }

    private void requestUpdateInfo(String photoPath) {
        String sessionId = SharePreferencesUtil.getString(this, "session_id", "");
        String cname = mEtName.getText().toString();
        final UpdateMemBaseInfoReq req = new UpdateMemBaseInfoReq();
        req.setSessionId(sessionId);
        req.setCname(cname);
        // An empty path keeps the existing photo URL. A new path becomes mPhotopath so the success
        // handler caches it.
        if (photoPath.equals("") || photoPath == null) {
            req.setPhotopath(mPhotopath);
        } else {
            req.setPhotopath(photoPath);
            LogManager.i("photoPath= " + photoPath);
            mPhotopath = photoPath;
        }

        new NetworkRequests<UpdateMemBaseInfoRsp>(mContext, "https://sport.example/temperature/user/updateMemBaseInfo.htm", req, new UpdateMemBaseInfoRsp(), new INetworkResult<UpdateMemBaseInfoRsp>() {
            @Override
            public void success(UpdateMemBaseInfoRsp result, List<UpdateMemBaseInfoRsp> resultList) {
                // Updates the singleton's cached LoginRsp in place. The name is sent untrimmed but
                // cached trimmed.
                LoginInfoSingle.getInstance().getLoginRsp().setcName(mEtName.getText().toString().trim());
                LoginInfoSingle.getInstance().getLoginRsp().setPhotopath(mPhotopath);
                finishActivity(BaseActivity.ActivityAnimation.PUSH_RIGHT);
            }

            @Override
            public void error(String errorMsg) {
                ToastUtil.show(mContext, errorMsg);
            }
        }).start(true);
    }

    /**
     * Checks one character at a time against the name field's pattern and keeps only the matches.
     * For example, "Tom Lee!" becomes "TomLee".
     */
    private String getStringSuccess(String s) {
        Pattern pattern = Pattern.compile("[\u4E00-\u9FA5a-zA-Z0-9\\-\\_]*");
        String str = "";
        for (int i = 0; i < s.length(); i++) {
            Matcher match = pattern.matcher(s.substring(i, i + 1));
            LogManager.i("zheng" + "   --->   " + s.substring(i, i + 1) +
                    "------>" + match.matches());
            if (match.matches()) {
                str = str + s.substring(i, i + 1);
            }
        }
        return str;
    }

    /**
     * Keeps tv_done's text color and enabled state in step, with the darker color when enabled.
     */
    private void setEnabled(final boolean b) {
        mTvDone.setTextColor(Color.parseColor(getString(b ? R.color.text_color_161616 : R.color.text_color_666666)));
        mTvDone.setEnabled(b);
    }
}
