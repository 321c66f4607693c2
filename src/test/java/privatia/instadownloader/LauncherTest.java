package privatia.instadownloader;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import privatia.instadownloader.ui.SelectLanguageActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void firstRunLauncherShowsTheLanguageList() throws Exception {
        Activity shown = AppHost.launch();

        assertTrue(shown instanceof SelectLanguageActivity);
        RecyclerView list = shown.findViewById(R.id.selection_list);
        assertEquals(37, list.getAdapter().getItemCount());
    }
}
