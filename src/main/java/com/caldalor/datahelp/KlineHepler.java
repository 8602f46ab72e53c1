/*
 * Fetches chart data for one stock code over HTTP and turns the JSON replies into KCandleObj lists
 * ready for drawing. Daily-type candles come from a GET to a caller-given URL, while minute
 * points, five-day series and latest quotes are POSTed to fixed endpoints with the code plus
 * whatever ApiConfig.initParam adds. The parsers fill open, high, low, close, volume, turnover and
 * time, dividing volume by 1000 for daily and minute data and stamping intraday times with today's
 * date. The list fetchers give an empty list when the reply is missing or not marked success and
 * null when parsing throws; the latest-data calls give null for any failure.
 */
package com.caldalor.datahelp;

import android.content.Context;

import com.caldalor.api.ApiConfig;
import com.caldalor.entity.FiveDaysKline;
import com.caldalor.entity.Product;
import com.caldalor.entity.StockNewData;
import com.caldalor.entity.response.CommonResponse4List;
import com.caldalor.http.HttpClientHelper;
import com.caldalor.kchart.entity.KCandleObj;
import com.caldalor.utils.DateUtil;
import com.caldalor.utils.JSONObjectUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class KlineHepler {
    public static final String PARAM_KLINE_MINUTE = "MINUTE";
    public static final String PARAM_KLINE_FIVEDAY = "FIVEDAY";
    public static final String PARAM_KLINE_DAY = "DAY";
    public static final String PARAM_KLINE_WEEK = "WEEK";
    public static final String PARAM_KLINE_MONTH = "MONTH";
    /**
     * Request key for the stock code in every POST below.
     */
    public static final String PARAM_CODE = "code";


    /**
     * Each element of "data" is an array of eight strings: date as yyyyMMdd, previous settlement,
     * open, high, low, close, volume and turnover; any value that does not parse as a number
     * aborts the whole call with null.
     */
    public static List<KCandleObj> getKlines(Context context, String targetUrl, Map<String, String> param) {
        List<KCandleObj> result = new ArrayList<KCandleObj>();
        try {
            // A null reply leaves the empty list, which tells "no data" apart from the null
            // returned on a parse error.
            String res = HttpClientHelper.getStringFromGet(context, targetUrl, param);

            if (res != null) {
                JSONObject jsonObject = new JSONObject(res);
                // A reply without a true "success" flag is treated like no data and also gives an
                // empty list.
                if (JSONObjectUtil.getBoolean(jsonObject, "success", false)) {
                    JSONArray jsonArr = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArr.length(); i++) {
                        JSONArray row = jsonArr.getJSONArray(i);
                        KCandleObj entity = new KCandleObj();
                        String time = row.getString(0);
                        entity.setZuoJie(Double.parseDouble(row.getString(1)));//昨结
                        entity.setOpen(Double.parseDouble(row.getString(2)));//开盘
                        entity.setHigh(Double.parseDouble(row.getString(3)));//最高
                        entity.setLow(Double.parseDouble(row.getString(4)));//最低
                        entity.setClose(Double.parseDouble(row.getString(5)));//收盘
                        // Volume is divided by 1000, e.g. 250000 becomes 250.
                        entity.setVol(Double.parseDouble(row.getString(6)) / 1000);//成交量   (手)
                        entity.setTurnover(Double.parseDouble(row.getString(7)));//成交额

                        // A bad date only leaves the time fields unset; the candle is still added.
                        try {
                            entity.setTimeLong(DateUtil.getDate(time, "yyyyMMdd").getTime());
                            entity.setTime(time);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Inserting at the head reverses the reply, so the server's last row comes
                        // first; rows sent newest first end up oldest first.
                        result.add(0, entity);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Minute points arrive as objects with price, volume, turnover, color and a time of day, and
     * keep the server's order, unlike getKlines.
     */
    public static List<KCandleObj> getMinuteKlines(Context context, String code) {
        List<KCandleObj> result = new ArrayList<KCandleObj>();
        try {
            Map<String, String> map = new LinkedHashMap<String, String>();
            map.put(PARAM_CODE, code);
            // The map returned by initParam replaces the local one, so whatever it adds is sent
            // along with the code.
            map = ApiConfig.initParam(context, map);
            String res = HttpClientHelper.getStringFromPost(context, "http://203.0.113.10:8011/api/stockminute.php", map);
            if (res != null) {
                JSONObject jsonObject = new JSONObject(res);
                if (JSONObjectUtil.getBoolean(jsonObject, "success", false)) {
                    JSONArray jsonArr = jsonObject.getJSONArray("data");
                    double priceSum = 0.0;
                    for (int i = 0; i < jsonArr.length(); i++) {
                        JSONObject jsonObj = jsonArr.getJSONObject(i);
                        KCandleObj entity = new KCandleObj();
                        entity.setOpen(JSONObjectUtil.getDouble(jsonObj, "price", 0.0));
                        // a minute point has one price: it is also the high, low and close the cross line shows
                        entity.setHigh(entity.getOpen());
                        entity.setLow(entity.getOpen());
                        entity.setClose(entity.getOpen());
                        entity.setVol(JSONObjectUtil.getDouble(jsonObj, "volumn", 0.0) / 1000);//成交量   (手)
                        entity.setTurnover(JSONObjectUtil.getDouble(jsonObj, "volumnPrice", 0.0));//成交额
                        entity.setColor(JSONObjectUtil.getInt(jsonObj, "color", 0));//颜色
                        // Only the time of day comes from the server; the date is the device's
                        // today, so a reply read after midnight is stamped with the new day.
                        String dateTime = DateUtil.formatDate(new Date(), "yyyy-MM-dd") + " " + JSONObjectUtil.getString(jsonObj, "datetime", "");
                        try {
                            // If this parse throws, both time setters are skipped and the point is
                            // still kept.
                            String time = DateUtil.formatDate(dateTime, "yyyy-MM-dd HH:mm", "yyyy-MM-dd HH:mm");
                            entity.setTimeLong(DateUtil.getDate(dateTime, "yyyy-MM-dd HH:mm").getTime());
                            entity.setTime(time);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // priceSum accumulates the price, not volume, so normValue is the running
                        // mean of prices: 10, 12, 11 give 10, 11, 11.
                        priceSum += entity.getOpen();
                        entity.setNormValue(priceSum / (i + 1));
                        result.add(entity);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Each day object carries a baseline price under "prec", a yyMMdd date shown as MM-dd (151117
     * becomes 11-17) and a packed string of intraday points that parseFiveDaysKline expands.
     */
    public static List<FiveDaysKline> getFiveDaysKlines(Context context, String code) {
        List<FiveDaysKline> result = new ArrayList<FiveDaysKline>();
        try {
            Map<String, String> map = new LinkedHashMap<String, String>();
            map.put(PARAM_CODE, code);
            map = ApiConfig.initParam(context, map);
            String res = HttpClientHelper.getStringFromPost(context, "http://203.0.113.10:8011/api/stockfivedays.php", map);
            if (res != null) {
                JSONObject jsonObject = new JSONObject(res);
                if (JSONObjectUtil.getBoolean(jsonObject, "success", false)) {
                    // 解析五日分时线 data
                    JSONArray jsonArr = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArr.length(); i++) {
                        JSONObject jsonObj = jsonArr.getJSONObject(i);
                        FiveDaysKline fiveDaysKline = new FiveDaysKline();
                        fiveDaysKline.setPrice(JSONObjectUtil.getDouble(jsonObj, "prec", 0.0));
                        fiveDaysKline.setStrDate(DateUtil.formatDate(JSONObjectUtil.getString(jsonObj, "date", ""), "yyMMdd", "MM-dd"));
                        List<KCandleObj> entities = parseFiveDaysKline(JSONObjectUtil.getString(jsonObj, "data", ""), fiveDaysKline.getPrice());
                        fiveDaysKline.setEntityList(entities);
                        // Head insertion reverses the day order of the reply, as in getKlines.
                        result.add(0, fiveDaysKline);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Points are separated by '^' and fields by '~': time as HHmm, price, then volume and turnover
     * as running totals that the loop turns into per-point amounts.
     */
    private static List<KCandleObj> parseFiveDaysKline(String data, double price) {
        List<KCandleObj> entities = new ArrayList<KCandleObj>();
        KCandleObj entity = null;
        try {
            // An empty string still yields one empty point, whose missing fields throw and leave
            // the list empty.
            String[] points = data.split("\\^");
            double beforeVolume = 0.0;
            double beforeVolumePrice = 0.0;
            for (int i = 0; i < points.length; i++) {
                String str = points[i];
                entity = new KCandleObj();
                if (i == 0) {
                    // Only the first point is tagged "reDraw"; later points leave the draw type
                    // unset.
                    entity.setDrawType("reDraw");
                }
                String[] fields = str.split("\\~");
                // Every point gets today's date whatever day it belongs to; the day itself is kept
                // in the enclosing FiveDaysKline's date string.
                String date = DateUtil.formatDate(new Date(), "yyyy-MM-dd") + " " + fields[0];
                try {
                    date = DateUtil.formatDate(date, "yyyy-MM-dd HHmm", "yyyy-MM-dd HH:mm");
                    entity.setTimeLong(DateUtil.getDate(date, "yyyy-MM-dd HH:mm").getTime());
                    entity.setTime(date);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                entity.setOpen(Double.parseDouble(fields[1]));
                // 成交量
                if (i == 0) {
                    entity.setVol(Double.parseDouble(fields[2]));
                    entity.setTurnover(Double.parseDouble(fields[3]));
                } else {
                    // Each total minus the previous one gives the amount for this point, e.g.
                    // volumes 100, 150, 190 give 100, 50, 40.
                    entity.setVol(Double.parseDouble(fields[2]) - beforeVolume);
                    entity.setTurnover(Double.parseDouble(fields[3]) - beforeVolumePrice);
                }
                // Totals are saved after the subtraction so the next point measures from this one.
                beforeVolume = Double.parseDouble(fields[2]);
                beforeVolumePrice = Double.parseDouble(fields[3]);
                // 判断颜色
                if (i == 0) {
                    entity.setColor(1);
                } else {
                    // entities.get(i - 1) lines up with points because a failed point ends the loop
                    // rather than being skipped. Color 1 means a rise over the previous point,
                    // equal or lower gives 0, and the first point is always 1.
                    if ((entity.getOpen() - entities.get(i - 1).getOpen()) > 0) {
                        entity.setColor(1);
                    } else {
                        entity.setColor(0);
                    }
                }
                entities.add(entity);
            }
        } catch (Exception e) {
            // Whatever was parsed before the failure is returned, so a day can come back shorter
            // than its packed string.
            e.printStackTrace();
        }
        return entities;
    }

    /**
     * Returns the parsed quote list, or null when the reply is missing, has no data items, cannot
     * be parsed or the request throws; an empty list is never returned.
     */
    public static List<StockNewData> getStockNewData(Context context, String code) {
        try {
            Map<String, String> map = new LinkedHashMap<String, String>();
            map.put(PARAM_CODE, code);
            map = ApiConfig.initParam(context, map);
            String res = HttpClientHelper.getStringFromPost(context, "http://203.0.113.10:8011/api/stocknewdata.php", map);
            if (res != null) {
                CommonResponse4List<StockNewData> commonResponse = CommonResponse4List.fromJson(res, StockNewData.class);
                if (commonResponse != null && commonResponse.getData() != null && commonResponse.getData().size() > 0) {
                    return commonResponse.getData();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Posts to the same endpoint as getStockNewData but maps each data item onto Product; the null
     * cases are the same.
     */
    public static List<Product> getProductNewData(Context context, String code) {
        try {
            Map<String, String> map = new LinkedHashMap<String, String>();
            map.put(PARAM_CODE, code);
            map = ApiConfig.initParam(context, map);
            String res = HttpClientHelper.getStringFromPost(context, "http://203.0.113.10:8011/api/stocknewdata.php", map);
            if (res != null) {
                CommonResponse4List<Product> commonResponse = CommonResponse4List.fromJson(res, Product.class);
                if (commonResponse != null && commonResponse.getData() != null && commonResponse.getData().size() > 0) {
                    return commonResponse.getData();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Prefixing the current two-digit year turns the yyMMdd sample into eight digits for the
     * yyyyMMdd pattern; month and day come from the last four, so the line prints the joined
     * string followed by 11-17.
     */
    public static void main(String[] args) {
        String sampleDate = "151117";
        sampleDate = DateUtil.formatDate(new Date(), "yy") + sampleDate;
        try {
            String formatted = DateUtil.formatDate(sampleDate, "yyyyMMdd", "MM-dd");
            System.out.printf("time=" + sampleDate + "  " + formatted);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
