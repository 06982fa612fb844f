package time2;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Simple NTP (SNTP) client class for querying the current time.
 * 简单NTP (SNTP) 客户端类，用于查询当前时间。
 *
 * <p>Contains the result of the query: the NTP time, the device ticks it was computed at, and the
 * round trip delay.
 * 包含查询结果: NTP时间，计算时对应的设备划记，以及往返延迟。
 *
 * <p>Use {@link #queryServer} followed by the getter methods to query the current time.
 * 使用 {@link #queryServer} 和 getter 方法查询当前时间。
 *
 * <p>The accuracy of the results depends on the network roundtrip time to the NTP servers and how
 * symmetric the outgoing and incoming routes are.
 * 精度依赖于与主机的往返时间 到NTP服务器以及如何出站和入站路线是对称的。
 *
 */
public class SntpClient {

  public static final String TAG = "SntpClient";

  public static final int REFERENCE_TIME_OFFSET = 16;
  public static final int ORIGINATE_TIME_OFFSET = 24;
  public static final int RECEIVE_TIME_OFFSET = 32;
  public static final int TRANSMIT_TIME_OFFSET = 40;
  public static final int NTP_PACKET_SIZE = 48;

  public static final int NTP_PORT = 123;
  /**
   * Mode and version share the first header byte: 3 | (3 << 3) = 27, with the top two bits left
   * zero.
   */
  public static final int NTP_MODE_CLIENT = 3;
  public static final int NTP_VERSION = 3;

  // Number of seconds between Jan 1, 1900 and Jan 1, 1970.
  // 1900年1月1日与1970年1月1日之间的秒数。
  // 70 years plus 17 leap days.
  // 70年加17个闰日。
  public static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;

  /** Unix time at which NTP era 0 ends (February 7, 2036 at 06:28:16 UTC). */
  public static final long NTP_LAST_ERA_END_MILLIS = 2_085_978_496_000L;

  /**
   * The offset used in conversions between Unix-era (post-1970: 0) and NTP-era timestamps.
   * 在Unix-era (post-1970:0)和ntp-era时间戳之间的转换中使用偏移量。
   *
   * <p>Add {@link #NTP_TO_UNIX_ERA_OFFSET_MILLIS} to an NTP era time (milliseconds since 1900-01-01
   * 00:00:00) to get a unix time (milliseconds
   * since 1970-01-01 00:00:00).
   */
  public static final long NTP_TO_UNIX_ERA_OFFSET_MILLIS = -OFFSET_1900_TO_1970 * 1_000; //-2208988800000

  /**
   * These are written only after a complete exchange; a failed query leaves the previous results
   * in place.
   */
  public long ntpTime; //NTP时间
  public long deviceTicks; //设备划记
  public long roundTripDelay; //往返延迟

  /**
   * Sends an SNTP request to the given host and processes the response.
   * 向给定主机发送SNTP请求并处理响应。
   *
   * @param host     host name of the server.
   *                 host服务器名称。
   * @param timeout  network timeout in milliseconds.
   *                 网络超时以毫秒为单位。
   * @return true if the transaction was successful.
   */
  public boolean queryServer(String host, int timeout) {

    DatagramSocket socket = null;
    long requestTicks;
    try {
      // create and send the request packet
      socket = new DatagramSocket();
      // This timeout also bounds receive(), so a silent server ends in an exception and a false
      // return.
      socket.setSoTimeout(timeout);

      InetAddress address = InetAddress.getByName(host);
      // One buffer serves both request and response; receive() overwrites the request in place.
      byte[] buffer = new byte[NTP_PACKET_SIZE];
      DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, NTP_PORT);

      // NTP protocol version 3
      buffer[0] = NTP_MODE_CLIENT | (NTP_VERSION << 3);

      //Get the request time.
      long requestTime0 = System.currentTimeMillis();
      // Elapsed time is taken from elapsedRealtime, so a wall clock change during the exchange
      // does not distort the delay or offset.
      requestTicks = SystemClock.elapsedRealtime(); //对应deviceTicks

      // The server echoes this value back in the originate field of its reply.
      writeTimestampMillis(buffer, TRANSMIT_TIME_OFFSET, requestTime0); //对应transmit
      socket.send(request);

      // read the response
      DatagramPacket response = new DatagramPacket(buffer, buffer.length);
      socket.receive(response);
      long responseTicks = SystemClock.elapsedRealtime();
      // Local wall time at reception is derived from the send time plus monotonic elapsed time.
      long responseTime = requestTime0 + (responseTicks - requestTicks);

      // extract the results
      long originateTime = readTimestampMillis(buffer, ORIGINATE_TIME_OFFSET); //对应originate
      long receiveTime = readTimestampMillis(buffer, RECEIVE_TIME_OFFSET); //对应receive
      long transmitTime = readTimestampMillis(buffer, TRANSMIT_TIME_OFFSET); //对应transmit
      // Reject replies that do not echo our request or come from an unusable server
      // (mode must be server 4 or broadcast 5, stratum 1..15, transmit time non-zero).
      int mode = buffer[0] & 0x7;
      int stratum = buffer[1] & 0xff;
      if (readTimestamp(ORIGINATE_TIME_OFFSET, buffer) != millisToNtp(requestTime0)
          || (mode != 4 && mode != 5) || stratum == 0 || stratum > 15
          || readTimestamp(TRANSMIT_TIME_OFFSET, buffer) == 0) {
        return false;
      }
      // Elapsed local time minus the server's hold time. Example: 220 ms elapsed, receive 1600 and
      // transmit 1610 give 210 ms. With originate 1000 and response time 1220, the offset is (600
      // + 390) / 2 = 495, so ntpTime is 1715, the transmit time plus half the delay.
      long roundTripTimeMillis = responseTicks - requestTicks - (transmitTime - receiveTime); //对应 delay
      // Receive time is when the server received the packet we sent. Transmit time is when the
      // server sent this response. Apply the simplifying assumption that both transit times were
      // equal. Use them to calculate the local clock offset, the difference between now
      // (responseTicks + requestTime) and the server's idea of the current time
      // (originate time + round trip time).
      // 接收时间是服务器接收到我们发送的数据包的时间。传播时间是什么时候
      //服务器发送此响应。应用两个传输次数的简化假设
      //等于。使用它们来计算本地的时钟偏移，当前的差异
      //(responseTicks + requestTime)和服务器对当前时间的认识
      //(原始时间+往返时间)。
      long responseTime0 = responseTime + ((receiveTime - originateTime) +  (transmitTime - responseTime)) / 2;


      // save our results - use the times on this side of the network latency
      // because networkTime is what we will use and should compensate for the
      // round trip latency.
      //保存结果——使用网络延迟的这一面的时间
      //因为networkTime是我们将使用的，应该补偿
      //往返延迟
      ntpTime = responseTime0;

      // save the device ticks -- i.e. elapsedRealTime() that this was calculcated at
      //保存设备划记——即在此时计算的elapsedRealTime()
      deviceTicks = responseTicks;

      roundTripDelay = roundTripTimeMillis;

    } catch (Exception e) {
      // Any failure, including host lookup, timeout or I/O, returns false and leaves the result
      // fields untouched.
      return false;
    } finally {
      // the UDP socket is closed after the network request in every case
      //无论结果如何，网络请求后都关闭UDP套接字。
      if (socket != null) {
        socket.close();
      }
    }
    return true;
  }

  /** Returns the time computed from the NTP transaction. */
  public long getNtpTime() {
    return ntpTime;
  }

  /**
   * Returns the reference clock value (value of SystemClock.elapsedRealtime()) corresponding to the
   * NTP time.
   */
  public long getDeviceTicks() {
    return deviceTicks;
  }

  /** Returns the round trip delay time**/
  public long getRoundTripDelay() {
    return roundTripDelay;
  }

  // Reads 8 bytes at index as a big-endian 64-bit value; there is no bounds checking.
  public static long readTimestamp(int index, byte[] buffer) {
    // Each byte is masked to 0..255 before shifting, so sign extension cannot set higher bits.
    // Bytes index..index+7 must exist.
    long high = toUnsignedInt(buffer[index]) << 56 | toUnsignedInt(buffer[index + 1]) << 48
        | toUnsignedInt(buffer[index + 2]) << 40 | toUnsignedInt(buffer[index + 3]) << 32
        | toUnsignedInt(buffer[index + 4]) << 24 | toUnsignedInt(buffer[index + 5]) << 16
        | toUnsignedInt(buffer[index + 6]) << 8;
    return toUnsignedInt(buffer[index + 7]) | high;
  }

  /**
   * Reads four bytes big-endian as an unsigned value from 0 to 4294967295; for example, FF 00 00
   * 01 gives 4278190081.
   */
  public final long read32(byte[] buffer, int offset) {
    byte b0 = buffer[offset];
    byte b1 = buffer[offset + 1];
    byte b2 = buffer[offset + 2];
    byte b3 = buffer[offset + 3];

    // convert signed bytes to positive int
    int i0 = ((b0 & 0x80) == 0x80) ? (b0 & 0x7F) + 0x80 : b0;
    int i1 = ((b1 & 0x80) == 0x80) ? (b1 & 0x7F) + 0x80 : b1;
    int i2 = ((b2 & 0x80) == 0x80) ? (b2 & 0x7F) + 0x80 : b2;
    int i3 = ((b3 & 0x80) == 0x80) ? (b3 & 0x7F) + 0x80 : b3;

    return ((long) i0 << 24) + ((long) i1 << 16) + ((long) i2 << 8) + (long) i3;
  }

  /** Converts a 64-bit NTP timestamp to Unix time (ms since 1970-01-01 00:00:00). */
  /**将64位NTP时间戳转换为Unix时间(ms，自1970-01-01 00:00:00)。*/
  public static long ntpToMillis(long ntpTime) {
    // The top seconds bit selects the era. If it is clear, the value counts from
    // NTP_LAST_ERA_END_MILLIS; if it is set, it counts from 1900.
    long ntpSeconds = ntpTime >>> 32;
    long ntpFraction4 = ntpTime & 0xffffffffL;
    boolean useNtpEra;
    if ((ntpSeconds & 0x80000000L) == 0) {
       useNtpEra = true; //使用NTP时代
    }else{
       useNtpEra = false;
    }
    long unixEpochOffset = useNtpEra ? NTP_LAST_ERA_END_MILLIS : NTP_TO_UNIX_ERA_OFFSET_MILLIS;
    long unixOverflowMillis = ntpSeconds * 1_000L;
    // The 32-bit fraction is rounded to whole milliseconds; 0x80000000 gives 500.
    long year1900Millis = Math.round(1_000.0 * ntpFraction4 / (1L << 32));
    return unixEpochOffset + unixOverflowMillis + year1900Millis;
  }

  public final long readTimestampMillis(byte[] buffer, int offset) {
    return ntpToMillis(readTimestamp(offset, buffer)); //读取mi服务器上传送的报文时间转ms
  }

  /**
   * Converts Unix time in milliseconds (since 1970-01-01 00:00:00) to a 64-bit NTP timestamp.
   */
  public static long millisToNtp(long ntpTimeSinceUnixEpoch) {
    // Before the era end, the top seconds bit is forced on so ntpToMillis reads the value as era
    // 0. For instants after 1968 the bit is already set.
    boolean zeroEra = ntpTimeSinceUnixEpoch < NTP_LAST_ERA_END_MILLIS;
    long ntpMillis = ntpTimeSinceUnixEpoch - (zeroEra ? NTP_TO_UNIX_ERA_OFFSET_MILLIS//NTP_TO_UNIX_ERA_OFFSET_MILLIS = -2208988800000L
        : NTP_LAST_ERA_END_MILLIS);
    long ntpSeconds = ntpMillis / 1_000;
    long totalNtpSeconds = zeroEra ? 0x80000000L | ntpSeconds : ntpSeconds;
    long ntpMillisAfterLastSecond = ntpMillis % 1_000;
    // Scale ms to the fractional portion in range (2^32)-1.
    long ntpFraction = 1L << 32;
    // The fraction is truncated here and rounded when read back, so whole milliseconds survive a
    // round trip: 1 ms becomes 4294967 and reads back as 1. 999 * 2^32 still fits in a long.
    ntpFraction = (ntpMillisAfterLastSecond * ntpFraction) / 1_000;
    long ntpTimestamp = (totalNtpSeconds << 32) | ntpFraction;
    return ntpTimestamp;
  }

  public final void writeTimestampMillis(byte[] buffer, int index, long timestamp) {
    long ntpTimestamp = millisToNtp(timestamp);
    writeTimestamp(index, buffer, ntpTimestamp);
  }

  // Writes 8 bytes at index in big-endian order; there is no bounds checking.
  public static void writeTimestamp(int index, byte[] buffer, long ntpTimestamp) {
    // Bytes are filled from the last one backwards, so the most significant byte lands at index.
    for (int i = 7; i >= 0; i--) {
      buffer[index + i] = (byte) (ntpTimestamp & 0xffL);
      ntpTimestamp = ntpTimestamp >>> 8;
    }
  }

  /** Returns the value of the given byte read as unsigned. */
  /**将给定字节作为无符号值返回。*/
  public static long toUnsignedInt(byte value) {
    // Masking widens the byte without sign extension: (byte) -1 becomes 255.
    return value & 0xffL;
  }
}
