/*
 * Holds a vendor ID, a product ID and a custom operation code, and packs them into the fixed
 * five-byte body of a vendor command. Each constructor fills some or none of the fields. Any field
 * left unset stays 0 and is still written into the body, so the body is always five bytes long.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;

import java.util.Arrays;

/**
 * 通用的vendor命令参数
 *
 */

public class VendorCommonParam extends BaseParam {

     /**
      * Only the first two bytes produced by CHexConver.int2byte2 are copied for each of vendorID
      * and productID.
      */
     private int vendorID;
     private int productID;
     private int customOp;

    public VendorCommonParam(){

    }


    public VendorCommonParam(int customOp, int vendorID, int productID) {
        this.customOp = customOp;
        this.vendorID = vendorID;
        this.productID = productID;
    }

    /**
     * Sets only customOp, so getParamData writes zeros in bytes 0 to 3 unless setVendorID and
     * setProductID are called first.
     */
    public VendorCommonParam(int  customOp) {
       this.customOp = customOp;
    }

    public int getCustomOp() {
        return customOp;
    }

    @Override
    public byte[] getParamData() {
        // Layout: bytes 0-1 hold vendorID, bytes 2-3 hold productID, and byte 4 holds customOp.
        // The byte cast keeps only the low 8 bits of customOp, so 0x1A5 is written as 0xA5.
        byte[] data = new byte[5];
        System.arraycopy(CHexConver.int2byte2(vendorID),0,data,0,2);
        System.arraycopy(CHexConver.int2byte2(productID),0,data,2,2);
        data[4]=(byte) customOp;
        return data;
    }

    public int getProductID() {
        return productID;
    }

    public int getVendorID() {
        return vendorID;
    }

    public void setProductID(int productID) {
        this.productID = productID;
    }

    public void setVendorID(int vendorID) {
        this.vendorID = vendorID;
    }

    @Override
    public String toString() {
        // Calls getParamData, so the printed paramData always shows the current field values.
        return "VendorCommonParam{" +
                " xmOpCode="+getXmOpCode()+
                " vendorID=" + Integer.toHexString(vendorID) +
                " productID=" + Integer.toHexString(productID) +
                " customOp=" + customOp +
                " paramData=" + Arrays.toString(getParamData()) +
                '}';
    }
}
