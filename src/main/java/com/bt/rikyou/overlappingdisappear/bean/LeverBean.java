/*
 * Holds one level row: its id, level number, difficulty, initial and goal state strings, and best
 * score. It is Serializable so LeverFragment can pass it to ChainActivity as an Intent extra, and
 * toString renders it as JSON through Gson.
 */
package com.bt.rikyou.overlappingdisappear.bean;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 关卡基础类
 */
public class LeverBean implements Serializable {
    /*关卡ID*/
    public Integer ID;
    /*关卡*/
    public int LEVER;
    /*关卡难度*/
    public int DIFFICULT;
    /*初始状态*/
    public String INIT_STATE;
    /*目标状态*/
    public String GOAL_STATE;
    /*个人最好成绩*/
    public int RECORD;

    public Integer getID() {
        return ID;
    }

    public void setID(Integer ID) {
        this.ID = ID;
    }

    public int getLEVER() {
        return LEVER;
    }

    public void setLEVER(int LEVER) {
        this.LEVER = LEVER;
    }

    public int getDIFFICULT() {
        return DIFFICULT;
    }

    public void setDIFFICULT(int DIFFICULT) {
        this.DIFFICULT = DIFFICULT;
    }

    public String getINIT_STATE() {
        return INIT_STATE;
    }

    public void setINIT_STATE(String INIT_STATE) {
        this.INIT_STATE = INIT_STATE;
    }

    public String getGOAL_STATE() {
        return GOAL_STATE;
    }

    public void setGOAL_STATE(String GOAL_STATE) {
        this.GOAL_STATE = GOAL_STATE;
    }

    public int getRECORD() {
        return RECORD;
    }

    public void setRECORD(int RECORD) {
        this.RECORD = RECORD;
    }

    @Override
    public String toString() {
        // Gson serializes the public fields by name, so the JSON keys are ID, LEVER, DIFFICULT,
        // INIT_STATE, GOAL_STATE and RECORD. Under Gson's default settings a null ID or state
        // string is left out of the output.
        return new Gson().toJson(this);
    }
}
