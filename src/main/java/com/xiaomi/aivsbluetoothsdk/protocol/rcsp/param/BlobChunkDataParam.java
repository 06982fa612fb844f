/*
 * Packs and unpacks one numbered chunk of a blob transfer as a two-byte chunk number followed by
 * the chunk bytes. getParamData builds that layout from the fields, and parsePacket fills the
 * fields back from it.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BlobChunkDataParam
    extends BaseParam
{
  private static String TAG = "BlobChunkDataParam";
  private int chunk_number;
  private byte[] chunk_data;
  
  public BlobChunkDataParam() {}
  
  public BlobChunkDataParam(int chunk_number)
  {
    this.chunk_number = chunk_number;
  }
  
  public byte[] getParamData()
  {
    // Starts at two bytes for the case of an empty chunk, and is widened when chunk data is
    // present.
    byte[] resData = new byte[] { 0, 0 };
    byte[] chunk_data = get_chunk_data();
    int lenth = chunk_data.length;
    if (lenth > 0) {
      resData = new byte[lenth + 2];
    }
    byte[] chunkNumByte = new byte[4];
    System.arraycopy(CHexConver.intToBigBytes(get_chunk_number()), 0, chunkNumByte, 0, 4);
    ByteBuffer buffer1 = ByteBuffer.wrap(chunkNumByte);
    buffer1.order(ByteOrder.BIG_ENDIAN);
    // Only bytes 2 and 3 of the four-byte array from intToBigBytes are sent. array() returns the
    // wrapped array itself, so the byte order setting has no effect on what is copied.
    System.arraycopy(buffer1.array(), 2, resData, 0, 2);
    if (lenth > 0)
    {
      ByteBuffer buffer2 = ByteBuffer.wrap(chunk_data);
      buffer2.order(ByteOrder.BIG_ENDIAN);
      System.arraycopy(buffer2.array(), 0, resData, 2, lenth);
    }
    return resData;
  }
  
  public byte[] get_chunk_data()
  {
    return this.chunk_data;
  }
  
  public int get_chunk_number()
  {
    return this.chunk_number;
  }
  
  public void parsePacket(byte[] data)
  {
    if ((data == null) || (data.length < 2)) {
      return;
    }
    // Data of exactly 2 bytes gives an empty chunk; shorter data leaves both fields as they were.
    set_chunk_number(CHexConver.bytesToInt(data[0], data[1]));
    byte[] tmp = new byte[data.length - 2];
    System.arraycopy(data, 2, tmp, 0, data.length - 2);
    ByteBuffer buffer = ByteBuffer.wrap(tmp);
    buffer.order(ByteOrder.BIG_ENDIAN);
    // The stored chunk is tmp itself, since array() hands back the wrapped array.
    set_chunk_data(buffer.array());
  }
  
  public void set_chunk_data(byte[] chunk_data)
  {
    this.chunk_data = chunk_data;
  }
  
  public void set_chunk_number(int chunk_number)
  {
    this.chunk_number = chunk_number;
  }
  
  public String toString()
  {
    return "";
  }
}
