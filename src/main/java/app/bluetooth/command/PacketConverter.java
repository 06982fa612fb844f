/*
 * Converts between the byte frames of a Bluetooth command protocol and command objects, in both
 * directions. splitPackets finds frames between the head bytes and TAIL_BYTE in incoming data,
 * carries an incomplete frame over in the caller's ByteBuffer, and passes each frame body to
 * parsePacketData to get a BasePacket. convert2Command dispatches that packet by opCode to a
 * converter that either completes a passed-in command with status and a parsed response or builds
 * a new command, some of them through the length-type-value parsers at the end. For outgoing data,
 * createPacket computes paramLen and packetToBytes writes the frame, so both must agree on where
 * the sequence, status and xmOpCode bytes go.
 */
package app.bluetooth.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BasePacket;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.AsrRequestCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.AsrResultCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.AuthCheckCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.AuthSendCalcResultCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.BlobChunkData;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.BlobMessageCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.CancelSpeechCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.DeviceNotifyOpCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.DisconnectClassicBluetoothCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.EnterLogReadingModeCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.EnterUpdateModeCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.ExitLogReadingModeCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.ExitUpdateModeCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.FindDeviceCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.FirmwareUpdateBlockCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.FirmwareUpdateStatusCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.GetDeviceConfigCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.GetDeviceRunInfoCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.GetTargetInfoCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.GetUpdateFileOffsetCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.InquireUpdateCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.LaunchBulkDataTransmissionCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.LogReadingModeToSwitchRoleCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.NlpRequestCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.NlpResultCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.NotifyA2fStatusCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.NotifyAppInfoCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.NotifyDeviceConfigCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.NotifyUbootUpdateModeCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.NotifyUnboundCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.ReadLogUploadBlockCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.RebootDeviceCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.ReportDeviceStatusCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.ReportEdrStatusCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.SetCommunicationWayCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.SetDeviceConfigCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.SetPhoneVirtualAddrCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.SetTargetInfoCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.SettingsMtuCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.SpeechLongHoldCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.StartSpeechCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.StopSpeechCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.TtsRequestCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.TtsResultCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.WakeUpClassicBluetoothCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.AsrRequestParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.AuthCheckParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.AuthSendCalcResultParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.BlobChunkDataParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.BlobMessageParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.FirmwareUpdateBlockParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.GetDeviceRunInfoParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.GetTargetInfoParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.InquireUpdateParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.NlpRequestParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.NotifyAppInfoParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.NotifyDeviceConfigParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.ReadLogUploadBlockParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.RebootDeviceParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.ReportDeviceStatusParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.SetCommunicationWayParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.SetPhoneVirtualAddrParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.SetTargetInfoParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.SettingsMtuParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.StartSpeechParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.TtsRequestParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.AsrRequestResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.AsrResultResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.AuthCheckResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.AuthSendCalcResultResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.BlobMessageResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.DeviceNotifyOpResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.EnterLogReadingModeResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.EnterUpdateModeResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.ExitLogReadingModeResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.ExitUpdateModeResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.FirmwareUpdateBlockResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.FirmwareUpdateStatusResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.GetDeviceConfigResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.GetDeviceRunInfoResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.GetTargetInfoResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.InquireUpdateResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.LaunchBulkDataTransmissionResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.LogReadingModeToSwitchRoleResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.NlpRequestResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.NlpResultResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.ReadLogUploadBlockResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.RebootDeviceResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.ReportEdrStatusResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.SettingsMtuResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.TtsRequestResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.TtsResultResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.UpdateFileOffsetResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.ParseJLS18Cmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.command.JLS18CmdWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.response.CustomCommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJieLi.ParseJieLiCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorOneMore.ParseOneMoreCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.ParseZiMiCmd;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;
import com.xiaomi.aivsbluetoothsdk.utils.XLog;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * packet解析/打包
 */
public class PacketConverter {
    /**
     * Log tag used by every log call in this class. It is public and not final, so assigning it
     * changes the tag for all later log lines.
     */
    public static String TAG = "ProtocolHelper";

    /**
     * First of the three head bytes. A frame on the wire is the head (FE DC BA), a flag byte, an
     * opCode byte, a two-byte param length, that many param bytes, and then TAIL_BYTE.
     * splitPackets searches for this sequence and packetToBytes writes it.
     */
    public static final byte HEAD_BYTE_1 = (byte)0xFE;
    public static final byte HEAD_BYTE_2 = (byte)0xDC;
    public static final byte HEAD_BYTE_3 = (byte)0xBA;
    /**
     * Closing byte of a frame. splitPackets accepts a frame only when this byte sits exactly where
     * the length field points, so a head followed by a wrong length never yields a packet.
     */
    public static final byte TAIL_BYTE = (byte)0xEF;


    /**
     * Splits received bytes into parsed packets and joins them to bytes left over from the
     * previous call. cacheBuf must be in write mode, with its position equal to the number of
     * leftover bytes. It is drained first and, before returning, refilled with any trailing
     * incomplete frame. Returns null when no complete frame was found. For null or empty data the
     * old leftover bytes are written back unchanged.
     */
    public static ArrayList<BasePacket> splitPackets(ByteBuffer cacheBuf,byte[] data) {
        // position() equals the number of bytes cached by the last call, because they were written
        // with put and the buffer was not flipped afterwards.
        int cacheBufLen = cacheBuf.position();
        byte[] cacheData;
        if (cacheBufLen != 0) {
            cacheData = new byte[cacheBufLen];
            ((Buffer) cacheBuf).flip();
            cacheBuf.get(cacheData, 0, cacheBufLen);
            XLog.w(TAG, "【】cacheBuf: " + CHexConver.byte2HexStr(cacheData, cacheBufLen));
            ((Buffer) cacheBuf).clear();
        } else {
            cacheData = null;
        }
        ArrayList<BasePacket> packets;
        // With no new data, packets stays null and the scan is skipped. The leftover bytes taken
        // out above are still written back at the end, because cacheBufLen remains non-zero.
        if (data != null && data.length > 0) {
            int allLen = data.length;
            byte[] allData;
            if (cacheBufLen > 0) {
                //两包数据合并
                int mergedLen = cacheBufLen + allLen;
                // Leftover bytes go first so that a frame split across two reads lines up again.
                // For example, 5 cached bytes and 12 new bytes give a 17-byte buffer.
                allData = new byte[mergedLen];
                System.arraycopy(cacheData, 0, allData, 0, cacheBufLen);
                System.arraycopy(data, 0, allData, cacheBufLen, allLen);
                // Zeroing cacheBufLen marks the old leftovers as consumed. From here on the cache
                // is written back only if the scan below stores a new incomplete tail.
                cacheBufLen = 0;
                allLen = mergedLen;
            } else {
                //一包数据
                allData = data.clone();
            }
            packets = new ArrayList<BasePacket>();
            // index is where the next head search starts. headerStart is the offset of the flag
            // byte just past a found head, or -1 when no head is pending.
            int index = 0;
            int headerStart = -1;
            searchLoop:
            while (index < allLen) {
                // Each pass scans forward from index for a head and then does one of three things:
                // extracts a complete frame, moves the start on after a tail mismatch, or caches
                // an incomplete frame and stops.
                int i = index;
                while (true) {
                    //寻找帧头
                    if (i < allLen) {
                        // A head cut off by the end of the data counts as found, so the
                        // incomplete frame, head bytes included, is cached below.
                        if (allData[i] != HEAD_BYTE_1
                                || (i + 1 < allLen && allData[i + 1] != HEAD_BYTE_2)
                                || (i + 2 < allLen && allData[i + 2] != HEAD_BYTE_3)) {
                            i++;
                            continue;
                        }
                        // headerStart skips the three head bytes. Example: a head at offset 10
                        // gives headerStart 13, which is the flag byte, with the opCode at 14 and
                        // the length field at 15 and 16.
                        headerStart = i + 3;
                    }
                    // This point is reached either with a head just found or after the scan ran to
                    // the end of the data. With headerStart still -1 there is no head, and the
                    // search ends below.
                    if (headerStart > 0) {
                        // The flag, the opCode and both length bytes must all be present before
                        // the length can be read; otherwise the frame is treated as incomplete.
                        if (headerStart + 4 <= allLen) {
                            byte[] sel = new byte[2];
                            System.arraycopy(allData, headerStart + 2, sel, 0, 2);
                            // dataLen counts only the param bytes, so the tail sits at headerStart
                            // + 4 + dataLen. Example: headerStart 3 and a length field of 1 put
                            // the tail at offset 8, so a 9-byte input holds exactly one frame.
                            int dataLen = CHexConver.bytesToInt(sel[0], sel[1]);
                            int tailIndex = headerStart + 4 + dataLen;
                            //加尾部长度
                            if (tailIndex + 1 <= allLen) {
                                // The frame counts only if the byte at tailIndex is the tail
                                // marker. Any other value means the head or the length field was
                                // not part of a real frame.
                                if (allData[tailIndex] == TAIL_BYTE) {
                                    // The body passed to parsePacketData is the flag, opCode,
                                    // length and params, dataLen + 4 bytes in all, without the
                                    // head or the tail.
                                    byte[] result = new byte[dataLen + 4];
                                    System.arraycopy(allData, headerStart, result, 0, dataLen + 4);
                                    BasePacket packet = parsePacketData(result);
                                    // A body that parsePacketData rejects is dropped without
                                    // notice, and scanning goes on after its tail.
                                    if (packet != null) {
                                        packets.add(packet);
                                    }
                                    // When the frame ends exactly at the end of the data, nothing
                                    // is left to search or cache, so the whole loop ends here.
                                    if (tailIndex + 1 == allLen) {
                                        break searchLoop;
                                    }
                                    // Clearing headerStart and moving index past the tail lets the
                                    // next outer pass search for a fresh head.
                                    headerStart = -1;
                                    index = tailIndex + 1;
                                    break;
                                }
                                /* tail check error */
                                index++;
                                // On a tail mismatch the scan start moves forward by one byte, and
                                // the head search runs again from there.
                                break;
                            }
                            //尾部长度不足
                            XLog.w(TAG, "【】data insufficient");
                        } else {
                            //数据长度不足
                            XLog.w(TAG, "【】header info insufficient");
                        }
                        // keep the incomplete frame for the next call
                        int startIndex = headerStart - 3;
                        // The kept bytes start at the head itself, so the next call sees a
                        // complete head again. Example: a head at offset 20 in 25 bytes keeps 5
                        // bytes, and a lone FE at the last offset keeps 1 byte.
                        cacheBufLen = allLen - startIndex;
                        cacheData = new byte[cacheBufLen];
                        System.arraycopy(allData, startIndex, cacheData, 0, cacheBufLen);
                        // Setting index to allLen ends the outer loop as well, because everything
                        // from the head onward has just been cached.
                        index = allLen;
                        break;
                    }
                    // No head was found between index and the end. These bytes are not cached, so
                    // data without a head is discarded.
                    XLog.w(TAG, " not find head data");
                    break searchLoop;
                }
            }
        } else {
            packets = null;
        }
        // The tail is written back only if it is strictly shorter than remaining(). A longer tail
        // is dropped, and the frame it began is lost.
        if (cacheBufLen > 0 && cacheBuf.remaining() > cacheData.length) {
            cacheBuf.put(cacheData);
        }
        // An empty list is returned as null, so callers only need to check for null.
        if (packets != null && packets.size() > 0) {
            return packets;
        }
        return null;
    }

    /**
     * Picks the param bytes for a type-2 command. Packet type 1 (a command) uses the command's
     * param, and packet type 0 (a reply) uses the response's convertPacket(). Either way, the
     * chosen object's xmOpCode is copied into the packet. Returns null for other packet types, or
     * when the chosen param or response is null; createPacket then adds no param bytes.
     */
    public static byte[] encodeResponseData(BasePacket basePacket,CommandWithParamAndResponse command){
        int type = basePacket.getType();
        byte[] vRet=null;
        switch (type){
            case 1:
                BaseParam param = command.getParam();
                if(param != null ){
                    vRet = param.getParamData();
                    basePacket.setXmOpCode(param.getXmOpCode());
                }
                break;
            case 0:
                CommonResponse response = command.getResponse();
                if(response != null ){
                    vRet = response.convertPacket();
                    basePacket.setXmOpCode(response.getXmOpCode());
                }
                break;
        }

        return vRet ;
    }

    /**
     * Reads an 8-entry array of bits, each 0 or 1, as a binary number with the first entry most
     * significant. Example: {0,0,0,0,0,1,0,1} becomes the string 00000101 and the value 5. A null
     * array, or one not 8 entries long, gives 0. A string that Integer.valueOf cannot parse in
     * radix 2 prints the exception, and the method also returns 0.
     */
    public static int bitsToInt(byte[] buf) {
        int v = 0;
        if(buf==null ||  buf.length != 8 ){
            return v;
        }
        StringBuilder s = new StringBuilder();
        for (byte i : buf) {
            // Each entry is appended as its unsigned decimal text, so entries of 0 and 1 each add
            // exactly one binary digit.
            s.append(0xff & i);
        }
        try {
            v = Integer.valueOf(s.toString(), 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    /**
     * Serialises a packet from createPacket into a full frame: head, flag, opCode, two-byte
     * length, paramLen param bytes and tail, so the result is paramLen + 8 bytes long. Returns
     * null for a null packet, or when the param bytes written do not add up to paramLen. Example:
     * a type-1 packet with hasResponse 1, targetApp 0, opCode 2, sequence 7 and 4 param bytes has
     * paramLen 5, flag 0xC0, and gives a 13-byte frame.
     */
    public static byte[] packetToBytes(BasePacket basePacket){
        byte[] packetData = null;
        byte[] data = null;
        if (basePacket != null) {
            int paramLen = basePacket.getParamLen();
            // packetData is the whole frame. data is the part between head and tail: 4 bytes
            // (flag, opCode, length) plus the params.
            packetData = new byte[4 + paramLen + 4];
            //flag(1)+opCode(1)+paramLen(2)+paramData(paramLen)
            data = new byte[4 + paramLen];
            //flag
            byte[] head = new byte[2];
            // Flag byte bits: 0x80 marks a command (type 1), 0x40 marks that a response is
            // expected, and targetApp is ORed into the low bits. parsePacketData reads targetApp
            // back from the low three bits only, so only the values 0 to 7 survive the round trip.
            head[0] = 0x00;
            //type(1) hasResponse(1) targetApp(3)
            if (basePacket.getType() == 1) {
                head[0] |= 0x80;
            }
            if (basePacket.getHasResponse() == 1) {
                head[0] |= 0x40;
            }
            if(basePacket.getTargetApp() != 0){
                head[0] |= basePacket.getTargetApp();
            }
            //opCode
            head[1] = (byte) basePacket.getOpCode();
            //paramlen,前两个byte保存paramLen
            byte[] retParamLen = CHexConver.int2byte2(paramLen);
            // retParamData gathers the paramLen bytes in wire order. index counts how many have
            // been filled, so the total can be checked against paramLen at the end.
            byte[] retParamData = new byte[paramLen];
            boolean isPaserError = false;
            byte[] status = new byte[1];
            // Status and sequence number are cast to one byte each, so only their low 8 bits are
            // sent. For example, a sequence number of 257 goes out as 1.
            status[0] = (byte) basePacket.getStatus();
            byte[] opCodeSn = new byte[1];
            opCodeSn[0] = (byte) basePacket.getOpCodeSn();
            int index = 0;
            // Command layout: the sequence byte, then the xmOpCode byte when opCode is 1, then the
            // param data. This is the order parsePacketData reads for type 1.
            if (basePacket.getType() == 1) {
                int n = 0;
                System.arraycopy(opCodeSn, n, retParamData, index, 1);
                index+=1;
                //扩展
                if (basePacket.getOpCode() == 1){
                    byte[] xmOpCode = new byte[1];
                    xmOpCode[0] = (byte) basePacket.getXmOpCode();
                    System.arraycopy(xmOpCode, n, retParamData, index, 1);
                    index+=1;

                }
                if (basePacket.getParamData()!=null){
                    int parmLen=basePacket.getParamData().length;
                    XLog.w(TAG, "data len : " + parmLen+" ,index : "+index + ", paramLen : " + paramLen);
                    // Param data is copied only if it holds at least the bytes still expected, and
                    // only those bytes are taken, so any extra trailing bytes are cut off. Too few
                    // bytes leave index short, and the packet is rejected below. Example: paramLen
                    // 6 with index 2 takes the first 4 bytes of a 10-byte array.
                    if (parmLen>=paramLen-index){
                        System.arraycopy(basePacket.getParamData(), 0, retParamData, index, paramLen-index);
                        index+=(paramLen-index);
                    }
                }

            } else {
                // Reply layout: the status byte, then the xmOpCode for opCode 1 or otherwise the
                // sequence byte, then the param data. A reply with opCode 1 therefore carries no
                // sequence number.
                int n = 0;
                System.arraycopy(status, n, retParamData, index, 1);
                index+=1;

                if (basePacket.getOpCode() == 1){
                    byte[] xmOpCode = new byte[1];
                    xmOpCode[0] = (byte) basePacket.getXmOpCode();
                    System.arraycopy(xmOpCode, n, retParamData, index, 1);
                    index+=1;
                } else{
                    System.arraycopy(opCodeSn, n, retParamData, index, 1);
                    index+=1;
                }
                if (basePacket.getParamData()!=null) {
                    // Copies the remaining paramLen - index bytes from the start of the param
                    // data.
                    System.arraycopy(basePacket.getParamData(), 0, retParamData, index, paramLen-index);
                    index+=(paramLen-index);
                }

            }
            // A mismatch means the paramLen from createPacket and the bytes gathered here
            // disagree. The packet is logged and null is returned instead of a frame with a wrong
            // length field.
            if (index != paramLen) {
                XLog.e(TAG, "param data is error. index : " + index + ", paramLen : " + paramLen);
                isPaserError = true;
            }
            if (!isPaserError) {
                int n = 0;
                // data receives the flag and opCode at offsets 0-1, the length at 2-3, and the
                // params from offset 4 on.
                System.arraycopy(head, n, data, n, 2);
                System.arraycopy(retParamLen, n, data, n + 2, 2);
                System.arraycopy(retParamData, n, data, n + 4, paramLen);
            } else {
                return null;
            }
        }
        if (packetData != null) {
            // The head goes at offsets 0-2 and data directly after it, which puts the tail at
            // offset 3 + data.length, the last byte of the frame.
            byte headByte[] = {HEAD_BYTE_1, HEAD_BYTE_2, HEAD_BYTE_3};
            System.arraycopy(headByte, 0, packetData, 0, 3);
            System.arraycopy(data,0,packetData,3,data.length);
            byte tailByte[]={TAIL_BYTE};
            System.arraycopy(tailByte,0,packetData,3+data.length,1);
            // wrap shares packetData as its backing array, and order only affects later multi-byte
            // reads and writes, so array() hands back the same bytes written above.
            ByteBuffer buffer = ByteBuffer.wrap(packetData);
            buffer.order(ByteOrder.BIG_ENDIAN);
            packetData = buffer.array();
        }
        return packetData;
    }


    /**
     * Wraps a command in a packet with packetType 1 for a command or 0 for a reply. Command type 1
     * carries a param, 2 a param and response, 3 only a response, 0 neither. paramLen is counted
     * to match what packetToBytes writes: 1 sequence byte, 1 status byte for replies, 1 xmOpCode
     * byte for a command with opCode 1 (a reply's xmOpCode takes the sequence byte's place), and
     * the param data. Example: a type-1 command with opCode 2 and 4 param
     * bytes gets paramLen 5. An unknown command type gives null.
     */
    public static BasePacket createPacket(CommandBase command, int packetType ){
        // index counts the param bytes in the order packetToBytes will write them, and becomes
        // paramLen at the end of each branch.
        int index = 0;
        BasePacket packet = null;
        if (command != null) {
            int type = command.getType();
            switch (type) {
                case 1:
                    // Type 1 carries a param only, so hasResponse is 0 whatever the packet type.
                    CommandWithParam commandWithParam = (CommandWithParam) command;
                    packet = new BasePacket();
                    packet.setType(packetType).setHasResponse(0).setOpCode(commandWithParam.getOpCode()).setOpCodeSn(commandWithParam.getOpCodeSn());
                    // The slot for the sequence byte is counted first. In a reply with opCode 1
                    // that slot holds the xmOpCode instead, so the opCode-1 check below adds a
                    // byte only for non-reply packets.
                    index++;
                    if(packet.getType()==0){
                        packet.setStatus( commandWithParam.getStatus());
                        index++;
                    }

                    if(packet.getOpCode()==1 && packet.getType()!=0){
                        index++;
                    }
                    if (commandWithParam.getParam() != null) {
                        byte[] pdata = commandWithParam.getParam().getParamData();
                        // The xmOpCode is taken from the param even when the param's data is null,
                        // so a command with opCode 1 can carry only its xmOpCode.
                        packet.setXmOpCode(commandWithParam.getParam().getXmOpCode());
                        if(pdata!=null){
                            packet.setParamData(pdata);
                            index += pdata.length;
                        }

                    }
                    packet.setParamLen(index);

                    break;
                case 2:
                    // Type 2 expects a response, so hasResponse starts at 1. A reply packet
                    // (packetType 0) clears it again and takes the command's status.
                    CommandWithParamAndResponse commandWithParamAndResponse = (CommandWithParamAndResponse) command;
                    packet = new BasePacket();
                    packet.setType(packetType).setHasResponse(1).setOpCode(commandWithParamAndResponse.getOpCode()).setOpCodeSn(commandWithParamAndResponse.getOpCodeSn());
                    index++;
                    if(packet.getType()==0){
                        packet.setHasResponse(0);
                        packet.setStatus( commandWithParamAndResponse.getStatus());
                        index++;
                    }
                    if(packet.getOpCode()==1 && packet.getType()!=0){
                        index++;
                    }


                    // encodeResponseData chooses the command's param for a command packet and its
                    // response for a reply, and sets the packet's xmOpCode from the one it chose.
                    byte[] retData = encodeResponseData(packet, commandWithParamAndResponse);

                    if (retData != null) {
                        packet.setParamData(retData);
                        index += retData.length;
                    }
                    packet.setParamLen(index);
                    break;
                case 3:
                    // Type 3 never attaches param data, so paramLen is only the header bytes: 1
                    // for a command, 2 for a reply, and 2 for a command with opCode 1.
                    CommandWithResponse commandWithResponse = (CommandWithResponse) command;
                    packet = new BasePacket();
                    packet.setType(packetType).setHasResponse(1).setOpCode(commandWithResponse.getOpCode()).setOpCodeSn(commandWithResponse.getOpCodeSn());

                    index++;
                    if(packet.getType()==0){
                        packet.setHasResponse(0);
                        packet.setStatus( commandWithResponse.getStatus());
                        index++;
                    }
                    if(packet.getOpCode()==1 && packet.getType()!=0){
                        index++;
                    }
                    packet.setParamLen(index);
                    break;
                // Type 0 has no param and no expected response. paramLen is again only the header
                // bytes, counted the same way as for type 3.
                case 0:
                    packet = new BasePacket();
                    packet.setType(packetType).setHasResponse(0).setOpCode(command.getOpCode()).setOpCodeSn(command.getOpCodeSn());
                    index++;
                    if(packet.getType()==0){
                        packet.setStatus( command.getStatus());
                        index++;
                    }

                    if(packet.getOpCode()==1 && packet.getType()!=0){
                        index++;
                    }

                    packet.setParamLen(index);
                    break;
                default:
                    break;
            }
        }
        // A known type keeps a back-reference to its command and copies the command's targetApp,
        // which packetToBytes puts into the flag byte. An unknown type leaves the packet null and
        // skips this step.
        if(packet!=null){
            packet.setCommandBase(command);
            packet.setTargetApp(command.getTargetApp());
        }
        return packet;
    }

    /**
     * Fills response from a blob message packet. The first param byte selects the blob opcode,
     * which decides how the following bytes are read. Multi-byte fields are read with
     * CHexConver.bytesToInt from consecutive bytes. A failed length check mostly leaves the fields
     * unset and logs a message. A null or empty param array logs an error and leaves the response
     * untouched.
     */
    public static void parseBlobMessage(BlobMessageResponse response, BasePacket basePacket){
        XLog.w(TAG, "//swlong parseBlobMessage");
        byte[] paramData = basePacket.getParamData();
        if (paramData != null && paramData.length > 0) {
            // The blob opcode is stored before the switch, so it is set even for opcodes that the
            // switch ignores.
            int type = CHexConver.byteToInt(paramData[0]);
            response.setBlobOpcode(type);

            switch (type) {
                case 1:
                    // Opcode 1 needs at least 6 bytes: the case id at 1, a 2-byte control field at
                    // 2-3, and a 2-byte record id at 4-5.
                    if(paramData.length >= 6){
                        response.set_Blob_Case_Id(CHexConver.byteToInt(paramData[0 + 1]));
                        response.set_Blob_Control(CHexConver.bytesToInt(paramData[0 + 2], paramData[0 + 3]));
                        response.set_Blob_Case_RecordId(CHexConver.bytesToInt(paramData[0 + 4], paramData[0 + 5]));
                    }else{
                        XLog.w(TAG, "【*****】 parsePacket blob case data length invalid!");
                    }
                    break;
                case 2:
                    // Opcodes 2, 4 and 9 carry no fields. Any byte beyond the opcode is only
                    // logged.
                    if(paramData.length > 1){
                        XLog.w(TAG, "【*****】 parsePacket BLOB_OPCODE_INFORMATION_GET data length invalid!");
                    }
                    break;
                case 3:
                    // Opcode 3 needs 20 bytes: max block size at 1-4, min block size at 5-8, max
                    // total chunks at 9-10, max chunk size at 11-12, max blob size at 13-16,
                    // server MTU at 17-18, and the transfer mode at 19.
                    if(paramData.length >= 20){
                        byte[] buf = new byte[4];
                        System.arraycopy(paramData, 0+1, buf, 0, 4);
                        // Wrapping the buffer and setting big-endian order leaves the bytes
                        // unchanged, so array() passes the same 4 bytes to bytesToInt.
                        ByteBuffer bb = ByteBuffer.wrap(buf);
                        bb.order(ByteOrder.BIG_ENDIAN);
                        response.set_Max_Block_Size(CHexConver.bytesToInt(bb.array()));
                        buf = new byte[4];
                        System.arraycopy(paramData, 0+5, buf, 0, 4);
                        bb = ByteBuffer.wrap(buf);
                        bb.order(ByteOrder.BIG_ENDIAN);
                        response.set_Min_Block_Size(CHexConver.bytesToInt(bb.array()));
                        response.set_Max_Total_chunks(CHexConver.bytesToInt(paramData[0+9], paramData[0+10]));
                        response.set_Max_Chunk_Size(CHexConver.bytesToInt(paramData[0+11], paramData[0+12]));
                        buf = new byte[4];
                        System.arraycopy(paramData, 0+13, buf, 0, 4);
                        bb = ByteBuffer.wrap(buf);
                        bb.order(ByteOrder.BIG_ENDIAN);
                        response.set_Max_BLOB_Size(CHexConver.bytesToInt(bb.array()));
                        response.set_Server_MTU_Size(CHexConver.bytesToInt(paramData[0+17], paramData[0+18]));
                        response.set_Supported_Transfer_Mode(CHexConver.byteToInt(paramData[0+19]));
                    }else{
                        XLog.w(TAG, "【*****】 parsePacket BLOB_OPCODE_INFORMATION_STATUS data length invalid!");
                    }
                    break;
                case 4:
                    if(paramData.length > 1){
                        XLog.w(TAG, "【*****】 parsePacket BLOB_OPCODE_TRANSFER_GET data length invalid!");
                    }
                    break;
                case 5:
                    // Opcode 5 reads the transfer mode at 1, the blob id at 2-3, the block size at
                    // 4-7 and the client MTU at 8-9 whenever at least 10 bytes are present,
                    // whatever the exact length.
                    if(paramData.length >= 10){
                        response.set_Transfer_Mode(CHexConver.byteToInt(paramData[0+1]));
                        response.set_BLOB_ID(CHexConver.bytesToInt(paramData[0+2],paramData[0+3]));
                        byte[] buf = new byte[4];
                        System.arraycopy(paramData, 0+4, buf, 0, 4);
                        ByteBuffer bb = ByteBuffer.wrap(buf);
                        bb.order(ByteOrder.BIG_ENDIAN);
                        response.set_Block_Size(CHexConver.bytesToInt(bb.array()));
                        response.set_Client_MTU_Size(CHexConver.bytesToInt(paramData[0+8],paramData[0+9]));
                    }
                    // The exact length then picks a variant. 10 bytes mark a real-time transfer.
                    // 14 bytes replace the block size with the 4 bytes at 10-13. Any other length
                    // is logged as invalid, but the fields read above stay set.
                    if(paramData.length == 10){
                        response.set_blob_realtime_transfer(true);
                    }else if(paramData.length == 14){
                        byte[] buf = new byte[4];
                        System.arraycopy(paramData, 0+10, buf, 0, 4);
                        ByteBuffer bb = ByteBuffer.wrap(buf);
                        bb.order(ByteOrder.BIG_ENDIAN);
                        response.set_Block_Size(CHexConver.bytesToInt(bb.array()));
                    }else{
                        XLog.e(TAG, "【*****】 parsePacket BLOB_OPCODE_TRANSFER_START data length invalid!");
                    }
                    break;
                case 6:
                    // Opcode 6 must be exactly 4 bytes: the blob id at 1-2 and the reason at 3.
                    if(paramData.length == 4){
                        response.set_BLOB_ID(CHexConver.bytesToInt(paramData[0+1],paramData[0+2]));
                        response.set_Reason(CHexConver.byteToInt(paramData[0+3]));
                    }else{
                        XLog.w(TAG, "【*****】 parsePacket BLOB_OPCODE_TRANSFER_CANCEL data length invalid!");
                    }
                    break;
                case 7:
                    // Opcode 7 must be exactly 3 bytes and holds only the blob id at 1-2.
                    if(paramData.length == 3){
                        response.set_BLOB_ID(CHexConver.bytesToInt(paramData[0+1],paramData[0+2]));
                    }else{
                        XLog.w(TAG, "【*****】 parsePacket BLOB_OPCODE_TRANSFER_END data length invalid!");
                    }
                    break;
                case 8:
                    // Opcode 8 reads the status, transfer mode and phase from bytes 1-3 and clears
                    // both transfer flags, so only the length checks below can set them again.
                    if(paramData.length >= 4){
                        response.set_Status(CHexConver.byteToInt(paramData[0+1]));
                        response.set_Transfer_Mode(CHexConver.byteToInt(paramData[0+2]));
                        response.set_Transfer_Phase(CHexConver.byteToInt(paramData[0+3]));
                        response.set_blob_realtime_transfer(false);
                        response.set_blob_breakpoint_resume(false);
                    }
                    // Exactly 6 bytes add the blob id at 4-5 and mark a real-time transfer. More
                    // than 6 bytes mark a breakpoint resume. The full record (blob id, blob size
                    // at 6-9, block size at 10-13, MTU at 14-15) is read only from 16 bytes on.
                    // Example: 20 bytes leave 4 bytes for the list of blocks not received.
                    if(paramData.length == 6){
                        response.set_BLOB_ID(CHexConver.bytesToInt(paramData[0+4],paramData[0+5]));
                        response.set_blob_realtime_transfer(true);
                    }else if(paramData.length > 6){
                        response.set_blob_breakpoint_resume(true);
                        if(paramData.length >= 16){
                            response.set_BLOB_ID(CHexConver.bytesToInt(paramData[0+4],paramData[0+5]));
                            byte[] buf = new byte[4];
                            System.arraycopy(paramData, 0+6, buf, 0, 4);
                            ByteBuffer bb = ByteBuffer.wrap(buf);
                            bb.order(ByteOrder.BIG_ENDIAN);
                            response.set_BLOB_Size(CHexConver.bytesToInt(bb.array()));
                            buf = new byte[4];
                            System.arraycopy(paramData, 0+10, buf, 0, 4);
                            bb = ByteBuffer.wrap(buf);
                            bb.order(ByteOrder.BIG_ENDIAN);
                            response.set_Block_Size(CHexConver.bytesToInt(bb.array()));
                            response.set_Transfer_MTU_Size(CHexConver.bytesToInt(paramData[0+14],paramData[0+15]));
                        }
                        if(paramData.length > 16){
                            byte[] buf = new byte[paramData.length-16];
                            System.arraycopy(paramData, 16, buf, 0, paramData.length-16);
                            ByteBuffer bb = ByteBuffer.wrap(buf);
                            bb.order(ByteOrder.BIG_ENDIAN);
                            response.set_Blocks_Not_Received(bb.array());
                        }
                    }
                    break;
                case 9:
                    if(paramData.length > 1){
                        XLog.w(TAG, "【*****】 parsePacket BLOB_OPCODE_BLOCK_GET data length invalid!");
                    }
                    break;
                case 10:
                    // Opcode 10 must be exactly 5 bytes: the block number at 1-2 and the chunk
                    // size at 3-4.
                    if(paramData.length == 5){
                        response.set_Block_Number(CHexConver.bytesToInt(paramData[0+1],paramData[0+2]));
                        response.set_Chunk_Size(CHexConver.bytesToInt(paramData[0+3],paramData[0+4]));
                    }else{
                        XLog.w(TAG, "【*****】 parsePacket BLOB_OPCODE_BLOCK_START data length invalid!");
                    }
                    break;
                case 11:
                    // Opcode 11 reads the status, format, block number (3-4) and chunk size (5-6)
                    // from at least 7 bytes.
                    if(paramData.length >= 7){
                        response.set_Status(CHexConver.byteToInt(paramData[0+1]));
                        response.set_Format(CHexConver.byteToInt(paramData[0+2]));
                        response.set_Block_Number(CHexConver.bytesToInt(paramData[0+3],paramData[0+4]));
                        response.set_Chunk_Size(CHexConver.bytesToInt(paramData[0+5],paramData[0+6]));
                    }else{
                        XLog.w(TAG, "【*****】 parsePacket BLOB_OPCODE_BLOCK_STATUS data length invalid!");
                    }

                    // Bytes after offset 7 are kept as the missing-chunk list only when the format
                    // is 2; with any other format they are ignored. Example: 10 bytes with format
                    // 2 give 3 bytes of missing chunks.
                    if(paramData.length > 7 && response.get_Format() == 2){
                        byte[] buf = new byte[paramData.length-7];
                        System.arraycopy(paramData, 7, buf, 0, paramData.length-7);
                        ByteBuffer bb = ByteBuffer.wrap(buf);
                        bb.order(ByteOrder.BIG_ENDIAN);
                        response.set_Missing_Chunks(bb.array());
                    }
                    break;
                default:
                    break;
            }
        } else {
            XLog.e(TAG, "parseTargetInfo: param data is empty.");
        }
    }

    /**
     * packet convert command
     */
    public static CommandBase convert2Command(CommandBase command, BasePacket basePacket) {
        // Turns a parsed packet into a command. command is the command this packet is matched to,
        // or null. The per-opcode converters fill a non-null command with the packet's status and
        // a response, and otherwise build a new command from the packet. Returns null for a null
        // packet, for opCode 1, for an unknown opCode, or when the chosen converter itself returns
        // null.
        CommandBase realCommand = null;
        if (basePacket == null) {
            XLog.w(TAG, "//swlong convert2Command 1");
            return null;
        }
        // A command named sendDataToDevice skips the opCode switch: whatever the opCode, the
        // packet's raw param bytes become its response.
        if(command != null && "sendDataToDevice".equals(command.getName())){
            XLog.w(TAG, "//swlong convert2Command 2");
            realCommand = convertSendDataToDevice(command, basePacket);
            return realCommand;
        }

        switch (basePacket.getOpCode()) {
            case 66:
                realCommand = convertFindDevice(command, basePacket);
                break;
            // opCode 1 has no converter here, so such packets yield null.
            case 1:
                break;
            case 2:
                realCommand = convertGetTargetInfo(command, basePacket);
                break;
            case 3:
                realCommand = convertRebootDevice(command, basePacket);
                break;
            case 4:
                realCommand = convertNotifyAppInfo(command, basePacket);
                break;
            case 5:
                realCommand = convertSettingsMtu(command, basePacket);
                break;
            case 6:
                realCommand = convertDisconnectClassicBluetooth(command, basePacket);
                break;
            case 7:
                realCommand = convertReportEdrStatus(command, basePacket);
                break;
            case 8:
                realCommand = convertSetTargetInfo(command, basePacket);
                break;
            case 9:
                realCommand = convertGetDeviceRunInfo(command, basePacket);
                break;
            case 10:
                realCommand = convertSetCommunicationWay(command, basePacket);
                break;
            case 11:
                realCommand = convertWakeUpClassicBluetooth(command, basePacket);
                break;
            case 12:
                realCommand = convertSetPhoneVirtualAddr(command, basePacket);
                break;
            case 13:
                realCommand = convertDeviceNotifyOp(command, basePacket);
                break;
            case 14:
                realCommand = convertReportDeviceStatus(command, basePacket);
                break;
            case 15:
                realCommand = convertNotifyUnbound(command, basePacket);
                break;
            case 48:
                realCommand = convertAsrRequest(command, basePacket);
                break;
            case 49:
                realCommand = convertAsrResult(command, basePacket);
                break;
            case 50:
                realCommand = convertTtsRequest(command, basePacket);
                break;
            case 51:
                realCommand = convertTtsResult(command, basePacket);
                break;
            case 52:
                realCommand = convertNlpRequest(command, basePacket);
                break;
            case 53:
                realCommand = convertNlpResult(command, basePacket);
                break;
            case 208:
            case 209:
            case 210:
            case 211:
                // The four speech opcodes share one converter, which switches on the opCode again.
                realCommand = convertSpeechCommand(command, basePacket);
                break;

            case 227:
                realCommand = convertEnterUpdateMode(command, basePacket);
                break;
            case 228:
                realCommand = convertExitUpdateMode(command, basePacket);
                break;
            case 232:
                realCommand = convertLaunchBulkDataTransmission(command, basePacket);
                break;
            case 226:
                realCommand = convertInquireUpdate(command, basePacket);
                break;
            case 225:
                realCommand = convertGetUpdateFileOffset(command, basePacket);
                break;
            case 229:
                realCommand = convertFirmwareUpdateBlock(command, basePacket);
                break;
            case 230:
                realCommand = convertFirmwareUpdateStatus(command, basePacket);
                break;
            case 231:
                realCommand = convertNotifyUbootUpdateMode(command, basePacket);
                break;
            case 193:
                realCommand = convertEnterLogReadingMode(command, basePacket);
                break;
            case 194:
                realCommand = convertReadLogUploadBlock(command, basePacket);
                break;
            case 195:
                realCommand = convertExitLogReadingMode(command, basePacket);
                break;
            case 196:
                realCommand = convertLogReadingModeToSwitchRole(command, basePacket);
                break;
            case 240:
                // For opCode 240, a converted command of type 2 that answers a passed-in command
                // also gets its response parsed by ParseJLS18Cmd.
                realCommand = VendorExtendCmdConverter.convertToCommand(command, basePacket);
                if (realCommand != null && realCommand.getType() == 2 && command != null) {
                    CommandWithParamAndResponse cmdWithResponse = (CommandWithParamAndResponse) realCommand;
                    cmdWithResponse.setResponse(ParseJLS18Cmd.parseJLS18CmdResponse(realCommand));
                }
                break;
            case 241:
                // opCode 241 packets carry a vendor header (vendor ID, product ID, custom opcode)
                // that parsePacketData has already read into the packet.
                realCommand = convert2ExtendCommand(command, basePacket);
                break;
            case 250:
                XLog.w(TAG, "//swlong CMD_BLOB_MESSAGE");
                realCommand = convertBlobMessage(command, basePacket);
                break;
            case 251:
                XLog.w(TAG, "//swlong CMD_BLOB_CHUNK_DATA");
                realCommand = convertBlobChunkData(command, basePacket);
                break;
            case 16:
                realCommand = convertNotifyA2fStatus(command, basePacket);
                break;
            case 244:
                realCommand = convertNotifyDeviceConfig(command, basePacket);
                break;
            case 242:
                realCommand = convertSetDeviceConfig(command, basePacket);
                break;
            case 243:
                realCommand = convertGetDeviceConfig(command, basePacket);
                break;
            case 80:
                realCommand = convertAuthCheck(command, basePacket);
                break;
            case 81:
                realCommand = convertAuthSendCalcResult(command, basePacket);
                break;
            default:
                XLog.w(TAG, "packCommandObj not support cmd type : " + basePacket.getOpCode());
                break;

        }
        if(realCommand!=null){
            // The packet's targetApp, taken from the low three bits of its flag byte, overwrites
            // the command's targetApp, including for a passed-in command.
            realCommand.setTargetApp(basePacket.getTargetApp());
        }

        return realCommand;
    }

    /**
     * Common converter pattern. A passed-in command is cast to the expected class, and a different
     * class throws ClassCastException. A null command is replaced by a new one carrying the
     * packet's opCode. Then the status and sequence number are copied from the packet and, for
     * non-empty param data, a CommonResponse holding the raw bytes is attached. Later converters
     * of this shape differ mainly in the length they require and the response class they attach.
     */
    public static CommandBase convertFindDevice(CommandBase command, BasePacket basePacket) {
        CommandBase realCommand = null;
        FindDeviceCmd cmd;
        byte[] paramData = basePacket.getParamData();
        if (command != null) {
            cmd = (FindDeviceCmd) command;
        } else {
            cmd = new FindDeviceCmd(null);
            cmd.setOpCode(basePacket.getOpCode());
        }
        cmd.setStatus(basePacket.getStatus());
        cmd.setOpCodeSn(basePacket.getOpCodeSn());
        if (paramData != null && paramData.length > 0) {
            CommonResponse response = new CommonResponse();
            response.setRawData(paramData);
            cmd.setResponse(response);
        }

        realCommand = cmd;
        return realCommand;
    }

    /**
     * For a null command, a type-1 packet is a request from the device, and its whole param array
     * is turned into one int for the new command's param. Any other type is a reply and gets a
     * parsed GetTargetInfoResponse. A passed-in command always gets the parsed response and keeps
     * its own opCode and sequence number.
     */
    public static CommandBase convertGetTargetInfo(CommandBase command, BasePacket basePacket) {
        CommandBase realCommand = null;
        GetTargetInfoCmd cmd;
        if (command == null) {
            XLog.w(TAG, "//swlong convertToGetTargetInfoCmd 1");
            if(basePacket.getType()==1){
                GetTargetInfoParam param = new GetTargetInfoParam(CHexConver.bytesToInt(basePacket.getParamData()));
                cmd = new GetTargetInfoCmd(param);
            }else{
                cmd = new GetTargetInfoCmd(new GetTargetInfoParam(0));
                cmd.setStatus(basePacket.getStatus());
                GetTargetInfoResponse response = new GetTargetInfoResponse();
                response.setRawData(basePacket.getParamData());
                // parseTargetInfo walks the packet's length-type-value entries and fills the
                // response fields one entry at a time.
                parseTargetInfo(response, basePacket);
                cmd.setResponse(response);
            }
            cmd.setOpCode(basePacket.getOpCode());
            cmd.setOpCodeSn(basePacket.getOpCodeSn());


        } else {
            XLog.w(TAG, "//swlong convertToGetTargetInfoCmd 2");
            cmd = (GetTargetInfoCmd) command;
            cmd.setStatus(basePacket.getStatus());
            GetTargetInfoResponse response = new GetTargetInfoResponse();
            response.setRawData(basePacket.getParamData());
            parseTargetInfo(response, basePacket);
            cmd.setResponse(response);
        }

        realCommand = cmd;
        return realCommand;
    }

    /**
     * A RebootDeviceResponse is attached only when the reply holds exactly one byte, the result.
     * Other lengths leave the command without a response.
     */
    public static CommandBase convertRebootDevice(CommandBase command, BasePacket basePacket) {
        CommandBase realCommand = null;
        RebootDeviceCmd cmd;
        byte[] paramData = basePacket.getParamData();
        if (command != null) {
            cmd = (RebootDeviceCmd) command;
        } else {
            cmd = new RebootDeviceCmd(new RebootDeviceParam(0));
            cmd.setOpCode(basePacket.getOpCode());
        }
        cmd.setStatus(basePacket.getStatus());
        cmd.setOpCodeSn(basePacket.getOpCodeSn());
        if (paramData != null && paramData.length == 1) {
            RebootDeviceResponse response = new RebootDeviceResponse(paramData[0]);
            response.setRawData(paramData);
            cmd.setResponse(response);
        }
        realCommand = cmd;
        return realCommand;
    }

    public static CommandBase convertNotifyAppInfo(CommandBase command, BasePacket basePacket) {
        CommandBase realCommand = null;
        NotifyAppInfoCmd cmd;
        byte[] paramData = basePacket.getParamData();
        if (command != null) {
            cmd = (NotifyAppInfoCmd) command;
        } else {
            cmd = new NotifyAppInfoCmd(new NotifyAppInfoParam(0));
            cmd.setOpCode(basePacket.getOpCode());
        }
        cmd.setStatus(basePacket.getStatus());
        cmd.setOpCodeSn(basePacket.getOpCodeSn());
        if (paramData != null && paramData.length > 0) {
            CommonResponse response = new CommonResponse();
            response.setRawData(paramData);
            cmd.setResponse(response);
        }

        realCommand = cmd;
        return realCommand;
    }


    /**
     * A new command is given a param of 512. A response is attached only for exactly two param
     * bytes, which CHexConver.bytesToInt combines into the MTU value.
     */
    @Deprecated
    public static CommandBase convertSettingsMtu(CommandBase command, BasePacket basePacket) {
        CommandBase realCommand = null;
        SettingsMtuCmd cmd;
        byte[] paramData = basePacket.getParamData();
        if (command != null) {
            cmd = (SettingsMtuCmd) command;
        } else {
            cmd = new SettingsMtuCmd(new SettingsMtuParam(512));
            cmd.setOpCode(basePacket.getOpCode());
        }
        cmd.setOpCodeSn(basePacket.getOpCodeSn());
        cmd.setStatus(basePacket.getStatus());
        if (paramData != null && paramData.length == 2) {
            SettingsMtuResponse response = new SettingsMtuResponse(CHexConver.bytesToInt(paramData[0], paramData[1]));
            response.setRawData(paramData);
            cmd.setResponse(response);
        }

        realCommand = cmd;
        return realCommand;
    }

    /**
     * Same shape as convertFindDevice: status, sequence number and, for non-empty data, a
     * CommonResponse holding the raw bytes.
     */
    public static CommandBase convertDisconnectClassicBluetooth(CommandBase command, BasePacket basePacket) {
        CommandBase realCommand = null;
        DisconnectClassicBluetoothCmd cmd;
        byte[] paramData = basePacket.getParamData();
        if (command != null) {
            cmd = (DisconnectClassicBluetoothCmd) command;
        } else {
            cmd = new DisconnectClassicBluetoothCmd();
            cmd.setOpCode(basePacket.getOpCode());
        }
        cmd.setOpCodeSn(basePacket.getOpCodeSn());
        cmd.setStatus(basePacket.getStatus());
        if (paramData != null && paramData.length > 0) {
            CommonResponse response = new CommonResponse();
            response.setRawData(paramData);
            cmd.setResponse(response);
        }
        realCommand = cmd;
        return realCommand;
    }

    /**
     * Needs at least one param byte, otherwise null. For a null command, a type-1 packet is a
     * device report whose first byte, read unsigned, becomes the command's value. Other types are
     * replies that carry that byte in a ReportEdrStatusResponse. A passed-in command gets the
     * response but not the packet's status or sequence number.
     */
    public static CommandBase convertReportEdrStatus(CommandBase command, BasePacket basePacket) {
        CommandBase realCommand = null;
        ReportEdrStatusCmd cmd;
        byte[] edrParamData = basePacket.getParamData();
        if (edrParamData == null || edrParamData.length < 1) {
            XLog.e(TAG, "convertReportEdrStatus: param data is empty.");
            return null;
        }
        if (command == null) {
            if(basePacket.getType()==1){
                cmd = new ReportEdrStatusCmd(CHexConver.byteToInt(basePacket.getParamData()[0]));
            }else{
                cmd = new ReportEdrStatusCmd(0);
                cmd.setStatus(basePacket.getStatus());
                ReportEdrStatusResponse response = new ReportEdrStatusResponse(CHexConver.byteToInt(basePacket.getParamData()[0]));
                response.setRawData(basePacket.getParamData());
                cmd.setResponse(response);
            }
            cmd.setOpCode(basePacket.getOpCode());
            cmd.setOpCodeSn(basePacket.getOpCodeSn());

        } else {
            cmd = (ReportEdrStatusCmd) command;
            ReportEdrStatusResponse response = new ReportEdrStatusResponse(CHexConver.byteToInt(basePacket.getParamData()[0]));
            response.setRawData(basePacket.getParamData());
            cmd.setResponse(response);
        }

        realCommand = cmd;
        return realCommand;
    }

    /**
     * A new command starts from a one-byte param of 0. The reply's raw bytes become a
     * CommonResponse.
     */
    public static CommandBase convertSetTargetInfo(CommandBase command, BasePacket basePacket) {
        CommandBase realCommand = null;
        SetTargetInfoCmd cmd;
        byte[] paramData = basePacket.getParamData();
        if (command != null) {
            cmd = (SetTargetInfoCmd) command;
        } else {
            cmd = new SetTargetInfoCmd(new SetTargetInfoParam(new byte[]{0}));
            cmd.setOpCode(basePacket.getOpCode());
        }
        cmd.setOpCodeSn(basePacket.getOpCodeSn());
        cmd.setStatus(basePacket.getStatus());
        if (paramData != null && paramData.length > 0) {
            CommonResponse response = new CommonResponse();
            response.setRawData(paramData);
            cmd.setResponse(response);
        }

        realCommand = cmd;
        return realCommand;
    }

    /**
     * The response is built only for non-empty data and filled by parseDeviceRunInfo, which leaves
     * it empty for arrays of 2 bytes or fewer.
     */
    public static CommandBase convertGetDeviceRunInfo(CommandBase command, BasePacket basePacket) {
        CommandBase realCommand = null;
        GetDeviceRunInfoCmd cmd;
        byte[] paramData = basePacket.getParamData();
        if (command != null) {
            cmd = (GetDeviceRunInfoCmd) command;
        } else {
            cmd = new GetDeviceRunInfoCmd(new GetDeviceRunInfoParam(0));
            cmd.setOpCode(basePacket.getOpCode());
        }
        cmd.setOpCodeSn(basePacket.getOpCodeSn());
        cmd.setStatus(basePacket.getStatus());
        if (paramData != null && paramData.length > 0) {
            GetDeviceRunInfoResponse response = new GetDeviceRunInfoResponse();
            response.setRawData(basePacket.getParamData());
            parseDeviceRunInfo(response, basePacket);
            cmd.setResponse(response);
        }
        realCommand = cmd;
        return realCommand;
    }

    /**
     * A new command gets a param of 1. Otherwise this follows the shape of convertFindDevice.
     */
    public static CommandBase convertSetCommunicationWay(CommandBase command, BasePacket basePacket) {
        CommandBase realCommand = null;
        SetCommunicationWayCmd cmd;
        byte[] paramData = basePacket.getParamData();
        if (command != null) {
            cmd = (SetCommunicationWayCmd) command;
        } else {
            cmd = new SetCommunicationWayCmd(new SetCommunicationWayParam(1));
            cmd.setOpCode(basePacket.getOpCode());
        }
        cmd.setOpCodeSn(basePacket.getOpCodeSn());
        cmd.setStatus(basePacket.getStatus());
        if (paramData != null && paramData.length > 0) {
            CommonResponse response = new CommonResponse();
            response.setRawData(paramData);
            cmd.setResponse(response);
        }

        realCommand = cmd;
        return realCommand;
    }

    /**
     * Same shape as convertDisconnectClassicBluetooth, and a new command is created without a
     * param.
     */
    public static CommandBase convertWakeUpClassicBluetooth(CommandBase command, BasePacket basePacket) {
        CommandBase realCommand = null;
        WakeUpClassicBluetoothCmd cmd;
        byte[] paramData = basePacket.getParamData();
        if (command != null) {
            cmd = (WakeUpClassicBluetoothCmd) command;
        } else {
            cmd = new WakeUpClassicBluetoothCmd();
            cmd.setOpCode(basePacket.getOpCode());
        }
        cmd.setOpCodeSn(basePacket.getOpCodeSn());
        cmd.setStatus(basePacket.getStatus());

        if (paramData != null && paramData.length > 0) {
            CommonResponse response = new CommonResponse();
            response.setRawData(paramData);
            cmd.setResponse(response);
        }
        realCommand = cmd;
        return realCommand;
    }

    /**
     * A new command's param is built from the packet's own param bytes, which also become the
     * CommonResponse's raw data.
     */
    public static CommandBase convertSetPhoneVirtualAddr(CommandBase command, BasePacket basePacket) {
        CommandBase realCommand = null;
        SetPhoneVirtualAddrCmd cmd;
        byte[] paramData = basePacket.getParamData();
        if (command != null) {
            cmd = (SetPhoneVirtualAddrCmd) command;
        } else {
            cmd = new SetPhoneVirtualAddrCmd(new SetPhoneVirtualAddrParam(paramData));
            cmd.setOpCode(basePacket.getOpCode());
        }
        cmd.setOpCodeSn(basePacket.getOpCodeSn());
        cmd.setStatus(basePacket.getStatus());

        if (paramData != null && paramData.length > 0) {
            CommonResponse response = new CommonResponse();
            response.setRawData(paramData);
            cmd.setResponse(response);
        }
        realCommand = cmd;
        return realCommand;
    }

    /**
     * For a null command, the packet is a blob message from the device: its param bytes are parsed
     * into a BlobMessageParam, and the command type is derived from the packet. A passed-in
     * command gets the packet's status and a BlobMessageResponse filled by parseBlobMessage.
     */
    public static CommandBase convertBlobMessage(CommandBase command, BasePacket basePacket) {
        CommandBase realCommand = null;
        BlobMessageCmd cmd;

        if (command == null) {
            XLog.w(TAG, "//swlong convertToBlobMessageCmd 1");
            BlobMessageParam param = new BlobMessageParam();
            param.parsePacket(basePacket.getParamData());
            cmd = new BlobMessageCmd(param);

            cmd.setOpCodeSn(basePacket.getOpCodeSn());
            XLog.e(TAG, "//swlong convertToBlobMessageCmd: basePacket getHasResponse:"+basePacket.getHasResponse());
            // The derived type works as follows. A command packet that expects a response is 2
            // with param data or 3 without. One that expects none is 1 with data or 0 without. A
            // reply packet is 0. These values match the command types that createPacket switches
            // on.
            if(basePacket.getType()==1){
                if(basePacket.getHasResponse()==1){
                    if(basePacket.getParamData() != null){
                        cmd.setType(2);
                    }else{
                        cmd.setType(3);
                    }
                }else{
                    if(basePacket.getParamData() == null){
                        cmd.setType(0);
                    }else{
                        cmd.setType(1);
                    }
                }
            }else{
                cmd.setType(0);
            }
        } else {
            XLog.w(TAG, "//swlong convertToBlobMessageCmd 2");
            cmd = (BlobMessageCmd) command;
            cmd.setStatus(basePacket.getStatus());
            BlobMessageResponse response = new BlobMessageResponse();
            response.setRawData(basePacket.getParamData());
            parseBlobMessage(response, basePacket);
            cmd.setResponse(response);
        }

        realCommand = cmd;
        return realCommand;
    }

    /**
     * Chunk data only comes from the device. A null command builds a BlobChunkData from the parsed
     * param, using the same type derivation as convertBlobMessage. Any passed-in command returns
     * null.
     */
    public static CommandBase convertBlobChunkData(CommandBase command, BasePacket basePacket) {
        CommandBase realCommand = null;
        BlobChunkData cmd;

        if (command == null) {
            XLog.w(TAG, "//swlong convertToBlobChunkDataCmd 1");
            BlobChunkDataParam param = new BlobChunkDataParam();
            param.parsePacket(basePacket.getParamData());
            cmd = new BlobChunkData(param);

            cmd.setOpCodeSn(basePacket.getOpCodeSn());
            XLog.e(TAG, "//swlong convertToBlobChunkDataCmd: basePacket getHasResponse:"+basePacket.getHasResponse());

            if(basePacket.getType()==1){
                if(basePacket.getHasResponse()==1){
                    if(basePacket.getParamData() != null){
                        cmd.setType(2);
                    }else{
                        cmd.setType(3);
                    }
                }else{
                    if(basePacket.getParamData() == null){
                        cmd.setType(0);
                    }else{
                        cmd.setType(1);
                    }
                }
            }else{
                cmd.setType(0);
            }
        } else {
            XLog.e(TAG, "//swlong convertToBlobChunkDataCmd 2");
            return null;
        }

        realCommand = cmd;
        return realCommand;
    }

    /**
     * Reads length-type-value entries into param after storing the whole raw array. Each entry is
     * a length byte L, a type byte and L - 1 value bytes, so the next entry starts L + 1 bytes
     * later. Example: 02 01 01 sets the TWS status to 1 and moves index to 3. Parsing stops at a
     * length of 0 or 1, at an entry running past the end, or at an unknown type. Entries already
     * read stay set.
     */
    public static void parseDeviceStatus(ReportDeviceStatusParam param, BasePacket basePacket) {
        byte[] paramData = basePacket.getParamData();
        if (paramData != null && paramData.length > 0) {
            int typeLen = 1;
            int valueLen = 0;
            int index = 0;
            int length = paramData.length;
            param.setParamData(paramData);
            // At least the length byte and the type byte must remain for another entry to be read.
            while (index + typeLen + 1 <= length) {
                //获取长度
                valueLen = CHexConver.byteToInt(paramData[index]);
                if(valueLen<=0){
                    return ;
                }
                //获取类型
                int type = CHexConver.byteToInt(paramData[index + typeLen]);
                byte[] value = new byte[valueLen - 1];
                // value.length + index + 2 is where this entry ends. If that lies beyond the
                // array, the rest of the data is ignored.
                if(value.length <= 0 || value.length + index+typeLen+1 > length){
                    return ;
                }
                System.arraycopy(paramData, index + typeLen + 1, value, 0, valueLen - 1);
                index += typeLen + valueLen;
                XLog.w(TAG, "-parseDeviceStatus- type :" + type + ",value: " + CHexConver.byte2HexStr(value, value.length));
                switch (type) {
                    case 0:
                        int[] paramMul = new int[value.length];
                        for (int i = 0; i < value.length; i++) {
                            paramMul[i] = CHexConver.byteToInt(value[i]);
                        }
                        param.setMulQuantity(paramMul);
                        break;
                    case 1:
                        if(value.length > 0){
                            int edrStatus = CHexConver.byteToInt(value[0]);
                            param.setTwsStatus(edrStatus);
                        }
                        break;
                    case 2:
                        if(value.length > 0){
                            int localRecord = CHexConver.byteToInt(value[0]);
                            param.setLocalRecord(localRecord);
                        }
                        break;
                    case 4:
                        // Type 4 reads only the first value byte; the check above ensures there is
                        // one.
                        int ancStatus = CHexConver.byteToInt(value[0]);
                        param.setAncStatus(ancStatus);
                        break;
                    case 5:
                        int[] paramVoiceType = new int[value.length];
                        for (int i = 0; i < value.length; i++) {
                            paramVoiceType[i] = CHexConver.byteToInt(value[i]);
                        }
                        param.setVoiceTypeStatus(paramVoiceType);
                        break;
                    case 6:
                        int[] paramVideoType = new int[value.length];
                        for (int i = 0; i < value.length; i++) {
                            paramVideoType[i] = CHexConver.byteToInt(value[i]);
                        }
                        param.setMusicVideoTypeStatus(paramVideoType);
                        break;
                    default:
                        XLog.w(TAG, "-parseDeviceStatus- >> Get Not Support ATTR type ");
                        return;
                }
            }
        }
    }

    /**
     * For a null command, a type-1 packet is a status report parsed by parseDeviceStatus, and a
     * reply gets its status and an empty CommonResponse. A passed-in command only gets an empty
     * CommonResponse; its status and sequence number stay as they were.
     */
    public static CommandBase convertReportDeviceStatus(CommandBase command, BasePacket basePacket) {
        CommandBase realCommand = null;
        ReportDeviceStatusCmd cmd;

        if (command == null) {
            if(basePacket.getType()==1){
                ReportDeviceStatusParam param =new ReportDeviceStatusParam();
                parseDeviceStatus(param,basePacket);
                cmd = new ReportDeviceStatusCmd(param);
            }else{
                cmd = new ReportDeviceStatusCmd(null);
                cmd.setStatus(basePacket.getStatus());
                cmd.setResponse(new CommonResponse());
            }
            cmd.setOpCode(basePacket.getOpCode());
            cmd.setOpCodeSn(basePacket.getOpCodeSn());
        } else {
            cmd = (ReportDeviceStatusCmd) command;
            cmd.setResponse(new CommonResponse());
        }

        realCommand = cmd;
        return realCommand;
    }

    public static CommandBase convertNotifyUnbound(CommandBase command, BasePacket basePacket) {
        CommandBase realCommand = null;
        NotifyUnboundCmd cmd;
        byte[] paramData = basePacket.getParamData();

        if (command != null) {
            cmd = (NotifyUnboundCmd) command;
        } else {
            cmd = new NotifyUnboundCmd();
            cmd.setOpCode(basePacket.getOpCode());
        }

        cmd.setOpCodeSn(basePacket.getOpCodeSn());
        cmd.setStatus(basePacket.getStatus());

        if (paramData != null && paramData.length > 0) {
            CommonResponse response = new CommonResponse();
            response.setRawData(paramData);
            cmd.setResponse(response);
        }

        realCommand = cmd;
        return realCommand;
    }

    /**
     * For a null command, a packet whose type is not 1 is a reply: the status, opCode and sequence
     * number are copied, and the first byte becomes an AsrRequestResponse. A type-1 packet is a
     * device request that needs at least 2 bytes, the request id and then the partial-result flag;
     * fewer bytes return null. A passed-in command gets the status, the opCode and, for at least 1
     * byte, the response, but keeps its sequence number.
     */
    public static CommandBase convertAsrRequest(CommandBase command, BasePacket basePacket) {
        CommandBase realCommand = null;
        AsrRequestCmd cmd;
        byte[] paramData = basePacket.getParamData();
        if (command == null) {
            if(basePacket.getType()!=1){
                cmd = new AsrRequestCmd(new AsrRequestParam());
                cmd.setStatus(basePacket.getStatus());
                cmd.setOpCode(basePacket.getOpCode());
                cmd.setOpCodeSn(basePacket.getOpCodeSn());
                if (paramData != null && paramData.length >= 1) {
                    AsrRequestResponse response = new AsrRequestResponse(paramData[0]);
                    response.setRawData(basePacket.getParamData());
                    cmd.setResponse(response);
                }

            }else{
                AsrRequestParam param = new AsrRequestParam();
                if(paramData != null && paramData.length >= 2){
                    param.setAsrRequestID(paramData[0]);
                    param.setIsNeedAsrPartial(paramData[1]);
                }else{
                    return null;
                }
                cmd = new AsrRequestCmd(param);
                cmd.setOpCode(basePacket.getOpCode());
                cmd.setOpCodeSn(basePacket.getOpCodeSn());
            }
        } else {
            cmd = (AsrRequestCmd) command;
            cmd.setStatus(basePacket.getStatus());
            cmd.setOpCode(basePacket.getOpCode());
            if (paramData != null && paramData.length >= 1) {
                AsrRequestResponse response = new AsrRequestResponse(paramData[0]);
                response.setRawData(basePacket.getParamData());
                cmd.setResponse(response);
            }
        }

        realCommand = cmd;
        return realCommand;
    }

    /**
     * A response is attached only for exactly one byte. The TTS and NLP result converters below
     * use the same single-byte shape.
     */
    public static CommandBase convertAsrResult(CommandBase command, BasePacket basePacket) {
        CommandBase realCommand = null;
        AsrResultCmd cmd;
        byte[] paramData = basePacket.getParamData();
        if (command != null) {
            cmd = (AsrResultCmd) command;
        } else {
            cmd = new AsrResultCmd(null);
            cmd.setOpCode(basePacket.getOpCode());
        }
        cmd.setStatus(basePacket.getStatus());
        cmd.setOpCodeSn(basePacket.getOpCodeSn());
        if (paramData != null && paramData.length == 1) {
            AsrResultResponse response = new AsrResultResponse(paramData[0]);
            response.setRawData(paramData);
            cmd.setResponse(response);
        }

        realCommand = cmd;
        return realCommand;
    }

    /**
     * Same split as convertAsrRequest, except that a device request needs at least 5 bytes:
     * request id, output way, compress way, and a 2-byte package size at 3-4. Bytes from offset 5
     * on are the text. Example: 12 bytes give 7 bytes of text, while exactly 5 bytes leave the
     * text unset.
     */
    public static CommandBase convertTtsRequest(CommandBase command, BasePacket basePacket) {
        CommandBase realCommand = null;
        TtsRequestCmd cmd;
        byte[] paramData = basePacket.getParamData();
        if (command == null) {
            if(basePacket.getType()!=1){
                cmd = new TtsRequestCmd(new TtsRequestParam());
                cmd.setStatus(basePacket.getStatus());
                cmd.setOpCode(basePacket.getOpCode());
                cmd.setOpCodeSn(basePacket.getOpCodeSn());
                if (paramData != null && paramData.length >= 1) {
                    TtsRequestResponse response = new TtsRequestResponse(paramData[0]);
                    response.setRawData(basePacket.getParamData());
                    cmd.setResponse(response);
                }

            }else{
                TtsRequestParam param = new TtsRequestParam();
                if(paramData != null && paramData.length >= 5){
                    param.setTtsRequestID(paramData[0]);
                    param.setOutputWay(paramData[1]);
                    param.setCompressWay(paramData[2]);
                    int size = CHexConver.bytesToInt(paramData[3], paramData[4]);
                    param.setTtsPackageSize(size);
                    if(paramData.length > 5){
                        byte[] name = new byte[paramData.length - 5];
                        System.arraycopy(paramData, 5, name, 0, paramData.length - 5);
                        param.setTtsText(name);
                    }
                }else{
                    return null;
                }
                cmd = new TtsRequestCmd(param);
                cmd.setOpCode(basePacket.getOpCode());
                cmd.setOpCodeSn(basePacket.getOpCodeSn());
            }
        } else {
            cmd = (TtsRequestCmd) command;
            cmd.setStatus(basePacket.getStatus());
            cmd.setOpCode(basePacket.getOpCode());
            if (paramData != null && paramData.length >= 1) {
                TtsRequestResponse response = new TtsRequestResponse(paramData[0]);
                response.setRawData(basePacket.getParamData());
                cmd.setResponse(response);
            }
        }

        realCommand = cmd;
        return realCommand;
    }

    /**
     * The response carries the single result byte and is attached only when the data is exactly
     * one byte long.
     */
    public static CommandBase convertTtsResult(CommandBase command, BasePacket basePacket) {
        CommandBase realCommand = null;
        TtsResultCmd cmd;
        byte[] paramData = basePacket.getParamData();
        if (command != null) {
            cmd = (TtsResultCmd) command;
        } else {
            cmd = new TtsResultCmd(null);
            cmd.setOpCode(basePacket.getOpCode());
        }
        cmd.setStatus(basePacket.getStatus());
        cmd.setOpCodeSn(basePacket.getOpCodeSn());
        if (paramData != null && paramData.length == 1) {
            TtsResultResponse response = new TtsResultResponse(paramData[0]);
            response.setRawData(paramData);
            cmd.setResponse(response);
        }

        realCommand = cmd;
        return realCommand;
    }

    /**
     * A device request needs at least the request id, and any bytes after it are the text.
     * Example: 6 bytes give 5 bytes of text, and 1 byte leaves the text unset. Replies and
     * passed-in commands are handled as in convertAsrRequest.
     */
    public static CommandBase convertNlpRequest(CommandBase command, BasePacket basePacket) {
        CommandBase realCommand = null;
        NlpRequestCmd cmd;
        byte[] paramData = basePacket.getParamData();
        if (command == null) {
            if(basePacket.getType()!=1){
                cmd = new NlpRequestCmd(new NlpRequestParam());
                cmd.setStatus(basePacket.getStatus());
                cmd.setOpCode(basePacket.getOpCode());
                cmd.setOpCodeSn(basePacket.getOpCodeSn());
                if (paramData != null && paramData.length >= 1) {
                    NlpRequestResponse response = new NlpRequestResponse(paramData[0]);
                    response.setRawData(basePacket.getParamData());
                    cmd.setResponse(response);
                }

            }else{
                NlpRequestParam param = new NlpRequestParam();
                if(paramData != null && paramData.length >= 1){
                    param.setNlpRequestID(paramData[0]);
                    if(paramData.length > 1){
                        byte[] name = new byte[paramData.length - 1];
                        System.arraycopy(paramData, 1, name, 0, paramData.length - 1);
                        param.setNlpText(name);
                    }
                }else{
                    return null;
                }
                cmd = new NlpRequestCmd(param);
                cmd.setOpCode(basePacket.getOpCode());
                cmd.setOpCodeSn(basePacket.getOpCodeSn());
            }
        } else {
            cmd = (NlpRequestCmd) command;
            cmd.setStatus(basePacket.getStatus());
            cmd.setOpCode(basePacket.getOpCode());
            if (paramData != null && paramData.length >= 1) {
                NlpRequestResponse response = new NlpRequestResponse(paramData[0]);
                response.setRawData(basePacket.getParamData());
                cmd.setResponse(response);
            }
        }

        realCommand = cmd;
        return realCommand;
    }

    /**
     * A response is attached only for exactly one byte. A new command is created with a null
     * param.
     */
    public static CommandBase convertNlpResult(CommandBase command, BasePacket basePacket) {
        CommandBase realCommand = null;
        NlpResultCmd cmd;
        byte[] paramData = basePacket.getParamData();
        if (command != null) {
            cmd = (NlpResultCmd) command;
        } else {
            cmd = new NlpResultCmd(null);
            cmd.setOpCode(basePacket.getOpCode());
        }
        cmd.setStatus(basePacket.getStatus());
        cmd.setOpCodeSn(basePacket.getOpCodeSn());
        if (paramData != null && paramData.length == 1) {
            NlpResultResponse response = new NlpResultResponse(paramData[0]);
            response.setRawData(paramData);
            cmd.setResponse(response);
        }

        realCommand = cmd;
        return realCommand;
    }

    /**
     * Handles opcodes 208 to 211. For a null command, a new command of the matching class is built
     * with the packet's opCode and sequence number, and only opcode 208 parses param bytes. A
     * passed-in command is cast to that class, and nothing but the status is copied. In both cases
     * the status is taken only from reply packets (type 0). Any other opcode returns null.
     */
    public static CommandBase convertSpeechCommand(CommandBase command, BasePacket basePacket) {
        if(basePacket==null){
            return null;
        }
        int opcode = basePacket.getOpCode();
        int opcodeSn = basePacket.getOpCodeSn();
        if (command == null) {
            switch (opcode) {
                case 208:
                    StartSpeechCmd startCmd;
                    StartSpeechParam param = new StartSpeechParam();
                    param.parsePacket(basePacket.getParamData());
                    startCmd = new StartSpeechCmd(param);
                    startCmd.setOpCode(opcode);
                    startCmd.setOpCodeSn(opcodeSn);
                    if(basePacket.getType() == 0){
                        startCmd.setStatus(basePacket.getStatus());
                    }
                    return startCmd;

                case 209:
                    StopSpeechCmd stopCmd;
                    stopCmd = new StopSpeechCmd();
                    stopCmd.setOpCode(opcode);
                    stopCmd.setOpCodeSn(opcodeSn);
                    if(basePacket.getType() == 0){
                        stopCmd.setStatus(basePacket.getStatus());
                    }
                    return stopCmd;

                case 210:
                    CancelSpeechCmd cancelCmd;
                    cancelCmd = new CancelSpeechCmd();
                    cancelCmd.setOpCode(opcode);
                    cancelCmd.setOpCodeSn(opcodeSn);
                    if(basePacket.getType() == 0){
                        cancelCmd.setStatus(basePacket.getStatus());
                    }
                    return cancelCmd;

                case 211:
                    SpeechLongHoldCmd longHoldCmd;
                    longHoldCmd = new SpeechLongHoldCmd();
                    longHoldCmd.setOpCode(opcode);
                    longHoldCmd.setOpCodeSn(opcodeSn);
                    if(basePacket.getType() == 0){
                        longHoldCmd.setStatus(basePacket.getStatus());
                    }
                    return longHoldCmd;

                default:
                    break;
            }
        } else {
            switch (opcode) {

                case 208:
                    StartSpeechCmd startCmd;
                    startCmd = (StartSpeechCmd) command;
                    if(basePacket.getType() == 0){
                        startCmd.setStatus(basePacket.getStatus());
                    }
                    return startCmd;

                case 209:
                    StopSpeechCmd stopCmd;
                    stopCmd = (StopSpeechCmd) command;
                    if(basePacket.getType() == 0){
                        stopCmd.setStatus(basePacket.getStatus());
                    }
                    return stopCmd;

                case 210:
                    CancelSpeechCmd cancelCmd;
                    cancelCmd = (CancelSpeechCmd) command;
                    if(basePacket.getType() == 0){
                        cancelCmd.setStatus(basePacket.getStatus());
                    }
                    return cancelCmd;

                case 211:
                    SpeechLongHoldCmd longHoldCmd;
                    longHoldCmd = (SpeechLongHoldCmd) command;
                    if(basePacket.getType() == 0){
                        longHoldCmd.setStatus(basePacket.getStatus());
                    }
                    return longHoldCmd;

                default:
                    break;
            }
        }
        return null;
    }


    /**
     * 根据厂商ID转换为相应的扩展命令
     */
    public static CommandBase convert2ExtendCommand(CommandBase command, BasePacket basePacket) {
        // Builds a vendor command from the packet. Only types 2 and 0 go on to a vendor-specific
        // parser chosen by vendor ID; other types, and null, are returned as they are.
        command = VendorExtendCmdConverter.convertToVendorCommand(command,basePacket);
        if (command != null &&
                (command.getType() == 2
                        || command.getType() == 0)){
            // The vendor IDs 0x05d6, 0x2717 and 0x5a4d dispatch by product ID and yield null for
            // unknown products. Any other vendor ID is logged in hex and falls back to
            // VendorResponseParser.
            switch (command.getVendorID()) {
                case 0x05d6://jieli
                    command = convertVendor05D6Command(command, basePacket);
                    break;
                case 0x2717://OneMore
                    command = convertVendor2717Command(command, basePacket);
                    break;
                case 0x5a4d://ZiMi
                    command = convertVendorZiMiCommand(command, basePacket);
                    break;
                default:
                    XLog.w(TAG, "-convert2ExtendCommand- invalid vendorID:" + Integer.toHexString(command.getVendorID()));
                    XLog.d(TAG,"convert2ExtendCommand: convert by packet");
                    command = VendorResponseParser.parseVendorResponse(command, basePacket);
                    break;
            }
        }
        return command;
    }

    /**
     * Six product IDs share one parser. Any other product is logged in hex and null is returned,
     * which discards the command.
     */
    public static CommandBase convertVendorZiMiCommand(CommandBase command, BasePacket basePacket) {
        int productId = command.getProductID();
        switch (productId) {
            case 0xac01:
            case 0xba02:
            case 0xba03:
            case 0xba04:
            case 0xea01:
            case 0xea02:
                command = ParseZiMiCmd.convert2ZiMiNZBT01Command(command, basePacket);
                break;
            default:
                XLog.w(TAG, "-convert2ZiMiCommand- invalid productID:" + Integer.toHexString(command.getProductID()));
                return null;
        }
        return command;
    }

    /**
     * Product 0x34bf and the products 0x501a, 0x501c and 0x5020 go to two different parser
     * classes. Any other product is logged and null is returned.
     */
    public static CommandBase convertVendor2717Command(CommandBase command, BasePacket basePacket) {
        int productId = command.getProductID();
        switch (productId) {
            case 0x34bf:
                command = ParseJieLiCmd.convert2JieliAnbeiCommand(command, basePacket);
                break;
            case 0x501a:
            case 0x501c:
            case 0x5020:
                command = ParseOneMoreCmd.convert2Air2sCommand(command, basePacket);

                break;

            default:
                XLog.w(TAG, "-convert2Vendor2717Command- invalid productID:" + Integer.toHexString(command.getProductID()));
                return null;
        }
        return command;

    }

    /**
     * Only product 0x2104 is handled. Any other product is logged and null is returned.
     */
    public static CommandBase convertVendor05D6Command(CommandBase command,BasePacket basePacket) {
        int productId = command.getProductID();
        switch (productId) {
            case 0x2104:
                command = ParseJieLiCmd.convert2AI2000Command(command, basePacket);
                break;

            default:
                XLog.w(TAG, "-convert2Vendor05D6Command- invalid productID:" + Integer.toHexString(command.getProductID()));
                return null;
        }
        return command;
    }

    /**
     * A response is attached only for exactly one byte, and it also takes the packet's xmOpCode.
     */
    public static CommandBase convertInquireUpdate(CommandBase command, BasePacket basePacket) {
        CommandBase realCommand = null;
        InquireUpdateCmd cmd;
        byte[] paramData = basePacket.getParamData();
        if (command == null) {
            cmd = new InquireUpdateCmd(new InquireUpdateParam());
            cmd.setOpCode(basePacket.getOpCode());
        } else {
            cmd = (InquireUpdateCmd) command;
        }
        cmd.setStatus(basePacket.getStatus());
        cmd.setOpCodeSn(basePacket.getOpCodeSn());
        if (paramData != null && paramData.length == 1) {
            InquireUpdateResponse response = new InquireUpdateResponse(paramData[0]);
            response.setRawData(paramData);
            response.setXmOpCode(basePacket.getXmOpCode());
            cmd.setResponse(response);
        }

        realCommand = cmd;
        return realCommand;
    }

    /**
     * A new command is created with a null param. A response with the single result byte is
     * attached only for exactly one byte.
     */
    public static CommandBase convertLaunchBulkDataTransmission(CommandBase command, BasePacket basePacket) {
        CommandBase realCommand = null;
        LaunchBulkDataTransmissionCmd cmd;
        byte[] paramData = basePacket.getParamData();
        if (command != null) {
            cmd = (LaunchBulkDataTransmissionCmd) command;
        } else {
            cmd = new LaunchBulkDataTransmissionCmd(null);
            cmd.setOpCode(basePacket.getOpCode());
        }
        cmd.setStatus(basePacket.getStatus());
        cmd.setOpCodeSn(basePacket.getOpCodeSn());
        if (paramData != null && paramData.length == 1) {
            LaunchBulkDataTransmissionResponse response = new LaunchBulkDataTransmissionResponse(paramData[0]);
            response.setRawData(paramData);
            cmd.setResponse(response);
        }

        realCommand = cmd;
        return realCommand;
    }

    /**
     * Exactly 6 bytes are needed: a 4-byte flag offset at 0-3 and a 2-byte length at 4-5. The
     * response also takes the packet's xmOpCode. Any other length attaches nothing.
     */
    public static CommandBase convertGetUpdateFileOffset(CommandBase command, BasePacket basePacket) {
        CommandBase realCommand = null;
        GetUpdateFileOffsetCmd cmd;
        byte[] paramData = basePacket.getParamData();
        if (command != null) {
            cmd = (GetUpdateFileOffsetCmd) command;
        } else {
            cmd = new GetUpdateFileOffsetCmd();
            cmd.setOpCode(basePacket.getOpCode());
        }

        cmd.setStatus(basePacket.getStatus());
        cmd.setOpCodeSn(basePacket.getOpCodeSn());
        if (paramData != null && paramData.length == 6) {
            UpdateFileOffsetResponse response = new UpdateFileOffsetResponse();
            response.setXmOpCode(basePacket.getXmOpCode());
            response.setRawData(paramData);
            cmd.setResponse(response);
            byte[] buf = new byte[4];
            System.arraycopy(paramData, 0, buf, 0, 4);
            response.setUpdateFileFlagOffset(CHexConver.bytesToInt(buf));
            response.setUpdateFileFlagLen(CHexConver.bytesToInt(paramData[4], paramData[5]));
        }

        realCommand = cmd;
        return realCommand;
    }

    /**
     * Accepts 7 or 9 bytes: the result at 0, the next block offset at 1-4 and its length at 5-6.
     * The 9-byte form adds a send delay at 7-8, and the 7-byte form gets a delay of 0. Other
     * lengths attach no response.
     */
    public static CommandBase convertFirmwareUpdateBlock(CommandBase command, BasePacket basePacket) {
        CommandBase realCommand = null;
        FirmwareUpdateBlockCmd cmd;
        byte[] paramData = basePacket.getParamData();
        if (command != null) {
            cmd = (FirmwareUpdateBlockCmd) command;
        } else {
            cmd = new FirmwareUpdateBlockCmd(new FirmwareUpdateBlockParam());
            cmd.setOpCode(basePacket.getOpCode());
        }

        cmd.setStatus(basePacket.getStatus());
        cmd.setOpCodeSn(basePacket.getOpCodeSn());
        if (paramData != null && (paramData.length == 7
                                  || paramData.length == 9)) {
            FirmwareUpdateBlockResponse response = new FirmwareUpdateBlockResponse(paramData[0]);
            response.setRawData(paramData);
            byte[] buf = new byte[4];
            System.arraycopy(paramData, 1, buf, 0, 4);
            int offset = CHexConver.bytesToInt(buf);
            int len = CHexConver.bytesToInt(paramData[5], paramData[6]);
            XLog.i(TAG,"updataBlockValue="+ CHexConver.byte2HexStr(paramData,paramData.length)+"\toffset="+ offset+"\tlen="+len);
            response.setNextUpdateBlockOffsetAddr(offset);
            response.setNextUpdateBlockLen(len);
            if(paramData.length == 9){
                response.setSendDelayMs(CHexConver.bytesToInt(paramData[7], paramData[8]));
            }else{
                response.setSendDelayMs(0);
            }
            cmd.setResponse(response);
        }

        realCommand = cmd;
        return realCommand;
    }


    /**
     * Accepts 7 or 8 bytes: the result, the first data offset at 1-4 and its length at 5-6. The
     * 8-byte form adds a CRC32 flag at 7, and the 7-byte form gets 0.
     */
    public static CommandBase convertEnterUpdateMode(CommandBase command, BasePacket basePacket) {
        CommandBase realCommand = null;
        EnterUpdateModeCmd cmd;
        byte[] paramData = basePacket.getParamData();
        if (command != null) {
            cmd = (EnterUpdateModeCmd) command;
        } else {
            cmd = new EnterUpdateModeCmd();
            cmd.setOpCode(basePacket.getOpCode());
        }

        cmd.setStatus(basePacket.getStatus());
        cmd.setOpCodeSn(basePacket.getOpCodeSn());
        if (paramData != null && (paramData.length == 7
                                  || paramData.length == 8)) {
            EnterUpdateModeResponse response = new EnterUpdateModeResponse(paramData[0]);
            response.setRawData(paramData);
            byte[] buf = new byte[4];
            System.arraycopy(paramData, 1, buf, 0, 4);
            int offset = CHexConver.bytesToInt(buf);
            int len = CHexConver.bytesToInt(paramData[5], paramData[6]);
            response.setFirstDataOffsetAddr(offset);
            response.setFirstDataLen(len);
            if(paramData.length == 8){
                response.setCRC32Flag(CHexConver.byteToInt(paramData[7]));
            }else{
                response.setCRC32Flag(0);
            }
            cmd.setResponse(response);
        }

        realCommand = cmd;
        return realCommand;
    }

    /**
     * A response is attached only for exactly one byte, the update status result.
     */
    public static CommandBase convertFirmwareUpdateStatus(CommandBase command, BasePacket basePacket) {
        CommandBase realCommand = null;
        FirmwareUpdateStatusCmd cmd;
        byte[] paramData = basePacket.getParamData();
        if (command != null) {
            cmd = (FirmwareUpdateStatusCmd) command;
        } else {
            cmd = new FirmwareUpdateStatusCmd();
            cmd.setOpCode(basePacket.getOpCode());
        }

        cmd.setStatus(basePacket.getStatus());
        cmd.setOpCodeSn(basePacket.getOpCodeSn());
        if (paramData != null && paramData.length == 1) {
            FirmwareUpdateStatusResponse response = new FirmwareUpdateStatusResponse(paramData[0]);
            response.setRawData(paramData);
            cmd.setResponse(response);
        }

        realCommand = cmd;
        return realCommand;
    }

    /**
     * A response is attached only for exactly one byte, the result of leaving update mode.
     */
    public static CommandBase convertExitUpdateMode(CommandBase command, BasePacket basePacket) {
        CommandBase realCommand = null;
        ExitUpdateModeCmd cmd;
        byte[] paramData = basePacket.getParamData();
        if (command != null) {
            cmd = (ExitUpdateModeCmd) command;
        } else {
            cmd = new ExitUpdateModeCmd();
            cmd.setOpCode(basePacket.getOpCode());
        }

        cmd.setStatus(basePacket.getStatus());
        cmd.setOpCodeSn(basePacket.getOpCodeSn());
        if (paramData != null && paramData.length == 1) {
            ExitUpdateModeResponse response = new ExitUpdateModeResponse(paramData[0]);
            response.setRawData(paramData);
            cmd.setResponse(response);
        }

        realCommand = cmd;
        return realCommand;
    }

    /**
     * Any non-empty data becomes a CommonResponse holding the raw bytes.
     */
    public static CommandBase convertNotifyUbootUpdateMode(CommandBase command, BasePacket basePacket) {
        CommandBase realCommand = null;
        NotifyUbootUpdateModeCmd cmd;
        byte[] paramData = basePacket.getParamData();
        if (command != null) {
            cmd = (NotifyUbootUpdateModeCmd) command;
        } else {
            cmd = new NotifyUbootUpdateModeCmd();
            cmd.setOpCode(basePacket.getOpCode());
        }

        cmd.setStatus(basePacket.getStatus());
        cmd.setOpCodeSn(basePacket.getOpCodeSn());
        if (paramData != null && paramData.length > 0) {
            CommonResponse response = new CommonResponse();
            response.setRawData(paramData);
            cmd.setResponse(response);
        }

        realCommand = cmd;
        return realCommand;
    }


    /**
     * Exactly 12 bytes are needed: result at 0, device status at 1, master left-or-right flag at
     * 2, first data offset at 3-6, total length at 7-10 and CRC32 flag at 11. Any other length
     * attaches no response.
     */
    public static CommandBase convertEnterLogReadingMode(CommandBase command, BasePacket basePacket) {
        CommandBase realCommand = null;
        EnterLogReadingModeCmd cmd;
        byte[] paramData = basePacket.getParamData();
        if (command != null) {
            cmd = (EnterLogReadingModeCmd) command;
        } else {
            cmd = new EnterLogReadingModeCmd();
            cmd.setOpCode(basePacket.getOpCode());
        }
        cmd.setStatus(basePacket.getStatus());
        cmd.setOpCodeSn(basePacket.getOpCodeSn());
        if (paramData != null && paramData.length == 12) {
            EnterLogReadingModeResponse response = new EnterLogReadingModeResponse(paramData[0]);
            response.setRawData(paramData);

            response.setDeviceStatus(CHexConver.byteToInt(paramData[1]));
            response.setmasterIsLeftOrRightFlag(CHexConver.byteToInt(paramData[2]));
            byte[] bufOfset = new byte[4];
            byte[] bufTatalLen = new byte[4];
            System.arraycopy(paramData, 3, bufOfset, 0, 4);
            System.arraycopy(paramData, 7, bufTatalLen, 0, 4);
            response.setFirstDataOffsetAddr(CHexConver.bytesToInt(bufOfset));
            response.setTotaltDataLen(CHexConver.bytesToInt(bufTatalLen));
            if(paramData.length == 12){
                response.setCRC32Flag(CHexConver.byteToInt(paramData[11]));
            }else{
                response.setCRC32Flag(0);
            }
            XLog.d(TAG, response.toString());
            cmd.setResponse(response);
        }

        realCommand = cmd;
        return realCommand;
    }

    /**
     * Layout: result(1), device status(1), CRC flag(1), then block data. With CRC flag 1 a 4-byte
     * CRC fills the last four bytes. Example: 20 bytes give 13 data bytes (offsets 3 to 15)
     * and a CRC at offsets 16 to 19.
     */
    public static CommandBase convertReadLogUploadBlock(CommandBase command, BasePacket basePacket) {
        CommandBase realCommand = null;
        ReadLogUploadBlockCmd cmd;
        byte[] paramData = basePacket.getParamData();
        if (command != null) {
            cmd = (ReadLogUploadBlockCmd) command;
        } else {
            cmd = new ReadLogUploadBlockCmd(new ReadLogUploadBlockParam());
            cmd.setOpCode(basePacket.getOpCode());
        }

        cmd.setStatus(basePacket.getStatus());
        cmd.setOpCodeSn(basePacket.getOpCodeSn());
        // Fewer than 3 bytes attach no response. Exactly 3 bytes carry only the header fields,
        // with no block data.
        if (paramData != null && paramData.length >= 3) {
            ReadLogUploadBlockResponse response = new ReadLogUploadBlockResponse(paramData[0]);
            response.setRawData(paramData);
            response.setDeviceStatus(CHexConver.byteToInt(paramData[1]));
            response.setCRC32Flag(CHexConver.byteToInt(paramData[2]));
            if(paramData.length > 3) {
                int totalValidDataLen;
                // Without CRC flag 1, the CRC result is 0 and every byte after the header is data.
                // A CRC-flagged block of 7 bytes or fewer leaves no data, so no block data is set.
                if(response.getCRC32Flag() == 1){
                    byte[] bufCRC32 = new byte[4];
                    totalValidDataLen = paramData.length - 7;
                    System.arraycopy(paramData, paramData.length-4, bufCRC32, 0, 4);
                    response.setCRC32Result(CHexConver.bytesToInt(bufCRC32));
                }else {
                    response.setCRC32Result(0);
                    totalValidDataLen = paramData.length - 3;
                }
                if(totalValidDataLen > 0){
                    byte[] ValidBlockData = new byte[totalValidDataLen];
                    System.arraycopy(paramData, 3, ValidBlockData, 0, totalValidDataLen);
                    response.setlogUploadBlockData(ValidBlockData,totalValidDataLen);
                }
            }

            XLog.d(TAG, response.toString());
            cmd.setResponse(response);
        }

        realCommand = cmd;
        return realCommand;
    }

    /**
     * A response is attached only for exactly one byte, and it is logged after being attached.
     */
    public static CommandBase convertExitLogReadingMode(CommandBase command, BasePacket basePacket) {
        CommandBase realCommand = null;
        ExitLogReadingModeCmd cmd;
        byte[] paramData = basePacket.getParamData();
        if (command != null) {
            cmd = (ExitLogReadingModeCmd) command;
        } else {
            cmd = new ExitLogReadingModeCmd();
            cmd.setOpCode(basePacket.getOpCode());
        }
        cmd.setStatus(basePacket.getStatus());
        cmd.setOpCodeSn(basePacket.getOpCodeSn());
        if (paramData != null && paramData.length == 1) {
            ExitLogReadingModeResponse response = new ExitLogReadingModeResponse(paramData[0]);
            response.setRawData(paramData);
            cmd.setResponse(response);
            XLog.d(TAG, response.toString());
        }

        realCommand = cmd;
        return realCommand;
    }

    /**
     * A response is attached only for exactly one byte, and it is logged after being attached.
     */
    public static CommandBase convertLogReadingModeToSwitchRole(CommandBase command, BasePacket basePacket) {
        CommandBase realCommand = null;
        LogReadingModeToSwitchRoleCmd cmd;
        byte[] paramData = basePacket.getParamData();
        if (command != null) {
            cmd = (LogReadingModeToSwitchRoleCmd) command;
        } else {
            cmd = new LogReadingModeToSwitchRoleCmd();
            cmd.setOpCode(basePacket.getOpCode());
        }
        cmd.setStatus(basePacket.getStatus());
        cmd.setOpCodeSn(basePacket.getOpCodeSn());
        if (paramData != null && paramData.length == 1) {
            LogReadingModeToSwitchRoleResponse response = new LogReadingModeToSwitchRoleResponse(paramData[0]);
            response.setRawData(paramData);
            cmd.setResponse(response);
            XLog.d(TAG, response.toString());
        }

        realCommand = cmd;
        return realCommand;
    }

    /**
     * The first byte is the check type and the remaining bytes are the content, which may be
     * empty. A null command turns them into an AuthCheckParam for a new command with the packet's
     * sequence number. A passed-in command gets the status and an AuthCheckResponse with the same
     * layout. Example: 3 bytes give a 2-byte content. Null or empty data returns null in both
     * cases.
     */
    public static CommandBase convertAuthCheck(CommandBase command, BasePacket basePacket) {
        CommandBase realCommand = null;
        AuthCheckCmd cmd;
        byte[] paramData = basePacket.getParamData();
        if (command == null) {
            if (paramData != null && paramData.length > 0) {
                byte checkType = paramData[0];
                byte[] content = new byte[paramData.length - 1];
                System.arraycopy(paramData, 1, content, 0, paramData.length - 1);
                AuthCheckParam param = new AuthCheckParam(checkType, content);
                cmd = new AuthCheckCmd(param);
                cmd.setOpCodeSn(basePacket.getOpCodeSn());
            } else {
                return null;
            }
        } else {
            if (paramData != null && paramData.length > 0) {
                cmd = (AuthCheckCmd) command;
                cmd.setStatus(basePacket.getStatus());
                byte checkType = paramData[0];
                byte[] content = new byte[paramData.length - 1];
                System.arraycopy(paramData, 1, content, 0, paramData.length - 1);
                AuthCheckResponse response = new AuthCheckResponse(checkType, content);
                response.setRawData(paramData);
                cmd.setResponse(response);
            } else {
                return null;
            }
        }
        realCommand = cmd;
        return realCommand;
    }

    /**
     * A new command from the device needs 2 bytes: the check type and the result type. A reply to
     * a passed-in command needs 1 byte, the check type. Shorter data returns null.
     */
    public static CommandBase convertAuthSendCalcResult(CommandBase command, BasePacket basePacket) {
        CommandBase realCommand = null;
        AuthSendCalcResultCmd cmd;
        byte[] paramData = basePacket.getParamData();
        if (command == null) {
            if (paramData != null && paramData.length >= 2) {
                byte checkType = paramData[0];
                byte resultType = paramData[1];
                AuthSendCalcResultParam param = new AuthSendCalcResultParam(checkType, resultType);
                cmd = new AuthSendCalcResultCmd(param);
                cmd.setOpCodeSn(basePacket.getOpCodeSn());
            } else {
                return null;
            }
        } else {
            if (paramData != null && paramData.length >= 1) {
                byte checkType = paramData[0];
                cmd = (AuthSendCalcResultCmd) command;
                cmd.setStatus(basePacket.getStatus());
                AuthSendCalcResultResponse response = new AuthSendCalcResultResponse(checkType);
                response.setRawData(paramData);
                cmd.setResponse(response);
            } else {
                return null;
            }
        }
        realCommand = cmd;
        return realCommand;
    }

    /**
     * Attaches the packet's raw param bytes and status to a generic command. The instanceof tests
     * run in this order, and the first match decides the response class. A command that matches
     * none is returned unchanged, without a status.
     */
    public static CommandBase convertSendDataToDevice(CommandBase command, BasePacket basePacket) {
        CommandBase realCommand = command;

        if (command instanceof JLS18CmdWithResponse) {
            JLS18CmdWithResponse cmd = (JLS18CmdWithResponse) command;
            cmd.setStatus(basePacket.getStatus());
            CustomCommonResponse response = new CustomCommonResponse();
            response.setRawData(basePacket.getParamData());
            cmd.setResponse(response);
            realCommand = cmd;
        } else if (command instanceof VendorCmdWithResponse) {
            VendorCmdWithResponse cmd = (VendorCmdWithResponse) command;
            cmd.setStatus(basePacket.getStatus());
            VendorCommonResponse response = new VendorCommonResponse();
            response.setRawData(basePacket.getParamData());
            cmd.setResponse(response);
            realCommand = cmd;
        } else if (command instanceof CommandWithResponse) {
            CommandWithResponse cmd = (CommandWithResponse) command;
            cmd.setStatus(basePacket.getStatus());
            CommonResponse response = new CommonResponse();
            response.setRawData(basePacket.getParamData());
            cmd.setResponse(response);
            realCommand = cmd;
        }
        return realCommand;
    }


    /**
     * Same shape as convertReportEdrStatus: needs at least one byte, and the first byte, read
     * unsigned, becomes the command's value or the response's value.
     */
    public static CommandBase convertDeviceNotifyOp(CommandBase command, BasePacket basePacket) {
        CommandBase realCommand = null;
        DeviceNotifyOpCmd cmd;
        byte[] opParamData = basePacket.getParamData();
        if (opParamData == null || opParamData.length < 1) {
            XLog.e(TAG, "convertDeviceNotifyOp: param data is empty.");
            return null;
        }
        if (command == null) {
            if(basePacket.getType()==1){
                cmd = new DeviceNotifyOpCmd(CHexConver.byteToInt(basePacket.getParamData()[0]));

            }else{
                cmd = new DeviceNotifyOpCmd(0);
                cmd.setStatus(basePacket.getStatus());
                DeviceNotifyOpResponse response = new DeviceNotifyOpResponse(CHexConver.byteToInt(basePacket.getParamData()[0]));
                response.setRawData(basePacket.getParamData());
                cmd.setResponse(response);
            }
            cmd.setOpCode(basePacket.getOpCode());
            cmd.setOpCodeSn(basePacket.getOpCodeSn());
        } else {
            cmd = (DeviceNotifyOpCmd) command;
            DeviceNotifyOpResponse response = new DeviceNotifyOpResponse(CHexConver.byteToInt(basePacket.getParamData()[0]));
            response.setRawData(basePacket.getParamData());
            cmd.setResponse(response);
        }

        realCommand = cmd;
        return realCommand;
    }

    /**
     * Handles only notifications that come from the device. A null command is built from the
     * parsed param, with a type derived as in convertBlobMessage, and reply packets keep the
     * default type 0. A passed-in command is logged and null is returned.
     */
    public static CommandBase convertNotifyDeviceConfig(CommandBase command, BasePacket basePacket){
        if(command==null){
            NotifyDeviceConfigParam param = new NotifyDeviceConfigParam();
            param.parsePacket(basePacket.getParamData());
            CommandBase realCommand = new NotifyDeviceConfigCmd(param);

            realCommand.setOpCodeSn(basePacket.getOpCodeSn());
            int type = 0;
            if(basePacket.getType() == 1){
                if(basePacket.getHasResponse()==1){
                    if(basePacket.getParamData() != null){
                        type = 2;
                    }else{
                        type = 3;
                    }
                }else{
                    if(basePacket.getParamData() == null){
                        type = 0;
                    }else{
                        type = 1;
                    }
                }
            }
            realCommand.setType(type);

            return realCommand;
        }else {
            XLog.e(TAG, "convertToNotifyDeviceConfig: cannot send notify:"+command);
            return null;
        }
    }

    /**
     * Only completes a passed-in command, with its status and a CommonResponse whose raw data may
     * be null. A null command returns null.
     */
    public static CommandBase convertSetDeviceConfig(CommandBase command, BasePacket basePacket){
        CommandBase realCommand = null;
        SetDeviceConfigCmd cmd;
        if(command==null){
            //不支持
            XLog.e(TAG, "convertToSetDeviceConfig: null command.");
            return null;
        }else{
            cmd = (SetDeviceConfigCmd) command;
            cmd.setStatus(basePacket.getStatus());

            CommonResponse response = new CommonResponse();
            byte[] paramData = basePacket.getParamData();
            response.setRawData(paramData);
            if(paramData != null && paramData.length > 0)
                XLog.i(TAG, "//swl convertToSetDeviceConfig paramData:["+ CHexConver.byte2HexStr(paramData,paramData.length)+"]");
            cmd.setResponse(response);
        }


        realCommand = cmd;
        return realCommand;
    }

    /**
     * Needs a passed-in command and at least one param byte, which GetDeviceConfigResponse parses;
     * otherwise null is returned. The status is set on the command before the length check, so it
     * changes even when null is returned.
     */
    public static CommandBase convertGetDeviceConfig(CommandBase command, BasePacket basePacket){
        CommandBase realCommand = null;
        GetDeviceConfigCmd cmd;
        if(command==null) {
            //不支持
            XLog.e(TAG, "convertToGetDeviceConfig: null command.");
            return null;
        }else{
            cmd = (GetDeviceConfigCmd) command;
            cmd.setStatus(basePacket.getStatus());
            byte[] paramData = basePacket.getParamData();
            if(paramData == null || paramData.length < 1){
                XLog.e(TAG, "convertToGetDeviceConfig: no response params.");
                return null;
            }
            GetDeviceConfigResponse response = new GetDeviceConfigResponse();
            response.parsePacket(paramData);
            response.setRawData(paramData);
            cmd.setResponse(response);
        }
        realCommand = cmd;
        return realCommand;
    }

    /**
     * Only a passed-in command is completed, with status, sequence number and, for non-empty data,
     * a CommonResponse. A null command yields null.
     */
    public static CommandBase convertNotifyA2fStatus(CommandBase command, BasePacket basePacket) {
        CommandBase realCommand = null;
        if (command != null) {
            NotifyA2fStatusCmd cmd = (NotifyA2fStatusCmd) command;
            cmd.setStatus(basePacket.getStatus());
            cmd.setOpCodeSn(basePacket.getOpCodeSn());

            byte[] paramData = basePacket.getParamData();
            if(paramData != null && paramData.length > 0){
                CommonResponse response = new CommonResponse();
                response.setRawData(paramData);
                cmd.setResponse(response);
            }

            realCommand = cmd;
        }

        return realCommand;
    }

    /**
     * packet分包后转换
     * @param packetData
     * @return
     */
    public static BasePacket parsePacketData(byte[] packetData) {
        // Parses one frame body (flag, opCode, 2-byte length, params) as cut out by splitPackets.
        // Fewer than 4 bytes give null. A paramLen of 0 gives a packet with only the flag fields
        // and the opCode. The first one or two param bytes are header fields, and setParamData
        // receives only the bytes after them.
        BasePacket basePacket = null;
        if (packetData != null && packetData.length >= 4) {
            // flagBuf holds the bits of the flag byte. Entries 7 and 6 are read as the type and
            // hasResponse, the two fields that packetToBytes writes as 0x80 and 0x40.
            byte[] flagBuf = CHexConver.getBooleanArrayBig(packetData[0]);
            int opCode = CHexConver.byteToInt(packetData[1]);
            byte[] llen = new byte[2];
            System.arraycopy(packetData, 2, llen, 0, 2);
            int paramLen = CHexConver.bytesToInt(llen[0], llen[1]);
            basePacket = new BasePacket();
            int type = CHexConver.byteToInt(flagBuf[7]);
            // index is where the param data starts: 6 when two header bytes come before it, or 5
            // for a command whose opCode is not 1, which has only the sequence byte.
            int index = 6;
            int hasResponse = CHexConver.byteToInt(flagBuf[6]);
            // Only the low three bits of the flag byte hold the target app.
            int targetApp = 7 & CHexConver.byteToInt(packetData[0]);
            basePacket.setType(type);
            basePacket.setHasResponse(hasResponse);
            basePacket.setTargetApp(targetApp);
            basePacket.setOpCode(opCode);
            basePacket.setParamLen(paramLen);
            if (paramLen > 0) {
                // The declared length must fit within the bytes given, so a bad length field
                // cannot make the copy below read past the array.
                if (packetData.length < paramLen + 4) {
                    XLog.e(TAG, "-parsePacketData- param length exceeds packet length");
                    return null;
                }
                // Replies and opCode-1 packets read a byte at offset 5, so they need at least 6
                // bytes.
                if ((type == 0 || opCode == 1) && packetData.length < 6) {
                    XLog.e(TAG, "-parsePacketData- packet too short");
                    return null;
                }
                // Reply: the status is at 4, followed by the xmOpCode at 5 for opCode 1, or
                // otherwise the sequence number at 5.
                if(type == 0){
                    byte[] status = new byte[1];
                    System.arraycopy(packetData, 4, status, 0, 1);
                    basePacket.setStatus(CHexConver.byteToInt(status[0]));
                    if(opCode == 1){
                        byte[] xmOpCode = new byte[1];
                        System.arraycopy(packetData, 5, xmOpCode, 0, 1);
                        basePacket.setXmOpCode(CHexConver.byteToInt(xmOpCode[0]));

                    }else{
                        byte[] opCodeSn = new byte[1];
                        System.arraycopy(packetData, 5, opCodeSn, 0, 1);
                        basePacket.setOpCodeSn(CHexConver.byteToInt(opCodeSn[0]));
                    }
                }else{
                    // Command: the sequence number is at 4, followed by the xmOpCode at 5 only for
                    // opCode 1.
                    byte[] opCodeSn = new byte[1];
                    System.arraycopy(packetData, 4, opCodeSn, 0, 1);
                    basePacket.setOpCodeSn(CHexConver.byteToInt(opCodeSn[0]));
                    if (opCode == 1) {
                        byte[] xmOpCode = new byte[1];
                        System.arraycopy(packetData, 5, xmOpCode, 0, 1);
                        basePacket.setXmOpCode(CHexConver.byteToInt(xmOpCode[0]));
                    } else {
                        index = 5;
                    }
                    // For opCode 241, the first 5 param bytes also hold the vendor ID, the product
                    // ID and a custom opcode. They are read here but stay in the param data passed
                    // on.
                    if (opCode == 241) {
                        if (packetData.length < index + 5) {
                            XLog.e(TAG, "-parsePacketData- vendor header too short");
                            return null;
                        }
                        byte[] vendorID = new byte[2];
                        byte[] productID = new byte[2];
                        System.arraycopy(packetData, index, vendorID, 0, 2);
                        basePacket.setVendorID(CHexConver.bytesToInt(vendorID[0], vendorID[1]));
                        System.arraycopy(packetData, index + 2, productID, 0, 2);
                        basePacket.setProductID(CHexConver.bytesToInt(productID[0], productID[1]));
                        basePacket.setCustomOpCode(packetData[index + 4]);
                    }
                }
                // The header bytes after the length field (index - 4) are subtracted from
                // paramLen. Example: a command with opCode 2 and paramLen 5 has index 5 and 4 data
                // bytes, and a reply with paramLen 3 has index 6 and 1 data byte. A paramLen
                // smaller than the header count is rejected.
                int paramDataLen  =paramLen - (index-4);
                if(paramDataLen < 0 ){
                    XLog.e(TAG,"-parsePacketData- //swl fatal error");
                    return null;
                }
                byte[] paramData = new byte[paramDataLen];
                System.arraycopy(packetData, index, paramData, 0, paramDataLen);
                basePacket.setParamData(paramData);

                if (opCode == 242 && type == 0 && paramDataLen > 0){
                    XLog.i(TAG, "-parsePacketData- //swl ParamDataLen:"+ CHexConver.byte2HexStr(paramData,paramDataLen));
                }
                XLog.w(TAG, "-parsePacketData- packet type : " + basePacket.getType()+",opCode: "+Integer.toHexString(basePacket.getOpCode())+",opCodeSn : " + basePacket.getOpCodeSn());
            }
        }
        return basePacket;
    }

    /**
     * Reads length-type-value entries, laid out as in parseDeviceStatus, from a copy of the param
     * data into response. Arrays of 2 bytes or fewer are ignored. Unlike in parseTargetInfo, an
     * unknown type is skipped and parsing continues. Parsing stops at a zero length, at an entry
     * with no value, or at one that runs past the end.
     */
    public static void parseDeviceRunInfo(GetDeviceRunInfoResponse response, BasePacket basePacket) {
        if (basePacket != null) {
            byte[] paramData = basePacket.getParamData();
            if (paramData != null && paramData.length > 2) {
                int lenType = 1;
                int valueLen = 0;
                int index = 0;
                int length = paramData.length;
                byte[] data = new byte[length];
                System.arraycopy(paramData, 0, data, 0, length);
                while (index + lenType + 1 <= length) {
                    valueLen = CHexConver.byteToInt(data[index]);
                    if(valueLen <= 0 ){
                        return ;
                    }
                    int type = CHexConver.byteToInt(data[index + lenType]);
                    byte[] value = new byte[valueLen - 1];

                    if(value.length <= 0 || value.length + index + lenType + 1 > length){
                        return ;
                    }
                    System.arraycopy(data, index + lenType + 1, value, 0, valueLen - 1);
                    index += lenType + valueLen;
                    XLog.w(TAG, "-parseDeviceRunInfo-  type : " + type + ",data :" + CHexConver.byte2HexStr(value, value.length));
                    switch (type) {
                        case 0:
                            if(value.length > 0){
                                // Addresses must be exactly 6 bytes long. Any other length sets
                                // the address to null and logs an error, and this applies to both
                                // type 0 and type 1.
                                if(value.length == 6){
                                    response.setEdrAddr(CHexConver.hexDataCovetToAddress(value));
                                }else{
                                    response.setEdrAddr(null);
                                    XLog.e(TAG, "-parseDeviceRunInfo-  Invalid edr address");
                                }
                            }
                            break;
                        case 1:
                            if(value.length > 0){
                                if(value.length == 6){
                                    response.setBleAddr(CHexConver.hexDataCovetToAddress(value));
                                }else{
                                    response.setBleAddr(null);
                                    XLog.e(TAG, "-parseDeviceRunInfo-  Invalid ble address");
                                }
                            }
                            break;
                        case 2:
                            //Deprecated.
                            XLog.d(TAG,"ATTR_PROTOCOL_MTU is Deprecated. ");
                            break;
                        case 3:
                            // One-byte fields (types 3, 4, 6, 9 and 10) are set only when the
                            // value is exactly one byte. Type 7 needs exactly 4 bytes, and type 5
                            // stores the value as it is.
                            if(value.length == 1)
                                response.setEdrStatus(CHexConver.byteToInt(value[0]));
                            break;
                        case 4:
                            if(value.length == 1)
                                response.setPowerMode(CHexConver.byteToInt(value[0]));
                            break;
                        case 5:
                            response.setVendorData(value);
                            break;
                        case 6:
                            if(value.length == 1)
                                response.setTwsMaster2slave(CHexConver.byteToInt(value[0]));
                            break;
                        case 7:
                            if(value.length == 4)
                                response.setDeviceVirtualAddress(value);
                            break;
                        case 9:
                            if(value.length == 1)
                                response.setAncStatus(CHexConver.byteToInt(value[0]));
                            break;
                        case 10:
                            if(value.length == 1)
                                response.setAutoPlay(CHexConver.byteToInt(value[0]));
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
    /**
     * 解析设备信息
     */
    public static void parseTargetInfo(GetTargetInfoResponse response, BasePacket basePacket) {
        // Reads length-type-value entries (a length byte L, a type byte and L - 1 value bytes)
        // into response. Most one-byte attributes are taken only at their exact length and are
        // ignored otherwise. A zero length is logged and stops parsing; an empty value, an entry
        // running past the end, and any type above 16 also stop it.
        byte[] paramData = basePacket.getParamData();
        if (paramData != null && paramData.length > 0) {

            int lenType = 1;
            int valueLen = 0;
            int index = 0;
            int length = paramData.length;
            while (index + lenType + 1 <= length) {

                valueLen = CHexConver.byteToInt(paramData[index]);
                if(valueLen <= 0 ){
                    XLog.e(TAG, "parseTargetInfo: len:" + valueLen + ", offset:" + index + ", data:"
                            + CHexConver.byte2HexStr(paramData, paramData.length));
                    return ;
                }
                int type = CHexConver.byteToInt(paramData[index + lenType]);
                byte[] value = new byte[valueLen - 1];
                if(value.length <= 0 || value.length + index + lenType + 1 > length){
                    return ;
                }
                System.arraycopy(paramData, index + lenType + 1, value, 0, valueLen - 1);
                index += lenType + valueLen;
                XLog.w(TAG, "-parseTargetInfo- type :" + type + ",value: " + CHexConver.byte2HexStr(value, value.length));
                switch (type) {
                    case 0:
                        if (value.length > 0) {
                            // The name is decoded with new String, which uses the platform default
                            // charset.
                            response.setName(new String(value));
                        }
                        break;
                    case 1:
                        if (value.length > 0) {
                            // Each of the two version bytes is turned into a bit array whose first
                            // and last four entries form two 4-bit numbers, so the name has four
                            // parts from 0 to 15 joined with dots. The version code combines the
                            // same two bytes with bytesToInt.
                            if (value.length >= 2) {
                                byte[] hBuf = CHexConver.getBooleanArray(value[0]);
                                byte[] lBuf = CHexConver.getBooleanArray(value[1]);

                                XLog.w(TAG, "-parseTargetInfo- >> hBuf : " + CHexConver.byte2HexStr(hBuf, hBuf.length) + ", lBuf : " + CHexConver.byte2HexStr(lBuf, lBuf.length));

                                // intBuf keeps entries 0-3 at zero and receives four bits at
                                // entries 4-7, so bitsToInt yields a value from 0 to 15. Reusing
                                // the array works because each copy overwrites all of entries 4-7.
                                // Example: the bits 0,0,1,1 give 3.
                                byte[] intBuf = new byte[8];
                                System.arraycopy(hBuf, 0, intBuf, 4, 4);
                                int main_version = bitsToInt(intBuf);

                                System.arraycopy(hBuf, 4, intBuf, 4, 4);
                                int sub_version = bitsToInt(intBuf);

                                System.arraycopy(lBuf, 0, intBuf, 4, 4);
                                int revise_version = bitsToInt(intBuf);

                                System.arraycopy(lBuf, 4, intBuf, 4, 4);
                                int patch_version = bitsToInt(intBuf);

                                response.setVersionName(main_version + "." + sub_version + "." + revise_version + "." + patch_version);
                                response.setVersionCode(CHexConver.bytesToInt(value[0],value[1]));

                                XLog.w(TAG, "-parseTargetInfo- >> version : " + response.getVersionCode() + ", name : " + response.getVersionName());
                            }
                            // A 4-byte value adds a sub-version, built the same way from bytes 2
                            // and 3. A 3-byte value gives only the main version.
                            if (value.length == 4) {
                                byte[] hBuf = CHexConver.getBooleanArray(value[2]);
                                byte[] lBuf = CHexConver.getBooleanArray(value[3]);

                                XLog.w(TAG, "-parseTargetInfo- >> hBuf : " + CHexConver.byte2HexStr(hBuf, hBuf.length) + ", lBuf : " + CHexConver.byte2HexStr(lBuf, lBuf.length));

                                byte[] intBuf = new byte[8];
                                System.arraycopy(hBuf, 0, intBuf, 4, 4);
                                int main_sub_version = bitsToInt(intBuf);

                                System.arraycopy(hBuf, 4, intBuf, 4, 4);
                                int sub_sub_version = bitsToInt(intBuf);

                                System.arraycopy(lBuf, 0, intBuf, 4, 4);
                                int revise_sub_version = bitsToInt(intBuf);

                                System.arraycopy(lBuf, 4, intBuf, 4, 4);
                                int patch_sub_version = bitsToInt(intBuf);

                                response.setSubVersionName(main_sub_version + "." + sub_sub_version + "." + revise_sub_version + "." + patch_sub_version);
                                response.setSubVersionCode(CHexConver.bytesToInt(value[2], value[3]));

                                XLog.w(TAG, "-parseTargetInfo- >> subversion : " + response.getSubVersionCode() + ", subname : " + response.getSubVersionName());
                            }
                            // Lengths from 2 to 4 are accepted without a message. Longer values
                            // still set the main version but log a warning.
                            if (value.length <= 4 && value.length >= 2) {
                                // All right.
                            } else {
                                XLog.w(TAG, "-parseTargetInfo- >> wrong Data length:" + value.length);
                            }
                        }

                        break;
                    case 2:
                        if (value.length == 1) {
                            response.setQuantity(CHexConver.byteToInt(value[0]));
                        }
                        break;
                    case 3:
                        // The vendor ID and product ID are two 2-byte fields, read only when the
                        // value is exactly 4 bytes.
                        if (value.length == 4) {
                            response.setVendorID(CHexConver.bytesToInt(value[0], value[1]));
                            response.setProductID(CHexConver.bytesToInt(value[2], value[3]));
                        }
                        break;
                    // Type 4 is accepted and skipped, so parsing continues past it.
                    case 4:

                        break;
                    case 5:
                        if (value.length == 1) {
                            response.setMandatoryUpgradeFlag(CHexConver.byteToInt(value[0]));
                        }
                        break;
                    case 6:
                        if (value.length > 0) {
                            // A 2-byte uboot version is decoded like the main version. Any other
                            // length is treated as text.
                            if(value.length == 2){
                                byte[] hBuf = CHexConver.getBooleanArray(value[0]);
                                byte[] lBuf = CHexConver.getBooleanArray(value[1]);

                                byte[] intBuf = new byte[8];
                                System.arraycopy(hBuf, 0, intBuf, 4, 4);
                                int main_version = bitsToInt(intBuf);

                                System.arraycopy(hBuf, 4, intBuf, 4, 4);
                                int sub_version = bitsToInt(intBuf);

                                System.arraycopy(lBuf, 0, intBuf, 4, 4);
                                int revise_version = bitsToInt(intBuf);

                                System.arraycopy(lBuf, 4, intBuf, 4, 4);
                                int patch_version = bitsToInt(intBuf);

                                String vName = main_version + "." + sub_version + "." + revise_version + "." + patch_version;
                                response.setUbootVersionName(vName);
                                response.setUbootVersionCode(CHexConver.bytesToInt(value[0], value[1]));
                            }else{
                                String version = new String(value);
                                version = version.replace("V", "");
                                version = version.replace("v","");
                                response.setUbootVersionName(version);
                                version = version.replace(".","");
                                char[] bytes = version.toCharArray();
                                if(bytes.length == 4){
                                    int versionCode = CHexConver.bytesToInt(CHexConver.decodeHexChar(bytes[0],bytes[1]),
                                            CHexConver.decodeHexChar(bytes[2],bytes[3]));
                                    response.setUbootVersionCode(versionCode);
                                }
                            }
                            XLog.w(TAG, "-parseTargetInfo- >> uboot version : " + response.getUbootVersionCode() + ", name : " + response.getUbootVersionName());
                        }
                        break;
                    case 7:
                        // Type 7 stores each value byte as an unsigned int, one int per byte.
                        int[] paramMul = new int[value.length];
                        for (int i = 0; i < value.length; i++) {
                            paramMul[i] = CHexConver.byteToInt(value[i]);
                        }
                        response.setMulQuantity(paramMul);
                        break;
                    case 8:
                        if (value.length == 1) {
                            response.setCodecType(CHexConver.byteToInt(value[0]));
                        }
                        break;
                    case 9:
                        if (value.length == 1) {
                            response.setSupportPowerMode(CHexConver.byteToInt(value[0]));
                        }
                        break;
                    case 10:
                        if (value.length == 1) {
                            response.setSupportFunctionKey(CHexConver.byteToInt(value[0]));
                        }
                        break;
                    case 11:
                        if (value.length == 1) {
                            response.setSupportHotWord(CHexConver.byteToInt(value[0]));
                        }
                        break;
                    case 12:
                        if (value.length == 1) {
                            response.setCharsetType(CHexConver.byteToInt(value[0]));
                        }
                        break;
                    case 13:
                        if (value.length == 1) {
                            response.setColorType(CHexConver.byteToInt(value[0]));
                        }
                        break;
                    case 14:
                        if (value.length == 1) {
                            response.setSpatialAudioType(CHexConver.byteToInt(value[0]));
                        }
                        XLog.w(TAG, "-parseTargetInfo- >> ATTR_TYPE_SPATIAL_AUDIO_TYPE : " + response.getSpatialAudioType());
                        break;
                    case 15:
                        if (value.length == 1) {
                            response.setVirtualSurroundType(CHexConver.byteToInt(value[0]));
                        }
                        XLog.w(TAG, "-parseTargetInfo- >> ATTR_TYPE_VIRTUAL_SURROUND_TYPE : " + response.getVirtualSurroundType());
                        break;
                    case 16:
                        // Bulk data needs exactly 2 bytes: the supported case and the
                        // request/response packet interval. A supported case above 0 also turns on
                        // host continue-push. The log line below runs whether or not the value
                        // length matched.
                        if (value.length == 2) {
                            int supportedCase = CHexConver.byteToInt(value[0]);
                            response.setBulkDataTransmissionSupportedCase(supportedCase);
                            response.setOtaDeviceReqResponsePacketInterval(CHexConver.byteToInt(value[1]));
                            if(supportedCase > 0){
                                response.setHostBulkDataContinuePush(1);
                            }
                        }
                        XLog.w(TAG, "-parseTargetInfo- >> ATTR_TYPE_BULK_DATA_RECV supportedCase:" + response.getBulkDataTransmissionSupportedCase()

                                + ", DeviceReqResponsePacketInterval:" + response.getOtaDeviceReqResponsePacketInterval());
                        break;
                    default:
                        // An unknown type ends parsing, so entries after it are never read.
                        XLog.w(TAG, "-parseTargetInfo- >> Get Not Support ATTR type ");
                        return;
                }
            }
        } else {
            XLog.e(TAG, "parseTargetInfo: param data is empty.");
        }

    }
}
