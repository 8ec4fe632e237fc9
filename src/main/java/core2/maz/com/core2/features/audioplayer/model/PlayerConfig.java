/*
 * Bundles what the player view needs: the PlayBack to drive, a volume range and level, a logo URL,
 * and colors taken from a Feed. The four color getters return the feed's value, or an empty string
 * when AppUtils.isEmpty reports the feed as empty, so callers test for emptiness. The gradient has
 * two paths: getGradient asks AudioUtil for one on each call and ignores the field, while
 * setGradient writes the public gradient field, which the view reads directly.
 */
package core2.maz.com.core2.features.audioplayer.model;

import core2.maz.com.core2.data.model.Feed;
import core2.maz.com.core2.features.audioplayer.audioutils.AudioUtil;
import core2.maz.com.core2.features.audioplayer.audioutils.DrawableGradient;
import core2.maz.com.core2.utills.AppUtils;

public class PlayerConfig {
    /**
     * May be empty; each color getter guards its access with AppUtils.isEmpty.
     */
    private Feed feed;
    String logoUrl;
    int maxVolume;
    public DrawableGradient gradient;
    int currentVolume;
    PlayBack playBack;

    public PlayerConfig(PlayBack playBack, Feed feed) {
        this.playBack = playBack;
        this.feed = feed;
    }

    /**
     * Does not return the gradient field; CustomPlayerViewLarge uses this value for its overlay
     * view and the field for its own background.
     */
    public DrawableGradient getGradient() {
        return AudioUtil.getAudioGradient();
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public PlayBack getPlayBack() {
        return playBack;
    }

    public void setPlayBack(PlayBack playBack) {
        this.playBack = playBack;
    }

    public void setGradient(DrawableGradient gradient) {
        this.gradient = gradient;
    }

    /**
     * Becomes the volume SeekBar's maximum, so the current volume is read on the same scale, e.g.
     * a max of 15 and a current value of 7 put the thumb just under halfway.
     */
    public int getMaxVolume() {
        return maxVolume;
    }

    public void setMaxVolume(int maxVolume) {
        this.maxVolume = maxVolume;
    }

    public int getCurrentVolume() {
        return currentVolume;
    }

    public void setCurrentVolume(int currentVolume) {
        this.currentVolume = currentVolume;
    }

    /**
     * An empty feed yields an empty string, which setColors treats as leaving that color
     * unchanged.
     */
    public String getBgColor() {
        if (!AppUtils.isEmpty(feed)) {
            return feed.getBgColor();
        } else {
            return "";
        }
    }

    public String getBorderColor() {
        if (!AppUtils.isEmpty(feed)) {
            return feed.getBorderColor();
        } else {
            return "";
        }
    }

    public String getButtonColor() {
        if (!AppUtils.isEmpty(feed)) {
            return feed.getButtonColor();
        } else {
            return "";
        }
    }

    public String getTextColor() {
        if (!AppUtils.isEmpty(feed)) {
            return feed.getTextColor();
        } else {
            return "";
        }
    }
}
