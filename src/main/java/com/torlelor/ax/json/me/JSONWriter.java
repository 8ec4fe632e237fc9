package com.torlelor.ax.json.me;

import java.io.IOException;
import java.io.Writer;

/**
 * JSONWriter appends one JSON text to a Writer, in cascade style:
 * <code>object()</code>/<code>endObject()</code> and <code>array()</code>/<code>endArray()</code>
 * bound the values, <code>key()</code> names the next value of an object and <code>value()</code>
 * writes one value. Commas and colons are added here. A call out of place throws
 * IllegalStateException.
 */
public class JSONWriter {
  /**
   * 'i' before the first value, 'a' inside an array, 'k' inside an object waiting for a key,
   * 'o' inside an object waiting for the key's value, 'd' once the outermost value is closed.
   */
  protected char mode;

  /**
   * The writer that receives the text.
   */
  protected Writer writer;

  /** The modes of the enclosing arrays and objects, innermost last. */
  private final StringBuffer stack = new StringBuffer();

  /** Whether the current array or object already holds a value, so the next needs a comma. */
  private boolean comma;

  public JSONWriter(Writer w) {
    // Each writer produces exactly one JSON text; once the outermost value closes, mode 'd'
    // rejects every further call.
    this.mode = 'i';
    this.writer = w;
  }

  public JSONWriter array() {
    return begin('[', 'a');
  }

  public JSONWriter endArray() {
    return end('a', ']');
  }

  public JSONWriter object() {
    return begin('{', 'k');
  }

  public JSONWriter endObject() {
    return end('k', '}');
  }

  public JSONWriter key(String s) {
    // A key is allowed only between values of an object; a second key before the first key's value
    // throws.
    if (s == null || this.mode != 'k') {
      throw new IllegalStateException("Misplaced key.");
    }
    write((this.comma ? "," : "") + JSONObject.quote(s) + ":");
    this.comma = false;
    this.mode = 'o';
    return this;
  }

  public JSONWriter value(boolean b) {
    return append(b ? "true" : "false");
  }

  public JSONWriter value(long l) {
    return append(Long.toString(l));
  }

  public JSONWriter value(double d) {
    // Boxed so doubles share the Number path; NaN and infinities make numberToString throw, which
    // surfaces as IllegalStateException.
    return value(Double.valueOf(d));
  }

  /**
   * Writes a JSONString through its toJSONString(), a Number or Boolean as itself, null as
   * <code>null</code>, and anything else as its quoted toString().
   */
  public JSONWriter value(Object o) {
    if (o instanceof JSONString) {
      return append(((JSONString) o).toJSONString());
    }
    if (o instanceof Number) {
      try {
        return append(JSONObject.numberToString((Number) o));
      } catch (org.json.JSONException e) {
        throw new IllegalStateException(e.getMessage());
      }
    }
    // String.valueOf writes null as null and a Boolean as true or false, both unquoted.
    if (o == null || o instanceof Boolean) {
      return append(String.valueOf(o));
    }
    return append(JSONObject.quote(o.toString()));
  }

  private JSONWriter begin(char open, char newMode) {
    if (this.mode == 'i') {
      // the outermost value: once it closes the text is done
      write(String.valueOf(open));
      this.stack.append('d');
    } else {
      // append leaves an object waiting for its next key ('k'), which is where the close returns
      append(String.valueOf(open));
      this.stack.append(this.mode);
    }
    this.comma = false;
    this.mode = newMode;
    return this;
  }

  private JSONWriter end(char expected, char close) {
    // Closing an object right after a key, before its value, throws here because the mode is then
    // 'o'.
    if (this.mode != expected) {
      throw new IllegalStateException("Misplaced " + close + ".");
    }
    write(String.valueOf(close));
    int last = this.stack.length() - 1;
    // The stack is never empty here: 'a' and 'k' are only entered through begin, which pushes.
    this.mode = this.stack.charAt(last);
    this.stack.setLength(last);
    // the closed array or object is a value of the one around it
    this.comma = true;
    return this;
  }

  private JSONWriter append(String s) {
    if (this.mode == 'o') {
      write(s);
      this.mode = 'k';
      this.comma = true;
    } else if (this.mode == 'a') {
      write((this.comma ? "," : "") + s);
      this.comma = true;
    } else {
      throw new IllegalStateException("Value out of sequence.");
    }
    return this;
  }

  private void write(String s) {
    try {
      this.writer.write(s);
    } catch (IOException e) {
      // The IOException becomes unchecked so the cascade calls need no throws clause.
      throw new IllegalStateException(e.getMessage());
    }
  }
}
