package com.bt.rikyou.overlappingdisappear.utils;

/**
 * 文件工具
 */
public class FileUtil {
    /*本次运行是否已从资源文件复制过数据库*/
    public static boolean hasUpdate = false;
}
