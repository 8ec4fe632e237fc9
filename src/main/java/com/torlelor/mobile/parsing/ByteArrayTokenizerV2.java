package com.torlelor.mobile.parsing;

import com.torlelor.mobile.exception.ParsingException;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * This class is used for parsing byte[] streams into tokens with or without length prefixes.
 */
public class ByteArrayTokenizerV2 implements Enumeration<Object>
{
    /**
     * m_data:  Represents the array of bytes that we're working with
     */
    private byte[] m_data;

     /**
      * m_curPos:  Index into m_data at which the search for the next token starts
      */
    private int m_curPos;

    /**
     * m_startPos:  Index into m_data at which the search starts after a reset
     */
    private final int m_startPos;

    /**
     * m_lastPos:  The first index in which we DON'T search.  all indices i,
     * where m_curPos <= i < m_lastPos, are searched.
     */
    private int m_lastPos;

    /**
     * m_endPos:  The first index in which we DON'T search, for a newly reset search.
     */
    private final int m_endPos;

    /**
     * m_srch:  A pre-converted byte[] that represents the delimiter for which we're looking. Data are
     * searched for this term.
     */
    private byte[] m_srch;

    /**
     * m_count:  The number of tokens that we've read already.
     */
    private int m_count;

    private final boolean m_compatibleMode;

     /**
     * constructor with array of bytes as input, which are separated by a delimiter string
     *
     * @param data byte[], input data to be parsed based on a delimiter
     * @param offset int, where to start reading data
     * @param len int, number of bytes to read
     * @param delim String, delimeter that is used to separate string
     * @param compatibleMode boolean, when set a zero length token is returned as an empty array
     */
    public ByteArrayTokenizerV2(byte[] data, int offset, int len, String delim, boolean compatibleMode)
    {
        // Only the upper bound is checked. A negative offset or len is not rejected here.
        if(offset + len > data.length)
          throw new IllegalArgumentException();
        m_data = data;
        m_curPos = offset;
        m_startPos = offset;
        m_endPos = offset + len;
        m_lastPos = offset + len;
        // Uses the platform default charset, so a multi-byte delimiter only matches data encoded
        // the same way.
        m_srch = delim.getBytes();
        m_count = 0;
        m_compatibleMode = compatibleMode;
    }

    /**
     * constructor with array of bytes as input, which are separated by a delimiter string
     *
     * @param data byte[] to be parsed
     * @param delim String delimeter that will be used to separate out token
     */
    public ByteArrayTokenizerV2(byte[] data, String delim)
    {
        this(data, 0, data.length, delim, false);
    }

    /**
     * constructor with a string as input
     *
     * @param data String to be parsed
     * @param delim String delimiter
     */
    public ByteArrayTokenizerV2(String data, String delim)
    {
        this(data.getBytes(), delim, false);
    }

    /**
     * constructor with array of bytes as input, which are separated by "|"
     *
     * @param data byte[] the data to be parsed
     * @param compatibleMode boolean
     */
    public ByteArrayTokenizerV2(byte[] data, boolean compatibleMode)
    {
        this(data, 0, data.length, "|", compatibleMode);
    }

    /**
     * constructor with array of bytes as input, which are separated by a delimiter string
     *
     * @param data byte[] the data to be parsed
     * @param delim String delimiter
     * @param compatibleMode boolean
     */
    public ByteArrayTokenizerV2(byte[] data, String delim, boolean compatibleMode)
    {
        this(data, 0, data.length, delim, compatibleMode);
    }

    /**
     * constructor with a string as input
     *
     * @param data String to be parsed
     * @param delim String delimiter
     * @param compatibleMode boolean
     */
    public ByteArrayTokenizerV2(String data, String delim, boolean compatibleMode)
    {
        this(data.getBytes(), delim, compatibleMode);
    }

    /**
     * this constructor will just read in array of bytes and parse with "|"
     *
     * @param data
     */
    public ByteArrayTokenizerV2(byte[] data)
    {
        this(data, 0, data.length, "|", false);
    }

    /**
     * Get the number of tokens that this tokenizer has already parsed.
     */
    public int getTokenCount()
    {
        return m_count;
    }

    /**
     * Reset the search position to start so that another search may begin.
     */
    public void reset()
    {
        // This restores the bounds given at construction and also clears the token count.
        m_curPos = m_startPos;
        m_lastPos = m_endPos;
        m_count = 0;
    }

    /**
     * The java Enumeration hasMoreElements call
     *
     * @see hasMoreTokens
     */
    public boolean hasMoreElements()
    {
       return hasMoreTokens();
    }

    /**
     * The java Enumeration nextElement call
     *
     * @see nextToken
     */
    public Object nextElement()
      throws NoSuchElementException
   {
      return nextToken();
   }

   /**
     * Skip the next n tokens
     *
     * @param n The number of tokens to skip
     */
    public void skip(int n) throws NoSuchElementException
    {
        // Stops at the first missing token by throwing NoSuchElementException. Tokens read before
        // that point stay consumed.
        while (n > 0) {
           nextToken();
           n--;
        }
    }
   
     /**
     * Check to see if there is at least one more token
     *
     * @return <code>true</code> if unread data remain, <code>false</code> otherwise.
     */
    public boolean hasMoreTokens()
    {
        // This is true whenever unread bytes remain, even if they are only a delimiter. A
        // following nextToken then returns an empty token.
        return m_curPos < m_lastPos;
    }

    /**
     * Extract the next token.
     *
     * @return A String representing the next token
     *
     * if no more tokens are available, a NoSuchElementException is thrown
     */
    public String nextToken()
       throws NoSuchElementException
    {

        String outStr = null;
        // When m_curPos equals m_lastPos the loop never runs and NoSuchElementException follows.
        // Data ending exactly in a delimiter therefore yields no trailing empty token; "a|b|"
        // gives "a" and "b" only.
        for(int i = m_curPos; i < m_lastPos; i++)
        {
            for(int x = 0; x < m_srch.length; x++)
            {
                if(i + x < m_lastPos && m_data[i + x] == m_srch[x])
                {
                    if(x == m_srch.length - 1)
                    {
                        //we found the delimiter.
                        outStr = new String(m_data,m_curPos,i - m_curPos);
                        // Skip the whole delimiter, so for "ab||cd" with "||" the next search
                        // starts at index 4, at "cd".
                        m_curPos = i + m_srch.length;
                        m_count++;
                        return outStr;
                    }
                }
                else
                {
                    // Delimiter matching failed or ran past the data. This only ends the token
                    // when the mismatch lies on the last byte, so a trailing byte that merely
                    // differs from the delimiter is taken into the final token.
                    if(i + x >= m_lastPos - 1)
                    {
                        //we've reached the end of the array.  Construct outstr with the
                        //rest of the array, and bail.
                        outStr = new String(m_data,m_curPos,m_lastPos - m_curPos);
                        m_curPos = m_lastPos;
                        m_count++;
                        return outStr;
                    }
                    break;
                }
            }
        }
        throw new NoSuchElementException();
    }

   /**
    * Return the remaining bytes <b>without</b> advancing the tokenizer to the end.
    *
    * @return A byte[] containing the remaining data
    */
   public byte[] getRemainingNoDrain()
   {
      // The range is m_curPos to m_lastPos, so nothing is consumed and the token count is
      // unchanged.
      int size = getRemainingLength();

      byte[] outBytes = new byte[size];
      System.arraycopy(m_data,m_curPos,outBytes,0,outBytes.length);
      return outBytes;
   }

   /**
    * Return the remaining bytes and advance the tokenizer to the end.
    *
    * @return A byte[] containing the remaining data
    */
   public byte[] getRemaining()
   {
      byte[] outBytes = getRemainingNoDrain();
      m_curPos = m_lastPos;
      // The drained remainder counts as one more token even when it is empty.
      m_count++;
      return outBytes;
   }

   public int getRemainingLength()
   {
      return (m_lastPos - m_curPos);
   }

    /**
     * Extract the next n bytes.
     *
     * The n bytes must be followed either by the end of data or by the delimiter.
     *
     * @return A byte[] containing the next n bytes
     
     * if there is any trailing data other than the delimeter, a ParsingException
     * is thrown
     */
    public byte[] nextBytes(int n) throws ParsingException, NoSuchElementException
    {
        int rl = getRemainingLength();
        // An exhausted stream is reported like nextToken does, so callers can treat both the same
        // way. A short remainder is reported as corrupt data instead.
        if (0 == rl)
        {
            // the stream is empty. a normal exception
            throw new NoSuchElementException();
        } 
        else if (n > rl)
        {
            // less, it is a corrupt stream
            throw new ParsingException(new String(m_data), "Remaining data is less than the required length");
        }
           
        byte[] outBytes = new byte[n];
        System.arraycopy(m_data,m_curPos,outBytes,0,outBytes.length);
        m_curPos += n;

        // After n bytes, the following bytes must be a prefix of the delimiter. A partial
        // delimiter cut off by the end of data is accepted, and so is the end of data itself.
        int i = 0;
        while (m_curPos + i < m_lastPos)
        {
            if (m_data[m_curPos + i] != m_srch[i])
            {
                String string = new String(outBytes);
                throw new ParsingException(new String(m_data), "Neither 'end of data' nor delimeter found at the end of: \"" + string + '\"');
            }
            i += 1;
            if (i >= m_srch.length)
            {
                // m_curPos was not advanced during the comparison, so the whole delimiter is
                // skipped at once once it is fully matched.
                m_curPos += m_srch.length;
                break;
            }
        }

        m_count ++;
        return outBytes;
    }
    
    private static final byte[] EMPTY_BYTE_ARRAY = new byte[0];
    
     /**
     * Extract the next token, assuming it to begin with a numeric length token.
     *
     * @return A byte[] containing the next data to be read
     
     * if no more tokens are available, a NoSuchElementException is thrown
     */
    public byte[] nextBytesWithLength() throws ParsingException, NoSuchElementException
    {
        String t = nextToken();
        int l;
        try {
            l = Integer.parseInt(t);
        } catch (NumberFormatException e) {
            throw new ParsingException(new String(m_data), "length (" + t + ") could not be parsed as integer");
        }
        if (l < 0) {
            throw new ParsingException(new String(m_data), t + ": length is negative");
        }
        else
            if (m_compatibleMode && l == 0)  // in compatible mode a zero length yields an empty array
                return EMPTY_BYTE_ARRAY;
        
        // Outside compatible mode a zero length goes to nextBytes(0), which still requires a
        // delimiter or end of data right after the length token. It throws NoSuchElementException
        // when nothing remains.
        return nextBytes(l);
    }

    /**
     * Extract the next token, assuming it to begin with a numeric length token.
     *
     * @return A String representing the next token
     *
     * if no more tokens are available, a NoSuchElementException is thrown
     */
    public String nextTokenWithLength() throws ParsingException, NoSuchElementException
    {
        byte[] b = nextBytesWithLength();
        return new String (b);
    }
    
     /**
     * Extract the next token, assuming it to begin with a numeric length token.
     *
     * @param encoding Target encoding. Use charset name.
     *   @see java.lang.String#String(byte[] bytes, String charsetName)
     *
     * @return A String representing the next token
     *
     * if no more tokens are available, a NoSuchElementException is thrown
     */
    public String nextTokenWithLength(String encoding) throws ParsingException, UnsupportedEncodingException, NoSuchElementException
    {
        byte[] b = nextBytesWithLength();
        return new String (b, encoding);
    }
    
     /**
     * Extract the next length-prefixed token, decoding it as UTF-8
     *
     * @return A String representing the next token
     *
     * if no more tokens are available, a NoSuchElementException is thrown
     */
    public String nextUtf8TokenWithLength() throws ParsingException, UnsupportedEncodingException, NoSuchElementException
    {
        return nextTokenWithLength("UTF-8");
    }
   
    /**
     * Extract the next long.
     *
     * @return the long value of the next token. The next token is assumed to represent a
     * valid long.
     *
     * if the token does not represent a valid long, a ParsingException is thrown
     */
    public Long nextLong() throws ParsingException, NoSuchElementException
    {
        String t = nextToken();
        try {
            long l = Long.parseLong(t);
            return l;
        } catch (NumberFormatException e) {
            throw new ParsingException(new String(m_data), t + " cannot be parsed as long");
        }
    }

    /**
     * Extract the next integer.
     *
     * @return the integer value of the next token. The next token is assumed to represent a valid integer.
     *
     * if the token does not represent a valid integer, a ParsingException is thrown
     */
    public Integer nextInteger() throws ParsingException, NoSuchElementException
    {
        String t = nextToken();
        try {
            int l = Integer.parseInt(t);
            return l;
        } catch (NumberFormatException e) {
            throw new ParsingException(new String(m_data), t + " cannot be parsed as integer");
        }
    }
    
    /*
     * Get integer value. The next token is assumed to represent a valid int.
     *
     * @throws ParsingException if the token does not represent a valid int.
     */
    public int nextInt() throws ParsingException, NoSuchElementException
    {
        String t = nextToken();
        try {
            return Integer.parseInt(t);
        } catch (NumberFormatException e) {
            throw new ParsingException(new String(m_data), t + " cannot be parsed as int");
        }
    }
}
