/*
 * Fetches a post page over the network in its constructor, cuts out the JSON assigned to
 * window._sharedData in one of its scripts, and turns the post node into an InstaObject holding
 * the post URL, media URLs and dimensions, caption and owner details. Jackson's path() yields a
 * missing node rather than null, so absent fields read as empty text, 0 or false. When the post
 * node is present the result is built and kept for getResult; a page with only a profile node
 * throws FetchException, and any other page throws a plain Exception.
 */
package app.db;

import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.model.Dimensions;
import app.model.InstaObject;
import app.model.Media;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class InstaDataGenerator {

    private static final String TAG = "InstaDataGenerator";
    /**
     * Assigned only in the constructor, on the path that finds the post node.
     */
    private InstaObject result;

    public InstaDataGenerator(String dataUrl) throws Exception {
        Log.d(TAG, "Data URL "+dataUrl);

        // A blocking network call; Jsoup's IOException on failure propagates out of the
        // constructor.
        Document doc = Jsoup.connect(dataUrl).get();

        // The script is searched in the document as Jsoup serialises it again, not in the raw
        // response text.
        String mDataString = doc.toString();
        Log.d(TAG, "InstaDataGenerator: mDataString "+mDataString);
        String jsonString = extractSharedData(mDataString);

        ObjectMapper objectMapper = new ObjectMapper();

        JsonNode rootNode = objectMapper.readTree(jsonString);
        JsonNode privateProfileDataNode=rootNode.path("entry_data").path("ProfilePage");
        Log.d(TAG, "InstaDataGenerator: privateProfileDataNode "+privateProfileDataNode.isMissingNode());

        // path(0) takes the first PostPage entry; a missing level at any step gives a missing node
        // instead of an exception.
        JsonNode jsonDataNode = rootNode.path("entry_data").path("PostPage").path(0).path("graphql").path("shortcode_media");
        Log.d(TAG, "InstaDataGenerator: jsonDataNode "+jsonDataNode.isMissingNode());

        // The post node is checked first, so a page that has both nodes is still parsed as a post.
        if (!jsonDataNode.isMissingNode()){

            ProfileRequestBuilder requestBuilder=ProfileRequestBuilder.create();
            requestBuilder.setDataUrl(dataUrl);
            requestBuilder.setMediaList(parseMediaList(jsonDataNode));
            requestBuilder.setCaption(getCaption(jsonDataNode));
            requestBuilder.setUsername(getUsername(jsonDataNode));
            requestBuilder.setFullName(getFullName(jsonDataNode));
            requestBuilder.setProfilePicUrl(getProfilePicUrl(jsonDataNode));

            result = requestBuilder.build();


        }else if (!privateProfileDataNode.isMissingNode()){
            Log.d(TAG, "InstaDataGenerator: jsonDataNode is null");
            throw new FetchException("This image/video is from private account. Please try to download from public accounts only.(Instagram not allow to access image/video from private accounts.)");

        }else{

            throw new Exception("Unknown Exception");

        }

    }

    private String getCaption(JsonNode node) {
        // get("text") returns null when the field is absent, unlike path(), hence the null check;
        // a missing caption gives "".
        JsonNode jsonNodeCaption = node.path("edge_media_to_caption").path("edges").path(0).path("node").get("text");
        Log.d(TAG, "getCaption: json node caption "+jsonNodeCaption);
        if (jsonNodeCaption != null && !jsonNodeCaption.isNull())
            return jsonNodeCaption.asText();
        else
            return "";
    }

    private String extractSharedData(String content) throws Exception {
        final String startToken = "<script type=\"text/javascript\">window._sharedData = ";
        // The JSON starts right after the token and runs to the next "</script>"; if no closing
        // tag follows, indexOf returns -1 and substring throws.
        int start = content.indexOf(startToken);
        if (start != -1) {
            start += startToken.length();
        } else {
            throw new Exception("Unable to retrieve data from data string");
        }
        int end = content.indexOf("</script>", start);
        return content.substring(start, end);
    }

    private String getFullName(JsonNode node) {

        JsonNode jsonNodeProfile = node.path("owner");
        Log.d(TAG, "getFullName: jsonNodeProfile "+jsonNodeProfile);

        // path() never returns null, so a missing owner still passes this check and asText() on
        // the missing full_name gives "".
        if (jsonNodeProfile!= null && !jsonNodeProfile.isNull()){
            Log.d(TAG, "getFullName: full name "+jsonNodeProfile.path("full_name").asText());
            return jsonNodeProfile.path("full_name").asText();
        }


        return "";
    }

    private Media parseSingleMedia(JsonNode node) {
        Media media = new Media();

        JsonNode jsonNodeDimensions = node.path("dimensions");
        Log.d(TAG, "getMedia: "+jsonNodeDimensions);

        // Only an explicit JSON null skips Dimensions; a missing node passes and gives 0 by 0,
        // since asInt() of a missing node is 0.
        if (jsonNodeDimensions != null && !jsonNodeDimensions.isNull())
            media.setDimensions(new Dimensions(jsonNodeDimensions.path("height").asInt(), jsonNodeDimensions.path("width").asInt()));

        JsonNode jsonNodeIsVideo = node.path("is_video");
        Log.d(TAG, "getMedia: jsonNodeIsVideo "+jsonNodeIsVideo);
        media.setVideo(jsonNodeIsVideo != null && !jsonNodeIsVideo.isNull() ? jsonNodeIsVideo.asBoolean() : false);


        // A video takes video_url, anything else display_url; the URL stays unset when that field
        // is JSON null.
        if (media.isVideo()) {
            JsonNode jsonNodeVideoUrl = node.path("video_url");
            Log.d(TAG, "getMedia: jsonNodeVideoUrl "+jsonNodeVideoUrl);
            if (jsonNodeVideoUrl != null && !jsonNodeVideoUrl.isNull())
                media.setMediaUrl(jsonNodeVideoUrl.asText());
        } else {
            JsonNode jsonNodeDisplayUrl = node.path("display_url");
            Log.d(TAG, "getMedia: jsonNodeDisplayUrl "+jsonNodeDisplayUrl);
            if (jsonNodeDisplayUrl != null && !jsonNodeDisplayUrl.isNull())
                media.setMediaUrl(jsonNodeDisplayUrl.asText());
        }


        Log.d(TAG, "InstaDataGenerator: media "+media);

        return media;
    }


    private List<Media> parseMediaList(JsonNode node) {
        List<Media> list = new ArrayList();

        JsonNode jsonNodeAlbum = node.path("edge_sidecar_to_children").path("edges");
        Log.d(TAG, "InstaDataGenerator: album node "+jsonNodeAlbum.toString());

        // an album post lists its items as children, otherwise the post is a single media
        if (jsonNodeAlbum!=null && !jsonNodeAlbum.isNull() && !jsonNodeAlbum.isMissingNode()){
            Log.d(TAG, "getMedialAlbum: if (jsonNodeAlbum!=null && !jsonNodeAlbum.isNull())");
            for (Iterator<JsonNode> item = jsonNodeAlbum.elements(); item.hasNext(); ) {

                // Each child's data sits under "node"; children parsed here follow the same rules
                // as parseSingleMedia.
                JsonNode itemNode = item.next().path("node");

                if (itemNode != null && !itemNode.isNull()) {

                    Media media = new Media();

                    JsonNode jsonNodeDimensions = itemNode.path("dimensions");
                    if (jsonNodeDimensions != null && !jsonNodeDimensions.isNull())
                        media.setDimensions(new Dimensions(jsonNodeDimensions.path("height").asInt(), jsonNodeDimensions.path("width").asInt()));

                    JsonNode jsonNodeIsVideo = itemNode.path("is_video");
                    media.setVideo(jsonNodeIsVideo != null && !jsonNodeIsVideo.isNull() ? jsonNodeIsVideo.asBoolean() : false);

                    if (media.isVideo()) {
                        JsonNode jsonNodeVideoUrl = itemNode.path("video_url");
                        if (jsonNodeVideoUrl != null && !jsonNodeVideoUrl.isNull())
                            media.setMediaUrl(jsonNodeVideoUrl.asText());
                    } else {
                        JsonNode jsonNodeDisplayUrl = itemNode.path("display_url");
                        if (jsonNodeDisplayUrl != null && !jsonNodeDisplayUrl.isNull())
                            media.setMediaUrl(jsonNodeDisplayUrl.asText());
                    }
                    list.add(media);
                }

            }
        }else{
            list.add(parseSingleMedia(node));
        }


        return list;
    }

    private String getProfilePicUrl(JsonNode node) {
        String profilePicUrl = "";

        JsonNode jsonNodeProfile = node.path("owner");
        Log.d(TAG, "getProfilePicUrl: jsonNodeProfile "+jsonNodeProfile);
        if (jsonNodeProfile != null && !jsonNodeProfile.isNull())
            profilePicUrl = jsonNodeProfile.path("profile_pic_url").asText();

        return profilePicUrl;
    }

    private String getUsername(JsonNode node) {
        String username = "";

        JsonNode jsonNodeProfile = node.path("owner");
        Log.d(TAG, "getUsername: jsonNodeProfile "+jsonNodeProfile);
        if (jsonNodeProfile != null && !jsonNodeProfile.isNull())
            username = jsonNodeProfile.path("username").asText();

        return username;
    }


    /**
     * Returns the object built in the constructor; there is no other setter.
     */
    public InstaObject getResult() {
        return result;
    }
}
