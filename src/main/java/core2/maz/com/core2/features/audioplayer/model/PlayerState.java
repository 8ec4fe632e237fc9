package core2.maz.com.core2.features.audioplayer.model;

/**
 * LOCKED and UNLOCKED follow the item's access; FULL and SMALL follow the bottom sheet.
 */
public enum PlayerState {
    /**
     * Only the mini player view is given these states; the full player is shown or hidden instead.
     */
    LOCKED,
    UNLOCKED,
    FULL,
    SMALL
}
