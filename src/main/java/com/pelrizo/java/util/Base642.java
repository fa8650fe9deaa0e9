/*
 * Encodes bytes to Base64 text with '=' padding and decodes it back, through one shared instance
 * behind static helpers. Encoding walks the input in three-byte phases and carries the previous
 * byte to build each six-bit index. Decoding fills an output array sized from the input length and
 * its padding.
 */
package com.pelrizo.java.util;

public class Base642
{
	private static String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	private static byte[]  encodeTable = new byte[64];
	
	protected static Base642 instance;

	static
	{
		for (int i = 0; i < 64; i++)
			encodeTable[i] = (byte) alphabet.charAt(i);

		instance = new Base642();
	}

	public static String encodeRange(byte[] data, int offset, int length)
	{
		return instance.encodeBytes(data, offset, length);
	}
	
	public static String encode(byte[] data)
	{
		return encodeRange(data, 0, data.length);
	}

	public static byte[] decode(String data)
	{
		return instance.decodeBytes(data);
	}

	public String encodeBytes(byte[] in, int pos, int len)
	{
		// Four output characters for each started group of three bytes: 4 input bytes give ((4 +
		// 2) / 3) * 4 = 8.
		byte[] output = new byte[((len + 2) / 3) * 4];

		int end = len + pos;
		int i = pos;
		int index = 0;
		int phase = 0;

		byte by0 = 0, by1 = 0;

		while (i < end)
		{
			by0 = in[i++];

			// Tracing 'Man' (77, 97, 110): phase 1 gives index 19 ('T'), phase 2 gives 16 | 6 = 22
			// ('W'), and phase 3 gives 4 | 1 = 5 ('F') and 110 & 0x3F = 46 ('u').
			switch (++phase)
			{
				case 1:
					output[index++] = encodeTable[(by0 >> 2) & 0x3F];
					break;

				case 2:
					output[index++] = encodeTable[((by1 << 4) & 0x30) | ((by0 >> 4) & 0x0F)];
					break;

				case 3:
					output[index++] = encodeTable[((by1 << 2) & 0x3C) | ((by0 >> 6) & 0x03)];
					output[index++] = encodeTable[by0 & 0x3F];
					phase = 0;
			}

			by1 = by0;
		}

		// A leftover phase of 1 or 2 means one or two trailing bytes, whose remaining bits are
		// flushed and then padded out to a full group.
		switch (phase)
		{
			case 1:
				output[index++] = encodeTable[(by1 << 4) & 0x30];
				output[index++] = '=';
				output[index++] = '=';
				break;

			case 2:
				output[index++] = encodeTable[(by1 << 2) & 0x3C];
				output[index++] = '=';
				break;

			default:
				break;
		}

		return new String(output);
	}

	public byte[] decodeBytes(String value)
	{
		int byteLength = 0;
		byte[] output = null;

		// Each trailing '=' removes one byte from the decoded length: "TWE=" gives 4 / 4 * 3 - 1 =
		// 2.
		if (value.endsWith("=")) byteLength++;
		if (value.endsWith("==")) byteLength++;

		output = new byte[(value.length() / 4) * 3 - byteLength];

		int index = 0;

		try
		{
			// Length of input, if we "go over" then we've reached end of data
			for (int i = 0; i < value.length(); i++)
			{
				int pos = alphabet.indexOf(value.charAt(i));

				// Stops at the first character outside the alphabet, such as '='.
				if (pos == -1)
					break;

				switch (i % 4)
				{
					case 0:
						output[index] = (byte) (pos << 2);
						break;

					case 1:
						output[index] |= (byte) ((pos >> 4) & 0x03);
						// On the last group this ++index can step past the end of the array; the
						// exception caught below ends decoding there.
						output[++index] = (byte) (pos << 4);
						break;

					case 2:
						output[index] |= (byte) ((pos >> 2) & 0x0F);
						output[++index] = (byte) (pos << 6);
						break;

					case 3:
						// The low six bits complete the current byte
						output[index] |= (byte) (pos & 0x3F);
						index++;
						break;
				}
			}
		}
		catch (ArrayIndexOutOfBoundsException ex)
		{
			// If we're here then we've got all the data, jump out
		}

		return output;
	}
}
