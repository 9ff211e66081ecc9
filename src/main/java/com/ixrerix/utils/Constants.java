/*
 * Holds the app's shared constants: the preferences file name, two server base URLs that system
 * properties can override, the network timeout, folder paths on external storage, and three lookup
 * tables. Each table maps the same task ids, the strings "1" to "39", to a label, an image
 * resource or a music resource. The tables are filled in static initializers when the class first
 * loads, so they are complete before any caller reads them. A new task needs an entry under the
 * same key in all three maps.
 */
package com.ixrerix.utils;

import android.os.Environment;

import com.evbeno.ixrerix.R;

import java.util.HashMap;
import java.util.Map;

public class Constants {
	/**
	 * SharedPrefer uses this value as the name of its preferences file, so renaming it starts a
	 * new, empty file and earlier saved values are no longer read.
	 */
	public static final String APPName = "StarTopNews";
	/**
	 * Reads the system property at class load and otherwise uses the built-in default. Callers
	 * append a relative path with no leading slash, as in URL + "appRecord/redPoint", so any
	 * override must end with "/".
	 */
	public static final String URL = System.getProperty("baby.url", "http://203.0.113.10:8888/baby/");
	public static final String STAR_URL = System.getProperty("star.url", "http://203.0.113.2:8668/star/");
	/**
	 * Ten seconds (10000 ms), passed to AsyncHttpClient.setTimeout by SystemUtils and TongJi.
	 */
	public static final int TimeOutMillis = 10000;
	

	/**
	 * Computed once when the class loads. The trailing slash lets callers append a file name
	 * directly, and the draft folder below is a subfolder of this one.
	 */
	public static final String SaveAppFilePath = Environment.getExternalStorageDirectory() + "/.ixrerix/";
	//涂鸦草稿文件夹保存路径
	public static final String TuyaDraftPicPath = Environment.getExternalStorageDirectory() + "/.ixrerix/draft/";
	
	
	//任务文字
	public static final Map<String, String> mTaskStringMap = new HashMap<String, String>();
	static{
		// Keys are decimal strings, so a numeric id must be converted first, for example
		// String.valueOf(6) gives "6". Looking up an id that is not listed returns null.
		mTaskStringMap.put("1", "垃圾收集");
		mTaskStringMap.put("2", "收拾玩具");
		mTaskStringMap.put("3", "摆放图书");
		mTaskStringMap.put("4", "递取物品");
		mTaskStringMap.put("5", "收纳物品");
		mTaskStringMap.put("6", "使用马桶");
		mTaskStringMap.put("7", "按时刷牙");
		mTaskStringMap.put("8", "按时洗手");
		mTaskStringMap.put("9", "按时吃饭");
		mTaskStringMap.put("10", "浇花除草");
		mTaskStringMap.put("11", "自喂宠物");
		mTaskStringMap.put("12", "自叠衣服");
		mTaskStringMap.put("13", "自穿袜子");
		mTaskStringMap.put("14", "穿衣脱衣");
		mTaskStringMap.put("15", "自穿鞋子");
		mTaskStringMap.put("16", "晾晒衣服");
		mTaskStringMap.put("17", "按时洗脸");
		mTaskStringMap.put("18", "自穿鞋袜");
		mTaskStringMap.put("19", "铺床叠被");
		mTaskStringMap.put("20", "自选衣服");
		
		mTaskStringMap.put("21", "扔倒垃圾");
		mTaskStringMap.put("22", "添饭添菜");
		mTaskStringMap.put("23", "摆放碗筷");
		mTaskStringMap.put("24", "收拾书桌");
		mTaskStringMap.put("25", "准备书包");
		mTaskStringMap.put("26", "送脏碗筷");
		mTaskStringMap.put("27", "手洗小件");
		mTaskStringMap.put("28", "擦拭鞋子");
		mTaskStringMap.put("29", "洗涤碗盘");
		mTaskStringMap.put("30", "收拾房间");
		
		
		mTaskStringMap.put("31", "超市购物");
		mTaskStringMap.put("32", "吸尘扫地");
		mTaskStringMap.put("33", "独立洗澡");
		mTaskStringMap.put("34", "简单做饭");
		mTaskStringMap.put("35", "擦拭桌子");
		mTaskStringMap.put("36", "简单炒菜");
		mTaskStringMap.put("37", "擦地擦窗");
		mTaskStringMap.put("38", "机洗大件");
		mTaskStringMap.put("39", "清理冰箱");
	}

	
	//任务图片
	public static final Map<String, Integer> mTaskdrawableMap = new HashMap<String, Integer>();
	static{
		// Values are generated R.drawable ids. Unboxing the null returned for an unknown key into
		// an int throws NullPointerException.
		mTaskdrawableMap.put("1", R.drawable.task_1);
		mTaskdrawableMap.put("2", R.drawable.task_2);
		mTaskdrawableMap.put("3", R.drawable.task_3);
		mTaskdrawableMap.put("4", R.drawable.task_4);
		mTaskdrawableMap.put("5", R.drawable.task_5);
		mTaskdrawableMap.put("6", R.drawable.task_6);
		mTaskdrawableMap.put("7", R.drawable.task_7);
		mTaskdrawableMap.put("8", R.drawable.task_8);
		mTaskdrawableMap.put("9", R.drawable.task_9);
		mTaskdrawableMap.put("10", R.drawable.task_10);
		mTaskdrawableMap.put("11", R.drawable.task_11);
		mTaskdrawableMap.put("12", R.drawable.task_12);
		mTaskdrawableMap.put("13", R.drawable.task_13);
		mTaskdrawableMap.put("14", R.drawable.task_14);
		mTaskdrawableMap.put("15", R.drawable.task_15);
		mTaskdrawableMap.put("16", R.drawable.task_16);
		mTaskdrawableMap.put("17", R.drawable.task_17);
		mTaskdrawableMap.put("18", R.drawable.task_18);
		mTaskdrawableMap.put("19", R.drawable.task_19);
		mTaskdrawableMap.put("20", R.drawable.task_20);
		
		mTaskdrawableMap.put("21", R.drawable.task_21);
		mTaskdrawableMap.put("22", R.drawable.task_22);
		mTaskdrawableMap.put("23", R.drawable.task_23);
		mTaskdrawableMap.put("24", R.drawable.task_24);
		mTaskdrawableMap.put("25", R.drawable.task_25);
		mTaskdrawableMap.put("26", R.drawable.task_26);
		mTaskdrawableMap.put("27", R.drawable.task_27);
		mTaskdrawableMap.put("28", R.drawable.task_28);
		mTaskdrawableMap.put("29", R.drawable.task_29);
		mTaskdrawableMap.put("30", R.drawable.task_30);
		
		
		mTaskdrawableMap.put("31", R.drawable.task_31);
		mTaskdrawableMap.put("32", R.drawable.task_32);
		mTaskdrawableMap.put("33", R.drawable.task_33);
		mTaskdrawableMap.put("34", R.drawable.task_34);
		mTaskdrawableMap.put("35", R.drawable.task_35);
		mTaskdrawableMap.put("36", R.drawable.task_36);
		mTaskdrawableMap.put("37", R.drawable.task_37);
		mTaskdrawableMap.put("38", R.drawable.task_38);
		mTaskdrawableMap.put("39", R.drawable.task_39);
	}
	
	
	//任务背景音乐
	public static final Map<String, Integer> mTaskBackGroundMusicMap = new HashMap<String, Integer>();
	static{
		// The music file numbers do not follow the task ids: task "6" plays m07 and task "21"
		// plays m06. Always look a track up through this map rather than building its name from
		// the id.
		mTaskBackGroundMusicMap.put("1", R.raw.m01);
		mTaskBackGroundMusicMap.put("2", R.raw.m02);
		mTaskBackGroundMusicMap.put("3", R.raw.m03);
		mTaskBackGroundMusicMap.put("4", R.raw.m04);
		mTaskBackGroundMusicMap.put("5", R.raw.m05);
		mTaskBackGroundMusicMap.put("6", R.raw.m07);
		mTaskBackGroundMusicMap.put("7", R.raw.m08);
		mTaskBackGroundMusicMap.put("8", R.raw.m09);
		mTaskBackGroundMusicMap.put("9", R.raw.m11);
		mTaskBackGroundMusicMap.put("10", R.raw.m29);
		mTaskBackGroundMusicMap.put("11", R.raw.m26);
		mTaskBackGroundMusicMap.put("12", R.raw.m14);
		mTaskBackGroundMusicMap.put("13", R.raw.m15);
		mTaskBackGroundMusicMap.put("14", R.raw.m16);
		mTaskBackGroundMusicMap.put("15", R.raw.m17);
		mTaskBackGroundMusicMap.put("16", R.raw.m23);
		mTaskBackGroundMusicMap.put("17", R.raw.m10);
		mTaskBackGroundMusicMap.put("18", R.raw.m31);
		mTaskBackGroundMusicMap.put("19", R.raw.m21);
		mTaskBackGroundMusicMap.put("20", R.raw.m30);
		
		mTaskBackGroundMusicMap.put("21", R.raw.m06);
		mTaskBackGroundMusicMap.put("22", R.raw.m12);
		mTaskBackGroundMusicMap.put("23", R.raw.m13);
		mTaskBackGroundMusicMap.put("24", R.raw.m20);
		mTaskBackGroundMusicMap.put("25", R.raw.m18);
		mTaskBackGroundMusicMap.put("26", R.raw.m19);
		mTaskBackGroundMusicMap.put("27", R.raw.m22);
		mTaskBackGroundMusicMap.put("28", R.raw.m25);
		mTaskBackGroundMusicMap.put("29", R.raw.m27);
		mTaskBackGroundMusicMap.put("30", R.raw.m28);
		
		
		mTaskBackGroundMusicMap.put("31", R.raw.m36);
		mTaskBackGroundMusicMap.put("32", R.raw.m37);
		mTaskBackGroundMusicMap.put("33", R.raw.m39);
		mTaskBackGroundMusicMap.put("34", R.raw.m32);
		mTaskBackGroundMusicMap.put("35", R.raw.m24);
		mTaskBackGroundMusicMap.put("36", R.raw.m33);
		mTaskBackGroundMusicMap.put("37", R.raw.m34);
		mTaskBackGroundMusicMap.put("38", R.raw.m35);
		mTaskBackGroundMusicMap.put("39", R.raw.m38);
	}

}
