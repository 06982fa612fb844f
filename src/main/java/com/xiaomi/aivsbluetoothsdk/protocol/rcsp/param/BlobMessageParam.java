/*
 * Encodes and decodes the parameter bytes of BLOB transfer messages, where the first byte is an
 * opcode from 1 to 11 that picks the layout of the rest. getParamData reads the fields held in
 * this object and writes them out for the current opcode, parsePacket takes the opcode from byte 0
 * and fills fields from the following bytes, and toString prints the fields that matter for that
 * opcode. The two boolean flags and the Format field pick between alternative layouts for transfer
 * start, transfer status and block status. parsePacket sets these flags and Format from the packet
 * length or content. Fields keep their values across calls, because parsePacket writes only those
 * its layout covers, so a reused object can still hold values from an earlier packet.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdk.constant.RCSP;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;
import com.xiaomi.aivsbluetoothsdk.utils.XLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * One object holds the fields of every BLOB message; which of them are read or written depends on
 * blob_opcode and, for opcodes 5, 8 and 11, on the two flags or on Format.
 */
public class BlobMessageParam extends BaseParam {
    /**
     * Log tag for the invalid-length warnings in parsePacket and the bitmap-length errors in
     * getParamData.
     */
    private static String TAG = "BlobMessageParam";

    /**
     * Two bytes on the wire, in block start and in block status.
     */
    private int Block_Number;
    /**
     * Two bytes on the wire in block start and block status; getParamData also divides Block_Size
     * by it to size the block status bitmap.
     */
    private int Chunk_Size;
    /**
     * Byte 2 of block status; only the value 2 makes getParamData append the missing-chunks bytes
     * and makes parsePacket read them.
     */
    private int Format;
    /**
     * Bytes placed from offset 7 of a format-2 block status; the setter keeps the array it is
     * given, and parsePacket builds a fresh one from each packet.
     */
    private byte[] Missing_Chunks;
    /**
     * These seven fields form the 20-byte information status body: Max_Block_Size as four bytes at
     * offset 1, Min_Block_Size as four at 5, Max_Total_chunks as two at 9, Max_Chunk_Size as two
     * at 11, Max_BLOB_Size as four at 13, Server_MTU_Size as two at 17 and Supported_Transfer_Mode
     * as one at 19.
     */
    private int Max_Block_Size;
    private int Min_Block_Size;
    private int Max_Total_chunks;
    private int Max_Chunk_Size;
    private int Max_BLOB_Size;
    private int Server_MTU_Size;
    private int Supported_Transfer_Mode;
    /**
     * One byte at offset 1 of transfer start and offset 2 of transfer status.
     */
    private int Transfer_Mode;
    /**
     * Carried as two bytes in transfer start, cancel and end, and in the realtime and resume forms
     * of transfer status.
     */
    private int BLOB_ID;
    /**
     * Four bytes in the normal transfer start and the resume transfer status; it is also the
     * numerator when getParamData works out how many blocks a BLOB has.
     */
    private int BLOB_Size;
    /**
     * Four bytes on the wire; it divides BLOB_Size for the resume bitmap and is divided by
     * Chunk_Size for the block status bitmap, so a zero here changes both sizes.
     */
    private int Block_Size;
    /**
     * Two bytes at offset 8 of transfer start, in both the normal and realtime forms.
     */
    private int Client_MTU_Size;
    /**
     * One byte at offset 3 of transfer cancel.
     */
    private int Reason;
    /**
     * Byte 1 of both transfer status and block status.
     */
    private int Status;
    /**
     * Byte 3 of transfer status in every form.
     */
    private int Transfer_Phase;
    /**
     * Two bytes at offset 14, used only by the resume form of transfer status.
     */
    private int Transfer_MTU_Size;
    /**
     * Bytes placed from offset 16 of the resume transfer status, one bit per block judging by the
     * divide by 8 that sizes them.
     */
    private byte[] Blocks_Not_Received;
    /**
     * Selects the layout in getParamData, parsePacket and toString; 0 on a default-built object,
     * which matches no case.
     */
    private int blob_opcode;
    /**
     * Opcode 1 carries blob_case_id as one byte, blob_control as two bytes at offset 2 and
     * blob_case_record_id as two bytes at offset 4.
     */
    private int blob_control;
    private int blob_case_id;
    private int blob_case_record_id;
    /**
     * In getParamData for opcode 8 this flag wins over is_blob_breakpoint_resume when both are
     * true, since its branch is tested before the resume branch.
     */
    private boolean is_blob_realtime_transfer;
    private boolean is_blob_breakpoint_resume;

    /**
     * blob_opcode stays 0 here, so getParamData returns the one-byte default until setBlobOpcode
     * or parsePacket sets an opcode.
     */
    public BlobMessageParam() {
        this.is_blob_realtime_transfer = false;
        this.is_blob_breakpoint_resume = false;
    }

    /**
     * Both flags start false, so opcodes 5 and 8 produce their normal layouts unless a setter or
     * parsePacket changes them.
     */
    public BlobMessageParam(int blob_opcode) {
        this.blob_opcode = blob_opcode;
        this.is_blob_realtime_transfer = false;
        this.is_blob_breakpoint_resume = false;
    }

    public int getBlobOpcode() {
        return blob_opcode;
    }

    /**
     * Allocates an array sized for the current opcode and fills it field by field at fixed
     * offsets; an opcode outside 1 to 11 reaches default and the result is the initial one-byte
     * array holding 0, without the opcode.
     */
    @Override
    public byte[] getParamData() {
        // Stays in use only for unmatched opcodes; every case replaces it with an array of its own
        // size.
        byte[] b = new byte[1]; // default

        // Shadows the field with the same value, and this local is what byte 0 of each case is
        // written from.
        int blob_opcode = getBlobOpcode();
        switch(blob_opcode) {
            // Six bytes: opcode, case id, then the low halves of control and record id as two
            // bytes each.
            case 1: // blob case control
                b = new byte[6];
                // In every opcode case, byte 0 of the result is the opcode.
                System.arraycopy(new byte [] {CHexConver.intToByte(blob_opcode)}, 0, b, 0, 1);
                System.arraycopy(new byte [] {CHexConver.intToByte(get_Blob_Case_Id())}, 0, b, 1, 1);
                // Each multi-byte field follows the same steps: take four bytes from
                // intToBigBytes, copy them, wrap them and set big-endian order, then read the
                // backing array back. array() returns those same bytes in the same order, because
                // order() only governs the buffer's own get and put calls. The final arraycopy
                // takes either all four bytes or, for a two-byte field, bytes 2 and 3 of them.
                byte[] Blob_Control_int = CHexConver.intToBigBytes(get_Blob_Control());
                byte[] Blob_Control_int_big = new byte[4];
                System.arraycopy(Blob_Control_int, 0, Blob_Control_int_big, 0, 4);
                ByteBuffer b_Blob_Control_int = ByteBuffer.wrap(Blob_Control_int_big);
                b_Blob_Control_int.order(ByteOrder.BIG_ENDIAN);
                byte[] bytesData_Blob_Control_int = b_Blob_Control_int.array();
                // Bytes 2 and 3 of the four-byte form fill offsets 2 and 3, so a control value
                // needing more than two bytes loses its upper part.
                System.arraycopy(bytesData_Blob_Control_int, 2, b, 2, 2);

                byte[] Blob_Case_RecordId_int = CHexConver.intToBigBytes(get_Blob_Case_RecordId());
                byte[] Blob_Case_RecordId_int_big = new byte[4];
                System.arraycopy(Blob_Case_RecordId_int, 0, Blob_Case_RecordId_int_big, 0, 4);
                ByteBuffer b_Blob_Case_RecordId_int = ByteBuffer.wrap(Blob_Case_RecordId_int_big);
                b_Blob_Case_RecordId_int.order(ByteOrder.BIG_ENDIAN);
                byte[] bytesData_Blob_Case_RecordId_int = b_Blob_Case_RecordId_int.array();
                // Record id takes offsets 4 and 5, filling the six-byte array exactly.
                System.arraycopy(bytesData_Blob_Case_RecordId_int, 2, b, 4, 2);
                break;
            // Transfer get is the opcode alone.
            case 4: // transfer get
                b = new byte[1];
                System.arraycopy(new byte[]{CHexConver.intToByte(blob_opcode)}, 0, b, 0, 1);
                break;
            case 5: // transfer start
                // The normal form is 14 bytes and ends with BLOB_Size; the realtime form stops
                // after the client MTU at 10 bytes. parsePacket tells the two apart by exactly
                // this length.
                if(!(get_blob_realtime_transfer())) {
                    //正常传输
                    b = new byte[14];
                    System.arraycopy(new byte [] {CHexConver.intToByte(blob_opcode)}, 0, b, 0, 1);
                    // Uses intToBytes rather than the Big variant and takes its first byte as the
                    // single mode byte.
                    System.arraycopy(CHexConver.intToBytes(get_Transfer_Mode()), 0, b, 1, 1);
                    byte[] BLOB_ID_int = CHexConver.intToBigBytes(get_BLOB_ID());
                    byte[] BLOB_ID_int_big = new byte[4];
                    System.arraycopy(BLOB_ID_int, 0, BLOB_ID_int_big, 0, 4);
                    ByteBuffer b_BLOB_ID_int = ByteBuffer.wrap(BLOB_ID_int_big);
                    b_BLOB_ID_int.order(ByteOrder.BIG_ENDIAN);//转换为大端排序
                    byte[] bytesData_BLOB_ID_int = b_BLOB_ID_int.array();
                    // BLOB_ID goes to offsets 2 and 3 as two bytes.
                    System.arraycopy(bytesData_BLOB_ID_int, 2, b, 2, 2);

                    byte[] Block_Size_int = CHexConver.intToBigBytes(get_Block_Size());
                    byte[] Block_Size_int_big = new byte[4];
                    System.arraycopy(Block_Size_int, 0, Block_Size_int_big, 0, 4);
                    ByteBuffer b_Block_Size_int = ByteBuffer.wrap(Block_Size_int_big);
                    b_Block_Size_int.order(ByteOrder.BIG_ENDIAN);
                    byte[] bytesData_Block_Size_int = b_Block_Size_int.array();
                    // Block_Size keeps all four bytes, offsets 4 to 7.
                    System.arraycopy(bytesData_Block_Size_int, 0, b, 4, 4);

                    byte[] Client_MTU_Size_int = CHexConver.intToBigBytes(get_Client_MTU_Size());
                    byte[] Client_MTU_Size_int_big = new byte[4];
                    System.arraycopy(Client_MTU_Size_int, 0, Client_MTU_Size_int_big, 0, 4);
                    ByteBuffer b_Client_MTU_Size_int = ByteBuffer.wrap(Client_MTU_Size_int_big);
                    b_Client_MTU_Size_int.order(ByteOrder.BIG_ENDIAN);
                    byte[] bytesData_Client_MTU_Size_int = b_Client_MTU_Size_int.array();
                    // Client MTU takes offsets 8 and 9 as two bytes.
                    System.arraycopy(bytesData_Client_MTU_Size_int, 2, b, 8, 2);

                    byte[] BLOB_Size_int = CHexConver.intToBigBytes(get_BLOB_Size());
                    byte[] BLOB_Size_int_big = new byte[4];
                    System.arraycopy(BLOB_Size_int, 0, BLOB_Size_int_big, 0, 4);
                    ByteBuffer b_BLOB_Size_int = ByteBuffer.wrap(BLOB_Size_int_big);
                    b_BLOB_Size_int.order(ByteOrder.BIG_ENDIAN);
                    byte[] bytesData_BLOB_Size_int = b_BLOB_Size_int.array();
                    // BLOB_Size fills offsets 10 to 13, giving 1 + 1 + 2 + 4 + 2 + 4 = 14 bytes.
                    System.arraycopy(bytesData_BLOB_Size_int, 0, b, 10, 4);
                }
                else {
                    //实时传输
                    b = new byte[10];
                    // Same first ten bytes and offsets as the normal form, only without BLOB_Size.
                    System.arraycopy(new byte [] {CHexConver.intToByte(blob_opcode)}, 0, b, 0, 1);
                    System.arraycopy(CHexConver.intToBytes(get_Transfer_Mode()), 0, b, 1, 1);
                    byte[] BLOB_ID_int = CHexConver.intToBigBytes(get_BLOB_ID());
                    byte[] BLOB_ID_int_big = new byte[4];
                    System.arraycopy(BLOB_ID_int, 0, BLOB_ID_int_big, 0, 4);
                    ByteBuffer b_BLOB_ID_int = ByteBuffer.wrap(BLOB_ID_int_big);
                    b_BLOB_ID_int.order(ByteOrder.BIG_ENDIAN);
                    byte[] bytesData_BLOB_ID_int = b_BLOB_ID_int.array();
                    System.arraycopy(bytesData_BLOB_ID_int, 2, b, 2, 2);

                    byte[] Block_Size_int = CHexConver.intToBigBytes(get_Block_Size());
                    byte[] Block_Size_int_big = new byte[4];
                    System.arraycopy(Block_Size_int, 0, Block_Size_int_big, 0, 4);
                    ByteBuffer b_Block_Size_int = ByteBuffer.wrap(Block_Size_int_big);
                    b_Block_Size_int.order(ByteOrder.BIG_ENDIAN);
                    byte[] bytesData_Block_Size_int = b_Block_Size_int.array();
                    System.arraycopy(bytesData_Block_Size_int, 0, b, 4, 4);

                    byte[] Client_MTU_Size_int = CHexConver.intToBigBytes(get_Client_MTU_Size());
                    byte[] Client_MTU_Size_int_big = new byte[4];
                    System.arraycopy(Client_MTU_Size_int, 0, Client_MTU_Size_int_big, 0, 4);
                    ByteBuffer b_Client_MTU_Size_int = ByteBuffer.wrap(Client_MTU_Size_int_big);
                    b_Client_MTU_Size_int.order(ByteOrder.BIG_ENDIAN);
                    byte[] bytesData_Client_MTU_Size_int = b_Client_MTU_Size_int.array();
                    System.arraycopy(bytesData_Client_MTU_Size_int, 2, b, 8, 2);
                }
                break;
            // Four bytes: opcode, BLOB_ID at offsets 1 and 2, then the reason byte.
            case 6: // transfer cancel
                b = new byte[4];
                System.arraycopy(new byte [] {CHexConver.intToByte(blob_opcode)}, 0, b, 0, 1);
                byte[] BLOB_ID_int = CHexConver.intToBigBytes(get_BLOB_ID()); // 高低位转换
                byte[] BLOB_ID_int_big = new byte[4];
                System.arraycopy(BLOB_ID_int, 0, BLOB_ID_int_big, 0, 4);
                ByteBuffer b_BLOB_ID_int = ByteBuffer.wrap(BLOB_ID_int_big);
                b_BLOB_ID_int.order(ByteOrder.BIG_ENDIAN);//转换为大端排序
                byte[] bytesData_BLOB_ID_int = b_BLOB_ID_int.array();
                System.arraycopy(bytesData_BLOB_ID_int, 2, b, 1, 2);
                // Reason closes the message at offset 3.
                System.arraycopy(new byte [] {CHexConver.intToByte(get_Reason())}, 0 , b, 3, 1);
                break;
            // Three bytes: opcode and BLOB_ID at offsets 1 and 2.
            case 7: // transfer end
                b = new byte[3];
                System.arraycopy(new byte [] {CHexConver.intToByte(blob_opcode)}, 0, b, 0, 1);
                byte[] BLOB_ID_int2 = CHexConver.intToBigBytes(get_BLOB_ID());
                byte[] BLOB_ID_int2_big = new byte[4];
                System.arraycopy(BLOB_ID_int2, 0, BLOB_ID_int2_big, 0, 4);
                ByteBuffer b_BLOB_ID_int2 = ByteBuffer.wrap(BLOB_ID_int2_big);
                b_BLOB_ID_int2.order(ByteOrder.BIG_ENDIAN);
                byte[] bytesData_BLOB_ID_int2 = b_BLOB_ID_int2.array();
                System.arraycopy(bytesData_BLOB_ID_int2, 2, b, 1, 2);
                break;
            case 8: // transfer status
                // Three forms share the first four bytes (opcode, status, mode, phase). Both flags
                // false gives those four bytes alone. Realtime true gives six bytes whatever the
                // resume flag is. Resume alone gives a sized header plus the bitmap.
                if(!get_blob_realtime_transfer() && !get_blob_breakpoint_resume()){
                    //正常传输
                    b = new byte[4];
                    System.arraycopy(new byte [] {CHexConver.intToByte(blob_opcode)}, 0, b, 0, 1);
                    System.arraycopy(new byte [] {CHexConver.intToByte(get_Status())}, 0 , b, 1, 1);
                    System.arraycopy(new byte [] {CHexConver.intToByte(get_Transfer_Mode())}, 0 , b, 2, 1);
                    System.arraycopy(new byte [] {CHexConver.intToByte(get_Transfer_Phase())}, 0 , b, 3, 1);
                }
                else if(get_blob_realtime_transfer()) {
                    //实时传输
                    b = new byte[6];
                    System.arraycopy(new byte [] {CHexConver.intToByte(blob_opcode)}, 0, b, 0, 1);
                    System.arraycopy(new byte [] {CHexConver.intToByte(get_Status())}, 0 , b, 1, 1);
                    System.arraycopy(new byte [] {CHexConver.intToByte(get_Transfer_Mode())}, 0 , b, 2, 1);
                    System.arraycopy(new byte [] {CHexConver.intToByte(get_Transfer_Phase())}, 0 , b, 3, 1);
                    byte[] BLOB_ID_int3 = CHexConver.intToBigBytes(get_BLOB_ID());
                    byte[] BLOB_ID_int3_big = new byte[4];
                    System.arraycopy(BLOB_ID_int3, 0, BLOB_ID_int3_big, 0, 4);
                    ByteBuffer b_BLOB_ID_int3 = ByteBuffer.wrap(BLOB_ID_int3_big);
                    b_BLOB_ID_int3.order(ByteOrder.BIG_ENDIAN);
                    byte[] bytesData_BLOB_ID_int3 = b_BLOB_ID_int3.array();
                    // The realtime form adds only BLOB_ID at offsets 4 and 5.
                    System.arraycopy(bytesData_BLOB_ID_int3, 2, b, 4, 2);
                } else if(get_blob_breakpoint_resume()) {
                    //断点续传
                    byte[] Blocks_Not_Received_data = get_Blocks_Not_Received() ;
                    // Rounds up so a partial last block counts: BLOB_Size 10000 and Block_Size
                    // 1024 give ceil(9.77) = 10 blocks. With Block_Size 0 and a nonzero BLOB_Size
                    // the quotient is infinite and the cast yields Integer.MAX_VALUE; with both 0
                    // it is NaN and the cast yields 0.
                    int Block_Count = (int) Math.ceil((double)get_BLOB_Size()/get_Block_Size());         // 一个 blob 分成多少片处理
                    // One bit per block rounded up to whole bytes: 10 blocks give ceil(1.25) = 2
                    // bytes.
                    int Chunk_Count = (int) Math.ceil((double)Block_Count/8.0);                          // 记录一个 blob 分成的多少片处理的字节数

                    // A 16-byte header then the bitmap: with the example above the array is 18
                    // bytes.
                    b = new byte[Chunk_Count + 16];
                    System.arraycopy(new byte [] {CHexConver.intToByte(blob_opcode)}, 0, b, 0, 1);
                    System.arraycopy(new byte [] {CHexConver.intToByte(get_Status())}, 0 , b, 1, 1);
                    System.arraycopy(new byte [] {CHexConver.intToByte(get_Transfer_Mode())}, 0 , b, 2, 1);
                    System.arraycopy(new byte [] {CHexConver.intToByte(get_Transfer_Phase())}, 0 , b, 3, 1);
                    byte[] BLOB_ID_int3 = CHexConver.intToBigBytes(get_BLOB_ID());
                    byte[] BLOB_ID_int3_big = new byte[4];
                    System.arraycopy(BLOB_ID_int3, 0, BLOB_ID_int3_big, 0, 4);
                    ByteBuffer b_BLOB_ID_int3 = ByteBuffer.wrap(BLOB_ID_int3_big);
                    b_BLOB_ID_int3.order(ByteOrder.BIG_ENDIAN);
                    byte[] bytesData_BLOB_ID_int3 = b_BLOB_ID_int3.array();
                    System.arraycopy(bytesData_BLOB_ID_int3, 2, b, 4, 2);

                    byte[] BLOB_Size_int = CHexConver.intToBigBytes(get_BLOB_Size());
                    byte[] BLOB_Size_int_big = new byte[4];
                    System.arraycopy(BLOB_Size_int, 0, BLOB_Size_int_big, 0, 4);
                    ByteBuffer b_BLOB_Size_int = ByteBuffer.wrap(BLOB_Size_int_big);
                    b_BLOB_Size_int.order(ByteOrder.BIG_ENDIAN);
                    byte[] bytesData_BLOB_Size_int = b_BLOB_Size_int.array();
                    // BLOB_Size fills offsets 6 to 9.
                    System.arraycopy(bytesData_BLOB_Size_int,0, b,6,4);

                    byte[] Block_Size_int = CHexConver.intToBigBytes(get_Block_Size());
                    byte[] Block_Size_int_big = new byte[4];
                    System.arraycopy(Block_Size_int, 0, Block_Size_int_big, 0, 4);
                    ByteBuffer b_Block_Size_int = ByteBuffer.wrap(Block_Size_int_big);
                    b_Block_Size_int.order(ByteOrder.BIG_ENDIAN);
                    byte[] bytesData_Block_Size_int = b_Block_Size_int.array();
                    // Block_Size fills offsets 10 to 13.
                    System.arraycopy(bytesData_Block_Size_int,0, b,10,4);

                    byte[] Transfer_MTU_Size_int = CHexConver.intToBigBytes(get_Transfer_MTU_Size());
                    byte[] Transfer_MTU_Size_int_big = new byte[4];
                    System.arraycopy(Transfer_MTU_Size_int, 0, Transfer_MTU_Size_int_big, 0, 4);
                    ByteBuffer b_Transfer_MTU_Size_int = ByteBuffer.wrap(Transfer_MTU_Size_int_big);
                    b_Transfer_MTU_Size_int.order(ByteOrder.BIG_ENDIAN);
                    byte[] bytesData_Transfer_MTU_Size_int = b_Transfer_MTU_Size_int.array();
                    // The transfer MTU takes offsets 14 and 15 as two bytes, closing the header.
                    System.arraycopy(bytesData_Transfer_MTU_Size_int,2, b,14,2);

                    // A null bitmap counts as length 0.
                    int Blocks_Not_Received_length = 0;
                    if(Blocks_Not_Received_data!=null)
                        Blocks_Not_Received_length = Blocks_Not_Received_data.length;
                    // A mismatch is only logged; encoding continues with whatever bitmap is held.
                    if(Blocks_Not_Received_length != Chunk_Count) {
                        XLog.e(TAG,"【*****】getParamData Blocks_Not_Received data not match!");
                    }
                    // A null Blocks_Not_Received is wrapped as an empty array, so nothing is copied.
                    ByteBuffer b_Blocks_Not_Received_data_int = ByteBuffer.wrap(Blocks_Not_Received_data!=null?Blocks_Not_Received_data:new byte[0]);
                    b_Blocks_Not_Received_data_int.order(ByteOrder.BIG_ENDIAN);
                    byte[] bytesData_Blocks_Not_Received_data_int = b_Blocks_Not_Received_data_int.array();
                    // A bitmap shorter than Chunk_Count is copied and the remaining bytes stay 0.
                    // A longer one is not copied at all, leaving the whole tail 0, which also
                    // keeps the copy inside the array.
                    if(Chunk_Count >= Blocks_Not_Received_length) {
                        System.arraycopy(bytesData_Blocks_Not_Received_data_int, 0, b, 16, Blocks_Not_Received_length);
                    }
                }
                break;
            // Information get is the opcode alone.
            case 2: // information get
                b = new byte[1];
                System.arraycopy(new byte [] {CHexConver.intToByte(blob_opcode)}, 0, b, 0, 1);
                break;
            // Twenty bytes laid out as described on Max_Block_Size above.
            case 3: // information status
                b = new byte[20];
                System.arraycopy(new byte [] {CHexConver.intToByte(blob_opcode)}, 0, b, 0, 1);
                byte[] Max_Block_Size_int = CHexConver.intToBigBytes(get_Max_Block_Size());
                byte[] Max_Block_Size_int_big = new byte[4];
                System.arraycopy(Max_Block_Size_int, 0, Max_Block_Size_int_big, 0, 4);
                ByteBuffer b_Max_Block_Size_int = ByteBuffer.wrap(Max_Block_Size_int_big);
                b_Max_Block_Size_int.order(ByteOrder.BIG_ENDIAN);
                byte[] bytesData_Max_Block_Size_int = b_Max_Block_Size_int.array();
                // Max_Block_Size keeps all four bytes at offsets 1 to 4.
                System.arraycopy(bytesData_Max_Block_Size_int, 0, b, 1, 4);

                byte[] Min_Block_Size_int = CHexConver.intToBigBytes(get_Min_Block_Size());
                byte[] Min_Block_Size_int_big = new byte[4];
                System.arraycopy(Min_Block_Size_int, 0, Min_Block_Size_int_big, 0, 4);
                ByteBuffer b_Min_Block_Size_int = ByteBuffer.wrap(Min_Block_Size_int_big);
                b_Min_Block_Size_int.order(ByteOrder.BIG_ENDIAN);
                byte[] bytesData_Min_Block_Size_int = b_Min_Block_Size_int.array();
                // Min_Block_Size fills offsets 5 to 8.
                System.arraycopy(bytesData_Min_Block_Size_int, 0, b, 5, 4);

                byte[] Max_Total_chunks_int = CHexConver.intToBigBytes(get_Max_Total_chunks());
                byte[] Max_Total_chunks_int_big = new byte[4];
                System.arraycopy(Max_Total_chunks_int, 0, Max_Total_chunks_int_big, 0, 4);
                ByteBuffer b_Max_Total_chunks_int = ByteBuffer.wrap(Max_Total_chunks_int_big);
                b_Max_Total_chunks_int.order(ByteOrder.BIG_ENDIAN);
                byte[] bytesData_Max_Total_chunks_int = b_Max_Total_chunks_int.array();
                // Max_Total_chunks is cut to its last two bytes at offsets 9 and 10.
                System.arraycopy(bytesData_Max_Total_chunks_int, 2, b, 9, 2);

                byte[] Max_Chunk_Size_int = CHexConver.intToBigBytes(get_Max_Chunk_Size());
                byte[] Max_Chunk_Size_int_big = new byte[4];
                System.arraycopy(Max_Chunk_Size_int, 0, Max_Chunk_Size_int_big, 0, 4);
                ByteBuffer b_Max_Chunk_Size_int = ByteBuffer.wrap(Max_Chunk_Size_int_big);
                b_Max_Chunk_Size_int.order(ByteOrder.BIG_ENDIAN);
                byte[] bytesData_Max_Chunk_Size_int = b_Max_Chunk_Size_int.array();
                // Max_Chunk_Size is cut to two bytes at offsets 11 and 12.
                System.arraycopy(bytesData_Max_Chunk_Size_int, 2, b, 11, 2);

                byte[] Max_BLOB_Size_int = CHexConver.intToBigBytes(get_Max_BLOB_Size());
                byte[] Max_BLOB_Size_int_big = new byte[4];
                System.arraycopy(Max_BLOB_Size_int, 0, Max_BLOB_Size_int_big, 0, 4);
                ByteBuffer b_Max_BLOB_Size_int = ByteBuffer.wrap(Max_BLOB_Size_int_big);
                b_Max_BLOB_Size_int.order(ByteOrder.BIG_ENDIAN);
                byte[] bytesData_Max_BLOB_Size_int = b_Max_BLOB_Size_int.array();
                // Max_BLOB_Size keeps four bytes at offsets 13 to 16.
                System.arraycopy(bytesData_Max_BLOB_Size_int, 0, b, 13, 4);

                byte[] Server_MTU_Size_int = CHexConver.intToBigBytes(get_Server_MTU_Size());
                byte[] Server_MTU_Size_int_big = new byte[4];
                System.arraycopy(Server_MTU_Size_int, 0, Server_MTU_Size_int_big, 0, 4);
                ByteBuffer b_Server_MTU_Size_int = ByteBuffer.wrap(Server_MTU_Size_int_big);
                b_Server_MTU_Size_int.order(ByteOrder.BIG_ENDIAN);
                byte[] bytesData_Server_MTU_Size_int = b_Server_MTU_Size_int.array();
                // Server MTU takes two bytes at offsets 17 and 18.
                System.arraycopy(bytesData_Server_MTU_Size_int, 2, b, 17, 2);

                // As in transfer start, the mode byte is the first byte from intToBytes, at the
                // last offset 19.
                System.arraycopy(CHexConver.intToBytes(get_Supported_Transfer_Mode()), 0, b, 19, 1);
                break;
            // Five bytes: opcode, block number at offsets 1 and 2, chunk size at 3 and 4.
            case 10: // block start
                b = new byte[5];
                System.arraycopy(new byte [] {CHexConver.intToByte(blob_opcode)}, 0, b, 0, 1);
                byte[] Block_Number_int = CHexConver.intToBigBytes(get_Block_Number()); // 高低位转换
                byte[] Block_Number_int_big = new byte[4];
                System.arraycopy(Block_Number_int, 0, Block_Number_int_big, 0, 4);
                ByteBuffer b_Block_Number_int = ByteBuffer.wrap(Block_Number_int_big);
                b_Block_Number_int.order(ByteOrder.BIG_ENDIAN);//转换为大端排序
                byte[] bytesData_Block_Number_int = b_Block_Number_int.array();
                // Block number takes the last two of its four bytes.
                System.arraycopy(bytesData_Block_Number_int, 2, b, 1, 2);

                byte[] Chunk_Size_int = CHexConver.intToBigBytes(get_Chunk_Size());
                byte[] Chunk_Size_int_big = new byte[4];
                System.arraycopy(Chunk_Size_int, 0, Chunk_Size_int_big, 0, 4);
                ByteBuffer b_Chunk_Size_int = ByteBuffer.wrap(Chunk_Size_int_big);
                b_Chunk_Size_int.order(ByteOrder.BIG_ENDIAN);//转换为大端排序
                byte[] bytesData_Chunk_Size_int = b_Chunk_Size_int.array();
                // Chunk size takes offsets 3 and 4 as two bytes, completing the five.
                System.arraycopy(bytesData_Chunk_Size_int, 2, b, 3, 2);
                break;
            // Block get is the opcode alone.
            case 9: // block get
                b = new byte[1];
                System.arraycopy(new byte [] {CHexConver.intToByte(blob_opcode)}, 0, b, 0, 1);
                break;
            // Block status: a seven-byte header, plus the missing-chunks bitmap when Format is 2.
            case 11: // block status
                // Read before sizing so its length can be compared with Chunk_Count.
                byte[] Missing_Chunks_data = get_Missing_Chunks() ;
                // Chunks per block rounded up, then bits to bytes rounded up: Block_Size 1000 and
                // Chunk_Size 100 give 10 chunks and ceil(1.25) = 2 bytes. This is computed for
                // every format, though only format 2 uses it.
                int Chunk_Count = (int) Math.ceil((int) Math.ceil((double)get_Block_Size()/get_Chunk_Size())/8.0);
                // format 2 carries the missing chunks bitmap
                if(get_Format() == 2)
                    b = new byte[Chunk_Count + 7];
                else
                    b = new byte[7];
                // Header: opcode, status, format, then block number at offsets 3 and 4 and chunk
                // size at 5 and 6.
                System.arraycopy(new byte [] {CHexConver.intToByte(blob_opcode)}, 0, b, 0, 1);
                System.arraycopy(new byte [] {CHexConver.intToByte(get_Status())}, 0 , b, 1, 1);
                System.arraycopy(new byte [] {CHexConver.intToByte(get_Format())}, 0 , b, 2, 1);
                byte[] Block_Numbe_inte = CHexConver.intToBigBytes(get_Block_Number()); // 高低位转换
                byte[] Block_Number_int_big2 = new byte[4];
                System.arraycopy(Block_Numbe_inte, 0, Block_Number_int_big2, 0, 4);
                ByteBuffer b_Block_Number_int2 = ByteBuffer.wrap(Block_Number_int_big2);
                b_Block_Number_int2.order(ByteOrder.BIG_ENDIAN);//转换为大端排序
                byte[] bytesData_Block_Number_int2 = b_Block_Number_int2.array();
                // Block number uses the last two of its four bytes.
                System.arraycopy(bytesData_Block_Number_int2, 2, b, 3, 2);

                byte[] Chunk_Size_inte = CHexConver.intToBigBytes(get_Chunk_Size());
                byte[] Chunk_Size_int_big2 = new byte[4];
                System.arraycopy(Chunk_Size_inte, 0, Chunk_Size_int_big2, 0, 4);
                ByteBuffer b_Chunk_Size_int2 = ByteBuffer.wrap(Chunk_Size_int_big2);
                b_Chunk_Size_int2.order(ByteOrder.BIG_ENDIAN);//转换为大端排序
                byte[] bytesData_Chunk_Size_int2 = b_Chunk_Size_int2.array();
                // Chunk size fills offsets 5 and 6, the end of the seven-byte header.
                System.arraycopy(bytesData_Chunk_Size_int2, 2, b, 5, 2);

                // Only format 2 reserved room for the bitmap, so the copy must stay inside this
                // test.
                if(get_Format() == 2) {
                    int Missing_Chunks_data_length = 0;
                    if(Missing_Chunks_data!=null)
                        Missing_Chunks_data_length = Missing_Chunks_data.length;
                    // Same rule as the resume transfer status: a length mismatch is logged and
                    // encoding still goes on.
                    if(Missing_Chunks_data_length != Chunk_Count) {
                        XLog.e(TAG,"【*****】getParamData Missing_Chunks data not match!");
                    }
                    // A null Missing_Chunks is wrapped as an empty array, so nothing is copied.
                    ByteBuffer b_Missing_Chunks_data_int = ByteBuffer.wrap(Missing_Chunks_data!=null?Missing_Chunks_data:new byte[0]);
                    b_Missing_Chunks_data_int.order(ByteOrder.BIG_ENDIAN);
                    byte[] bytesData_Missing_Chunks_data_int = b_Missing_Chunks_data_int.array();
                    // Copies a shorter bitmap and leaves the rest 0; a longer one is skipped so
                    // the copy cannot run past the array.
                    if(Chunk_Count >= Missing_Chunks_data_length) {
                        System.arraycopy(bytesData_Missing_Chunks_data_int, 0, b, 7, Missing_Chunks_data_length);
                    }
                }
                break;
            // Unknown opcodes, including the 0 of a default-built object, keep the one-byte zero
            // array.
            default:
                break;
        }
        // The caller gets a new array on each call, built from the fields as they stand at that
        // moment.
        return b;
    }

    public int get_BLOB_ID() {
        return BLOB_ID;
    }

    public int get_BLOB_Size() {
        return BLOB_Size;
    }

    public int get_Blob_Case_Id() {
        return blob_case_id;
    }

    public int get_Blob_Case_RecordId() {
        return blob_case_record_id;
    }

    public int get_Blob_Control() {
        return blob_control;
    }

    public int get_Block_Number() {
        return Block_Number;
    }

    public int get_Block_Size() {
        return Block_Size;
    }

    /**
     * Returns the stored array itself, so changes through it reach this object and the next
     * getParamData.
     */
    public byte[] get_Blocks_Not_Received() {
        return Blocks_Not_Received;
    }

    public int get_Chunk_Size() {
        return Chunk_Size;
    }

    public int get_Client_MTU_Size() {
        return Client_MTU_Size;
    }

    public int get_Format() {
        return Format;
    }

    public int get_Max_BLOB_Size() {
        return Max_BLOB_Size;
    }

    public int get_Max_Block_Size() {
        return Max_Block_Size;
    }

    public int get_Max_Chunk_Size() {
        return Max_Chunk_Size;
    }

    public int get_Max_Total_chunks() {
        return Max_Total_chunks;
    }

    public int get_Min_Block_Size() {
        return Min_Block_Size;
    }

    /**
     * Returns the stored array itself, as held in the field.
     */
    public byte[] get_Missing_Chunks() {
        return Missing_Chunks;
    }

    public int get_Reason() {
        return Reason;
    }

    public int get_Server_MTU_Size() {
        return Server_MTU_Size;
    }

    public int get_Status() {
        return Status;
    }

    public int get_Supported_Transfer_Mode() {
        return Supported_Transfer_Mode;
    }

    public int get_Transfer_MTU_Size() {
        return Transfer_MTU_Size;
    }

    public int get_Transfer_Mode() {
        return Transfer_Mode;
    }

    public int get_Transfer_Phase() {
        return Transfer_Phase;
    }

    /**
     * Read by getParamData for opcode 8 only, and only when the realtime flag is false.
     */
    public boolean get_blob_breakpoint_resume() {
        return is_blob_breakpoint_resume;
    }

    /**
     * Read by getParamData for opcodes 5 and 8.
     */
    public boolean get_blob_realtime_transfer() {
        return is_blob_realtime_transfer;
    }


    /**
     * Sets the opcode from byte 0, then fills only the fields its layout defines. Bad lengths are
     * logged and mostly leave the other fields as they were. No field is cleared first, so values
     * from an earlier packet survive unless overwritten.
     */
    @Override
    public void parsePacket(byte[] datas) {
        byte[] Block_Size_data;
        byte[] BLOB_Size_data;
        byte[] Max_Block_Size_data;
        byte[] Min_Block_Size_data;
        byte[] Max_BLOB_Size_data;
        byte[] Blocks_Not_Received_data;
        byte[] Missing_Chunks_data;

        // A null or empty packet changes nothing, not even the opcode.
        if (datas == null || datas.length < 1) {
            return;
        }

        // The opcode is stored before any length check, so a packet of wrong length still switches
        // the layout that getParamData and toString use.
        int op = CHexConver.byteToInt(datas[0]);
        setBlobOpcode(op);

        switch (op) {
            case 1: // blob case control
                // At least six bytes are needed; any extra bytes are ignored.
                if (datas.length >= 6) {
                    set_Blob_Case_Id(CHexConver.byteToInt(datas[1]));
                    // Each two-byte field is built by bytesToInt from two adjacent bytes in wire
                    // order.
                    set_Blob_Control(CHexConver.bytesToInt(datas[2], datas[3]));
                    set_Blob_Case_RecordId(CHexConver.bytesToInt(datas[4], datas[5]));
                } else {
                    XLog.w(TAG,"【*****】parsePacket BLOB_OPCODE_CASE_CONTROL data length invalid!");
                }
                break;
            case 4: // transfer get
                // Opcode-only messages have nothing to read; extra bytes are only warned about.
                if(datas.length > 1) {
                    XLog.w(TAG, "【*****】parsePacket BLOB_OPCODE_TRANSFER_GET data length invalid!");
                }
                break;
            case 5: // transfer start
                // Both transfer start forms share these first ten bytes, so the prefix is read
                // before the length decides the form.
                if (datas.length >= 10) {
                    set_Transfer_Mode(CHexConver.byteToInt(datas[1]));
                    set_BLOB_ID(CHexConver.bytesToInt(datas[2], datas[3]));
                    Block_Size_data = new byte[4];
                    // Block_Size comes from bytes 4 to 7.
                    System.arraycopy(datas, 4, Block_Size_data, 0, 4);
                    ByteBuffer b_Block_Size_data = ByteBuffer.wrap(Block_Size_data);
                    b_Block_Size_data.order(ByteOrder.BIG_ENDIAN);
                    set_Block_Size(CHexConver.bytesToInt(b_Block_Size_data.array()));
                    set_Client_MTU_Size(CHexConver.bytesToInt(datas[8], datas[9]));
                }
                // Exactly 10 bytes marks realtime; 14 adds BLOB_Size. Only the 10-byte form
                // touches the realtime flag, so a 14-byte packet leaves it as it was, false for a
                // freshly built object.
                if(datas.length == 10){
                    set_blob_realtime_transfer(true);
                } else if(datas.length == 14) {
                    BLOB_Size_data = new byte[4];
                    System.arraycopy(datas, 10, BLOB_Size_data, 0, 4);
                    ByteBuffer b_BLOB_Size_data = ByteBuffer.wrap(BLOB_Size_data);
                    b_BLOB_Size_data.order(ByteOrder.BIG_ENDIAN);
                    set_BLOB_Size(CHexConver.bytesToInt(b_BLOB_Size_data.array()));
                } else {
                    XLog.e(TAG,"【*****】parsePacket BLOB_OPCODE_TRANSFER_START data length invalid!");
                    return;
                }
                break;
            case 6: // transfer cancel
                // Exactly four bytes: BLOB_ID from bytes 1 and 2, reason from byte 3.
                if (datas.length == 4) {
                    set_BLOB_ID(CHexConver.bytesToInt(datas[1], datas[2]));
                    set_Reason(CHexConver.byteToInt(datas[3]));
                } else {
                    XLog.w(TAG,"【*****】parsePacket BLOB_OPCODE_TRANSFER_CANCEL data length invalid!");
                    break;
                }
                break;
            case 7: // transfer end
                // Exactly three bytes: BLOB_ID from bytes 1 and 2.
                if (datas.length == 3) {
                    set_BLOB_ID(CHexConver.bytesToInt(datas[1], datas[2]));
                } else {
                    XLog.w(TAG,"【*****】parsePacket BLOB_OPCODE_TRANSFER_END data length invalid!");
                    break;
                }
                break;
            case 8: // transfer status
                // Every form with four or more bytes clears both flags, so the length checks below
                // alone decide the form. Shorter packets leave both flags and the fields
                // untouched.
                if (datas.length >= 4) {
                    set_Status(CHexConver.byteToInt(datas[1]));
                    set_Transfer_Mode(CHexConver.byteToInt(datas[2]));
                    set_Transfer_Phase(CHexConver.byteToInt(datas[3]));
                    set_blob_realtime_transfer(false);
                    set_blob_breakpoint_resume(false);
                }
                // Exactly six bytes is the realtime form with BLOB_ID at offsets 4 and 5; five
                // bytes gets only the common fields.
                if(datas.length == 6) {
                    set_BLOB_ID(CHexConver.bytesToInt(datas[4], datas[5]));
                    set_blob_realtime_transfer(true);
                } else if(datas.length > 6) {
                    set_blob_breakpoint_resume(true);
                    // The 16-byte resume header: BLOB_ID at 4 and 5, BLOB_Size at 6 to 9,
                    // Block_Size at 10 to 13, MTU at 14 and 15.
                    if (datas.length >= 16) {
                        set_BLOB_ID(CHexConver.bytesToInt(datas[4], datas[5]));
                        BLOB_Size_data = new byte[4];
                        System.arraycopy(datas, 6, BLOB_Size_data, 0, 4);
                        ByteBuffer b_BLOB_Size_data = ByteBuffer.wrap(BLOB_Size_data);
                        b_BLOB_Size_data.order(ByteOrder.BIG_ENDIAN);
                        set_BLOB_Size(CHexConver.bytesToInt(b_BLOB_Size_data.array()));

                        Block_Size_data = new byte[4];
                        System.arraycopy(datas, 10, Block_Size_data, 0, 4);
                        ByteBuffer b_Block_Size_data = ByteBuffer.wrap(Block_Size_data);
                        b_Block_Size_data.order(ByteOrder.BIG_ENDIAN);
                        set_Block_Size(CHexConver.bytesToInt(b_Block_Size_data.array()));

                        set_Transfer_MTU_Size(CHexConver.bytesToInt(datas[14], datas[15]));
                    }
                    // Every byte after the header becomes the not-received bitmap, with no check
                    // against BLOB_Size or Block_Size. A packet of exactly 16 bytes keeps the
                    // previous bitmap.
                    if(datas.length > 16) {
                        Blocks_Not_Received_data = new byte[datas.length-16];
                        System.arraycopy(datas, 16, Blocks_Not_Received_data, 0, datas.length-16);
                        ByteBuffer b_Blocks_Not_Received_data = ByteBuffer.wrap(Blocks_Not_Received_data);
                        b_Blocks_Not_Received_data.order(ByteOrder.BIG_ENDIAN);
                        set_Blocks_Not_Received(b_Blocks_Not_Received_data.array());
                    }
                }
                break;
            case 2: // information get
                // Opcode-only message; a longer packet is warned about and otherwise ignored.
                if(datas.length > 1) {
                    XLog.w(TAG, "【*****】parsePacket BLOB_OPCODE_INFORMATION_GET data length invalid!");
                    break;
                }
                break;
            case 3: // information status
                // The 20-byte body is read only when complete; extra bytes are ignored.
                if (datas.length >= 20) {
                    Max_Block_Size_data = new byte[4];
                    System.arraycopy(datas, 1, Max_Block_Size_data, 0, 4);
                    ByteBuffer b_Max_Block_Size_data = ByteBuffer.wrap(Max_Block_Size_data);
                    b_Max_Block_Size_data.order(ByteOrder.BIG_ENDIAN);
                    set_Max_Block_Size(CHexConver.bytesToInt(b_Max_Block_Size_data.array()));

                    Min_Block_Size_data = new byte[4];
                    System.arraycopy(datas, 5, Min_Block_Size_data, 0, 4);
                    ByteBuffer b_Min_Block_Size_data = ByteBuffer.wrap(Min_Block_Size_data);
                    b_Min_Block_Size_data.order(ByteOrder.BIG_ENDIAN);
                    set_Min_Block_Size(CHexConver.bytesToInt(b_Min_Block_Size_data.array()));

                    // Max_Total_chunks and Max_Chunk_Size are two bytes each at offsets 9 and 11.
                    set_Max_Total_chunks(CHexConver.bytesToInt(datas[9], datas[10]));
                    set_Max_Chunk_Size(CHexConver.bytesToInt(datas[11], datas[12]));

                    Max_BLOB_Size_data = new byte[4];
                    System.arraycopy(datas, 13, Max_BLOB_Size_data, 0, 4);
                    ByteBuffer b_Max_BLOB_Size_data = ByteBuffer.wrap(Max_BLOB_Size_data);
                    b_Max_BLOB_Size_data.order(ByteOrder.BIG_ENDIAN);
                    set_Max_BLOB_Size(CHexConver.bytesToInt(b_Max_BLOB_Size_data.array()));

                    set_Server_MTU_Size(CHexConver.bytesToInt(datas[17], datas[18]));
                    // Supported mode is the last byte, offset 19.
                    set_Supported_Transfer_Mode(CHexConver.byteToInt(datas[19]));
                } else {
                    XLog.w(TAG,"【*****】parsePacket BLOB_OPCODE_INFORMATION_STATUS data length invalid!");
                    break;
                }
                break;
            case 9: // block get
                // Opcode-only message; only the length is checked.
                if(datas.length > 1) {
                    XLog.w(TAG, "【*****】parsePacket BLOB_OPCODE_BLOCK_GET data length invalid!");
                    break;
                }
                break;
            case 10: // block start
                // Exactly five bytes: block number from 1 and 2, chunk size from 3 and 4.
                if (datas.length == 5) {
                    set_Block_Number(CHexConver.bytesToInt(datas[1], datas[2]));
                    set_Chunk_Size(CHexConver.bytesToInt(datas[3], datas[4]));
                } else {
                    XLog.w(TAG,"【*****】parsePacket BLOB_OPCODE_BLOCK_START data length invalid!");
                    break;
                }
                break;
            case 11: // block status
                // Reads the seven-byte header; shorter packets keep the earlier Status, Format and
                // numbers.
                if (datas.length >= 7) {
                    set_Status(CHexConver.byteToInt(datas[1]));
                    set_Format(CHexConver.byteToInt(datas[2]));
                    set_Block_Number(CHexConver.bytesToInt(datas[3], datas[4]));
                    set_Chunk_Size(CHexConver.bytesToInt(datas[5], datas[6]));
                } else {
                    XLog.w(TAG,"【*****】parsePacket BLOB_OPCODE_BLOCK_STATUS data length invalid!");
                }
                // Tests the field rather than the byte. Since more than seven bytes means the
                // header was just parsed, Format here is this packet's byte 2. Otherwise
                // Missing_Chunks keeps its earlier array.
                if(datas.length > 7 && Format == 2) {
                    Missing_Chunks_data = new byte[datas.length-7];
                    System.arraycopy(datas, 7, Missing_Chunks_data, 0, datas.length-7);
                    ByteBuffer b_Missing_Chunks_data = ByteBuffer.wrap(Missing_Chunks_data);
                    b_Missing_Chunks_data.order(ByteOrder.BIG_ENDIAN);
                    set_Missing_Chunks(b_Missing_Chunks_data.array());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Changes the layout that later getParamData and toString calls use; it does not reset any
     * field.
     */
    public void setBlobOpcode(int blob_opcode) {
        this.blob_opcode = blob_opcode;
    }

    public void set_BLOB_ID(int Transfer_mode) {
        this.BLOB_ID = Transfer_mode;
    }

    public void set_BLOB_Size(int Transfer_mode) {
        this.BLOB_Size = Transfer_mode;
    }

    public void set_Blob_Case_Id(int Transfer_mode) {
        this.blob_case_id = Transfer_mode;
    }

    public void set_Blob_Case_RecordId(int Transfer_mode) {
        this.blob_case_record_id = Transfer_mode;
    }

    public void set_Blob_Control(int Transfer_mode) {
        this.blob_control = Transfer_mode;
    }

    public void set_Block_Number(int Transfer_mode) {
        this.Block_Number = Transfer_mode;
    }

    public void set_Block_Size(int Transfer_mode) {
        this.Block_Size = Transfer_mode;
    }

    /**
     * Stores the array as given. getParamData expects ceil(ceil(BLOB_Size / Block_Size) / 8) bytes
     * and logs a mismatch otherwise.
     */
    public void set_Blocks_Not_Received(byte[] Blocks_Not_Received) {
        this.Blocks_Not_Received = Blocks_Not_Received;
    }

    public void set_Chunk_Size(int Transfer_mode) {
        this.Chunk_Size = Transfer_mode;
    }

    public void set_Client_MTU_Size(int Transfer_mode) {
        this.Client_MTU_Size = Transfer_mode;
    }

    public void set_Format(int Transfer_mode) {
        this.Format = Transfer_mode;
    }

    public void set_Max_BLOB_Size(int Transfer_mode) {
        this.Max_BLOB_Size = Transfer_mode;
    }

    public void set_Max_Block_Size(int Transfer_mode) {
        this.Max_Block_Size = Transfer_mode;
    }

    public void set_Max_Chunk_Size(int Transfer_mode) {
        this.Max_Chunk_Size = Transfer_mode;
    }

    public void set_Max_Total_chunks(int Transfer_mode) {
        this.Max_Total_chunks = Transfer_mode;
    }

    public void set_Min_Block_Size(int Transfer_mode) {
        this.Min_Block_Size = Transfer_mode;
    }

    /**
     * Stores the array as given. getParamData expects ceil(ceil(Block_Size / Chunk_Size) / 8)
     * bytes when Format is 2.
     */
    public void set_Missing_Chunks(byte[] Missing_Chunks) {
        this.Missing_Chunks = Missing_Chunks;
    }

    public void set_Reason(int Transfer_mode) {
        this.Reason = Transfer_mode;
    }

    public void set_Server_MTU_Size(int Transfer_mode) {
        this.Server_MTU_Size = Transfer_mode;
    }

    public void set_Status(int Transfer_mode) {
        this.Status = Transfer_mode;
    }

    public void set_Supported_Transfer_Mode(int Transfer_mode) {
        this.Supported_Transfer_Mode = Transfer_mode;
    }

    public void set_Transfer_MTU_Size(int Transfer_mode) {
        this.Transfer_MTU_Size = Transfer_mode;
    }

    public void set_Transfer_Mode(int Transfer_mode) {
        this.Transfer_Mode = Transfer_mode;
    }

    public void set_Transfer_Phase(int Transfer_mode) {
        this.Transfer_Phase = Transfer_mode;
    }

    /**
     * Affects only the opcode 8 layout, and only while the realtime flag is false.
     */
    public void set_blob_breakpoint_resume(boolean is_blob_breakpoint_resume) {
        this.is_blob_breakpoint_resume = is_blob_breakpoint_resume;
    }

    /**
     * Picks the 10-byte transfer start and the 6-byte transfer status.
     */
    public void set_blob_realtime_transfer(boolean is_blob_realtime_transfer) {
        this.is_blob_realtime_transfer = is_blob_realtime_transfer;
    }

    /**
     * Formats the fields of the current opcode in hex for logging, whether they came from
     * parsePacket or from setters.
     */
    @Override
    public String toString() {
        int op = getBlobOpcode();
        String s = "";
        // Opcodes 2, 4 and 9 carry no fields and leave s empty, as do unknown opcodes.
        switch (op) {
            case 1: // blob case control
                s = "{Blob_Case_Id = 0x" + CHexConver.intToHexString(get_Blob_Case_Id())
                        + ", Blob_Control = 0x" + CHexConver.intToHexString(get_Blob_Control())
                        + ", Blob_Case_RecordId = 0x" + CHexConver.intToHexString(get_Blob_Case_RecordId()) + "}";
                break;
            case 4: // transfer get
                break;
            case 5: // transfer start
                // Prints BLOB_Size even for the realtime form, where it is not on the wire and
                // holds whatever value it had.
                s = "{Transfer_Mode = 0x" + CHexConver.intToHexString(get_Transfer_Mode())
                        + ", BLOB_ID = 0x" + CHexConver.intToHexString(get_BLOB_ID())
                        + ", BLOB_Size = 0x" + CHexConver.intToHexString(get_BLOB_Size())
                        + ", Block_Size = 0x" + CHexConver.intToHexString(get_Block_Size())
                        + ", Client_MTU_Size = 0x" + CHexConver.intToHexString(get_Client_MTU_Size())
                        + ", BLOB_Size = 0x" + CHexConver.intToHexString(get_BLOB_Size()) + "}";
                break;
            case 6: // transfer cancel
                s = "{BLOB_ID = 0x" + CHexConver.intToHexString(get_BLOB_ID())
                        + ", Reason = 0x" + CHexConver.intToHexString(get_Reason()) + "}";
                break;
            case 7: // transfer end
                s = "{BLOB_ID = 0x" + CHexConver.intToHexString(get_BLOB_ID()) + "}";
                break;
            case 8: // transfer status
                // Prints every transfer status field whatever the flags say, so the normal form
                // also shows BLOB_ID, sizes and bitmap from earlier state.
                s = "{Transfer_Status = 0x" + CHexConver.intToHexString(get_Status())
                        + ", Transfer_Mode = 0x" + CHexConver.intToHexString(get_Transfer_Mode())
                        + ", Transfer_Phase = 0x" + CHexConver.intToHexString(get_Transfer_Phase())
                        + ", BLOB_ID = 0x" + CHexConver.intToHexString(get_BLOB_ID())
                        + ", BLOB_Size = 0x" + CHexConver.intToHexString(get_BLOB_Size())
                        + ", Block_Size = 0x" + CHexConver.intToHexString(get_Block_Size())
                        + ", Transfer_MTU_Size = 0x" + CHexConver.intToHexString(get_Transfer_MTU_Size())
                        + ", Blocks_Not_Received = 0x" + (get_Blocks_Not_Received() == null ? "" : CHexConver.byte2HexStr(get_Blocks_Not_Received(), (get_Blocks_Not_Received().length)))+ "}";
                break;
            case 2: // information get
                break;
            case 3: // information status
                s = "{Max_Block_Size = 0x" + CHexConver.intToHexString(get_Max_Block_Size())
                        + ", Min_Block_Size = 0x" + CHexConver.intToHexString(get_Min_Block_Size())
                        + ", Max_Total_chunks = 0x" + CHexConver.intToHexString(get_Max_Total_chunks())
                        + ", Max_Chunk_Size = 0x" + CHexConver.intToHexString(get_Max_Chunk_Size())
                        + ", Max_BLOB_Size = 0x" + CHexConver.intToHexString(get_Max_BLOB_Size())
                        + ", Server_MTU_Size = 0x" + CHexConver.intToHexString(get_Server_MTU_Size())
                        + ", Supported_Transfer_Mode = 0x" + CHexConver.intToHexString(get_Supported_Transfer_Mode()) + "}";
                break;
            case 10: // block start
                s = "{Block_Number = 0x" + CHexConver.intToHexString(get_Block_Number())
                        + ", Chunk_Size = 0x" + CHexConver.intToHexString(get_Chunk_Size()) + "}";
                break;
            case 9: // block get
                break;
            case 11: // block status
                // Split by Format so that only format 2 shows the bitmap.
                if(get_Format() != 2) {
                    s = "{Status = 0x" + CHexConver.intToHexString(get_Status())
                            + ", Format = 0x" + CHexConver.intToHexString(get_Format())
                            + ", Block_Number = 0x" + CHexConver.intToHexString(get_Block_Number())
                            + ", Chunk_Size = 0x" + CHexConver.intToHexString(get_Chunk_Size()) + "}";
                } else if(get_Format() == 2) {
                    // The missing-chunks bitmap is printed for format 2 only when it has been
                    // set.
                    byte[] Missing_Chunks_data = get_Missing_Chunks();
                    s = "{Status = 0x" + CHexConver.intToHexString(get_Status())
                            + ", Format = 0x" + CHexConver.intToHexString(get_Format())
                            + ", Block_Number = 0x" + CHexConver.intToHexString(get_Block_Number())
                            + ", Chunk_Size = 0x" + CHexConver.intToHexString(get_Chunk_Size())
                            + ", Missing_Chunks = 0x" + (Missing_Chunks_data == null ? "" : CHexConver.byte2HexStr(Missing_Chunks_data, Missing_Chunks_data.length)) + "}";
                }
                break;
            default:
                break;
        }
        // The opcode text comes from RCSP.blob_opcode2Msg and is followed by the field list, which
        // is empty for opcodes without fields.
        return "blob_opcode:" + RCSP.blob_opcode2Msg(op) +
                ", param:" + s;
    }
}
