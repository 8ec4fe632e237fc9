package com.torlelor.mobile.logging;

/**
 * Log levels.
 */
public enum LogLevel {
    /**
     * Each single-letter form must stay distinct and must match a case in createFromChar, or
     * parsed entries will fall back to INFO.
     */
    TRACE ("T"),
    DEBUG ("D"),
    INFO ("I"),
    WARN ("W"),
    ERROR ("E");
    
    /**
     * String representation of the log level.
     */
    private String mStringRepresentation;
    
    /**
     * Private constructor.
     * @param stringRepresentation the string representation of this log level.
     */
    LogLevel(String stringRepresentation) {
        this.mStringRepresentation = stringRepresentation;
    }
    
    /**
     * Returns the single-letter form rather than the constant name, so formatted logs show "W"
     * rather than "WARN".
     */
    @Override
    public String toString() {
        return mStringRepresentation;
    }
    
    /**
     * Creates the log level from its character representation; unknown characters give INFO.
     * @param logLevel the log level as a character.
     * @return the created logLevel.
     */
    public static LogLevel createFromChar(char logLevel) {
        LogLevel level;
        
        switch (logLevel) {
            case 'T' :
                level = TRACE;
                break;
            case 'D' :
                level = DEBUG;
                break;
            case 'I' :
                level = INFO;
                break;
            case 'W' :
                level = WARN;
                break;
            case 'E' : 
                level = ERROR;
                break;
            // Any unrecognised character, including lowercase letters, maps to INFO rather than
            // failing.
            default:
                level = INFO;
        }
        
        return level;
    }
}
