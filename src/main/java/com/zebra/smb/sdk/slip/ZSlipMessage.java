/*
 * Wraps a payload in a binary frame: little-endian 16-bit length, a zero flags byte, the RPC
 * destination, a sequence number, a zero version byte, the payload, then checksum bytes from
 * CRC16ForZSlip computed over everything before them. The sequence number is static state shared
 * by every wrap call and advances after each one. unwrapMessage does the reverse by slicing off
 * the six header bytes and the last two bytes, without checking the checksum.
 */
package com.zebra.smb.sdk.slip;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

public class ZSlipMessage {
	public static final byte DESTINATION_RPC = (byte) 0x01;
	public static final byte DESTINATION_FIRMWARE = (byte) 0x02;
	public static final byte DESTINATION_ECHO = (byte) 0x03;
	
	/**
	 * Starts at a random byte and wraps from 127 to -128 on overflow, since it is a byte.
	 */
	private static byte sequenceNumber;

    static 
    	{
        byte[] result = new byte[1];      
        Random random = new Random(); 
        random.nextBytes(result);
        sequenceNumber = result[0];    
	    }
	    
	private static void addChecksum(ByteArrayOutputStream stream)
	{
	    byte[] message = stream.toByteArray();
        
        byte[] bytes = CRC16ForZSlip.getCRC(message);
	    try 
		    {
		    stream.write(bytes);
		    } 
	    catch (IOException e) 
	    	{
	    	e.printStackTrace();
	    	}
	}
	    
	private static void addDestination(ByteArrayOutputStream stream)
		{
		stream.write(DESTINATION_RPC);
		}
	
	private static void addFlags(ByteArrayOutputStream stream)
		{
		stream.write(0x00);
		}
	
	private static void addPayload(byte[] bytes, ByteArrayOutputStream stream)
	{
		try 
			{
			stream.write(bytes);
			} 
		catch (IOException e) 
			{
			e.printStackTrace();
			}
	}
	
	private static void addPayloadLength(int length, ByteArrayOutputStream stream)
		{
	    // Only the low 16 bits are kept, so longer payloads get a truncated length; e.g. 300
	    // (0x012C) is written as 0x2C then 0x01.
	    byte msb = (byte) ((length & 0xFF00) >> 8);
	    byte lsb = (byte) (length & 0x00FF);

	    stream.write(lsb);
	    stream.write(msb);
		}
	
	private static void addSequenceNumber(ByteArrayOutputStream stream)
	{
		stream.write(sequenceNumber);
	}
	
	private static void addVersion(ByteArrayOutputStream stream)
	{
		stream.write(0x00);
	}
	
	private static void incrementSequenceNumber()
	{
	    sequenceNumber++;
	}
	
	/**
	 * Overrides the number the next wrapMessage call will write.
	 */
	static void setSequenceNumber(byte sequenceNum) {
		sequenceNumber = sequenceNum;
	}
	
	public static byte[] unwrapMessage(byte[] bytes)
	{
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		
		// Eight bytes is the six-byte header plus two trailing bytes; anything shorter yields an
		// empty array.
		if(bytes.length < 8) 
			{
			return new byte[0];
			}
		
		// Copies bytes 6 through length-3, e.g. a 10-byte frame yields its 2 payload bytes.
		for(int i = 6;i<bytes.length-2;i++) 
		    {
			stream.write(bytes[i]);
			}
		
		return stream.toByteArray();
	}
	
	public static byte[] wrapMessage(byte[] bytes)
	{
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		
		addPayloadLength(bytes.length, stream);
		addFlags(stream);
		addDestination(stream);
		addSequenceNumber(stream);
		addVersion(stream);
		addPayload(bytes, stream);
		// Must run last because the checksum is computed over every byte already in the stream.
		addChecksum(stream);
		
		// Advanced only after writing, so this frame carries the pre-increment value.
		incrementSequenceNumber();
		
		return stream.toByteArray();
	}
}
