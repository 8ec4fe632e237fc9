package com.torlelor.ax.json.me;

import org.json.JSONException;

/**
 * A JSON object parsed from text. The parsing, the accessors and <code>toString()</code>, which
 * writes the object back as compact JSON text, come from the platform's <code>org.json</code>.
 */
public class JSONObject extends org.json.JSONObject {
  /**
   * Parse a JSON object from its text, such as <code>{"a":1}</code>.
   *
   * @param source The JSON text.
   * @throws JSONException If the text is not a JSON object.
   */
  public JSONObject(String source) throws JSONException {
    // org.json parses the whole text here; keys and values are then read through the inherited
    // getters.
    super(source);
  }
}
