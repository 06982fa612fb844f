/*
 * Reduces a spec command response to one boolean by scanning its per-entry result codes.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.helper;

import response.ResponseContent;
import response.ResponseSpecResult;

import java.util.Collection;

import app.proxy.Logger;

import wearable.protocol.ResultCode;

public class SpecResponseParseHelper {
    private static final String TAG = "OpenAccessoryOperation_SpecResponseParseHelper";
    /**
     * Returns true as soon as any entry reports SUCCESS, logging each code checked up to that
     * point. An empty response map gives false.
     */
    public static boolean parseResponse(ResponseSpecResult responseSpecResult) {
        Collection<ResponseContent> responseContents = responseSpecResult.getResponseMap().values();
        for (ResponseContent responseContent : responseContents) {
            ResultCode responseCode = responseContent.getResponseCode();
            Logger.debug(TAG, "parseResponse - responseCode: " + responseCode);
            if (responseCode == ResultCode.SUCCESS) {
                return true;
            }
        }
        return false;
    }
}
