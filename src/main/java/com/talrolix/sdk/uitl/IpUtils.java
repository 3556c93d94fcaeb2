/*
 * The device's own IPv4 address: the Wi-Fi address when Wi-Fi is connected, else the first
 * non-loopback address of any network interface; null when there is none.
 */
package com.talrolix.sdk.uitl;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;

/**
 * getIPAddress tries the Wi-Fi connection first and falls back to walking the network interfaces,
 * so a device on mobile data can still return an address.
 */
public class IpUtils {
    public static String getIPAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null && wifiManager.isWifiEnabled()) {
            WifiInfo info = wifiManager.getConnectionInfo();
            // Missing connection info counts as 0, and so does any reported address of 0; either
            // one sends the method on to the interface walk.
            int ip = info == null ? 0 : info.getIpAddress();
            if (ip != 0) {
                // The int holds the lowest byte first, so 0x0100A8C0 gives 192.168.0.1. The & 0xFF
                // also strips the sign bits that >> copies in when the top byte is 128 or more.
                return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
            }
        }
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null) {
                return null;
            }
            for (NetworkInterface networkInterface : Collections.list(interfaces)) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // The first match in interface order wins, and IPv6 addresses are skipped.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            CrzyLog.d("IpUtils", e.getMessage());
        }
        return null;
    }
}
