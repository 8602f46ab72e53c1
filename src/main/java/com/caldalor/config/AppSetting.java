/*
 * Keeps app-wide settings in one shared instance: refresh intervals, the push and large-font
 * switches and the K-line sub-chart choice are read from and written to the private "user_info"
 * preferences file on each call, with nothing cached in fields. getAppRefreshTime combines the
 * stored intervals with the current network type, and isInRefreshTime checks the clock against a
 * weekday 09:30 to 15:00 window. The package manager supplies the version string and the channel
 * meta-data. Callers go through getInstance, which also swaps in the context they pass, so later
 * reads use the most recent context.
 */
package com.caldalor.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.caldalor.kchart.entity.KLineNormal;
import com.caldalor.utils.DateUtil;
import com.caldalor.utils.NetworkUtil;

import java.util.Date;

public class AppSetting {
    public static final String TAG = "AppSetting";
    public static final int APPSOURCE_TEN = 4;
    /**验证码长度为6*/
    public static final int VAilCODE_LENGTH = 6;
    public static final int TEMP_KLINE_COUNT = 1;
    /**
     * Single shared object; created on the first getInstance call and reused after that.
     */
    private static AppSetting instance;
    private Context context;

    private AppSetting(Context context) {
        this.context = context;
    }

    /**
     * The first call builds the instance and later calls only replace its context, so whichever
     * context was passed last serves every preference and package lookup.
     */
    public static AppSetting getInstance(Context context) {
        if (instance == null) {
            instance = new AppSetting(context);
        } else {
            instance.context = context;
        }
        return instance;
    }

    /**
     * 获取app source值
     *
     * @return
     */
    public int getAppSource() {
        return APPSOURCE_TEN;
    }

    /**
     * wifi刷新时间
     *
     * @param time
     */
    public void setRefreshTimeWifi(int time) {
        // commit writes synchronously and returns a success flag, which is ignored here; the value
        // is seen by every later get on the same file.
        SharedPreferences sp = context.getSharedPreferences("user_info", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("RefreshTimeWifi", time);
        editor.commit();
    }

    public int getRefreshTimeWifi() {
        SharedPreferences sp = context.getSharedPreferences("user_info", context.MODE_PRIVATE);
        // Unset defaults to 5, while the mobile value defaults to -1, so a fresh install has a
        // WiFi interval but no mobile one.
        return sp.getInt("RefreshTimeWifi", 5);
    }

    /**
     * 2g/3g刷新时间
     *
     * @param time
     */
    public void setRefreshTime234G(int time) {
        SharedPreferences sp = context.getSharedPreferences("user_info", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("RefreshTime234G", time);
        editor.commit();
    }

    public int getRefreshTime234G() {
        SharedPreferences sp = context.getSharedPreferences("user_info", context.MODE_PRIVATE);
        return sp.getInt("RefreshTime234G", -1);
    }

    /**
     * 检查当前是否在刷新的时间内
     *
     * @return
     */
    public boolean isInRefreshTime() {
        boolean inRefreshTime = false;
        // Days 0 and 6 from DateUtil count as the weekend and are never inside the window.
        int dayOfWeek = DateUtil.getDayOfWeek();
        if (dayOfWeek == 0 || dayOfWeek == 6) {
            inRefreshTime = false;
        } else {
            String today = DateUtil.formatDate(new Date(), "yyyy-MM-dd");
            // Both bounds are built from today's date, so the window moves with the calendar;
            // exactly 09:30 or 15:00 still counts as inside because only strictly earlier or later
            // times are excluded.
            long start = DateUtil.getDate(today + " 09:30", "yyyy-MM-dd HH:mm").getTime();
            long end = DateUtil.getDate(today + " 15:00", "yyyy-MM-dd HH:mm").getTime();
            if (System.currentTimeMillis() < start || System.currentTimeMillis() > end) {
                inRefreshTime = false;
            } else {
                inRefreshTime = true;
            }
        }
        return inRefreshTime;
    }

    /**
     * Returns -1 for no auto refresh, otherwise the stored interval for the connection in use.
     * Example: on WiFi with nothing stored, getRefreshTimeWifi gives its default 5 and that is
     * returned; on mobile with nothing stored the result is -1.
     */
    public int getAppRefreshTime() {
        int time = -1;
        // 没有网络，或者没有自动刷新 时间
        if (!NetworkUtil.isNetEnable(context) || (getRefreshTimeWifi() == -1 && getRefreshTime234G() == -1)) {
            time = -1;
        } else {
            // WiFi is checked first, so if both connection kinds report enabled the WiFi interval
            // wins; a network that is neither leaves -1.
            if (NetworkUtil.isNetWifiEnable(context)) {
                if (getRefreshTimeWifi() != -1) {
                    time = getRefreshTimeWifi();
                }
            } else if (NetworkUtil.isNetMobileEnable(context)) {
                if (getRefreshTime234G() != -1) {
                    time = getRefreshTime234G();
                }
            }
        }
        return time;
    }

    /**
     * 获取是否开启推送
     *
     * @return
     */
    public boolean isPushenable() {
        SharedPreferences sp = context.getSharedPreferences("user_info", context.MODE_PRIVATE);
        return sp.getBoolean("pushenable", true);
    }

    /**
     * 是否推送
     *
     * @param isEnable
     */
    public void setPushenable(boolean isEnable) {
        SharedPreferences sp = context.getSharedPreferences("user_info", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("pushenable", isEnable);
        editor.commit();
    }

    /**
     * 是否大字体
     *
     * @return
     */
    public boolean isBigTextFont() {
        SharedPreferences sp = context.getSharedPreferences("user_info", context.MODE_PRIVATE);
        return sp.getBoolean("textBigFont", false);
    }

    public void setBigTextFont(boolean isBigTextFont) {
        SharedPreferences sp = context.getSharedPreferences("user_info", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("textBigFont", isBigTextFont);
        editor.commit();
    }

    public int getKlineNormalSubChart() {
        SharedPreferences sp = context.getSharedPreferences("user_info", context.MODE_PRIVATE);
        // Defaults to the volume indicator when nothing has been chosen.
        return sp.getInt("KlineNormalSubChart", KLineNormal.NORMAL_VOL);
    }

    public void setKlineNormalSubChart(int normal) {
        SharedPreferences sp = context.getSharedPreferences("user_info", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("KlineNormalSubChart", normal);
        editor.commit();
    }

    public void clearSettingInfo() {
        // Clears the "setting" file only; every key this class writes lives in "user_info" and
        // stays as it was.
        SharedPreferences sp = context.getSharedPreferences("setting", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }

    public String getAppVersion() {
        String appVersion = "";
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            String versionName = "";
            if (info != null) {
                versionName = info.versionName;
            }
            // Joins name and code with a dot, e.g. name 2.1 and code 15 give "2.1.15"; any
            // exception from the lookup yields an empty string.
            appVersion = versionName + "." + info.versionCode;
        } catch (Exception e) {
            appVersion = "";
        }
        return appVersion;
    }

    /**
     * 获取app渠道
     *
     * @return
     */
    public String getAppMarket() {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // An application without a meta-data bundle throws here; the catch then falls through
            // to "other".
            String channel = appInfo.metaData.getString("INSDK_CHANNEL");
            // A blank or whitespace-only channel is treated like a missing one.
            if (channel != null && channel.trim().length() > 0) {
                return channel;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "other";
    }

}
