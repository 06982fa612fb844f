/*
 * Room access to the devices table. Rows are split between the device page and the thing page by
 * the text stored in should_show_in_page. Most methods are Kotlin suspend functions seen from
 * Java, so they must be called from a coroutine. getAllDevicesSync, getDevicesByUserIdSync and
 * updateComponents block the calling thread instead. The single-column UPDATE methods let a caller
 * change status, components, locating, lost, offline-find or trusted-location data for one fid
 * without rewriting the row.
 */
package com.xiaomi.finddevice.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.TypeConverters;
import androidx.room.Update;

import com.xiaomi.finddevice.protocol.ComponentInfo;
import com.xiaomi.finddevice.protocol.FDeviceEntity;

import java.util.List;

import kotlin.coroutines.Continuation;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Converters is registered for the whole interface, so list parameters such as the component list
 * in updateComponents go through it before they are bound.
 */
@Dao
@TypeConverters({Converters.class})
public interface FDeviceDao {
    // Methods taking a Continuation suspend and return their result through it rather than the
    // declared Object.
    @Query("DELETE FROM devices")
    @Nullable
    Object deleteAll(@NotNull Continuation<? super Unit> logger);

    // Deleting a fid that is not stored changes no rows and raises no error.
    @Query("DELETE FROM devices WHERE fid = :fid")
    @Nullable
    Object deleteByFid(@NotNull String fid, @NotNull Continuation<? super Unit> logger);

    // Matches the stored row by the entity's primary key only, so the other field values in the
    // argument play no part.
    @Delete
    @Nullable
    Object deleteDevice(@NotNull FDeviceEntity fDeviceEntity, @NotNull Continuation<? super Unit> logger);

    @Query("SELECT COUNT(*) FROM devices")
    @Nullable
    Object count(@NotNull Continuation<? super Integer> logger);

    @Query("SELECT * FROM devices")
    @Nullable
    Object getAllDevices(@NotNull Continuation<? super @NotNull List<FDeviceEntity>> logger);

    @Query("SELECT * FROM devices WHERE fid = :fid")
    @Nullable
    Object getDeviceByFid(@NotNull String fid, @NotNull Continuation<? super FDeviceEntity> logger);

    @Query("SELECT * FROM devices WHERE user_id = :userId")
    @Nullable
    Object getDevicesByUserId(@NotNull String userId, @NotNull Continuation<? super List<FDeviceEntity>> logger);

    // should_show_in_page is compared as text, so only the exact string 'Device' matches. A row
    // holding NULL or any other value is returned by neither this query nor the thing queries.
    @Query("SELECT * FROM devices WHERE should_show_in_page = 'Device'")
    @Nullable
    Object getDevicesOnDevicePage(@NotNull Continuation<? super @NotNull List<FDeviceEntity>> logger);

    @Query("SELECT * FROM devices WHERE should_show_in_page = 'Thing'")
    @Nullable
    Object getThings(@NotNull Continuation<? super @NotNull List<FDeviceEntity>> logger);

    // Returns a row only when the fid exists and is classed as a thing; a fid stored for the
    // device page yields no result here.
    @Query("SELECT * FROM devices WHERE should_show_in_page = 'Thing' AND fid = :fid")
    @Nullable
    Object getThingByFid(@NotNull String fid, @NotNull Continuation<? super FDeviceEntity> logger);

    // REPLACE removes any row that conflicts on a key and inserts the new one. Columns changed
    // earlier through the single-column updates below are therefore overwritten by whatever the
    // passed entity holds.
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @Nullable
    Object insertDevice(@NotNull FDeviceEntity fDeviceEntity, @NotNull Continuation<? super Unit> logger);

    // The whole list is written in one call. Under REPLACE, items in the list that conflict with
    // each other leave only the last one written.
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @Nullable
    Object insertDevices(@NotNull List<FDeviceEntity> list, @NotNull Continuation<? super Unit> logger);

    // @Update matches by primary key and never inserts, so nothing is written for an entity that
    // is not stored yet.
    @Update
    @Transaction
    @Nullable
    Object updateDevice(@NotNull FDeviceEntity fDeviceEntity, @NotNull Continuation<? super Unit> logger);

    // An unknown fid updates zero rows, and nothing reports it.
    @Query("UPDATE devices SET status = :status WHERE fid = :fid")
    @Nullable
    Object updateStatus(@NotNull String fid, @NotNull String status, @NotNull Continuation<? super Unit> logger);

    // Blocking counterpart of getAllDevices for callers outside coroutines. Room refuses it on the
    // main thread unless the database allows main-thread queries.
    @Query("SELECT * FROM devices")
    @NotNull
    List<FDeviceEntity> getAllDevicesSync();

    @Query("SELECT * FROM devices WHERE user_id = :userId")
    @NotNull
    List<FDeviceEntity> getDevicesByUserIdSync(@NotNull String userId);

    // Passes the component list to the registered Converters to produce the column value.
    // updateComponentInfo writes an already serialized string into the same component_info column.
    @Query("UPDATE devices SET component_info = :componentInfo WHERE fid = :fid")
    void updateComponents(@NotNull String fid, @Nullable List<ComponentInfo> componentInfo);

    @Query("UPDATE devices SET component_info = :componentInfo WHERE fid = :fid")
    @Nullable
    Object updateComponentInfo(@NotNull String fid, @Nullable String componentInfo, @NotNull Continuation<? super Unit> logger);

    // The boolean is stored as 1 for true and 0 for false.
    @Query("UPDATE devices SET is_locating = :isLocating WHERE fid = :fid")
    @Nullable
    Object updateLocating(@NotNull String fid, boolean isLocating, @NotNull Continuation<? super Unit> logger);

    // Passing null clears lost_info for that fid.
    @Query("UPDATE devices SET lost_info = :lostInfo WHERE fid = :fid")
    @Nullable
    Object updateLostInfo(@NotNull String fid, @Nullable String lostInfo, @NotNull Continuation<? super Unit> logger);

    // Unlike the lost and trusted-location updates, this one declares a non-null value.
    @Query("UPDATE devices SET offline_findInfo = :offlineFindInfo WHERE fid = :fid")
    @Nullable
    Object updateOfflineFindInfo(@NotNull String fid, @NotNull String offlineFindInfo, @NotNull Continuation<? super Unit> logger);

    // Passing null clears trust_location_info for that fid.
    @Query("UPDATE devices SET trust_location_info = :trustLocationInfo WHERE fid = :fid")
    @Nullable
    Object updateTrustLocationInfo(@NotNull String fid, @Nullable String trustLocationInfo, @NotNull Continuation<? super Unit> logger);
}
