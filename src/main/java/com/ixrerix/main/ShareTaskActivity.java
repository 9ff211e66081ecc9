/*
 * Loads a picture from the URL passed in the intent and, once it has loaded, renders the share
 * layout to a JPEG file and uploads it with the Qiniu library. It then builds a share link from
 * the returned key. Control flows from the image-load listener through a handler message, into
 * uploadFileToQiniu, then saveImage, then the upload callbacks. One progress dialog, opened when
 * loading starts, is shared by these steps and dismissed on whichever path ends the flow. The
 * upload token comes from the intent and is stored on a static authorizer before any upload runs.
 */
package com.ixrerix.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.qiniu.auth.Authorizer;
import com.qiniu.io.IO;
import com.qiniu.rs.CallBack;
import com.qiniu.rs.CallRet;
import com.qiniu.rs.PutExtra;
import com.qiniu.rs.UploadCallRet;
import com.evbeno.ixrerix.R;
import com.ixrerix.utils.Constants;
import com.ixrerix.utils.SharedPrefer;
import com.ixrerix.utils.UmengShare;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ShareTaskActivity extends Activity {

    private final static String TAG = "ShareTaskActivity";

    private String mText;

    private DisplayImageOptions mOptionsDisPlayImage;
    private ImageLoader mImageLoader;

    /**
     * Static, so every instance shares this one authorizer, and each onCreate overwrites its
     * upload token.
     */
    public static Authorizer mQiniuAuth = new Authorizer();

    // Handler
    private Handler mHandler = new Handler() {
        // Only message 0 is handled; onLoadingComplete posts it. The Handler is created with the
        // activity, so the upload starts on the looper of the thread that created the activity.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0: // 分享
                    uploadFileToQiniu();
                    break;
            }
        }
    };

    private String mInputTaskId;
    private String mInputBanJi;
    private String mInputTime;
    private String mInputCoin;
    private String mInputTuyaUrl;
    private int mInputChaoYueNum;

    private TextView mUserNameTv;
    private TextView mBanJiTv;
    private TextView mTaskNameTv;
    private TextView mTaskChengJiTv;
    private TextView mTaskCoinTv;
    private ImageView mPicIv;

    private int percent;
    private ProgressDialog mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_share);

        // A missing string extra yields null, and the view text will then show "null"; a missing
        // chaoYueNum defaults to 0.
        mInputTaskId = getIntent().getStringExtra("taskId");
        mInputBanJi = getIntent().getStringExtra("banJi");
        mInputTime = getIntent().getStringExtra("time");
        mInputCoin = getIntent().getStringExtra("coin");
        mInputTuyaUrl = getIntent().getStringExtra("tuyaUrl");
        percent = getIntent().getIntExtra("chaoYueNum",0);
        mText = getIntent().getStringExtra("text");

        if (mInputChaoYueNum == 79) {
            mInputChaoYueNum = 0;
        }

        // The token must be set here, before any upload, because IO.putFile reads it from the
        // shared authorizer.
        mQiniuAuth.setUploadToken(getIntent().getStringExtra("uploadToken"));

        initAsyncImageLoader();

        initShareTaskView();
    }

    private void initAsyncImageLoader() {
        mImageLoader = ImageLoader.getInstance();
        // The same placeholder is used for the loading, empty-URI and failed states. Loaded images
        // go to the disk cache but not the memory cache, and the view is cleared before each load.
        mOptionsDisPlayImage = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.news_detail_default_tuya) // resource or drawable
                .showImageForEmptyUri(R.drawable.news_detail_default_tuya) // resource or drawable
                .showImageOnFail(R.drawable.news_detail_default_tuya) // resource or drawable
                .cacheInMemory(false) // default
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2) // default
                .displayer(new RoundedBitmapDisplayer(0))
                .resetViewBeforeLoading(true)
                .build();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initShareTaskView() {
        ImageView backIv = (ImageView) findViewById(R.id.back_iv);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareTaskActivity.this.finish();
            }
        });

        String tipsStr;
        // The tip is built as HTML so that Html.fromHtml can colour the bracketed middle part
        // #ff5544 while the rest keeps the view's default colour.
        StringBuilder sb = new StringBuilder();
        sb.append("下载");
        sb.append("<font color='#ff5544'>");
        sb.append("【虎妈育儿记APP】");
        sb.append("</font>");
        sb.append("宝贝养成好习惯，快乐成长一起记！");
        tipsStr = sb.toString();

        Spanned sp = Html.fromHtml(tipsStr);

        TextView tipsTv = (TextView) findViewById(R.id.tips_tv);
        tipsTv.setText(sp);

        mUserNameTv = (TextView) findViewById(R.id.user_name_tv);
        mBanJiTv = (TextView) findViewById(R.id.banji_tv);
        mTaskNameTv = (TextView) findViewById(R.id.task_name_tv);
        mTaskChengJiTv = (TextView) findViewById(R.id.task_chengji_tv);
        mTaskCoinTv = (TextView) findViewById(R.id.task_coin_tv);

        mUserNameTv.setText(SharedPrefer.getUserName() + "同学");
        mBanJiTv.setText("【" + mInputBanJi + "】");
        // The task name is looked up by the task id from the intent; if the lookup returns null,
        // concatenation shows the text "null".
        mTaskNameTv.setText("完成科目：" + Constants.mTaskStringMap.get(mInputTaskId));
        mTaskChengJiTv.setText(mText);
        mTaskCoinTv.setText("奖励金币：" + mInputCoin + "个");

        mPicIv = (ImageView) findViewById(R.id.pic_iv);

        ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // This dialog stays up until the picture fails to load or an upload callback
                // dismisses it.
                mProgressDialog = ProgressDialog.show(ShareTaskActivity.this, null, "正在分享中...");
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // This relies on onLoadingStarted having already created the dialog for this load.
                mProgressDialog.dismiss();
                Toast.makeText(ShareTaskActivity.this, "你的网络不给力噢", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The 300 ms delay lets the view lay out and draw the loaded bitmap before
                // saveImage captures the layout into a drawing cache.
                mHandler.sendEmptyMessageDelayed(0, 300);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        };

        // Starts the asynchronous load; from here on the listener callbacks drive the rest of the
        // share flow.
        mImageLoader.displayImage(mInputTuyaUrl, mPicIv, mOptionsDisPlayImage, mImageLoadingListener);
    }

    /**
     * Set and checked on the handler's thread and cleared from the upload callbacks; volatile
     * makes each write visible across threads.
     */
    volatile boolean uploading = false;

    /**
     * 上传图片到七牛
     */
    private void uploadFileToQiniu() {
        // Guards against a second upload while one is in flight. Both onSuccess and onFailure
        // clear the flag, as does a failed save, so a later load can share again.
        if (!uploading) {
            uploading = true;
            PutExtra extra = new PutExtra();

            // Renders and writes the JPEG synchronously on the handler's thread before the upload
            // begins.
            File uploadFile = saveImage();
            if (uploadFile == null) {
                uploading = false;
                mProgressDialog.dismiss();
                Toast.makeText(ShareTaskActivity.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
                return;
            }
            // The stored object key is the generated file name, for example "<userId>_s_<12-digit
            // time>_<4-digit number>.jpg", so names stay distinct per user and second.
            IO.putFile(mQiniuAuth, uploadFile.getName(), uploadFile, extra, new CallBack() {

                @Override
                public void onProcess(long current, long total) {

                }

                @Override
                public void onSuccess(UploadCallRet ret) {
                    uploading = false;
                    // The key returned by the service, not the local file name, goes into the uri
                    // parameter of the share link.
                    String key = ret.getKey();

                    Log.e(TAG, "kbg, upload key:" + key);

                    String shareUri = "appShare/baby?from=a&userId=" + SharedPrefer.getUserId() + "&uri=" + key;
                    // The title combines the user name and the task name. The share thumbnail is
                    // the original picture URL, not the uploaded card image.
                    UmengShare.getInstance().shareTaskDetailLink(ShareTaskActivity.this, SharedPrefer.getUserName() + "同学"+"【"+Constants.mTaskStringMap.get(mInputTaskId)+"】"+"成绩卡","爱家务，好习惯，孩子更出色", shareUri, mInputTuyaUrl);

                    mProgressDialog.dismiss();
                }

                @Override
                public void onFailure(CallRet ret) {
                    Log.e(TAG, "kbg, onFailure:" + ret);
                    uploading = false;
                    mProgressDialog.dismiss();
                }
            });
        }
    }

    public File saveImage() {
        RelativeLayout shareRl = (RelativeLayout) findViewById(R.id.share_rl);
        // Destroying the cache before rebuilding it ensures the bitmap reflects the current
        // contents rather than an earlier capture.
        shareRl.destroyDrawingCache();
        shareRl.buildDrawingCache();
        // If the cache cannot be built, this is null; compress then throws, and the catch below
        // turns that into a null return.
        Bitmap drawingCacheBm = shareRl.getDrawingCache();

        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        Log.e(TAG, "kbg, path:" + path);
        String imagePath = getFilePath();
        Log.e(TAG, "kbg, imagePath:" + imagePath);
        File file = new File(imagePath);

        try {
            // Throws IOException when the parent directory under Constants.SaveAppFilePath does
            // not exist; the caller reports that as a missing storage card.
            file.createNewFile();
            FileOutputStream out = new FileOutputStream(file);
            // Saved as JPEG at quality 80. On any failure the stream is closed, the partial file
            // removed and null returned.
            try {
                if (!drawingCacheBm.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
                    throw new IOException("not written: " + file);
                }
                out.flush();
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Removes the empty or partly written file so that a failed save leaves nothing
            // behind.
            file.delete();
            return null;
        }

        return file;
    }

    private String getFilePath() {
        // 创建文件文件名
        Date dtNow = new Date(System.currentTimeMillis());
        // Twelve digits, two each for year, month, day, hour, minute and second; together with the
        // random suffix, this keeps file names from colliding.
        SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
        String filePath = Constants.SaveAppFilePath + String.format("%s_%s_%s", SharedPrefer.getUserId() + "_s", format.format(dtNow), GetRandom()) + ".jpg";
        return filePath;
    }

    private int GetRandom() {
        // Math.random() is in [0,1), so this gives 0 to 9999. The loop rerolls anything below
        // 1000, so for example 0.05 gives 500, which is rejected, and 0.3456 gives 3456, which is
        // kept. The result is always four digits.
        int intRandom = (int)(Math.random() * 10000);
        while (intRandom < 1000) {
            intRandom = (int)(Math.random() * 10000);
        }
        return intRandom;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards each result to the share helper so that flows the share SDK launched from this
        // activity can complete.
        UmengShare.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
