/*
 * Builds a per-SIM-slot description of the serving operator and nearby cells from
 * TelephonyManagerEx, then serializes it to compact big-endian bytes or to JSON. getSlotInfo is
 * the entry point: it reads the slot's radio type and operator codes, then calls
 * fillNeighborCells. That method adds the connected cell first, then the cells from
 * getAllCellInfo, with same-operator cells placed ahead and the list capped. SlotInfo holds the
 * result, and its neighbors list stays null until fillNeighborCells runs. Each cell type encodes
 * its own fields, packing mcc and mnc as four hex digits through parseHexShort.
 */
package app.telephony;

import android.content.Context;
import android.provider.MiuiSettings;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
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

import app.proxy.Logger;
import app.proxy.StreamUtils;

import miui.telephony.TelephonyManagerEx;

import org.json.JSONArray;
import org.json.JSONObject;

public class CellUtils {
  public static final String RADIO_GSM = "gsm";
  public static final String RADIO_CDMA = "cdma";

  /**
   * Alias of parseHexShort, used by every byte serializer below.
   */
  public static short hexToShort(String hexString) {
    return parseHexShort(hexString);
  }

  /**
   * Alias of encodeRadioType, used by SlotInfo.toBaseBytes.
   */
  public static byte radioTypeCode(String radioType) {
    return encodeRadioType(radioType);
  }

  // Reads up to four hex digits, padding with 'f'; any non-hex character yields 0.
  public static short parseHexShort(String hexString) {
    // Lowercasing lets uppercase digits pass the range check, and a null argument throws here.
    // Example: "12" becomes "12ff", which is 0x12ff or 4863, while "" pads to "ffff".
    String hex = hexString.toLowerCase();
    StringBuilder hexShort = new StringBuilder();
    for (int i = 0; i < 4; i++) {
      if (i >= hex.length()) {
        hexShort.append('f');
      } else {
        char c = hex.charAt(i);
        if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'f')) {
          hexShort.append(c);
        } else {
          return 0;
        }
      }
    }

    // Four hex digits always fit in an int, and the cast keeps the low 16 bits, so results above
    // 0x7fff turn negative: "ffff" gives 65535, which becomes -1.
    int i = Integer.valueOf(hexShort.toString(), 16);
    return (short) i;
  }

  /**
   * Asks the default TelephonyManagerEx, not any particular slot.
   */
  public static boolean isDataConnectivityEnabled() {
    TelephonyManagerEx tm = TelephonyManagerEx.getDefault();
    return tm.isDataEnabled();
  }

  /**
   * Rebuilds slotInfo.neighbors from scratch: first the connected cell if it is valid, then the
   * reported cells. It relies on slotInfo.mcc, mnc and radioType already being set, as getSlotInfo
   * does.
   */
  public static void fillNeighborCells(SlotInfo slotInfo, int maxNeighborCount) {
    TelephonyManagerEx telephony = TelephonyManagerEx.getDefault();
    slotInfo.neighbors = new ArrayList<>();

    CellLocation cellLocation = telephony.getCellLocationForSlot(slotInfo.slotId);
    CellInfoBase baseCell = null;
    if (cellLocation instanceof GsmCellLocation) {
      GsmCellLocation gsm = (GsmCellLocation) cellLocation;

      GsmCellInfo gsmCell = new GsmCellInfo();
      baseCell = gsmCell;
      gsmCell.mcc = CellInfoBase.emptyIfBlank(slotInfo.mcc);
      gsmCell.mnc = CellInfoBase.emptyIfBlank(slotInfo.mnc);
      // The location API reports -1 for an unknown lac or cid; mapping it to UNSET lets isValid
      // reject a cell that has no cid.
      gsmCell.lac = CellInfoBase.unsetIfEqual(gsm.getLac(), -1);
      gsmCell.cid = CellInfoBase.unsetIfEqual(gsm.getCid(), -1);

    } else if (cellLocation instanceof CdmaCellLocation) {
      CdmaCellLocation cdma = (CdmaCellLocation) cellLocation;

      CdmaCellInfo cdmaCell = new CdmaCellInfo();
      baseCell = cdmaCell;
      cdmaCell.mcc = CellInfoBase.emptyIfBlank(slotInfo.mcc);
      // The CDMA connected cell carries no mnc; its sid, nid and bid come from the CDMA location.
      cdmaCell.sid = CellInfoBase.unsetIfEqual(cdma.getSystemId(), -1);
      cdmaCell.nid = CellInfoBase.unsetIfEqual(cdma.getNetworkId(), -1);
      cdmaCell.bid = CellInfoBase.unsetIfEqual(cdma.getBaseStationId(), -1);

    } else {
      Logger.debug("cellLocation is null or instance type not recognized. ", cellLocation);
    }
    if (baseCell != null) {
      if (baseCell.isValid()) {
        slotInfo.neighbors.add(baseCell);
      } else {
        Logger.debug("Bad connected cell info. Ignore. ");
      }
    }

    List<CellInfo> allCellInfos = telephony.getAllCellInfo();
    // Without cell info the list keeps at most the connected cell.
    if (allCellInfos == null) {
      Logger.warn("null allCellInfoList.");
      return;
    }
    List<CellInfoBase> allCellInfoDedup = new ArrayList<>();

    int mcc, mnc;
    // Empty or non-numeric slot codes, as getSlotInfo leaves them on a bad operator string, fall
    // back to -1.
    try {
      mcc = Integer.parseInt(slotInfo.mcc);
      mnc = Integer.parseInt(slotInfo.mnc);
    } catch (NumberFormatException nfe) {
      Logger.warn("parse mcc or mnc of slot info failed. ");
      mcc = -1;
      mnc = -1;
    }
    for (CellInfo cellInfo : allCellInfos) {
      int lac, mnc1, mcc1, cid;
      if (cellInfo instanceof CellInfoGsm) {
        CellInfoGsm gsmInfo = (CellInfoGsm) cellInfo;
        CellIdentityGsm identity = gsmInfo.getCellIdentity();

        cid = identity.getCid();
        lac = identity.getLac();
        mcc1 = identity.getMcc();
        mnc1 = identity.getMnc();
      } else if (cellInfo instanceof CellInfoWcdma) {
        CellInfoWcdma wcdmaInfo = (CellInfoWcdma) cellInfo;
        CellIdentityWcdma identity = wcdmaInfo.getCellIdentity();

        cid = identity.getCid();
        lac = identity.getLac();
        mcc1 = identity.getMcc();
        mnc1 = identity.getMnc();
      } else {
        Logger.debug("unknown cell info type. Ignore.");
        continue;
      }
      // Android reports Integer.MAX_VALUE for an unavailable identity field; mapping it to UNSET
      // makes a missing cid fail isValid.
      cid = CellInfoBase.unsetIfEqual(cid, Integer.MAX_VALUE);
      lac = CellInfoBase.unsetIfEqual(lac, Integer.MAX_VALUE);
      mcc1 = CellInfoBase.unsetIfEqual(mcc1, Integer.MAX_VALUE);
      mnc1 = CellInfoBase.unsetIfEqual(mnc1, Integer.MAX_VALUE);

      CellInfoBase cell;
      // The cell class follows the slot's radio type, not the reported cell's technology. In a
      // CDMA slot, GSM and WCDMA cells are stored with mnc as sid, lac as nid and cid as bid. An
      // unset mcc1 becomes the string "-1".
      if (RADIO_GSM.equals(slotInfo.radioType)) {
        GsmCellInfo gsmCellInfo = new GsmCellInfo();
        cell = gsmCellInfo;

        gsmCellInfo.mcc = Integer.toString(mcc1);
        gsmCellInfo.mnc = Integer.toString(mnc1);
        gsmCellInfo.lac = lac;
        gsmCellInfo.cid = cid;

      } else if (RADIO_CDMA.equals(slotInfo.radioType)) {
        CdmaCellInfo cdmaCellInfo = new CdmaCellInfo();
        cell = cdmaCellInfo;

        cdmaCellInfo.mcc = Integer.toString(mcc1);
        cdmaCellInfo.sid = mnc1;
        cdmaCellInfo.nid = lac;
        cdmaCellInfo.bid = cid;
      } else {
        Logger.debug("Radio type not recongnized. Ignore all cells that are not currently connected. ");
        // This is a break, not a continue: with an unrecognized radio type no reported cell is
        // kept, leaving only the connected cell.
        break;
      }
      if (!cell.isValid()) {
        Logger.debug("Bad info of cell that is not currently connected. Ignore. ");
        continue;
      }

      // The comparison is numeric, so a slot mnc of "01" matches 1. Inserting at index 0 puts
      // matching cells ahead of the rest, in reverse order of discovery.
      if (mcc == mcc1 && mnc == mnc1) {
        // Move same operator network neighbors to the head of the list.
        allCellInfoDedup.add(0, cell);
      } else {
        allCellInfoDedup.add(cell);
      }
    }
    for (CellInfoBase cellInfoBase : allCellInfoDedup) {
      slotInfo.neighbors.add(cellInfoBase);
      // The connected cell counts toward the limit. Because the check follows the add, one
      // reported cell is still added when the connected cell alone already reaches
      // maxNeighborCount.
      if (slotInfo.neighbors.size() >= maxNeighborCount) {
        Logger.debug("maxNeighborCount reached. Stop adding. ");
        break;
      }
    }
  }

  /**
   * Fields that cannot be read keep their "" defaults, and the neighbors are filled either way.
   */
  public static SlotInfo getSlotInfo(int slotId, int maxNeighborCount) {
    Logger.debug("get slot info with id: " + slotId + " start");

    TelephonyManagerEx telephony = TelephonyManagerEx.getDefault();
    SlotInfo info = new SlotInfo();
    info.slotId = slotId;
    // Phone types other than CDMA and GSM leave radioType empty. fillNeighborCells then keeps only
    // the connected cell, and encodeRadioType returns -1.
    int phoneType = telephony.getPhoneTypeForSlot(slotId);
    if (phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
      info.radioType = RADIO_CDMA;
    } else if (phoneType == TelephonyManager.PHONE_TYPE_GSM) {
      info.radioType = RADIO_GSM;
    } else {
      Logger.debug("Bad radio type: ", phoneType);
    }
    String netOp = telephony.getNetworkOperatorForSlot(slotId);
    if (netOp == null || netOp.length() < 3) {
      Logger.debug("Bad network operator: ", netOp);
    } else {
      // The first three characters become mcc and the rest mnc: "12345" gives mcc "123" and mnc
      // "45". A three-character string leaves mnc empty.
      info.mcc = netOp.substring(0, 3);
      info.mnc = netOp.substring(3);
    }
    fillNeighborCells(info, maxNeighborCount);
    Logger.debug("get slot info with id: " + slotId + " finished, base info: " + info.toBaseJson()
        + "neighbors: " + info.neighborsToJson());
    return info;
  }

  /**
   * True only when the virtual SIM is enabled and its slot id equals slotIndex.
   */
  public static boolean isVirtualSimSlot(Context context, int slotIndex) {
    return MiuiSettings.VirtualSim.isVirtualSimEnabled(context)
        && MiuiSettings.VirtualSim.getVirtualSimSlotId(context) == slotIndex;
  }

  /**
   * Byte codes written by SlotInfo.toBaseBytes.
   */
  public static byte encodeRadioType(String radioType) {
    if (RADIO_GSM.equals(radioType)) {
      return 0;
    } else if (RADIO_CDMA.equals(radioType)) {
      return 1;
    } else {
      return -1;
    }
  }

  /**
   * Result of getSlotInfo. neighborsToBytes and neighborsToJson dereference neighbors, so
   * fillNeighborCells must run first.
   */
  public static class SlotInfo {
    public String   radioType   = "";
    public String   mcc         = "";
    public String   mnc         = "";
    public ArrayList<CellInfoBase> neighbors;
    public int      slotId      = 0;

    public SlotInfo() {
    }

    /**
     * Produces five big-endian bytes: mcc and mnc as 16-bit hex values, then the one-byte radio
     * type code.
     */
    public byte[] toBaseBytes() {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);
      // ByteArrayOutputStream writes do not throw IOException, so the catch only satisfies the
      // checked signature; toByteArray still works after the stream is closed.
      try {
        dos.writeShort(hexToShort(mcc));
        dos.writeShort(hexToShort(mnc));
        dos.writeByte(radioTypeCode(radioType));
      } catch (IOException e) {
        throw new RuntimeException("Never happed. ", e);
      } finally {
        StreamUtils.closeQuietly(dos);
      }
      return baos.toByteArray();
    }

    public JSONObject toBaseJson() {
      Map<String, Object> map = new HashMap<>();
      map.put("radioType", radioType);
      map.put("mcc", mcc);
      map.put("mnc", mnc);
      return (JSONObject) JSONObject.wrap(map);
    }

    /**
     * True only when both codes are empty, as getSlotInfo leaves them when the operator string is
     * null or shorter than three characters.
     */
    public boolean isUnknownOperator() {
      return TextUtils.isEmpty(mcc) && TextUtils.isEmpty(mnc);
    }

    public byte[] neighborsToBytes() {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);
      try {
        // The count prefix is one byte, and writeByte keeps only its low eight bits. Each cell
        // then appends its fixed-size record with no type tag, so a reader needs the radio type
        // from the base bytes.
        dos.writeByte(neighbors.size());
        for (CellInfoBase cell : neighbors) {
          dos.write(cell.toBytes());
        }
      } catch (IOException e) {
        throw new RuntimeException("Never happed. ", e);
      } finally {
        StreamUtils.closeQuietly(dos);
      }
      return baos.toByteArray();
    }

    public JSONArray neighborsToJson() {
      JSONArray array = new JSONArray();
      for (CellInfoBase cell : neighbors) {
        array.put(cell.toJson());
      }
      return array;
    }
  }

  /**
   * mcc is kept as a string so the serializers can pack it with hexToShort.
   */
  public static abstract class CellInfoBase {

    public static final String EMPTY = "";
    public static final int UNSET = -1;

    public          String mcc = "";

    public abstract boolean isValid();

    public abstract byte[]  toBytes();

    public abstract JSONObject toJson();

    /**
     * Replaces a platform sentinel with UNSET; for example, unsetIfEqual(Integer.MAX_VALUE,
     * Integer.MAX_VALUE) gives -1, and any other value passes through unchanged.
     */
    public static int unsetIfEqual(int value, int ifEqualValue) {
      return value == ifEqualValue ? UNSET : value;
    }

    public static String emptyIfBlank(String value) {
      // Turns null into EMPTY so that later hex packing does not fail on null; non-empty values
      // pass through unchanged.
      return TextUtils.isEmpty(value) ? EMPTY : value;
    }
  }

  public static class GsmCellInfo extends CellInfoBase {
    public String mnc = "";
    public int    lac = -1;
    public int    cid = -1;

    @Override
    public boolean isValid() {
      // Only cid decides validity; lac may stay UNSET.
      return cid != UNSET;
    }

    @Override
    public byte[] toBytes() {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);
      try {
        dos.writeShort(hexToShort(mcc));
        dos.writeShort(hexToShort(mnc));
        dos.writeInt(cid);
        dos.writeInt(lac);
      } catch (IOException e) {
        throw new RuntimeException("Never happed. ", e);
      } finally {
        StreamUtils.closeQuietly(dos);
      }
      return baos.toByteArray();
    }

    @Override
    public JSONObject toJson() {
      Map<String, Object> map = new HashMap<>();
      map.put("mcc", mcc);
      map.put("mnc", mnc);
      map.put("cid", cid);
      map.put("lac", lac);
      return (JSONObject) JSONObject.wrap(map);
    }
  }

  public static class CdmaCellInfo extends CellInfoBase {
    public int    sid = UNSET;
    public int    nid = UNSET;
    public int    bid = UNSET;

    @Override
    public boolean isValid() {
      // Only bid decides validity; sid and nid may stay UNSET.
      return bid != UNSET;
    }

    @Override
    public byte[] toBytes() {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);
      try {
        dos.writeShort(hexToShort(mcc));
        dos.writeInt(sid);
        dos.writeInt(bid);
        dos.writeInt(nid);
      } catch (IOException e) {
        throw new RuntimeException("Never happed. ", e);
      } finally {
        StreamUtils.closeQuietly(dos);
      }
      return baos.toByteArray();
    }

    @Override
    public JSONObject toJson() {
      // The JSON keys mirror the byte fields, but a HashMap keeps no key order.
      Map<String, Object> map = new HashMap<>();
      map.put("mcc", mcc);
      map.put("sid", sid);
      map.put("bid", bid);
      map.put("nid", nid);
      return (JSONObject) JSONObject.wrap(map);
    }
  }
}
