/*
 * Joins report processing and handling, and adds a setter for event reports grouped by string key.
 */
package com.xiaomi.clientreport.processor;

import java.util.ArrayList;
import java.util.HashMap;

public interface IEventProcessor extends IReportProcessor, IReportHandler {
    void setEventMap(HashMap<String, ArrayList<com.xiaomi.clientreport.data.BaseClientReport>> eventMap);
}
