/*
 * Wraps one private SharedPreferences file behind a lazily created process-wide singleton. init
 * must run first: until then every write is silently dropped and every read returns the caller's
 * default, with getAll giving null and contain giving false. The preferences object and one cached
 * editor are shared by all callers, and every write commits synchronously before returning.
 */
package com.dorratia.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * SharedPreferences 工具类
 */

public class SharedPreferencesHelper {
    private static String FILE_NAME = "HTSD_FZHD_SDK_SP_FILE";
    private static SharedPreferencesHelper instance;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;


    private SharedPreferencesHelper() {

    }

    public static synchronized SharedPreferencesHelper getInstance() {
        if (instance == null) {
            instance = new SharedPreferencesHelper();
        }
        return instance;
    }

    /**
     * Only the first call takes effect, so later calls with another context are ignored and the
     * file stays the one opened through the first context.
     */
    public void init(Context context) {
        if (sharedPreferences != null) {
            return;
        }
        sharedPreferences = context
                .getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // One editor is kept and reused for every write instead of calling edit() each time.
        editor = sharedPreferences.edit();
    }

    // 存储 字符串
    public void putString(String key, String value) {
        if (editor == null) {
            return;
        }
        editor.putString(key, value);
        // commit blocks until the change is written, and its boolean result is discarded, so a
        // failed write is not reported to the caller.
        editor.commit();
    }

    // 取出 字符串 默认说明没有
    public String getString(String key, String defaultStr) {
        if (sharedPreferences == null) {
            return defaultStr;
        }
        return sharedPreferences.getString(key, defaultStr);
    }

    // 取出整数
    public int getInt(String key, int defaultInt) {
        if (sharedPreferences == null) {
            return defaultInt;
        }
        return sharedPreferences.getInt(key, defaultInt);
    }

    // 取出布尔型
    public boolean getBoolean(String key, boolean defaultBoolean) {
        if (sharedPreferences == null) {
            return defaultBoolean;
        }
        return sharedPreferences.getBoolean(key, defaultBoolean);
    }

    // 取出浮点型
    public float getFloat(String key, float defaultFloat) {
        if (sharedPreferences == null) {
            return defaultFloat;
        }
        return sharedPreferences.getFloat(key, defaultFloat);
    }

    // 取出长整型
    public long getLong(String key, long defaultLong) {
        if (sharedPreferences == null) {
            return defaultLong;
        }
        return sharedPreferences.getLong(key, defaultLong);

    }

    // 从sp中移除指定key值
    public void remove(String key) {
        if (editor == null) {
            return;
        }
        editor.remove(key);
        editor.commit();
    }

    // 清除sp中所有数据
    public void clear() {
        if (editor == null) {
            return;
        }
        editor.clear();
        editor.commit();
    }

    // 检查key是否存在
    public Boolean contain(String key) {
        if (sharedPreferences == null) {
            return false;
        }
        // Returns a boxed Boolean, and before init it returns false even if the file holds the
        // key.
        return sharedPreferences.contains(key);
    }

    // 获取sp中所有键值对
    public Map<String, ?> getAll() {
        if (sharedPreferences == null) {
            return null;
        }
        return sharedPreferences.getAll();
    }

}
