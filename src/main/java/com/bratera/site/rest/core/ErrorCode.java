/*
 * Loads a table that maps integer error codes to message text from a raw XML resource and answers
 * lookups by code. init must run before getMessage, because getMessage reads the shared static map
 * that only init assigns. init has getFromRaw read the resource into one string, then has XStream
 * parse it with the nested converter. The converter turns each child element into one map entry,
 * keyed by its first attribute parsed as an int, with the element text as the value.
 */
package com.bratera.site.rest.core;

import android.content.Context;

import com.bratera.site.rest.R;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;

public class ErrorCode {

	/**
	 * Assigned only by init and read by getMessage; it is null until init has run.
	 */
	private static Map<Integer, String> errorMap;
	
	/**
	 * Reads the errorcode raw resource line by line; on any exception it prints the stack trace
	 * and returns an empty result instead of throwing.
	 */
	private static String getFromRaw(Context context){
	    String res="";
	    try(InputStreamReader in=new InputStreamReader(context.getResources().openRawResource(R.raw.errorcode));
	        BufferedReader br=new BufferedReader(in)){
	        String line;
	        while ( (line = br.readLine()) != null) {
	            // Line breaks are dropped when lines are joined, which the converter tolerates
	            // because it reads only attributes and element text.
	            res+=line;
	        }
	    }
	    catch(Exception e){
	        e.printStackTrace();
	        res="";
	    }
	    return res;
	}

	public static String getMessage(int code){
		String message = errorMap.get(code);
		
		// The fallback text is used for a code the resource does not list or lists empty.
		if(message == null || "".equals(message)) {
			return "未知错误";
		}
		return message;
	}
	
	public static void init(Context context) {
		 XStream xstream = new XStream();
		 xstream.registerConverter(new MapEntryConverter());
		 // Declares the root element named message as a map so that parsing goes through the
		 // registered converter.
		 xstream.alias("message", Map.class);
		
		 errorMap = (Map<Integer,String>)xstream.fromXML(getFromRaw(context));
	}
	
	public static class MapEntryConverter implements Converter {
        /**
         * Accepts AbstractMap and every subclass of it, such as HashMap.
         */
        public boolean canConvert(Class clazz) {
            return AbstractMap.class.isAssignableFrom(clazz);
        }
 
        /**
         * Writes each entry as an error element with a code attribute, and the value as text only
         * when it is non-null. For example, an entry 404 to "x" becomes <error
         * code="404">x</error>.
         */
        public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context) {
            AbstractMap map = (AbstractMap) value;
            
            for (Object obj : map.entrySet()) {
                Map.Entry entry = (Map.Entry) obj;
                writer.startNode("error");
                writer.addAttribute("code", entry.getKey().toString());
                Object val = entry.getValue();
                if ( null != val ) {
                	writer.setValue(val.toString());
                }
                writer.endNode();
            }
        }
 
        /**
         * Each child's attribute at index 0 must be the numeric code, or parseInt throws
         * NumberFormatException. A code that repeats keeps the text of its last occurrence.
         */
        public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        	Map<Integer,String> map = new HashMap<Integer,String>();
 
            while(reader.hasMoreChildren()) {
                reader.moveDown();
                
                map.put(Integer.parseInt(reader.getAttribute(0)), reader.getValue());
                
                // Returns to the parent so that the next hasMoreChildren check looks at the
                // following sibling.
                reader.moveUp();
            }
            return map;
        }
    }
}
