/*
 * Builds and queries an in-memory catalogue of the crop shapes the app ships with.
 * IniciarCropsLocais appends one Crop per shape to the static listaCrops, each pairing a
 * DadosFormaCrop (id, label, drawable name, TipoCrop, resource location and four integers) with
 * the set of TipoEditCrop contexts where it may be offered. getCrop then scans that list by id, so
 * it finds nothing until IniciarCropsLocais has run. A second call appends every entry again, and
 * getCrop keeps returning the first copy. Many crops share one EnumSet instance, so the set a crop
 * exposes is not its own.
 */
package com.tordafen.storymaker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;

/************************************************************************************************************

 Associa as diferentes partes que compoem um crop.
 Os itens do crop são usados pra diferentes fins:
 - selecionar aspecto (tela de seleção de aspectos)
 - editar imagem de fundo de stories, sendo que alguns aceitam vídeos e outros não
 - editar imagem de fundo de criação de template
 - etc

 ************************************************************************************************************/
public class Crop {

    // dados do formato
    private DadosFormaCrop dadosFormaCrop;

    // aonde esse crop pode ser utilizado
    private EnumSet<TipoEditCrop> tipoEditCrop;

    // lista de crops INSTALADOS NO APP (assets ou drawable)
    public static ArrayList<Crop> listaCrops = new ArrayList<>();

    // construtor
    public Crop(DadosFormaCrop dadosFormaCrop, EnumSet<TipoEditCrop> tipoEditCrop) {

        // No check is made here, but getCrop calls getDadosFormaCrop().getId() on every entry, so
        // a null DadosFormaCrop would make any later lookup throw once the scan reaches this crop.
        this.dadosFormaCrop = dadosFormaCrop;
        // The set is stored by reference, not copied; most entries pass one of the shared local
        // sets built at the top of IniciarCropsLocais.
        this.tipoEditCrop = tipoEditCrop;
    }

    // cria crops
    public static void IniciarCropsLocais() {

        // TODOS OS LOCAIS ONDE OS ASPECTOS PODEM SER APLICADOS
        EnumSet<TipoEditCrop> tipoEditCropTudo = EnumSet.allOf(TipoEditCrop.class);

        // LOCAIS ONDE A IMAGEM PODE SER INSERIDA NA THUMBNAIL
        EnumSet<TipoEditCrop> tipoEditCropAddImagemStories = EnumSet.of(TipoEditCrop.ADD_IMAGE,
                                                                    TipoEditCrop.ADD_VIDEO,
                                                                    TipoEditCrop.ADD_IMAGE_EDIT_TEMPLATE);
        // TIPOS DE CROPS ONDE A IMAGEM DE FUNDO PODE SER MODIFICADA
        EnumSet<TipoEditCrop> tipoEditCropBackgroundImage = EnumSet.of(TipoEditCrop.BACKGROUND_IMAGE,
                                                                            TipoEditCrop.BACKGROUND_TEXTURE_COLOR,
                                                                            TipoEditCrop.ADD_IMAGE,
                                                                            TipoEditCrop.ADD_VIDEO,
                                                                            TipoEditCrop.ADD_IMAGE_EDIT_TEMPLATE,
                                                                            TipoEditCrop.BACKGROUND_VIDEO);

        // TIPOS DE CROPS ONDE ALGUMA MÍDIA PODE SER INSERIDA NA THUMBNAIL
        EnumSet<TipoEditCrop> tipoEditCropMidia = EnumSet.of(TipoEditCrop.BACKGROUND_IMAGE,
                TipoEditCrop.ADD_IMAGE,
                TipoEditCrop.ADD_VIDEO,
                TipoEditCrop.ADD_IMAGE_EDIT_TEMPLATE,
                TipoEditCrop.BACKGROUND_VIDEO);

        // IMAGEM ORIGINAL
        Crop crop = new Crop( new Crop.DadosFormaCrop("aspecto_original", "ORIGINAL", null, TipoCrop.ORIGINAL, null, 0, 0, 0, 0),
                              EnumSet.of(TipoEditCrop.BACKGROUND_IMAGE, TipoEditCrop.ADD_IMAGE, TipoEditCrop.ADD_VIDEO, TipoEditCrop.BACKGROUND_VIDEO));
        // ORIGINAL gets its own set of four contexts: background image and video plus added image
        // and video, without texture or colour backgrounds or the edit-template image. Its res and
        // localResCrop are null and its four ints are 0, so code reading getRes or getLocalResCrop
        // must expect null for it.
        listaCrops.add(crop);

        // MÃO LIVRE
        crop = new Crop( new Crop.DadosFormaCrop("aspecto_mao_livre", "Mão livre", null, TipoCrop.MAO_LIVRE, null, 0, 0, 0, 0),
                tipoEditCropBackgroundImage);
        // MAO_LIVRE also has null res and localResCrop. It and every ratio crop below except 9:16
        // use tipoEditCropBackgroundImage, the six contexts that include BACKGROUND_TEXTURE_COLOR.
        listaCrops.add(crop);

        // 1:1
        crop = new Crop( new Crop.DadosFormaCrop("aspecto_1_1", "1:1", null, TipoCrop.RECT, null, 1, 1, 0, 0),
                tipoEditCropBackgroundImage);
        // For RECT entries x1 and x2 carry the two ratio terms in the same order as the label (1
        // and 1 here, 16 and 9 for 16:9), while x3 and x4 stay 0.
        listaCrops.add(crop);

        // 16:9
        crop = new Crop( new Crop.DadosFormaCrop("aspecto_16_9", "16:9", null, TipoCrop.RECT, null, 16, 9, 0, 0),
                tipoEditCropBackgroundImage);
        listaCrops.add(crop);

        // 9:16
        crop = new Crop( new Crop.DadosFormaCrop("aspecto_9_16", "9:16", null, TipoCrop.RECT, null, 9, 16, 0, 0),
                tipoEditCropTudo);
        // 9:16 is the only crop given tipoEditCropTudo, so it is the only entry whose set holds
        // STORIES, CROP_UNICO, ADD_IMAGE_TEMPLATE or ADD_VIDEO_TEMPLATE; filtering by any of those
        // yields just this crop.
        listaCrops.add(crop);

        // 4:3
        crop = new Crop( new Crop.DadosFormaCrop("aspecto_4_3", "4:3", null, TipoCrop.RECT, null, 4, 3, 0, 0),
                tipoEditCropBackgroundImage);
        listaCrops.add(crop);

        // 3:4
        crop = new Crop( new Crop.DadosFormaCrop("aspecto_3_4", "3:4", null, TipoCrop.RECT, null, 3, 4, 0, 0),
                tipoEditCropBackgroundImage);
        // 3:4 and 4:3 are distinct entries because the terms are ordered; swapping x1 and x2 turns
        // one into the other.
        listaCrops.add(crop);

        // 3:2
        crop = new Crop( new Crop.DadosFormaCrop("aspecto_3_2", "3:2", null, TipoCrop.RECT, null, 3, 2, 0, 0),
                tipoEditCropBackgroundImage);
        listaCrops.add(crop);

        // 3:1
        crop = new Crop( new Crop.DadosFormaCrop("aspecto_3_1", "3:1", null, TipoCrop.RECT, null, 3, 1, 0, 0),
                tipoEditCropBackgroundImage);
        listaCrops.add(crop);

        // 2:1
        crop = new Crop( new Crop.DadosFormaCrop("aspecto_2_1", "2:1", null, TipoCrop.RECT, null, 2, 1, 0, 0),
                tipoEditCropBackgroundImage);
        listaCrops.add(crop);

        // 4:5
        crop = new Crop( new Crop.DadosFormaCrop("aspecto_4_5", "4:5", null, TipoCrop.RECT, null, 4, 5, 0, 0),
                tipoEditCropBackgroundImage);
        listaCrops.add(crop);

        // 5:4
        crop = new Crop( new Crop.DadosFormaCrop("aspecto_5_4", "5:4", null, TipoCrop.RECT, null, 5, 4, 0, 0),
                tipoEditCropBackgroundImage);
        listaCrops.add(crop);

        // 2:3
        crop = new Crop( new Crop.DadosFormaCrop("aspecto_2_3", "2:3", null, TipoCrop.RECT, null, 2, 3, 0, 0),
                tipoEditCropBackgroundImage);
        listaCrops.add(crop);

        // CÍRCULO
        crop = new Crop( new Crop.DadosFormaCrop("aspecto_circulo", "", "forma_circulo", TipoCrop.FORMA, LocalResCrop.LOCAL, 0, 0, 0, 0),
                tipoEditCropAddImagemStories);
        // FORMA entries name a drawable in res, mark it LOCAL and leave all four ints at 0. Every
        // one of them shares tipoEditCropAddImagemStories, so shapes are offered for added image,
        // added video and the edit-template image, never for a background.
        listaCrops.add(crop);

        // CORAÇÃO
        crop = new Crop( new Crop.DadosFormaCrop("aspecto_coracao", "", "forma_coracao", TipoCrop.FORMA, LocalResCrop.LOCAL, 0, 0, 0, 0),
                tipoEditCropAddImagemStories);
        listaCrops.add(crop);

        // ESTRELA
        crop = new Crop( new Crop.DadosFormaCrop("aspecto_estrela", "", "forma_estrela", TipoCrop.FORMA, LocalResCrop.LOCAL, 0, 0, 0, 0),
                tipoEditCropAddImagemStories);
        // Ids must stay distinct across the whole list, because getCrop returns the first match
        // and a repeated id would hide the later entry.
        listaCrops.add(crop);

        // BORDA REDONDA
        crop = new Crop( new Crop.DadosFormaCrop("aspecto_borda_redonda", "", "forma_borda_redonda", TipoCrop.FORMA, LocalResCrop.LOCAL, 0, 0, 0, 0),
                tipoEditCropAddImagemStories);
        listaCrops.add(crop);

        // MANCHA TINTA 1
        crop = new Crop( new Crop.DadosFormaCrop("aspecto_tinta1", "", "tinta1", TipoCrop.FORMA, LocalResCrop.LOCAL, 0, 0, 0, 0),
                tipoEditCropAddImagemStories);
        listaCrops.add(crop);


        // MOLDURA 1
        crop = new Crop( new Crop.DadosFormaCrop("moldura1", "", "moldura1", TipoCrop.MOLDURA, LocalResCrop.LOCAL, 0, 0, 1920, 980),
                                                    tipoEditCropMidia);
        // MOLDURA entries are the only ones with nonzero x3 and x4. Per the field comments, x1,x2
        // are the frame's starting position (0,0 here) and x3,x4 the area that closes it (1920,980
        // here). They use tipoEditCropMidia, which holds every context in
        // tipoEditCropBackgroundImage except BACKGROUND_TEXTURE_COLOR.
        listaCrops.add(crop);

        // MOLDURA 2
        crop = new Crop( new Crop.DadosFormaCrop("moldura2", "", "moldura2", TipoCrop.MOLDURA, LocalResCrop.LOCAL, 64, 64, 944, 750),
                tipoEditCropMidia);
        // Unlike moldura1 and moldura5, this frame's starting position is offset (64,64) rather
        // than 0,0.
        listaCrops.add(crop);

        // MOLDURA 3
        crop = new Crop( new Crop.DadosFormaCrop("moldura3", "", "moldura3", TipoCrop.MOLDURA, LocalResCrop.LOCAL, 49, 49, 985, 1287),
                tipoEditCropMidia);
        listaCrops.add(crop);

        // MOLDURA 4
        crop = new Crop( new Crop.DadosFormaCrop("moldura4", "", "moldura4", TipoCrop.MOLDURA, LocalResCrop.LOCAL, 65, 59, 954, 842),
                tipoEditCropMidia);
        listaCrops.add(crop);

        // MOLDURA 5
        crop = new Crop( new Crop.DadosFormaCrop("moldura5", "", "moldura5", TipoCrop.MOLDURA, LocalResCrop.LOCAL, 0, 0, 1080, 1920),
                tipoEditCropMidia);
        listaCrops.add(crop);

        // FORMA INK 1
        crop = new Crop( new Crop.DadosFormaCrop("forma_ink1", "", "forma_ink1", TipoCrop.FORMA, LocalResCrop.LOCAL, 0, 0, 0, 0),
                tipoEditCropAddImagemStories);
        // The ink shapes use the same string for id and res, whereas the earlier shapes use an
        // aspecto_ id and a forma_ or plain res name.
        listaCrops.add(crop);

        // FORMA INK 2
        crop = new Crop( new Crop.DadosFormaCrop("forma_ink2", "", "forma_ink2", TipoCrop.FORMA, LocalResCrop.LOCAL, 0, 0, 0, 0),
                tipoEditCropAddImagemStories);
        listaCrops.add(crop);

        // FORMA INK 3
        crop = new Crop( new Crop.DadosFormaCrop("forma_ink3", "", "forma_ink3", TipoCrop.FORMA, LocalResCrop.LOCAL, 0, 0, 0, 0),
                tipoEditCropAddImagemStories);
        listaCrops.add(crop);

        // FORMA INK 4
        crop = new Crop( new Crop.DadosFormaCrop("forma_ink4", "", "forma_ink4", TipoCrop.FORMA, LocalResCrop.LOCAL, 0, 0, 0, 0),
                tipoEditCropAddImagemStories);
        listaCrops.add(crop);

        // FORMA INK 5
        crop = new Crop( new Crop.DadosFormaCrop("forma_ink5", "", "forma_ink5", TipoCrop.FORMA, LocalResCrop.LOCAL, 0, 0, 0, 0),
                tipoEditCropAddImagemStories);
        listaCrops.add(crop);

        // FORMA INK 6
        crop = new Crop( new Crop.DadosFormaCrop("forma_ink6", "", "forma_ink6", TipoCrop.FORMA, LocalResCrop.LOCAL, 0, 0, 0, 0),
                tipoEditCropAddImagemStories);
        listaCrops.add(crop);

        // FORMA INK 7
        crop = new Crop( new Crop.DadosFormaCrop("forma_ink7", "", "forma_ink7", TipoCrop.FORMA, LocalResCrop.LOCAL, 0, 0, 0, 0),
                tipoEditCropAddImagemStories);
        listaCrops.add(crop);

        // FORMA INK 8
        crop = new Crop( new Crop.DadosFormaCrop("forma_ink8", "", "forma_ink8", TipoCrop.FORMA, LocalResCrop.LOCAL, 0, 0, 0, 0),
                tipoEditCropAddImagemStories);
        listaCrops.add(crop);

        // FORMA INK 9
        crop = new Crop( new Crop.DadosFormaCrop("forma_ink9", "", "forma_ink9", TipoCrop.FORMA, LocalResCrop.LOCAL, 0, 0, 0, 0),
                tipoEditCropAddImagemStories);
        listaCrops.add(crop);

        // FORMA INK 10
        crop = new Crop( new Crop.DadosFormaCrop("forma_ink10", "", "forma_ink10", TipoCrop.FORMA, LocalResCrop.LOCAL, 0, 0, 0, 0),
                tipoEditCropAddImagemStories);
        listaCrops.add(crop);

        // FORMA INK 11
        crop = new Crop( new Crop.DadosFormaCrop("forma_ink11", "", "forma_ink11", TipoCrop.FORMA, LocalResCrop.LOCAL, 0, 0, 0, 0),
                tipoEditCropAddImagemStories);
        listaCrops.add(crop);

        // FORMA INK 12
        crop = new Crop( new Crop.DadosFormaCrop("forma_ink12", "", "forma_ink12", TipoCrop.FORMA, LocalResCrop.LOCAL, 0, 0, 0, 0),
                tipoEditCropAddImagemStories);
        listaCrops.add(crop);

        // FORMA INK 13
        crop = new Crop( new Crop.DadosFormaCrop("forma_ink13", "", "forma_ink13", TipoCrop.FORMA, LocalResCrop.LOCAL, 0, 0, 0, 0),
                tipoEditCropAddImagemStories);
        listaCrops.add(crop);

        // FORMA INK 14
        crop = new Crop( new Crop.DadosFormaCrop("forma_ink14", "", "forma_ink14", TipoCrop.FORMA, LocalResCrop.LOCAL, 0, 0, 0, 0),
                tipoEditCropAddImagemStories);
        listaCrops.add(crop);

        // FORMA INK 15
        crop = new Crop( new Crop.DadosFormaCrop("forma_ink15", "", "forma_ink15", TipoCrop.FORMA, LocalResCrop.LOCAL, 0, 0, 0, 0),
                tipoEditCropAddImagemStories);
        listaCrops.add(crop);

        // FORMA INK 16
        crop = new Crop( new Crop.DadosFormaCrop("forma_ink16", "", "forma_ink16", TipoCrop.FORMA, LocalResCrop.LOCAL, 0, 0, 0, 0),
                tipoEditCropAddImagemStories);
        listaCrops.add(crop);

        // FORMA INK 17
        crop = new Crop( new Crop.DadosFormaCrop("forma_ink17", "tinta17", "forma_ink17", TipoCrop.FORMA, LocalResCrop.LOCAL, 0, 0, 0, 0),
                tipoEditCropAddImagemStories);
        listaCrops.add(crop);

        // FORMA RASGADO 1
        crop = new Crop( new Crop.DadosFormaCrop("forma_rasgado1", "rasgado1", "forma_rasgado1", TipoCrop.FORMA, LocalResCrop.LOCAL, 0, 0, 0, 0),
                tipoEditCropAddImagemStories);
        listaCrops.add(crop);

        // FORMA RASGADO 2
        crop = new Crop( new Crop.DadosFormaCrop("forma_rasgado2", "rasgado2", "forma_rasgado2", TipoCrop.FORMA, LocalResCrop.LOCAL, 0, 0, 0, 0),
                tipoEditCropAddImagemStories);
        listaCrops.add(crop);

        // FORMA RASGADO 3
        crop = new Crop( new Crop.DadosFormaCrop("forma_rasgado3", "rasgado3", "forma_rasgado3", TipoCrop.FORMA, LocalResCrop.LOCAL, 0, 0, 0, 0),
                tipoEditCropAddImagemStories);
        listaCrops.add(crop);

        // FORMA RASGADO 4
        crop = new Crop( new Crop.DadosFormaCrop("forma_rasgado4", "rasgado4", "forma_rasgado4", TipoCrop.FORMA, LocalResCrop.LOCAL, 0, 0, 0, 0),
                tipoEditCropAddImagemStories);
        listaCrops.add(crop);

        // FORMA RASGADO 5
        crop = new Crop( new Crop.DadosFormaCrop("forma_rasgado5", "rasgado5", "forma_rasgado5", TipoCrop.FORMA, LocalResCrop.LOCAL, 0, 0, 0, 0),
                tipoEditCropAddImagemStories);
        listaCrops.add(crop);

        // FORMA RASGADO 6
        crop = new Crop( new Crop.DadosFormaCrop("forma_rasgado6", "rasgado6", "forma_rasgado6", TipoCrop.FORMA, LocalResCrop.LOCAL, 0, 0, 0, 0),
                tipoEditCropAddImagemStories);
        listaCrops.add(crop);

        // FORMA RASGADO 7
        crop = new Crop( new Crop.DadosFormaCrop("forma_rasgado7", "rasgado7", "forma_rasgado7", TipoCrop.FORMA, LocalResCrop.LOCAL, 0, 0, 0, 0),
                tipoEditCropAddImagemStories);
        listaCrops.add(crop);

        // FORMA RASGADO 8
        crop = new Crop( new Crop.DadosFormaCrop("forma_rasgado8", "rasgado8", "forma_rasgado8", TipoCrop.FORMA, LocalResCrop.LOCAL, 0, 0, 0, 0),
                tipoEditCropAddImagemStories);
        listaCrops.add(crop);

        // FORMA RASGADO 9
        crop = new Crop( new Crop.DadosFormaCrop("forma_rasgado9", "rasgado9", "forma_rasgado9", TipoCrop.FORMA, LocalResCrop.LOCAL, 0, 0, 0, 0),
                tipoEditCropAddImagemStories);
        listaCrops.add(crop);

        // FORMA RASGADO 10
        crop = new Crop( new Crop.DadosFormaCrop("forma_rasgado10", "rasgado10", "forma_rasgado10", TipoCrop.FORMA, LocalResCrop.LOCAL, 0, 0, 0, 0),
                tipoEditCropAddImagemStories);
        listaCrops.add(crop);

        // FORMA RASGADO 11
        crop = new Crop( new Crop.DadosFormaCrop("forma_rasgado11", "rasgado11", "forma_rasgado11", TipoCrop.FORMA, LocalResCrop.LOCAL, 0, 0, 0, 0),
                tipoEditCropAddImagemStories);
        listaCrops.add(crop);

        // FORMA RASGADO 12
        crop = new Crop( new Crop.DadosFormaCrop("forma_rasgado12", "rasgado12", "forma_rasgado12", TipoCrop.FORMA, LocalResCrop.LOCAL, 0, 0, 0, 0),
                tipoEditCropAddImagemStories);
        // After one call listaCrops holds 52 entries, and iterating over it yields them in this
        // insertion order.
        listaCrops.add(crop);
    }

    /**
     * Returns the stored data object itself, the same instance passed to the constructor.
     */
    public DadosFormaCrop getDadosFormaCrop() {

        return this.dadosFormaCrop;
    }

    /**
     * Linear scan in insertion order, comparing ids with String.equals and returning the first
     * match. For example, after one initialisation, getCrop("aspecto_16_9") returns the fourth
     * entry. A null idCrop never matches, because equals(null) is false.
     */
    public static Crop getCrop(String idCrop) {

        for (Crop c : listaCrops) {

            if (c.getDadosFormaCrop().getId().equals(idCrop))
                return c;
        }

        // Reached when nothing matched, including on an empty list before IniciarCropsLocais has
        // run, so callers must handle null.
        return null;
    }

    /**
     * Returns the stored set itself. For crops built from a shared local set, adding or removing a
     * context through it changes every crop sharing that instance.
     */
    public EnumSet<TipoEditCrop> getTipoEditCrop() {

        return tipoEditCrop;
    }

    // dados de cada crop e onde eles podem ser utilizados
    public static class DadosFormaCrop implements Serializable {

        /**
         * Compared with equals in getCrop, so it must be non-null; when ids repeat, the first crop
         * in the list wins.
         */
        private String id;  // id para recuperar o crop
        private String nome; // label (usar resource)
        /**
         * Null for ORIGINAL and MAO_LIVRE; for FORMA and MOLDURA entries it is the drawable name.
         */
        private String res; // endereço dos resources com o desenho se houver
        private TipoCrop tipoCrop;
        /**
         * LOCAL for every shape and frame entry, and null for ORIGINAL and MAO_LIVRE.
         */
        private LocalResCrop localResCrop; // local do resource
        /**
         * For RECT entries this and x2 hold the label's ratio terms (e.g. 4 and 3 for 4:3); for
         * ORIGINAL, MAO_LIVRE and FORMA all four ints are 0.
         */
        private int x1; // posição inicial da moldura para edição (aspect ratio RECT ou MOLDURA)
        private int x2;
        /**
         * Nonzero only in MOLDURA entries, together with x4.
         */
        private int x3; // área para fechar a moldura (aspect ratio RECT ou MOLDURA)
        private int x4;

        /**
         * Positional constructor with nine arguments and no validation; values are stored as
         * given, so swapping x1 and x2 for a RECT turns 4:3 into 3:4.
         */
        public DadosFormaCrop(String id, String nome, String res, TipoCrop tipoCrop, LocalResCrop localResCrop, int x1, int x2, int x3, int x4) {

            this.id = id;
            this.nome = nome;
            this.res = res;
            this.tipoCrop = tipoCrop;
            this.localResCrop = localResCrop;
            this.x1 = x1;
            this.x2 = x2;
            this.x3 = x3;
            this.x4 = x4;
        }

        public String getRes() {

            return res;
        }

        public int getX1() {

            return x1;
        }

        public int getX2() {

            return x2;
        }

        public int getX3() {

            return x3;
        }

        public int getX4() {

            return x4;
        }

        public String getNome() {

            return nome;
        }

        public String getId() {

            return id;
        }

        public TipoCrop getTipoCrop() {

            return tipoCrop;
        }

        public LocalResCrop getLocalResCrop() {

            return localResCrop;
        }
    }

    // local do resource
    public enum LocalResCrop {
        /**
         * The value that every FORMA and MOLDURA entry in IniciarCropsLocais receives.
         */
        LOCAL,
        ZIP,
        ONLINE
    }

    // tipos de crops
    public enum TipoCrop {
        ORIGINAL,         // mantém a imagem ou vídeo original
        /**
         * Entries of this type carry their ratio in x1:x2.
         */
        RECT,             // qualquer retangulo
        /**
         * res names the shape drawable, and the four ints are all 0.
         */
        FORMA,            // necessita de um png associado (que fica na resources)
        /**
         * The only type whose entries set x3 and x4.
         */
        MOLDURA,          // não muda o tamanho, apenas fecha a moldura
        MAO_LIVRE,        // aspecto livre
    }

    // nomenclatura dos tipos de crops por função
    public enum TipoEditCrop implements Serializable {

        /**
         * EnumSet.allOf in IniciarCropsLocais takes every constant here, so a newly added constant
         * is offered only by the 9:16 crop until it is put into another set.
         */
        BACKGROUND_IMAGE,				    // imagem de fundo: tudo
        /**
         * Present only in tipoEditCropBackgroundImage and tipoEditCropTudo, so ratio crops and
         * MAO_LIVRE offer it but ORIGINAL, shapes and frames do not.
         */
        BACKGROUND_TEXTURE_COLOR,    	    // cor ou textura: moldura e ratio
        ADD_IMAGE,              		    // imagem adicionada: tudo
        /**
         * Only the 9:16 crop lists this context, through tipoEditCropTudo; the same holds for
         * CROP_UNICO and both template contexts.
         */
        STORIES,     						// aspectos dos stories
        ADD_IMAGE_TEMPLATE,				    // imagem adicionada no Novo Template: moldura e ratio
        CROP_UNICO,							// apenas um crop que vai atuar no ambiente (usado nas telas de crop)
        ADD_IMAGE_EDIT_TEMPLATE,            // imagem no edit template: moldura e ratio
        ADD_VIDEO,                          // video adicionado no stories
        ADD_VIDEO_TEMPLATE,					// video adicionado no novo template
        BACKGROUND_VIDEO,					// FUNDO VIDEO
    }
}
