package com.xiaomi.clientreport.processor;

/**
 * One of the two report-processor interfaces IEventProcessor joins; its callers use no member.
 */
public interface IReportProcessor {
}
