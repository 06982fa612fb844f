/*
 * Packs and unpacks a five-byte vendor payload holding a vendor ID, a product ID and a custom
 * opcode, on top of the common response fields. convertPacket writes the three fields in the same
 * order that data2Response reads them back, and toString shows them alongside the inherited raw
 * data and opcode.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;

import java.util.Arrays;

/**
 * 通用的响应
 *
 */
public class VendorCommonResponse extends CommonResponse {

    private int vendorID;
    private int productID;
    private int customOpCode;

    @Override
    public byte[] convertPacket() {
        // Layout: vendor ID in bytes 0–1, product ID in bytes 2–3, custom opcode in byte 4.
        byte[] data = new byte[5];
       System.arraycopy(CHexConver.int2byte2(vendorID),0,data,0,2);
       System.arraycopy(CHexConver.int2byte2(productID),0,data,2,2);
       // The cast keeps only the low eight bits, so an opcode of 0x1FF is written as 0xFF.
       data[4]=(byte) customOpCode;
        return data;
    }


    /**
     * 更新缓冲区数据到子类属性
     *
     */
    public void data2Response(byte[] data) {


        // Null or short input returns early and leaves the earlier field values unchanged; bytes
        // after index 4 are ignored.
        if (null == data||data.length<5){
            return;
        }

        setVendorID(CHexConver.bytesToInt(data[0],data[1]));
        setProductID(CHexConver.bytesToInt(data[2],data[3]));
        setCustomOpCode(CHexConver.byteToInt(data[4]));

    }

    public int getCustomOpCode() {
        return customOpCode;
    }

    public int getProductID() {
        return productID;
    }

    public int getVendorID() {
        return vendorID;
    }

    public void setCustomOpCode(int customOpCode) {
        this.customOpCode = customOpCode;
    }

    public void setProductID(int productID) {
        this.productID = productID;
    }

    public void setVendorID(int vendorID) {
        this.vendorID = vendorID;
    }

    @Override
    public String toString() {
        return "VendorCommonResponse{" +
                "rawData="+ Arrays.toString(getRawData())+
                "\nxmOpCode="+getXmOpCode()+
                " vendorID=" + Integer.toHexString(vendorID) +
                " productID=" + Integer.toHexString(productID) +
                "\ncustomOpCode=" + customOpCode +
                '}';
    }
}
