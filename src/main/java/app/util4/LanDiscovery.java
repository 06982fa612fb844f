/*
 * Finds hosts on the current Wi-Fi LAN by sending a UDP datagram to the subnet broadcast address
 * on port 988 and collecting each reply as text for about five seconds. discoverHosts gets that
 * address from getBroadcastAddress, which derives it from the DHCP address and netmask and returns
 * null unless the active network is Wi-Fi. In that case discoverHosts returns an empty list.
 * getGatewayIp reads the DHCP gateway on its own. Discovery blocks the calling thread for the
 * whole window.
 */
package app.util4;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.text.format.Formatter;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * 提供局域网内发现
 */
public class LanDiscovery {

    /**
     * 发现同一网络下的设备，使用UDP广播到端口988
     */
    public static ArrayList<String> discoverHosts(Context c) {
        InetAddress broadcastAddress = getBroadcastAddress(c);
        if(broadcastAddress == null) {
            return new ArrayList<String>();
        }

        DatagramSocket udpSocket = null;
        try {
            byte[] buffer = "What?".getBytes("UTF-8");
            DatagramPacket requestPacket = new DatagramPacket(buffer, buffer.length, broadcastAddress, 988);

            udpSocket = new DatagramSocket();
            // A receive that gets no reply within 5 s throws a timeout, which the inner catch
            // absorbs so the loop can check the overall deadline.
            udpSocket.setSoTimeout(5000);
            udpSocket.send(requestPacket);

            // elapsedRealtime is monotonic, so changes to the wall clock do not stretch or cut the
            // window.
            long discoveryStartTime = SystemClock.elapsedRealtime();
            byte[] recvBuf = new byte[1024];
            ArrayList<String> hosts = new ArrayList<String>();

            // 5秒超时
            do {
                try {
                    DatagramPacket receivePacket = new DatagramPacket(recvBuf, recvBuf.length);
                    udpSocket.receive(receivePacket);
                    // Only the received length is decoded because recvBuf is reused. Duplicate
                    // replies are kept as separate entries.
                    String hostName = new String(recvBuf, 0, receivePacket.getLength(), "UTF-8");
                    hosts.add(hostName);
                } catch (IOException ex) {
                }
            } while (SystemClock.elapsedRealtime() - discoveryStartTime < 5000);

            return hosts;
        } catch (Exception ex) {

        } finally {
            if (udpSocket != null) {
                udpSocket.close();
            }
        }

       // Any exception during setup or send ends here with an empty list rather than propagating.
       return new ArrayList<String>();
    }

    /**
     * 注意，需要权限:
     * android.permission.ACCESS_WIFI_STATE
     */
    @SuppressLint("MissingPermission")
    public static InetAddress getBroadcastAddress(Context context) {
        if(context == null){
            return null;
        }

        ConnectivityManager cMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cMgr.getActiveNetworkInfo();
        if (info == null || info.getType() != ConnectivityManager.TYPE_WIFI) {
            return null;
        }

        WifiManager mWifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = mWifi.getDhcpInfo();
        if (dhcp == null) {
            return null;
        }

        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++) {
            // k=0 takes the lowest byte, which DhcpInfo holds as the first octet, so quads come
            // out in dotted order.
            quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
        }

        try {
            return InetAddress.getByAddress(quads);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        return null;
    }


    @SuppressLint("MissingPermission")
    public static String getGatewayIp(Context context) {
        ConnectivityManager cMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cMgr.getActiveNetworkInfo();
        if (info == null || info.getType() != ConnectivityManager.TYPE_WIFI) {
            return null;
        }

        WifiManager mWifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = mWifi.getDhcpInfo();
        if (dhcpInfo != null) {
            // formatIpAddress also reads the int low byte first, matching the byte order used
            // above.
            return Formatter.formatIpAddress(dhcpInfo.gateway);
        }

        return null;
    }

}
