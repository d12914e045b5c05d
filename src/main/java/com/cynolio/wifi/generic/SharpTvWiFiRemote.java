/*
 * Describes a Sharp smart TV as a Wi-Fi remote and finds such TVs on the local network. Both
 * constructors hand a built-in JSON description to GenericWifiRemote; it sets TCP port 10002 and
 * lists named raw text commands. preProcessRawCommand trims space padding from a single command
 * after the superclass has processed it. Discovery goes through the UPnP control point returned by
 * UpnpControlPoint.getControlPoint(): discoverDevices swaps in a listener that keeps devices whose
 * name or manufacturer contains "sharp", replays devices already known, then starts the control
 * point on a new thread. Each match goes to the OnWifiDiscoveryListener with its host, the fixed
 * port, its MAC address or an empty string, and its friendly name, while the deviceChangeListener
 * field lets stopDeviceDiscovery detach the last listener that discoverDevices added.
 */
package com.cynolio.wifi.generic;

import android.content.Context;
import android.util.Log;

import com.cynolio.wifi.RemoteType;
import com.cynolio.wifi.callbacks.OnWifiDiscoveryListener;
import com.cynolio.wifi.network.MacAddress;
import com.cynolio.wifi.util.UpnpControlPoint;
import com.cynolio.wifi.util.UpnpDummyDisposer;

import java.net.URL;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.DeviceList;
import org.cybergarage.upnp.UPnP;
import org.cybergarage.upnp.device.DeviceChangeListener;

/**
 * Ties one device description to the generic Wi-Fi remote: both constructors pass the same JSON
 * text to GenericWifiRemote, and the overrides below change only how a raw command is trimmed and
 * how Sharp TVs are found over UPnP.
 */
public class SharpTvWiFiRemote extends GenericWifiRemote {

    /**
     * Obtained once per instance when the object is built; discoverDevices configures and starts
     * it, and both discoverDevices and stopDeviceDiscovery add or remove this remote's listener on
     * it, so NMPR mode set by discoverDevices stays set for any other code holding the same
     * object.
     */
    private final ControlPoint cp = UpnpControlPoint.getControlPoint();

    /** The listener that this remote's last discoverDevices added to the shared control point. */
    private DeviceChangeListener deviceChangeListener;

    /**
     * Port reported for every discovered TV, matching the "port" value in the JSON description
     * below; discovery never uses the port found in the UPnP location URL, and the JSON holds its
     * own literal, so changing this constant alone leaves the description unchanged.
     */
    public final static int DEFAULT_PORT = 10002;


    /**
     * Device description handed to the superclass constructor. Top-level keys give the name,
     * brand, model, transport ("tcp"), whether the connection stays open (false) and the port;
     * each "commands" entry has a display name, the raw text to send, "raw" as method and format,
     * and an id. Command bodies are padded with spaces to eight characters before the "<cr>"
     * token, for example "POWR1" plus three spaces. The VOLUME entry is a slider from 0 to 100
     * whose "<value>" placeholder sits before three spaces of padding, so a multi-digit value
     * would push the body past eight characters.
     */
    private static final String data = "{\n" +
            "    \"name\": \"Sharp Smart TV\",\n" +
            "    \"brand\": \"Sharp\",\n" +
            "    \"model\": \"Smart TV\",\n" +
            "    \"protocol\": \"tcp\",\n" +
            "    \"permanent_connection\": false,\n" +
            "    \"port\": 10002,\n" +
            "    \"id\": \"10002\",\n" +
            "    \"commands\": [\n" +
            "        {\n" +
            "            \"name\": \"POWER OFF\",\n" +
            "            \"data\": \"POWR0   <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"24ddd14b7a\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"POWER ON\",\n" +
            "            \"data\": \"POWR1   <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"ffa286ecef\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"INPUT\",\n" +
            "            \"data\": \"ITGD0   <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"791103bbce\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"INPUT TV\",\n" +
            "            \"data\": \"ITVD0   <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"c45301a54d\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"INPUT HDMI 1\",\n" +
            "            \"data\": \"IAVD1   <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"b93a14f717\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"INPUT HDMI 2\",\n" +
            "            \"data\": \"IAVD2   <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"711f9bb8ea\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"INPUT HDMI 3\",\n" +
            "            \"data\": \"IAVD3   <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"e607677d01\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"INPUT HDMI 4\",\n" +
            "            \"data\": \"IAVD4   <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"52d5188a62\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"INPUT COMPONENT\",\n" +
            "            \"data\": \"IAVD5   <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"4cbf4725cb\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"INPUT VIDEO 1\",\n" +
            "            \"data\": \"IAVD6   <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"ac35fcac16\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"INPUT VIDEO 2\",\n" +
            "            \"data\": \"IAVD7   <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"f7c7258e1b\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"INPUT PC\",\n" +
            "            \"data\": \"IAVD8   <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"f383ce0c8d\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"AV TOGGLE\",\n" +
            "            \"data\": \"AVMD0   <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"a1de040431\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"AV STANDARD\",\n" +
            "            \"data\": \"AVMD1   <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"8386f36fb2\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"AV MOVIE\",\n" +
            "            \"data\": \"AVMD2   <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"6a803ca822\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"AV GAME\",\n" +
            "            \"data\": \"AVMD3   <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"d8fcd8395b\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"AV USER\",\n" +
            "            \"data\": \"AVMD4   <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"8269cb6d1a\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"AV DYNAMIC (FIXED)\",\n" +
            "            \"data\": \"AVMD5   <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"5cb2db4e2b\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"AV DYNAMIC\",\n" +
            "            \"data\": \"AVMD6   <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"67dbe0c0d9\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"AV PC\",\n" +
            "            \"data\": \"AVMD7   <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"e1235825d8\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"AV X.V.Color\",\n" +
            "            \"data\": \"AVMD8   <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"730b27d8cc\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"AV VINTAGE\",\n" +
            "            \"data\": \"AVMD13  <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"038bc3df72\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"AV STANDARD 3D\",\n" +
            "            \"data\": \"AVMD14  <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"a79c52d65a\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"AV MOVIE 3D\",\n" +
            "            \"data\": \"AVMD15  <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"e4a800ab34\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"AV GAME 3D\",\n" +
            "            \"data\": \"AVMD16  <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"53f3c9314e\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"AV AUTO\",\n" +
            "            \"data\": \"AVMD100 <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"9ac29413e2\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"VOLUME\",\n" +
            "            \"data\": \"VOLM<value>   <cr>\",\n" +
            "            \"type\": \"slider\",\n" +
            "            \"min_value\": 0,\n" +
            "            \"max_value\": 100,\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"f341x96c27\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"MUTE TOGGLE\",\n" +
            "            \"data\": \"MUTE0   <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"c05fe5b159\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"MUTE ON\",\n" +
            "            \"data\": \"MUTE1   <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"6e617c5b83\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"MUTE OFF\",\n" +
            "            \"data\": \"MUTE2   <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"32d774deb7\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"CHANNEL UP\",\n" +
            "            \"data\": \"CHUP1   <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"d15fcec866\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"CHANNEL DOWN\",\n" +
            "            \"data\": \"CHDW1   <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"8f753ab3e4\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"POS CLOCK 0\",\n" +
            "            \"data\": \"CLCK0   <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"e694fbafca\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"POS CLOCK 40\",\n" +
            "            \"data\": \"CLCK40  <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"2accb73b5a\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"POS CLOCK 80\",\n" +
            "            \"data\": \"CLCK80  <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"55e2f14999\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"POS CLOCK 120\",\n" +
            "            \"data\": \"CLCK120 <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"791775c8d1\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"POS CLOCK 150\",\n" +
            "            \"data\": \"CLCK150 <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"2c88d325d2\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"POS CLOCK 180\",\n" +
            "            \"data\": \"CLCK180 <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"103cb621eb\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"POS PHASE 0\",\n" +
            "            \"data\": \"PHSE0   <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"48db523a96\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"POS PHASE 20\",\n" +
            "            \"data\": \"PHSE20  <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"10181ee659\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"POS PHASE 40\",\n" +
            "            \"data\": \"PHSE40  <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"99d0b257e0\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"ASPECT TOGGLE\",\n" +
            "            \"data\": \"WIDE0   <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"69be7e7dfc\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"ASPECT SIDEBAR\",\n" +
            "            \"data\": \"WIDE1   <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"0dee1ff069\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"ASPECT STRETCH[AV]\",\n" +
            "            \"data\": \"WIDE2   <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"5b79ac4ee3\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"ASPECT ZOOM[AV]\",\n" +
            "            \"data\": \"WIDE3   <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"fd598d301c\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"ASPECT STRETCH[USB]\",\n" +
            "            \"data\": \"WIDE4   <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"6d8e4be820\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"ASPECT NORMAL\",\n" +
            "            \"data\": \"WIDE5   <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"299125c7d5\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"ASPECT ZOOM[PC]\",\n" +
            "            \"data\": \"WIDE6   <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"3c9f48722e\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"ASPECT STRETCH[PC]\",\n" +
            "            \"data\": \"WIDE7   <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"dbb0c15131\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"ASPECT DOT-BY-DOT\",\n" +
            "            \"data\": \"WIDE8   <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"c9ba79bae5\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"ASPECT FULLSCREEN\",\n" +
            "            \"data\": \"WIDE9   <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"30a55b4d19\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"ASPECT AUTO\",\n" +
            "            \"data\": \"WIDE10  <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"64419fbf84\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"ASPECT ORIGINAL\",\n" +
            "            \"data\": \"WIDE11  <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"21be9a84e2\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"SURROUND TOGGLE\",\n" +
            "            \"data\": \"ACSU0   <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"84910685be\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"SURROUND NORMAL\",\n" +
            "            \"data\": \"ACSU1   <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"9ec94d9949\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"SURROUND OFF\",\n" +
            "            \"data\": \"ACSU2   <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"73be82c1c1\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"SURROUND 3D HALL\",\n" +
            "            \"data\": \"ACSU4   <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"f1d20c0a44\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"SURROUND 3D MOVIE\",\n" +
            "            \"data\": \"ACSU5   <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"46eb019b25\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"SURROUND 3D STANDARD\",\n" +
            "            \"data\": \"ACSU6   <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"0b3ca8dc51\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"SURROUND 3D STADIUM\",\n" +
            "            \"data\": \"ACSU7   <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"caa17b925c\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"AUDIO TOGGLE\",\n" +
            "            \"data\": \"ACHA0   <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"1375a054e8\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"SLEEP OFF\",\n" +
            "            \"data\": \"OFTM0   <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"c55f9e8913\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"SLEEP 30 MIN\",\n" +
            "            \"data\": \"OFTM1   <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"a5bba4e375\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"SLEEP 60 MIN\",\n" +
            "            \"data\": \"OFTM2   <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"14b5fdbe27\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"SLEEP 90 MIN\",\n" +
            "            \"data\": \"OFTM3   <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"826a00f5de\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"SLEEP 120 MIN\",\n" +
            "            \"data\": \"OFTM4   <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"7fe1515ee4\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"-/--\",\n" +
            "            \"data\": \"RCKY10  <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"e970820d1e\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"DOT\",\n" +
            "            \"data\": \"RCKY10  <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"e970820d1e\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"POWER TOGGLE\",\n" +
            "            \"data\": \"RCKY12  <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"38a3e1d651\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"REWIND\",\n" +
            "            \"data\": \"RCKY15  <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"1814821f85\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"PLAY\",\n" +
            "            \"data\": \"RCKY16  <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"5c8789b3f8\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"FAST FWD\",\n" +
            "            \"data\": \"RCKY17  <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"5c21f73fe7\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"PAUSE\",\n" +
            "            \"data\": \"RCKY18  <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"96a66fa53f\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"STOP\",\n" +
            "            \"data\": \"RCKY20  <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"6c4ae1d9fb\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"RECORD\",\n" +
            "            \"data\": \"RCKY22  <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"eb46afaa2b\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"OPTION\",\n" +
            "            \"data\": \"RCKY23  <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"a315d9d67a\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"VOLUME DOWN\",\n" +
            "            \"data\": \"RCKY32  <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"413dac70de\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"VOLUME UP\",\n" +
            "            \"data\": \"RCKY33  <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"1b67092cac\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"MENU\",\n" +
            "            \"data\": \"RCKY38  <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"f27c3de70d\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"SMART CENTRAL\",\n" +
            "            \"data\": \"RCKY39  <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"9472a4971d\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"OK\",\n" +
            "            \"data\": \"RCKY40  <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"cbdb45d2fb\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"ARROW UP\",\n" +
            "            \"data\": \"RCKY41  <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"5672d567a9\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"ARROW DOWN\",\n" +
            "            \"data\": \"RCKY42  <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"a4e52defb3\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"ARROW LEFT\",\n" +
            "            \"data\": \"RCKY43  <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"4e7eb711ae\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"ARROW RIGHT\",\n" +
            "            \"data\": \"RCKY44  <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"fd6dffd070\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"RETURN\",\n" +
            "            \"data\": \"RCKY45  <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"1a0dc8e6bb\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"EXIT\",\n" +
            "            \"data\": \"RCKY46  <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"1a28159a8d\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"FAVORITE CH\",\n" +
            "            \"data\": \"RCKY47  <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"32941e042d\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"CC\",\n" +
            "            \"data\": \"CLCP0   <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"32941c342d\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"NETFLIX\",\n" +
            "            \"data\": \"RCKY59  <cr>\",\n" +
            "            \"method\": \"raw\",\n" +
            "            \"format\": \"raw\",\n" +
            "            \"id\": \"2d448b1678\"\n" +
            "        }\n" +
            "    ]\n" +
            "}";

    /**
     * Builds the remote from the embedded JSON and then stores the Android context through setCtx;
     * the super call must come first because Java requires the superclass constructor to run
     * before any other statement.
     */
    public SharpTvWiFiRemote(Context context) {
	super(data);
	setCtx(context);
    }

    /**
     * Builds the same remote without a context; this constructor never calls setCtx, so any
     * context has to be supplied by other means before code that needs it runs.
     */
    public SharpTvWiFiRemote() {
	super(data);
    }

    /**
     * Strips spaces that pad a command in front of the carriage return, as long as the
     * command contains fewer than two "\r"-separated parts.
     */
    @Override
    public String preProcessRawCommand(String rawCommand) {
	// The superclass processing runs first, so the trimming below sees its output rather than the
	// text from the JSON; the loop acts only on real carriage returns, since it splits and
	// replaces on "\r".
	rawCommand = super.preProcessRawCommand(rawCommand);
	// Counts passes so the loop can stop after a bounded number of them even when a pass changes
	// nothing.
	int j = 0;
	// String.split drops trailing empty strings, so a single command ending in one \r splits into
	// one part and enters the loop, while text with a non-empty part after a \r is left alone. The
	// length test stops trimming at nine characters, an eight-character body plus \r: for
	// "VOLM100" plus three spaces and \r (11 characters), two passes give 10 and then 9, and the
	// loop ends.
	while (rawCommand.split("\r").length < 2 && rawCommand.length() > 9) {
	    j++;
	    // Logs each pass with \r shown as 'R', since a raw carriage return would not be visible in
	    // the log line.
	    Log.d("shortening", rawCommand.replace('\r', 'R'));
	    // String.replace removes one space in front of every \r in a single pass, so each pass
	    // shortens the text by one character per carriage return; when no space precedes a \r, the
	    // text stays the same and only the pass limit ends the loop.
	    rawCommand = rawCommand.replace(" \r", "\r");
	    // Because j is incremented before this test, the loop exits after its 101st pass; an input
	    // longer than nine characters with no space before its \r, or with no \r at all, reaches
	    // this limit and comes back unchanged after logging every one of those passes.
	    if (j > 100){
		break;
	    }
	}
	// Returns the trimmed command, or the superclass result untouched when the input was nine
	// characters or shorter or had more than one part.
	return rawCommand;
    }

    /**
     * Reports Sharp TVs to discoveryListener on two kinds of thread: devices the control point
     * already holds are replayed synchronously on the caller's thread, while devices found later
     * reach the listener on whatever thread the control point uses to call deviceAdded.
     */
    @Override
    public void discoverDevices(final Context context, final OnWifiDiscoveryListener discoveryListener) {
	// Turns on NMPR mode before start() runs on the background thread below, so the setting is in
	// place when the search begins.
	cp.setNMPRMode(true);
	// UPnP.setEnable is called as a static switch on the UPnP class, so restricting addresses to
	// IPv4 applies to the library as a whole and not only to this remote's search; it is set
	// before start() so the sockets opened there follow it.
	UPnP.setEnable(UPnP.USE_ONLY_IPV4_ADDR);
	// A new listener is created on each call and held as a final local so the replay loop below
	// can call it directly; it captures the discoveryListener given to this call, so its reports
	// go only there.
	final DeviceChangeListener listener = new DeviceChangeListener() {
	    // Matches case-insensitively on the friendly name and manufacturer joined into one string;
	    // string concatenation turns a null field into the text "null", so a device missing either
	    // field is still tested instead of throwing. Non-matching devices are dropped without any
	    // report.
	    @Override
	    public void deviceAdded(Device dev)
	    {
		// Finds "sharp" in FriendlyName or Manufacture
		if ((dev.getFriendlyName() + dev.getManufacture()).toLowerCase().trim().contains("sharp")) {
		    String ip = dev.getLocation();
		    try {
			// URL.getHost returns the host without scheme, port or path, so the example location
			// yields "tv-host".
			ip = new URL(ip).getHost();
		    } catch (Exception e){
			// Runs when the location is not a well-formed URL, for instance when it has no scheme.
			// Both lastIndexOf calls are taken on the full location: for "tv-host:8080/desc.xml"
			// the first substring keeps "tv-host:8080" and the second cuts at index 7, giving
			// "tv-host". It needs a ':' that comes before the last '/'; without a '/', substring
			// throws and the exception leaves deviceAdded.
			ip = ip.substring(0,ip.lastIndexOf("/")).substring(0, ip.lastIndexOf(":"));
		    }
		    // Get Device MacAddress
		    String macAddress;
		    // The MAC lookup is keyed by the host string just derived, and any exception from it
		    // is caught so that a TV whose hardware address cannot be read is still reported.
		    try {
			macAddress = MacAddress.getHardwareAddress(ip);
		    } catch (Exception e) {
			// An empty string rather than null is passed on after a failed lookup.
			macAddress = "";
			e.printStackTrace();
		    }
		    // Passes the host, the port as the decimal string "10002", the MAC or empty string,
		    // the friendly name, the SHARP_TV type and an empty final argument. Nothing here
		    // remembers earlier reports, so a device is reported every time deviceAdded runs for
		    // it, whether from the replay loop, the control point or a later discoverDevices call.
		    discoveryListener.onWifiRemoteDiscovered(ip, String.valueOf(DEFAULT_PORT), macAddress,
			    dev.getFriendlyName(), RemoteType.SHARP_TV, "");
		}
	    }

	    // Removals are ignored, so a TV that leaves the network is never withdrawn from what
	    // discoveryListener was told.
	    @Override
	    public void deviceRemoved(Device dev) {}
	};
	// The listener is added before the known devices are replayed and before start(), so any
	// device the control point adds after this line reaches it. It takes the place of the one
	// that this remote's previous call added, so a device is reported to the latest discovery
	// listener only.
	cp.removeDeviceChangeListener(deviceChangeListener);
	// Kept so that the next discoverDevices or stopDeviceDiscovery call can detach exactly this
	// listener.
	deviceChangeListener = listener;
	cp.addDeviceChangeListener(listener);
	// Replays devices the control point already holds, so TVs found by an earlier search are
	// reported at once even if the new search finds nothing more.
	if (cp.getDeviceList() != null) {
	    DeviceList devl = cp.getDeviceList();
	    // Walks the list by index, and each device passes through the same Sharp filter as a live
	    // discovery.
	    for (int i = 0; i < devl.size(); i++) {
		Device dev = devl.getDevice(i);
		// Called directly rather than through the control point, so only this call's listener sees
		// the replay; other listeners registered on the control point are not notified of these
		// devices.
		listener.deviceAdded(dev);
	    }
	}
	// start() opens sockets and searches the network, so it runs on its own thread.
	// discoverDevices returns before any search result arrives. A start that fails is logged.
	new Thread() {
	    @Override
	    public void run() {
		// Both start() and the disposer setup sit inside the try, so an exception from either is
		// caught below and the thread ends after logging it.
		try {
		    // start() signals failure by returning false; execution still continues to the
		    // disposer line after the log entry.
		    if (!cp.start()) {
			Log.e("discovery", "UPnP control point did not start");
		    }
		    // Installed only after start() has returned, whether it returned true or false, and
		    // built around the same control point it is set on.
		    cp.setDeviceDisposer(new UpnpDummyDisposer(cp));
		} catch (Exception e) {
		    // Logs the throwable with the same tag and message as a false return, so both kinds of
		    // failure look alike in the log apart from the stack trace.
		    Log.e("discovery", "UPnP control point did not start", e);
		}
	    }
	}.start();
    }

    /**
     * Removes the listener that discoverDevices added. The shared control point keeps running.
     */
    @Override
    public void stopDeviceDiscovery(){
	// The field is not cleared, so a repeated call passes the same listener again, and before any
	// discoverDevices call it passes null. The background thread from discoverDevices is not
	// stopped either, so the control point may still finish starting after this returns; devices
	// it finds then no longer reach this remote's listener.
	cp.removeDeviceChangeListener(deviceChangeListener);
    }
}
