/*
 * Carries a room id together with initial and goal state strings as plain public fields with
 * getters and setters. Unlike LeverBean it is not Serializable and has no JSON toString.
 */
package com.bt.rikyou.overlappingdisappear.bean;

/**
 * 匹配成功返回初始状态与结束状态
 */

public class MatchResultBean {
    /*房间号*/
    public String roomid;
    /*初始状态*/
    public String init;
    /*结束状态*/
    public String goal;

    public String getRoomid() {
        return roomid;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public String getInit() {
        return init;
    }

    public void setInit(String init) {
        this.init = init;
    }

    public String getGoal() {
        return goal;
    }

    public void setGoal(String goal) {
        this.goal = goal;
    }
}
