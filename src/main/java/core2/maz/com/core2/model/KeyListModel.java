/*
 * Serializable holder pairing one key string with a list of strings. The list is stored and
 * returned by reference, and both fields stay null until set.
 */
package core2.maz.com.core2.model;

import java.io.Serializable;
import java.util.ArrayList;

public class KeyListModel implements Serializable {
    private ArrayList<String> keyList;
    private String key;

    public String getKey() {
        return key;
    }

    public ArrayList<String> getKeyList() {
        return keyList;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setKeyList(ArrayList<String> keyList) {
        this.keyList = keyList;
    }
}
