package app.compress.block;

/**
 *	Compresses a block of data with a byte-oriented LZ77-style encoding (literal runs and
 *	back references), terminated by an end-of-stream marker.
 **/
public final class BlockCompressor
{
	/**
	 *	Compresses sTextLen bytes of strText into pDestBuf and stores the output length in pCompressState.
	 *	lzss is the hash dictionary of earlier input positions; it must hold at least 0x4000 entries.
	 **/
	public static final int compress(final byte[] strText, final int sTextLen, final byte[] pDestBuf,
									 final CompressState pCompressState, final int[] lzss)
	{
		int			q;			// output position
		int			s_Text;		// literal bytes still to be written after the main loop

		if(sTextLen>13)			// Do we have enough data to compress?
		{
			// Scanning stops 13 bytes early so the fixed-offset reads stay in bounds; 20 input
			// bytes scan positions 4..6 only.
			final int	iTextMax = sTextLen - 8 - 5;
			// Starting at 4 makes the first literal run at least 4 bytes long, so the short-run
			// patch never writes before pDestBuf[0].
			int			iPos = 4;
			int			sText = 0;		// start of the literal data not yet written
			int			pMatch;
			int			iMatchOff = 0;
			int			iHash;
			int			len;
			q = 0;

			while(true)
			{
				int iNext = iPos + 1;
				int iHigh = (strText[iNext + 3] & 0xff) << 6 ^ (strText[iNext + 2] & 0xff) << 5;
				// Masked to 0..0x3fff, hence the 0x4000-entry lzss; the secondary slot stays
				// inside it.
				iHash = (((strText[iNext] & 0xff) << 5 ^ iHigh ^ 0xff & strText[iPos]) >> 5) * 33 & 0x3fff;
				pMatch = lzss[iHash];

				boolean candidate = false;
				if(pMatch > 0)
				{
					iMatchOff = iPos - pMatch;
					if(iMatchOff > 0 && iMatchOff <= 49151)
					{
						candidate = true;
						// A far reference costs three output bytes, so a far candidate must also
						// match at the fourth byte.
						if(iMatchOff > 2048 && strText[pMatch + 3] != strText[iPos + 3])
						{
							// Far candidate differs at the fourth byte: try the secondary hash slot
							iHash = iHash & 0x7ff ^ 0x201f;
							pMatch = lzss[iHash];
							if(pMatch < 0)
								candidate = false;
							else
							{
								iMatchOff = iPos - pMatch;
								if(iMatchOff <= 0 || iMatchOff > 49151 || iMatchOff > 2048 && strText[pMatch + 3] != strText[iPos + 3])
									candidate = false;
							}
						}
					}
				}

				// Compare 3 bytes to ensure we have a match.
				if(!candidate || strText[pMatch] != strText[iPos] || strText[pMatch + 1] != strText[iPos + 1]
						|| strText[pMatch + 2] != strText[iPos + 2])
				{
					// No match: remember this position and advance by one byte
					lzss[iHash] = iPos;
					if(++iPos >= iTextMax)
					{
						iPos = sText;
						break;
					}
					continue;
				}

				// Write out the new match position
				lzss[iHash] = iPos;

				// If we have anything uncompressed, output it now
				int i = iPos - sText;
				if(i > 0)
				{
					// Runs of 1..3 go into the low two bits of the byte two back, which its << 2
					// always leaves zero.
					if(i <= 3)
						pDestBuf[q - 2] |= (byte) i;		// short run: stored in the low bits of the last token
					else if(i <= 18)
						pDestBuf[q++] = (byte) (i - 3);
					else
					{
						// For example, 300 literals give 0, 0, 27.
						int rest = i - 18;
						pDestBuf[q++] = 0;
						while(rest > 255)
						{
							rest -= 255;
							pDestBuf[q++] = 0;
						}
						pDestBuf[q++] = (byte) rest;
					}
					// Transfer literal data to the output
					do
					{
						pDestBuf[q++] = strText[sText++];
						i--;
					}
					while(i > 0);
				}

				// Skip past the three matched bytes and check up to six more.
				iPos += 3;
				int sLzssF = iMatchOff > 0 ? pMatch + 3 : pMatch + 3;
				if(strText[sLzssF++] != strText[iPos++] || strText[sLzssF++] != strText[iPos++]
						|| strText[sLzssF++] != strText[iPos++] || strText[sLzssF++] != strText[iPos++]
						|| strText[sLzssF++] != strText[iPos++] || strText[sLzssF++] != strText[iPos++])
				{
					// Short match: step back to the first mismatching byte
					iPos--;
					// sText now equals the match start, so len is the match length, 3..8 here.
					len = iPos - sText;
					if(iMatchOff > 2048)
					{
						if(iMatchOff <= 16384)
						{
							iMatchOff--;
							pDestBuf[q++] = (byte) (len - 2 | 0x20);
						}
						else
						{
							iMatchOff -= 16384;
							// Offset minus 16384 fits 15 bits; bit 14 becomes token bit 3.
							pDestBuf[q++] = (byte) ((iMatchOff & 0x4000) >> 11 | 0x10 | len - 2);
						}
						pDestBuf[q++] = (byte) ((iMatchOff & 0x3f) << 2);
						pDestBuf[q++] = (byte) (iMatchOff >> 6);
					}
					else
					{
						// Near match: length and low offset bits share one token byte
						iMatchOff--;
						// Offset minus 1 (0..2047) puts its low 3 bits here and its high 8 in the
						// next byte; offset 100, length 5 gives 140, 12.
						pDestBuf[q++] = (byte) ((len - 1) << 5 | (iMatchOff & 7) << 2);
						pDestBuf[q++] = (byte) (iMatchOff >> 3);
					}
				}
				else
				{
					// Long match: extend it as far as the data allows
					for( ; iPos < sTextLen && strText[sLzssF] == strText[iPos]; sLzssF++, iPos++ )
					{}
					len = iPos - sText;
					if(iMatchOff <= 16384)
					{
						iMatchOff--;
						// Lengths up to 33 fit as len-2; length 300 gives 32, 0, 12.
						if(len > 33)
						{
							len -= 33;
							pDestBuf[q++] = 32;
							while(len > 255)
							{
								len -= 255;
								pDestBuf[q++] = 0;
							}
							pDestBuf[q++] = (byte) len;
						}
						else
							pDestBuf[q++] = (byte) (len - 2 | 0x20);
					}
					else
					{
						iMatchOff -= 16384;
						if(len <= 9)
							pDestBuf[q++] = (byte) ((iMatchOff & 0x4000) >> 11 | 0x10 | len - 2);
						else
						{
							len -= 9;
							pDestBuf[q++] = (byte) ((iMatchOff & 0x4000) >> 11 | 0x10);
							while(len > 255)
							{
								len -= 255;
								pDestBuf[q++] = 0;
							}
							pDestBuf[q++] = (byte) len;
						}
					}
					pDestBuf[q++] = (byte) ((iMatchOff & 0x3f) << 2);
					pDestBuf[q++] = (byte) (iMatchOff >> 6);
				}

				if(iPos >= iTextMax)
					break;
				// Continue after the match
				sText = iPos;
			}// End while(true)

			pCompressState.outputLength = q;
			s_Text = sTextLen - iPos;
		}
		else
		{
			s_Text = sTextLen;
			q = 0;
		}

		//
		//	Output the remaining data uncompressed.
		//
		if(s_Text > 0)
		{
			int pText = sTextLen - s_Text;
			// Only as the very first output can a run of up to 238 bytes use one token, length+17.
			if(q == 0 && s_Text <= 238)
				pDestBuf[q++] = (byte) (s_Text + 17);
			else if(s_Text <= 3)
				pDestBuf[q - 2] |= (byte) s_Text;
			else if(s_Text > 18)
			{
				int rest = s_Text - 18;
				pDestBuf[q++] = 0;
				while(rest > 255)
				{
					rest -= 255;
					pDestBuf[q++] = 0;
				}
				pDestBuf[q++] = (byte) rest;
			}
			else
				pDestBuf[q++] = (byte) (s_Text - 3);
			do
			{
				pDestBuf[q++] = strText[pText++];
				--s_Text;
			}
			while(s_Text > 0);
		}

		//
		//	Output the end-of-stream marker.
		//
		pDestBuf[q++] = (byte) 0x11;
		pDestBuf[q++] = (byte) 0;
		pDestBuf[q++] = (byte) 0;
		pCompressState.outputLength = q;
		return (0);
	}
}
