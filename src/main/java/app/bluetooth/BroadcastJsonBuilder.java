/*
 * Turns FindMyBroadcast records into a Gson JSON array string, one object per broadcast. Each
 * object holds a digest of the decoded eid and the current and previous CRC8 values as one-byte
 * base64 strings. It also holds bytes 4 to 7 of the decoded eid as the header, plus the raw
 * signal, tracking, time, location and distance fields.
 */
package app.bluetooth;

import com.google.gson.Gson;
import com.xiaomi.finddevice.protocol.FindMyBroadcast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import encoding.Base64Util;

public class BroadcastJsonBuilder {
	/**
	 * Serializes the broadcasts into a JSON array string, or "[]" when there are none.
	 */
	public static String toBroadcastJson(List<FindMyBroadcast> broadcasts) {
		if (broadcasts == null || broadcasts.isEmpty()) {
			return "[]";
		}

		List<Map<String, Object>> jsonArray = new ArrayList<>();

		for (FindMyBroadcast broadcast : broadcasts) {
			// A HashMap gives no fixed key order, so consumers must read fields by name.
			Map<String, Object> jsonBroadcast = new HashMap<>();

			byte[] eidCompressedKey = Base64Util.decode(broadcast.getEid());
			jsonBroadcast.put("ePubKeyHash",
					Base64Util.encode(DigestUtils.sha256Digest(eidCompressedKey)));
			jsonBroadcast.put("thisEidFlag",
					Base64Util.encode(new byte[]{broadcast.getCurrentEidCrc8()}));
			jsonBroadcast.put("prevEidFlag",
					Base64Util.encode(new byte[]{broadcast.getPreviousEidCrc8()}));
			jsonBroadcast.put("sourceOfEidHash", broadcast.getSourceEid());

			jsonBroadcast.put("rssi", broadcast.getRssi());
			jsonBroadcast.put("advTracking", broadcast.getAdvTracking());

			jsonBroadcast.put("receiveAdvTs", broadcast.getLastUpdateTime());
			jsonBroadcast.put("locationId", broadcast.getLocationId());
			// copyOfRange throws if the decoded eid is shorter than 4 bytes, and pads with zeros
			// up to 4 bytes when it is 4 to 7 bytes long.
			jsonBroadcast.put("advHeader", Base64Util.encode(Arrays.copyOfRange(eidCompressedKey, 4, 8)));
			jsonBroadcast.put("distance", broadcast.getDistance());

			jsonArray.add(jsonBroadcast);
		}

		Gson gson = new Gson();
		return gson.toJson(jsonArray);
	}
}
