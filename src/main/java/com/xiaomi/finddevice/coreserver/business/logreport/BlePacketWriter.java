/*
 * Collects numbered log packets for one device and writes them to a single .bin file in the dump
 * directory. onPacketReceived fills a map keyed by sequence number, and writeToFile concatenates
 * the stored payloads in ascending order. Both lock the same map, so packets that arrive during a
 * write wait until it ends. The buffer is never cleared, so a second write repeats every earlier
 * packet.
 */
package com.xiaomi.finddevice.coreserver.business.logreport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import app.bluetooth.util.AppContext;

import app.proxy.Logger;

import sdk.log.DumpFileUtils;

public class BlePacketWriter {
    private static final String TAG = "BlePacketWriter";

    private final String outputDir;
    private final String did;
    private final String deviceType;
    private final String deviceVersion;
    private final String model;
    /**
     * TreeMap keeps the keys sorted, so packets received as 3, 1, 2 are written as 1, 2, 3.
     * Missing numbers simply contribute no bytes.
     */
    private final Map<Integer, byte[]> packetBuffer = new TreeMap<>();

    public BlePacketWriter(String deviceType, String did, String deviceVersion, String model) {
        this.deviceType = deviceType;
        this.did = did;
        this.deviceVersion = deviceVersion;
        this.model = model;
        this.outputDir = DumpFileUtils.getDumpDir(AppContext.getContext()).getAbsolutePath();
    }


    public int getPacketCount() {
        synchronized (packetBuffer) {
            return packetBuffer.size();
        }
    }

    /**
     * 接收日志包，同一序号只保留首次收到的数据.
     */
    public void onPacketReceived(int seqId, byte[] data) {
        synchronized (packetBuffer) {
            // A repeated sequence number is ignored, so a retransmitted packet cannot replace the
            // first copy.
            if (!packetBuffer.containsKey(seqId)) {
                packetBuffer.put(seqId, data);
            }
        }
    }


    public File writeToFile() throws IOException {
        File dir = new File(outputDir);

        // 创建输出目录
        if (!dir.exists()) {
            boolean created = dir.mkdirs();
            if (!created) {
                throw new IOException(TAG + "无法创建输出目录: " + outputDir);
            }
        }

        // 删除同一设备的旧文件
        File[] oldFiles = dir.listFiles((d, name) ->
                name.contains(did) && name.endsWith(".bin"));
        if (oldFiles != null) {
            for (File oldFile : oldFiles) {
                boolean deleted = oldFile.delete();
                if (!deleted) {
                    Logger.info(TAG, "删除旧文件失败: " + oldFile.getAbsolutePath());
                }
            }
        }

        // 生成带时间戳的新文件名
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // The name joins deviceType, model, did, the local timestamp to the second, and
        // deviceVersion with underscores.
        String filename = deviceType + "_" + model + "_" + did + "_" + timestamp + "_" + deviceVersion + ".bin";
        File outputFile = new File(dir, filename);

        // 按序号顺序写入数据
        try (FileOutputStream fos = new FileOutputStream(outputFile)) {
            synchronized (packetBuffer) {
                for (Map.Entry<Integer, byte[]> entry : packetBuffer.entrySet()) {
                    fos.write(entry.getValue());
                }
            }
            fos.flush();
        }

        Logger.info(TAG, "写入完成: " + outputFile.getAbsolutePath());
        return outputFile;
    }


}
