/*
 * A SAX handler that turns an invoke message into a method name and an ordered list of argument
 * values. startElement clears the text buffer and opens an array or object context, and characters
 * collects text. endElement converts that text according to the tag name into a Boolean, Integer,
 * Long, Double, String or null. Arrays become String[] and objects become a Hashtable that maps
 * property id to text. A value that fails to convert is stored as null.
 */
package com.elreria.jflashplayer;

import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Callback handler, invoked by SAX parser when data is ready
 *
 */
final class RpcResponseParser extends DefaultHandler {

    /**
     * Taken from the name attribute of invoke; stays null if that element never appears.
     */
    String methodName = null;

    /**
     * Cleared at each arguments start tag, and gets one entry per top-level value.
     */
    Vector values = new Vector();

    private StringBuffer text;
    private boolean inArray;
    private boolean inObject;

    /**
     * Creates a parser with no collected content
     *
     */
    RpcResponseParser() {
    	
    	text = new StringBuffer();
    	inArray = false;
    	inObject = false;
    }

    /**
     * String representation of the current content.
     */
    public String toString() {
      
      // For example, name "f" with values "a", null and {"x","y"} gives f(3) "a"; NULL; [x, y];
      String xmlResponse = this.methodName + "(" + values.size() + ") ";
      
      for(int i = 0; i < values.size(); i++)
      {
        Object obj = values.get(i);
      
        if(obj == null)
            xmlResponse += "NULL; ";
        else if(obj instanceof String)
            xmlResponse += "\""+obj.toString()+"\"; ";
        else if(obj instanceof String [])
        {
            String [] subArray = (String [])obj;
            
            xmlResponse += "[";
            
            for(int j = 0; j < subArray.length; j++)
            {
                xmlResponse += subArray[j];
                
                if(j < subArray.length-1) xmlResponse += ", ";
            }
            
            xmlResponse += "]; ";
        }
        else
            xmlResponse += obj.toString() + "; ";
      }
      
      return xmlResponse;
    }

    private void readName(Attributes attrs) {
        this.methodName = attrs.getValue("name");
    }
    
    /**
     * The id of the property being read; the next value inside an object is stored under it.
     */
    private String propertyId = "";
    
    private Vector arrayValues;
    private Hashtable objectValues;


    public void startElement(String namespaceURI, String localName,
            String qName, Attributes attrs) {
        
        // Resetting here means only the text after the latest start tag is converted at the
        // matching end tag.
        text.setLength(0);
        
        if (qName.equals("invoke")) {
            readName(attrs);
        }
        else if (qName.equals("arguments")) {
          values.clear();
        }
        else if (qName.equals("array")) {
          inArray = true;
          // A new array start replaces any array still being collected.
          arrayValues = new Vector();
        }
        else if (qName.equals("object")) {
          inObject = true;
          objectValues = new Hashtable();
        }
        else if (qName.equals("property")) {
          propertyId = attrs.getValue("id");
        }
    }

    public void endElement(String namespaceURI, String localName, String qName) {
      
        if (qName.equals("array")) {
            inArray = false;
            // Every element is stored as its string text, so number or boolean types inside an
            // array stay as strings.
            String [] strArray = new String[arrayValues.size()];
            
            for(int i = 0; i < arrayValues.size(); i++)
              strArray[i] = arrayValues.get(i).toString();
                
            values.add(strArray);
            return;
        }
        else if (qName.equals("object")) {
            inObject = false;
            // With no enclosing array, the fall-through matches no branch, so nothing more is
            // added.
            values.add(objectValues);
            // falls through to the value handling below
        }
        else if (qName.equals("property") || qName.equals("invoke") || qName.equals("arguments")) {
            return;
        }

        try {
            String tmp = text.toString();
            
            // Inside an array, each value tag adds its raw text without conversion.
            if (inArray) {
              arrayValues.add(tmp);
            }
            else if(inObject) {
              // For example, a property with id a holding a string element with text x puts a
              // mapped to x.
              objectValues.put(propertyId, tmp);
            }
            else if (qName.equals("string")) {
                values.add(tmp);
            }
            else if (qName.equals("bool")) {
                // Any text equal to true, ignoring case, gives true; all other text gives false.
                values.add(new Boolean(tmp));
            }
            else if (qName.equals("true")) {
                values.add(new Boolean(true));
            }
            else if (qName.equals("false")) {
                values.add(new Boolean(false));
            }
            else if (qName.equals("int")) {
                // Text that is not a number throws NumberFormatException here, which the catch
                // below stores as null.
                values.add(new Integer(tmp));
            }
            else if (qName.equals("uint")) {
                // uint is read as a Long, so values above Integer.MAX_VALUE still fit.
                values.add(new Long(tmp));
            }
            else if (qName.equals("number")) {
                values.add(new Double(tmp));
            }
            else if (qName.equals("null")) {
                values.add(null);
            }
            else if (qName.equals("array")) {
                values.add(tmp);
            }
        }
        catch (Exception e) {
            // Adding null keeps later arguments at their positions in values.
            values.add(null);
        }
    }

    public void characters(char[] ch, int start, int length) {
        // SAX may split one element's text over several calls, so the pieces are appended.
        text.append(ch, start, length);
    }
}
