package com.talrino.JbakTaskMan;

import java.nio.ByteBuffer;

/**
 * Stored as 8 bytes, firstValue then secondValue, each a big-endian int. write needs at least 8
 * bytes.
 */
final class LaunchOptions implements ByteStore {
    int firstValue;
    int secondValue;
    
    @Override
    public final void write(byte[] data){
        ByteBuffer bb = ByteBuffer.wrap(data);
        firstValue = bb.getInt();
        secondValue = bb.getInt();
    }
    
    @Override
    public final byte[] read(){
        ByteBuffer bb = ByteBuffer.allocate(8);
        bb.putInt(firstValue);
        bb.putInt(secondValue);
        return bb.array();
    }
}
