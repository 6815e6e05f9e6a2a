/*
 * Declares the Room database holding WebAppInfo rows behind WebAppDao. It is kept as one shared
 * instance built from JtWebSandboxClient's context, so that client must be set up before instance
 * is first read.
 */
package com.zenvetix.android.sandbox.db

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import com.zenvetix.android.sandbox.JtWebSandboxClient

@Database(entities = [WebAppInfo::class], exportSchema = false, version = 2)
abstract class WebAppDb : RoomDatabase() {


    abstract val webAppDao: WebAppDao


    companion object {

        val instance: WebAppDb = InstanceHolder.sSingle

        const val DB_NAME = "JT_WEB_OFFLINE_INFO_DATA.db"
    }

    object InstanceHolder {
        /**
         * Main-thread queries are allowed, and a version change with no migration drops and
         * recreates the tables, so stored rows are lost.
         */
        val sSingle: WebAppDb = run {
            Room.databaseBuilder(
                JtWebSandboxClient.instance.context,
                WebAppDb::class.java,
                DB_NAME
            ).allowMainThreadQueries().fallbackToDestructiveMigration()
                .build()
        }
    }
}
