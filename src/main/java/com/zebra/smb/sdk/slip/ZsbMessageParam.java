/*
 * Immutable key/value pair for message parameters; the one-argument constructor leaves value null,
 * so only the key is rendered.
 */
package com.zebra.smb.sdk.slip;

public class ZsbMessageParam 
    {
    public final String key;
    public final String value;

    public ZsbMessageParam(String key)
	    {
	    this.key = key;
	    this.value = null;
	    }

    public ZsbMessageParam(String key, String value)
	    {
	    this.key = key;
	    this.value = value;
	    }
    }
