package app.util;

import app.model.InstaObject;
import app.model.Media;
import app.model.ProfileObject;

/**
 * Callbacks for one InstaObject's download lifecycle, plus profile events, free-text messages and
 * errors tied to a single Media.
 */
public interface DownloadListener {
    void onStart(final InstaObject object);

    void showRemoveAdsDialog();

    void onCancel(final InstaObject object);

    void onComplete(final InstaObject object);

    void onPause2(final InstaObject object);

    void onRetry(final InstaObject object);

    void onEvent(final ProfileObject profileObject);

    void onMessage(final String message);

    void clearListeners();

    void onItemError(final String err, final Media media);

    void onItemMessage(final String msg, final Media media);
}
