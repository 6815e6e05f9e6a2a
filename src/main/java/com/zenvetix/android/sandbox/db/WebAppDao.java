/*
 * Room access contract for TABLE_WEB_APP_INFO. It reads every row or one row by appId, inserts a
 * row (replacing one with the same key), and deletes a row matched by appId.
 */
package com.zenvetix.android.sandbox.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 数据库操作接口
 **/
@Dao
public interface WebAppDao {
    @Query("select * from TABLE_WEB_APP_INFO")
    @Nullable
    List<WebAppInfo> queryAll();

    /**
     * Returns null when no row has this appId.
     */
    @Query("select * from TABLE_WEB_APP_INFO where appId = :appId")
    @Nullable
    WebAppInfo queryByKey(@Nullable String appId);

    // 1: replace on conflict
    @Insert(onConflict = 1)
    void insert(@NotNull WebAppInfo webAppInfo);

    @Delete
    void delete(@NotNull WebAppInfo webAppInfo);
}
