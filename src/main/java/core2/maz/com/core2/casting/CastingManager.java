/*
 * Sends a list of the app's menu items to a Google Cast receiver as a play queue. One shared
 * instance keeps the cast context and session. initializeCast or setmCastSession must supply a
 * session before loadRemoteMedia can do anything. loadRemoteMedia filters the items down to videos
 * and live streams, finds the chosen item's place in that filtered list, turns each into a
 * MediaQueueItem and asks the remote client to load the queue from that index.
 */
package core2.maz.com.core2.casting;

import android.app.Activity;
import android.net.Uri;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;

import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.model.ItemNAd;
import core2.maz.com.core2.model.Menu;

import java.util.ArrayList;

 public class CastingManager {
    private  CastSession mCastSession;
    private static CastContext mCastContext;
    private  boolean isFake;
    private static CastingManager mInstance = null;

    /**
     * Private so callers go through getInstance; it throws if the shared instance is already set.
     */
    private CastingManager()
    {
        //prevent from instantiating
      if(mInstance != null) {
          throw new IllegalStateException("Already instantiated");
      }
    }

    /**
     * Lazily creates the single instance on the first call; the Activity argument is not used
     * here.
     */
    public static CastingManager getInstance(Activity context)
    {
        if(mInstance == null) { //if there is no instance available... create new one
            mInstance = new CastingManager();
        }
        return mInstance;
    }


    /**
     * Keeps only non-ad items whose type is "vid" or "live", in their original order. It then sets
     * currentItem to the index, in that filtered list, of the item at pos, matched by identifier.
     * For [video A, ad, article B, live C] with pos 3, the result is [A, C] and currentItem
     * becomes 1. If no identifier matches, currentItem keeps its earlier value. The item at pos
     * must be a Menu or the cast throws.
     */
    private ArrayList<Menu> getOnlyVideoList(ArrayList<ItemNAd> selectedMenuItem, int pos)
    {
        Menu menu=(Menu)selectedMenuItem.get(pos);
        ArrayList<Menu> videoList=new ArrayList<>();
        for(int i=0;i<selectedMenuItem.size();i++)
        {
            // Ads are tested first because only non-ad items are cast to Menu.
            if(!selectedMenuItem.get(i).isDfpAd())
            if(((Menu) selectedMenuItem.get(i)).getType().equals("vid")|| ((Menu) selectedMenuItem.get(i)).getType().equals("live"))
                videoList.add(((Menu) selectedMenuItem.get(i)));
        }

        for(int i=0;i<videoList.size();i++)
        {
            if(videoList.get(i).getIdentifier().equals(menu.getIdentifier()))
            {
                currentItem=i;
                break;
            }

        }
        return videoList ;
    }

    public enum PlaybackLocation {
        LOCAL,
        REMOTE
    }

    /**
     * Start index of the queue, written by getOnlyVideoList and read by loadRemoteMedia.
     */
    private int currentItem;

    /**
     * Builds one buffered MediaQueueItem per video in list order, and also keeps the array in
     * mediaQueueItems1.
     */
    public  MediaQueueItem[] getSelectedMedia(ArrayList<Menu> videoList)
    {
        MediaQueueItem[] mediaQueueItems1=new MediaQueueItem[videoList.size()];
        for(int i=0;i<videoList.size();i++) {
            Menu item = videoList.get(i);
            MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
            // When isFake is set, the metadata carries no title or image.
            if (!isFake) {
                if (item.getTitle() != null)
                    movieMetadata.putString(MediaMetadata.KEY_TITLE, item.getTitle());

                if (item.getImage() != null)
                    movieMetadata.addImage(new WebImage(Uri.parse(item.getImage())));
            }
            // Defaults to MP4; a URL ending in .m3u8 is sent as an HLS playlist, so
            // ".../index.m3u8" gets application/x-mpegurl.
            String mimeTypes="video/mp4";

            if(item.getContentUrl().endsWith(".m3u8"))
                mimeTypes="application/x-mpegurl";

            MediaInfo mediaInfo = new MediaInfo.Builder(item.getContentUrl())
                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                    .setContentType(mimeTypes)
                    .setMetadata(movieMetadata)
                    .build();
            mediaQueueItems1[i] = new MediaQueueItem.Builder(mediaInfo).build();
        }
        this.mediaQueueItems1=mediaQueueItems1;
        return mediaQueueItems1;
    }

    /**
     * Returns the cached shared CastContext, creating it on first use. Returns null when
     * hasCasting is false or when getting the context throws, since both exceptions are swallowed.
     */
    public CastContext getmCastContext(Activity context) {
        try {
            if(hasCasting()) {
                if (mCastContext==null)
                    mCastContext = CastContext.getSharedInstance(context);
                return mCastContext;
            }
        }catch (IllegalStateException e)
        {
        }
        catch (Exception e)
        {
        }
        return null;
    }

    /**
     * Reads the current session from mCastContext only while none is cached; any exception is
     * printed and null is returned.
     */
    public CastSession getmCastSession(Activity context) {

        try {
            if(hasCasting()) {
                if(mCastSession==null)
                mCastSession = mCastContext.getSessionManager()
                        .getCurrentCastSession();
                return mCastSession;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

     private MediaQueueItem[] mediaQueueItems1;

    /**
     * The context, session and initialize methods check this before touching the Cast framework.
     */
    public boolean hasCasting()
    {
        return !AppConstants.isAmazon;
    }
    /**
     * Fetches the shared context and current session afresh on each call, overwriting the cached
     * values; failures are printed.
     */
    public void initializeCast(Activity context)
    {
        try {
            if(hasCasting()) {
                mCastContext = CastContext.getSharedInstance(context);

                mCastSession = mCastContext.getSessionManager()
                        .getCurrentCastSession();
            }
        }catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isFake is stored before the null checks so that getSelectedMedia reads the caller's value.
     * selectedPosition picks the start item, and position is passed to queueLoad as the play
     * position within that item.
     */
    public void loadRemoteMedia(int position,  ArrayList<ItemNAd> selecteditem, int selectedPosition, boolean isFake) {
        this.isFake = isFake;
        if (mCastSession==null)
            return;
        final RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();



        if (remoteMediaClient == null)
            return;
        // One-shot listener: it removes itself on the first status update after this request.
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
        // Must run before queueLoad's arguments are read, because it sets currentItem.
        ArrayList<Menu> videoList=getOnlyVideoList(selecteditem,selectedPosition);
        remoteMediaClient.queueLoad(getSelectedMedia(videoList), currentItem, MediaStatus.REPEAT_MODE_REPEAT_OFF, position, null);
    }


    /**
     * Replaces the cached session that loadRemoteMedia uses; with null, loadRemoteMedia returns
     * without doing anything.
     */
    public void setmCastSession(CastSession mCastSession) {
        this.mCastSession = mCastSession;
    }
}
