package com.torlelor.mobile.parsing;

import com.torlelor.mobile.exception.ParsingException;

/**
 * The ParseUtils class is a set of static utilities for parsing
 * delimited strings 
 *
 */
public class ParseUtils
{
  private static final String HEX = "0123456789ABCDEF";  

  /**
   * Converts the text to an int, and checks the min/max ranges as well,
   * throwing a ParsingException if the check fails.
   *
   * @param text the input text
   * @param minValue the min value that the int may be
   * @param maxValue the max value that the int may be
   * @param description the name of the integer
   * @return the parsed integer
   * @throws ParsingException on parse failure
   */
   public static final int parseInt(String text, int minValue, int maxValue, String description) throws ParsingException 
   {
        int value;

        try {
            value = Integer.parseInt(text);

        } catch(NumberFormatException e) {
            throw new ParsingException(text, "Not a number: " + description);
        }

        if (value < minValue || value > maxValue) {
            throw new ParsingException(text, "Invalid " + description);
        }

        return value;
    }

  /**
   * Converts the text to a long, and checks the min/max ranges as well,
   * throwing a ParsingException if the check fails.
   *
   * @param text the input text
   * @param minValue the min value that the long may be
   * @param maxValue the max value that the long may be
   * @param description the name of the value
   * @return the parsed long
   * @throws ParsingException on parse failure
   */
   public static final long parseLong(String text, long minValue, long maxValue, String description) throws ParsingException 
   {
        long value;

        try {
            value = Long.parseLong(text);

        } catch(NumberFormatException e) {
            throw new ParsingException(text, "Not a number: " + description);
        }

        if (value < minValue || value > maxValue) {
            throw new ParsingException(text, "Invalid " + description);
        }

        return value;
    }
    
  /**
   * Converts the text to a double, and checks the min/max ranges as well,
   * throwing a ParsingException if the check fails.
   *
   * @param text the input text
   * @param minValue the min value that the double may be
   * @param maxValue the max value that the double may be
   * @param description the name of the value
   * @return the parsed double
   * @throws ParsingException on parse failure
   */
   public static final double parseDouble(String text, double minValue, double maxValue, String description) throws ParsingException 
   {
        double value;

        try {
            value = Double.parseDouble(text);

        } catch(NumberFormatException e) {
            throw new ParsingException(text, "Not a number: " + description);
        }

        if (value < minValue || value > maxValue) {
            throw new ParsingException(text, "Invalid " + description);
        }

        return value;
    }


   /**
     * Converts the text to a double.
     *
     * @param text the input text
     * @param description the name of the value
     * @return the parsed double
     * @throws ParsingException on parse failure
     */
    public static final double parseDouble(String text, String description) throws ParsingException 
    {
        double value;

        try {
            value = Double.parseDouble(text);

        } catch (NumberFormatException e) {
            throw new ParsingException(text, "Not a number: " + description);
        }

        return value;
    }


   /**
    * Splits the input on '\n' and cuts each line into chunks of at most lineLength
    * characters, storing them into output. No word wrapping, padding or trimming is done.
    *
    * @param input the text to wrap
    * @param lineLength the number of char a line can contain
    * @param maxLines the size of the output array
    * @param output the array receiving the lines
    * @return boolean value. true if all the text fits, false otherwise
    */
    public static final boolean freeFormatNote(String input, int lineLength, int maxLines, String[] output)
   {
      int i;
      String nextline;
   	  boolean mstr;
        
      // Splits on the newline byte only, so a "\r" before it stays in the line. A trailing newline
      // adds no empty line.
      ByteArrayTokenizerV2 bat = new ByteArrayTokenizerV2(input,"\n"); 
        
      for(i=0;i<maxLines;i++)
      {
         nextline = bat.hasMoreTokens() ? bat.nextToken() : null;
                  
         // Once tokens run out the remaining slots keep whatever they held before.
         if(nextline!=null)
         {
                        
            while(nextline.length()>lineLength )
            {
               if(i<maxLines-1)
               {
                  //Cut the line at the lineLength, and set it to output[i], and skip to the next line
                  output[i]=nextline.substring(0,lineLength );
                        
                  //Skip to next
                  nextline = nextline.substring(lineLength ,nextline.length());
                  // The outer for loop also increments i, so after the cut the remainder is
                  // written to the following slot.
                  i++;
                        
               }
               else
               {
                  //Too many lines
                  return false;
               }
                     
            }
                
            if(nextline.length()>lineLength )
            {
               return false;
            }
            else
            {
               //The last line is short enough no loop required, set directly.
               output[i]=nextline;
            }
            
         }
            
      }  
                
      	  // True only if every line was consumed. Input with more lines than maxLines returns
      	  // false even though output was filled.
      	  mstr = bat.hasMoreTokens();	
        	  if (!mstr)
        	     return true;
        	  else
    	     return false;
                
   }

    /**
     * Utility function that pads the elements of sb with spaces up to lineLength.
     *
     * @param sb The array of StringBuffers to be padded.
     * @param lineLength The minimum length for each of the stringbuffers
     *
     * @return true on success, false if an IndexOutOfBoundsException occurred.
     */
    public static final boolean padToLineLength(StringBuffer[] sb, int lineLength)
    {
       int i;

       for (i = 0; i < sb.length; i++) {
          try {
             // A null element throws NullPointerException, which is not caught here.
             while(sb[i].length() < lineLength ) {
                sb[i].append(' ');
             }
          } catch (IndexOutOfBoundsException ioobe) {
             return false;
          }
       }
       return true;

    }
    
    /**
     * Utility function that pads the elements of strTab with spaces up to lineLength.  Only the
     * elements before the first null are padded.
     *
     * @param strTab The array of Strings to be padded.
     * @param lineLength The minimum length for each of the strings
     *
     * @return true on success, false otherwise.
     */
    public static final boolean padToLineLength(String[] strTab, int lineLength) 
    {
       // Convert into String Buffers, and call padToLineLength() on StringBuffers
       String[] tempTab = removeEmptyStrings(strTab);
       
       StringBuffer[] sb = new StringBuffer[tempTab.length];
       for (int i = 0; i < tempTab.length; i++) 
       {
           sb[i] = new StringBuffer(tempTab[i]);
       }
       
       boolean result = ParseUtils.padToLineLength(sb, lineLength);
       if (result) 
       {
           for (int i = 0; i < sb.length; i++) 
           {
               // Results are written back only on success, so strTab is unchanged when padding
               // fails.
               strTab[i] = sb[i].toString();
           }
       }
       return result;
       
    }
    
    /**
     * Utility function that returns the elements of an array of String up to the first null
     * @param strTab The Strings Array
     */
    private static String[] removeEmptyStrings(String[] strTab)
    {
    	int i = 0;
    	for (i = 0; i < strTab.length && strTab[i] != null; i++) { }
    	
    	String[] result = new String[i];
    	for (int j = 0; j < i; j++)
    	{
    		result[j] = strTab[j];
    	}
    	return result;
    }

  /**
    * Returns a zeropadded representation of integer n.
    * @param n The integer to be zeropadded.
    * @param length The length to pad to.
    * @return A zeropadded representation of integer n.
    */
   public static String zeroPad(int n, int length) 
   {

      if (n < 0)
      {
         throw new IllegalArgumentException("negative n: " + n);
      }

      String nText = Integer.toString(n);
      int nTextLength = nText.length();
      // Numbers already as long as length or longer are returned unchanged, never truncated. For
      // example zeroPad(7, 3) gives "007" and zeroPad(1234, 3) gives "1234".
      if (nTextLength < length) 
      {
          StringBuffer result = new StringBuffer(length);

          int len = length - nTextLength;
          for (int i = 0; i < len; ++i)
          {
              result.append('0');
          }
          result.append(nText);
          nText = result.toString();
      }
      return nText;
   }
   

    /**
     * Characters treated as whitespace by splitByWhitespace.
     */
    public static String WHITESPACE_STRINGS = " \n\t\r";
    
    /**
     * Splits a text into tokens using whitespace chars defined by WHITESPACE_STRINGS.
     * 
     * @param text Text
     * @return String
     */
    public static String[] splitByWhitespace(String text) 
    {
    	return splitBy(text, WHITESPACE_STRINGS);
    }

    private static boolean isDelimeter(char c, String delimeters) 
    {
    	return delimeters.indexOf(c) >= 0;
    }

    /**
     * Splits a input string into tokens using any character of the delim string as delimeter.
     * 
     * @param text Text
     * @param delim string
     * @return tokens seperated by the delimeters
     */
    public static String[] splitBy(String text, String delim) 
    {
    	if (text == null) 
    	{
    		throw new NullPointerException("text == null");
    	}
    
    	char[] textChars = text.toCharArray ();
    	int textLength = textChars.length;
    
    	// Count tokens so we have the correct element size in
    	// the output array.
    	int pos = 0;
    	int elementCount = 0;
    	// The first pass only counts tokens, so the result array can be sized exactly. Both passes
    	// must skip the same way or the check at the end throws.
    	while (pos < textLength) 
    	{
    		// Skip past delimeters.
    		while (pos < textLength && isDelimeter (textChars[pos], delim)) 
    		{
    			pos += 1;
    		}
    
    		if (pos >= textLength) 
    		{
    			break;
    		}
    
    		// Found the start of a token.
    		elementCount += 1;
    		pos += 1;
    
    		// Skip past non-delimeters.
    		while (pos < textLength && !isDelimeter (textChars[pos], delim)) 
    		{
    			pos += 1;
    		}
    	}
    
    	// Copy out the elements into the new String[].
    	String[] elements = new String[elementCount];
    	elementCount = 0;
    
    	pos = 0;
    	while (pos < textLength) 
    	{
    		// Skip past delimeters.
    		while (pos < textLength && isDelimeter (textChars[pos], delim)) 
    		{
    			pos += 1;
    		}
    
    		if (pos >= textLength) 
    		{
    			break;
    		}
    
    		// Found the start of a token.
    		int elementStart = pos;
    		pos += 1;
    
    		// Skip past non-delimeters.
    		while (pos < textLength && !isDelimeter (textChars[pos], delim)) 
    		{
    			pos += 1;
    		}
    
    		int elementEnd = pos - 1;
    
    		// Put the element into the array.
    		elements[elementCount] = 
                text.substring (elementStart, elementEnd + 1).trim ();
    		elementCount += 1;
    	}
    
    	if (elementCount != elements.length)
    	{
    		throw new RuntimeException ("elementCount (" + elementCount + 
                                        ") != elements.length (" + 
                                        elements.length + ")");
    	}
    
    	return elements;
    }
    
    /**
     * Word wraps the input into output with the following rules:
     * <li>- empty lines are skipped, otherwise one line per '\n'</li>
     * <li>- no line can be more than 'lineLength' chracter</li>
     * <p>  A long line is broken at the last space within lineLength, or hard broken at
     * lineLength if there is no such space; the remaining text is trimmed.
     * <p> If the text would not fit in 'maxLine' lines, the functions exits and returns false.
     * 
     * @param input
     * @param lineLength
     * @param maxLines size of 'output' array
     * @param output
     * @return Return false, if the input cannot fit in the array. The output array is then not valid.
     */
    public static final boolean wordWrapNote(String input, int lineLength, int maxLines, String[] output)
    {
    	int nbLine = 0; // number of line already set
    	int deb = 0; // beginng of the text
    	int end = 0; // end of the text
          
    	String nextLine;
    
    	while(nbLine < maxLines && deb < input.length() && end != -1)
    	{
    		try
    		{
    			end =input.indexOf("\n",deb);
    		}
    		catch(IllegalArgumentException e)
    		{
    			break;
    		}

    		if (-1 == end) // no more \n
    		{
    			nextLine = input.substring(deb);
    		}
    		else if (deb == end) // empty string
    		{
			    deb = deb + 1;
			    end = end + 1;
    			continue;
    		}
    		else
    		{
			    nextLine = input.substring(deb,end);
    		}

    		if (null == nextLine)
    		{
			    output[nbLine++] = "";
    		}
    		else
    		{ 
			    // The line is broken down to several line (or not) to be word wrapped.
			    while(nextLine.length()>lineLength && nbLine < maxLines)
			    {
			  	    // Looks for the last space at index lineLength or before. A space at
			  	    // lineLength itself still yields a piece of lineLength characters, because the
			  	    // space is dropped.
			  	    int pos = nextLine.lastIndexOf(' ', lineLength);
				    int spos = -1;
   					// Find the index of the last leading space
				    for (; spos < nextLine.length() - 1 && nextLine.charAt(spos + 1) == ' '; spos++) {}
				    if( pos>=0 && spos !=pos) // line has a space that is not a leading one
				    {
					    output[nbLine++]=nextLine.substring(0,pos);
					    // skip to next, and trim the text
					    nextLine = nextLine.substring(pos+1).trim();
				    }
				    else // we didn't find a space, so we break at 'max lineLenght' ignoring the spaces 
				    {
					    int nbCharToCopy = lineLength;  // we are normally copying a 'line' (but see bellow)
     					// The +1 keeps substring within bounds. This branch only runs while the
     					// line is longer than lineLength, so the cut is always lineLength.
     					nbCharToCopy = Math.min(nextLine.length() + 1, nbCharToCopy); // if there is less text left, we don't read passe it.
					    output[nbLine++] = nextLine.substring(0,nbCharToCopy);
					    nextLine = nextLine.substring(nbCharToCopy).trim();
     				    }
			    } // loop for all text in a line
        	    
			    if(nextLine.length()>0) // text left over after the wrapped lines
			    {
			  	    // Leftover text that cannot be placed means the output is incomplete, so false
			  	    // is returned.
			  	    if (nextLine.length()>lineLength || nbLine >= maxLines) 
				    {
				  	    return false;
				    }
					output[nbLine++] = nextLine;
			    }
		    }
    
		    // let's move to the next line (ending in '\n') 
    		if (-1 == end)
    			deb = input.length(); // we are at the end of the input text
		    else
    			deb = end + 1; //skip to next
    
    		// And start again...
    	} // loop by \n on all text
    
    	// Reaching maxLines before consuming the input returns false.
    	if (deb >= input.length())
    		return true; // all text has been wrapped nicely 
    	else
    		return false;
    }
   
   	/**
   	 * <br><b>String byte2HexString(byte[])</b>
   	 * This function returns a strings which reprensents the hexadecimal values of a buffer
   	 * @param data, the data to translate
   	 * @return the data converted in hexadecimal notation string
   	 */   
   	public static String byte2HexString(byte[] data)
   	{
   		if(data==null||data.length==0)
   		{
   			return "";
   		}
   		
   		StringBuilder hexS = new StringBuilder(data.length * 2);
   		
   		for (int i=0;i<data.length;i++)
   		{
   			// The mask after the shift drops sign extension, so byte -1 gives "FF".
   			hexS.append(HEX.charAt((data[i]>>4) & 0x0f));
   			hexS.append(HEX.charAt(data[i] & 0x0f));    
   		}
   		return hexS.toString();		
   	}
   	
   	/**
   	 * <br><b>byte[] hexString2Byte(HexStr)</b><br>
   	 * This function convert Strings of type "19EFF7" into a byte Array.
   	 * Odd length structures are not supported.
   	 * @param hexStr the string to convert
   	 * @return the converted byte[]
   	 */
   	public static byte[] hexString2Byte(String hexStr)
   	{
		byte[] data;
		if (hexStr==null)
		{
			data = new byte[0];
		}
		else
		{
			// An odd final character is ignored; "ABC" gives one byte 0xAB. A non-hex pair throws
			// NumberFormatException.
			int len = hexStr.length()/2;
			data = new byte[len];
			for (int i =0;i<len;i++)
			{
				// A pair above 7F parses as 128 to 255, and byteValue wraps it, so "FF" becomes
				// -1.
				data[i]=(Integer.valueOf(hexStr.substring(i*2,i*2+2),16)).byteValue();
			}
		}
	
		return data;
	}
}
