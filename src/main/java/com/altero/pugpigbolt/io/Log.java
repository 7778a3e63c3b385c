/*
 * Buffers log lines in memory and writes them to a private file from one background thread,
 * rotating the file when it grows past a size limit. Callers use v, d, i and w, which go through
 * log(): it formats the message, may echo it to logcat, and queues it only if its level passes the
 * user threshold. The "Logger" thread takes queued lines and passes them to writeToFile, which
 * opens or rotates the file when the initialised flag is false. For export, writeShareFile builds
 * a separate text file from a device and app preamble, the rotated log and then the current log.
 * The user threshold is persisted in UserDefaults and read back in the constructor.
 */
package com.altero.pugpigbolt.io;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.altero.pugpig.util.UserDefaults;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.android.AppUtils;
import com.altero.pugpigbolt.net.analytics.AnalyticsDispatcher;
import com.altero.pugpigbolt.ui.webview.WebViewHelper;
import com.altero.pugpigbolt.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class Log {
    /**
     * Pairs a display name with the matching android.util.Log priority, so numeric order runs
     * VERBOSE < DEBUG < INFO < WARN.
     */
    public enum LogLevel {
        VERBOSE("Verbose", android.util.Log.VERBOSE),
        DEBUG("Debug", android.util.Log.DEBUG),
        INFO("Info", android.util.Log.INFO),
        WARN("Warning", android.util.Log.WARN);
        LogLevel(String shortName, int value) {
            this.name = shortName;
            this.value = value;
        }

        private final String name;
        private final int value;

        public String toString() { return name; }
        /**
         * True when this level's priority is at or below the other's, so VERBOSE.atLeast(WARN) is
         * true and WARN.atLeast(VERBOSE) is false.
         */
        public boolean atLeast(LogLevel otherLevel) { return value <= otherLevel.value; }
        public String toShortString() {
            switch (value) {
                case android.util.Log.VERBOSE: return "v";
                case android.util.Log.DEBUG: return "d";
                case android.util.Log.INFO: return "i";
                case android.util.Log.WARN: return "w";
            }
            return "?";
        }
        /**
         * Turns a stored priority back into a level; any value outside the four handled ones, such
         * as android.util.Log.ERROR, gives DEBUG.
         */
        public static LogLevel fromValue(int value) {
            switch (value) {
                case android.util.Log.VERBOSE: return VERBOSE;
                case android.util.Log.DEBUG: return DEBUG;
                case android.util.Log.INFO: return INFO;
                case android.util.Log.WARN: return WARN;
            }
            return DEBUG;
        }
    }

    private static final String USER_DEFAULT_LOG_LEVEL = "com.altero.pugpigbolt.io.Log.LogLevel";

    private final Context context;
    private final String logName;
    private final int maxLogLength;
    private final boolean echoToSysLogs;
    /**
     * Hands lines from any calling thread to the single writer thread; a line is reported lost
     * only if offer() is refused.
     */
    private final BlockingQueue<String> messages = new LinkedBlockingQueue<>();
    private FileOutputStream logFileStream = null;
    /**
     * While false, the next writeToFile call prepares the share path, rotates if needed and opens
     * the stream; it is reset to false once the file passes maxLogLength.
     */
    private boolean initialised = false;
    private String shareFile = null;
    private LogLevel userLogLevel;

    public Log(final Context context, final String name, int maxLogLength, final boolean echoToSysLogs) {
        if (name.isEmpty()) throw new IllegalArgumentException("Log file name cannot be empty");
        this.logName = name;
        this.context = context;
        this.maxLogLength = maxLogLength;
        this.echoToSysLogs = echoToSysLogs;
        // With no stored level, the default is VERBOSE in debug mode and DEBUG otherwise.
        this.userLogLevel = LogLevel.fromValue(UserDefaults.settings.getInt(USER_DEFAULT_LOG_LEVEL, AppUtils.isDebugMode() ? android.util.Log.VERBOSE : android.util.Log.DEBUG));

        // These lines are queued before the writer thread exists and are written once it starts
        // taking from the queue.
        i("starting %s %s", context.getString(R.string.app_name), AnalyticsDispatcher.getAppVersion(context));
        w("User log level: %s", userLogLevel.name);

        // Only this thread calls writeToFile, so the stream, the initialised flag and the date
        // formatter are used from one thread.
        new Thread("Logger") {
            @Override
            public void run() {
                //noinspection InfiniteLoopStatement
                for (;;) try {
                    // take() blocks until a line is queued.
                    writeToFile(messages.take());
                } catch (final InterruptedException e) {
                    // An interrupt ends the loop after one final line is written.
                    writeToFile("Logger thread interrupted!");
                    break;
                }
            }
        }.start();
    }

    private String logFileName() {
        return logName + ".log";
    }

    private void log(boolean isConsoleLog, LogLevel level, String msg, Object ... args) {
        // Convert non-numeric arguments to strings
        for (int ii = 0; ii < args.length; ii++) {
            // Changes the caller's varargs array in place; null becomes "(null)" and anything that
            // is not a Number becomes its string form, so numeric conversions such as %d only work
            // with numeric arguments.
            if (!(args[ii] instanceof Number)) args[ii] = (args[ii] == null ? "(null)" : args[ii].toString());
        }
        try {
            // With no arguments, the message is used verbatim, so a literal % is never parsed. If
            // formatting throws, the error is reported and the unformatted message is still
            // logged.
            if (args.length > 0) msg = String.format(msg, args);
        } catch (final Exception e) {
            App.trackNonFatalException(new Exception("Malformed log format string " + msg, e));
        }

        if (isConsoleLog) {
            String location = "";
            // Index 4 is taken to be the code that called v, d, i or w, above the stack-retrieval
            // frames, log() and the level method. The length check avoids reading past a shallower
            // stack.
            if (Thread.currentThread().getStackTrace().length >= 5) {
                StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
                String fileName = caller.getFileName();
                String lineNumber = (fileName != null && caller.getLineNumber() >= 0 ? String.valueOf(caller.getLineNumber()) : "???");
                // Builds a prefix such as "Reader.load:42 - ", with "???" when the file name or
                // line number is not available.
                location = String.format("%s.%s:%s - ", (fileName != null ? fileName.replace(".java", "") : "???"), caller.getMethodName(), lineNumber);
            }
            switch (level.value) {
                case android.util.Log.VERBOSE:
                    android.util.Log.v("PugpigBolt", location + msg);
                    break;

                case android.util.Log.DEBUG:
                    android.util.Log.d("PugpigBolt", location + msg);
                    break;

                case android.util.Log.INFO:
                    android.util.Log.i("PugpigBolt", location + msg);
                    break;

                case android.util.Log.WARN:
                    android.util.Log.w("PugpigBolt", location + msg);
                    break;
            }
        }

        // Filters only the file, not logcat: with the user level at INFO, a DEBUG line can still
        // be echoed but is not queued.
        if (level.value >= userLogLevel.value) {
            // Each queued line is prefixed with its short level, for example "(w) ".
            if (!messages.offer("(" + level.toShortString() + ") " + msg)) android.util.Log.e("PugpigBolt", "LOG MESSAGE LOST: " + msg);
        }
    }

    public void v(String message, Object ... args) {
        log(echoToSysLogs, LogLevel.VERBOSE, message, args);
    }

    public void d(String message, Object ... args) {
        log(echoToSysLogs, LogLevel.DEBUG, message, args);
    }

    public void i(String message, Object ... args) {
        log(echoToSysLogs, LogLevel.INFO, message, args);
    }

    public void w(String message, Object ... args) {
        // Warnings always reach logcat, whatever echoToSysLogs is set to.
        log(true, LogLevel.WARN, message, args);
    }

    private static final byte[] spaceBytes = { ' ' };
    private static final byte[] newLineBytes = { '\n' };
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    private void writeToFile(String msg) {
        if (!initialised) {
            // Set before the header write below, so that recursive call skips this block instead
            // of looping.
            initialised = true;
            // A rotation replaces the open stream, so the old one is closed first.
            if (logFileStream != null) try { logFileStream.close(); } catch (final IOException ignored) {}
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            String buildNumber = context.getString(R.string.bitrise_build_number);
            if (!buildNumber.isEmpty()) buildNumber = "-" + buildNumber;
            shareFile = FileUtils.appendPath(context.getFilesDir().getAbsolutePath(), "logs-com.altero.pugpigbolt" + buildNumber + ".txt");
            // Any earlier export is deleted so that a new export is built from current content.
            FileUtils.removeItemAtPath(new File(shareFile));

            File logFile = new File(context.getFilesDir(), logFileName());
            String logFileMessage;
            if (logFile.exists()) {
                logFileMessage = "(" + logFile.length() + " bytes)";
                // Rotation renames an oversized file to "<name>.log.1", replacing any older copy,
                // so at most two log files exist.
                if (logFile.length() > maxLogLength) {
                    File logOld = new File(context.getFilesDir(), logFileName() + ".1");
                    if (logOld.exists()) {
                        logOld.delete();
                    }
                    logFile.renameTo(logOld);
                    logFileMessage += " (rotated)";
                }
                try {
                    // MODE_APPEND reopens the existing file, or creates a new one if it was just
                    // renamed. An open error leaves the stream as it was.
                    logFileStream = context.openFileOutput(logFileName(), Context.MODE_APPEND);
                } catch (final FileNotFoundException ignored) {
                }
            } else {
                try {
                    logFileStream = context.openFileOutput(logFileName(), Context.MODE_PRIVATE);
                } catch (final FileNotFoundException ignored) {
                }
                logFileMessage = "(created)";
            }
            // Writes a header such as "=== Log started (2048 bytes) (rotated)" through the normal
            // write path.
            writeToFile("=== Log started " + logFileMessage);
        }

        // Any write error is swallowed, so the writer thread never stops on I/O failure.
        if (logFileStream != null) try {
            logFileStream.write(dateFormat.format(new Date()).getBytes());
            logFileStream.write(spaceBytes);
            logFileStream.write(msg.getBytes());
            logFileStream.write(newLineBytes);

            // The size is checked after the line is written, so a file can go over the limit by
            // one line before the next call rotates it.
            if (logFileStream.getChannel().size() > maxLogLength) {
                // Add this one to a log file. If it goes above maxLogLength, that's fine -- we will
                // reinitialise and rotate logs on the next one
                initialised = false;
            }
        } catch (final Exception ignored) {
        }
    }

    private void appendLogFileToShareFile(final String filename) {
        // If the file does not exist (for example no ".1" yet), the FileNotFoundException is an
        // IOException and is ignored, so nothing is appended.
        try (final FileChannel srcChannel = new FileInputStream(FileUtils.appendPath(context.getFilesDir().getAbsolutePath(), filename)).getChannel();
             final FileChannel dstChannel = new FileOutputStream(shareFile, true).getChannel()) {
            dstChannel.position(dstChannel.size());
            srcChannel.transferTo(0, srcChannel.size(), dstChannel);
        } catch (final IOException e) {}
    }

    /**
     * Truncates the share file and writes the preamble, then appends the rotated log before the
     * current one, so lines come out oldest first.
     */
    private void writeShareFile() {
        try {
            String preamble = preambleText();
            try (final FileChannel dstChannel = new FileOutputStream(shareFile, false).getChannel()) {
                dstChannel.write(ByteBuffer.wrap(preamble.getBytes(StandardCharsets.UTF_8)));
            }
        } catch (final IOException e) {
            // If the preamble cannot be written, the file is removed; the appends below can still
            // recreate it with only log content.
            FileUtils.removeItemAtPath(new File(shareFile));
        }

        appendLogFileToShareFile(logFileName() + ".1");
        appendLogFileToShareFile(logFileName());
    }

    public File getExportFile() {
        writeShareFile();
        return new File(shareFile);
    }
    public Uri getExportUri() {
        writeShareFile();
        return App.getShare().externalUriForURL(FileUtils.fileURLWithPath(shareFile));
    }

    /**
     * Reads only the current log file, not the rotated ".1" copy.
     */
    public String getAsString() {
        TextStore store = new TextStore(new File(FileUtils.appendPath(context.getFilesDir().getAbsolutePath(), logFileName())));
        return store.read();
    }

    public String preambleText() {
        String buildNumber =context.getString(R.string.bitrise_build_number);
        // The build line gets "Build <n>" only when a build number is configured, and an
        // admin-mode line appears only when an admin code is set.
        if (!buildNumber.isEmpty()) buildNumber = "Build " + buildNumber;
        return String.format(
                "Bolt: %s (%s)\n" +
                "App: %s Version: %s (%s) (%s)\n" +
                "%s\n" +
                "Timeline version: %s\n" +
                "DeviceUtils: %s %s %s (%s) [%s]\n" +
                "%s%s%s\n\n",
                "4.1.3",
                "867da115",

                App.getAppId(), context.getString(R.string.app_version_name), context.getResources().getInteger(R.integer.app_version_code), context.getString(R.string.app_build_type),
                buildNumber,
                App.getBoltTimelineOrStorefrontVersion(),

                android.os.Build.MANUFACTURER,
                android.os.Build.BRAND,
                android.os.Build.MODEL,
                android.os.Build.BOOTLOADER,
                WebViewHelper.getUserAgent(),
                (!TextUtils.isEmpty(App.getAdminModeCode()) ? "(ADMIN MODE)\n" : ""),

                App.getAuth().getLogAuthPreamble(),
                osDetails()
                );
    }

    private String osDetails() {
        return String.format(
            "OS: Android %s API %s (%s) %s %s",
            android.os.Build.VERSION.RELEASE,
            android.os.Build.VERSION.SDK_INT,
            android.os.Build.VERSION.INCREMENTAL,
            android.os.Build.VERSION.SECURITY_PATCH,
            android.os.Build.VERSION.BASE_OS
        );
    }

    public void setUserLogLevel(LogLevel logLevel) {
        // Persists and announces only a real change. The announcement is a WARN, the highest
        // level, so it passes any threshold, including the new one.
        if (userLogLevel != logLevel) {
            userLogLevel = logLevel;
            UserDefaults.settings.edit().putInt(USER_DEFAULT_LOG_LEVEL, userLogLevel.value).apply();
            w("User log level set: %s", userLogLevel.name);
        }
    }

    public LogLevel getUserLogLevel() {
        return userLogLevel;
    }
}
