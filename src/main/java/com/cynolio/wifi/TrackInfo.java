/*
 * A mutable record for one item a remote lists and plays. The constructor sets only id, track and
 * type; the other fields start as null or false until their setters run. LgTvWiFiRemote builds
 * these records from the TV's app list and channel list, and its playTrack method uses the type to
 * decide whether the id is sent as an app id or as a channel id.
 */
package com.cynolio.wifi;

import android.graphics.Bitmap;

/**
 * One playable item of a remote: a TV channel or an application.
 */
public class TrackInfo {

    /**
     * Chooses what playTrack sends: APPLICATION launches the id as an app, and CHANNEL opens the
     * id as a channel.
     */
    public enum Type {
        CHANNEL, APPLICATION
    }

    private String id;
    private String track;
    /**
     * For a channel, holds the channel number as text, as filled by LgTvWiFiRemote.channel.
     */
    private String trackPath;
    private String artist;
    private String imageSource;
    private Bitmap imageBitmap;
    private boolean favourite;
    private Type type;

    public TrackInfo(String id, String track, Type type) {
        this.id = id;
        this.track = track;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTrack() {
        return track;
    }

    public void setTrack(String track) {
        this.track = track;
    }

    public String getTrackPath() {
        return trackPath;
    }

    public void setTrackPath(String trackPath) {
        this.trackPath = trackPath;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getImageSource() {
        return imageSource;
    }

    public void setImageSource(String imageSource) {
        this.imageSource = imageSource;
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    public void setImageBitmap(Bitmap imageBitmap) {
        this.imageBitmap = imageBitmap;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }
}
