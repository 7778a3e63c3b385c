/*
 * Robolectric tests of the audio action popup and bottom sheet. setUp starts a new process,
 * registers media only for first (the one played), seeds the queue with queued and builds a plain
 * activity before installing RecordedHooks. The tests expect play now and play next to insert the
 * chosen items ahead of the queue, add to queue to append them, play now alone to start playback,
 * and go to queue to open the player; each queued item is tracked as an add.
 */
package com.altero.pugpigaudio.ui.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.altero.pugpigaudio.RecordedHooks;
import com.altero.pugpigaudio.domain.AudioItem;
import com.altero.pugpigaudio.io.AudioPlayerCache;
import com.altero.pugpigaudio.service.AudioPlayerService;
import com.altero.pugpigbolt.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AudioActionsTest {
    private final AudioItem queued = new AudioItem("Queued", "Already there", 60, null, "https://audio.example/queued.mp3");
    /**
     * 3900 seconds, shown as "1 hr 5 min", with a web link.
     */
    private final AudioItem first = new AudioItem("First", "Episode 1", 3900, "https://news.example/story/1", "https://audio.example/1.mp3");
    private final AudioItem second = new AudioItem("Second", "Episode 2", 45, null, "https://audio.example/2.mp3");
    private AppCompatActivity activity;
    private RecordedHooks hooks;

    @Before
    public void setUp() throws Exception {
        TestApp.newProcess();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(first.getAudioUrl()), new ShadowMediaPlayer.MediaInfo(3900000, 0));
        // Seeded so each result shows whether items went before or after an existing entry.
        AudioPlayerCache.addToQueue(List.of(queued), false);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        hooks = new RecordedHooks();
    }

    /**
     * A new mutable list for each popup or sheet, so none shares a list with another.
     */
    private ArrayList<AudioItem> both() {
        return new ArrayList<>(List.of(first, second));
    }

    private static List<String> queueTitles() {
        return AudioPlayerCache.getQueue().stream().map(AudioItem::getTitle).collect(Collectors.toList());
    }

    private AudioActionsPopupWindow popup() {
        AudioActionsPopupWindow popup = new AudioActionsPopupWindow(activity, both());
        // Anchored to the decor view so the popup is showing before a button is clicked.
        popup.showAsDropDown(activity.getWindow().getDecorView());
        return popup;
    }

    @Test
    public void popupPlayNowQueuesAtTheFrontAndPlaysTheFirst() {
        AudioActionsPopupWindow popup = popup();
        popup.getPlayNowButton().performClick();
        TestApp.idle();
        assertEquals(List.of("First", "Second", "Queued"), queueTitles());
        assertTrue(AudioPlayerService.isPlaying());
        assertEquals(first.getAudioUrl(), AudioPlayerService.getCurrentItem().getAudioUrl());
        assertEquals(1, hooks.count("trackAudioAddToQueue First"));
        assertEquals(1, hooks.count("trackAudioAddToQueue Second"));
        assertFalse(popup.isShowing());
    }

    @Test
    public void popupPlayNextAddToQueueAndGoToQueue() {
        // Play next inserts [First, Second] ahead of Queued but starts nothing.
        popup().getPlayNextButton().performClick();
        assertEquals(List.of("First", "Second", "Queued"), queueTitles());
        assertFalse(AudioPlayerService.isPlaying());
        popup().getAddToQueueButton().performClick();
        assertEquals(List.of("First", "Second", "Queued", "First", "Second"), queueTitles());
        // 2 because play next and add to queue each record an add for First.
        assertEquals(2, hooks.count("trackAudioAddToQueue First"));
        AudioActionsPopupWindow popup = popup();
        popup.getGoToQueueButton().performClick();
        assertEquals(1, hooks.count("onOpenAudioPlayer"));
        assertFalse(popup.isShowing());
    }

    private AudioActionsBottomSheet sheet(ArrayList<AudioItem> items) {
        AudioActionsBottomSheet sheet = new AudioActionsBottomSheet(items);
        sheet.show(activity.getSupportFragmentManager(), "actions");
        TestApp.idle();
        return sheet;
    }

    @Test
    public void bottomSheetActionsActOnEveryItem() {
        AudioActionsBottomSheet sheet = sheet(both());
        // With two items the header, link and share buttons are hidden.
        assertEquals(View.GONE, sheet.getHeaderContainer().getVisibility());
        assertEquals(View.GONE, sheet.getUrlButton().getVisibility());
        assertEquals(View.GONE, sheet.getShareButton().getVisibility());
        sheet.getPlayNextButton().performClick();
        TestApp.idle();
        assertFalse(sheet.isAdded());
        assertFalse(AudioPlayerService.isPlaying());

        sheet(both()).getAddToQueueButton().performClick();
        sheet(both()).getPlayNowButton().performClick();
        TestApp.idle();
        // Queue trace: [Queued] → play next → [F, S, Queued] → add to queue → [F, S, Queued, F, S]
        // → play now → [F, S, F, S, Queued, F, S]; Second is added three times.
        assertEquals(List.of("First", "Second", "First", "Second", "Queued", "First", "Second"), queueTitles());
        assertTrue(AudioPlayerService.isPlaying());
        assertEquals(3, hooks.count("trackAudioAddToQueue Second"));
        sheet(both()).getGoToQueueButton().performClick();
        assertEquals(1, hooks.count("onOpenAudioPlayer"));
    }

    @Test
    public void bottomSheetForOneItemShowsItsHeaderUrlAndShare() {
        AudioActionsBottomSheet sheet = sheet(new ArrayList<>(List.of(first)));
        assertEquals(View.VISIBLE, sheet.getHeaderContainer().getVisibility());
        assertEquals("First", sheet.getHeaderTitle().getText().toString());
        assertEquals("Episode 1", sheet.getHeaderSubtitle().getText().toString());
        assertEquals("1 hr 5 min", sheet.getHeaderDuration().getText().toString());
        assertEquals(View.VISIBLE, sheet.getShareButton().getVisibility());
        sheet.getShareButton().performClick();
        // Sharing starts a chooser whose EXTRA_INTENT holds the send intent with the story link in
        // its text.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://news.example/story/1"));

        sheet = sheet(new ArrayList<>(List.of(first)));
        sheet.getUrlButton().performClick();
        assertEquals(1, hooks.count("handleUrl https://news.example/story/1"));

        // A link that isn't http(s) still gets the link button but no share button; 30 seconds
        // shows as "30 sec".
        AudioItem app = new AudioItem("App link", "", 30, "bolt://story/2", "https://audio.example/3.mp3");
        sheet = sheet(new ArrayList<>(List.of(app)));
        assertEquals(View.VISIBLE, sheet.getUrlButton().getVisibility());
        assertEquals(View.GONE, sheet.getShareButton().getVisibility());
        assertEquals("30 sec", sheet.getHeaderDuration().getText().toString());
    }

    @Test
    public void bottomSheetComesBackAfterRotation() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        new AudioActionsBottomSheet(new ArrayList<>(List.of(first))).show(controller.get().getSupportFragmentManager(), "actions");
        TestApp.idle();
        // After recreate the sheet is found again by its tag with its item, and adding it appends
        // after Queued.
        controller.recreate();
        TestApp.idle();
        AudioActionsBottomSheet sheet = (AudioActionsBottomSheet) controller.get().getSupportFragmentManager().findFragmentByTag("actions");
        assertEquals("First", sheet.getHeaderTitle().getText().toString());
        sheet.getAddToQueueButton().performClick();
        assertEquals(List.of("Queued", "First"), queueTitles());
    }
}
