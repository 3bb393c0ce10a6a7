package com.sina.auto.autoshow.common;

import com.sina.auto.autoshow.model.ExhiInfo;

import java.util.ArrayList;

/**
 * Shared keys and codes. Several int values repeat (BIND_ACCOUNT, EXHI_CATEGORY, RESULT_HOME,
 * FROM_FINISH and DRAG are all 1), so a code is only distinct within the context that reads it.
 */
public class Constants {

	/** 会场名字 */
	public static final String HALL_NAME = "hall_name";
	/** 更新分类列表 */
	public static final int REFRESH_ADAPTER = 33;
	/** 类型分类 */
	public static final int TYPE_CATEGORY = 2;
	/** 价格分类 */
	public static final int PRICE_CATEGORY = 3;
	/** 场馆分类 */
	public static final String VENUES = "venues";
	/** 分类 -- 传递参数 */
	public static final String PARAMS = "params";
	/** 分类 -- 用户名 */
	public static final String ACCOUNT = "account";
	/** 分类 -- 密码 */
	public static final String PASSWORD = "password";
	/** 分类 -- 类型 */
	public static final String TYPE = "type";
	/** 分类 -- 标题 */
	public static final String TITLE = "title";
	/** 分类 -- 用户id */
	public static final String UID = "uid";
	/** 分类 -- 主题id */
	public static final String SID = "sid";
	/** 分类 -- 参展车款 */
	public static final String MODEL_TYPE = "model_type";
	/** 分类 -- 关注动态 */
	public static final String ATTENTION = "attention";
	/** 分类 -- 帅哥美女车 */
	public static final String BEAUTY = "beauty";
	/** 分类 -- 美女帅哥车 */
	public static final String HANDSOME_CAR = "handsome_car";
	/** 分类 -- 车型车款 */
	public static final String AUTO_TYPE = "auto_type";
	/** 分类 -- 价格 */
	public static final String PRICE = "price";

	/** 左右滑动分类广告变量 */
	public static final String CONTENT = "content";
	/**
	 * String keys for the same key/value passing as the entries above. The key text must match on
	 * both the writing side and the reading side.
	 */
	public static final String CLASS_ID = "classId";
	public static final String MID = "mid";
	public static final String INDEX = "index";
	public static final String GUIDE_CONTENT = "guide_content";
	public static final String CAMPAIGN_CONTENT = "campaign_content";
	public static final String SHARE = "share";

	/** 车展信息列表 */
	public static ArrayList<ExhiInfo> list;
	/** 绑定博客账户回调 */
	public static final int BIND_ACCOUNT = 1;
	/** 微博绑定账户前往web */
	public static final String GID = "gid";
	/** 车展分类 */
	public static final int EXHI_CATEGORY = 1;
	/** 车型分类 */
	public static final int KEY_CATEGORY = 4;
	/** 会场分类Tab */
	public static final int EXHI_HALL_TAB = 0;
	/** 帅车美女Tab */
	public static final int HANDSOME_CAR_TAB = 1;
	/** 美女帅车Tab */
	public static final int BEAUTY_TAB = 2;
	/** 指南Tab */
	public static final int GUIDE_TAB = 3;
	/** 战役Tab */
	public static final int CAMPAIGN_TAB = 4;
	/** 返回结果目录 */
	public static final int RESULT_HOME = 1;
	/** 返回查询结果 */
	public static final int RESULT_SEARCH = 2;
	/** 返回退出监听 */
	public static final int RESULT_CLOSED = 3;
	/** Dialog绑定博客账号 */
	public static final int DIALOG_SHOW = 11;
	/**
	 * Paired with DIALOG_SHOW (11). The two values must stay different so one handler can tell
	 * show from dismiss.
	 */
	public static final int DIALOG_DISMISS = 22;
	
	/** 全屏界面返回主界面标记 */
	public static final int FROM_FINISH = 1;
	
	/** 手势惯性速度 */
	public static final int FLING_MIN_VELOCITY = 200;
	/** 手势惯性距离 */
	public static final  int FLING_MIN_DISTANCE = 100;
	
	/** 拖动事件 */
	public static final int DRAG = 1;
	/** 缩放事件 */
	public static final int ZOOM = 2;
	/** 无事件状态 */
	public static final int NONE = 0;
	
	/** listview滑动时 drawable资源设为null标识 */
	public static final int CHOOSE_QUALITY = 2;
}
