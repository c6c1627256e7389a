/*
 * Bitwise, table-free CRC over the whole array; an empty array gives FF FF.
 */
package com.zebra.smb.sdk.slip;

/**
 * The frame checksum: CRC-16/CCITT-FALSE (polynomial 0x1021, initial value 0xFFFF, no
 * reflection, no final XOR), written low byte first like the frame's length field.
 */
public class CRC16ForZSlip {

	public static byte[] getCRC(byte[] bytes)
	{
		int crc = 0xFFFF;
		for (byte b : bytes)
			{
			crc ^= (b & 0xFF) << 8;
			for (int i = 0; i < 8; i++)
				{
				// Bits above 15 are never masked but only move left, so they never reach the two
				// bytes returned.
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
				}
			}
		return new byte[] { (byte) crc, (byte) (crc >> 8) };
	}
}
