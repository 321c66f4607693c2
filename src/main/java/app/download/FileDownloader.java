package app.download;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL into outputFile. The subclasses set outputDir and outputFile in their
 * constructors, after super() returns. start() does the whole download on the calling thread and
 * reports to the callback before it returns.
 */
public class FileDownloader
{
    private static final String TAG = "FileDownloader";

    private String url;
    private DownloadCallback callback;
    protected File outputDir;
    protected File outputFile;

    public interface DownloadCallback
    {
        void onProgress(int percent);

        void onComplete(String path);

        void onError(String message);
    }

    public FileDownloader(Context context, String url, String fileName, DownloadCallback callback)
    {
        this.url = url;
        this.callback = callback;
    }

    /**
     * Blocks until the file is written (onComplete with its absolute path) or the download failed
     * (onError; a partly written file is deleted).
     */
    public void start()
    {
        HttpURLConnection connection = null;
        InputStream input = null;
        OutputStream output = null;
        String error = null;
        try
        {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.connect();
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK)
            {
                throw new IOException("Server returned HTTP " + responseCode + " " + connection.getResponseMessage());
            }
            // -1 when the server sends no length; progress is then not reported while reading
            long total = connection.getContentLengthLong();
            input = connection.getInputStream();
            output = new FileOutputStream(outputFile);
            byte[] buffer = new byte[8192];
            long downloaded = 0;
            int lastPercent = -1;
            int count;
            while ((count = input.read(buffer)) != -1)
            {
                output.write(buffer, 0, count);
                downloaded += count;
                if (total > 0)
                {
                    int percent = (int) (downloaded * 100 / total);
                    if (percent != lastPercent)
                    {
                        lastPercent = percent;
                        callback.onProgress(percent);
                    }
                }
            }
            output.close();
            output = null;
        }
        catch (Exception e)
        {
            Log.d(TAG, "start: download failed " + url, e);
            closeQuietly(output);
            output = null;
            if (outputFile != null && outputFile.exists())
                outputFile.delete();
            error = e.getMessage() != null ? e.getMessage() : e.toString();
        }
        finally
        {
            closeQuietly(output);
            closeQuietly(input);
            if (connection != null)
                connection.disconnect();
        }
        if (error != null)
            callback.onError(error);
        else
            callback.onComplete(outputFile.getAbsolutePath());
    }

    private static void closeQuietly(java.io.Closeable closeable)
    {
        if (closeable == null)
            return;
        try
        {
            closeable.close();
        }
        catch (IOException ignored)
        {
        }
    }
}
