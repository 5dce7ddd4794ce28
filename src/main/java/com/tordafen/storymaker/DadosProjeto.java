package com.tordafen.storymaker;

/**
 * A saved project as the project list shows it: its thumbnail ("t") bytes and its name.
 */
public class DadosProjeto {

    private byte[] bytes;
    private String name;

    public DadosProjeto(byte[] bytes, String name) {
        this.bytes = bytes;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
