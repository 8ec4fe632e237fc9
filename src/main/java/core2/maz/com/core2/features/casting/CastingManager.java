/*
 * Holds the app's single Google Cast context and session, and turns a mixed list of feed items and
 * ads into a Cast media queue. initializeCast or getmCastContext fill in the context, and
 * getmCastSession or setmCastSession the session. loadRemoteMedia needs that session. It filters
 * the list from a start index down to videos and live streams, records the entry to start with in
 * currentItem, builds queue items in getSelectedMedia and sends them to the receiver. When
 * hasCasting is false, the context and session getters return null and initializeCast does
 * nothing.
 */
package core2.maz.com.core2.features.casting;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;

import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.data.model.ItemNAd;
import core2.maz.com.core2.data.model.Menu;

import java.util.ArrayList;

public class CastingManager {
    /**
     * Created lazily by getInstance; the private constructor throws if an instance already exists.
     */
    private static CastingManager mInstance;
    private CastContext mCastContext;
    private CastSession mCastSession;
    private MediaQueueItem[] mediaQueueItems1;
    /**
     * Index into the filtered queue at which playback starts. getOnlyVideoList sets it, and it
     * keeps its earlier value when no entry matches the start item.
     */
    private int currentItem;
    /**
     * When true, getSelectedMedia leaves the title and image out of each item's metadata. Every
     * loadRemoteMedia call sets it, even one that returns early.
     */
    private boolean isFake;

    private CastingManager() {
        if (mInstance != null) {
            throw new IllegalStateException("Already instantiated");
        }
    }

    public static CastingManager getInstance() {
        if (mInstance == null) {
            mInstance = new CastingManager();
        }
        return mInstance;
    }

    public boolean hasCasting() {
        // Casting is reported unavailable whenever AppConstants.isAmazon is true.
        return !AppConstants.isAmazon;
    }

    public void initializeCast(Context mContext) {
        try {

            if (!hasCasting()) {
                return;
            }

            // getSharedInstance can throw when Cast is unavailable. The catches below only log,
            // leaving both fields as they were.
            mCastContext = CastContext.getSharedInstance(mContext);
            mCastSession = mCastContext.getSessionManager().getCurrentCastSession();
        }catch (IllegalStateException mE){
            mE.printStackTrace();
        }catch (Exception mE) {
            mE.printStackTrace();
        }
    }

    public CastContext getmCastContext(Context mContext) {
        try {
            if (!hasCasting()) {
                return null;
            }
            // Fetches the shared context lazily. An exception makes this call return null, while
            // any context stored earlier is kept.
            if (mCastContext == null) {
                mCastContext = CastContext.getSharedInstance(mContext);
            }
        }catch (IllegalStateException mE){
            return null;
        }catch (Exception e){
            return null;
        }
        return mCastContext;
    }

    public CastSession getmCastSession() {
        try {
            if (!hasCasting()) {
                return null;
            }
            // Falls back to the session manager's current session. If the context was never set,
            // the resulting exception is caught and null is returned.
            if (mCastSession == null) {
                mCastSession = mCastContext.getSessionManager().getCurrentCastSession();
            }

            return mCastSession;
        } catch (Exception mE) {
            mE.printStackTrace();
        }
        return null;
    }

    public void setmCastSession(CastSession mCastSession) {
        this.mCastSession = mCastSession;
    }

    public enum PlaybackLocation {
        LOCAL,
        REMOTE
    }

    public MediaQueueItem[] getSelectedMedia(ArrayList<Menu> mSelectedMedia) {
        // One queue item per menu, in list order. The finished array also replaces
        // mediaQueueItems1.
        MediaQueueItem[] mediaQueueItems = new MediaQueueItem[mSelectedMedia.size()];

        for (int i = 0; i < mSelectedMedia.size(); i++) {
            Menu moviesModel = mSelectedMedia.get(i);
            MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
            if (!isFake) {
                if (moviesModel.getTitle() != null)
                    movieMetadata.putString(MediaMetadata.KEY_TITLE, moviesModel.getTitle());
                if (moviesModel.getImage() != null)
                    movieMetadata.addImage(new WebImage(Uri.parse(moviesModel.getImage())));
            }

            // Any URL containing ".m3u8" is sent as HLS and everything else as MP4. For example, a
            // URL ending in playlist.m3u8?token=x is sent as HLS.
            String mimeType = "video/mp4";
            if (moviesModel.getContentUrl().contains(".m3u8")) {
                mimeType = "application/x-mpegurl";
            }

            MediaInfo mediaInfo = new MediaInfo.Builder(moviesModel.getContentUrl())
                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                    .setContentType(mimeType)
                    .setMetadata(movieMetadata)
                    .build();
            mediaQueueItems[i] = new MediaQueueItem.Builder(mediaInfo).build();
        }
        mediaQueueItems1 = mediaQueueItems;
        return mediaQueueItems;
    }

    public void loadRemoteMedia(int mPosition, ArrayList<? extends ItemNAd> selectVideoModels, int startDuration, boolean fake) {
        isFake = fake;
        // Nothing is loaded until a session has been stored by initializeCast, getmCastSession or
        // setmCastSession.
        if (mCastSession == null) {
            return;
        }
        final RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }
        // One-shot listener: it unregisters itself on the first status update and reacts to
        // nothing else.
        remoteMediaClient.addListener(new RemoteMediaClient.Listener() {
            @Override
            public void onStatusUpdated() {
                remoteMediaClient.removeListener(this);
            }

            @Override
            public void onMetadataUpdated() {

            }

            @Override
            public void onQueueStatusUpdated() {

            }

            @Override
            public void onPreloadStatusUpdated() {

            }

            @Override
            public void onSendingRemoteMediaRequest() {

            }

            @Override
            public void onAdBreakStatusUpdated() {

            }
        });

        ArrayList<Menu> mFilterList = getOnlyVideoList(selectVideoModels, startDuration);
        // queueLoad takes the items, the start index from currentItem, repeat mode 0 (no repeat),
        // mPosition as the start position in milliseconds, and no custom data. getOnlyVideoList
        // must run first because it sets currentItem.
        remoteMediaClient.queueLoad(getSelectedMedia(mFilterList), currentItem, 0, mPosition, null);

    }

    /**
     * startDuration from loadRemoteMedia arrives here as mStartVideo and is used as a list index,
     * not a time.
     */
    private ArrayList<Menu> getOnlyVideoList(ArrayList<? extends ItemNAd> selectVideoModels, int mStartVideo) {
        Menu moviesModel = (Menu) selectVideoModels.get(mStartVideo);
        ArrayList<Menu> mList = new ArrayList<>();
        // Only entries from the start index onward are kept, skipping ads and any type other than
        // "vid" or "live".
        for (int i = mStartVideo; i < selectVideoModels.size(); i++) {
            if (!selectVideoModels.get(i).isDfpAd()) {
                if (((Menu) selectVideoModels.get(i)).getType().equals("vid") || ((Menu) selectVideoModels.get(i)).getType().equals("live") )
                    mList.add((Menu) selectVideoModels.get(i));
            }
        }

        // Finds the start item in the filtered list; since filtering begins at mStartVideo, a
        // video start item lands at 0. Example: entries [ad, vid A, article, vid B] with start 1
        // give [A, B] and currentItem 0.
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getIdentifier().equals(moviesModel.getIdentifier())) {
                currentItem = i;
                break;
            }
        }

        // The queue is capped at the first 100 entries; copying the subList detaches the result
        // from mList.
        if (mList.size() > 100) {
            return new ArrayList<>(mList.subList(0, 100));
        }
        return mList;
    }
}
