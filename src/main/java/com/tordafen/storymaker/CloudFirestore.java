package com.tordafen.storymaker;

import android.util.Log;

/**
 * Error reports. This build has no report service: the errors go to the log. Safe to call from
 * any thread.
 */
public class CloudFirestore {

    private static final String TAG = "CloudFirestore";

    /**
     * tipo names the failure, mensagem is its message and dados the context (sizes, paths).
     */
    public static void addError(String tipo, String mensagem, String dados) {
        Log.e(TAG, tipo + ": " + mensagem + " [" + dados + "]");
    }
}
