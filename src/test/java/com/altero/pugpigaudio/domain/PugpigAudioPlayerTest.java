/*
 * Robolectric tests of the audio player's setup and mini player. Tracks added through
 * AudioPlayerService are expected back in AudioPlayerCache after setUp. The mini player is placed
 * in the activity's content view and driven by clicks on its play/pause button, while
 * RecordedHooks counts the UI and analytics calls each step makes.
 */
package com.altero.pugpigaudio.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.altero.pugpigaudio.RecordedHooks;
import com.altero.pugpigaudio.io.AudioPlayerCache;
import com.altero.pugpigaudio.service.AudioPlayerService;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.TestApp;
import com.altero.pugpigbolt.ui.TabContainerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PugpigAudioPlayerTest {
    /**
     * Duration 300 seconds.
     */
    private final AudioItem track = new AudioItem("Morning briefing", "Today", 300, null, "https://audio.example/brief.mp3");

    @Before
    public void setUp() throws Exception {
        TestApp.newProcess();
    }

    @Test
    public void setUpRestoresTheSavedQueue() {
        // The queue is filled through the service before setUp, which must then restore it into
        // the cache.
        AudioPlayerService.addTracks(RuntimeEnvironment.getApplication(), new ArrayList<>(List.of(track)), false, false);
        PugpigAudioPlayer.setUp(RuntimeEnvironment::getApplication, "app", PugpigAudioPlayer.getServiceNotificationDelegate());
        assertTrue(AudioPlayerCache.hasAudio());
        assertEquals("Morning briefing", AudioPlayerCache.getQueue().get(0).getTitle());
    }

    @Test
    public void miniPlayerShowsTheTrackAndPlaysPausesAndResumes() {
        AudioItem next = new AudioItem("Evening briefing", "Today", 300, null, "https://audio.example/evening.mp3");
        // Registers 300000 ms of media for the first track's URL so the shadow media player can
        // prepare and play it; the length matches the track's 300 seconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getAudioUrl()), new ShadowMediaPlayer.MediaInfo(300000, 0));
        // Installed before the mini player is built, so its creation call is recorded.
        RecordedHooks hooks = new RecordedHooks();
        AudioPlayerService.addTracks(RuntimeEnvironment.getApplication(), new ArrayList<>(List.of(track, next)), false, false);
        TabContainerActivity activity = TestApp.start(TabContainerActivity.class, null).get();
        PugpigAudioPlayer.populateViewWithMiniPlayer(R.id.content, activity.getSupportFragmentManager());
        TestApp.idle();

        View mini = activity.findViewById(R.id.content);
        TextView button = mini.findViewById(R.id.mini_play_pause);
        assertEquals(1, hooks.count("onMiniAudioPlayerCreated"));
        assertEquals("Morning briefing", ((TextView) mini.findViewById(R.id.mini_title)).getText().toString());
        assertEquals("Play", button.getText().toString());
        // Each click toggles playback: Play → click → playing, "Pause" → click → paused, "Play" →
        // click → playing, "Pause".
        for (String label : new String[] {"Pause", "Play", "Pause"}) {
            button.performClick();
            TestApp.idle();
            assertEquals(label.equals("Pause"), AudioPlayerService.isPlaying());
            assertEquals(label, button.getText().toString());
        }
        // Over the three clicks the first play, the pause and the resume are each tracked once,
        // all for the first track.
        assertEquals(1, hooks.count("trackAudioStartedPlaying Morning briefing"));
        assertEquals(1, hooks.count("trackAudioPause Morning briefing"));
        assertEquals(1, hooks.count("trackAudioPlay Morning briefing"));
    }
}
