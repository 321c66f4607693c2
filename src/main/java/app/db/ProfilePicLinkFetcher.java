/*
 * A worker Thread that looks up a user's HD profile picture link. run downloads the public profile
 * page for the username, cuts out the JSON assigned to window._sharedData, reads
 * entry_data.ProfilePage[0].graphql.user.profile_pic_url_hd from it and passes the result to the
 * callback. Any failure along the way reaches the callback as an empty string. The callback runs
 * on this worker thread, not the caller's, and should be set before start().
 */
package app.db;

import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class ProfilePicLinkFetcher extends Thread {

    private String username = "";
    private String profilePicUrl = "";
    /**
     * When this stays null, run still does the work but its result is dropped.
     */
    private ProfilePicCallback listener;

    public interface ProfilePicCallback{
        void onResult(String url);
    }

    public ProfilePicLinkFetcher(String username){
        this.username = username;
    }

    /**
     * Returns the whole body with the lines joined and no newlines between them. openConnection
     * makes no connection yet; the host check runs before getInputStream connects, so a host
     * without a dot fails without network traffic.
     */
    private String downloadPage(String data) throws IOException {
        InputStreamReader is= null;
        BufferedReader br = null;
        String response = "";
        try {
            URL url = new URL(data);
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if(url.getHost() == null || !url.getHost().contains(".")){
                throw new MalformedURLException("Invalid Host");
            }
            is = new InputStreamReader(connection.getInputStream());
            br=new BufferedReader(is);
            String tempstring= "";
            try {
                // A read error partway through is only printed, and the partial text is returned
                // for the parse step to reject or use.
                while((tempstring = br.readLine()) != null){
                    response += tempstring;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.d("ObtainProfilePicLink", "getDataString: response "+response);
        }
        finally {
            if(br != null) {
                br.close();
            }
            if(is != null) {
                is.close();
            }
        }
        return response;
    }

    /**
     * For "…window._sharedData = {"a":1};</script>" this returns "{"a":1};". If there is no
     * closing tag, indexOf gives -1 and substring throws, which run reports as "".
     */
    private String extractSharedData(String downloadedString) throws Exception {
        String requiredString = "<script type=\"text/javascript\">window._sharedData = ";
        int linkStartIndex = downloadedString.indexOf(requiredString);
        if(linkStartIndex == -1) {
            throw new Exception("Unable to retrieve data from data string");
        }
        linkStartIndex += requiredString.length();
        int linkEndIndex = downloadedString.indexOf("</script>", linkStartIndex);
        return downloadedString.substring(linkStartIndex,linkEndIndex);
    }

    /**
     * path() never returns null, and asText on a missing node gives "", so a page without the
     * field yields "" instead of an exception.
     */
    private String extractProfilePicUrl(String json) throws JsonProcessingException {
        if(AppUtils.isEmpty(json)){
            return "";
        }
        ObjectMapper objectMapper = new ObjectMapper();
        JsonNode rootNode = objectMapper.readTree(json);
        return  rootNode.path("entry_data").path("ProfilePage").path(0).path("graphql").path("user").path("profile_pic_url_hd").asText();
    }

    public void setCallback(ProfilePicCallback callback) {
        this.listener = callback;
    }

    @Override
    public void run() {
        try {
            // The username is appended as given, with no encoding.
            String downloadedString = downloadPage("https://www.instagram.com/"+username);
            String sharedData = extractSharedData(downloadedString);
            profilePicUrl = extractProfilePicUrl(sharedData);
            if(listener!=null){
                listener.onResult(profilePicUrl);
            }
        } catch (IOException e) {
            Log.d("ObtainProfilePicLink", "run: error "+e.getMessage());
            if(listener!=null){
                listener.onResult("");
            }
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            if(listener!=null){
                listener.onResult("");
            }
        }

    }
}
