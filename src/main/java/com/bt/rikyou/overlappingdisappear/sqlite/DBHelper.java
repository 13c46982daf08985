/*
 * Provides a SQLiteOpenHelper whose database file is a copy of the db_od.db asset. The constructor
 * resolves the app's database path, wipes that directory unless FileUtil.hasUpdate is already set,
 * then calls openDatabase. openDatabase copies the asset when the file is missing, sets the flag
 * and reopens the file. onCreate and onUpgrade do nothing, and close also closes the database the
 * constructor opened.
 */
package com.bt.rikyou.overlappingdisappear.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.bt.rikyou.overlappingdisappear.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 数据库管理类
 */

public class DBHelper extends SQLiteOpenHelper {


    private static final String DB_NAME = "db_od.db";
    private static final int DB_VERSION = 1;
    private Context mContext;


    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.mContext = context;
        File dbFile = context.getDatabasePath(DB_NAME);
        pathStr = dbFile.getParent();
        filePath = dbFile.getPath();
        //尚未从资源文件复制过时，先删除旧的数据库目录
        if (!FileUtil.hasUpdate)
            RecursionDeleteFile(new File(pathStr));
        // openDatabase reads filePath and pathStr, so both are assigned before this call.
        database = openDatabase(mContext);
    }

    //数据库在包下data/data/应用名字/databases
    private String pathStr;
    private String filePath;

    private SQLiteDatabase database;

    /**
     * 打开数据库，不存在时从资源文件复制
     */
    public SQLiteDatabase openDatabase(Context context) {
        System.out.println("filePath:" + filePath);
        File jhPath = new File(filePath);
        //查看数据库文件是否存在
        if (jhPath.exists()) {
            Log.i("test", "存在数据库");
            //存在则直接返回打开的数据库
            return SQLiteDatabase.openOrCreateDatabase(jhPath, null);
        } else {
            //不存在先创建文件夹
            File pathStr1 = new File(pathStr);
            Log.i("test", "pathStr=" + pathStr1);
            // mkdir returns false both when creation fails and when the directory already exists;
            // either way the copy is still attempted.
            boolean mkdir = pathStr1.mkdir();
            if (mkdir) {
                Log.i("test", "创建成功");
            } else {
                Log.i("test", "创建失败");
            }
            try {
                InputStream is = context.getAssets().open(DB_NAME);
                Log.i("test", "" + is);
                FileOutputStream fos = new FileOutputStream(jhPath);
                Log.i("test", "fos=" + fos);
                Log.i("test", "jhPath=" + jhPath);
                byte[] buffer = new byte[1024];
                int count = 0;
                // Copies in 1024-byte chunks. read returns -1 at end of stream, which ends the
                // loop.
                while ((count = is.read(buffer)) > 0) {
                    Log.i("test", "得到");
                    fos.write(buffer, 0, count);
                }
                // The flag is set before the streams are flushed and closed, so it is already true
                // if one of those calls then throws and null is returned.
                FileUtil.hasUpdate = true;
                //关闭文件流
                fos.flush();
                fos.close();
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
                // On any IOException the constructor stores null in database.
                return null;
            }
            // The second call finds the file that FileOutputStream created and takes the exists
            // branch, so the recursion goes only one level deep.
            return openDatabase(context);
        }
    }

    /**
     * 用递归方法删除指定文件夹中的所有文件和文件夹
     */
    public static void RecursionDeleteFile(File fileOrDirectory) {
        // A path that does not exist matches neither branch and is left alone.
        if (fileOrDirectory.isFile()) {
            fileOrDirectory.delete();
            return;
        } else if (fileOrDirectory.isDirectory()) {
            File[] childFile = fileOrDirectory.listFiles();
            // listFiles returns null on an I/O error, so an empty or unlistable directory is
            // deleted directly.
            if (childFile == null || childFile.length == 0) {
                fileOrDirectory.delete();
                return;
            }
            for (File childrenFile : childFile) {
                RecursionDeleteFile(childrenFile);
            }
            // The directory is deleted last, after its children, because File.delete fails on a
            // non-empty directory.
            fileOrDirectory.delete();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Also closes the database that the constructor opened.
     */
    @Override
    public synchronized void close() {
        super.close();
        // database is null when the asset copy failed, so it is checked before closing.
        if (database != null) {
            database.close();
        }
    }

}
