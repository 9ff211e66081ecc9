/*
 * Runs a shake-to-win screen. The accelerometer detects a strong shake, a Timer animates a hand
 * and a base plate, and after a delay the server is asked for a draw result. That result fills a
 * result panel and the remaining-draw counter. The remaining count is fetched once when the screen
 * is created, then replaced by each successful draw response and stored as the string yaoNumber.
 * Background timer ticks and delayed steps all go through mHandler, whose message codes 1, 2 and 3
 * mean redraw frames, request a result, and accept shakes again. Two flags throttle the flow:
 * mToServerInterval stops new shakes from starting a round, and mSending blocks a second request
 * while one is in flight.
 */
package com.ixrerix.main;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evbeno.ixrerix.R;
import com.ixrerix.calendar.MyMoneyActivity;
import com.ixrerix.utils.SharedPrefer;
import com.ixrerix.utils.SystemUtils;
import com.ixrerix.utils.Constants;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class YaoJiangActivity extends Activity implements SensorEventListener {

    private static final String TAG = "YaoJiangActivity";
    private ImageView mYaoFuLiHandIv;
    private ImageView mYaoFuLiYuanPanIv;
    private RelativeLayout mYaoJiangResultRl;
    private TextView mResultCoinNumTv;
    private TextView mResultTipsTv;
    private TextView mYaoJiangCiShuTv;
    /**
     * Holds the coin sound loaded in initYaoJiangView; it is played on a winning draw and released
     * in onDestroy.
     */
    private SoundPool mJinBiSoundPool;
    /**
     * Remaining draw count as returned by the server, kept as text; it is null until the first
     * count response arrives, and message 2 treats null or a value of 0 or less as no chances
     * left.
     */
    private String yaoNumber;

    /**
     * Runs on the main thread, so the Timer's background ticks and the delayed steps of a shake
     * reach the views only through here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    // 更新摇奖动画帧
                    if (mHandPosition == 0) {
                        mYaoFuLiHandIv.setImageResource(R.drawable.yaojiang_hand1);
                    } else if (mHandPosition == 1) {
                        mYaoFuLiHandIv.setImageResource(R.drawable.yaojiang_hand2);
                    } else if (mHandPosition == 2) {
                        mYaoFuLiHandIv.setImageResource(R.drawable.yaojiang_hand3);
                    }

                    if (mYuanPanPosition == 0) {
                        mYaoFuLiYuanPanIv.setImageResource(R.drawable.yaojiang_dipan1);
                    } else {
                        mYaoFuLiYuanPanIv.setImageResource(R.drawable.yaojiang_dipan2);
                    }
                    break;
                case 2:
                    //去取摇奖结果
                    if (yaoNumber != null && Integer.valueOf(yaoNumber) > 0) {
                        getYaoJiangResultFromServer();
                    } else {
                        Toast.makeText(YaoJiangActivity.this, "今天没有摇奖机会了，快去完成任务后再来摇奖吧",
                                Toast.LENGTH_SHORT).show();
                        mSending = false;
                        endTimer();
                    }
                    break;
                // Sent 4000 ms after a result request starts, so a new round can begin no sooner
                // than about 6000 ms after the shake that started this one.
                case 3:
                    // 允许再次摇奖
                    mToServerInterval = true;
                    break;
                default:
                    break;
            }
        }
    };

    private SensorManager mSensorManager = null;
    private MediaPlayer mYaoJinagPlayer;
    /**
     * Current animation frames; the Timer thread writes them and the handler reads them on the
     * main thread.
     */
    private int mHandPosition = 0;
    private int mYuanPanPosition = 0;

    private Timer mTimer;
    /**
     * True while a result request is in flight; getYaoJiangResultFromServer ignores calls while it
     * is set, and both response callbacks and the no-chances branch clear it.
     */
    volatile boolean mSending = false;
    /**
     * When false, shakes still play the sound but start no animation or request; every strong
     * shake clears it and only message 3 sets it again.
     */
    private boolean mToServerInterval = true;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yao_jiang);
        mSensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
        // The shake sound is created once here and started on every strong shake reading.
        mYaoJinagPlayer = MediaPlayer.create(this, R.raw.m_yaojiang);

        //从服务器获取次数
        getYaoJiangCiShuFromServer();

        // Views are looked up after the count request is sent; that request's callback later
        // writes to mYaoJiangCiShuTv on the main thread.
        initYaoJiangView();
    }

    private void initYaoJiangView() {
        mYaoFuLiHandIv = (ImageView) findViewById(R.id.yaojiang_hand_iv);
        mYaoFuLiYuanPanIv = (ImageView) findViewById(R.id.yaojiang_yuanpan_iv);
        mYaoJiangResultRl = (RelativeLayout) findViewById(R.id.result_rl);
        mResultCoinNumTv = (TextView) findViewById(R.id.result_coin_num_tv);
        mResultTipsTv = (TextView) findViewById(R.id.result_tips_tv);
        mYaoJiangCiShuTv = (TextView) findViewById(R.id.yaojiang_cishu_tv);

        ImageView back_iv = (ImageView) findViewById(R.id.back_iv);
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        TextView yaojiang_chakan_tv = (TextView) findViewById(R.id.yaojiang_chakan_tv);
        yaojiang_chakan_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(YaoJiangActivity.this, MyMoneyActivity.class);
                startActivity(intent);
            }
        });

        // Allows up to 10 simultaneous streams on the system audio stream; the draw callback plays
        // the coin sample by sound ID 1.
        mJinBiSoundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        mJinBiSoundPool.load(this, R.raw.jinbi, 1);
        Log.e("369", "mJinBiSoundPool::" + mJinBiSoundPool);
    }

    /**
     * Starts the frame animation only if none is running, so repeated shakes do not stack timers.
     * The task runs at once and then every 200 ms on the Timer's own thread, sending message 1 for
     * each tick.
     */
    private void beginTimer() {
        if (mTimer == null) {
            mTimer = new Timer();

            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Example: starting from 0, successive ticks give hand frames 1, 2, 0, 1 and
                    // plate frames 1, 0, 1, 0, each wrapping back to 0.
                    mHandPosition++;
                    if (mHandPosition >= 3) {
                        mHandPosition = 0;
                    }

                    mYuanPanPosition++;
                    if (mYuanPanPosition >= 2) {
                        mYuanPanPosition = 0;
                    }

                    Message msg = new Message();
                    msg.what = 1;
                    mHandler.sendMessage(msg);
                }
            };
            mTimer.schedule(timerTask, 0, 200);
        }
    }

    /**
     * Stops the animation and resets the hand to its first frame, then sends one last message 1 so
     * the view shows that frame; the plate index stays where it stopped.
     */
    private void endTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mHandPosition = 0;
        Message msg = new Message();
        msg.what = 1;
        mHandler.sendMessage(msg);
    }

    /**
     * Posts the user ID as JSON in the requestData form field. Only a result code of 100 updates
     * the count; other codes are ignored silently, and a network failure shows a toast.
     */
    private void getYaoJiangCiShuFromServer() {
        AsyncHttpClient asycnHttpClient = new AsyncHttpClient();
        asycnHttpClient.setTimeout(Constants.TimeOutMillis);

        String url = Constants.URL + "appWelfare/search";

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", SharedPrefer.getUserId());
            RequestParams params = new RequestParams();
            params.put("requestData", jsonObject.toString());

            asycnHttpClient.post(url, params, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                      JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Toast.makeText(YaoJiangActivity.this, "你的网络不给力噢", Toast.LENGTH_SHORT).show();
                }

                @SuppressWarnings("deprecation")
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);

                    if (response.optInt("result") == 100) {
                        Log.e(TAG, "kbg, onSuccess, response:" + response);
                        // optString yields an empty string when yaoNum is absent.
                        yaoNumber = response.optString("yaoNum");
                        mYaoJiangCiShuTv.setText(yaoNumber);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one draw request per round. The 4000 ms message 3 is scheduled before the request, so
     * the shake lockout ends on time whatever the server does.
     */
    private void getYaoJiangResultFromServer() {
        Log.i(TAG, "kbg, getYaoJiangResultFromServer");
        if (!mSending) {
            mHandler.sendEmptyMessageDelayed(3, 4000);

            mSending = true;

            AsyncHttpClient asycnHttpClient = new AsyncHttpClient();
            asycnHttpClient.setTimeout(Constants.TimeOutMillis);

            String url = Constants.URL + "appWelfare/yao";

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("userId", SharedPrefer.getUserId());
                // Sends the client's current remaining count along with the user ID.
                jsonObject.put("num", yaoNumber);
                RequestParams params = new RequestParams();
                params.put("requestData", jsonObject.toString());

                asycnHttpClient.post(url, params, new JsonHttpResponseHandler() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);

                        Log.i(TAG, "kbg, onFailure");
                        Toast.makeText(YaoJiangActivity.this, "你的网络不给力噢", Toast.LENGTH_SHORT)
                             .show();
                        mSending = false;

                        // Hides any earlier result and stops the animation, so the screen returns
                        // to idle after a failed request.
                        mYaoJiangResultRl.setVisibility(View.GONE);
                        endTimer();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);

                        // Clears the in-flight flag and stops the animation for every successful
                        // HTTP response, even when the result code is not 100.
                        mSending = false;
                        endTimer();
                        if (response.optInt("result") == 100) {
                            mYaoJiangResultRl.setVisibility(View.VISIBLE);
                            mResultCoinNumTv.setText(response.optString("addCoinNum"));
                            mResultTipsTv.setText(response.optString("text") + "");

                            // addCoinNum is parsed from text. A positive amount shows the coin
                            // toast and plays the coin sound, while 0 only shows the panel.
                            if (Integer.valueOf(response.optString("addCoinNum")) > 0) {
                                SystemUtils.popGetJinbiToast(Integer.valueOf(response.optString("addCoinNum")), "妈妈获得育儿成长金币");

                                if (mJinBiSoundPool != null) {
                                    // Plays sound ID 1 at full left and right volume, priority 0,
                                    // no loop, normal rate.
                                    mJinBiSoundPool.play(1, 1, 1, 0, 0, 1);
                                }
                            }
                            // The response's yaoNum replaces the local count, so the next message
                            // 2 check uses the server's value.
                            yaoNumber = response.optString("yaoNum");
                            mYaoJiangCiShuTv.setText(yaoNumber);
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shake detection runs only while the screen is in front, at the normal sensor rate.
        mSensorManager.registerListener(this,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mSensorManager.unregisterListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here as well as in onStop ends shake detection as soon as the screen is
        // paused.
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a timer still running if the screen closes mid-draw and frees both audio
        // objects; the null checks skip objects that were never created or were already cleared.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mYaoJinagPlayer != null) {
            mYaoJinagPlayer.release();
            mYaoJinagPlayer = null;
        }
        if (mJinBiSoundPool != null) {
            mJinBiSoundPool.release();
            mJinBiSoundPool = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        Log.e(TAG, "kbg, onBackPressed");
        super.onBackPressed();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int arg1) {
    }

    /**
     * 当传感器的值发生改变的时候
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        int sensorType = event.sensor.getType();
        float[] values = event.values;

        if (sensorType == Sensor.TYPE_ACCELEROMETER) {
            // A reading above 18 m/s² on any single axis counts as a shake; gravity alone is about
            // 9.8, so a phone lying still never crosses it. Example: values (3, 19.5, 8) pass on
            // the y axis.
            if ((Math.abs(values[0]) > 18 || Math.abs(values[1]) > 18 || Math.abs(values[2]) > 18)) {
                mYaoJinagPlayer.start();
                // Only the first strong reading while shakes are accepted starts a round: it hides
                // the old result, starts the animation and schedules message 2 in 2000 ms.
                if (mToServerInterval) {
                    Log.i(TAG, "kbg, getYaoFuLiResultFromServer, return, 0");
                    mYaoJiangResultRl.setVisibility(View.GONE);
                    beginTimer();
                    mHandler.sendEmptyMessageDelayed(2, 2000);
                }
                // Set false on every strong reading, so further readings during a round only
                // replay the sound until message 3 arrives.
                mToServerInterval = false;
            }
        }
    }
}
