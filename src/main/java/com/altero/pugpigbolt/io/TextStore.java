package com.altero.pugpigbolt.io;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A text file read whole as UTF-8.
 */
public class TextStore {
    private final File file;

    public TextStore(File file) {
        this.file = file;
    }

    /**
     * The file's text, or null when it cannot be read.
     */
    public String read() {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
