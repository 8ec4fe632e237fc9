/*
 * Builds File handles for the debug log files from folders that FileManager supplies. The two
 * analytics logs share one folder, and the API log is placed inside whatever
 * getApiDetailDirectoryFileObject returns, so the directory and its log can't point to different
 * places.
 */
package core2.maz.com.core2.utills;

import core2.maz.com.core2.managers.FileManager;

import java.io.File;

/**
 * The log files of the debug screens: Analytics/analytics_log.txt, Analytics/localytics_log.txt
 * and ApiDetails/ApiRequestResponse.txt under the app's external folder.
 */
public class DirectoryUtils {

    public static File getAnalyticsLogFileObject() {
        return new File(FileManager.getFolderOnExternalDirectory("Analytics"), "analytics_log.txt");
    }

    public static File getLocalyticsLogFileObject() {
        return new File(FileManager.getFolderOnExternalDirectory("Analytics"), "localytics_log.txt");
    }

    public static File getApiDetailDirectoryFileObject() {
        return FileManager.getFolderOnExternalDirectory("ApiDetails");
    }

    public static File getApiDetailLogFileObject() {
        return new File(getApiDetailDirectoryFileObject(), "ApiRequestResponse.txt");
    }
}
