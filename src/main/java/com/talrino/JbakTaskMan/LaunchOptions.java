package com.talrino.JbakTaskMan;

import java.nio.ByteBuffer;

/**
 * Stored as 8 bytes, duration then intensity, each a big-endian int. write needs at least 8
 * bytes.
 */
final class LaunchOptions implements ByteStore {
    int duration;
    int intensity;
    
    @Override
    public final void write(byte[] data){
        ByteBuffer bb = ByteBuffer.wrap(data);
        duration = bb.getInt();
        intensity = bb.getInt();
    }
    
    @Override
    public final byte[] read(){
        ByteBuffer bb = ByteBuffer.allocate(8);
        bb.putInt(duration);
        bb.putInt(intensity);
        return bb.array();
    }
}
