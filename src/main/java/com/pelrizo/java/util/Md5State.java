/*
 * Holds running hash state: a 64-byte pending block, the total bytes absorbed, and four registers
 * set to fixed starting values.
 */
package com.pelrizo.java.util;

class Md5State {
    byte[] buffer = new byte[64];
    long byteCount = 0L;
    int[] registers = new int[4];
    
    public Md5State() {
        registers[0] = 0x67452301;
        registers[1] = 0xefcdab89;
        registers[2] = 0x98badcfe;
        registers[3] = 0x10325476;
    }
    
    /**
     * Copies buffer, registers and count, so padding the copy leaves the source unchanged.
     */
    public Md5State(Md5State copy)
    {
        this();
        int i;
        for(i = 0; i < buffer.length; i++)
            buffer[i] = copy.buffer[i];
        for(i = 0; i < registers.length; i++)
            registers[i] = copy.registers[i];
        byteCount = copy.byteCount;
    }
}
