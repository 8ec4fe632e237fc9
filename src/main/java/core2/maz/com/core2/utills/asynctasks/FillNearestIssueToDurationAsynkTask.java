/*
 * Runs AppUtils.checkAnyIssueUnlockBySubscription off the main thread, using the start date passed
 * to the constructor.
 */
package core2.maz.com.core2.utills.asynctasks;

import android.os.AsyncTask;

import core2.maz.com.core2.utills.AppUtils;

public class FillNearestIssueToDurationAsynkTask extends AsyncTask<Void, Void, Void> {
    private long startDate = 0;

    public FillNearestIssueToDurationAsynkTask(long startDate) {
        this.startDate = startDate;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        AppUtils.checkAnyIssueUnlockBySubscription(startDate);
        return null;
    }
}
