/*
 * Collects status values reported by a device and records which kinds were set. Each status setter
 * stores its value and adds an event code to eventList: 0 for mulQuantity, 1 for TWS status, 2 for
 * local record, 4 for ANC, 5 for voice type status and 6 for music/video type status. Because
 * eventList is a set, setting the same status twice leaves one entry. getParamData returns the raw
 * bytes stored with setParamData and builds nothing.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;

import java.util.HashSet;

public class ReportDeviceStatusParam
    extends BaseParam
{
  private int[] voiceTypeStatus;
  private int[] mulQuantities;
  private int[] musicVideoTypeStatus;
  private int voiceStatus;
  private int voiceType;
  private int musicVideoStatus;
  private int musicVideoType;
  private int ancStatus;
  private int localRecord;
  /**
   * Starts at -1 rather than 0 until setTwsStatus is called.
   */
  private int twsStatus = -1;
  private byte[] paramData;
  /**
   * A HashSet guarantees no iteration order, so callers should not rely on the order of event
   * codes.
   */
  private HashSet<Integer> eventList = new HashSet();
  
  public int getAncStatus()
  {
    return this.ancStatus;
  }
  
  /**
   * Returns the set itself, so changes made by the caller affect this object.
   */
  public HashSet<Integer> getEventList()
  {
    return this.eventList;
  }
  
  public int getLocalRecord()
  {
    return this.localRecord;
  }
  
  public int[] getMulQuantity()
  {
    return this.mulQuantities;
  }
  
  public int[] getMusicVideoTypeStatus()
  {
    return this.musicVideoTypeStatus;
  }
  
  public byte[] getParamData()
  {
    return this.paramData;
  }
  
  public int getTwsStatus()
  {
    return this.twsStatus;
  }
  
  public int[] getVoiceTypeStatus()
  {
    return this.voiceTypeStatus;
  }
  
  public void setAncStatus(int ancStatus)
  {
    this.ancStatus = ancStatus;
    this.eventList.add(Integer.valueOf(4));
  }
  
  public void setLocalRecord(int localRecord)
  {
    this.localRecord = localRecord;
    this.eventList.add(Integer.valueOf(2));
  }
  
  public void setMulQuantity(int[] mulQuantity)
  {
    this.mulQuantities = mulQuantity;
    this.eventList.add(Integer.valueOf(0));
  }
  
  public void setMusicVideoTypeStatus(int[] musicVideoTypeStatus)
  {
    this.musicVideoTypeStatus = musicVideoTypeStatus;
    this.eventList.add(Integer.valueOf(6));
  }
  
  /**
   * Unlike the status setters, this adds no event code.
   */
  public void setParamData(byte[] paramData)
  {
    this.paramData = paramData;
  }
  
  public void setTwsStatus(int twsStatus)
  {
    this.twsStatus = twsStatus;
    this.eventList.add(Integer.valueOf(1));
  }
  
  public void setVoiceTypeStatus(int[] voiceTypeStatus)
  {
    this.voiceTypeStatus = voiceTypeStatus;
    this.eventList.add(Integer.valueOf(5));
  }
}
