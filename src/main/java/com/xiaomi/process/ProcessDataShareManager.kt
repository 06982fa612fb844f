/*
 * Elects one process of the app to own a shared CacheData of binders, and hands that data to every
 * other process. Creating the singleton registers a receiver for this package only, then starts
 * initData on a single-thread dispatcher. initData takes an exclusive lock on a file in the cache
 * dir and reads the pid stored there. If that pid is a running process, it broadcasts
 * CREATE_ACTION so the owner answers. If not, it writes its own pid, creates an empty CacheData
 * and broadcasts it. Receivers adopt the data and link to death on each binder, so when the owner
 * dies, binderDied clears the data and runs the election again.
 */
package com.xiaomi.process

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.IBinder
import android.os.Process
import android.os.RemoteException
import android.util.Log
import androidx.core.content.ContextCompat
import app.bluetooth.util.AppContext
import app.util4.BaseDataManager
import app.util5.CloseUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import process.ProcessNameUtil
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.util.concurrent.Executors

/**
 * 多进程环境中的数据共享管理器
 */
class ProcessDataShareManager private constructor() :
    BaseDataManager<CacheData>(), IBinder.DeathRecipient {
    /**
     * Runs initData launches one after another, so two runs in one process never check getData or
     * take the file lock at the same time.
     */
    private val dispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    init {
        // The receiver is registered before initData starts, so a BINDER_ACTION reply to this
        // process's own CREATE_ACTION cannot arrive before anything is listening.
        val intentFilter = IntentFilter().apply {
            addAction(BINDER_ACTION)
            addAction(CREATE_ACTION)
        }
        val appContext = AppContext.get()
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.action == CREATE_ACTION) {
                    val data = getData()
                    // Only data whose source equals CacheData.SOURCE_LOCAL is rebroadcast, so a
                    // process holding data copied from elsewhere does not answer requests.
                    if (data?.source == CacheData.SOURCE_LOCAL) {
                        appContext.sendBroadcast(Intent(BINDER_ACTION).putExtra("ProcessDataShareManager", data).setPackage(appContext.packageName))
                        Log.i(TAG, "response binderImpl ${getData()?.binders?.size} ${ProcessNameUtil.getProcessName(appContext)}")
                    }
                } else if (intent.action == BINDER_ACTION) {
                    // The first BINDER_ACTION seen while data is null wins, and later ones are
                    // ignored; the creator sets its data before broadcasting, so it ignores its
                    // own broadcast.
                    if (getData() == null) {
                        try {
                            val parcelableExtra = intent.getParcelableExtra<CacheData>("ProcessDataShareManager")
                            setData(parcelableExtra)
                            // Linking each proxy makes the owner's death call binderDied in this
                            // process.
                            getData()?.binders?.forEach { (name, token) ->
                                try {
                                    // 当该进程死亡的时候，获取的binderProxy也会对错误
                                    token.asBinder().linkToDeath(this@ProcessDataShareManager, 0)
                                } catch (e: RemoteException) {
                                    // A failed link is only logged, so that binder cannot trigger
                                    // binderDied.
                                    Log.e(TAG, "onReceive binderProxy ${Log.getStackTraceString(e)} ${ProcessNameUtil.getProcessName(appContext)}")
                                }
                            }
                            Log.i(TAG, "onReceive binderProxy ${getData()?.binders?.size} ${ProcessNameUtil.getProcessName(appContext)}")
                        } catch (e: Throwable) {
                            Log.e(TAG, "onReceive error $intent", e)
                        }
                    }
                }
            }
        }
        // On API 33 and above the platform flag is passed directly; below that, ContextCompat
        // applies the not-exported handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            ContextCompat.registerReceiver(appContext, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
        }
        initData()
    }

    override fun binderDied() {
        Log.i(TAG, "binderDied ${ProcessNameUtil.getProcessName(AppContext.get())}")
        // Data is dropped first so the null check in initData lets the new election run.
        resetData(null)
        initData()
    }

    fun initData() {
        CoroutineScope(dispatcher).launch {
            if (getData() == null) {
                try {
                    val context = AppContext.get()
                    // cacheDir is per app, so all of the app's processes contend on this same
                    // file.
                    val lockFile = File(context.cacheDir, "${TAG}.lock")
                    try {
                        // 创建文件还算可靠
                        if (!lockFile.exists() && lockFile.createNewFile()) {
                            Log.i(TAG, "create file lock")
                        }
                    } catch (e: IOException) {
                        Log.e(TAG, "fatal", e)
                    }

                    val randomAccessFile = try {
                        RandomAccessFile(lockFile, "rwd")
                    } catch (e: Exception) {
                        Log.e(TAG, "fatal", e)
                        CloseUtil.closeAll(null, null, null)
                        return@launch
                    }
                    val channel = try {
                        randomAccessFile.channel
                    } catch (e: Exception) {
                        Log.e(TAG, "fatal", e)
                        CloseUtil.closeAll(null, null, randomAccessFile)
                        return@launch
                    }
                    val flock = try {
                        // Blocks until this process holds an exclusive lock on the whole file, so
                        // elections across processes are serialized.
                        val acquireFlock = channel.lock()
                        Log.i(TAG, "createData flock $lockFile")
                        acquireFlock
                    } catch (e: Exception) {
                        Log.e(TAG, "fatal", e)
                        CloseUtil.closeAll(channel, null, randomAccessFile)
                        return@launch
                    }
                    try {
                    // An empty file means no owner has been recorded; -1 matches no pid, so this
                    // process becomes the owner.
                    val lockedPid = if (randomAccessFile.length() == 0L) {
                        -1
                    } else {
                        randomAccessFile.readInt()
                    }
                    val processName = ProcessNameUtil.getProcessName(context)
                    val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                    val hasMatch = activityManager.runningAppProcesses.find {
                        lockedPid == it.pid
                    }
                    // 提升锁对应的进程占用了，就不要去竞争创建
                    if (hasMatch != null) {
                        // The lock is released before the broadcast, so other processes are not
                        // held up while this one waits for a reply.
                        CloseUtil.closeAll(channel, flock, randomAccessFile)

                        Log.i(TAG, "request type_proxy $lockedPid $processName ${hasMatch.importance} ${getData() != null}")
                        if (getData() == null) {
                            context.sendBroadcast(Intent(CREATE_ACTION).setPackage(context.packageName))
                        }
                    } else {
                        // The pid goes at offset 0 as a 4-byte int, the same place readInt reads
                        // it back.
                        randomAccessFile.seek(0)
                        randomAccessFile.writeInt(Process.myPid())

                        var data = CacheData()

                        // The lock is released only after the pid is written, so the next process
                        // to lock the file sees the new owner.
                        CloseUtil.closeAll(channel, flock, randomAccessFile)
                        Log.i(TAG, "createData success $lockedPid $processName")

                        setData(data)
                        // This broadcast also reaches processes that asked earlier and are still
                        // waiting with null data.
                        context.sendBroadcast(Intent(BINDER_ACTION).putExtra("ProcessDataShareManager", data).setPackage(context.packageName))
                    }
                    } catch (e: Throwable) {
                        CloseUtil.closeAll(channel, flock, randomAccessFile)
                        throw e
                    }
                } catch (e: Throwable) {
                    Log.e(TAG, "fatal", e)
                }
            }
        }
    }

    /**
     * Binders are keyed by the class's fully qualified name. It returns null when no data has
     * arrived yet or when no entry exists for that name.
     */
    fun <T> getBinderFor(clazz: Class<T>): T? {
        val binder = getData()?.binders?.get(clazz.name)
        return binder as T?
    }

    companion object {
        const val TAG = "ProcessDataShareManager"
        const val CREATE_ACTION = "ProcessDataShareManager_create"
        const val BINDER_ACTION = "ProcessDataShareManager_binder"

        /**
         * Creating the instance on first access, once per process, is what registers the receiver
         * and starts the first election.
         */
        @JvmStatic
        val instance: ProcessDataShareManager by lazy {
            ProcessDataShareManager()
        }
    }
}
