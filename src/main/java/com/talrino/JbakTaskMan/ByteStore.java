/*
 * Contract for reading and writing a single byte array value.
 */
package com.talrino.JbakTaskMan;

interface ByteStore {
    public byte[] read();
    public void write(byte[] value);
}
