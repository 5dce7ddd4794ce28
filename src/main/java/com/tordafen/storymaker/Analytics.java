package com.tordafen.storymaker;

import android.util.Log;

/**
 * Screen and action events. This build has no analytics service: the events go to the log.
 * Safe to call from any thread.
 */
public class Analytics {

    private static final String TAG = "Analytics";

    public static void enviarTela(String tela) {
        Log.i(TAG, "tela: " + tela);
    }

    public static void enviarAcao(String categoria, String acao) {
        Log.i(TAG, "acao: " + categoria + " / " + acao);
    }

    public static void enviarAcao(String categoria, String acao, String rotulo) {
        Log.i(TAG, "acao: " + categoria + " / " + acao + " / " + rotulo);
    }
}
