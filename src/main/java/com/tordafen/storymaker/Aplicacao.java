package com.tordafen.storymaker;

import android.app.Application;

/**
 * App start-up, once per process: the context for Utilidades, the crops, the remote config, the
 * billing processor and the access count.
 */
public class Aplicacao extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        Utilidades.setContext(this);

        // IniciarCropsLocais appends to a static list, so it runs only while the list is empty.
        if (Crop.listaCrops.isEmpty()) {
            Crop.IniciarCropsLocais();
        }

        new RemoteConfig(this);
        BPMP.iniciar(this);
        DadosUsuario.incAcessos();
        Utilidades.anunciosAtivos = true;
    }
}
