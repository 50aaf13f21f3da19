/*
 * Lazily creates one shared holder for the local record database helper. It is built from
 * MyApplication.mContext, which must be set before the first getInstance call.
 */
package com.quatefen.memo.databaseutilities;

import com.quatefen.memo.activity.MyApplication;

public class DataBaseManager {
    private static DataBaseManager managerInstance = null;
    private RecordDBUtilities recordDBUtilities;

    private DataBaseManager() {
        recordDBUtilities = new RecordDBUtilities(MyApplication.mContext);
    }

    /**
     * 双重检查加锁的单例
     */
    public static DataBaseManager getInstance() {
        if (managerInstance == null) {
            synchronized (DataBaseManager.class) {
                if (managerInstance == null) {
                    managerInstance = new DataBaseManager();
                }
            }
        }
        return managerInstance;
    }

    public RecordDBUtilities getRecordDBUtilities() {
        return recordDBUtilities;
    }
}
