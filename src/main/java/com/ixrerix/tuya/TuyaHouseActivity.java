/*
 * Shows a grid of downloadable background images and returns the one the user picks. onCreate
 * reads the "fromHeKa" extra to choose one of two list files, posts a request for it, then builds
 * the grid. The response body yields a numeric range, and each number becomes a TuyaEntity
 * appended to mOnlineTuyaList, which the adapter reads directly. Tapping a cell asks for
 * confirmation and, on yes, finishes with result code 1 and the image URL in the "tuyaPicUrl"
 * extra.
 */
package com.ixrerix.tuya;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.evbeno.ixrerix.R;
import com.ixrerix.model.TuyaEntity;
import com.ixrerix.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class TuyaHouseActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "TuyaHouseActivity";
	
	private PullToRefreshGridView mPullRefreshGridView;
	private GridView mTuyaHouseGv;
	
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptionsDisPlayImageNoCache;
	
	/**
	 * Shared with the adapter by reference, so entries appended by the range loaders appear after
	 * notifyDataSetChanged; the list is only appended to, never cleared.
	 */
	private List<TuyaEntity> mOnlineTuyaList = new ArrayList<TuyaEntity>();
	private TuyaHouseAdapter mTuyaHouseAdapter;
	
	/**
	 * Set once in onCreate; it decides which list file is fetched and which URL prefix and file
	 * name pattern the entries get.
	 */
	private boolean mFromHeka = false;
	
	private static String TuyaListUrl = Constants.URL + "download/bjlist.txt";
	
	private static String HeKaListUrl = Constants.STAR_URL + "download/hekalist.txt";
	
	/**
	 * Holds the URL of the tapped cell between the item click and the dialog's confirm button.
	 */
	private String mSelectedTuyaUrl;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tuya_house);
		initAsyncImageLoader();
		mFromHeka = getIntent().getBooleanExtra("fromHeKa", false);
		// The request goes out before the adapter exists; its callback runs later on the main
		// thread's looper, after onCreate has returned, by which time initTuyaHouseView has set
		// the mTuyaHouseAdapter that the loaders notify.
		if (mFromHeka) {
			getHeKaHouseListFromQiniu();
		} else {
			getTuyaHouseListFromQiniu();
		}
		initTuyaHouseView();
	}
	
	private void initTuyaHouseView() {
		ImageView backIv = (ImageView) findViewById(R.id.back_iv);
		backIv.setOnClickListener(this);
		
		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.tuya_house_pull_gv);
		mPullRefreshGridView.setMode(PullToRefreshBase.Mode.DISABLED);
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				Toast.makeText(TuyaHouseActivity.this, "Pull Down!", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				
			}

		});
		
		mTuyaHouseGv = mPullRefreshGridView.getRefreshableView();
		mTuyaHouseAdapter = new TuyaHouseAdapter();
		mTuyaHouseAdapter.setSource(mOnlineTuyaList);
		mTuyaHouseGv.setAdapter(mTuyaHouseAdapter);
		
		mTuyaHouseGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Prefix plus file name of the tapped entry, the same URL the cell loads but
				// without the query suffix added in getView.
				mSelectedTuyaUrl = mOnlineTuyaList.get(position).getPrePhotoUri() + mOnlineTuyaList.get(position).getUri();
	    		AlertDialog backAlertDialog = new AlertDialog.Builder(TuyaHouseActivity.this).setMessage("你确认选中当前背景吗？")
	    		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						return;
					}
				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
		    			Intent intent = new Intent();  
		    			intent.putExtra("tuyaPicUrl", mSelectedTuyaUrl);
		    	        TuyaHouseActivity.this.setResult(1, intent);
						finish();
					}
				})
				.create();
	    		backAlertDialog.show();
			}
		});
	}
	
	private void initAsyncImageLoader() {
		mImageLoader = ImageLoader.getInstance();
		int default_bg = R.drawable.tuya_grid_2_column_default;
		
		// The default drawable is shown while loading, for an empty URL and on failure; images are
		// cached on disk but not in memory and are scaled exactly to the view.
		mOptionsDisPlayImageNoCache = new DisplayImageOptions.Builder()
				.showImageOnLoading(default_bg)
				.showImageForEmptyUri(default_bg)
				.showImageOnFail(default_bg)
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new RoundedBitmapDisplayer(0))
				.resetViewBeforeLoading(true)
				.build();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Drops the bitmaps the shared ImageLoader singleton keeps in memory when this screen
		// leaves the foreground; disk-cached copies remain for the next load.
		mImageLoader.clearMemoryCache();
	}
	
	private class TuyaHouseAdapter extends BaseAdapter{
		private List<TuyaEntity> mSrc;
		
		public void setSource(List<TuyaEntity> src) {
			mSrc = src;
		}

		@Override
		public int getCount() {
			return mSrc.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View retval = LayoutInflater.from(parent.getContext()).inflate(R.layout.tuya_house_view_item, null);

			RelativeLayout deleteRl = (RelativeLayout) retval.findViewById(R.id.delete_tuya_rl);
			ImageView tuyaIv = (ImageView) retval.findViewById(R.id.tuya_pic_iv);
			
			String tuyaPicUrl = mSrc.get(position).getPrePhotoUri() + mSrc.get(position).getUri();
			mImageLoader.displayImage(tuyaPicUrl + "?imageView2/1/w/325/h/446",
					tuyaIv, mOptionsDisPlayImageNoCache);
			deleteRl.setVisibility(View.GONE);
			return retval;
		}
		
	}
	
	/**
	 * Appends one entry per integer from from to to inclusive, each with the "background.url"
	 * system property (or its default) as prefix and "bj_<i>.jpg" as name, so from 3 to 5 yields
	 * bj_3.jpg, bj_4.jpg and bj_5.jpg. If from exceeds to, nothing is added, but the adapter is
	 * still notified.
	 */
	private void getTuyaHouseFromQiniu(int from, int to) {
		for (int i = from; i <= to; i++) {
			TuyaEntity tuya = new TuyaEntity();
			tuya.setPrePhotoUri(System.getProperty("background.url", "http://backgrounds.example/"));
			tuya.setUri("bj_" + i + ".jpg");
			mOnlineTuyaList.add(tuya);
		}
		mTuyaHouseAdapter.notifyDataSetChanged();
	}
	
	private void getTuyaHouseListFromQiniu() {
		Log.i(TAG, "kbg, getTuyaHouseListFromQiniu");
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(Constants.TimeOutMillis);
		client.post(TuyaListUrl, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					// The body is trimmed and split on '#', and the second segment must read
					// start=end, so "list#3=12" loads entries 3 through 12. A body without '#' or
					// '=', or with non-numeric bounds, throws, and the code falls back to the
					// range 1 to 30.
					String tmp[] = responseString.trim().split("#");
					String from = tmp[1].split("=")[0];
					String to = tmp[1].split("=")[1];
					getTuyaHouseFromQiniu(Integer.valueOf(from), Integer.valueOf(to));
				} catch (Exception e) {
					e.printStackTrace();
					getTuyaHouseFromQiniu(1, 30);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Log.i(TAG, "kbg, onFailure");
				// When the request itself fails, the fixed range 900 to 929 is loaded instead.
				getTuyaHouseFromQiniu(900, 929);
			}
			
		});
	}
	
	private void getHeKaHouseListFromQiniu() {
		Log.i(TAG, "kbg, getHeKaHouseListFromQiniu");
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(Constants.TimeOutMillis);
		client.post(HeKaListUrl, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					// Parses the body the same way as the background list, but a malformed body
					// falls back to the range 1 to 6 and the entries get the card prefix.
					String tmp[] = responseString.trim().split("#");
					String from = tmp[1].split("=")[0];
					String to = tmp[1].split("=")[1];
					getHeKaHouseFromQiniu(Integer.valueOf(from), Integer.valueOf(to));
				} catch (Exception e) {
					e.printStackTrace();
					getHeKaHouseFromQiniu(1, 6);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Log.i(TAG, "kbg, onFailure");
				getHeKaHouseFromQiniu(900, 929);
			}
			
		});
	}
	
	/**
	 * Works like getTuyaHouseFromQiniu, but the prefix comes from the "card.url" property and the
	 * name is just the number, so i = 4 gives prefix + "4.jpg".
	 */
	private void getHeKaHouseFromQiniu(int from, int to) {
		for (int i = from; i <= to; i++) {
			TuyaEntity tuya = new TuyaEntity();
			tuya.setPrePhotoUri(System.getProperty("card.url", "http://cards.example/hk_"));
			tuya.setUri(i + ".jpg");
			mOnlineTuyaList.add(tuya);
		}
		mTuyaHouseAdapter.notifyDataSetChanged();
	}
	
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message code 0 scrolls the grid back to its first cell; other codes are ignored.
			switch (msg.what) {
			case 0:
				Log.e(TAG, "kbg, set selection");
				mTuyaHouseGv.setSelection(0);
				break;

			default:
				break;
			}
		}
		
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back icon closes the picker without setting a result.
		case R.id.back_iv:
			finish();
			break;
			
		default:
			break;
		}
	}

}
