/*
 * Serializable description of one media item: its record id, size, remote URL, local saved path
 * and whether it is a video. Fields start unset (the id at -1, the rest null or false) and are
 * filled through setters, and getMediaSavedFile turns the stored path into a File.
 */
package app.model;

import android.util.Log;

import app.util.AppUtils;

import java.io.File;
import java.io.Serializable;

public class Media implements Serializable {

    /**
     * Stays -1 until setMedRecId is called.
     */
    private long medRecId = -1;
    private Dimensions dimensions;
    private String mediaUrl;
    private String mediaSavedPath;
    private boolean video;

    public Dimensions getDimensions() {
        return dimensions;
    }

    public void setMedRecId(long medRecID) {
        this.medRecId = medRecID;
    }

    public void setDimensions(Dimensions dimensions) {
        this.dimensions = dimensions;
    }

    public void setMediaSavedPath(String mediaSavedPath) {
        this.mediaSavedPath = mediaSavedPath;
    }

    public void setVideo(boolean is_video) {
        this.video = is_video;
    }

    public long getMedRecId() {
        return medRecId;
    }

    public void setMediaUrl(String display_url) {
        // Writes every URL it is given to the debug log under the tag "Media" before storing it.
        Log.d("Media", "setMediaUrl: " + display_url);
        this.mediaUrl = display_url;
    }

    /**
     * Gives null when the saved path is empty, so callers must check before use; a non-empty path
     * yields a File object whether or not that file exists on disk.
     */
    public File getMediaSavedFile() {
        if (!AppUtils.isEmpty(mediaSavedPath)) {
            return new File(mediaSavedPath);
        } else {
            return null;
        }
    }

    public String getMediaSavedPath() {
        return mediaSavedPath;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public boolean isVideo() {
        return video;
    }

    @Override
    public String toString() {
        return "Media{" +
                "medRecID=" + medRecId +
                ", dimensions=" + dimensions +
                ", mediaUrl='" + mediaUrl + '\'' +
                ", mediaSavedPath='" + mediaSavedPath + '\'' +
                ", is_video=" + video +
                '}';
    }
}
