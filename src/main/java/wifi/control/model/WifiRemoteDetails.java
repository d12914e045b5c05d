/*
 * Plain holder for one saved TV's connection details: id, name, address, MAC, port, type, password
 * and extra data, read and written through getters and setters.
 */
package wifi.control.model;

import com.cynolio.wifi.RemoteType;

/**
 * A saved TV, kept as JSON in the preferences.
 */
public class WifiRemoteDetails {

    /**
     * No equals or hashCode is declared, so a Set of these, like the one the tests save into,
     * keeps two objects with equal fields as two entries.
     */
    private String id;
    private String name;
    private String ip;
    private String macAddress;
    /**
     * Kept as text; a TV added by hand in the LG tests reads back as "3001".
     */
    private String port;
    private RemoteType type;
    private String password;
    private String extraData;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public RemoteType getType() {
        return type;
    }

    public void setType(RemoteType type) {
        this.type = type;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }
}
