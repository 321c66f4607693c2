package app.util;

import app.model.InstaObject;
import app.model.Media;
import app.model.ProfileObject;

/**
 * The actions that the option sheets and fragments hand to the host activity: on a post, on a
 * profile, on a caption or on a post's first Media.
 */
public interface DownloadListener {
    void onOpenPost(final InstaObject object);

    void showRemoveAdsDialog();

    void onSelect(final InstaObject object);

    void onDelete(final InstaObject object);

    void onMoveToGallery(final InstaObject object);

    void onPlayVideo(final InstaObject object);

    void onOpenProfile(final ProfileObject profileObject);

    void onCopyText(final String text);

    void requestFullscreenAd();

    void onRepost(final String caption, final Media media);

    void onShare(final String caption, final Media media);
}
