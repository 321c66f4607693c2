/*
 * Configures a FileDownloader to save a profile picture under the app's private data folder,
 * deleting any non-empty file already holding that name so the download starts fresh.
 */
package app.download;

import android.content.Context;

import privatia.instadownloader.R;

import java.io.File;

public class ProfilePictureDownloader extends FileDownloader
{
    public ProfilePictureDownloader(Context context, String url, String fileName, DownloadCallback callback)
    {
        super(context, url, fileName, callback);
        outputDir = new File(context.getFilesDir(), context.getString(R.string.internal_data_dir));
        // Created on first use; mkdir makes only this one level.
        if (!outputDir.exists())
            outputDir.mkdir();
        outputFile = new File(outputDir, fileName);
        // replace an earlier profile picture with the same name
        if (outputFile.exists() && outputFile.length() > 0)
        {
            outputFile.delete();
            outputFile = new File(outputDir, fileName);
        }
    }

}
