/*
 * Shows one item, fetched by the id passed in the launching intent, and lets the user like it,
 * report it, share it, add comments and page through them. onCreate reads the intent extras,
 * builds the image options and wires the views. It then issues the detail request, a view-count
 * request and, from view setup, the request for the first comment page. Each request posts a JSON
 * string under the requestData parameter and treats a result of 100 as success. Comment pages
 * accumulate in mBaoLiaoCommentList, and the whole comment list view is rebuilt from that list
 * after every page arrives.
 */
package com.ixrerix.quan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.evbeno.ixrerix.R;
import com.ixrerix.calendar.MyMoneyActivity;
import com.ixrerix.main.MainActivity;
import com.ixrerix.model.BaoLiaoCommentEntity;
import com.ixrerix.utils.SharedPrefer;
import com.ixrerix.utils.SystemUtils;
import com.ixrerix.utils.TongJi;
import com.ixrerix.utils.UmengShare;
import com.ixrerix.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as OnClickListener only for the back button; every other control gets its own anonymous
 * listener in initBaoLiaoDetailView.
 */
public class BaoLiaoDetailActivity extends Activity implements OnClickListener {
	private static final String TAG = "BaoLiaoDetailActivity";

	/**
	 * Holds the like sound. onDestroy releases and nulls it, so a like response that arrives
	 * afterwards skips playback through the null check.
	 */
	private SoundPool mZanSoundPool;
	
	private LinearLayout mMultiCommentsLL;

	/**
	 * Message 0 ends the pull-to-refresh gesture. The last-page branch of the refresh listener
	 * sends it instead of calling onRefreshComplete inline, so the call runs after the refresh
	 * callback has returned.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				mPullRefreshScrollView.onRefreshComplete();
				break;
			}
		}
	};

	/**
	 * Set from the intent extra baoLiaoId and sent as "id" in every request this screen makes.
	 */
	private String mInputBaoLiaoId = null;
	/**
	 * Compared with each comment's userId to decide whether that comment row shows its reply icon;
	 * when the extra is absent it stays null, equals returns false and every reply icon is hidden.
	 */
	private String mInputUserId = null;
	private TextView mNameTv = null;
	private TextView mTitleTv = null;
	private TextView mTimeTv  = null;
	private TextView mZanTv  = null;

	/**
	 * Full URL of the first picture without the resize suffix, handed to the share call; it stays
	 * null until the detail response has been handled.
	 */
	private String mShareShowUrl;

	/**
	 * The item's content text from the detail response, used as the share body.
	 */
	private String mShareContent;

	private PullToRefreshScrollView mPullRefreshScrollView;

	private EditText mFaBuContentEt;

	private RelativeLayout mFaBuRl;

	private boolean mIsAppRunning = true;

	/**
	 * 异步查询图片
	 */
	private ImageLoader mImageLoader;

	/**
	 * 加载图片的选项
	 */
	private DisplayImageOptions mOptionsDisPlayImage;

	/**
	 * 用户头像的图片解码选项
	 */
	private DisplayImageOptions mOptionsUserHeadUrlDisPlayImage;

	/**
	 * Target width for every content picture, computed in updateMultiContentView and read again in
	 * the image-loading callbacks to scale each height.
	 */
	private int mImageWidth = 0;

	/**
	 * Appended to every content picture URL that is displayed, but not to mShareShowUrl.
	 */
	private String mTxtContentPicHouZhui = "?imageView2/4/w/450";
	
	private RelativeLayout mPingLunRl;

	private CircleImageView mHeadCiv;

	/**
	 * Both come from the comment-page response; while both are still 0, a pull from the end shows
	 * the last-page toast instead of requesting page 1.
	 */
	private int mCurrentPage = 0;
	private int mTotalPages = 0;
	
	/**
	 * Comments in display order; page 1 replaces the contents and later pages append, so the list
	 * grows by one page per successful pull.
	 */
	private List<BaoLiaoCommentEntity> mBaoLiaoCommentList = new ArrayList<BaoLiaoCommentEntity>();

	/**
	 * Holds the coin sound, played only when adding a comment earns a coin reward.
	 */
	private SoundPool mJinBiSoundPool;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baoliao_detail);
		// Either extra may be missing, in which case the field stays null.
		mInputBaoLiaoId = getIntent().getStringExtra("baoLiaoId");
		mInputUserId = getIntent().getStringExtra("userId");
		
		initAsyncImageLoader();
		
		mIsAppRunning = getIntent().getBooleanExtra("isAppRunning", true);
		// Views are bound before any request is sent because the response callbacks write directly
		// into mNameTv, mTitleTv and the other view fields.
		initBaoLiaoDetailView();
		getBaoLiaoDetailfromServer(mInputBaoLiaoId);
		sendBaoLiaoSeenToServer(mInputBaoLiaoId);
	}

	/**
	 * 初始化异步图片加载的配置和图片配置
	 */
	private void initAsyncImageLoader() {
		mImageLoader = ImageLoader.getInstance();
		// Content pictures are cached neither in memory nor on disk, so each visit downloads them
		// again; the default picture shows while loading, for an empty URI and on failure.
		mOptionsDisPlayImage = new DisplayImageOptions.Builder()
				.showImageOnLoading(
						R.drawable.news_detail_default_pic)
				.showImageForEmptyUri(
						R.drawable.news_detail_default_pic)
				.showImageOnFail(R.drawable.news_detail_default_pic)
				.cacheInMemory(false).cacheOnDisk(false)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.displayer(new RoundedBitmapDisplayer(0)).resetViewBeforeLoading(true)
				.build();
		// Avatars use the default head picture as placeholder and are cached on disk only, so
		// repeated commenters load from disk after the first fetch.
		mOptionsUserHeadUrlDisPlayImage = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.user_default_head_pic)
				.showImageForEmptyUri(R.drawable.user_default_head_pic)
				.showImageOnFail(R.drawable.user_default_head_pic)
				.cacheInMemory(false).cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.displayer(new RoundedBitmapDisplayer(0)).resetViewBeforeLoading(true)
				.build();
	}

	private void initBaoLiaoDetailView() {
		ImageView backIv = (ImageView) findViewById(R.id.back_iv);
		backIv.setOnClickListener(this);

		mHeadCiv = (CircleImageView) findViewById(R.id.owner_head_iv);
		mNameTv = (TextView) findViewById(R.id.name_tv);
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mTimeTv  = (TextView) findViewById(R.id.time_tv);
		
		ImageView juBaoIv = (ImageView) findViewById(R.id.jubao_iv);
		juBaoIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "kbg, click jubao");
				sendBaoLiaoJuBaoToServer(mInputBaoLiaoId);
			}
		});
		
		mZanTv = (TextView) findViewById(R.id.zan_tv);
		mZanTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "kbg, click zan");
				sendBaoLiaoZanToServer();
			}
		});
		
		ImageView shareIv = (ImageView) findViewById(R.id.share_iv);
		shareIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i(TAG, "kbg, click share");
				String title = mTitleTv.getText().toString();
				// The title is empty until the detail response has filled it, so sharing before
				// the item has loaded does nothing.
				if(title.length() > 0) {
					// Relative share path carrying the current user id as i and the item id as id;
					// UmengShare receives it along with the title, content and picture URL.
					String shareUri = "appShare/babyNews?from=m&i="
							+ SharedPrefer.getUserId() + "&id="
							+ mInputBaoLiaoId;
					UmengShare.getInstance().shareBaoLiaoDetail(BaoLiaoDetailActivity.this, title, mShareContent, shareUri, mShareShowUrl);
				}
			}
		});
		
		mFaBuRl = (RelativeLayout) findViewById(R.id.fabu_rl);
		mPingLunRl = (RelativeLayout) findViewById(R.id.pinglun_rl);
		mFaBuContentEt = (EditText) findViewById(R.id.input_pinglun_et);
		mFaBuRl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i(TAG, "kbg, click fabu rl");
				// Tapping the input panel's own layout discards the typed text and closes the
				// panel.
				hideFaBuView();
			}
		});
		ImageView fabuIv = (ImageView) findViewById(R.id.fabu_iv);
		fabuIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "kbg, click fabu");
				// Empty input only shows a toast; any non-empty text, even whitespace, is posted.
				if(mFaBuContentEt.getText().toString().length() <= 0) {
					Toast.makeText(BaoLiaoDetailActivity.this, "请输入需要评论的内容", Toast.LENGTH_SHORT).show();
				} else {
					addCommentsToServer(mFaBuContentEt.getText().toString());
				}
			}
		});
		
		ImageView pinglunIv = (ImageView) findViewById(R.id.pinglun_iv);
		pinglunIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "kbg, click pinglun");
				// When MainActivity.FLAG is false, a dialog explains that a photo with the child
				// must be added before commenting, and its confirm button opens MyMoneyActivity;
				// cancel just closes the dialog.
				if(MainActivity.FLAG == false) {
					AlertDialog.Builder builder = new Builder(BaoLiaoDetailActivity.this);
					builder.setMessage("添加一张与孩子的合照后才能发布评论");
					builder.setPositiveButton("确定", 
							new DialogInterface.OnClickListener(){

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									Intent intent = new Intent();
									intent.setClass(BaoLiaoDetailActivity.this, MyMoneyActivity.class);
									startActivity(intent);
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener(){

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									
								}
							});
					builder.show();
				} else {
					// Swaps the comment bar for the input panel, then makes the field focusable
					// and requests focus before asking for the soft keyboard, since showSoftInput
					// only acts on a view that has focus.
					mFaBuRl.setVisibility(View.VISIBLE);
					mPingLunRl.setVisibility(View.GONE);
					mFaBuContentEt.setFocusable(true);
					mFaBuContentEt.setFocusableInTouchMode(true);
					mFaBuContentEt.requestFocus();
	                InputMethodManager inputManager = (InputMethodManager)mFaBuContentEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
	                inputManager.showSoftInput(mFaBuContentEt, 0); 
				}
			}
		});
		
		// Container that updateMultiCommentView empties and refills.
		mMultiCommentsLL = (LinearLayout) findViewById(R.id.multi_comments_ll);
		
		getMultiCommentsFromServer(1);
		
		
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.scrollpullrefreshview);
		// Only pulling from the bottom is enabled, and the listener uses it to load the next
		// comment page.
		mPullRefreshScrollView.setMode(Mode.PULL_FROM_END);
		mPullRefreshScrollView.setOnRefreshListener(new OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if (refreshView.getCurrentMode() == Mode.PULL_FROM_START) {

				} else if (refreshView.getCurrentMode() == Mode.PULL_FROM_END) {
					// Example: after page 2 of 2 has loaded, mCurrentPage and mTotalPages are both
					// 2, so the toast shows and the gesture is ended through the handler; after
					// page 1 of 3, page 2 is requested.
					if (mCurrentPage >= mTotalPages) {
						Toast.makeText(BaoLiaoDetailActivity.this, "已经最后一页了",
								Toast.LENGTH_SHORT).show();
						mHandler.sendEmptyMessage(0);
					} else {
						getMultiCommentsFromServer(mCurrentPage + 1);
					}
				}
			}
		});
		
		// Up to 10 simultaneous streams on the system stream; each pool loads one raw clip.
		mZanSoundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		mZanSoundPool.load(this, R.raw.zan, 1);
		
		mJinBiSoundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		mJinBiSoundPool.load(this, R.raw.jinbi, 1);
		
		TongJi.getTongjiFromServer("6");
	}

	private void hideFaBuView() {
		// Clears the text so the next time the panel opens it starts empty, then restores the
		// comment bar and hides the keyboard using the field's window token.
		mFaBuContentEt.setText("");
		mFaBuRl.setVisibility(View.GONE);
		mPingLunRl.setVisibility(View.VISIBLE);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
        imm.hideSoftInputFromWindow(mFaBuContentEt.getWindowToken(), 0);         
	}

	/**
	 * 点击键盘事件 catch Button pressed event.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		Log.e(TAG, "kbg, onBackPressed");
		super.onBackPressed();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Copies the title's measured height onto title_mark_tv; heights are 0 before layout, and
		// by the time the window gains focus the title has been laid out.
		if (hasFocus && mTitleTv != null) {
			TextView markTitleTv = (TextView) findViewById(R.id.title_mark_tv);
			// Sets both the layout params height and the TextView height so the two views match.
			markTitleTv.getLayoutParams().height = mTitleTv.getHeight();
			markTitleTv.setHeight(mTitleTv.getHeight());
		}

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
		Log.e(TAG, "kbg, onDestroy");
		
		// Releasing and nulling both pools stops late network callbacks from playing sounds,
		// because the play calls check for null first.
		if(mZanSoundPool != null) {
			mZanSoundPool.release();
			mZanSoundPool = null;
		}
		
		if(mJinBiSoundPool != null) {
			mJinBiSoundPool.release();
			mJinBiSoundPool = null;
		}
		
		// Stops pending image loads and drops the in-memory image cache once the screen is gone.
		mImageLoader.stop();
		mImageLoader.clearMemoryCache();
		System.gc();
	}

	

	/**
	 * 请求从服务器上拉取相关的数据
	 * 
	 * @param baoLiaoId
	 */
	private void getBaoLiaoDetailfromServer(String baoLiaoId) {
		Log.i(TAG, "kbg, getBaoLiaoDetailfromServer");
		try {
			JSONObject jsonObject = new JSONObject();
			// The request body is the current user id plus the item id, serialized into the
			// requestData parameter.
			jsonObject.put("userId", SharedPrefer.getUserId());
			jsonObject.put("id", baoLiaoId);

			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(Constants.TimeOutMillis);
			client.post(Constants.URL + "appBabyNews/detail",
					params, new JsonHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							Log.i(TAG, "kbg, onFailure");
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							// Only result 100 fills the view; any other result, or a failed
							// request, leaves the header fields empty.
							if (response.optInt("result") == 100) {
								mNameTv.setText(response.optJSONObject("info").optString("nickName"));
								mTitleTv.setText(response.optJSONObject("info").optString("title"));
								mTimeTv.setText(response.optJSONObject("info").optString("createTime"));
								mZanTv.setText(response.optJSONObject("info").optString("likeNum"));
								// 显示头像
								String headUrl = response.optString("preUserUri")
										+ response.optJSONObject("info").optString("photoUri")
										+ "?imageView2/1/w/90/h/90";
								mImageLoader.displayImage(headUrl, mHeadCiv,
										mOptionsUserHeadUrlDisPlayImage);
								
								// Stored so the share button can use the content text later.
								mShareContent = response.optJSONObject("info").optString("content");
								updateMultiContentView(response);
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void updateMultiContentView(JSONObject response) {
		// The prefix is prepended to every picture path in imgUri.
		String prePicUrl = response.optString("preUserUri"); // 图片的url前缀
		// 获取 图片地址列表
		String[] uris = response.optJSONObject("info").optString("imgUri").split("<>");
		String[] urlAlts = response.optJSONObject("info").optString("imgTag").split("<>");
		
		// Example: on a 1080-pixel-wide screen the width is 1080 * 684 / 720 = 1026.
		mImageWidth = SystemUtils.getScreenWidth(this) * 684 / 720;

		LayoutInflater layoutInflater = LayoutInflater.from(this);
		/**
		 * 显示图片列表
		 */
		LinearLayout multiPicLL = (LinearLayout) findViewById(R.id.multi_pic_ll);
		// 首张图片
		RelativeLayout firstRl = (RelativeLayout) layoutInflater.inflate(R.layout.baoliao_detail_pic_with_alt, null);
		TextView firstPicTv = (TextView) firstRl.findViewById(R.id.baoliao_detail_pic_tv);
		// split always returns at least one element, so index 0 exists even when imgTag is empty.
		firstPicTv.setText(urlAlts[0]);
		ImageView firstPicIv = (ImageView) firstRl.findViewById(R.id.baoliao_detail_pic_iv);
		firstPicIv.getLayoutParams().width = mImageWidth;
		
		// The share image is the first picture's URL without the resize suffix.
		mShareShowUrl = prePicUrl + uris[0];
		
		mImageLoader.displayImage(prePicUrl + uris[0] + mTxtContentPicHouZhui,
				firstPicIv, mOptionsDisPlayImage, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// Keeps the picture's aspect ratio at the fixed width; a 400 x 300 bitmap
						// at width 1026 gets height 300 * 1026 / 400 = 769 after integer division.
						view.getLayoutParams().height = loadedImage.getHeight() * mImageWidth
								/ loadedImage.getWidth();
					}
				});
		multiPicLL.addView(firstRl);
		
		// The text block is added right after the first picture, so the layout order is the first
		// picture, the content text, then the remaining pictures.
		RelativeLayout contentRl = (RelativeLayout) layoutInflater.inflate(R.layout.baoliao_detail_txt, null);
		TextView contentTv = (TextView) contentRl.findViewById(R.id.content_tv);
		contentTv.setText(response.optJSONObject("info").optString("content"));
		multiPicLL.addView(contentRl);
		
		if (uris.length > 1) {
			for (int i = 1; i < uris.length; i++) {
				RelativeLayout rl = (RelativeLayout) layoutInflater.inflate(R.layout.baoliao_detail_pic_with_alt, null);
				TextView picTv = (TextView) rl.findViewById(R.id.baoliao_detail_pic_tv);
				// When there are more pictures than captions, the extra pictures hide their
				// caption view instead of showing an empty one.
				if(i < urlAlts.length) {
					picTv.setText(urlAlts[i]);
				} else {
					picTv.setVisibility(View.GONE);
				}
				
				final ImageView pic_iv = (ImageView) rl.findViewById(R.id.baoliao_detail_pic_iv);
				pic_iv.getLayoutParams().width = mImageWidth;
				
				mImageLoader.displayImage(prePicUrl + uris[i] + mTxtContentPicHouZhui,
						pic_iv, mOptionsDisPlayImage, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri, View view,
									Bitmap loadedImage) {
								view.getLayoutParams().height = loadedImage.getHeight() * mImageWidth
										/ loadedImage.getWidth();
							}
						});
				multiPicLL.addView(rl);
			}
		}
	}

	private void sendBaoLiaoSeenToServer(String baoLiaoId) {
		Log.i(TAG, "kbg, sendBaoLiaoSeenToServer");
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userId", SharedPrefer.getUserId());
			jsonObject.put("id", baoLiaoId);

			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(Constants.TimeOutMillis);
			client.post(Constants.URL + "appCount/babyNewsClick",
					params, new JsonHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							Log.i(TAG, "kbg, onFailure");
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							// The view-count response is not acted on whatever the result.
							if (response.optInt("result") == 100) {
							} else {
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 对帖子进行举报
	 */
	private void sendBaoLiaoJuBaoToServer(String baoLiaoId) {
		Log.i(TAG, "kbg, sendBaoLiaoJuBaoToServer");
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userId", SharedPrefer.getUserId());
			jsonObject.put("id", baoLiaoId);

			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(Constants.TimeOutMillis);
			client.post(Constants.URL + "appBabyNews/jubao",
					params, new JsonHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							Log.i(TAG, "kbg, onFailure");
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							// A successful report shows nothing; a result of 103 toasts the
							// server's errorMessage, and other results are ignored.
							if (response.optInt("result") == 100) {
								
							}else if(response.optInt("result") == 103){
		                		String errMsg = response.optString("errorMessage");
		                		Toast.makeText(BaoLiaoDetailActivity.this, errMsg, Toast.LENGTH_SHORT).show();
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 对帖子进行点赞
	 */
	private void sendBaoLiaoZanToServer() {
		Log.i(TAG, "kbg, sendBaoLiaoZanToServer");
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userId", SharedPrefer.getUserId());
			jsonObject.put("id", mInputBaoLiaoId);

			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(Constants.TimeOutMillis);
			client.post(Constants.URL + "appBabyNews/like",
					params, new JsonHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							Log.i(TAG, "kbg, onFailure");
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							Log.i("==================", "kbg, onSuccess, response:" + response);
							if (response.optInt("result") == 100) {
								// A positive addCoinNum shows the coin toast instead of the plain
								// success toast.
								if(response.optInt("addCoinNum") > 0) {
									SystemUtils.popGetJinbiToast(response.optInt("addCoinNum"), "妈妈获得育儿成长金币");
								} else {
									Toast.makeText(BaoLiaoDetailActivity.this, "点赞成功", Toast.LENGTH_SHORT).show();
								}
								
								// The displayed count is incremented locally rather than
								// refetched; for example, "12" becomes "13".
								String zanNum = mZanTv.getText().toString();
								mZanTv.setText(String.valueOf(Integer.valueOf(zanNum)+1));
								if (mZanSoundPool != null) {
									// Plays sound id 1 at full left and right volume, priority 0,
									// no looping and normal rate.
									mZanSoundPool.play(1, 1, 1, 0, 0, 1);
								}
								TongJi.getTongjiFromServer("7");
							} else if(response.optInt("result") == 103) {
		                		String errMsg = response.optString("errorMessage");
		                		Toast.makeText(BaoLiaoDetailActivity.this, errMsg, Toast.LENGTH_SHORT).show();
							}
							
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 向服务器添加评论
	 * @param comments
	 */
	private void addCommentsToServer(String comments) {
		Log.i(TAG, "kbg, addCommentsToServer");
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userId", SharedPrefer.getUserId());
			jsonObject.put("id", mInputBaoLiaoId);
			jsonObject.put("content", comments);

			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(Constants.TimeOutMillis);
			client.post(Constants.URL + "appBabyNews/addComment",
					params, new JsonHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							Log.i(TAG, "kbg, onFailure");
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							Log.i(TAG, "kbg, onSuccess, response:" + response);
							if (response.optInt("result") == 100) {
								// The coin sound plays only together with the coin toast; a
								// comment without a reward gets the plain success toast.
								if(response.optInt("addCoinNum") > 0) {
									SystemUtils.popGetJinbiToast(response.optInt("addCoinNum"), "妈妈获得育儿成长金币");
									if (mJinBiSoundPool != null) {
										mJinBiSoundPool.play(1, 1, 1, 0, 0, 1);
									}
								} else {
									Toast.makeText(BaoLiaoDetailActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
								}
								// After a successful post the panel is closed and page 1 is
								// reloaded, which clears the list, so the new comment appears in
								// the server's ordering.
								hideFaBuView();
								
								getMultiCommentsFromServer(1);
								TongJi.getTongjiFromServer("8");
							} else if(response.optInt("result") == 103) {
		                		String errMsg = response.optString("errorMessage");
		                		Toast.makeText(BaoLiaoDetailActivity.this, errMsg, Toast.LENGTH_SHORT).show();
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 分页获取评论列表
	 */
	private void getMultiCommentsFromServer(final int curPage) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userId", SharedPrefer.getUserId());
			jsonObject.put("id", mInputBaoLiaoId);
			jsonObject.put("currPage", curPage);

			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(Constants.TimeOutMillis);
			client.post(Constants.URL + "appBabyNews/commentPaging",
					params, new JsonHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							Log.i(TAG, "kbg, onFailure");
							// Ends the pull gesture on network failure too, so the indicator never
							// stays spinning.
							mPullRefreshScrollView.onRefreshComplete();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							Log.i(TAG, "kbg, onSuccess, response:" + response);
							if (response.optInt("result") == 100) {
								// The page counters come from the server's reply rather than from
								// curPage, so the next pull requests the page after the one the
								// server says it returned.
								mCurrentPage = response.optInt("currPage");
								mTotalPages = response.optInt("totalPages");
								
								TextView commentSizeTv = (TextView) findViewById(R.id.comment_size_tv);
								// Shows totalRows, the server's total comment count, not the
								// number of comments loaded so far.
								commentSizeTv.setText(String.valueOf(response.optInt("totalRows"))+"条评论");
								
								// 清除本地来自服务器的数据
								if (curPage <= 1) {
									mBaoLiaoCommentList.clear();
								}
								// 获取列表中的所有Json 内容
								JSONArray commentsArray = response.optJSONArray("list");
								for (int i = 0; i < commentsArray.length(); i++) {
									// 获取每一个Json对象
									JSONObject jsonObject = (JSONObject) commentsArray.opt(i);
									BaoLiaoCommentEntity entity = new BaoLiaoCommentEntity();
									entity.jsonContent = jsonObject;
									// Each entity keeps the response's user-file prefix, since the
									// prefix is sent once per page rather than with each comment.
									entity.preUserPhotoUri = response.optString("preUserUri");
									mBaoLiaoCommentList.add(entity);
								}
								// Rebuilds the whole comment view after every page, so after three
								// pages of 10 all 30 rows are inflated again.
								updateMultiCommentView();
							} else if(response.optInt("result") == 103){
		                		String errMsg = response.optString("errorMessage");
		                		Toast.makeText(BaoLiaoDetailActivity.this, errMsg, Toast.LENGTH_SHORT).show();
							}
							// Runs after any successful response, including non-100 results, to
							// end the pull gesture.
							mPullRefreshScrollView.onRefreshComplete();
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void updateMultiCommentView() {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		// Existing rows are removed first; without this each page would duplicate the comments
		// already shown.
		mMultiCommentsLL.removeAllViews();
		for(int i = 0; i < mBaoLiaoCommentList.size(); i++) {
			RelativeLayout rl = (RelativeLayout) layoutInflater.inflate(R.layout.baoliao_comments_item, null);
			ImageView replyIv = (ImageView) rl.findViewById(R.id.reply_iv);
			// The reply icon is visible only for comments whose userId equals the userId extra
			// passed to this screen.
			if(mBaoLiaoCommentList.get(i).jsonContent.optString("userId").equals(mInputUserId)) {
				replyIv.setVisibility(View.VISIBLE);
			} else {
				replyIv.setVisibility(View.GONE);
			}
			
			CircleImageView headCiv = (CircleImageView) rl.findViewById(R.id.comments_owner_civ);
			// Avatar URL built from the stored prefix, the comment's photoUri and a fixed resize
			// suffix.
			String headUrl = mBaoLiaoCommentList.get(i).preUserPhotoUri
					          + mBaoLiaoCommentList.get(i).jsonContent.optString("photoUri")
							  + "?imageView2/1/w/126/h/126";
			mImageLoader.displayImage(headUrl, headCiv, mOptionsUserHeadUrlDisPlayImage);
			
			TextView ownerNameTv = (TextView) rl.findViewById(R.id.comments_owner_name_tv);
			ownerNameTv.setText(mBaoLiaoCommentList.get(i).jsonContent.optString("nickName"));
			
			TextView commentTv = (TextView) rl.findViewById(R.id.comments_tv);
			commentTv.setText(mBaoLiaoCommentList.get(i).jsonContent.optString("content"));
			
			TextView commentTimeTv = (TextView) rl.findViewById(R.id.comments_timer_tv);
			commentTimeTv.setText(mBaoLiaoCommentList.get(i).jsonContent.optString("createTime"));
			mMultiCommentsLL.addView(rl);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    // Forwards every activity result to UmengShare so a share flow that returns through this
	    // activity can finish.
	    UmengShare.getInstance().onActivityResult(requestCode, resultCode, data);
	}
	
}
