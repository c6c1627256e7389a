package com.zebra.smb.sdk.slip;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Builds JSON-RPC style request strings by hand: each message is a {"method":...} header, an
 * optional "params" member, and a footer with a numeric "id". The id is a static counter shared by
 * all messages and advanced once per message built. getSimpleList renders parameters as a JSON
 * object and getBracketedList as an array; both quote and escape keys and values, except that a
 * PreformattedParam key is inserted raw. Nested structures are built inside out: an inner list is
 * rendered to text first, then wrapped in a PreformattedParam so the outer list embeds it
 * unchanged.
 */
public class ZsbMessage {
    /**
     * Public and mutable; holds the id of the most recent message. The null check below always
     * passes, since static initialization runs before any other access.
     */
    public static Integer id;

	static 
		{
		if(id == null) 
			{
		    id = ThreadLocalRandom.current().nextInt(0, 100);
		    }
		}
	
	private static void addStandardFooter(StringBuffer buffer) 
	    {
	    // Incremented before appending, so a seed of 41 makes the first message carry id 42.
	    id++;
	    buffer.append(",\"id\":");
	    buffer.append(id);
	    buffer.append("}");
	    }
	
	private static void addStandardHeader(String methodString, StringBuffer buffer) 
	{
	buffer.append("{\"method\":\"");
	buffer.append(methodString);
	buffer.append("\"");
	}
	
	public static String fileDeleteMessage(String filename) 
		{
	    ZsbMessageParam nameParam = new ZsbMessageParam("name", filename);
	    
	    return getParameterMessage("file.delete", nameParam);
		}
	
	public static String fileReadMessage(String filename, int offset, int size) 
	{
	ZsbMessageParam nameParam = new ZsbMessageParam("name", filename);
	// offset and length are sent as quoted strings, not JSON numbers, e.g. "offset":"0".
	ZsbMessageParam offsetParam = new ZsbMessageParam("offset", Integer.toString(offset));
	ZsbMessageParam sizeParam = new ZsbMessageParam("length", Integer.toString(size));
	
	return getParameterMessage("file.read", nameParam, offsetParam, sizeParam);
	}
	
	public static String fileSizeMessage(String filename) 
		{
	    ZsbMessageParam nameParam = new ZsbMessageParam("name", filename);
	    
	    return getParameterMessage("file.size", nameParam);
		}
	
	public static String getAllValuesMessage() 
	{
	return getNoParameterMessage("get_all_values");
	}
	
	/**
	 * Each element is the quoted key, followed by :"value" only when a value is set; callers here
	 * pass key-only params (plain strings) or PreformattedParams holding whole rendered objects.
	 */
	private static String getBracketedList(ZsbMessageParam... params) 
		{
	    StringBuffer buffer = new StringBuffer();
	    buffer.append("[");
	    
	    if (params != null && params.length > 0)
	    	{
	    	for (ZsbMessageParam param : params)
	    		{
	            // Null params are skipped, which is how optional entries such as an absent psk are
	            // left out.
	            if (param != null)
	            	{
	                String key = param.key;
	                
	                // do we have a key?
	                if(key != null)
	                	{
	                	// A PreformattedParam key is already a JSON fragment, so it must not be
	                	// quoted or escaped again.
	                	if(!(param instanceof PreformattedParam))
	                		{
	                		key = "\""+ escapeJson(param.key) +"\"";
	                		}
	                	} else {
	                		// A null key renders as the JSON literal null.
	                		key = "null";
	                	}
	                buffer.append(key);
	                
	                if(param.value != null)
	                	{
	                	buffer.append(":\""+ escapeJson(param.value) +"\"");
	                	}
		                
	                buffer.append(",");
	            	}
	    		}
	        
	        // Drops the comma left after the last appended element.
	        buffer.deleteCharAt(buffer.length() - 1);
	    	}
	
	    buffer.append("]");
	    
	    return buffer.toString();
		}
	
	/**
	 * Produces {"method":"m","id":n} with no params member.
	 */
	private static String getNoParameterMessage(String methodString) 
		{
	    StringBuffer buffer = new StringBuffer();
	
	    addStandardHeader(methodString, buffer);
	    addStandardFooter(buffer);
	
	    String result = buffer.toString();
	    return result;
		}

	private static String getParameterMessage(String methodString, ZsbMessageParam... params)
	{
	StringBuffer buffer = new StringBuffer();
	
	addStandardHeader(methodString,buffer);
	buffer.append(",\"params\":");
	// Parameters here form a JSON object, unlike the array used by get and set.
	buffer.append(getSimpleList(params));
	addStandardFooter(buffer);
	
    String result = buffer.toString();
    return result;
	}
	
	public static String getSettingsMessage(String... keys) 
		{
	    List<ZsbMessageParam> paramList = new ArrayList<ZsbMessageParam>();
	    
	    for (String key : keys)
	    	{
	        // Each setting name becomes a key-only param, so keys a and b render as the array
	        // ["a","b"].
	        ZsbMessageParam param = new ZsbMessageParam(key);
	        paramList.add(param);
	    	}
	    

	    ZsbMessageParam[] params = paramList.toArray(new ZsbMessageParam[0]);
	    
	    StringBuffer buffer = new StringBuffer();
	    
	    addStandardHeader("get", buffer);
	    buffer.append(",\"params\":");
	    buffer.append(getBracketedList(params));
	    addStandardFooter(buffer);
	    
	    String result = buffer.toString();
	    return result;
		}
	
	private static String getSimpleList(ZsbMessageParam... params) {
	    StringBuffer buffer = new StringBuffer();
	    buffer.append("{");
	    
	    // For params ("ip","x") and a preformatted "\"dns\":[...]" this yields
	    // {"ip":"x","dns":[...]}.
	    if (params != null && params.length > 0) {
	        for (ZsbMessageParam param : params) {
	            if (param != null) {
	                String key = param.key;
	                
	                if(key != null)
	                	{
	                	if(!(param instanceof PreformattedParam))
	                		{
	                		key = "\""+ escapeJson(param.key) +"\"";
	                		}
	                	} else {
	                		key = "null";
	                	}
	                
	                buffer.append(key);
	                
	                if(param.value != null) {
	                	buffer.append(":\""+ escapeJson(param.value) +"\"");
	                }
	                
	                buffer.append(",");
	            }
	        }
	        
	        buffer.deleteCharAt(buffer.length() - 1);
	    }
	
	    buffer.append("}");
	    
	    return buffer.toString();
	}
	
	private static String escapeJson(String text)
		{
		StringBuilder builder = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++)
			{
			char c = text.charAt(i);
			if (c == '"' || c == '\\')
				{
				builder.append('\\').append(c);
				}
			else if (c < 0x20)
				{
				builder.append(String.format("\\u%04x", (int) c));
				}
			else
				{
				builder.append(c);
				}
			}
		return builder.toString();
		}
	
	public static String setRtcTimeStampMessage(Long timestamp)
	    {
	    StringBuffer buffer = new StringBuffer();
	    
	    addStandardHeader("set",buffer);
	    buffer.append(",\"params\":[{\"rtc.unix_timestamp\":");
	    // The timestamp goes in as a bare JSON number; a null Long is appended as the literal
	    // null.
	    buffer.append(timestamp);
	    buffer.append("}]");
	    addStandardFooter(buffer);
	    
	    String result = buffer.toString();
	    return result;
	    }

	public static String setSettingsMessage(Map<String, String> keyValuePairs) 
		{		    
	    List<ZsbMessageParam> paramList = new ArrayList<ZsbMessageParam>();
	    
		for (String key : keyValuePairs.keySet())
			{
			// Each pair is rendered to a one-entry object such as {"k":"v"} and embedded raw, so
			// the params become [{"k":"v"},...] in the map's key iteration order.
			ZsbMessageParam param = new PreformattedParam(getSimpleList(new ZsbMessageParam(key, keyValuePairs.get(key))));
			paramList.add(param);
			}

	    ZsbMessageParam[] params = paramList.toArray(new ZsbMessageParam[0]);
	    
	    StringBuffer buffer = new StringBuffer();
	    
		addStandardHeader("set", buffer);
		buffer.append(",\"params\":");
		buffer.append(getBracketedList(params));
		addStandardFooter(buffer);
		
	    String result = buffer.toString();
	    return result;
		}

	public static String systemDecommissionMessage() 
		{
	    return getNoParameterMessage("system.decommission");
		}

	public static String systemRebootMessage()
	    {
	    return getNoParameterMessage("system.reboot");
	    }

	public static String weblinkRestartMessage() 
		{
	    return getNoParameterMessage("system.weblink_connection_restart");
		}

	public static String wlanAddConfigurationMessageDhcp(String essid, int priority, String security, String psk) 
		{
		ZsbMessageParam essidParam = new ZsbMessageParam("essid", essid);

		// Preformatted so the priority stays an unquoted number, e.g. "priority":3.
		ZsbMessageParam priorityParam = new PreformattedParam("\"priority\":" + Integer.toString(priority));

		ZsbMessageParam securityParam = new ZsbMessageParam("security", security);
		// A null psk yields a null param, which the list builder skips, so no psk member is sent.
		ZsbMessageParam pskParam = (psk != null) ? new ZsbMessageParam("psk", psk) : null;
		
		// Fixed fragment; a DHCP configuration needs no further addressing fields.
		ZsbMessageParam addressResolutionParam =  new PreformattedParam("\"address_resolution\":{\"type\":\"dhcp\"}");

		return getParameterMessage("wlan.add_configuration", essidParam, priorityParam, securityParam, pskParam, addressResolutionParam);
		}
	
	public static String wlanAddConfigurationMessageStatic(String essid, int priority, String security, String psk, String ip, String netmask, String gateway,
			String dnsServer1, String dnsServer2) 
		{
		// Add the static parameters
		ZsbMessageParam essidParam = new ZsbMessageParam("essid", essid);

		ZsbMessageParam priorityParam = new PreformattedParam("\"priority\":" + Integer.toString(priority));

		ZsbMessageParam securityParam = new ZsbMessageParam("security", security);
		ZsbMessageParam pskParam = (psk != null) ? new ZsbMessageParam("psk", psk) : null;
		
		// build the DNS server list
	    ZsbMessageParam dns1Param = new ZsbMessageParam(dnsServer1);
	    ZsbMessageParam dns2Param = new ZsbMessageParam(dnsServer2);
	    // Key-only params make the servers a string array, e.g. "dns":["a","b"].
	    String dnsServers = "\"dns\":" + getBracketedList(dns1Param, dns2Param);
		
		// The dns array is embedded raw inside the address_resolution object, which is then
		// embedded raw in the outer params object.
		String addressResolutionString = "\"address_resolution\":" +
			getSimpleList(new ZsbMessageParam("type", "static"), 
				new ZsbMessageParam("ip", ip),
				new ZsbMessageParam("netmask", netmask),
				new ZsbMessageParam("gateway", gateway),
				new PreformattedParam(dnsServers));
		
		ZsbMessageParam addressResolutionParam =  new PreformattedParam(addressResolutionString);
		
		return getParameterMessage("wlan.add_configuration", essidParam, priorityParam, securityParam, pskParam, addressResolutionParam);
		}
	
	public static String wlanConnectMessage(String essid)
	{
	ZsbMessageParam essidParam = new ZsbMessageParam("essid", essid);
	
	return getParameterMessage("wlan.connect", essidParam);
	}
	
	public static String wlanDeleteConfigurationMessage(String essid)
	{
	ZsbMessageParam essidParam = new ZsbMessageParam("essid", essid);
	
	return getParameterMessage("wlan.delete_configuration", essidParam);
	}
	
	public static String wlanGetStatusMessage() 
		{
	    return getNoParameterMessage("wlan.get_status");
		}

	public static String wlanListConfigurationsMessage()
	    {
	    return getNoParameterMessage("wlan.list_configurations");
	    }

	public static String wlanListEssidsMessage()
	    {
	    return getNoParameterMessage("wlan.list_essids");
	    }
	
	public static String wlanSetPrioritiesMessage(String essidA, String essidB, String essidC, String essidD, String essidE) 
		{
	    StringBuffer buffer = new StringBuffer();
	    
	    // build the parameters
	    ZsbMessageParam essidAParam = new ZsbMessageParam(essidA);
	    ZsbMessageParam essidBParam = new ZsbMessageParam(essidB);
	    ZsbMessageParam essidCParam = new ZsbMessageParam(essidC);
	    ZsbMessageParam essidDParam = new ZsbMessageParam(essidD);
	    ZsbMessageParam essidEParam = new ZsbMessageParam(essidE);
	    
	    addStandardHeader("wlan.set_priorities",buffer);
	    buffer.append(",\"params\":");
	    buffer.append(getBracketedList(essidAParam, essidBParam, essidCParam, essidDParam, essidEParam));
	    addStandardFooter(buffer);
	    
	    String result = buffer.toString();
	    return result;
		}

	public static String wlanStartScanMessage() 
		{
	    return getNoParameterMessage("wlan.start_scan");
		}
	}
