package com.altero.pugpigaudio.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.altero.pugpigaudio.RecordedHooks;
import com.altero.pugpigaudio.io.AudioPlayerCache;
import com.altero.pugpigaudio.service.AudioPlayerService;
import com.altero.pugpigaudio.ui.fragment.MiniAudioPlayerFragment;
import com.altero.pugpigbolt.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PugpigAudioPlayerTest {
    private final AudioItem track = new AudioItem("Morning briefing", "Today", 300, null, "https://audio.example/brief.mp3");

    @Before
    public void setUp() throws Exception {
        TestApp.newProcess();
    }

    @Test
    public void setUpRestoresTheSavedQueue() {
        AudioPlayerService.addTracks(RuntimeEnvironment.getApplication(), new ArrayList<>(List.of(track)), false, false);
        PugpigAudioPlayer.setUp(RuntimeEnvironment::getApplication, "app", PugpigAudioPlayer.getServiceNotificationDelegate());
        assertTrue(AudioPlayerCache.hasAudio());
        assertEquals("Morning briefing", AudioPlayerCache.getQueue().get(0).getTitle());
        assertEquals("Bolt News", PugpigAudioPlayer.getApplicationName());
        assertEquals("Audio player", PugpigAudioPlayer.getServiceNotificationDelegate().getAudioPlayerChannelName());
    }

    @Test
    public void miniPlayerShowsTheTrackAndPausesAndResumes() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getAudioUrl()), new ShadowMediaPlayer.MediaInfo(300000, 0));
        RecordedHooks hooks = new RecordedHooks();
        AudioPlayerService.addTracks(RuntimeEnvironment.getApplication(), new ArrayList<>(List.of(track)), true, true);
        TestApp.idle();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(4242);
        activity.setContentView(container);
        PugpigAudioPlayer.populateViewWithMiniPlayer(4242, activity.getSupportFragmentManager());
        TestApp.idle();

        MiniAudioPlayerFragment mini = (MiniAudioPlayerFragment) activity.getSupportFragmentManager().findFragmentById(4242);
        assertEquals(1, hooks.count("onMiniAudioPlayerCreated"));
        assertEquals("Morning briefing", mini.getTitleView().getText().toString());
        assertEquals("Pause", mini.getPlayPauseButton().getText().toString());
        mini.getPlayPauseButton().performClick();
        assertFalse(AudioPlayerService.isPlaying());
        assertEquals("Play", mini.getPlayPauseButton().getText().toString());
        mini.getPlayPauseButton().performClick();
        assertTrue(AudioPlayerService.isPlaying());
        assertEquals(1, hooks.count("trackAudioPause Morning briefing"));
    }
}
