package com.xiaomi.finddevice.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.xiaomi.finddevice.protocol.AirpodsDeviceStateEntity
import com.xiaomi.finddevice.protocol.FDeviceEntity
import com.xiaomi.finddevice.protocol.FamilyInfo
import com.xiaomi.finddevice.protocol.FindMyBroadcast
import com.xiaomi.finddevice.protocol.LyrDeviceEntity
import com.xiaomi.finddevice.protocol.MmaDeviceStateEntity
import com.xiaomi.finddevice.protocol.NearDeviceEntity
import com.xiaomi.finddevice.protocol.ObserverMissionDBInfo
import com.xiaomi.finddevice.protocol.PartsEidInfo
import com.xiaomi.finddevice.protocol.ShareInfo

/**
 * The app's Room database (schema version 12). The implementation is the generated
 * AppDatabase_Impl, which Room.databaseBuilder finds by name; the accessor names below are the
 * ones it overrides.
 */
@Database(
    entities = [
        FDeviceEntity::class,
        FamilyInfo::class,
        ShareInfo::class,
        ObserverMissionDBInfo::class,
        PartsEidInfo::class,
        FindMyBroadcast::class,
        MmaDeviceStateEntity::class,
        NearDeviceEntity::class,
        AirpodsDeviceStateEntity::class,
        LyrDeviceEntity::class
    ],
    version = 12,
    exportSchema = false
)
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {

    abstract fun deviceDao(): FDeviceDao

    abstract fun familyDao(): FamilyInfoDao

    abstract fun ShareDao(): ShareInfoDao

    abstract fun observerMissionDao(): ObserverMissionDao

    abstract fun partsEidDao(): PartsEidDao

    abstract fun findMyBroadcastDao(): FindMyBroadcastDao

    abstract fun mmaDeviceStateDao(): MmaDeviceStateDao

    abstract fun nearDeviceInfoDao(): NearDeviceDao

    abstract fun airpodsDeviceStateDao(): AirpodsDeviceStateDao

    abstract fun lyrDeviceDao(): LyrDeviceDao

    companion object {
        private const val DATABASE_NAME = "find_device.db"

        @Volatile
        private var instance: AppDatabase? = null

        /**
         * One database per process, built on the application context on first use. A schema
         * version without a migration path drops and recreates the tables: the rows are a cache
         * of the server's data and are fetched again. The app's callers read it on the main thread
         * too (device states, EIDs), so main-thread queries are allowed.
         */
        fun getInstance(context: Context): AppDatabase {
            return instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    DATABASE_NAME
                )
                    .fallbackToDestructiveMigration()
                    .allowMainThreadQueries()
                    .build()
                    .also { instance = it }
            }
        }

        /**
         * Same database as getInstance.
         */
        fun getDatabase(context: Context): AppDatabase = getInstance(context)
    }
}
