/*
 * Exercises Log, the app's file-backed logger: level filtering, the start marker, rotation into a
 * ".1" file, the export file and its content URI, a persisted user level, and the handling of bad
 * format strings. Lines reach the file asynchronously, so each test polls getAsString through
 * waitForText before asserting. Each test uses its own log name, so their files do not collide.
 */
package com.altero.pugpigbolt.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.altero.pugpigbolt.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LogTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Polls every 10 ms for up to 200 tries (about 2 s) and returns whatever it read last even if
     * the text never appeared, so a failing assertion shows the real content; null content keeps
     * the loop going.
     */
    private static String waitForText(Log log, String text) throws InterruptedException {
        String content = "";
        for (int i = 0; i < 200 && (content == null || !content.contains(text)); i++) {
            Thread.sleep(10);
            content = log.getAsString();
        }
        return content;
    }

    @Test
    public void linesAtTheUserLevelReachTheFileWithTheirLetter() throws Exception {
        Log log = new Log(app, "test", 100000, true);
        // With the default DEBUG user level, a verbose line is kept out of the file but still goes
        // to the platform log, where ShadowLog captures it.
        assertEquals(Log.LogLevel.DEBUG, log.getUserLogLevel());
        log.v("verbose %s", "line");
        log.d("debug %s", "line");
        log.i("info %d", 42);
        log.w("warn line");
        // Waits on the warning, the last line written, before checking the earlier ones.
        String content = waitForText(log, "(w) warn line");
        assertTrue(content.contains("=== Log started (created)"));
        assertTrue(content.contains("(d) debug line"));
        assertTrue(content.contains("(i) info 42"));
        assertFalse(content.contains("verbose line"));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.endsWith("verbose line")));
    }

    @Test
    public void fileRotatesAndExportHoldsPreambleOldThenCurrent() throws Exception {
        // A limit of 300 is small enough that eight warnings overflow it, which moves the file to
        // small.log.1 and starts a new one marked "(rotated)".
        Log log = new Log(app, "small", 300, false);
        for (int i = 0; i < 8; i++) log.w("first generation line %d", i);
        waitForText(log, "first generation line 7");
        log.w("after rotation");
        waitForText(log, "after rotation");
        File rotated = new File(app.getFilesDir(), "small.log.1");
        assertTrue(rotated.exists());
        assertTrue(log.getAsString().contains("(rotated)"));

        // The export is a preamble that starts with "Bolt: " and holds Auth and OS lines, followed
        // by the rotated file and then the current one, so it reads from oldest to newest.
        String export = new String(Files.readAllBytes(log.getExportFile().toPath()), StandardCharsets.UTF_8);
        String old = new String(Files.readAllBytes(rotated.toPath()), StandardCharsets.UTF_8);
        assertTrue(export.startsWith("Bolt: "));
        assertTrue(export.contains("\nAuth: GooglePlay (subscription inactive)\nOS: "));
        assertTrue(export.endsWith(old + log.getAsString()));

        // The export is offered as a content URI under the app's FileProvider authority.
        Uri uri = log.getExportUri();
        assertEquals("content", uri.getScheme());
        assertEquals("com.altero.pugpigbolt.fileprovider", uri.getAuthority());
    }

    @Test
    public void userLevelPersistsAcrossANewLog() throws Exception {
        Log log = new Log(app, "level", 100000, false);
        log.setUserLogLevel(Log.LogLevel.WARN);
        log.i("dropped info");
        log.w("kept warning");
        String content = waitForText(log, "kept warning");
        assertFalse(content.contains("dropped info"));
        // A second log under another name reads back WARN, so the user level is not stored per log
        // file name.
        assertEquals(Log.LogLevel.WARN, new Log(app, "level2", 100000, false).getUserLogLevel());
    }

    @Test
    public void malformedFormatIsReportedAndTheRawTextKept() throws Exception {
        TestApp.idle();
        Log log = new Log(app, "format", 100000, false);
        // "%d" given a String makes formatting fail; the raw format text is written as it stands,
        // with "%%" left unchanged, and the failure is reported as a non-fatal exception whose
        // message starts with "Malformed log format string".
        log.w("100%% sure %d", "not a number");
        assertTrue(waitForText(log, "(w) 100%% sure %d").contains("(w) 100%% sure %d"));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> "Non-fatal exception".equals(l.msg)
                && l.throwable.getMessage().startsWith("Malformed log format string")));
    }
}
