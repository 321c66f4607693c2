/*
 * Callbacks a media download reports to: per-item progress, the finished object, or an error.
 */
package app.download;

import app.model.InstaObject;

public interface DownloadListener
{
    void onProgress(int progress, boolean isMultiple, boolean isVideo, int currentItemIndex, int totalMediaListSize);

    void onComplete(InstaObject instaObject);

    void onError(String error);
}
