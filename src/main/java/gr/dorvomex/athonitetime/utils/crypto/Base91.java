package gr.dorvomex.athonitetime.utils.crypto;

import java.io.ByteArrayOutputStream;

/** 
 * A Java implementation of the Base91 algorithm.
 * 
 */
public class Base91 {
	/**
	 * Encoding table
	 */
	public static final byte[] ENCODING_TABLE ="ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!#$%&()*+,./:;<=>?@[]^_`{|}~\"".getBytes();

	/**
	 * Decoding table
	 */
	private static final byte[] decodeTable = new byte[256];
	
	/**
	 * The encoding base
	 */
	private static final int base = ENCODING_TABLE.length;
	
	/**
	 * Static constructor to initialize the decoding table
	 */
	static {
		// 0xff marks bytes outside the alphabet. As a signed byte it reads back as -1, which is
		// what decode tests for.
		for(int i = 0; i < 256; i++) decodeTable[i] = (byte)0xff;
		// The alphabet has 91 symbols, so base is 91 and every index fits in a byte.
		for(int i = 0; i < base; i++) decodeTable[ENCODING_TABLE[i]] = (byte)i;
	}

	/**
	 * Decode Base91 encoded data into raw binary representation. 
	 * 
	 * @param data The encoded data.
	 * @return The raw data decoded by the Base91 algorithm.
	 */
	public static byte[] decode(final byte[] data) {

			int b = 0;
			int n = 0;
			int val = -1;
			final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(Math.round(data.length/1.1f));

			for(int i = 0; i < data.length; i++) {
				final byte c = data[i];
				// ASCII bytes outside the alphabet, such as line breaks, are skipped.
				if( decodeTable[c] == -1 ) continue;
				if( val == -1 )
					val = decodeTable[c];
				else {
					// Each symbol pair carries first + second * 91, so at most 90 + 90 * 91 =
					// 8280.
					val += decodeTable[c]*base;
					b |= val << n;
					// This mirrors encode: a low-13-bit value above 88 means the pair held 13
					// bits, otherwise it held 14.
					n += ( val & 8191 ) > 88 ? 13 : 14;
					do {
						byteArrayOutputStream.write((byte)b);
						b >>= 8;
						n -= 8;						
					} while ( n > 7 );
					val = -1;
				}
			}

			// A lone trailing symbol holds the last bits of the final byte.
			if( val != -1 ) {
				byteArrayOutputStream.write((byte) (b | val << n));
			}

			return byteArrayOutputStream.toByteArray();

	}

	/**
	 * @param encoded   the Base91 encoded string
	 * @return the decoded bytes, or null for a null or blank string
	 */
	public static byte[] decodeFromString ( final String encoded )
	{
		if( encoded == null || encoded.trim().isEmpty()) return null;

		return decode(encoded.getBytes());
	}

	/**
	 * Encode raw binary data into Base91 representation.
	 * 
	 * @param data The raw data.
	 * @return The raw data encoded by the Base91 algorithm.
	 */
	public static byte[] encode(final byte[] data) {

			int n = 0;
			int b = 0;
			final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream((int)Math.ceil(data.length*1.1f));

			for(int i = 0; i < data.length; i++) {
				b |= ( data[i] & 0xff ) << n;
				n += 8;
				// Once more than 13 bits are buffered, emit 13 bits unless that value is 88 or
				// less, then emit 14. This keeps both symbols below 91: 8191 / 91 = 90 and (8192 +
				// 88) / 91 = 90.
				if( n > 13 ) {
					int v = b & 8191;
					if( v > 88 ) {
						b >>= 13;
						n -= 13;
					}
					else {
						v = b & 16383;
						b>>=14;
						n-=14;
					}
					byteArrayOutputStream.write( ENCODING_TABLE[ v % base ] );
					byteArrayOutputStream.write( ENCODING_TABLE[ v / base ] );
				}
			}

			if( n > 0 ) {
				byteArrayOutputStream.write( ENCODING_TABLE[ b % base ] );
				// A second symbol is needed if more than 7 bits remain or the value exceeds one
				// symbol (90).
				if( n > 7 || b > 90 )
					byteArrayOutputStream.write( ENCODING_TABLE[ b / base ] );
			}

			return byteArrayOutputStream.toByteArray();
	}

	public static String encodeToString ( final byte[] data )
	{
		final byte[] encodedData = encode(data);
		if(encodedData != null) return new String(encodedData);
		else return null;
	}
}
