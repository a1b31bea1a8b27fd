/*
 * Parses a dotted version string such as "1.62.6" into major, minor and patch numbers, and orders
 * versions by those numbers. A string that cannot be parsed leaves the object unparsed. An
 * unparsed version compares equal to every other, so isOlderThan then returns false.
 */
package com.privolor.keyboard.theme.supercolor.core;

import android.util.Log;

import com.privolor.keyboard.theme.utils.StringUtils;

public class AppVersion implements Comparable<AppVersion> {
    private String versionString;
    private int major;
    private int minor;
    private int patch;
    private boolean parsed;

    public AppVersion(String version){
        versionString = version;
        if(!isValidFormat(versionString))
            return;
        // The "-debug" suffix is stripped before splitting, so "1.62.6-debug" compares equal to
        // "1.62.6".
        versionString = versionString.replace("-debug", "");
        String[] tokens = versionString.split("\\.");
        if(tokens.length <2) {
            Log.w("AppVersion", "error version "+ versionString + " does not comply with staged format, needs to be x.y.z or x.y");
            return;
        }
        try {
            major = Integer.parseInt(tokens[0]);
            minor = Integer.parseInt(tokens[1]);
            if (tokens.length >= 3) { //check if patch has a value
                patch = Integer.parseInt(tokens[2]);
            } else { //if no patch value to set default value
                // -1 puts a two-part version below any patch of the same x.y, so "1.62" is older
                // than "1.62.0".
                patch = -1;
            }
        }
        catch (Exception ex){
            Log.e("AppVersion","parseInt",ex);
            return;
        }
        parsed = true;
    }

    boolean isValidFormat(String version) {
        return StringUtils.isNotEmpty(version);
    }

    boolean isOlderThan(AppVersion other){
        return compareTo(other)<0;
    }

    @Override
    public int compareTo(AppVersion o) {
        if(!parsed || !o.parsed)
            return 0;
        if(major!=o.major)
            return Integer.compare(major, o.major);
        if(minor!=o.minor)
            return Integer.compare(minor, o.minor);
        if(patch!=o.patch)
            return Integer.compare(patch, o.patch);

        return 0;
    }
}
