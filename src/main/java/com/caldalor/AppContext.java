/*
 * Application subclass that keeps a static reference to itself, sets up the request library and
 * JPush at startup, and offers a small cache of serialized objects in app-private files.
 * saveObject writes one Serializable per file name; readObject returns it only if the file exists
 * and, when a maximum age in milliseconds is given, is no older than that age. Stale files are
 * deleted before null is returned. delCache removes a file by name, and getInstance returns null
 * until onCreate has run.
 */
package com.caldalor;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.veldedor.request.XRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class AppContext extends Application {

    public static String sDeviceToken = "";
    public static final String API = "http://203.0.113.10/rest/rest/";
    public static final String API_RES = "http://203.0.113.10/admin/resources/upload/";
    public static final String UPDATE_URL = API + "update/upgrade";

    private static AppContext sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first so getInstance returns this object to the rest of the process from here on.
        sInstance = this;

        XRequest.initXRequest(this);
        /** 极光推送**/
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
    }

    public static AppContext getInstance() {
        return sInstance;
    }

    public boolean saveObject(Serializable ser, String file) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        boolean isSaved = false;
        try {
            // MODE_PRIVATE replaces any existing file of the same name, so each save overwrites
            // the previous object stored under that name.
            fos = openFileOutput(file, MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(ser);
            oos.flush();
            isSaved = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The streams are closed one at a time, and any exception from either close is
            // swallowed, so a failed open still reaches the return with false.
            try {
                oos.close();
            } catch (Exception e) {
            }
            try {
                fos.close();
            } catch (Exception e) {

            }
        }
        return isSaved;
    }

    public Serializable readObject(String file,long ...effectiveTime) {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        // Example: an effectiveTime of 60000 and a file last written 90 s ago gives 90000 > 60000,
        // so the file is deleted and null returned. With no effectiveTime, only the file's
        // existence is checked.
        boolean isExist = this.isExistDataCache(file, effectiveTime);
        if (!isExist) {
            this.delCache(file);
            return null;
        }
        Serializable ser = null;
        try {
            fis = openFileInput(file);
            ois = new ObjectInputStream(fis);
            ser = (Serializable) ois.readObject();
        } catch (FileNotFoundException e) {
        } catch (Exception e) {
            e.printStackTrace();
            // If a class's serialized form no longer matches the stored file, the file is deleted,
            // so later reads return null through the existence check instead of failing the same
            // way again.
            if (e instanceof InvalidClassException) {
                File data = getFileStreamPath(file);
                data.delete();
            }
        } finally {
            try {
                ois.close();
            } catch (Exception e) {
            }

            try {
                fis.close();
            } catch (Exception e) {
            }
        }
        return ser;
    }

    /** 判断缓存数据是否可读 */
    private boolean isEffictiveData(long time,long effectivetime) {
        return (System.currentTimeMillis() - time) <= effectivetime;
    }

    /** 判断缓存是否存在 */
    private boolean isExistDataCache(String cachefile,long ...effectiveTime) {
        boolean exist = false;
        File data = getFileStreamPath(cachefile);
        if (data.exists())
            exist = true;

        boolean effectiveData = true;
        // Passing no age means cached data never expires, and only the first value of the array is
        // ever used.
        if(effectiveTime == null || effectiveTime.length == 0){
            effectiveData = true;
        }else{
            effectiveData = isEffictiveData(data.lastModified(),effectiveTime[0]);
        }

        if(exist && effectiveData)
            return true;
        else
            return false;
    }

    /** 删除缓存 */
    public boolean delCache(String cachefile) {
        boolean isDel = false;
        File data = getFileStreamPath(cachefile);
        if (data.exists()) {
            isDel = data.delete();
        }
        return isDel;
    }
}
