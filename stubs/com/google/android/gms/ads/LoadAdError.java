// Stand-in for Google Mobile Ads (not served): the error every load reports.
package com.google.android.gms.ads;

public class LoadAdError {
    @Override
    public String toString() {
        return "No fill: the ads stand-in serves no ads";
    }
}
