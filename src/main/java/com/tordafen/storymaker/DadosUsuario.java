/*
 * incAcessos reads the "acessos" integer from the "Dados" preferences through Utilidades, adds
 * one, writes it back, and mirrors the new count in qtdAcessosApp, which stays 0 until incAcessos
 * runs.
 */
package com.tordafen.storymaker;

public class DadosUsuario {

    public static int qtdAcessosApp;

    public static void incAcessos(){

        int acessos = Utilidades.getDadoIntPreferences("Dados","acessos")+1;
        Utilidades.gravarDadoIntPreferences("Dados","acessos",acessos);

        DadosUsuario.qtdAcessosApp = acessos;
    }

}
