/*
 * Shows a one-screen tutorial with a bulleted list of steps and a clip that plays when the overlay
 * frame over it is tapped. Pressing the button stores firstOpen as false in the "Options"
 * preferences, starts MainActivity and closes this screen. The overlay comes back when the clip
 * completes or the activity pauses. The playback position saved in onPause is restored by seeking
 * in onResume.
 */
package privatia.instadownloader.ui.tutorial;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import app.util.LocaleHelper;

import privatia.instadownloader.R;
import privatia.instadownloader.ui.MainActivity;
import privatia.instadownloader.ui.view.MyVideoView;

public class TutorialActivity extends AppCompatActivity {

    private AppCompatButton btnLetsGo;
    private SharedPreferences preferences;
    private TextView txtSteps;
    /**
     * Starts at 100 because onResume also runs right after onCreate, before any pause has saved a
     * real position, so the first seek goes to 100 ms.
     */
    private int stopPosition = 100;
    private FrameLayout playFrame;
   private MyVideoView mVideoView;



    @Override
    protected void attachBaseContext(Context newBase) {
        // The context from LocaleHelper.getPersistedContext becomes the base before onCreate, so
        // resources loaded later, such as the step strings, are read through it.
        super.attachBaseContext(LocaleHelper.getPersistedContext(newBase));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.d("TutorialActivity", "onCreate: ");
        preferences = getSharedPreferences("Options", MODE_PRIVATE);
        setContentView(R.layout.activity_tutorial);
        btnLetsGo = (AppCompatButton) findViewById(R.id.btnLetsGo);
        btnLetsGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // apply writes in the background, so the click does not wait on storage before
                // switching screens.
                preferences.edit().putBoolean("firstOpen", false).apply();
                startActivity(new Intent(TutorialActivity.this, MainActivity.class));
                // Finishing keeps the tutorial off the back stack, so going back from MainActivity
                // does not return here.
                finish();
            }
        });
        playFrame = findViewById(R.id.frmPlay);
        playFrame.setVisibility(View.VISIBLE);
        playFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mVideoView is assigned later in onCreate, but clicks are only delivered after
                // onCreate returns, so it is set by then.
                mVideoView.start();
                playFrame.setVisibility(View.GONE);
            }
        });
         mVideoView = findViewById(R.id.videoView);
        String uriPath = "android.resource://" + getPackageName() + "/2131755008";
        Uri uri = Uri.parse(uriPath);
        mVideoView.setVideoURI(uri);

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Showing the overlay again lets the user tap to replay.
                playFrame.setVisibility(View.VISIBLE);
            }
        });
        txtSteps = (TextView) findViewById(R.id.txt_steps);

        // Six lines, each prefixed with "● ", with the share-URL line placed between step four and
        // step five.
        String stepsText = "● " + getString(R.string.step_one_desc) +
                "\n" + "● " + getString(R.string.step_two_desc) +
                "\n" + "● " + getString(R.string.step_three_desc) +
                "\n" + "● " + getString(R.string.step_four_desc) +
                "\n" + "● " + getString(R.string.step_share_url_description) +
                "\n" + "● " + getString(R.string.step_five_desc);

        txtSteps.setText(stepsText);
        // Lets the TextView scroll its own text when it is taller than the view.
        txtSteps.setMovementMethod(new ScrollingMovementMethod());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mVideoView.destroyDrawingCache();
        mVideoView.setOnCompletionListener(null);
        mVideoView = null;

    }

    @Override
    protected void onPause() {
       // Position in milliseconds, read before pause() so onResume can seek back to it.
       stopPosition = mVideoView.getCurrentPosition(); //stopPosition is an int
        Log.d("TutorialActivity", "onPause: stopPosition " + stopPosition + " mVideoView.getCurrentPosition "+mVideoView.getCurrentPosition());
        mVideoView.pause();
        // The overlay hides the paused video, so playback only restarts through a tap.
        playFrame.setVisibility(View.VISIBLE);
        super.onPause();

    }

    @Override
    protected void onResume() {
        // seekTo moves the position without starting playback; start happens only from the overlay
        // click.
        mVideoView.seekTo(stopPosition);

        super.onResume();
    }
}
