/*
 * Builds the request addresses for the show's JSON interfaces. Public constants are either
 * complete addresses or prefixes that end in an open parameter for the caller to fill. The static
 * methods start from a private base address declared at the bottom of the class and append query
 * parameters in a fixed order. Most of them finish with encode=utf-8&format=json, and the list
 * queries fix page=1&limit=1000 so that one reply holds the whole list. Nothing is stored between
 * calls, and values are appended exactly as given.
 */
package com.sina.auto.autoshow.protocol;

public class APIProtocol {
	public static final String HOME_URL = "http://www.autoshow.example/czapp/index_800.html";
	public static final String GUIDE_URL = "http://www.autoshow.example/czapp/guide_800.html";
	public static final String EXHI_HALL_URL = "http://www.autoshow.example/czapp/3d_800.html";
	/**
	 * NEWS_URL, GET_USERINFO_URL and VERSION_URL end with an open parameter (cid=, uid=, ver=), so
	 * the caller appends the value straight onto the constant.
	 */
	public static final String NEWS_URL = "http://www.autoshow.example/czapp/news_800.html?cid=";
	public static final String ACTIVITY_URL = "http://www.autoshow.example/czapp/activity_800.html";
	public static final String TO_WEIBO_URL = "http://photo.autoshow.example/interface/iphone/iphoto/to_weibo.php";
	public static final String LOGIN_URL = "https://photo.autoshow.example/interface/iphone/iphoto/login.php";
	public static final String GET_USERINFO_URL = "http://t.autoshow.example/api/data_auto.php?act=userinfo&uid=";
	public static final String VERSION_URL = "http://photo.autoshow.example/interface/iphone/iphoto/ad_update.php?type=11&ver=";
	public static final String FEEDBACK_URL = "http://photo.autoshow.example/interface/iphone/bug_rep.php"; 
	public static final String PRICE_LIST = "http://photo.autoshow.example/interface/general/chezhan/price_list.php?encode=utf-8&format=json";
    /**
     * 根据车展id,获取车展相关信息
     * @param gid 车展id
     * @param classid 展厅id
     */
    public static String getExhiHallInfo(String gid,String classid){
        // Example: gid "7" with classid null gives
        // SHOW_HALL_INFO_URL?gid=7&encode=utf-8&format=json; with classid "3", the text &classid=3
        // goes in before the encode part.
        StringBuffer url = new StringBuffer();
        url.append(SHOW_HALL_INFO_URL);
        url.append("?gid=");
        url.append(gid);
        if(classid != null){
        	url.append("&classid=");
        	url.append(classid);
        }
        url.append("&encode=utf-8&format=json");
        return url.toString();
    }
    
    /**
     * 车型投票
     */
    public static String modelVote(String gid,String modelid){
    	// type=1 is always sent and no encode or format parameters are added; e.g. gid 7 and
    	// modelid 40 give MODEL_VOTE_URL?gid=7&type=1&modelid=40.
    	StringBuffer url = new StringBuffer();
    	url.append(MODEL_VOTE_URL);
    	url.append("?gid=");
    	url.append(gid);
    	url.append("&type=1");
    	url.append("&modelid=");
    	url.append(modelid);
    	return url.toString();
    }
    
    /**
     * 获取车型信息
     */
    public static String getModelInfo(String gid,String modelid){
    	StringBuffer url = new StringBuffer();
    	url.append(GET_MODEL_INFO);
    	url.append("?gid=");
    	url.append(gid);
    	url.append("&modelid=");
    	url.append(modelid);
    	url.append("&encode=utf-8&format=json");
    	return url.toString();
    }
    
    /**
     * 根据车展id,获取车展子品牌信息
     * @param gid 车展id
     * @param type 多个用逗号分隔
     * @param ptype 用逗号分隔
     * @param price_min 最小价格
     * @param price_max 最大价格
     */
    public static String subBrandSearch(String gid,String type,String ptype,String price_min,String price_max) {
		// Each null filter is left out entirely, while an empty string is still sent as an empty
		// value. Example: gid 7, type "1,2" and the rest null give
		// SUB_BRAND_SEARCH_URL?gid=7&type=1,2&page=1&limit=1000&encode=utf-8&format=json.
		StringBuffer url = new StringBuffer();
		url.append(SUB_BRAND_SEARCH_URL);
		url.append("?gid=");
		url.append(gid);
		if(type!=null){
			url.append("&type=");
			url.append(type);
		}
		if(ptype!=null){
			url.append("&ptype=");
			url.append(ptype);
		}
		if(price_min!=null){
			url.append("&price_min=");
			url.append(price_min);
		}
		if(price_max!=null){
			url.append("&price_max=");
			url.append(price_max);
		}
		url.append("&page=1&limit=1000");
		url.append("&encode=utf-8&format=json");
		return url.toString();
	}
    
     /**
     * 根据车展id和品牌id获取子品牌列表
     * @param gid 车展id
     * @param zid 品牌id
     */
    public static String getSubbrandByGID(String gid, String zid) {
    	// Same shape as the model and photo lookups below: gid and one id, both appended without a
    	// null check, followed by the fixed first page of up to 1000 rows.
    	StringBuffer url = new StringBuffer();
    	url.append(GET_SUBBRAND_BY_ZID);
		url.append("?gid=");
		url.append(gid);
		url.append("&zid=");
		url.append(zid);
		url.append("&page=1&limit=1000");
		url.append("&encode=utf-8&format=json");
        return url.toString();
    }
    
    /**
     * 根据车展id和车型id获取车型列表
     * 
     * @param gid 车展id
     * @param zid 车型id
     */
    public static String getModelByGID(String gid,String zid) {
    	StringBuffer url = new StringBuffer();
		url.append(GET_MODEL_BY_GIZ);
		url.append("?gid=");
		url.append(gid);
		url.append("&zid=");
		url.append(zid);
		url.append("&page=1&limit=1000");
		url.append("&encode=utf-8&format=json");
        return url.toString();
    }
    /**
     * 根据车展id和栏目id获取车展图片列表
     * @param gid 车展id
     * @param classid 栏目id
     */
    public static String getPhotoByClassid(String gid,String classid) {
    	StringBuffer url = new StringBuffer();
    	url.append(GET_PHOTO_BY_CLASSID);
		url.append("?gid=");
		url.append(gid);
		url.append("&classid=");
		url.append(classid);
		url.append("&page=1&limit=1000");
		url.append("&encode=utf-8&format=json");
        return url.toString();
    }
    
    public static String getPhotoByModelid(String gid,String modelid) {
    	StringBuffer url = new StringBuffer();
    	url.append(GET_PHOTO_BY_MODELID);
		url.append("?gid=");
		url.append(gid);
		url.append("&modelid=");
		url.append(modelid);
		url.append("&page=1&limit=1000");
		url.append("&encode=utf-8&format=json");
        return url.toString();
    }
    
    /**
     * 车型检索
     */
    public static String searchModel(String gid,String xiongwei,String tunwei,String yaowei){
    	// The three measurements are optional filters, added in the order xiongwei, tunwei,
    	// yaowei; a null one is skipped, as in subBrandSearch.
    	StringBuffer url = new StringBuffer();
      	url.append(SEARCH_MODEL_URL);
  		url.append("?gid=");
  		url.append(gid);
  		if(xiongwei!=null){
  			url.append("&xiongwei=");
  			url.append(xiongwei);
  		}
  		if(tunwei!=null){
  			url.append("&tunwei=");
  			url.append(tunwei);
  		}
  		if(yaowei!=null){
  			url.append("&yaowei=");
  			url.append(yaowei);
  		}
  		url.append("&page=1&limit=1000");
  		url.append("&encode=utf-8&format=json");
          return url.toString();
    }
    
    /**
     * 获取通用接口的地址
     */
    public static String getCommon(int type,int page,int limit){
    	// Unlike the other list builders, the caller chooses page and limit, and none of the three
    	// int values can be absent. Example: type 2, page 3 and limit 20 give
    	// GET_COMMON_URL?type=2&page=3&limit=20&encode=utf-8&format=json.
    	StringBuffer url = new StringBuffer();
      	url.append(GET_COMMON_URL);
  		url.append("?type=");
  		url.append(type);
  		url.append("&page=");
  		url.append(page);
  		url.append("&limit=");
  		url.append(limit);
  		url.append("&encode=utf-8&format=json");
          return url.toString();
    }
    
    /**
     * 依据车型图id搜索相关信息
     */
    public static String getPhotoByHDid(String HDid) {
    	StringBuffer url = new StringBuffer();
      	url.append(GET_PHOTO_BY_HDID);
  		// The query parameter keeps the capitalised spelling HDid, the same as the argument name.
  		url.append("?HDid=");
  		url.append(HDid);
  		url.append("&page=1&limit=1000&encode=utf-8&format=json");
          return url.toString();
	}
    
    /**
     * 获得上一个/下一个展区的地址
     * 
     * @param isNext 是否是下一个展区
     */
    public static String getNextExhi(String gid,String classid,boolean isNext){
    	// isNext picks tag=next and false picks tag=pre; e.g. gid 7, classid 3 and false give
    	// GET_NEXT_EXHI?gid=7&classid=3&tag=pre&encode=utf-8&format=json.
    	StringBuffer url = new StringBuffer();
    	url.append(GET_NEXT_EXHI);
      	url.append("?gid=");
      	url.append(gid);
  		url.append("&classid=");
  		url.append(classid);
  		url.append("&tag=");
  		if(isNext){
  			url.append("next");
  		}else{
  			url.append("pre");
  		}
  		url.append("&encode=utf-8&format=json");
          return url.toString();
		
	}
    
    /**
     * 获得上一个/下一个价格区间的地址
     * 
     * @param isNext 是否是下一个价格区间
     */
    public static String getNextPrice(String price_min,String pirce_max,boolean isNext){
    	StringBuffer url = new StringBuffer();
    	url.append(GET_NEXT_PRICE);
      	url.append("?price_min=");
      	url.append(price_min);
      	// The upper bound is optional: both null and the empty string leave the pirce_max
      	// parameter out, while price_min is always appended. Example: "10", "" and true give
      	// GET_NEXT_PRICE?price_min=10&tag=next&encode=utf-8&format=json.
      	if(pirce_max!=null && !"".equals(pirce_max)){
      		url.append("&pirce_max=");
      		url.append(pirce_max);
      	}
  		url.append("&tag=");
  		if(isNext){
  			url.append("next");
  		}else{
  			url.append("pre");
  		}
  		url.append("&encode=utf-8&format=json");
          return url.toString();
		
	}
     
     /**
      * These base addresses are private compile-time constants that the builder methods above read
      * when they are called, so declaring them after the methods is legal and changes nothing at
      * run time.
      */
     private static final String SHOW_HALL_INFO_URL = "http://photo.autoshow.example/interface/general/chezhan/get_exhihall_info_by_gid.php";//根据车展id获取车展信息
     private static final String GET_COMMON_URL = "http://photo.autoshow.example/interface/iphone/iphoto/comm_chezhan.php";//获取热门、最新、车展列表等页面
     private static final String SUB_BRAND_SEARCH_URL = "http://photo.autoshow.example/interface/general/chezhan/get_subbrand_by_type_ptype_price.php";//子品牌检索
     private static final String GET_SUBBRAND_BY_ZID = "http://photo.autoshow.example/interface/general/chezhan/get_subbrand_by_gid_zid.php";//根据品牌id获取子品牌列表
     private static final String GET_PHOTO_BY_CLASSID = "http://photo.autoshow.example/interface/general/chezhan/get_photo_by_classid_gid.php";//根据展厅id获取展厅图片
     private static final String GET_PHOTO_BY_MODELID = "http://photo.autoshow.example/interface/general/chezhan/get_photo_by_modelid_gid.php";//根据车型id获取车型图片
     private static final String GET_MODEL_BY_GIZ = "http://photo.autoshow.example/interface/general/chezhan/get_model_by_gid_zid.php";//根据车展点击品牌后获取
     private static final String GET_NEXT_EXHI = "http://photo.autoshow.example/interface/general/chezhan/get_booth_info_by_classid.php";//获取上一个/下一个展区
     private static final String GET_NEXT_PRICE = "http://photo.autoshow.example/interface/general/chezhan/get_next_or_pre_price_area.php";//获取上一个/下一个价格区间
     private static final String SEARCH_MODEL_URL = "http://photo.autoshow.example/interface/general/chezhan/search_model.php";//搜索车型
     private static final String GET_PHOTO_BY_HDID = "http://photo.autoshow.example/interface/general/get_photo_by_HDid.php";//根据车型图id获取图片
     private static final String GET_MODEL_INFO = "http://photo.autoshow.example/interface/general/chezhan/get_model_by_modelid_gid.php";//获取车型信息
     
     private static final String MODEL_VOTE_URL = "http://photo.autoshow.example/interface/vote_model_direct.php";//车型投票
     /**
      * CAR_TYPE_URL already carries its encode and format parameters and is used as it stands.
      */
     public static final String CAR_TYPE_URL = "http://photo.autoshow.example/interface/general/chezhan/cartype_list.php?encode=utf-8&format=json";//车型列表
     
     public static final String GID_URL = "http://www.autoshow.example/217/2012-03-01/3.html";//车展效果图
}
