/*
 * Models earnings tables for related content, where each table has a title, column headers and
 * titled rows of values. isValid walks the whole structure and accepts it only if every level is
 * present and non-empty.
 */
package com.torlelor.bbwa.dataobjects;

import android.text.TextUtils;

import java.util.List;

public class RelatedContentEarnings {
    public List<Table> tables;

    /**
     * One bad table or row rejects the whole set; for example, a single row with an empty title
     * makes it false even when every other table is complete. A null or empty tables list is also
     * false.
     */
    public boolean isValid() {
        if ((tables != null) && (tables.size() > 0)) {
            for (Table table : tables) {
                if (TextUtils.isEmpty(table.title)) {
                    return false;
                }
                if (table.data == null) {
                    return false;
                }
                if ((table.data.columns == null) || (table.data.rows == null) ||
                        (table.data.columns.size() == 0) || (table.data.rows.size() == 0)) {
                    return false;
                }

                for (Table.Data.Row row : table.data.rows) {
                    if (TextUtils.isEmpty(row.title) || (row.data == null) || (row.data.size() == 0)) {
                        return false;
                    }
                }
            }
        } else {
            return false;
        }
        return true;
    }

    public static class Table {
        public String title;
        public Data data;

        public static class Data {
            public List<String> columns;
            public List<Row> rows;

            public static class Row {
                public String title;
                public List<String> data;
            }
        }
    }
}
