/*
 * Holds one template entry as given to the constructor: an id, a name, paid and rewarded markers
 * kept as strings, an animated flag and a string array. There are no setters; dadosTemplates
 * starts empty and is filled through the list its getter returns.
 */
package com.tordafen.storymaker;

import java.util.ArrayList;

public class Template {
    private String id;
    private String[] templates;
    private String nome;
    private String pago;
    private ArrayList<DadosTemplate> dadosTemplates;
    private boolean animated;
    private String rewarded;

    public Template(String id, String[] templates, String nome, String pago, boolean animated, String rewarded) {
        dadosTemplates = new ArrayList<>();
        this.id = id;
        this.templates = templates;
        this.nome = nome;
        this.pago = pago;
        this.animated = animated;
        this.rewarded = rewarded;
    }

    public String[] getTemplates() {
        return templates;
    }

    public ArrayList<DadosTemplate> getDadosTemplates() {
        return dadosTemplates;
    }

    public String getNome() {
        return nome;
    }

    public String getPago() {
        return pago;
    }

    public String getId() {
        return id;
    }

    public boolean isAnimated() {
        return animated;
    }

    public String getRewarded() {
        return rewarded;
    }
}
