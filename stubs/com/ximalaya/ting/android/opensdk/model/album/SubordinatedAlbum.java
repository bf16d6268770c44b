// Stand-in for the audio player SDK's SubordinatedAlbum (com.ximalaya.ting.android.opensdk, not served):
// the album (course or book) a track belongs to.
package com.ximalaya.ting.android.opensdk.model.album;

/**
 * Holds an album's id, title, two cover URLs and a canPlayDrag value, with plain getters and
 * setters.
 */
public class SubordinatedAlbum {
    private long albumId;
    private String albumTitle;
    private String coverUrlLarge;
    private String coverUrlSmall;
    private int canPlayDrag;

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public void setAlbumTitle(String albumTitle) {
        this.albumTitle = albumTitle;
    }

    public String getCoverUrlLarge() {
        return coverUrlLarge;
    }

    public void setCoverUrlLarge(String coverUrlLarge) {
        this.coverUrlLarge = coverUrlLarge;
    }

    public String getCoverUrlSmall() {
        return coverUrlSmall;
    }

    public void setCoverUrlSmall(String coverUrlSmall) {
        this.coverUrlSmall = coverUrlSmall;
    }

    public int getCanPlayDrag() {
        return canPlayDrag;
    }

    public void setCanPlayDrag(int canPlayDrag) {
        this.canPlayDrag = canPlayDrag;
    }
}
