/*
 * Carries the update check answer between Android components as a Parcelable. writeToParcel and
 * CREATOR must stay in step, because fields are read back purely by position. Booleans travel as
 * ints, 1 for true and 0 for false.
 */
package com.torlelor.bbwa.dataobjects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The update check answer: whether a newer version exists, whether it is forced, where to get it
 * and how often to nag (nagFrequency in seconds).
 */
public class UpdateInfo implements Parcelable {
    private boolean updateExists;
    private boolean userMustUpdate;
    private String latestVersion;
    private String downloadUrl;
    private boolean doNag;
    private int nagFrequency;
    private String nagMessage;
    private String suggestion;

    /**
     * The argument order matches the read order in createFromParcel, which passes each parcel read
     * straight into this constructor.
     */
    public UpdateInfo(boolean updateExists, boolean userMustUpdate, String latestVersion, String downloadUrl,
                      boolean doNag, int nagFrequency, String nagMessage, String suggestion) {
        this.updateExists = updateExists;
        this.userMustUpdate = userMustUpdate;
        this.latestVersion = latestVersion;
        this.downloadUrl = downloadUrl;
        this.doNag = doNag;
        this.nagFrequency = nagFrequency;
        this.nagMessage = nagMessage;
        this.suggestion = suggestion;
    }

    public boolean updateExists() { return updateExists; }
    public boolean userMustUpdate() { return userMustUpdate; }
    public String getLatestVersion() { return latestVersion; }
    public String getDownloadUrl() { return downloadUrl; }
    public boolean doNag() { return doNag; }
    public int getNagFrequency() { return nagFrequency; }
    public String getNagMessage() { return nagMessage; }
    public String getSuggestion() { return suggestion; }

    /**
     * No file descriptors are written, so no special content flags are reported.
     */
    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Booleans are written as 1 or 0, and the reader treats only 1 as true.
        out.writeInt(updateExists ? 1 : 0);
        out.writeInt(userMustUpdate ? 1 : 0);
        out.writeString(latestVersion);
        out.writeString(downloadUrl);
        out.writeInt(doNag ? 1 : 0);
        out.writeInt(nagFrequency);
        out.writeString(nagMessage);
        out.writeString(suggestion);
    }

    /**
     * Parcelable requires a public static field named CREATOR, which the system looks up by that
     * name.
     */
    public static final Parcelable.Creator<UpdateInfo> CREATOR = new Parcelable.Creator<UpdateInfo>() {
        @Override
        public UpdateInfo createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the eight reads run in the same order as
            // the eight writes: int, int, string, string, int, int, string, string. Reordering
            // either side, or adding a field to only one side, shifts every later value.
            return new UpdateInfo(in.readInt() == 1, in.readInt() == 1, in.readString(), in.readString(),
                    in.readInt() == 1, in.readInt(), in.readString(), in.readString());
        }

        @Override
        public UpdateInfo[] newArray(int size) { return new UpdateInfo[size]; }
    };
}
