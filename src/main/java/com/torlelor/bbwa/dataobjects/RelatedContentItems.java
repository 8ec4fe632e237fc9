/*
 * Holds a list of related market items, each a flat record of string fields such as prices,
 * ranges, volume and trading status, all kept as text. Item adds an ordering by its names.
 */
package com.torlelor.bbwa.dataobjects;

import android.text.TextUtils;

import java.util.List;

public class RelatedContentItems {

    public List<Item> items;

    public static class Item {
        public String id;
        public String name;
        public String shortname;
        public String longname;
        public String highprice;
        public String lastprice;
        public String lowprice;
        public String description;
        public String exchange;
        public String fiftytwoweekhigh;
        public String fiftytwoweeklow;
        public String lasttradetime;
        public String marketcap;
        public String marketstatus;
        public String netdaychange;
        public String openprice;
        public String peratio;
        public String percentchange;
        public String volume;
        public String yearreturn;

        /**
         * Compares by the first of name, longname or shortname that is non-empty on both items.
         * For example, if one name is empty but both longnames are set, longname decides. It
         * returns 0 for a non-Item argument, or when no name pair is present on both sides, so
         * such items count as equal.
         */
        public int compareTo(Object another) {
            int ret = 0;
            if (another instanceof Item) {
                Item otherItem = (Item) another;
                // Compare by name first, then by long name, then by short name
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(otherItem.name)) {
                    ret = name.compareTo(otherItem.name);
                } else if (!TextUtils.isEmpty(longname) && !TextUtils.isEmpty(otherItem.longname)) {
                    ret = longname.compareTo(otherItem.longname);
                } else if (!TextUtils.isEmpty(shortname) && !TextUtils.isEmpty(otherItem.shortname)) {
                    ret = shortname.compareTo(otherItem.shortname);
                }
            }
            return ret;
        }
    }
}
