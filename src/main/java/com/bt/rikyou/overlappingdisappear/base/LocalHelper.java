package com.bt.rikyou.overlappingdisappear.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地进度: per difficulty, how many levels are open, kept in SharedPreferences. The first level
 * is open from the start.
 */
public class LocalHelper {
    private static final String SP_NAME = "local";
    private static final String KEY_CUR_LEVEL = "cur_level_";
    private static SharedPreferences sp;

    /** Called once by the Application before any screen reads the progress. */
    public static void init(Context context) {
        sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static int getCurLevel(int difficult) {
        return sp.getInt(KEY_CUR_LEVEL + difficult, 1);
    }

    public static void setCurLevel(int difficult, int level) {
        sp.edit().putInt(KEY_CUR_LEVEL + difficult, level).apply();
    }
}
