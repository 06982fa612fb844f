/*
 * Converts device configuration records between bytes, objects and Android parcels. Each record
 * has one length byte, two type bytes and a value. For an ordinary type, the length byte counts
 * the type and value bytes. Type 52 instead carries its own two-byte value length at the start of
 * the value. PARSER.decode walks a buffer, cuts out one record at a time and hands each slice to
 * parseData, while PARSER.encode concatenates getRawData of each entry.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;
import com.xiaomi.aivsbluetoothsdk.utils.XLog;

import app.bluetooth.command.BinaryPacket;

import java.util.ArrayList;
import java.util.List;

public class CommonConfig implements Parcelable, BinaryPacket
{
  private static final String TAG = "CommonConfig";
  private static final int PREFIX_LEN = 3;
  private static final int TYPE_LEN = 2;
  private static final int SPEC_FIX_LEN = -1;
  /**
   * Type whose record size comes from a two-byte value length inside the value rather than from
   * the length byte.
   */
  private static final int SPEC_TYPE = 52;
  /**
   * For ordinary types this is the number of type plus value bytes, so the value is mLength - 2
   * bytes long.
   */
  private int mLength;
  private int mType;
  /**
   * For type 52 this includes the two-byte value length at its start.
   */
  private byte[] mValue;
  
  public static final BinaryPacket.PacketCodec<CommonConfig> PARSER = new BinaryPacket.PacketCodec<CommonConfig>()
  {
    @Override
    public byte[] encode(CommonConfig[] commonConfigs)
    {
      // Null entries, and entries whose fields do not form a valid encoding, are skipped.
      int len = 0;
      // The first pass only sizes the output, so the result array is allocated once at its exact
      // length.
      for (BinaryPacket commonConfig : commonConfigs) {
        byte[] raw = commonConfig == null ? null : commonConfig.getRawData();
        if (raw != null) {
          len += raw.length;
        }
      }
      byte[] encodeData = new byte[len];
      int pos = 0;
      for (CommonConfig commonConfig : commonConfigs)
      {
        byte[] bytes = commonConfig == null ? null : commonConfig.getRawData();
        if (bytes == null) {
          continue;
        }
        System.arraycopy(bytes, 0, encodeData, pos, bytes.length);
        pos += bytes.length;
      }
      return encodeData;
    }
    
    @Override
    public CommonConfig[] decode(byte[] src)
    {
      if ((src == null) || (src.length < 1)) {
        return null;
      }
      int length = src.length;
      int i = 0;
      List<CommonConfig> commonConfigs = new ArrayList<>();
      // Parsing stops at the first record that would run past the buffer or that throws, and
      // returns the records read before it; a partial record is never kept.
      while (i < length)
      {
        try
        {
          byte[] dest;
          int commonLength = CHexConver.byteToInt(src[i]);
          // The special form applies only when the length byte is 255 and the next two bytes read
          // as type 52; any other 255 is treated as an ordinary length.
          if ((commonLength == 255) && (i + 2 < length) && (CHexConver.bytesToInt(src[(i + 1)], src[(i + 2)]) == SPEC_TYPE))
          {
            // 1 length byte + 2 type bytes + 2 value-length bytes precede the value
            commonLength = CHexConver.bytesToInt(src[(i + 3)], src[(i + 4)]) + 5;
            int commonIndex = i + commonLength;
            if (commonIndex <= src.length)
            {
              dest = new byte[commonLength];
              System.arraycopy(src, i, dest, 0, commonLength);
              i = commonIndex;
              CommonConfig config = new CommonConfig();
              config.parseData(dest);
              commonConfigs.add(config);
              continue;
            }
            XLog.e("CommonConfig", "\u3010\u25c6\u25c6\u25c6\u3011(special type) parseDataArray: index error: srcPos=" + i + ", length=" + commonLength + ", src.length=" + src.length);
            break;
          }
          else
          {
            // The length byte does not count itself, so a length byte of 4 followed by two type
            // bytes and two value bytes spans 5 bytes.
            commonLength += 1;
            dest = new byte[commonLength];
            if (commonLength + i <= src.length)
            {
              System.arraycopy(src, i, dest, 0, commonLength);
              i += commonLength;
              CommonConfig config = new CommonConfig();
              config.parseData(dest);
              commonConfigs.add(config);
            }
            else
            {
              XLog.e("CommonConfig", "\u3010\u25c6\u25c6\u25c6\u3011parseDataArray: index error: srcPos=" + i + ", length=" + commonLength + ", src.length=" + src.length);
              break;
            }
          }
        }
        catch (Exception e)
        {
          // A special header cut short after its type bytes also lands here, because reading its
          // value-length bytes throws.
          XLog.e("CommonConfig", "\u3010\u25c6\u25c6\u25c6\u3011parseDataArray e:" + e.toString());
          break;
        }
      }
      return commonConfigs.toArray(new CommonConfig[commonConfigs.size()]);
    }
    
    @Override
    public int getMinLength()
    {
      return 0;
    }
  };
  public static final Parcelable.Creator<CommonConfig> CREATOR = new Parcelable.Creator<CommonConfig>()
  {
    public CommonConfig createFromParcel(Parcel in)
    {
      return new CommonConfig(in);
    }
    
    public CommonConfig[] newArray(int size)
    {
      return new CommonConfig[size];
    }
  };
  
  public CommonConfig()
  {
    this.mLength = 0;
    this.mType = 0;
  }
  
  public CommonConfig(Parcel in)
  {
    this.mLength = in.readInt();
    this.mType = in.readInt();
    this.mValue = in.createByteArray();
  }
  
  public CommonConfig(int length, int type, byte[] value)
  {
    this.mLength = length;
    this.mType = type;
    this.mValue = value;
  }
  
  public int describeContents()
  {
    return 0;
  }

  public int getLength()
  {
    return this.mLength;
  }
  
  /**
   * Total bytes of an ordinary record, counting the length byte itself.
   */
  public int getParseLength()
  {
    return this.mLength + 1;
  }
  
  /**
   * Returns null when mValue does not match the declared length. For type 52, its size must be the
   * length read from its first two bytes plus 2; otherwise mLength must equal its size plus 2.
   * Example: a type 52 value declaring 3 must hold 5 bytes and yields an 8-byte record.
   */
  public byte[] getRawData()
  {
    byte[] data;
    if (this.mType == SPEC_TYPE)
    {
      int length = CHexConver.bytesToInt(this.mValue[0], this.mValue[1]);
      if (this.mValue.length != length + 2)
      {
        return null;
      }
      else
      {
        data = new byte[length + 5];
      }
    }
    else
    {
      if (this.mLength != this.mValue.length + 2)
      {
        return null;
      }
      else
      {
        data = new byte[this.mLength + 1];
      }
    }
    int pos = 0;
    // Only the low eight bits of mLength are written; decode looks for 255 here to recognise a
    // type 52 record.
    data[pos] = (byte)this.mLength;
    pos += 1;
    byte[] typeData = CHexConver.int2byte2(this.mType);
    System.arraycopy(typeData, 0, data, pos, typeData.length);
    pos += typeData.length;
    System.arraycopy(this.mValue, 0, data, pos, this.mValue.length);
    return data;
  }
  
  public int getType()
  {
    return this.mType;
  }
  
  public byte[] getValue()
  {
    return this.mValue;
  }
  
  /**
   * Leaves every field unchanged for null input or input of 3 bytes or fewer. If the value would
   * overrun the input, mLength and mType are already updated but mValue keeps its old content.
   */
  public void parseData(byte[] data)
  {
    if ((data == null) || (data.length <= PREFIX_LEN))
    {
      return;
    }
    else
    {
      int parseCount = 0;
      this.mLength = CHexConver.byteToInt(data[parseCount]);
      parseCount += 1;
      this.mType = CHexConver.bytesToInt(data[parseCount], data[(parseCount + 1)]);
      parseCount += 2;
      int valueLength;
      if (this.mType == SPEC_TYPE) {
        // The value keeps its two-byte length prefix, so a declared length of 2 copies 4 bytes.
        valueLength = CHexConver.bytesToInt(data[parseCount], data[(parseCount + 1)]) + 2;
      } else {
        valueLength = this.mLength - 2;
      }
      if ((valueLength < 0) || (valueLength > data.length - parseCount)) {
        return;
      }
      byte[] value = new byte[valueLength];
      System.arraycopy(data, parseCount, value, 0, valueLength);
      this.mValue = value;
    }
  }
  
  public void setLength(int length)
  {
    this.mLength = length;
  }
  
  public void setType(int type)
  {
    this.mType = type;
  }
  
  public void setValue(byte[] value)
  {
    this.mValue = value;
  }
  
  /**
   * The Parcel constructor reads these three fields back in this same order, so both must change
   * together.
   */
  public void writeToParcel(Parcel dest, int flags)
  {
    dest.writeInt(this.mLength);
    dest.writeInt(this.mType);
    dest.writeByteArray(this.mValue);
  }
}
