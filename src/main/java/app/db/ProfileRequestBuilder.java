/*
 * Collects post details into one InstaObject and checks them before handing it out. build requires
 * a non-empty data URL and username, plus a non-empty media URL on every media item added, and
 * throws ValidationException at the first gap. The builder returns its own object, so setter calls
 * made after build change the object already returned.
 */
package app.db;

import android.text.TextUtils;

import app.model.InstaObject;
import app.model.Media;

import java.util.List;

/**
 * Fills one InstaObject through chained setters. Each setter stores into the field it is named
 * for: setDataUrl fills InstaDataUrl and setUsername fills username, and build() requires both.
 */
public class ProfileRequestBuilder {
    private InstaObject data;

    public ProfileRequestBuilder(){
        data = new InstaObject();
    }

    public static ProfileRequestBuilder create(){
        return new ProfileRequestBuilder();
    }

    private void validate() throws ValidationException {
        if(TextUtils.isEmpty(data.getInstaDataUrl())){
            throw new ValidationException("Instagram Data Url is null");
        }
        if(TextUtils.isEmpty(data.getUsername())){
            throw new ValidationException("Unable to retrieve Username");
        }
        // An empty media list passes this check.
        for(Media media:data.getMediaList()){
            validateMediaUrl(media);
        }
    }

    private void validateMediaUrl(Media media) throws ValidationException {
        if(TextUtils.isEmpty(media.getMediaUrl())){
            throw new ValidationException("Media URL null");
        }
    }

    public ProfileRequestBuilder  setFullName(String fullName){
        this.data.setFullName(fullName);
        return this;
    }

    public ProfileRequestBuilder setUsername(String username){
        this.data.setUsername(username);
        return this;
    }

    public ProfileRequestBuilder setProfilePicUrl(String profilePicUrl) {
        this.data.setProfilePicUrl(profilePicUrl);
        return this;
    }

    public ProfileRequestBuilder setDataUrl(String url){
        this.data.setInstaDataUrl(url);
        return this;
    }

    /**
     * The caption is stored as the object's text.
     */
    public ProfileRequestBuilder setCaption(String caption){
        this.data.setText(caption);
        return this;
    }

    public ProfileRequestBuilder setMediaList(List<Media> mediaList){
        this.data.addMediaList(mediaList);
        return this;
    }

    public InstaObject build() throws ValidationException {
        this.validate();
        return this.data;
    }
}
