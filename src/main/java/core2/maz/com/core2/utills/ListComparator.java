package core2.maz.com.core2.utills;

import core2.maz.com.core2.data.model.Menu;

import java.util.Comparator;

/**
 * Orders items by cover date, newest first, so a walk down the list meets the issue nearest to a
 * given date first.
 */
public class ListComparator implements Comparator<Menu> {

    @Override
    public int compare(Menu first, Menu second) {
        // The arguments are swapped to put the newest first. Long.compare avoids the overflow that
        // subtracting millis could hit.
        return Long.compare(AppUtils.getMilliSeconds(second.getCoverDate()), AppUtils.getMilliSeconds(first.getCoverDate()));
    }
}
