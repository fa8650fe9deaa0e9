/*
 * Computes a 16-byte MD5 digest of one whole byte array. The static check decides the path: when
 * java.security.MessageDigest loads, digest hands the input to Md5Helper; otherwise update resets
 * initialState and absorbs the input block by block through transformBlock, and doFinal pads a
 * copy of that state, appends the length and writes the four registers out little-endian.
 * finalState caches the padded result until the next absorb clears it, so repeated doFinal calls
 * reuse it. equals compares two digests over at most their first 16 bytes.
 */
package com.pelrizo.java.util;

public class Md5Digest {
	
	/**
	 * Source of the padding bytes doFinal feeds through absorb; only the first paddingLength bytes
	 * are read, and paddingLength is always between 1 and 64, so the table is never overrun.
	 */
	private static final byte md5Padding[] =
		{-128, 0, 0, 0, 0, 0, 0, 0,
         0,    0, 0, 0, 0, 0, 0, 0,
         0,    0, 0, 0, 0, 0, 0, 0,
         0,    0, 0, 0, 0, 0, 0, 0,
         0,    0, 0, 0, 0, 0, 0, 0,
         0,    0, 0, 0, 0, 0, 0, 0,
         0,    0, 0, 0, 0, 0, 0, 0,
         0,    0, 0, 0, 0, 0, 0, 0};
	
	/**
	 * Running state for the in-class path; update replaces it on each non-null input, and it stays
	 * null when the native digest is used.
	 */
	private Md5State initialState;
	/**
	 * Padded copy of initialState cached by doFinal; absorb sets it back to null so a later
	 * doFinal recomputes.
	 */
	private Md5State finalState;
	
	/**
	 * Set once by the static block below and read by the constructor and digest to choose between
	 * Md5Helper and the in-class rounds.
	 */
	private static boolean nativeDigestAvailable = false;
    
    static {
    	try {
    		// Class.forName throws instead of returning null when the class is missing, so the
    		// catch is what sets the flag to false.
    		nativeDigestAvailable = Class.forName("java.security.MessageDigest") != null;
    	} catch (Exception e) {
    		nativeDigestAvailable = false;
    	}
    }
    
    private Md5Digest() {
    	// Only the in-class path needs a state; with the native digest available initialState
    	// stays null.
    	if(!nativeDigestAvailable)
    		this.initialState = new Md5State();
    	this.finalState = null;
	}
    
    public static Md5Digest newInstance() {
    	return new Md5Digest();
    }
    
    /**
     * Appends length bytes of data, starting at offset, to the state: bytes already buffered from
     * earlier calls are topped up to a full 64-byte block and transformed first, whole blocks are
     * then transformed straight from data, and any tail shorter than a block is kept in
     * state.buffer for the next call or for doFinal.
     */
    private final void absorb(Md5State state, byte[] data, int offset, int length)
    {
        finalState = null;
        // Clamps length to data.length - offset when length - offset is larger than data.length.
        if ((length - offset) > data.length)
        	length = data.length - offset;
        
        // Bytes already waiting in state.buffer, that is byteCount modulo 64, read before
        // byteCount is increased.
        int available = (int)(state.byteCount & 0x3f);
        
        state.byteCount += length;
        // Bytes needed to complete the buffered block; with 10 bytes buffered and length 100,
        // required is 54, the buffer is filled and transformed, the loop stops because 54 + 63 is
        // not below 100, and the last 46 bytes are buffered, matching the new byteCount 110 modulo
        // 64.
        int required = 64 - available;
        int consumed = 0;
        if (length >= required)
        {
        	int[] block = new int[16];
            // An empty buffer needs no top-up, so blocks are taken directly from data[offset]; a
            // length of 64 gives one block and nothing buffered.
            if (required == 64) {
            	required = 0;
            } else {
	            for (int i = 0; i < required; i++)
	                state.buffer[i + available] = data[i + offset];
	            transformBlock(state, state.buffer, 0, block);
            }

            // required now marks the start of the next untransformed block in data; the loop runs
            // while a full 64 bytes remain from there.
            for (; required + 63 < length; required += 64)
            {
                transformBlock(state, data, required + offset, block);
            }
            // Everything before consumed has been transformed, so buffering restarts at index 0.
            consumed = required;
            available = 0;
        }

        if (consumed < length)
            for (int i = consumed; i < length; i++)
                state.buffer[(available + i) - consumed] = data[i + offset];
        
    }

    /**
     * Runs the four 16-step rounds over the 64-byte block at data[pos] and adds the results into
     * state.registers; buf is scratch space for the 16 words and is overwritten on each call.
     */
    private final void transformBlock(Md5State state, byte[] data, int pos, int[] buf)
    {
        int A = state.registers[0];
        int B = state.registers[1];
        int C = state.registers[2];
        int D = state.registers[3];
        readWords(data, pos, buf);
        // Round 1 takes words 0 to 15 in order; each step adds a bitwise mix of the other three
        // registers, a word and a constant, rotates left and adds the neighbouring register.
        A += ((B & C | ~B & D) + buf[0]  + 0xd76aa478);
        A = (A >>> 25 | A << 7) + B;
        D += ((A & B | ~A & C) + buf[1]  + 0xe8c7b756);
        D = (D >>> 20 | D << 12) + A;
        C += ((D & A | ~D & B) + buf[2]  + 0x242070db);
        C = (C >>> 15 | C << 17) + D;
        B += ((C & D | ~C & A) + buf[3]  + 0xc1bdceee);
        B = (B >>> 10 | B << 22) + C;
        A += ((B & C | ~B & D) + buf[4]  + 0xf57c0faf);
        A = (A >>> 25 | A << 7) + B;
        D += ((A & B | ~A & C) + buf[5]  + 0x4787c62a);
        D = (D >>> 20 | D << 12) + A;
        C += ((D & A | ~D & B) + buf[6]  + 0xa8304613);
        C = (C >>> 15 | C << 17) + D;
        B += ((C & D | ~C & A) + buf[7]  + 0xfd469501);
        B = (B >>> 10 | B << 22) + C;
        A += ((B & C | ~B & D) + buf[8]  + 0x698098d8);
        A = (A >>> 25 | A << 7) + B;
        D += ((A & B | ~A & C) + buf[9]  + 0x8b44f7af);
        D = (D >>> 20 | D << 12) + A;
        C += ((D & A | ~D & B) + buf[10] + 0xffff5bb1);
        C = (C >>> 15 | C << 17) + D;
        B += ((C & D | ~C & A) + buf[11] + 0x895cd7be);
        B = (B >>> 10 | B << 22) + C;
        A += ((B & C | ~B & D) + buf[12] + 0x6b901122);
        A = (A >>> 25 | A << 7) + B;
        D += ((A & B | ~A & C) + buf[13] + 0xfd987193);
        D = (D >>> 20 | D << 12) + A;
        C += ((D & A | ~D & B) + buf[14] + 0xa679438e);
        C = (C >>> 15 | C << 17) + D;
        B += ((C & D | ~C & A) + buf[15] + 0x49b40821);
        B = (B >>> 10 | B << 22) + C;
        // Round 2 uses a different selection function and takes the words in a stepped order
        // starting at word 1.
        A += ((B & D | C & ~D) + buf[1]  + 0xf61e2562);
        A = (A >>> 27 | A << 5) + B;
        D += ((A & C | B & ~C) + buf[6]  + 0xc040b340);
        D = (D >>> 23 | D << 9) + A;
        C += ((D & B | A & ~B) + buf[11] + 0x265e5a51);
        C = (C >>> 18 | C << 14) + D;
        B += ((C & A | D & ~A) + buf[0]  + 0xe9b6c7aa);
        B = (B >>> 12 | B << 20) + C;
        A += ((B & D | C & ~D) + buf[5]  + 0xd62f105d);
        A = (A >>> 27 | A << 5) + B;
        D += ((A & C | B & ~C) + buf[10] + 0x02441453);
        D = (D >>> 23 | D << 9) + A;
        C += ((D & B | A & ~B) + buf[15] + 0xd8a1e681);
        C = (C >>> 18 | C << 14) + D;
        B += ((C & A | D & ~A) + buf[4]  + 0xe7d3fbc8);
        B = (B >>> 12 | B << 20) + C;
        A += ((B & D | C & ~D) + buf[9]  + 0x21e1cde6);
        A = (A >>> 27 | A << 5) + B;
        D += ((A & C | B & ~C) + buf[14] + 0xc33707d6);
        D = (D >>> 23 | D << 9) + A;
        C += ((D & B | A & ~B) + buf[3]  + 0xf4d50d87);
        C = (C >>> 18 | C << 14) + D;
        B += ((C & A | D & ~A) + buf[8]  + 0x455a14ed);
        B = (B >>> 12 | B << 20) + C;
        A += ((B & D | C & ~D) + buf[13] + 0xa9e3e905);
        A = (A >>> 27 | A << 5) + B;
        D += ((A & C | B & ~C) + buf[2]  + 0xfcefa3f8);
        D = (D >>> 23 | D << 9) + A;
        C += ((D & B | A & ~B) + buf[7]  + 0x676f02d9);
        C = (C >>> 18 | C << 14) + D;
        B += ((C & A | D & ~A) + buf[12] + 0x8d2a4c8a);
        B = (B >>> 12 | B << 20) + C;
        // Round 3 mixes the three other registers with XOR.
        A += ((B ^ C ^ D) + buf[5]  + 0xfffa3942);
        A = (A >>> 28 | A << 4) + B;
        D += ((A ^ B ^ C) + buf[8]  + 0x8771f681);
        D = (D >>> 21 | D << 11) + A;
        C += ((D ^ A ^ B) + buf[11] + 0x6d9d6122);
        C = (C >>> 16 | C << 16) + D;
        B += ((C ^ D ^ A) + buf[14] + 0xfde5380c);
        B = (B >>> 9 | B << 23) + C;
        A += ((B ^ C ^ D) + buf[1]  + 0xa4beea44);
        A = (A >>> 28 | A << 4) + B;
        D += ((A ^ B ^ C) + buf[4]  + 0x4bdecfa9);
        D = (D >>> 21 | D << 11) + A;
        C += ((D ^ A ^ B) + buf[7]  + 0xf6bb4b60);
        C = (C >>> 16 | C << 16) + D;
        B += ((C ^ D ^ A) + buf[10] + 0xbebfbc70);
        B = (B >>> 9 | B << 23) + C;
        A += ((B ^ C ^ D) + buf[13] + 0x289b7ec6);
        A = (A >>> 28 | A << 4) + B;
        D += ((A ^ B ^ C) + buf[0]  + 0xeaa127fa);
        D = (D >>> 21 | D << 11) + A;
        C += ((D ^ A ^ B) + buf[3]  + 0xd4ef3085);
        C = (C >>> 16 | C << 16) + D;
        B += ((C ^ D ^ A) + buf[6]  + 0x04881d05);
        B = (B >>> 9 | B << 23) + C;
        A += ((B ^ C ^ D) + buf[9]  + 0xd9d4d039);
        A = (A >>> 28 | A << 4) + B;
        D += ((A ^ B ^ C) + buf[12] + 0xe6db99e5);
        D = (D >>> 21 | D << 11) + A;
        C += ((D ^ A ^ B) + buf[15] + 0x1fa27cf8);
        C = (C >>> 16 | C << 16) + D;
        B += ((C ^ D ^ A) + buf[2]  + 0xc4ac5665);
        B = (B >>> 9 | B << 23) + C;
        // Round 4 mixes with (~x | y) ^ z.
        A += (((~D | B) ^ C) + buf[0] + 0xf4292244);
        A = (A >>> 26 | A << 6) + B;
        D += (((~C | A) ^ B) + buf[7] + 0x432aff97);
        D = (D >>> 22 | D << 10) + A;
        C += (((~B | D) ^ A) + buf[14] + 0xab9423a7);
        C = (C >>> 17 | C << 15) + D;
        B += (((~A | C) ^ D) + buf[5] + 0xfc93a039);
        B = (B >>> 11 | B << 21) + C;
        A += (((~D | B) ^ C) + buf[12] + 0x655b59c3);
        A = (A >>> 26 | A << 6) + B;
        D += (((~C | A) ^ B) + buf[3] + 0x8f0ccc92);
        D = (D >>> 22 | D << 10) + A;
        C += (((~B | D) ^ A) + buf[10] + 0xffeff47d);
        C = (C >>> 17 | C << 15) + D;
        B += (((~A | C) ^ D) + buf[1] + 0x85845dd1);
        B = (B >>> 11 | B << 21) + C;
        A += (((~D | B) ^ C) + buf[8] + 0x6fa87e4f);
        A = (A >>> 26 | A << 6) + B;
        D += (((~C | A) ^ B) + buf[15] + 0xfe2ce6e0);
        D = (D >>> 22 | D << 10) + A;
        C += (((~B | D) ^ A) + buf[6] + 0xa3014314);
        C = (C >>> 17 | C << 15) + D;
        B += (((~A | C) ^ D) + buf[13] + 0x4e0811a1);
        B = (B >>> 11 | B << 21) + C;
        A += (((~D | B) ^ C) + buf[4] + 0xf7537e82);
        A = (A >>> 26 | A << 6) + B;
        D += (((~C | A) ^ B) + buf[11] + 0xbd3af235);
        D = (D >>> 22 | D << 10) + A;
        C += (((~B | D) ^ A) + buf[2] + 0x2ad7d2bb);
        C = (C >>> 17 | C << 15) + D;
        B += (((~A | C) ^ D) + buf[9] + 0xeb86d391);
        B = (B >>> 11 | B << 21) + C;
        // Adding rather than assigning chains each block onto the result of all earlier blocks;
        // int addition wraps modulo 2^32.
        state.registers[0] += A;
        state.registers[1] += B;
        state.registers[2] += C;
        state.registers[3] += D;
        System.gc();
    }

    /**
     * Packs the 64 bytes from data[pos] into 16 little-endian ints, first byte lowest; the top
     * byte needs no mask because the left shift by 24 pushes its sign bits out. data must hold 64
     * bytes from pos.
     */
    private final void readWords(byte[] data, int pos, int[] buf)
    {
        buf[0] = data[pos] & 0xff | ((data[pos+1] & 0xff) << 8) | ((data[pos+2] & 0xff) << 16) | (data[pos+3] << 24);
        buf[1] = data[pos+4] & 0xff | ((data[pos+5] & 0xff) << 8) | ((data[pos+6] & 0xff) << 16) | (data[pos+7] << 24);
        buf[2] = data[pos+8] & 0xff | ((data[pos+9] & 0xff) << 8) | ((data[pos+10] & 0xff) << 16) | (data[pos+11] << 24);
        buf[3] = data[pos+12] & 0xff | ((data[pos+13] & 0xff) << 8) | ((data[pos+14] & 0xff) << 16) | (data[pos+15] << 24);
        buf[4] = data[pos+16] & 0xff | ((data[pos+17] & 0xff) << 8) | ((data[pos+18] & 0xff) << 16) | (data[pos+19] << 24);
        buf[5] = data[pos+20] & 0xff | ((data[pos+21] & 0xff) << 8) | ((data[pos+22] & 0xff) << 16) | (data[pos+23] << 24);
        buf[6] = data[pos+24] & 0xff | ((data[pos+25] & 0xff) << 8) | ((data[pos+26] & 0xff) << 16) | (data[pos+27] << 24);
        buf[7] = data[pos+28] & 0xff | ((data[pos+29] & 0xff) << 8) | ((data[pos+30] & 0xff) << 16) | (data[pos+31] << 24);
        buf[8] = data[pos+32] & 0xff | ((data[pos+33] & 0xff) << 8) | ((data[pos+34] & 0xff) << 16) | (data[pos+35] << 24);
        buf[9] = data[pos+36] & 0xff | ((data[pos+37] & 0xff) << 8) | ((data[pos+38] & 0xff) << 16) | (data[pos+39] << 24);
        buf[10] = data[pos+40] & 0xff | ((data[pos+41] & 0xff) << 8) | ((data[pos+42] & 0xff) << 16) | (data[pos+43] << 24);
        buf[11] = data[pos+44] & 0xff | ((data[pos+45] & 0xff) << 8) | ((data[pos+46] & 0xff) << 16) | (data[pos+47] << 24);
        buf[12] = data[pos+48] & 0xff | ((data[pos+49] & 0xff) << 8) | ((data[pos+50] & 0xff) << 16) | (data[pos+51] << 24);
        buf[13] = data[pos+52] & 0xff | ((data[pos+53] & 0xff) << 8) | ((data[pos+54] & 0xff) << 16) | (data[pos+55] << 24);
        buf[14] = data[pos+56] & 0xff | ((data[pos+57] & 0xff) << 8) | ((data[pos+58] & 0xff) << 16) | (data[pos+59] << 24);
        buf[15] = data[pos+60] & 0xff | ((data[pos+61] & 0xff) << 8) | ((data[pos+62] & 0xff) << 16) | (data[pos+63] << 24);
    }

    /**
     * Reverse of readWords, writing each int low byte first; callers pass 8 and 16, multiples of
     * 4, because each step writes four bytes.
     */
    private final static byte[] wordsToBytes(int[] array, int byteCount)
    {
        byte[] result = new byte[byteCount];
        for (int i = 0, j = 0; i < byteCount; i += 4)
        {
        	result[i] = (byte)(array[j] & 0xff);
            result[i+1] = (byte)((array[j] >>> 8) & 0xff);
            result[i+2] = (byte)((array[j] >>> 16) & 0xff);
            result[i+3] = (byte)((array[j] >>> 24) & 0xff);
            j++;
        }
        return result;
    }

    /**
     * Pads a copy of initialState, caches it in finalState and returns its registers as 16 bytes;
     * it is synchronized on the instance around that read and write of finalState, and it needs a
     * non-null initialState, so only the in-class path calls it.
     */
    private final synchronized byte[] doFinal()
    {
        if (finalState == null)
        {
            // Working on a copy leaves initialState unpadded, so the cached result can be rebuilt
            // from it.
            Md5State copy = new Md5State(initialState);
            // Message length in bits, split into a low int from byteCount << 3 and a high int from
            // byteCount >> 29; 3 bytes give 24 and 0.
            int byteCount = (int)(copy.byteCount << 3);
            int extraBytes =  (int)(copy.byteCount >> 29);
            // The count bytes are built before padding, because absorb adds the padding to
            // byteCount.
            byte[] countBytes = Md5Digest.wordsToBytes(new int[]{byteCount, extraBytes}, 8);
            byteCount = (int)(copy.byteCount & 0x3f);
            // Pads to 56 modulo 64 so the 8 count bytes end a block: 3 buffered bytes take 53
            // padding bytes, one block in all, while 60 take 60 to reach 120 and then 128, two
            // blocks.
            int paddingLength = (byteCount < 56) ? (56 - byteCount) : (120 - byteCount);
            absorb(copy, Md5Digest.md5Padding, 0, paddingLength);
            absorb(copy, countBytes, 0, 8);
            // absorb on the copy sets finalState to null, so it can only be assigned after both
            // calls.
            finalState = copy;
        }
        
        return wordsToBytes(finalState.registers, 16);
    }
    
    /**
     * Starts from a fresh state on every call, so each digest covers only m; a null m leaves
     * initialState and any cached finalState as they were, so doFinal then returns the previous
     * result, or the empty-input digest on a new instance.
     */
    private final void update(byte[] m) {
    	if(m != null) {
    		initialState = new Md5State();
    		absorb(initialState, m, 0, m.length);
    	}
    }
    
    /**
     * Returns the 16-byte digest of m, through Md5Helper when the static check found MessageDigest
     * and through update and doFinal otherwise; on the first path the result is null when
     * Md5Helper catches an exception.
     */
    public byte[] digest(byte[] m) {
    	byte[] result;
    	
    	if(nativeDigestAvailable)
    		result = com.pelrizo.java.util.Md5Helper.digest(m);
    	else {
	    	update(m);
	    	result = doFinal();
    	}
    	
    	return result;
    }
    
    /**
     * When both arrays have at least 16 bytes only the first 16 are compared, so a 20-byte and a
     * 16-byte array that agree there are equal; an array shorter than 16 matches only one of the
     * same length and content.
     */
    public final boolean equals(byte[] left, byte right[]) {
    	
    	
    	if (left == null)
    		return (right == null); // true if both are null
    	else if (right == null)
    		return false; // we already know left is not null
    	
    	int length = 16;
    	
    	if(left.length < 16) {
    		if(right.length != left.length)
    			return false;
    		length = left.length;
    	} else if(right.length < 16)
    		return false;
    		
		for (int i = 0; i < length; i++)
    		if (left[i] != right[i])
    			return false;
		return true;
    }

}
