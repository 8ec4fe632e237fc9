/*
 * Lists the chart ranges. toString gives each range's code, which is empty for day, month and six
 * months.
 */
package com.torlelor.bbwa.graph;

public enum ChartTimeRange {
    CHART_DAY(""), CHART_MONTH(""), CHART_6MONTH(""), CHART_1YEAR("1Y"), CHART_5YEAR("5Y");

    private String range;

    ChartTimeRange(String range) {
        this.range = range;
    }

    @Override
    public String toString() {
        return this.range;
    }
}
