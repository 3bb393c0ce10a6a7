/*
 * Turns org.json arrays and objects into the app's model objects: brands, exhibition entries,
 * commons, cars, models, prices and hall or booth info. Fields are read through JSONUtils, so a
 * key it cannot read becomes null for strings and 0 for ints. The list parsers return null, not an
 * empty list, when given a null or empty array. parserExhiInfoList uses parserSingleExhiInfoList
 * for its nested entries. Only the brand and exhibition lists are sorted, each by a one-character
 * sort key through the two static comparators, and the other lists keep their input order.
 */
package com.sina.auto.autoshow.json;

import android.content.Context;

import com.sina.auto.autoshow.model.Brand;
import com.sina.auto.autoshow.model.Car;
import com.sina.auto.autoshow.model.Common;
import com.sina.auto.autoshow.model.ExhiInfo;
import com.sina.auto.autoshow.model.Model;
import com.sina.auto.autoshow.model.NextExhiInfo;
import com.sina.auto.autoshow.model.Price;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONObjectParser {

    /**
     * Orders brands by the natural compareTo order of their sort keys. parserBrandList sets each
     * key to one uppercased character, so "A" sorts before "B".
     */
    private static Comparator<Brand> BRAND_SORT = new Comparator<Brand>() {

        @Override
        public int compare(Brand object1, Brand object2) {
            return object1.getSortKey().compareTo(object2.getSortKey());
        }
    };

    /**
     * Gives exhibition entries the same ordering, but parserExhiInfoList does not uppercase their
     * keys, so both case and character code decide the order.
     */
    private static Comparator<ExhiInfo> EXHI_SORT = new Comparator<ExhiInfo>() {

        @Override
        public int compare(ExhiInfo object1, ExhiInfo object2) {
            return object1.getSortKey().compareTo(object2.getSortKey());
        }
    };

    /**
     * Flattens a list of halls into one list of brands. Each hall's exhi_info array supplies the
     * brands, and every brand is tagged with that hall's name and classid. A hall without a
     * non-empty exhi_info adds nothing. If no hall adds anything the result is an empty list,
     * whereas a null or empty data array yields null.
     */
    public static List<Brand> parserBrandList(Context context, JSONArray data) {
        if (null != data && data.length() > 0) {
            List<Brand> allList = new ArrayList<Brand>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject obj = data.optJSONObject(i);
                String hallName = JSONUtils.getString(obj, "name");
                String hallId = JSONUtils.getString(obj, "classid");

                JSONArray array = JSONUtils.getJSONArray(obj, "exhi_info");
                if (null != array && array.length() > 0) {
                    List<Brand> list = new ArrayList<Brand>();
                    for (int j = 0; j < array.length(); j++) {
                        JSONObject json = array.optJSONObject(j);

                        Brand brand = new Brand();
                        brand.setClassId(JSONUtils.getString(json, "classid"));
                        brand.setName(JSONUtils.getString(json, "name"));
                        brand.seteName(JSONUtils.getString(json, "ename"));
                        brand.setImageUrl(JSONUtils.getString(json, "img"));
                        // Each brand needs a non-empty ename, because its first character,
                        // uppercased, becomes the sort key; "audi" gets "A".
                        brand.setSortKey(brand.geteName().substring(0, 1).toUpperCase());
                        brand.setHallName(hallName);
                        brand.setHallId(hallId);
                        list.add(brand);
                    }
                    allList.addAll(list);
                }
            }

            // Collections.sort is stable, so brands that share a first letter stay in hall order
            // and then in their order within the hall.
            Collections.sort(allList, BRAND_SORT);
            return allList;
        }
        return null;
    }

    /**
     * Builds one ExhiInfo for each top-level entry, attaches its nested exhi_info entries, then
     * sorts the list by the first character of name.
     */
    public static List<ExhiInfo> parserExhiInfoList(Context context, JSONArray data) {
        if (null != data && data.length() > 0) {
            List<ExhiInfo> list = new ArrayList<ExhiInfo>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject obj = data.optJSONObject(i);

                ExhiInfo exhiInfo = new ExhiInfo();
                exhiInfo.setClassid(JSONUtils.getString(obj, "classid"));
                String name = JSONUtils.getString(obj, "name");
                exhiInfo.setName(name);
                // Unlike the brand key, this key is the raw first character of name, so name must
                // be non-empty.
                exhiInfo.setSortKey(name.substring(0, 1));

                JSONArray array = JSONUtils.getJSONArray(obj, "exhi_info");
                // infos becomes null, not an empty list, when exhi_info is missing or empty,
                // because parserSingleExhiInfoList returns null in those cases.
                exhiInfo.setInfos(parserSingleExhiInfoList(context, array));
                list.add(exhiInfo);
            }

            Collections.sort(list, EXHI_SORT);
            return list;
        }
        return null;
    }

    /**
     * Reads only classid and name for each entry and keeps the input order.
     */
    public static ArrayList<ExhiInfo> parserSingleExhiInfoList(Context context, JSONArray data) {
        if (null != data && data.length() > 0) {
            ArrayList<ExhiInfo> list = new ArrayList<ExhiInfo>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject obj = data.optJSONObject(i);
                ExhiInfo exhiInfo = new ExhiInfo();
                exhiInfo.setClassid(JSONUtils.getString(obj, "classid"));
                exhiInfo.setName(JSONUtils.getString(obj, "name"));
                list.add(exhiInfo);
            }
            return list;
        }
        return null;
    }

    /**
     * Maps each entry's keys one to one onto a Common, all as strings. datanum stays text here,
     * while parserCarList and parserModelList read it as an int.
     */
    public static List<Common> parserCommonList(Context context, JSONArray data) {
        if (null != data && data.length() > 0) {
            List<Common> list = new ArrayList<Common>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject obj = data.optJSONObject(i);
                Common common = new Common();
                common.setHDId(JSONUtils.getString(obj, "HDid"));
                common.setName(JSONUtils.getString(obj, "name"));
                common.setImageUrl(JSONUtils.getString(obj, "img"));
                common.setSmallImageUrl(JSONUtils.getString(obj, "img_small"));
                common.setNumber(JSONUtils.getString(obj, "datanum"));
                common.setModelId(JSONUtils.getString(obj, "modelid"));
                common.setUid(JSONUtils.getString(obj, "weibo_uid"));
                list.add(common);
            }
            return list;
        }
        return null;
    }

    /**
     * Builds one Car for each entry, copying booth, hall, price and keyword fields. type and
     * datanum are read as ints, so a missing value becomes 0.
     */
    public static List<Car> parserCarList(Context context, JSONArray data) {
        if (null != data && data.length() > 0) {
            List<Car> list = new ArrayList<Car>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject obj = data.optJSONObject(i);
                Car car = new Car();
                car.setClassId(JSONUtils.getString(obj, "classid"));
                car.setName(JSONUtils.getString(obj, "name"));

                String imageUrl = JSONUtils.getString(obj, "img");
                if (null != imageUrl) {
                    car.setImageUrl(imageUrl);
                }
                // When both keys are present, img_cms wins because it is set after img.
                String imageCMSUrl = JSONUtils.getString(obj, "img_cms");
                if (null != imageCMSUrl) {
                    car.setImageUrl(imageCMSUrl);
                }

                car.setBoothId(JSONUtils.getString(obj, "gallery_booth_id"));
                car.setBoothName(JSONUtils.getString(obj, "gallery_booth_name"));
                car.setHallId(JSONUtils.getString(obj, "gallery_hall_id"));
                car.setHallName(JSONUtils.getString(obj, "gallery_hall_name"));
                car.setType(JSONUtils.getInt(obj, "type"));
                car.setCartype(JSONUtils.getString(obj, "cartype"));
                car.setPrice(JSONUtils.getString(obj, "price_txt"));
                car.setMinPrice(JSONUtils.getString(obj, "price_min"));
                car.setMaxPrice(JSONUtils.getString(obj, "price_max"));
                car.setDataNum(JSONUtils.getInt(obj, "datanum"));
                car.setSid(JSONUtils.getString(obj, "sid"));

                String keywords_name = JSONUtils.getString(obj, "keywords_name");
                if (null != keywords_name) {
                    // Spaces are stripped before splitting, so "a, b" becomes the keywords
                    // ["a","b"]. A value that is empty after stripping leaves keywords unset.
                    keywords_name = keywords_name.replaceAll(" ", "");
                    if (!"".equals(keywords_name)) {
                        String[] keywords = keywords_name.split(",");
                        car.setKeywords(keywords);
                    }
                }

                String keywords_options = JSONUtils.getString(obj, "keywords_options");
                if (null != keywords_options) {
                    keywords_options = keywords_options.replaceAll(" ", "");
                    if (!"".equals(keywords_options)) {
                        String[] keywordsOptions = keywords_options.split(",");
                        if (null != keywordsOptions) {
                            // Each option is parsed to an int, and any part that fails to parse is
                            // stored as 0: "1, x,3" becomes [1,0,3]. String.split drops trailing
                            // empty parts, so "1,2," gives [1,2], while the leading comma in ",1"
                            // gives [0,1].
                            int[] ko = new int[keywordsOptions.length];
                            for (int n = 0; n < keywordsOptions.length; n++) {
                                try {
                                    ko[n] = Integer.valueOf(keywordsOptions[n]);
                                } catch (Exception e) {
                                    ko[n] = 0;
                                }
                            }
                            car.setKeywordsOptions(ko);
                        }
                    }
                }

                list.add(car);
            }
            return list;
        }
        return null;
    }

    /**
     * Reads photo detail entries into Cars: title fills the name, script fills the text, and
     * photoid and img are copied as they are.
     */
    public static List<Car> parserCarDetailsList(Context context, JSONArray data) {
        if (null != data && data.length() > 0) {
            List<Car> list = new ArrayList<Car>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject obj = data.optJSONObject(i);
                Car car = new Car();
                car.setPhotoid(JSONUtils.getString(obj, "photoid"));
                car.setName(JSONUtils.getString(obj, "title"));
                car.setImageUrl(JSONUtils.getString(obj, "img"));
                car.setText(JSONUtils.getString(obj, "script"));
                list.add(car);
            }
            return list;
        }
        return null;
    }

    /**
     * Accepts two spellings each for the name and the photo id. As with the images in
     * parserCarList, the later key wins, so title overrides name and photoid overrides photo_id
     * when both appear.
     */
    public static List<Model> parserModelList(Context context, JSONArray data) {
        if (null != data && data.length() > 0) {
            List<Model> list = new ArrayList<Model>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject obj = data.optJSONObject(i);
                Model model = new Model();
                model.setModelId(JSONUtils.getString(obj, "modelid"));
                model.setFocusId(JSONUtils.getString(obj, "focus_id"));

                String name = JSONUtils.getString(obj, "name");
                if (null != name) {
                    model.setName(name);
                }
                String title = JSONUtils.getString(obj, "title");
                if (null != title) {
                    model.setName(title);
                }
                String photo_id = JSONUtils.getString(obj, "photo_id");
                if (null != photo_id) {
                    model.setPhotoId(photo_id);
                }
                String photoId = JSONUtils.getString(obj, "photoid");
                if (null != photoId) {
                    model.setPhotoId(photoId);
                }

                model.setImageUrl(JSONUtils.getString(obj, "img"));
                // The model's uid comes from the info key.
                model.setUid(JSONUtils.getString(obj, "info"));
                model.setText(JSONUtils.getString(obj, "script"));
                model.setDataNum(JSONUtils.getInt(obj, "datanum"));
                list.add(model);
            }
            return list;
        }
        return null;
    }

    /**
     * Builds price ranges, keeping text, min and max as strings in input order.
     */
    public static List<Price> parserPriceList(Context context, JSONArray data) {
        if (null != data && data.length() > 0) {
            List<Price> list = new ArrayList<Price>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject obj = data.optJSONObject(i);
                Price price = new Price();
                price.setText(JSONUtils.getString(obj, "text"));
                price.setMin(JSONUtils.getString(obj, "min"));
                price.setMax(JSONUtils.getString(obj, "max"));
                list.add(price);
            }
            return list;
        }
        return null;
    }

    /**
     * Reads the hall classid and name from the top-level object, and the booth classid and name
     * from its nested exhi_info object. That nested object must be present, because its fields are
     * read unconditionally.
     */
    public static NextExhiInfo parserExhiInfo(Context context, JSONObject data) {
        NextExhiInfo nextExhi = new NextExhiInfo();
        nextExhi.setHallId(JSONUtils.getString(data, "classid"));
        nextExhi.setHallName(JSONUtils.getString(data, "name"));
        JSONObject exhi = JSONUtils.getJSONObject(data, "exhi_info");
        nextExhi.setBoothId(JSONUtils.getString(exhi, "classid"));
        nextExhi.setBoothName(JSONUtils.getString(exhi, "name"));
        return nextExhi;
    }

    /**
     * Reads price_txt, price_min and price_max from a single object; these are the same keys
     * parserCarList uses for a car's price.
     */
    public static Price parserPriceInfo(Context context, JSONObject data) {
        Price price = new Price();
        price.setText(JSONUtils.getString(data, "price_txt"));
        price.setMin(JSONUtils.getString(data, "price_min"));
        price.setMax(JSONUtils.getString(data, "price_max"));
        return price;
    }

    /**
     * Uses only the first element of the array and fills just the booth fields, from its classid
     * and name. Later elements are ignored, and the hall fields are not set here.
     */
    public static NextExhiInfo parserHallInfo(Context context, JSONArray data) {
        if (null != data && data.length() > 0) {
            JSONObject obj = data.optJSONObject(0);
            NextExhiInfo exhiInfo = new NextExhiInfo();
            exhiInfo.setBoothId(JSONUtils.getString(obj, "classid"));
            exhiInfo.setBoothName(JSONUtils.getString(obj, "name"));
            return exhiInfo;
        }
        return null;
    }

}
