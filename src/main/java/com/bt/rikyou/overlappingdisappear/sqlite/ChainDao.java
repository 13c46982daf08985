/*
 * Reads and updates rows of tb_chain through a database obtained from DBHelper in the constructor
 * and kept until close. queryLevers and queryLevel map each row's columns into LeverBean objects,
 * and updateRecord writes a new best score. Once close has set db to null, any later query or
 * update call throws NullPointerException.
 */
package com.bt.rikyou.overlappingdisappear.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bt.rikyou.overlappingdisappear.bean.LeverBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏数据
 */

public class ChainDao {
    private DBHelper mDBHelper;
    private SQLiteDatabase db;

    public ChainDao(Context context) {
        mDBHelper = new DBHelper(context);
        // Opens the file at DBHelper's path, which the DBHelper constructor has already prepared
        // from the asset.
        db = mDBHelper.getWritableDatabase();
    }


    public void close() {
        // The null check makes repeated close calls harmless; only the first one closes anything.
        if (db != null) {
            db.close();
            mDBHelper.close();
            db = null;
        }
    }

    /**
     * 更新最优记录
     *
     * @param difficult 难度
     * @param lever     关卡
     * @param record    最优记录
     */
    public void updateRecord(int difficult, int lever, int record) {
        // The int values are written straight into the SQL text. Only rows matching both the
        // difficulty and the level get the new RECORD; if nothing matches, nothing changes.
        String sql = "update tb_chain set RECORD = " + record
                + " where DIFFICULT = " + difficult + " and LEVER = " + lever;
        db.execSQL(sql);
    }

    //查询难度的所有关卡
    public List<LeverBean> queryLevers(int difficult) {
        // Ordering by LEVER makes list positions follow level numbers.
        String sql = "select * from tb_chain where DIFFICULT = ? order by LEVER";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(difficult)});
        List<LeverBean> list = new ArrayList<>();
        // If no rows match, an empty list is returned, never null.
        while (cursor.moveToNext()) {
            LeverBean lever_bean = new LeverBean();
            lever_bean.setID(cursor.getInt(cursor.getColumnIndex("ID")));
            lever_bean.setDIFFICULT(cursor.getInt(cursor.getColumnIndex("DIFFICULT")));
            lever_bean.setLEVER(cursor.getInt(cursor.getColumnIndex("LEVER")));
            lever_bean.setINIT_STATE(cursor.getString(cursor.getColumnIndex("INIT_STATE")));
            lever_bean.setGOAL_STATE(cursor.getString(cursor.getColumnIndex("GOAL_STATE")));
            lever_bean.setRECORD(cursor.getInt(cursor.getColumnIndex("RECORD")));
            list.add(lever_bean);
        }
        cursor.close();
        return list;
    }

    /**
     * 获取关卡信息
     *
     * @param difficult 难度
     * @param lever     关卡
     */
    public LeverBean queryLevel(int difficult, int lever) {

        String sql = "select * from tb_chain where DIFFICULT = ? and LEVER = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(difficult), String.valueOf(lever)});
        LeverBean lever_bean = null;
        // If several rows match, each one overwrites lever_bean and the last is returned. With no
        // match the result stays null.
        while (cursor.moveToNext()) {
            lever_bean = new LeverBean();
            lever_bean.setID(cursor.getInt(cursor.getColumnIndex("ID")));
            lever_bean.setDIFFICULT(cursor.getInt(cursor.getColumnIndex("DIFFICULT")));
            lever_bean.setLEVER(cursor.getInt(cursor.getColumnIndex("LEVER")));
            lever_bean.setINIT_STATE(cursor.getString(cursor.getColumnIndex("INIT_STATE")));
            lever_bean.setGOAL_STATE(cursor.getString(cursor.getColumnIndex("GOAL_STATE")));
            lever_bean.setRECORD(cursor.getInt(cursor.getColumnIndex("RECORD")));
        }
        cursor.close();
        return lever_bean;
    }
}
