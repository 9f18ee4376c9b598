package com.talrino.JbakTaskMan;

import android.util.Log;

public abstract class FlagUtils {
    public static final void logException(Exception ex){
        String str = ex.getMessage();
        Log.w("Jbtm", str == null ? "Undef ex" : str);
    }
    
    /**
     * True if any bit of what is set.
     */
    public static final boolean hasFlag(int flags, int what){
        return (flags & what) > 0;
    }
    
    public static final int clearFlag(int flags, int what){
        // Clears every bit of what, e.g. clearFlag(0x41, 0x40) = 0x01 and
        // clearFlag(0x01, 0x40) = 0x01.
        return flags & ~what;
    }
}
