/*
 * Compresses inputLen bytes of input into output as literal runs and back-references, then appends
 * the end bytes 17,0,0 and stores the output length in stats.outLength. A hash of the bytes at
 * each position indexes hashBuffer, which keeps the latest position seen for that hash. A
 * candidate is accepted when it lies at most 49151 bytes back and its first three bytes match.
 * Inputs of 13 bytes or fewer skip matching and become one literal run. It always returns 0.
 */
package app.compress;

public final class Compressor {

	public static final int compress(byte[] input, int inputLen, byte[] output, CompressState stats, int[] hashBuffer) {
		
		int srcEnd = inputLen;
		int srcIdx = 0;
		int dstIdx = 0;
    
		// srcBound keeps reads such as srcIdx+4 away from the end. Starting at 4 makes the first
		// literal run at least four bytes long, so the branch that patches output[dstIdx-2] never
		// runs before a match exists.
		if (inputLen > 13) {
			int srcBound = srcEnd - 13;
			int anchor = 0;
			srcIdx = 4;

			while (true) {
				// Hash of the bytes around srcIdx
				int mix = ((input[srcIdx + 4] & 0xff) << 6) ^ ((input[srcIdx + 3] & 0xff) << 5);
				// The index is masked to 0..16383 and the fallback slot lies in 0x2000..0x27ff, so
				// hashBuffer needs at least 16384 entries. Stored positions are always at least 4,
				// so 0 means empty.
				int hifIdx = (((((input[srcIdx + 1] & 0xff) << 5) ^ mix ^ (input[srcIdx] & 0xff)) >> 5) * 33) & 0x3fff;
				int refIdx = hashBuffer[hifIdx];
				int distance = 0;
				boolean candidate = false;
				if (refIdx > 0) {
					distance = srcIdx - refIdx;
					// 49151 (0xBFFF) is the largest distance the offset forms below can encode.
					// Beyond 2048 the short form can't be used, so a far candidate must also match
					// at offset 3.
					if (distance > 0 && distance <= 49151) {
						if (distance > 2048 && input[refIdx + 3] != input[srcIdx + 3]) {
							// far reference whose fourth byte differs: try the second slot
							hifIdx = (hifIdx & 0x7ff) ^ 0x201f;
							refIdx = hashBuffer[hifIdx];
							if (refIdx >= 0) {
								distance = srcIdx - refIdx;
								candidate = distance > 0 && distance <= 49151
										&& (distance <= 2048 || input[refIdx + 3] == input[srcIdx + 3]);
							}
						} else {
							candidate = true;
						}
					}
				}

				// Each failed position overwrites its slot. Reaching srcBound resets srcIdx to
				// anchor, so the tail code emits everything since the last match as literals.
				if (!candidate || input[refIdx] != input[srcIdx] || input[refIdx + 1] != input[srcIdx + 1]
						|| input[refIdx + 2] != input[srcIdx + 2]) {
					// no match: remember this position and move on
					hashBuffer[hifIdx] = srcIdx;
					if (++srcIdx >= srcBound) {
						srcIdx = anchor;
						break;
					}
					continue;
				}

				hashBuffer[hifIdx] = srcIdx;

				// copy
				int length = srcIdx - anchor;
				if (length > 0) {   
					// Update opcode
					if (length <= 3) {
						// Runs of 1 to 3 go into the low two bits of the previous match's first
						// offset byte, which the <<2 there leaves zero.
						output[dstIdx - 2] |= length;
					} else {
						if (length <= 18) {
							output[dstIdx++] = (byte) (length - 3);
						} else {
							// start zero
							output[dstIdx++] = 0x00;
							// For example, length 300 gives run 282, then one extra 0x00 and 27,
							// so the bytes are 00 00 1B.
							int run = length - 18;
							while (run > 255) {
								run -= 255;
								output[dstIdx++] = 0x00;
							}
							output[dstIdx++] = (byte) run;
						}
					}

					// Afterwards anchor equals the match start, so srcIdx - anchor is the whole
					// match length.
					do {
						output[dstIdx++] = input[anchor++];
					} while ((--length)>0);
				}

				// Length: three bytes match, check the next six
				srcIdx += 3;
				int same = 0;
				while (same < 6 && input[refIdx + 3 + same] == input[srcIdx + same]) {
					same++;
				}

				int matchLen;
				// A count of 6 means at least nine bytes match, so the scan continues until the
				// bytes differ or the input ends.
				if (same == 6) {
					// long match: scan as far as it goes
					srcIdx += 6;
					for (refIdx += 9; srcIdx < srcEnd && input[refIdx] == input[srcIdx]; refIdx++, srcIdx++)
						;

					matchLen = srcIdx - anchor; 
					// For example, distance 100 is stored as 99, giving the bytes (35<<2)=140 and
					// 1.
					if (distance <= 0x4000) {
						distance -= 1;
						if (matchLen <= 33) {
							output[dstIdx++] =(byte) (0x20 | (matchLen - 2));
						} else {
							// For example, length 300 gives 267, written as 0x20 00 0C.
							matchLen -= 33;
							output[dstIdx++] = 0x20;
							while (matchLen > 0xFF) {
								matchLen -= 0xFF;
								output[dstIdx++] = 0x00;
							}
							output[dstIdx++] = (byte) matchLen;
						}
					} else {
						// What remains is at most 0x7FFF. Bit 14 moves to bit 3 of the marker
						// (>>11), and bits 0 to 13 go in the two bytes after it.
						distance -= 0x4000;
						if (matchLen <= 9) {
							output[dstIdx++] = (byte) ((0x10 | ((distance & 0x4000) >> 11))
									| (matchLen - 2));
						} else {
							matchLen -= 9;
							output[dstIdx++] = (byte) (0x10 | ((distance & 0x4000) >> 11));
							while (matchLen > 0xFF) {
								matchLen -= 0xFF;
								output[dstIdx++] = 0x00;
							}
							output[dstIdx++] = (byte) matchLen;
						}
					}
					output[dstIdx++] = (byte) ((distance & 0x3f) << 2);
					output[dstIdx++] = (byte) (distance >> 6);
				} else {
					// Here the match is 3 to 8 bytes long.
					srcIdx += same;
					matchLen = srcIdx - anchor;
					if (distance > 2048) {
						if (distance <= 0x4000) {
							distance -= 1;
							output[dstIdx++] = (byte) (0x20 | (matchLen - 2));
						} else {
							distance -= 0x4000;
							output[dstIdx++] = (byte) ((0x10 | ((distance & 0x4000) >> 11))
									| (matchLen - 2));
						}
						output[dstIdx++] = (byte) ((distance & 0x3f) << 2);
						output[dstIdx++] = (byte) (distance >> 6);
					} else {
						// Distance
						distance -= 1;
						// For example, length 5 at distance 10 gives d=9, so the bytes are
						// (4<<5)|(1<<2)=132 and 1.
						output[dstIdx++] = (byte) (((matchLen - 1) << 5) | ((distance & 7) << 2));
						output[dstIdx++] = (byte) (distance >> 3);
					}
				}

				if (srcIdx >= srcBound) {
					break;
				}
				anchor = srcIdx;
			}

			stats.outLength = dstIdx;
		}

		// Possibly Any Literals
		int literals = srcEnd - srcIdx;
		if (literals > 0) {
			int copyIdx = srcEnd - literals;
			
			// Update opcode
			if (dstIdx == 0 && literals <= 238) {
				output[dstIdx++] = (byte) (17 + literals);
			} else {
				if (literals <= 3) {
					// If output is non-empty here, it always ends with match offset bytes, so
					// dstIdx-2 is valid.
					output[dstIdx - 2] |= literals;
				} else {
					if (literals <= 18) {
						output[dstIdx++] = (byte) (literals - 3);
					} else {
						// start zero
						output[dstIdx++] = 0x00;
						int run = literals - 18;
						while (run > 255) {
							run -= 255;
							output[dstIdx++] = 0x00;
						}
						output[dstIdx++] = (byte) run;
					}
				}
			}

			do {
				output[dstIdx++] = input[copyIdx++];
			} while ((--literals) > 0);
		}

		// End
		output[dstIdx++] = 17;
		output[dstIdx++] = 0;
		output[dstIdx++] = 0;
		stats.outLength = dstIdx;
		
		return 0;
	}
}
