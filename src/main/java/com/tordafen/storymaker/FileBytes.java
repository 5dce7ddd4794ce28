package com.tordafen.storymaker;

/**
 * An archive entry to write: its name and its bytes.
 */
public class FileBytes {

    private String name;
    private byte[] bytes;

    public FileBytes(String name, byte[] bytes) {
        this.name = name;
        this.bytes = bytes;
    }

    public String getName() {
        return name;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
