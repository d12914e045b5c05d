package com.cynolio.wifi;

/**
 * The kinds of TV the library can drive.
 */
public enum RemoteType {
    LG_TV("LG Smart TV"),
    SHARP_TV("Sharp Smart TV");

    private final String niceFormat;

    RemoteType(String niceFormat) {
        this.niceFormat = niceFormat;
    }

    public String toNiceFormat() {
        return niceFormat;
    }
}
