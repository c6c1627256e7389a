/*
 * Applies SLIP byte stuffing to a packet. encodePacket replaces each END and ESC data byte with an
 * ESC pair and appends one closing END. decodePacket reverses this, dropping END bytes; for
 * example, {0x01, 0xC0} encodes to {0x01, 0xDB, 0xDC, 0xC0} and decodes back.
 */
package com.zebra.smb.sdk.slip;

import java.io.ByteArrayOutputStream;

public class SlipMessage 
{				
	public static final byte END = (byte) 0xC0;
	public static final byte ESC = (byte) 0xDB;
	
	public static final byte ESC_END = (byte) 0xDC;
	public static final byte ESC_ESC = (byte) 0xDD;
	
	public static byte[] decodePacket(byte[] bytes)
	{
	    ByteArrayOutputStream stream = new ByteArrayOutputStream();
		
	    for (int i = 0; i < bytes.length; i++)
	        {
	        // frame delimiters and a dangling trailing escape are dropped
	        if (bytes[i] == END || (bytes[i] == ESC && i == bytes.length - 1))
	            {
	            continue;
	            }
	
	        else if (bytes[i] == ESC && bytes[i + 1] == ESC_ESC)
	            {
	        	stream.write(ESC);
	            i++;
	            }
	
	        else if (bytes[i] == ESC && bytes[i + 1] == ESC_END)
	            {
		        stream.write(END);
		        i++;
	            }
	
	        else
	            {
		        stream.write(bytes[i]);
	            }
	        }
	
	    return stream.toByteArray();
	}
	
	public static byte[] encodePacket(byte[] bytes)
	{
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        		
		for (int i = 0; i < bytes.length; i++) 
			{
		    switch (bytes[i]) 
		    {
			    case ESC:
				    stream.write(ESC);
				    stream.write(ESC_ESC);
				    break;
				case END:
				    stream.write(ESC);
				    stream.write(ESC_END);
				    break;
				default:
				    stream.write(bytes[i]);
				    break;
			}
			
		}
		
        // Only a trailing END is written; no END precedes the data.
        stream.write(END);
		return stream.toByteArray();
	}
}
