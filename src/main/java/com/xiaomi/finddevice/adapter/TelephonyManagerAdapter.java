/*
 * Collects radio data for one SIM slot (radio type, MCC, MNC and a bounded list of cells) and
 * encodes it as JSON or as compact big-endian binary. getSlotInfo fills the slot's base fields
 * first, then fillNeighboringCellInfo builds its neighbors list: the connected cell first, then
 * cells from the full cell list, with those on the slot's own MCC/MNC moved ahead. Each CellInfo
 * subclass marks unknown values with -1 or "" and is kept only if its cell or base station id is
 * known. The binary writers share MCCorMNCToShort and radioTypeToByte to pack codes into shorts
 * and a byte.
 */
package com.xiaomi.finddevice.adapter;

import android.content.Context;
import android.provider.MiuiSettings;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import miui.cloud.common.IOUtil;
import miui.cloud.common.XLogger;
import miui.telephony.TelephonyManagerEx;

import org.json.JSONArray;
import org.json.JSONObject;

public class TelephonyManagerAdapter {
    public static boolean enableDataConnectivity() {
        return TelephonyManagerEx.getDefault().enableDataConnectivity();
    }

    /**
     * @return "base" info + cell info of the connected cell + cell info of neighboring
     * cells(limited by maxNeighborCount). In case of get the SlotInfo of a sim card not inserted,
     * the SlotInfo being returned is a empty object(SlotInfo.isEmptySlot() == true).
     */
    public static SlotInfo getSlotInfo(int slotId, int maxNeighborCount) {
        XLogger.log("get slot info with id: " + slotId + " start");
        TelephonyManagerEx telephonyManager = TelephonyManagerEx.getDefault();
        SlotInfo slotInfo = new SlotInfo();
        slotInfo.slotId = slotId;

        // Only CDMA and GSM set radioType; any other type leaves it "", which later stops the
        // neighbor loop before any non-connected cell is added.
        int phoneType = telephonyManager.getPhoneTypeForSlot(slotId);
        if (TelephonyManager.PHONE_TYPE_CDMA == phoneType) {
            slotInfo.radioType = "cdma";
        } else if (TelephonyManager.PHONE_TYPE_GSM == phoneType) {
            slotInfo.radioType = "gsm";
        } else {
            XLogger.log("Bad radio type: ", phoneType);
        }

        String networkOperator = telephonyManager.getNetworkOperatorForSlot(slotId);
        // The operator string is MCC (three characters) followed by MNC, e.g. "12345" gives MCC
        // "123" and MNC "45", and a three-character string gives an empty MNC. A null or shorter
        // string leaves both empty, so isEmptySlot() returns true.
        if (networkOperator != null && networkOperator.length() >= 3) {
            slotInfo.mobileCountryCode = networkOperator.substring(0, 3);
            slotInfo.mobileNetworkCode = networkOperator.substring(3);
        } else {
            XLogger.log("Bad network operator: ", networkOperator);
        }

        // Must run after MCC/MNC are set, since the connected cell copies them and neighbor
        // ordering compares against them.
        fillNeighboringCellInfo(slotInfo, maxNeighborCount);

        XLogger.log("get slot info with id: " + slotId + " finished, base info: "
                + slotInfo.baseInfoToJSON() + "neighbors: " + slotInfo.neighborsToJSON());
        return slotInfo;
    }

    public static boolean isVirtualSimCard(Context context, int slot) {
        // True only when virtual SIM is enabled and its configured slot id equals slot.
        return MiuiSettings.VirtualSim.isVirtualSimEnabled(context)
                && MiuiSettings.VirtualSim.getVirtualSimSlotId(context) == slot;
    }

    /**
     * Replaces slotInfo.neighbors with a fresh list, so it is non-null even on the early return
     * below, which both neighbors writers rely on. The size limit is tested after each added
     * candidate and counts the connected cell already in the list, so one candidate is added
     * whenever any qualifies.
     */
    private static void fillNeighboringCellInfo(SlotInfo slotInfo, int maxCount) {
        TelephonyManagerEx telephonyManager = TelephonyManagerEx.getDefault();

        slotInfo.neighbors = new ArrayList<CellInfo>();

        CellInfo connectedCellInfo = null;
        CellLocation cellLocation = telephonyManager.getCellLocationForSlot(slotInfo.slotId);

        /** getCellLocation may return instance of GsmCellLocation or CdmaCellLocation */
        if (cellLocation instanceof GsmCellLocation) {
            GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
            GsmCellInfo gsmConnectedCellInfo = new GsmCellInfo();

            // The connected GSM cell takes MCC/MNC from the slot, not from the cell location; a
            // null code becomes "".
            gsmConnectedCellInfo.mobileCountryCode =
                    CellInfo.getInvalidStringValueIfEmpty(slotInfo.mobileCountryCode);
            gsmConnectedCellInfo.mobileNetworkCode =
                    CellInfo.getInvalidStringValueIfEmpty(slotInfo.mobileNetworkCode);
            // A -1 from the location stays -1, the shared invalid marker.
            gsmConnectedCellInfo.locationAreaCode =
                    CellInfo.getInvalidIntValueIfEquals(gsmCellLocation.getLac(), -1);
            gsmConnectedCellInfo.cellId =
                    CellInfo.getInvalidIntValueIfEquals(gsmCellLocation.getCid(), -1);

            connectedCellInfo = gsmConnectedCellInfo;
        } else if (cellLocation instanceof CdmaCellLocation) {
            CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) cellLocation;
            CdmaCellInfo cdmaConnectedCellInfo = new CdmaCellInfo();

            cdmaConnectedCellInfo.mobileCountryCode =
                    CellInfo.getInvalidStringValueIfEmpty(slotInfo.mobileCountryCode);
            // This record has no MNC; system id, network id and base station id are copied with -1
            // kept as the invalid marker.
            cdmaConnectedCellInfo.systemId =
                    CellInfo.getInvalidIntValueIfEquals(cdmaCellLocation.getSystemId(), -1);
            cdmaConnectedCellInfo.networkId =
                    CellInfo.getInvalidIntValueIfEquals(cdmaCellLocation.getNetworkId(), -1);
            cdmaConnectedCellInfo.baseStationId =
                    CellInfo.getInvalidIntValueIfEquals(cdmaCellLocation.getBaseStationId(), -1);

            connectedCellInfo = cdmaConnectedCellInfo;
        } else {
            XLogger.log("cellLocation is null or instance type not recognized. ", cellLocation);
        }

        if (connectedCellInfo != null) {
            // A connected cell with an unknown cell id (GSM) or base station id (CDMA) is dropped,
            // so the list may begin with a neighbor instead.
            if (connectedCellInfo.isGoodInfo()) {
                slotInfo.neighbors.add(connectedCellInfo);
            } else {
                XLogger.log("Bad connected cell info. Ignore. ");
            }
        }

        /** cells whose mcc and mnc match the slot's are put first. */
        List<android.telephony.CellInfo> neighboringCellInfoList =
                telephonyManager.getAllCellInfo();

        // With no cell list only the connected cell, if it was kept, remains.
        if (neighboringCellInfoList == null) {
            XLogger.logi("null allCellInfoList.");
            return;
        }

        List<CellInfo> nonCurrentNeighborCellInfoList = new ArrayList<CellInfo>();
        int mcc = -1;
        int mnc = -1;
        // parsedMcc is held back so mcc is set only if both codes parse; if either fails (an empty
        // MNC does), both stay -1 and only cells whose MCC and MNC are both unknown (-1) count as
        // matching.
        try {
            int parsedMcc = Integer.parseInt(slotInfo.mobileCountryCode);
            mnc = Integer.parseInt(slotInfo.mobileNetworkCode);
            mcc = parsedMcc;
        } catch (NumberFormatException nfe) {
            XLogger.logi("parse mcc or mnc of slot info failed. ");
        }

        // Only GSM and WCDMA entries are read; other CellInfo subclasses are skipped.
        for (android.telephony.CellInfo eachCellInfo : neighboringCellInfoList) {
            int lac, rawCid, rawMcc, rawMnc;
            if (eachCellInfo instanceof CellInfoGsm) {
                CellIdentityGsm cellIdentity = ((CellInfoGsm)eachCellInfo).getCellIdentity();
                lac = cellIdentity.getLac();
                rawCid = cellIdentity.getCid();
                rawMcc = cellIdentity.getMcc();
                rawMnc = cellIdentity.getMnc();
            } else if (eachCellInfo instanceof CellInfoWcdma) {
                CellIdentityWcdma cellIdentity = ((CellInfoWcdma)eachCellInfo).getCellIdentity();
                lac = cellIdentity.getLac();
                rawCid = cellIdentity.getCid();
                rawMcc = cellIdentity.getMcc();
                rawMnc = cellIdentity.getMnc();
            } else {
                XLogger.log("unknown cell info type. Ignore.");
                continue;
            }

            // CellIdentity getters report Integer.MAX_VALUE for unknown fields; mapping them to -1
            // lets isGoodInfo and the MCC/MNC match below use one marker.
            lac = CellInfo.getInvalidIntValueIfEquals(lac, Integer.MAX_VALUE);
            rawCid = CellInfo.getInvalidIntValueIfEquals(rawCid, Integer.MAX_VALUE);
            rawMcc = CellInfo.getInvalidIntValueIfEquals(rawMcc, Integer.MAX_VALUE);
            rawMnc = CellInfo.getInvalidIntValueIfEquals(rawMnc, Integer.MAX_VALUE);

            // The record type follows the slot's radio type, not the identity's kind, so a WCDMA
            // cell on a GSM slot becomes a GsmCellInfo. An unknown code becomes the string "-1",
            // which MCCorMNCToShort encodes as 0.
            CellInfo myCellInfo = null;
            if ("gsm".equals(slotInfo.radioType)) {
                GsmCellInfo gsmCellInfo = new GsmCellInfo();
                gsmCellInfo.mobileCountryCode = Integer.toString(rawMcc);
                gsmCellInfo.mobileNetworkCode = Integer.toString(rawMnc);
                gsmCellInfo.locationAreaCode = lac;
                gsmCellInfo.cellId = rawCid;
                myCellInfo = gsmCellInfo;
            } else if ("cdma".equals(slotInfo.radioType)) {
                // For CDMA slots the GSM-style values are reused: MNC as system id, LAC as network
                // id and CID as base station id.
                CdmaCellInfo cdmaCellInfo = new CdmaCellInfo();
                cdmaCellInfo.mobileCountryCode = Integer.toString(rawMcc);
                cdmaCellInfo.systemId = rawMnc;
                cdmaCellInfo.networkId = lac;
                cdmaCellInfo.baseStationId = rawCid;
                myCellInfo = cdmaCellInfo;
            } else {
                XLogger.log("Radio type not recongnized. " +
                        "Ignore all cells that are not currently connected. ");
                // Radio type is the same for every entry, so no later entry could be handled
                // either; the loop ends.
                break;
            }

            if (!myCellInfo.isGoodInfo()) {
                XLogger.log("Bad info of cell that is not currently connected. Ignore. ");
                continue;
            }

            // Matching cells are inserted at index 0, so they precede the rest but in reverse
            // order: matching A then B gives [B, A, ...].
            if (mcc == rawMcc && mnc == rawMnc) {
                nonCurrentNeighborCellInfoList.add(0, myCellInfo);
            } else {
                nonCurrentNeighborCellInfoList.add(myCellInfo);
            }
        }

        for (CellInfo e : nonCurrentNeighborCellInfoList) {
            slotInfo.neighbors.add(e);
            if (slotInfo.neighbors.size() >= maxCount) {
                XLogger.log("maxNeighborCount reached. Stop adding. ");
                break;
            }
        }
    }

    /**
     * a simple wide char string -> short, whose hex value is same as the string
     */
    private static short MCCorMNCToShort(String mccOrMnc) {
        // Reads the first four characters as hex digits, padding missing ones with 'f': "123"
        // gives "123f" = 0x123F, and "" gives "ffff", which becomes short -1. A non-hex character
        // among them, such as the '-' in "-1", makes the result 0; characters after the fourth are
        // ignored.
        mccOrMnc = mccOrMnc.toLowerCase();

        StringBuilder sBuilder = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            if (i >= mccOrMnc.length()) {
                sBuilder.append('f');
            } else {
                char c = mccOrMnc.charAt(i);
                if (c >= '0' && c <= '9' || c >= 'a' && c <= 'f') {
                    sBuilder.append(c);
                } else {
                    return 0;
                }
            }
        }

        // Four hex digits always fit an int; the cast keeps 16 bits, so values from 0x8000 up turn
        // negative, and writeShort writes those bits unchanged.
        return (short)Integer.valueOf(sBuilder.toString(), 16).intValue();
    }

    private static byte radioTypeToByte(String radioType) {
        // gsm maps to 0, cdma to 1, anything else, including "", to -1 (written as byte 0xFF).
        if ("gsm".equals(radioType)) {
            return 0;
        } else if ("cdma".equals(radioType)) {
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * String fields stay "" when unknown; neighbors stays null until fillNeighboringCellInfo sets
     * it, and both neighbors writers iterate it.
     */
    public static class SlotInfo {
        public String radioType = "";
        public String mobileCountryCode = "";
        public String mobileNetworkCode = "";

        public ArrayList<CellInfo> neighbors;

        public int slotId = 0;

        /**
         * True only when neither code was read, i.e. the operator string was null or under three
         * characters.
         */
        public boolean isEmptySlot() {
            return TextUtils.isEmpty(mobileCountryCode) && TextUtils.isEmpty(mobileNetworkCode);
        }

        public JSONObject baseInfoToJSON() {
            // The wildcard map is cast to typed views only to allow the puts; JSONObject.wrap then
            // returns the map as a JSONObject.
            Map<String, ?> map = new HashMap<String, Object>();
            ((Map<String, String>) map).put("radioType", radioType);
            ((Map<String, String>) map).put("mcc", mobileCountryCode);
            ((Map<String, String>) map).put("mnc", mobileNetworkCode);
            return (JSONObject) JSONObject.wrap(map);
        }

        public byte[] baseInfoToBinary() {
            // Five big-endian bytes: MCC short, MNC short, radio type byte.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            try {
                dos.writeShort(MCCorMNCToShort(mobileCountryCode));
                dos.writeShort(MCCorMNCToShort(mobileNetworkCode));
                dos.writeByte(radioTypeToByte(radioType));
            } catch (IOException ioe) {
                // Writes into a ByteArrayOutputStream do not throw, so the checked exception is
                // only rethrown unchecked.
                throw new RuntimeException("Never happed. ", ioe);
            } finally {
                IOUtil.closeQuietly(dos);
            }

            return bos.toByteArray();
        }

        public JSONArray neighborsToJSON() {
            JSONArray neighborsArray = new JSONArray();
            for (CellInfo cellInfo : neighbors) {
                neighborsArray.put(cellInfo.toJSON());
            }

            return neighborsArray;
        }

        public byte[] neighborsToBinary() {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            try {
                // The count is written as one byte, keeping only its low 8 bits. Records follow
                // back to back with no length or type tag: 12 bytes per GSM cell, 14 per CDMA
                // cell.
                dos.writeByte(neighbors.size());
                for (CellInfo cellInfo : neighbors) {
                    dos.write(cellInfo.toBinary());
                }
            } catch (IOException ioe) {
                throw new RuntimeException("Never happed. ", ioe);
            } finally {
                IOUtil.closeQuietly(dos);
            }

            return bos.toByteArray();
        }
    }

    /**
     * One cell record; unknown values are -1 for ints and "" for strings, and each subclass
     * decides validity from its own id field.
     */
    public abstract static class CellInfo {
        public String mobileCountryCode = "";

        public abstract boolean isGoodInfo();

        public abstract JSONObject toJSON();

        public abstract byte[] toBinary();

        public static String getInvalidStringValueIfEmpty(String value) {
            // Turns null into "" and returns any other string unchanged.
            return TextUtils.isEmpty(value) ? "" : value;
        }

        public static int getInvalidIntValueIfEquals(int value, int invalid) {
            // Maps a source-specific unknown sentinel, e.g. Integer.MAX_VALUE, onto -1; all other
            // values pass through.
            return value == invalid ? -1 : value;
        }
    }

    public static class GsmCellInfo extends CellInfo {
        public String mobileNetworkCode = "";
        public int locationAreaCode = -1;
        public int cellId = -1;

        @Override
        public boolean isGoodInfo() {
            // Only the cell id decides; MCC, MNC and LAC may still be unknown.
            return cellId != -1;
        }

        @Override
        public JSONObject toJSON() {
            Map<String, ?> map = new HashMap<String, Object>();
            ((Map<String, String>) map).put("mcc", mobileCountryCode);
            ((Map<String, String>) map).put("mnc", mobileNetworkCode);
            ((Map<String, Integer>) map).put("cid", cellId);
            ((Map<String, Integer>) map).put("lac", locationAreaCode);

            return (JSONObject) JSONObject.wrap(map);
        }

        @Override
        public byte[] toBinary() {
            // 12 bytes: MCC and MNC as shorts, then cid and lac as ints.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            try {
                dos.writeShort(MCCorMNCToShort(mobileCountryCode));
                dos.writeShort(MCCorMNCToShort(mobileNetworkCode));
                dos.writeInt(cellId);
                dos.writeInt(locationAreaCode);
            } catch (IOException ioe) {
                throw new RuntimeException("Never happed. ", ioe);
            } finally {
                IOUtil.closeQuietly(dos);
            }

            return bos.toByteArray();
        }
    }

    public static class CdmaCellInfo extends CellInfo {
        public int systemId = -1;
        public int networkId = -1;
        public int baseStationId = -1;

        @Override
        public boolean isGoodInfo() {
            // Only the base station id decides; the other ids may still be -1.
            return baseStationId != -1;
        }

        @Override
        public JSONObject toJSON() {
            Map<String, ?> map = new HashMap<String, Object>();
            ((Map<String, String>) map).put("mcc", mobileCountryCode);
            ((Map<String, Integer>) map).put("sid", systemId);
            ((Map<String, Integer>) map).put("bid", baseStationId);
            ((Map<String, Integer>) map).put("nid", networkId);

            return (JSONObject) JSONObject.wrap(map);
        }

        @Override
        public byte[] toBinary() {
            // 14 bytes: MCC short, then ints in the order sid, bid, nid.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            try {
                dos.writeShort(MCCorMNCToShort(mobileCountryCode));
                dos.writeInt(systemId);
                dos.writeInt(baseStationId);
                dos.writeInt(networkId);
            } catch (IOException ioe) {
                throw new RuntimeException("Never happed. ", ioe);
            } finally {
                IOUtil.closeQuietly(dos);
            }

            return bos.toByteArray();
        }
    }
}
