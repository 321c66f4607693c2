/*
 * Configures a FileDownloader to write a video into a named folder under the app's private files
 * directory.
 */
package app.download;

import android.content.Context;

import privatia.instadownloader.R;

import java.io.File;

public class VideoDownloader extends FileDownloader
{
    public VideoDownloader(Context context, String url, String fileName, DownloadCallback callback)
    {
        super(context, url, fileName, callback);
        outputDir = new File(context.getFilesDir(), context.getString(R.string.internal_data_dir));
        if (!outputDir.exists())
            outputDir.mkdir();
        outputFile = new File(outputDir, fileName);
    }

}
