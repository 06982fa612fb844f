/*
 * Holds the fields of one blob-transfer message and converts between those fields and the
 * message's byte form. The first byte is the opcode, and it selects the layout. convertPacket
 * builds a byte array from the fields for the current opcode. parsePacket does the reverse: it
 * sets the opcode, then overwrites only the fields that layout carries, so values from earlier
 * parses or setters stay where a packet does not cover them. For opcodes 5 and 8, the two boolean
 * flags choose among layout variants when building, and parsePacket sets them from the packet
 * length. The object can also travel through an Android Parcel and prints its opcode's fields in
 * hex through toString.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.aivsbluetoothsdk.constant.RCSP;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;
import com.xiaomi.aivsbluetoothsdk.utils.XLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * One instance serves every opcode, and a field can belong to several layouts. For example,
 * BLOB_ID is written at offset 2 for opcode 5 and at offset 1 for opcodes 6 and 7. Keep offsets in
 * convertPacket and parsePacket in step when a layout changes.
 */
public class BlobMessageResponse extends CommonResponse implements Parcelable {
    private static String TAG = "BlobMessageResponse";
    /**
     * Selects the byte layout in convertPacket and the fields printed by toString. parsePacket
     * overwrites it from the first byte of each non-empty packet.
     */
    private int blob_opcode;
    /**
     * Read only for opcodes 5 and 8 when building. True gives the realtime variant: 10 bytes for
     * opcode 5 and 6 bytes for opcode 8. For opcode 8 it is checked first, so it wins when both
     * flags are true.
     */
    private boolean is_blob_realtime_transfer;
    /**
     * Read only for opcode 8. It selects the variant of 16 bytes plus a bitmap when the realtime
     * flag is false.
     */
    private boolean is_blob_breakpoint_resume;

    /**
     * Used only by opcode 1: a one-byte case id, then two-byte control and record id fields, 6
     * bytes in all.
     */
    private int blob_case_id;
    private int blob_control;
    private int blob_case_record_id;

    /**
     * Capability fields of opcode 3, packed in this order into 20 bytes: 1 opcode byte, 4 + 4 for
     * the block sizes, 2 + 2 for chunk count and chunk size, 4 for the blob size, 2 for the MTU
     * and 1 for the supported modes.
     */
    private int Max_Block_Size;
    private int Min_Block_Size;
    private int Max_Total_chunks;
    private int Max_Chunk_Size;
    private int Max_BLOB_Size;
    private int Server_MTU_Size;
    private int Supported_Transfer_Mode;

    /**
     * Opcode 5 fields. BLOB_ID, Block_Size, BLOB_Size and Transfer_Mode are also reused by opcodes
     * 6, 7 and 8.
     */
    private int Transfer_Mode;
    private int BLOB_ID;
    private int Block_Size;
    private int Client_MTU_Size;
    private int BLOB_Size;

    /**
     * Block_Number and Chunk_Size are shared by opcodes 10 and 11. Reason goes only into opcode 6,
     * Format only into opcode 11, and Status into both 11 and 8.
     */
    private int Block_Number;
    private int Chunk_Size;
    private int Reason;
    private int Status;
    private int Format;
    /**
     * Raw trailing bytes of an opcode 11 message, written and read only when Format is 2.
     * parsePacket keeps the old array when a new packet has no tail.
     */
    private byte[] Missing_Chunks;

    /**
     * Transfer_Phase is one byte in every opcode 8 variant. Transfer_MTU_Size is written, as two
     * bytes, only in the breakpoint-resume variant.
     */
    private int Transfer_Phase;
    private int Transfer_MTU_Size;
    /**
     * Trailing bytes of the breakpoint-resume opcode 8 message. convertPacket sizes this part at
     * one bit per block, rounded up to whole bytes.
     */
    private byte[] Blocks_Not_Received;

    public int getBlobOpcode() {
        return this.blob_opcode;
    }

    public void setBlobOpcode(int opcode) {
        this.blob_opcode = opcode;
    }

    public int get_Blob_Case_Id() {
        return blob_case_id;
    }

    public void set_Blob_Case_Id(int blob_case_id) {
        this.blob_case_id = blob_case_id;
    }

    public int get_Blob_Control() {
        return blob_control;
    }

    public void set_Blob_Control(int blob_control) {
        this.blob_control = blob_control;
    }

    public int get_Blob_Case_RecordId() {
        return blob_case_record_id;
    }

    public void set_Blob_Case_RecordId(int blob_case_record_id) {
        this.blob_case_record_id = blob_case_record_id;
    }

    public int get_Max_Block_Size() {
        return Max_Block_Size;
    }

    public void set_Max_Block_Size(int Max_Block_Size) {
        this.Max_Block_Size = Max_Block_Size;
    }

    public int get_Min_Block_Size() {
        return Min_Block_Size;
    }

    public void set_Min_Block_Size(int Min_Block_Size) {
        this.Min_Block_Size = Min_Block_Size;
    }

    public int get_Max_Total_chunks() {
        return Max_Total_chunks;
    }

    public void set_Max_Total_chunks(int Max_Total_chunks) {
        this.Max_Total_chunks = Max_Total_chunks;
    }

    public int get_Max_Chunk_Size() {
        return Max_Chunk_Size;
    }

    public void set_Max_Chunk_Size(int Max_Chunk_Size) {
        this.Max_Chunk_Size = Max_Chunk_Size;
    }

    public int get_Max_BLOB_Size() {
        return Max_BLOB_Size;
    }

    public void set_Max_BLOB_Size(int Max_BLOB_Size) {
        this.Max_BLOB_Size = Max_BLOB_Size;
    }

    public int get_Server_MTU_Size() {
        return Server_MTU_Size;
    }

    public void set_Server_MTU_Size(int Server_MTU_Size) {
        this.Server_MTU_Size = Server_MTU_Size;
    }

    public int get_Supported_Transfer_Mode() {
        return Supported_Transfer_Mode;
    }

    public void set_Supported_Transfer_Mode(int Supported_Transfer_Mode) {
        this.Supported_Transfer_Mode = Supported_Transfer_Mode;
    }

    public int get_Transfer_Mode() {
        return Transfer_Mode;
    }

    public void set_Transfer_Mode(int Transfer_Mode) {
        this.Transfer_Mode = Transfer_Mode;
    }

    public int get_BLOB_ID() {
        return BLOB_ID;
    }

    public void set_BLOB_ID(int BLOB_ID) {
        this.BLOB_ID = BLOB_ID;
    }

    public int get_Block_Size() {
        return Block_Size;
    }

    public void set_Block_Size(int Block_Size) {
        this.Block_Size = Block_Size;
    }

    public int get_Client_MTU_Size() {
        return Client_MTU_Size;
    }

    public void set_Client_MTU_Size(int Client_MTU_Size) {
        this.Client_MTU_Size = Client_MTU_Size;
    }

    public int get_BLOB_Size() {
        return BLOB_Size;
    }

    public void set_BLOB_Size(int BLOB_Size) {
        this.BLOB_Size = BLOB_Size;
    }

    public int get_Block_Number() {
        return Block_Number;
    }

    public void set_Block_Number(int Block_Number) {
        this.Block_Number = Block_Number;
    }

    public int get_Chunk_Size() {
        return Chunk_Size;
    }

    public void set_Chunk_Size(int Chunk_Size) {
        this.Chunk_Size = Chunk_Size;
    }

    public int get_Reason() {
        return Reason;
    }

    public void set_Reason(int Reason) {
        this.Reason = Reason;
    }
    public int get_Status() {
        return Status;
    }

    public void set_Status(int Status) {
        this.Status = Status;
    }
    public int get_Format() {
        return Format;
    }

    public void set_Format(int Format) {
        this.Format = Format;
    }
    /**
     * Returns the stored array itself, so changes the caller makes to it show in later
     * convertPacket and toString calls.
     */
    public byte[] get_Missing_Chunks() {
        return Missing_Chunks;
    }

    public void set_Missing_Chunks(byte[] Missing_Chunks) {
        this.Missing_Chunks = Missing_Chunks;
    }

    public int get_Transfer_Phase() {
        return Transfer_Phase;
    }

    public void set_Transfer_Phase(int Transfer_Phase) {
        this.Transfer_Phase = Transfer_Phase;
    }
    public int get_Transfer_MTU_Size() {
        return Transfer_MTU_Size;
    }

    public void set_Transfer_MTU_Size(int Transfer_MTU_Size) {
        this.Transfer_MTU_Size = Transfer_MTU_Size;
    }
    public byte[] get_Blocks_Not_Received() {
        return Blocks_Not_Received;
    }

    public void set_Blocks_Not_Received(byte[] Blocks_Not_Received) {
        this.Blocks_Not_Received = Blocks_Not_Received;
    }

    public boolean get_blob_realtime_transfer() {
        return is_blob_realtime_transfer;
    }

    public void set_blob_realtime_transfer(boolean is_blob_realtime_transfer) {
        this.is_blob_realtime_transfer = is_blob_realtime_transfer;
    }

    public boolean get_blob_breakpoint_resume() {
        return is_blob_breakpoint_resume;
    }

    public void set_blob_breakpoint_resume(boolean is_blob_breakpoint_resume) {
        this.is_blob_breakpoint_resume = is_blob_breakpoint_resume;
    }

    /**
     * Leaves blob_opcode at 0, which matches no branch in convertPacket. A packet built before
     * setBlobOpcode or parsePacket is therefore a single zero byte.
     */
    public BlobMessageResponse() {
        super();
        is_blob_realtime_transfer=false;
        is_blob_breakpoint_resume=false;
    }

    /**
     * Sets only the opcode. Every other field stays at its default until set or parsed, so
     * convertPacket writes zeros for the ints and appends nothing for the null arrays.
     */
    public BlobMessageResponse(int opcode) {
        blob_opcode = opcode;
        is_blob_realtime_transfer=false;
        is_blob_breakpoint_resume=false;
    }

    /**
     * Allocates an array sized for the opcode's layout and copies each field to its offset.
     * Two-byte fields take bytes 2 and 3 of the four produced by CHexConver.intToBigBytes, and
     * four-byte fields take all four. One-byte fields use CHexConver.intToByte or the first byte
     * of CHexConver.intToBytes.
     */
    @Override
    public byte[] convertPacket() {
        int opcode = getBlobOpcode();
        byte[] tmp_bytes = new byte[1];

        if (opcode == 5) { // transfer start
            if( get_blob_realtime_transfer()==true)  //Real time message format
            {
                // Realtime layout: 1 opcode + 1 Transfer_Mode + 2 BLOB_ID + 4 Block_Size + 2
                // Client_MTU_Size = 10 bytes, with no BLOB_Size.
                tmp_bytes = new byte[10];
                System.arraycopy(new byte[]{CHexConver.intToByte(opcode)}, 0, tmp_bytes, 0, 1);
                System.arraycopy(CHexConver.intToBytes(get_Transfer_Mode()), 0, tmp_bytes, 1, 1);
                byte[] tmp_bytes1 = new byte[4];
                System.arraycopy(CHexConver.intToBigBytes(get_BLOB_ID()), 0, tmp_bytes1, 0, 4);
                ByteBuffer tmp_bytesBuffer1 = ByteBuffer.wrap(tmp_bytes1);
                tmp_bytesBuffer1.order(ByteOrder.BIG_ENDIAN);
                // Only bytes 2 and 3 of BLOB_ID's four-byte form are copied, into offsets 2 and 3.
                System.arraycopy(tmp_bytesBuffer1.array(), 2, tmp_bytes, 2, 2);

                byte[] tmp_bytes3 = new byte[4];
                System.arraycopy(CHexConver.intToBigBytes(get_Block_Size()), 0, tmp_bytes3, 0, 4);
                ByteBuffer tmp_bytesBuffer3 = ByteBuffer.wrap(tmp_bytes3);
                tmp_bytesBuffer3.order(ByteOrder.BIG_ENDIAN);
                System.arraycopy(tmp_bytesBuffer3.array(), 0, tmp_bytes, 4, 4);

                byte[] tmp_bytes4 = new byte[4];
                System.arraycopy(CHexConver.intToBigBytes(get_Client_MTU_Size()), 0, tmp_bytes4, 0, 4);
                ByteBuffer tmp_bytesBuffer4 = ByteBuffer.wrap(tmp_bytes4);
                tmp_bytesBuffer4.order(ByteOrder.BIG_ENDIAN);
                System.arraycopy(tmp_bytesBuffer4.array(), 2, tmp_bytes, 8, 2);
            }
            else
            {
                // Same first 10 bytes as the realtime layout, plus a 4-byte BLOB_Size at offset
                // 10, for 14 bytes.
                tmp_bytes = new byte[14];
                System.arraycopy(new byte[]{CHexConver.intToByte(opcode)}, 0, tmp_bytes, 0, 1);
                System.arraycopy(CHexConver.intToBytes(get_Transfer_Mode()), 0, tmp_bytes, 1, 1);
                byte[] tmp_bytes1 = new byte[4];
                System.arraycopy(CHexConver.intToBigBytes(get_BLOB_ID()), 0, tmp_bytes1, 0, 4);
                ByteBuffer tmp_bytesBuffer1 = ByteBuffer.wrap(tmp_bytes1);
                tmp_bytesBuffer1.order(ByteOrder.BIG_ENDIAN);
                System.arraycopy(tmp_bytesBuffer1.array(), 2, tmp_bytes, 2, 2);

                byte[] tmp_bytes3 = new byte[4];
                System.arraycopy(CHexConver.intToBigBytes(get_Block_Size()), 0, tmp_bytes3, 0, 4);
                ByteBuffer tmp_bytesBuffer3 = ByteBuffer.wrap(tmp_bytes3);
                tmp_bytesBuffer3.order(ByteOrder.BIG_ENDIAN);
                System.arraycopy(tmp_bytesBuffer3.array(), 0, tmp_bytes, 4, 4);


                byte[] tmp_bytes4 = new byte[4];
                System.arraycopy(CHexConver.intToBigBytes(get_Client_MTU_Size()), 0, tmp_bytes4, 0, 4);
                ByteBuffer tmp_bytesBuffer4 = ByteBuffer.wrap(tmp_bytes4);
                tmp_bytesBuffer4.order(ByteOrder.BIG_ENDIAN);
                System.arraycopy(tmp_bytesBuffer4.array(), 2, tmp_bytes, 8, 2);

                byte[] tmp_bytes5 = new byte[4];
                System.arraycopy(CHexConver.intToBigBytes(get_BLOB_Size()), 0, tmp_bytes5, 0, 4);
                ByteBuffer tmp_bytesBuffer5 = ByteBuffer.wrap(tmp_bytes5);
                tmp_bytesBuffer5.order(ByteOrder.BIG_ENDIAN);
                System.arraycopy(tmp_bytesBuffer5.array(), 0, tmp_bytes, 10, 4);
            }
        } else if (opcode == 1) {
            // Layout: opcode, one byte of case id, then two bytes of control at offset 2 and two
            // bytes of record id at offset 4.
            tmp_bytes = new byte[6];
            System.arraycopy(new byte[]{CHexConver.intToByte(opcode)}, 0, tmp_bytes, 0, 1);
            System.arraycopy(new byte[]{CHexConver.intToByte(get_Blob_Case_Id())}, 0, tmp_bytes, 1, 1);

            byte[] tmp_bytes2 = new byte[4];
            System.arraycopy(CHexConver.intToBigBytes(get_Blob_Control()), 0, tmp_bytes2, 0, 4);
            ByteBuffer tmp_bytesBuffer2 = ByteBuffer.wrap(tmp_bytes2);
            tmp_bytesBuffer2.order(ByteOrder.BIG_ENDIAN);
            System.arraycopy(tmp_bytesBuffer2.array(), 2, tmp_bytes, 2, 2);

            byte[] tmp_bytes3 = new byte[4];
            System.arraycopy(CHexConver.intToBigBytes(get_Blob_Case_RecordId()), 0, tmp_bytes3, 0, 4);
            ByteBuffer tmp_bytesBuffer3 = ByteBuffer.wrap(tmp_bytes3);
            tmp_bytesBuffer3.order(ByteOrder.BIG_ENDIAN);
            System.arraycopy(tmp_bytesBuffer3.array(), 2, tmp_bytes, 4, 2);
        } else if (opcode == 2 || opcode == 4 || opcode == 9) { // information get, transfer get, block get
            // These requests carry no fields, only the opcode byte.
            tmp_bytes = new byte[1];
            System.arraycopy(new byte[]{CHexConver.intToByte(opcode)}, 0, tmp_bytes, 0, 1);
        } else if (opcode == 3) { // information status
            // Offsets follow the field widths: 1, 5, 9, 11, 13, 17 and 19. For example,
            // Max_Chunk_Size at 11 sits just after the two-byte Max_Total_chunks at 9.
            tmp_bytes = new byte[20];
            System.arraycopy(new byte[]{CHexConver.intToByte(opcode)}, 0, tmp_bytes, 0, 1);

            byte[] tmp_bytes1 = new byte[4];
            System.arraycopy(CHexConver.intToBigBytes(get_Max_Block_Size()), 0, tmp_bytes1, 0, 4);
            ByteBuffer tmp_bytesBuffer1 = ByteBuffer.wrap(tmp_bytes1);
            tmp_bytesBuffer1.order(ByteOrder.BIG_ENDIAN);
            System.arraycopy(tmp_bytesBuffer1.array(), 0, tmp_bytes, 1, 4);

            byte[] tmp_bytes2 = new byte[4];
            System.arraycopy(CHexConver.intToBigBytes(get_Min_Block_Size()), 0, tmp_bytes2, 0, 4);
            ByteBuffer tmp_bytesBuffer2 = ByteBuffer.wrap(tmp_bytes2);
            tmp_bytesBuffer2.order(ByteOrder.BIG_ENDIAN);
            System.arraycopy(tmp_bytesBuffer2.array(), 0, tmp_bytes, 5, 4);

            byte[] tmp_bytes3 = new byte[4];
            System.arraycopy(CHexConver.intToBigBytes(get_Max_Total_chunks()), 0, tmp_bytes3, 0, 4);
            ByteBuffer tmp_bytesBuffer3 = ByteBuffer.wrap(tmp_bytes3);
            tmp_bytesBuffer3.order(ByteOrder.BIG_ENDIAN);
            System.arraycopy(tmp_bytesBuffer3.array(), 2, tmp_bytes, 9, 2);

            byte[] tmp_bytes4 = new byte[4];
            System.arraycopy(CHexConver.intToBigBytes(get_Max_Chunk_Size()), 0, tmp_bytes4, 0, 4);
            ByteBuffer tmp_bytesBuffer4 = ByteBuffer.wrap(tmp_bytes4);
            tmp_bytesBuffer4.order(ByteOrder.BIG_ENDIAN);
            System.arraycopy(tmp_bytesBuffer4.array(), 2, tmp_bytes, 11, 2);

            byte[] tmp_bytes5 = new byte[4];
            System.arraycopy(CHexConver.intToBigBytes(get_Max_BLOB_Size()), 0, tmp_bytes5, 0, 4);
            ByteBuffer tmp_bytesBuffer5 = ByteBuffer.wrap(tmp_bytes5);
            tmp_bytesBuffer5.order(ByteOrder.BIG_ENDIAN);
            System.arraycopy(tmp_bytesBuffer5.array(), 0, tmp_bytes, 13, 4);

            byte[] tmp_bytes6 = new byte[4];
            System.arraycopy(CHexConver.intToBigBytes(get_Server_MTU_Size()), 0, tmp_bytes6, 0, 4);
            ByteBuffer tmp_bytesBuffer6 = ByteBuffer.wrap(tmp_bytes6);
            tmp_bytesBuffer6.order(ByteOrder.BIG_ENDIAN);
            System.arraycopy(tmp_bytesBuffer6.array(), 2, tmp_bytes, 17, 2);

            // Only the first byte of the intToBytes result is copied, into the last slot at offset
            // 19.
            System.arraycopy(CHexConver.intToBytes(get_Supported_Transfer_Mode()), 0, tmp_bytes, 19, 1);
        } else if (opcode == 10) { // block start
            // Five bytes: opcode, two-byte Block_Number at offset 1, two-byte Chunk_Size at offset
            // 3.
            tmp_bytes = new byte[5];
            System.arraycopy(new byte[]{CHexConver.intToByte(opcode)}, 0, tmp_bytes, 0, 1);


            byte[] tmp_bytes1 = new byte[4];
            System.arraycopy(CHexConver.intToBigBytes(get_Block_Number()), 0, tmp_bytes1, 0, 4);
            ByteBuffer tmp_bytesBuffer1 = ByteBuffer.wrap(tmp_bytes1);
            tmp_bytesBuffer1.order(ByteOrder.BIG_ENDIAN);
            System.arraycopy(tmp_bytesBuffer1.array(), 2, tmp_bytes, 1, 2);

            byte[] tmp_bytes2 = new byte[4];
            System.arraycopy(CHexConver.intToBigBytes(get_Chunk_Size()), 0, tmp_bytes2, 0, 4);
            ByteBuffer tmp_bytesBuffer2 = ByteBuffer.wrap(tmp_bytes2);
            tmp_bytesBuffer2.order(ByteOrder.BIG_ENDIAN);
            System.arraycopy(tmp_bytesBuffer2.array(), 2, tmp_bytes, 3, 2);
        } else if (opcode == 11) { // block status

            // The size is fixed before filling: 7 bytes, plus the Missing_Chunks length for format
            // 2. A 3-byte Missing_Chunks gives 10 bytes. Other formats never append it, even when
            // it is set.
            if(get_Format() == 2)
            {
                byte[] tmp_bytes3 = new byte[1];
                tmp_bytes3=get_Missing_Chunks();
                tmp_bytes = new byte[7+(tmp_bytes3!=null?tmp_bytes3.length:0)];
            }
            else
            {
                tmp_bytes = new byte[7];
            }

            // Fixed part: opcode, Status, Format, then two-byte Block_Number at offset 3 and
            // two-byte Chunk_Size at offset 5.
            System.arraycopy(new byte[]{CHexConver.intToByte(opcode)}, 0, tmp_bytes, 0, 1);
            System.arraycopy(new byte[]{CHexConver.intToByte(get_Status())}, 0, tmp_bytes, 1, 1);
            System.arraycopy(new byte[]{CHexConver.intToByte(get_Format())}, 0, tmp_bytes, 2, 1);

            byte[] tmp_bytes4 = new byte[4];
            System.arraycopy(CHexConver.intToBigBytes(get_Block_Number()), 0, tmp_bytes4, 0, 4);
            ByteBuffer tmp_bytesBuffer = ByteBuffer.wrap(tmp_bytes4);
            tmp_bytesBuffer.order(ByteOrder.BIG_ENDIAN);
            System.arraycopy(tmp_bytesBuffer.array(), 2, tmp_bytes, 3, 2);

            byte[] tmp_bytes5 = new byte[4];
            System.arraycopy(CHexConver.intToBigBytes(get_Chunk_Size()), 0, tmp_bytes5, 0, 4);
            ByteBuffer tmp_bytesBuffer5 = ByteBuffer.wrap(tmp_bytes5);
            tmp_bytesBuffer5.order(ByteOrder.BIG_ENDIAN);
            System.arraycopy(tmp_bytesBuffer5.array(), 2, tmp_bytes, 5, 2);

            if(get_Format() == 2)
            {
                // The copy length comes from the same array that sized tmp_bytes, so the tail
                // fills offset 7 to the end exactly.
                int tmp_bytes6_size = get_Missing_Chunks()!=null?get_Missing_Chunks().length:0;
                // A null Missing_Chunks is wrapped as an empty array, so nothing is appended.
                ByteBuffer tmp_bytesBuffer6 = ByteBuffer.wrap(get_Missing_Chunks()!=null?get_Missing_Chunks():new byte[0]);
                tmp_bytesBuffer6.order(ByteOrder.BIG_ENDIAN);
                System.arraycopy(tmp_bytesBuffer6.array(), 0, tmp_bytes, 7, tmp_bytes6_size);
            }

        }   else if (opcode == 6) { // transfer cancel
            // Four bytes: opcode, two-byte BLOB_ID at offset 1, one-byte Reason at offset 3.
            tmp_bytes = new byte[4];
            System.arraycopy(new byte[]{CHexConver.intToByte(opcode)}, 0, tmp_bytes, 0, 1);

            byte[] tmp_bytes2 = new byte[4];
            System.arraycopy(CHexConver.intToBigBytes(get_BLOB_ID()), 0, tmp_bytes2, 0, 4);
            ByteBuffer tmp_bytesBuffer2 = ByteBuffer.wrap(tmp_bytes2);
            tmp_bytesBuffer2.order(ByteOrder.BIG_ENDIAN);
            System.arraycopy(tmp_bytesBuffer2.array(), 2, tmp_bytes, 1, 2);

            System.arraycopy(new byte[]{CHexConver.intToByte(get_Reason())}, 0, tmp_bytes, 3, 1);
        } else if (opcode == 7) { // transfer end
            // Three bytes: the opcode followed by the two-byte BLOB_ID.
            tmp_bytes = new byte[3];
            System.arraycopy(new byte[]{CHexConver.intToByte(opcode)}, 0, tmp_bytes, 0, 1);

            byte[] tmp_bytes2 = new byte[4];
            System.arraycopy(CHexConver.intToBigBytes(get_BLOB_ID()), 0, tmp_bytes2, 0, 4);
            ByteBuffer tmp_bytesBuffer2 = ByteBuffer.wrap(tmp_bytes2);
            tmp_bytesBuffer2.order(ByteOrder.BIG_ENDIAN);
            System.arraycopy(tmp_bytesBuffer2.array(), 2, tmp_bytes, 1, 2);
        } else if (opcode == 8) {
            // The flags pick the variant. With neither set, the 4-byte status is built. With
            // realtime set (checked first), BLOB_ID is added for 6 bytes. With breakpoint resume
            // alone, the message is 16 bytes plus the bitmap.
            if( get_blob_realtime_transfer()==false && get_blob_breakpoint_resume()==false)
            {
                tmp_bytes = new byte[4];
                System.arraycopy(new byte[]{CHexConver.intToByte(opcode)}, 0, tmp_bytes, 0, 1);
                System.arraycopy(new byte[]{CHexConver.intToByte(get_Status())}, 0, tmp_bytes, 1, 1);
                System.arraycopy(new byte[]{CHexConver.intToByte(get_Transfer_Mode())}, 0, tmp_bytes, 2, 1);
                System.arraycopy(new byte[]{CHexConver.intToByte(get_Transfer_Phase())}, 0, tmp_bytes, 3, 1);
            }
            else if( get_blob_realtime_transfer()==true)
            {
                tmp_bytes = new byte[6];
                System.arraycopy(new byte[]{CHexConver.intToByte(opcode)}, 0, tmp_bytes, 0, 1);
                System.arraycopy(new byte[]{CHexConver.intToByte(get_Status())}, 0, tmp_bytes, 1, 1);
                System.arraycopy(new byte[]{CHexConver.intToByte(get_Transfer_Mode())}, 0, tmp_bytes, 2, 1);
                System.arraycopy(new byte[]{CHexConver.intToByte(get_Transfer_Phase())}, 0, tmp_bytes, 3, 1);

                byte[] tmp_bytes4 = new byte[4];
                System.arraycopy(CHexConver.intToBigBytes(get_BLOB_ID()), 0, tmp_bytes4, 0, 4);
                ByteBuffer tmp_bytesBuffer = ByteBuffer.wrap(tmp_bytes4);
                tmp_bytesBuffer.order(ByteOrder.BIG_ENDIAN);
                System.arraycopy(tmp_bytesBuffer.array(), 2, tmp_bytes, 4, 2);
            }
            else // Breakpoint resume
            if( get_blob_breakpoint_resume()==true)
            {
                // Worked example: BLOB_Size 10000 and Block_Size 1024 give ceil(9.77) = 10 blocks
                // and ceil(10 / 8) = 2 bitmap bytes, so the packet is 18 bytes.
                int Blocks_Not_Received_size = (int) Math.ceil( (int) Math.ceil((double)get_BLOB_Size()/(double)get_Block_Size())/8.0);
                // Fixed part: 4 header bytes, BLOB_ID at offset 4 (2 bytes), BLOB_Size at 6 (4),
                // Block_Size at 10 (4) and Transfer_MTU_Size at 14 (2). The bitmap starts at
                // offset 16.
                tmp_bytes = new byte[16 + Blocks_Not_Received_size];

                System.arraycopy(new byte[]{CHexConver.intToByte(opcode)}, 0, tmp_bytes, 0, 1);
                System.arraycopy(new byte[]{CHexConver.intToByte(get_Status())}, 0, tmp_bytes, 1, 1);
                System.arraycopy(new byte[]{CHexConver.intToByte(get_Transfer_Mode())}, 0, tmp_bytes, 2, 1);
                System.arraycopy(new byte[]{CHexConver.intToByte(get_Transfer_Phase())}, 0, tmp_bytes, 3, 1);

                byte[] tmp_bytes4 = new byte[4];
                System.arraycopy(CHexConver.intToBigBytes(get_BLOB_ID()), 0, tmp_bytes4, 0, 4);
                ByteBuffer tmp_bytesBuffer4 = ByteBuffer.wrap(tmp_bytes4);
                tmp_bytesBuffer4.order(ByteOrder.BIG_ENDIAN);
                System.arraycopy(tmp_bytesBuffer4.array(), 2, tmp_bytes, 4, 2);

                byte[] tmp_bytes6 = new byte[4];
                System.arraycopy(CHexConver.intToBigBytes(get_BLOB_Size()), 0, tmp_bytes6, 0, 4);
                ByteBuffer tmp_bytesBuffer6 = ByteBuffer.wrap(tmp_bytes6);
                tmp_bytesBuffer6.order(ByteOrder.BIG_ENDIAN);
                System.arraycopy(tmp_bytesBuffer6.array(), 0, tmp_bytes, 6, 4);

                byte[] tmp_bytes7 = new byte[4];
                System.arraycopy(CHexConver.intToBigBytes(get_Block_Size()), 0, tmp_bytes7, 0, 4);
                ByteBuffer tmp_bytesBuffer7 = ByteBuffer.wrap(tmp_bytes7);
                tmp_bytesBuffer7.order(ByteOrder.BIG_ENDIAN);
                System.arraycopy(tmp_bytesBuffer7.array(), 0, tmp_bytes, 10, 4);

                byte[] tmp_bytes8 = new byte[4];
                System.arraycopy(CHexConver.intToBigBytes(get_Transfer_MTU_Size()), 0, tmp_bytes8, 0, 4);
                ByteBuffer tmp_bytesBuffer8 = ByteBuffer.wrap(tmp_bytes8);
                tmp_bytesBuffer8.order(ByteOrder.BIG_ENDIAN);
                System.arraycopy(tmp_bytesBuffer8.array(), 2, tmp_bytes, 14, 2);

                int tmp_bytes9_size = get_Blocks_Not_Received()!=null?get_Blocks_Not_Received().length:0;
                // A size mismatch is only logged, and building carries on with the computed size.
                if(tmp_bytes9_size!=Blocks_Not_Received_size)
                {
                    XLog.e(TAG, "【*****convertPacket Blocks_Not_Received data not match!");
                }
                if (get_Blocks_Not_Received() != null) {
                    ByteBuffer tmp_bytesBuffer9 = ByteBuffer.wrap(get_Blocks_Not_Received());
                    tmp_bytesBuffer9.order(ByteOrder.BIG_ENDIAN);
                    byte[] tmp_bytes9 = tmp_bytesBuffer9.array();
                    // The stored bytes are copied only when they fit. A shorter array leaves the
                    // trailing bitmap bytes zero. A longer or null array leaves the whole bitmap
                    // zero.
                    if (Blocks_Not_Received_size >= tmp_bytes9_size) {
                        System.arraycopy(tmp_bytes9, 0, tmp_bytes, 16, tmp_bytes9_size);
                    }
                }
            }
        }

        // A new array is built on every call, so callers may keep or change it.
        return tmp_bytes;
    }

    /**
     * Null or empty input is ignored, and every field stays unchanged. Otherwise the first byte
     * becomes the opcode, and only that layout's fields are overwritten after a length check per
     * opcode. A failed check is logged, and the fields keep their old values. The offsets mirror
     * those in convertPacket.
     */
    @Override
    public void parsePacket(byte[] data) {
        if (data != null && data.length >= 1) {
            int opcode = CHexConver.byteToInt(data[0]);
            setBlobOpcode(opcode);

            if (opcode == 5) { // transfer start
                // The common 10-byte prefix is read for any length of at least 10. A 12-byte
                // packet, for instance, still sets these fields before the length check below logs
                // an error.
                if (data.length >= 10){
                    set_Transfer_Mode(CHexConver.byteToInt(data[1]));
                    set_BLOB_ID(CHexConver.bytesToInt(data[2], data[3]));
                    byte[] tmp_bytes1 = new byte[4];
                    System.arraycopy(data, 4, tmp_bytes1, 0, 4);
                    ByteBuffer tmp_bytesBuffer1 = ByteBuffer.wrap(tmp_bytes1);
                    tmp_bytesBuffer1.order(ByteOrder.BIG_ENDIAN);
                    set_Block_Size(CHexConver.bytesToInt(tmp_bytesBuffer1.array()));

                    set_Client_MTU_Size(CHexConver.bytesToInt(data[8], data[9]));
                }

                // A 14-byte packet clears the realtime flag.
                if(data.length == 10)
                {
                    // Exactly 10 bytes marks the realtime format. For a length other than 10 or
                    // 14, the flag keeps its previous value.
                    set_blob_realtime_transfer(true); // Real time message format
                }
                else if(data.length == 14)
                {
                    set_blob_realtime_transfer(false);
                    byte[] tmp_bytes2 = new byte[4];
                    System.arraycopy(data, 10, tmp_bytes2, 0, 4);
                    ByteBuffer tmp_bytesBuffer2 = ByteBuffer.wrap(tmp_bytes2);
                    tmp_bytesBuffer2.order(ByteOrder.BIG_ENDIAN);
                    set_BLOB_Size(CHexConver.bytesToInt(tmp_bytesBuffer2.array()));
                }
                else
                {
                    XLog.e(TAG, "【*****】 parsePacket BLOB_OPCODE_TRANSFER_START data length invalid!");
                }

            } else if (opcode == 1) {
                // This branch expects at least 6 bytes. A shorter packet makes these index reads
                // throw ArrayIndexOutOfBoundsException.
                set_Blob_Case_Id(CHexConver.byteToInt(data[1]));
                set_Blob_Control(CHexConver.bytesToInt(data[2], data[3]));
                set_Blob_Case_RecordId(CHexConver.bytesToInt(data[4], data[5]));
            } else if (opcode == 3) { // information status
                // Packets longer than 20 bytes are accepted, and the extra bytes are ignored.
                // Shorter ones only log a warning.
                if (data.length >= 20){
                    byte[] tmp_bytes1 = new byte[4];
                    System.arraycopy(data, 1, tmp_bytes1, 0, 4);
                    ByteBuffer tmp_bytesBuffer1 = ByteBuffer.wrap(tmp_bytes1);
                    tmp_bytesBuffer1.order(ByteOrder.BIG_ENDIAN);
                    set_Max_Block_Size(CHexConver.bytesToInt(tmp_bytesBuffer1.array()));

                    byte[] tmp_bytes2 = new byte[4];
                    System.arraycopy(data, 5, tmp_bytes2, 0, 4);
                    ByteBuffer tmp_bytesBuffer2 = ByteBuffer.wrap(tmp_bytes2);
                    tmp_bytesBuffer2.order(ByteOrder.BIG_ENDIAN);
                    set_Min_Block_Size(CHexConver.bytesToInt(tmp_bytesBuffer2.array()));

                    // Two-byte fields are read with the two-argument bytesToInt, and four-byte
                    // fields with the array form, matching the widths convertPacket writes.
                    set_Max_Total_chunks(CHexConver.bytesToInt(data[9], data[10]));
                    set_Max_Chunk_Size(CHexConver.bytesToInt(data[11], data[12]));


                    byte[] tmp_bytes3 = new byte[4];
                    System.arraycopy(data, 13, tmp_bytes3, 0, 4);
                    ByteBuffer tmp_bytesBuffer3 = ByteBuffer.wrap(tmp_bytes3);
                    tmp_bytesBuffer3.order(ByteOrder.BIG_ENDIAN);
                    set_Max_BLOB_Size(CHexConver.bytesToInt(tmp_bytesBuffer3.array()));

                    set_Server_MTU_Size(CHexConver.bytesToInt(data[17], data[18]));
                    set_Supported_Transfer_Mode(CHexConver.byteToInt(data[19]));
                }
                else
                {
                    XLog.w(TAG, "【*****】 parsePacket BLOB_OPCODE_INFORMATION_STATUS data length invalid!");
                }
            } else if (opcode == 10) { // block start
                // Only exactly 5 bytes is accepted, unlike the open-ended minimum checks for
                // opcodes 3 and 11.
                if (data.length == 5) {
                    set_Block_Number(CHexConver.bytesToInt(data[1], data[2]));
                    set_Chunk_Size(CHexConver.bytesToInt(data[3], data[4]));
                } else {
                    XLog.w(TAG, "【*****】 parsePacket BLOB_OPCODE_BLOCK_START data length invalid!");
                }
            } else if (opcode == 11) { // block status
                // Reads the fixed 7-byte part that convertPacket writes for every format.
                if (data.length >= 7) {
                    set_Status(CHexConver.byteToInt(data[1]));
                    set_Format(CHexConver.byteToInt(data[2]));
                    set_Block_Number(CHexConver.bytesToInt(data[3], data[4]));
                    set_Chunk_Size(CHexConver.bytesToInt(data[5], data[6]));
                } else {
                    XLog.w(TAG, "【*****】 parsePacket BLOB_OPCODE_BLOCK_STATUS data length invalid!");
                }

                // A length above 7 means the block above ran, so Format here is the value just
                // parsed. A 7-byte packet or a format other than 2 leaves Missing_Chunks as it
                // was.
                if (data.length > 7 && Format==2 ) {
                    int tmp_bytes_size = data.length - 7;
                    byte[] tmp_bytes1 = new byte[tmp_bytes_size];
                    System.arraycopy(data, 7, tmp_bytes1, 0, tmp_bytes_size);
                    ByteBuffer tmp_bytesBuffer1 = ByteBuffer.wrap(tmp_bytes1);
                    tmp_bytesBuffer1.order(ByteOrder.BIG_ENDIAN);
                    set_Missing_Chunks(tmp_bytesBuffer1.array());
                }
            } else if (opcode == 8) {

                // Any packet of 4 or more bytes first clears both flags, so the length checks
                // below choose the variant afresh.
                if (data.length >= 4) {
                    set_Status(CHexConver.byteToInt(data[1]));
                    set_Transfer_Mode(CHexConver.byteToInt(data[2]));
                    set_Transfer_Phase(CHexConver.byteToInt(data[3]));

                    set_blob_realtime_transfer(false);
                    set_blob_breakpoint_resume(false);
                }

                // A packet of exactly 6 bytes is the realtime variant, which adds only the
                // two-byte BLOB_ID.
                if(data.length == 6)
                {
                    set_BLOB_ID(CHexConver.bytesToInt(data[4], data[5]));
                    set_blob_realtime_transfer(true);
                }

                else if(data.length > 6)
                {
                    // Breakpoint resume
                    set_blob_breakpoint_resume(true);
                    // Lengths 7 to 15 set the breakpoint flag but read no further fields. BLOB_ID,
                    // sizes and MTU then keep their earlier values.
                    if (data.length >= 16) {
                        set_BLOB_ID(CHexConver.bytesToInt(data[4], data[5]));
                        byte[] tmp_bytes1 = new byte[4];
                        System.arraycopy(data, 6, tmp_bytes1, 0, 4);
                        ByteBuffer tmp_bytesBuffer1 = ByteBuffer.wrap(tmp_bytes1);
                        tmp_bytesBuffer1.order(ByteOrder.BIG_ENDIAN);
                        set_BLOB_Size(CHexConver.bytesToInt(tmp_bytesBuffer1.array()));

                        byte[] tmp_bytes2 = new byte[4];
                        System.arraycopy(data, 10, tmp_bytes2, 0, 4);
                        ByteBuffer tmp_bytesBuffer2 = ByteBuffer.wrap(tmp_bytes2);
                        tmp_bytesBuffer2.order(ByteOrder.BIG_ENDIAN);
                        set_Block_Size(CHexConver.bytesToInt(tmp_bytesBuffer2.array()));

                        set_Transfer_MTU_Size(CHexConver.bytesToInt(data[14], data[15]));
                    }
                    // Every byte from offset 16 on becomes Blocks_Not_Received. Its length is not
                    // compared with the block count here; only convertPacket logs a mismatch.
                    if(data.length > 16) {
                        int tmp_bytes_size = data.length - 16;
                        byte[] tmp_bytes3 = new byte[tmp_bytes_size];
                        System.arraycopy(data, 16, tmp_bytes3, 0, tmp_bytes_size);
                        ByteBuffer tmp_bytesBuffer3 = ByteBuffer.wrap(tmp_bytes3);
                        tmp_bytesBuffer3.order(ByteOrder.BIG_ENDIAN);
                        set_Blocks_Not_Received(tmp_bytesBuffer3.array());
                    }
                }
            } else if (opcode == 4) { // transfer get
                // Get requests carry only the opcode. Extra bytes are logged and otherwise
                // ignored.
                if (data.length > 1) {
                    XLog.w(TAG, "【*****】 parsePacket BLOB_OPCODE_TRANSFER_GET data length invalid!");
                }
            } else if (opcode == 2) { // information get
                if (data.length > 1) {
                    XLog.w(TAG, "【*****】 parsePacket BLOB_OPCODE_INFORMATION_GET data length invalid!");
                }
            } else if (opcode == 9) { // block get
                if (data.length > 1) {
                    XLog.w(TAG, "【*****】 parsePacket BLOB_OPCODE_BLOCK_GET data length invalid!");
                }
            } else if (opcode == 7) { // transfer end
                // Transfer end must be exactly 3 bytes: the opcode plus the two-byte BLOB_ID.
                if (data.length == 3) {
                    set_BLOB_ID(CHexConver.bytesToInt(data[1], data[2]));
                } else {
                    XLog.w(TAG, "【*****】 parsePacket BLOB_OPCODE_TRANSFER_END data length invalid!");
                }
            } else if (opcode == 6) { // transfer cancel
                // Transfer cancel must be exactly 4 bytes, matching the layout convertPacket
                // writes for opcode 6.
                if (data.length == 4) {
                    set_BLOB_ID(CHexConver.bytesToInt(data[1], data[2]));
                    set_Reason(CHexConver.byteToInt(data[3]));
                } else {
                    XLog.w(TAG, "【*****】 parsePacket BLOB_OPCODE_TRANSFER_CANCEL data length invalid!");
                }
            }

        }
    }

    /**
     * Returns 0, as the parcel holds only ints, bytes and byte arrays.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in the private Parcel constructor exactly, so
     * adding or reordering a field means changing both. Booleans go as single bytes. Null arrays
     * survive the trip because createByteArray reads back what writeByteArray wrote for null as
     * null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // All fields and both flags are written to the parcel.
        dest.writeInt(blob_opcode);
        dest.writeByte((byte) (is_blob_realtime_transfer ? 1 : 0));
        dest.writeByte((byte) (is_blob_breakpoint_resume ? 1 : 0));
        dest.writeInt(blob_case_id);
        dest.writeInt(blob_control);
        dest.writeInt(blob_case_record_id);
        dest.writeInt(Max_Block_Size);
        dest.writeInt(Min_Block_Size);
        dest.writeInt(Max_Total_chunks);
        dest.writeInt(Max_Chunk_Size);
        dest.writeInt(Max_BLOB_Size);
        dest.writeInt(Server_MTU_Size);
        dest.writeInt(Supported_Transfer_Mode);
        dest.writeInt(Transfer_Mode);
        dest.writeInt(BLOB_ID);
        dest.writeInt(Block_Size);
        dest.writeInt(Client_MTU_Size);
        dest.writeInt(BLOB_Size);
        dest.writeInt(Block_Number);
        dest.writeInt(Chunk_Size);
        dest.writeInt(Reason);
        dest.writeInt(Status);
        dest.writeInt(Format);
        dest.writeInt(Transfer_Phase);
        dest.writeInt(Transfer_MTU_Size);
        dest.writeByteArray(Missing_Chunks);
        dest.writeByteArray(Blocks_Not_Received);
    }

    /**
     * Android uses this to rebuild instances from a Parcel through the private constructor.
     */
    public static final Creator<BlobMessageResponse> CREATOR = new Creator<BlobMessageResponse>() {
        public BlobMessageResponse createFromParcel(Parcel in) {
            return new BlobMessageResponse(in);
        }

        public BlobMessageResponse[] newArray(int size) {
            return new BlobMessageResponse[size];
        }
    };

    /**
     * Reads in the same order writeToParcel writes. Any flag byte other than 0 restores the flag
     * as true.
     */
    private BlobMessageResponse(Parcel in) {
        blob_opcode = in.readInt();
        is_blob_realtime_transfer = in.readByte() != 0;
        is_blob_breakpoint_resume = in.readByte() != 0;
        blob_case_id = in.readInt();
        blob_control = in.readInt();
        blob_case_record_id = in.readInt();
        Max_Block_Size = in.readInt();
        Min_Block_Size = in.readInt();
        Max_Total_chunks = in.readInt();
        Max_Chunk_Size = in.readInt();
        Max_BLOB_Size = in.readInt();
        Server_MTU_Size = in.readInt();
        Supported_Transfer_Mode = in.readInt();
        Transfer_Mode = in.readInt();
        BLOB_ID = in.readInt();
        Block_Size = in.readInt();
        Client_MTU_Size = in.readInt();
        BLOB_Size = in.readInt();
        Block_Number = in.readInt();
        Chunk_Size = in.readInt();
        Reason = in.readInt();
        Status = in.readInt();
        Format = in.readInt();
        Transfer_Phase = in.readInt();
        Transfer_MTU_Size = in.readInt();
        Missing_Chunks = in.createByteArray();
        Blocks_Not_Received = in.createByteArray();
    }

    /**
     * Builds one line: a name for the opcode from RCSP.blob_opcode2Msg, then the opcode's fields
     * in hex. Opcodes 2, 4 and 9 have no branch and print an empty param string. Opcodes 5 and 8
     * print every field whatever the variant, so fields the packet did not carry show earlier
     * values.
     */
    @Override
    public String toString() {
        int opcode = getBlobOpcode();
        String params = "";

        if (opcode == 5) { // transfer start
            params= "{" + "Transfer_Mode = 0x"+ CHexConver.intToHexString(get_Transfer_Mode()) + ", "
                    + "BLOB_ID = 0x"+CHexConver.intToHexString(get_BLOB_ID()) + ", "
                    + "BLOB_Size = 0x"+CHexConver.intToHexString(get_BLOB_Size()) + ", "
                    + "Block_Size = 0x"+CHexConver.intToHexString(get_Block_Size()) + ", "
                    + "Client_MTU_Size = 0x"+CHexConver.intToHexString(get_Client_MTU_Size()) + ", "
                    + "BLOB_Size = 0x"+CHexConver.intToHexString(get_BLOB_Size())
                    + "}";
        } else if (opcode == 1) {
            params= "{" +"Blob_Case_Id = 0x"+CHexConver.intToHexString(get_Blob_Case_Id()) + ", "
                    +"Blob_Control = 0x"+CHexConver.intToHexString(get_Blob_Control()) + ", "
                    +"Blob_Case_RecordId = 0x"+CHexConver.intToHexString(get_Blob_Case_RecordId())
                    + "}";
        } else if (opcode == 3) { // information status
            params= "{" + "Max_Block_Size = 0x"+CHexConver.intToHexString(get_Max_Block_Size()) + ", "
                    + "Min_Block_Size = 0x"+CHexConver.intToHexString(get_Min_Block_Size()) + ", "
                    + "Max_Total_chunks = 0x"+CHexConver.intToHexString(get_Max_Total_chunks()) + ", "
                    + "Max_Chunk_Size = 0x"+CHexConver.intToHexString(get_Max_Chunk_Size()) + ", "
                    + "Max_BLOB_Size = 0x"+CHexConver.intToHexString(get_Max_BLOB_Size()) + ", "
                    + "Server_MTU_Size = 0x"+CHexConver.intToHexString(get_Server_MTU_Size()) + ", "
                    + "Supported_Transfer_Mode = 0x"+CHexConver.intToHexString(get_Supported_Transfer_Mode())
                    + "}";
        } else if (opcode == 10) { // block start
            params= "{"+ "Block_Number = 0x"+CHexConver.intToHexString(get_Block_Number()) + ", "
                    + "Chunk_Size = 0x"+CHexConver.intToHexString(get_Chunk_Size())
                    + "}";
        } else if (opcode == 11) { // block status
            // For format 2, a null Missing_Chunks is shown as a bare "0x" prefix.
            if(get_Format() != 2)
            {
                params= "{"+"Status = 0x"+CHexConver.intToHexString(get_Status()) + ", "
                        + "Format = 0x"+CHexConver.intToHexString(get_Format()) + ", "
                        + "Block_Number = 0x"+CHexConver.intToHexString(get_Block_Number()) + ", "
                        + "Chunk_Size = 0x"+CHexConver.intToHexString(get_Chunk_Size())
                        + "}";
            }
            else if(get_Format() == 2)
            {
                // The array is only read here, and converted with byte2HexStr over its full
                // length.
                byte[] tmp_bytes2 = new byte[1];
                tmp_bytes2 = get_Missing_Chunks();
                params= "{"+"Status = 0x"+CHexConver.intToHexString(get_Status()) + ", "
                        + "Format = 0x"+CHexConver.intToHexString(get_Format()) + ", "
                        + "Block_Number = 0x"+CHexConver.intToHexString(get_Block_Number()) + ", "
                        + "Chunk_Size = 0x"+CHexConver.intToHexString(get_Chunk_Size()) + ", "
                        + "Missing_Chunks = 0x"+(tmp_bytes2!=null?CHexConver.byte2HexStr(tmp_bytes2,tmp_bytes2.length):"")
                        + "}";
            }
        } else if (opcode == 6) { // transfer cancel
            params= "{"+ "BLOB_ID = 0x"+CHexConver.intToHexString(get_BLOB_ID()) + ", "
                    + "Reason = 0x"+CHexConver.intToHexString(get_Reason())
                    + "}";
        } else if (opcode == 7) { // transfer end
            params= "{"+ "BLOB_ID = 0x"+CHexConver.intToHexString(get_BLOB_ID())
                    + "}";
        } else if (opcode == 8) {
            // A null or empty Blocks_Not_Received prints as a bare 0x.
            String blocksNotReceivedHex = "";
            byte[] tmp_bytes1 = new byte[1];
            tmp_bytes1 = get_Blocks_Not_Received();
            if(tmp_bytes1!=null && tmp_bytes1.length > 0)
            {
                blocksNotReceivedHex = CHexConver.byte2HexStr(tmp_bytes1,tmp_bytes1.length);
            }
            params= "{"+"Transfer_Status = 0x"+CHexConver.intToHexString(get_Status()) + ", "
                    + "Transfer_Mode = 0x"+CHexConver.intToHexString(get_Transfer_Mode()) + ", "
                    + "Transfer_Phase = 0x"+CHexConver.intToHexString(get_Transfer_Phase()) + ", "
                    + "BLOB_ID = 0x"+CHexConver.intToHexString(get_BLOB_ID()) + ", "
                    + "BLOB_Size = 0x"+CHexConver.intToHexString(get_BLOB_Size()) + ", "
                    + "Block_Size = 0x"+CHexConver.intToHexString(get_Block_Size()) + ", "
                    + "Transfer_MTU_Size = 0x"+CHexConver.intToHexString(get_Transfer_MTU_Size()) + ", "
                    + "Blocks_Not_Received = 0x"+blocksNotReceivedHex
                    + "}";
        }

        // The opcode name comes first, so log lines for different opcodes can be told apart before
        // the fields.
        return "blob_opcode:" + RCSP.blob_opcode2Msg(opcode) + ", param:" + params;
    }
}
