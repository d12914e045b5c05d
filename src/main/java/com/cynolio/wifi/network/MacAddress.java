package com.cynolio.wifi.network;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Looks a device's MAC address up in the kernel's ARP table; null when the table has no entry for it.
 */
public class MacAddress {

    public static String getHardwareAddress(String ip) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/net/arp"));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] columns = line.trim().split("\\s+");
                if (columns.length >= 4 && columns[0].equals(ip) && columns[3].matches("..:..:..:..:..:..")
                        && !columns[3].equals("00:00:00:00:00:00")) {
                    return columns[3];
                }
            }
        } catch (IOException e) {
            // no ARP table readable
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }
}
