package com.tordafen.storymaker;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.Level;
import com.arthenica.mobileffmpeg.LogCallback;
import com.arthenica.mobileffmpeg.LogMessage;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.glidebitmappool.GlideBitmapPool;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

public class Background extends RelativeLayout {
	/**
	 * Stroke width in pixels of the selection outline. The outline is also pushed outward by this
	 * amount, converted to work-space units through scaleInversa, so it keeps the same on-screen
	 * distance and thickness at any zoom.
	 */
	private static final int SIZE_BORDA = 2;
    /**
     * Side in pixels of the remove, rotate and resize handle icons. The same value times
     * scaleInversa sizes their touch rectangles and is the smallest width or height a resize can
     * reach, so handles and limits stay 36dp on screen.
     */
    private static final int SIZE_BUTTON = Utilidades.convertDpToPixel(36);

	/**
	 * Factor from the background's own pixels to its fitted work-space size, taken when the
	 * background is set. gerarVisualizacao multiplies it into the canvas before drawing the
	 * background layer, so the bitmap, gradients and texture are laid out in the background's own
	 * pixel space.
	 */
	private float scaleBackgroundScaled;
    /**
     * View pixels per work-space unit, recomputed by getScales. It stays 1 while the view keeps
     * the size it had when the background was set, and changes when the view is resized or preview
     * mode switches the fitting axis.
     */
    private float scale;
	/**
	 * Reciprocal of scale. It turns touch coordinates and on-screen sizes (handles, border,
	 * limits) into work-space units; for example, scale 0.5 gives scaleInversa 2, so a 36 px
	 * handle covers 72 work-space units.
	 */
	private float scaleInversa;
	private Paint paintBorda;
	private Paint paintBorda2;
	private Paint paintFundoSel;
	private Paint paintCor;
    private Paint paintTextura;
	private Paint paintBackground;
	/**
	 * Screen-resolution copy of an image background, returned to GlideBitmapPool when it is
	 * replaced or when the type changes away from image. Still and video exports decode the
	 * archived "b" entry again at export size instead; thumbnails draw from this copy.
	 */
	private Bitmap bitmapBackground = null;
	/**
	 * Placeholder icon drawn in the middle of template Imagem elements that still need media.
	 * loadProjeto decodes it only for templates, and gerarVisualizacao skips the icon while it is
	 * null.
	 */
	private Bitmap bitmapButtonAddImage = null;
    /**
     * Bitmap behind paintTextura's repeating shader, kept so it can be returned to GlideBitmapPool
     * when the background changes type.
     */
    private Bitmap bitmapTextura = null;
	private Bitmap bitmapResize;
	private Bitmap bitmapRotate;
	private Bitmap bitmapRemove;
	/**
	 * Resource ids of default background images for the random start in getSizes. While the array
	 * is empty, the random start always picks a texture.
	 */
	private int[] backgroundsDefaults = new int[]{};
	/**
	 * Elements in draw order: index 0 is drawn first and the last one ends on top. Touch handling
	 * walks the list from the end, so the topmost element under a finger wins, and toFront and
	 * toBack reorder the list by swapping neighbours.
	 */
	private ArrayList<Elemento> elementosTela = new ArrayList<>();
	/**
	 * Gson with a custom serializer and deserializer registered for the list's runtime class. It
	 * writes and reads the "e" archive entry and deep-copies one element in
	 * duplicateElementoAsync; special float values such as NaN are allowed through.
	 */
	private Gson gson;

	/**
	 * Cap on resizing: an element side may reach 135 percent of the background side, measured in
	 * work-space units.
	 */
	private static final float PORC_MAX_SIZE = 1.35f; //135%
	private OnActionsElementoEventListener mListenerActions;
	private OnMidiaSaveListener mListenerMidiaSave;
	private OnProjetoLoadedListener mListenerProjetoLoaded;
	
	/**
	 * Gesture state, set on ACTION_DOWN by which part of the selected element was hit and reset to
	 * NONE on ACTION_UP. ACTION_MOVE acts on it; drawing shows the selection shade while it is not
	 * NONE and the template grid while moving or scaling.
	 */
	private static final int ESTADO_CLIQUE_NONE = 0;
	private static final int ESTADO_CLIQUE_MOVENDO = 1;
	private static final int ESTADO_CLIQUE_GIRANDO = 2;
	private static final int ESTADO_CLIQUE_ESCALANDO = 3;

	/**
	 * Snap tolerance for rotation: an angle within 3 degrees of 0, 90, 180 or 270 is set exactly
	 * to that angle.
	 */
	private static final double GRAUS_TRAVA_ROT = 3; //Em graus
	private static final float PORC_GRADES = 10.00f;

	/**
	 * View size captured on each global layout pass; all fitting and centring is measured against
	 * it.
	 */
	private float widthAreaWork = 0;
	private float heightAreaWork = 0;
	/**
	 * Background size in its own pixels: the bitmap size for images, the aspect size for colors
	 * and textures, or the crop rectangle for video.
	 */
	private float widthOriginalBackground;
	private float heightOriginalBackground;

	/**
	 * Background size fitted into the work area at the moment it was set. This is the work space
	 * in which element positions, sizes and touches are expressed.
	 */
	private float widthOriginalBackgroundScaled;
	private float heightOriginalBackgroundScaled;

	/**
	 * On-screen size of the background in view pixels, the fitted size times scale. The sibling
	 * video and element views are sized to it.
	 */
	private float newWidthBackground;
	private float newHeightBackground;
	/**
	 * Rectangle covering the background's own pixels from the origin. It is the clip rectangle,
	 * the source and destination for the image bitmap, and the extent of the gradients.
	 */
	private Rect rectBitmapBackgroundWork;
	/**
	 * Set by any background setter. Until then drawing is skipped, touches are ignored, and the
	 * layout listener chooses a starting background instead of recomputing scales.
	 */
	private boolean backgroundIsSet = false;

	/**
	 * Id counter shared by gerarNovoId and duplicateElementoAsync; it starts at -1.
	 */
	private int idAtual = -1;
	/**
	 * True after loading an archive that has a "tt" entry while outside the template editor. Then
	 * only Texto elements show handles and can be resized, rotated or dragged, and the selection
	 * shade is hidden.
	 */
	private boolean isTemplate = false;
	/**
	 * Currently selected element, or null. selectElemento and deselectAllElements keep it in step
	 * with each element's isSel flag.
	 */
	private Elemento elementoSel = null;

	/**
	 * Offset in view pixels that centres the background in the view. Touch coordinates subtract
	 * it, and the sibling views are placed at it.
	 */
	private int posXCanvas = 0;
	private int posYCanvas = 0;
	/**
	 * Last touch point in work-space units. Move and resize steps use the delta from it and then
	 * store the current point, so each ACTION_MOVE applies only the change since the previous
	 * event.
	 */
	private float moveOrgX, moveOrgY;
	private int estadoCliqueAtual = ESTADO_CLIQUE_NONE;


	/**
	 * Centre of the element being rotated, in its unrotated coordinates, fixed at touch-down.
	 */
	private float centerX, centerY;
	/**
	 * Angle in degrees from the centre to the touch-down point; rotation adds the sweep since then
	 * to the element's angle.
	 */
	private double startAngle = 0;
	private float angleAtual;

	/**
	 * One hundredth of the fitted background width and height; element code converts stored
	 * positions and sizes with these.
	 */
	private float fatorWidthFundo, fatorHeightFundo;
	/**
	 * Factors actually handed to the elements while editing; getScales copies them from
	 * fatorWidthFundo and fatorHeightFundo.
	 */
	private float fatorWidthFundoWork, fatorHeightFundoWork;
	/**
	 * Raised by every background setter and cleared by getScales once the elements have been
	 * adapted to the new background. Drawing is skipped while it is set.
	 */
	private boolean isNovoBackground = false;
	/**
	 * True while onRestoreInstanceState reloads the temp archive, so the layout listener does not
	 * replace the restored background with a default one. It is cleared when loading finishes.
	 */
	private boolean isRestore = false;
	private String nomeProjeto="";
	/**
	 * Set by callers to start without a background. The layout listener then skips the default
	 * background, and both layers stay undrawn until a load clears the flag.
	 */
	private boolean iniciarVazio = false;

	/**
	 * True while an export task runs; drawing of both layers is skipped meanwhile.
	 */
	private boolean isSalvando = false;
	/**
	 * True from the start of loadProjeto until its elements have been read. It blocks drawing, the
	 * default background and the element adjustment in getScales.
	 */
	private boolean isLoading = false;
	/**
	 * True once a touch on empty background has selected it. A dashed outline is drawn round the
	 * background until an element is selected.
	 */
	private boolean backgroundClickSel = false;
	/**
	 * Preview mode: touches only report onBackgroundClickVisualizacao, videos and added audio
	 * play, and handles are hidden.
	 */
	private boolean modoVisualizacao = false;

	/**
	 * Grid cell size in work-space units, taken from Utilidades.gcd of the fitted width and
	 * height. getScales sets it only in template story-maker mode, the only mode where the grid is
	 * drawn.
	 */
	private float pixelsSizeTrava = 0;
	private boolean elementoTravaAtivaX = false, elementoTravaAtivaY = false;

	/**
	 * One hundredth of the background size when fitted into a 1080 by 1080 box. When a new
	 * background arrives, getScales passes the ratio between its old and new value to the
	 * elements.
	 */
	private float fatorWidth1080 = 0, fatorHeight1080 = 0;
	/**
	 * Time of the last touch-down on an element body; a second one within DOUBLE_CLICK_TIME_DELTA
	 * counts as a double tap.
	 */
	private long lastClickTime = 0;
    private static final long DOUBLE_CLICK_TIME_DELTA = 300;//milliseconds

	/**
	 * Work-area size at the last layout change outside preview; a difference from the current size
	 * stops the background video.
	 */
	private float oldWidthAreaWork = 0, oldHeightAreaWork = 0;

    //Video background
	private RelativeLayoutContVideos rlContVideos;
	/**
	 * Plays a video background inside rlContVideos; it is hidden while the background is not a
	 * video.
	 */
	private VideoTextureView videoTextureView;
	/**
	 * Player for the added audio file. It is released on detach and when the audio is replaced or
	 * removed, and recreated on attach while temAudioAdd holds.
	 */
	private MediaPlayer mediaPlayerAudioAdd;
	/**
	 * Whether the video background has an audio track; set in setVideoProjeto.
	 */
	private boolean temAudio=false;
    /**
     * Whether an added audio file is set. While true the player is used directly: it is started in
     * preview, and paused and rewound before exports.
     */
    private boolean temAudioAdd=false;
   	/**
   	 * Length of the added audio in milliseconds, read from its player. Exports and animation loops
   	 * take it as one candidate for their length.
   	 */
   	private long durationAudioAdd = 0;
	/**
	 * Paid package name, written into dadosBackground only for the duration of
	 * salvarProjetoAsyncMsgPago; loadProjeto checks the stored value.
	 */
	public String pacotePago = "";
    /**
     * Sibling view that draws the element layer above the video container.
     */
    private ViewElementos viewElementos;

	/**
	 * Each constructor hands over to initialize, so the view is set up the same way whether built
	 * in code or inflated from XML.
	 */
	public Background(Context context) {
		super(context);
		initialize();
	}

	public Background(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public Background(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initialize();
	}

	/**
	 * Values for setAlignTela, each aligning the selected element's rotated bounding box to one
	 * edge or centre line of the background.
	 */
	public static final int ALIGN_TELA_LEFT = 0;
	public static final int ALIGN_TELA_CENTER_HORIZONTAL = 1;
	public static final int ALIGN_TELA_RIGHT = 2;
	public static final int ALIGN_TELA_TOP = 3;
	public static final int ALIGN_TELA_CENTER_VERTICAL = 4;
	public static final int ALIGN_TELA_BOTTOM = 5;

	/**
	 * Working tar archive that mirrors the project: edits rewrite its entries, saves copy it
	 * elsewhere, and loads copy another archive into it.
	 */
	private File fileProjetoTemp;

	/**
	 * Background kind. It chooses the drawing branch and the export pipeline, and decides which
	 * archive entries exist ("b" for an image, "tb" for a texture).
	 */
	private enum TipoBackground{
		Imagem,
		Cor,
		Textura,
		Video
	};

	/**
	 * Layer selector for gerarVisualizacao: BACKGROUND for dispatchDraw and background-only
	 * renders, ELEMENTOS for ViewElementos, TUDO for stills and thumbnails.
	 */
	private enum TipoVizualizacao{
		TUDO,
		BACKGROUND,
		ELEMENTOS
	}
	/**
	 * How long an animated export or animation loop lasts. MIN_DURATION always uses minDuration;
	 * VIDEO_DURATION_MIN_DURATION uses the longest video or audio length when it is above zero,
	 * and minDuration otherwise.
	 */
	public enum TipoTempoAnimation{
		MIN_DURATION,
		VIDEO_DURATION_MIN_DURATION
	}

	/**
	 * Background settings. Plain Gson writes them into the "db" archive entry, and loadProjeto
	 * replaces the whole object from that entry.
	 */
	class DadosBackground{
		public TipoBackground tipoBackground = TipoBackground.Imagem;
		public String pacotePago="";
		//Imagem
		public int widthAspecto = 0;
		public int heightAspecto = 0;

		//Cor
		public int tipoCorBackground = 1;
		//1 solida
		public int corSolidaBackground = Color.RED;

		//2 gradient linear
		public int[] coresLinearGradienteBackground = new int[] {};

		//0: de cima para baixo, 1: da esquerda para a direita
		public int orientationLinearGradienteBackground = 0;


		//3 gradiente radial
		public int[] coresRadialGradienteBackground = new int[]{};
		/**
		 * Radial gradient radius as a percentage of half the longer side. For a 1080 by 1920
		 * background, 100 gives a radius of 960 and 50 gives 480.
		 */
		public float tamanhoRadialGradienteBackground = 100f;

		/**
		 * Name of the texture resource, sent with the export analytics.
		 */
		public String arquivoTextura = "";

		//Video
		private Crop.DadosFormaCrop dadosFormaCrop = Crop.getCrop("aspecto_original").getDadosFormaCrop();
		/**
		 * Path of the video background. The crop fields below hold the kept rectangle in the
		 * video's pixels, and its width and height become the background size.
		 */
		private String fileVideo = "";
		private int posXCropVideo = 0;
		private int posYCropVideo = 0;
		private int widthCropVideo = 0;
		private int heightCropVideo = 0;
		/**
		 * Path of the added audio, or an empty string when there is none; loadProjeto re-adds it
		 * when it is not empty.
		 */
		private String fileAudio = "";

		//Animation
		public long minDuration = 2000;
		/**
		 * Projects whose "db" entry lacks this field get VIDEO_DURATION_MIN_DURATION on load.
		 */
		public TipoTempoAnimation tipoTempoAnimation = TipoTempoAnimation.MIN_DURATION;
	}

	/**
	 * Replaced wholesale by loadProjeto, so references to the old object held elsewhere go stale
	 * after a load.
	 */
	private DadosBackground dadosBackground;

	/**
	 * Builds the paints and handle icons, an empty temp archive holding only the version entry,
	 * the Gson used for elements, and the two sibling views. The layout listener is registered
	 * before any size is known.
	 */
	private void initialize() {
		dadosBackground = new DadosBackground();

		// Below API 23 this view and ViewElementos use software layers, later hardware layers.
		// postInvalidate repaints the elements view too.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } else {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
		 try {
             // The temp file gets a unique name in the work folder; it is then deleted and
             // recreated empty before the version entry is written into it.
             fileProjetoTemp = File.createTempFile("temp_", ".pt", Utilidades.getPastaWork());
             fileProjetoTemp.delete();
             fileProjetoTemp.createNewFile();
             atualizarVersaoProjeto();
         } catch (IOException e) {
             e.printStackTrace();
         }
       
		getSizes();
		paintBorda = new Paint();
		paintBorda.setAntiAlias(true);
		paintBorda.setColor(Color.DKGRAY);
		paintBorda.setStyle(Paint.Style.STROKE);
		
		paintBorda2 = new Paint();
		paintBorda2.setAntiAlias(true);
		paintBorda2.setColor(Color.WHITE);
		paintBorda2.setStyle(Paint.Style.STROKE);
		
		paintFundoSel = new Paint();
		paintFundoSel.setAntiAlias(true);
		paintFundoSel.setColor(0x66000000);
		paintFundoSel.setStyle(Paint.Style.FILL);
		
		paintCor = new Paint();
		paintCor.setAntiAlias(true);
        paintCor.setColor(dadosBackground.corSolidaBackground);
		paintCor.setStyle(Paint.Style.FILL);

        paintTextura = new Paint();
        paintTextura.setAntiAlias(true);

		// FILTER_BITMAP_FLAG smooths the background bitmap when the canvas scales it.
		paintBackground = new Paint(Paint.FILTER_BITMAP_FLAG);
		paintBackground.setAntiAlias(true);
        // Handle icons are decoded once and drawn at their own pixel size.
        bitmapResize = BitmapFactory.decodeResource(getResources(), R.drawable.ic_expand);
        bitmapRotate = BitmapFactory.decodeResource(getResources(), R.drawable.ic_reload);
        bitmapRemove = BitmapFactory.decodeResource(getResources(), R.drawable.ic_cancel);
		
		// Both adapters are keyed on the element list's class, so whole lists go through them
		// rather than Gson's default reflection.
		gson = new GsonBuilder().serializeSpecialFloatingPointValues().registerTypeAdapter(elementosTela.getClass(),
				new CustomSerializerElementos()).registerTypeAdapter(elementosTela.getClass(), new CustomDeserializerElementos()).create();

	   //Video Elements
        rlContVideos = new RelativeLayoutContVideos(getContext());
        // The video container fills its parent until getScales shrinks it to the background's
        // on-screen size.
        rlContVideos.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		videoTextureView = new VideoTextureView(getContext());
		rlContVideos.addView(videoTextureView);
		videoTextureView.setVisibility(GONE);

		//Elements view top
		viewElementos = new ViewElementos(getContext());
		// postInvalidate is overridden to repaint viewElementos too, so it may only run once
		// viewElementos exists.
		postInvalidate();

	}

	/**
	 * On first attach the two sibling views are added to this view's parent, not to this view, so
	 * the parent must be a ViewGroup. The video container is added first, so the element view
	 * added after it draws above the video.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(rlContVideos.getParent()==null){
			((ViewGroup) getParent()).addView(rlContVideos);
		}

        if(viewElementos.getParent()==null){
            ((ViewGroup) getParent()).addView(viewElementos);
        }

		// A preview restarts its looping animations each time the view is attached again.
		if(isPreviewTemplate) {
			startAnimations();
		}

		// The added audio's player is released at detach, so a view attached again builds it anew.
		if (temAudioAdd && mediaPlayerAudioAdd == null) {
			mediaPlayerAudioAdd = MediaPlayer.create(getContext(), Uri.parse(dadosBackground.fileAudio));
		}
	}

	/**
	 * Losing window focus stops the animations; regaining it restarts them only in preview, where
	 * they loop.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (hasWindowFocus) {
			if(isPreviewTemplate) {
				startAnimations();
			}
		} else {
			stopAnimations();
		}
	}

	/**
	 * Detaching stops the animations and releases the audio player. The audio path stays in
	 * dadosBackground for the next attach.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopAnimations();
		releaseAudioAdd();
	}

	/**
	 * Registers a listener that fires on every layout pass. It records the view size and then
	 * either refits a background that is already set or, while none is set, picks a starting
	 * background.
	 */
	public void getSizes() {
		ViewTreeObserver vto = getViewTreeObserver();

        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
                widthAreaWork = getWidth();
                heightAreaWork = getHeight();

                // Once any background is set, each layout pass only recomputes the scales and
                // positions.
                if (backgroundIsSet) {
                    getScales();
                } else {
                    // No starting background is chosen while restoring or in the template editor.
                    if (!isRestore & !Utilidades.MODO_EDITOR_TEMPLATE) {
						// The story-maker template editor always starts with a solid background in
						// the template color, using the proportions of the aspecto_9_16 crop.
						if(Utilidades.MODO_EDITOR_TEMPLATE_STORY_MAKER){
							Crop crop = Crop.getCrop("aspecto_9_16");
							setAspecto(crop.getDadosFormaCrop().getX1(), crop.getDadosFormaCrop().getX2(), false);
							dadosBackground.tipoBackground = TipoBackground.Cor;
							setCorSolidaBackground(getResources().getColor(R.color.corBackgroundTemplate));
							setTipoBackgroundCor();

						}else {
							// A random start only happens when no empty start, template, load or
							// new background is pending.
							if (!iniciarVazio & !isTemplate & !isLoading & !isNovoBackground) {
								Random randomImage = new Random();
								// Half the time the start uses a default image, otherwise (and always
								// while there are no default images) a random texture from
								// textures_array.
								int indexRand = backgroundsDefaults.length > 0 ? randomImage.nextInt(2) : 1;
								// A failure while loading a default image is ignored, leaving the
								// background unset.
								if (indexRand == 0) {

									try {
										int indexImage = randomImage.nextInt(backgroundsDefaults.length);
										setBitmapBackgroundRes(backgroundsDefaults[indexImage]);
									} catch (Exception e) {

									}
								} else {
									// Texture names in textures_array are looked up as drawable
									// resources of this package.
									String[] textures = getResources().getStringArray(R.array.textures_array);
									int indexRandTexture = randomImage.nextInt(textures.length);
									int resID = getResources().getIdentifier(textures[indexRandTexture], "drawable", getContext().getPackageName());

									// The texture is decoded at its original size and then tiled.
									DadosImagem dadosImagem = Utilidades.getOriginalSizeImageResource(resID);
									Bitmap bitmapTextura = Utilidades.carregarImagemTamanhoResource(resID, dadosImagem.originalWidthImage, dadosImagem.originalHeightImage, false);

									// setTipoBackgroundTextura also archives the texture as "tb",
									// so the project keeps it.
									setTipoBackgroundTextura(bitmapTextura, textures[indexRandTexture]);
								}
							}
						}
                    }


                }

            }
        });
	}

	public float getScale() {
		return scale;
	}

	/**
	 * Derives the on-screen geometry from the fitted background size and the current view size,
	 * adapts elements to a new background, and positions the sibling views. It runs on each layout
	 * pass and after every background change.
	 */
	private void getScales() {
        // The background is fitted by the tighter ratio, except in preview, where the height ratio
        // is always taken. For a 1080 by 1080 fitted background in a 720 by 1280 view, 720/1080 =
        // 0.667 is below 1280/1080 = 1.185, so scale is 0.667.
        scale = (widthAreaWork / widthOriginalBackgroundScaled < heightAreaWork / heightOriginalBackgroundScaled & !modoVisualizacao) ? widthAreaWork / widthOriginalBackgroundScaled : heightAreaWork / heightOriginalBackgroundScaled;

        // Factor that would fit the background into a 1080 by 1080 box; a 1080 by 1920 background
        // gives 0.5625.
        float calc1080 = (1080f / widthOriginalBackgroundScaled < 1080f / heightOriginalBackgroundScaled)? 1080f / widthOriginalBackgroundScaled : 1080f / heightOriginalBackgroundScaled;

        // Picks the same axis as scale, so scaleInversa is exactly its reciprocal: 1.5 in the
        // example above.
        scaleInversa = (widthAreaWork / widthOriginalBackgroundScaled < heightAreaWork / heightOriginalBackgroundScaled & !modoVisualizacao) ? widthOriginalBackgroundScaled / widthAreaWork : heightOriginalBackgroundScaled / heightAreaWork;
        // In the example, 1080 times 0.667 gives 720 by 720 on screen.
        newWidthBackground = widthOriginalBackgroundScaled * scale;
        newHeightBackground = heightOriginalBackgroundScaled * scale;

		// One hundredth of the fitted size, for example 10.8 for a width of 1080 units.
		fatorWidthFundo = widthOriginalBackgroundScaled / 100f;
		fatorHeightFundo = heightOriginalBackgroundScaled / 100f;

		//Fator 1080
        float fatorWidthFundo1080Old = fatorWidth1080;
        // Previous 1080 factors, kept to form the ratios below. On the first call they are 0, so
        // both ratios are 0.
        float fatorHeightbackground1080Old = fatorHeight1080;

        // For a 1080 by 1920 background: 1080 x 0.5625 / 100 = 6.075 and 1920 x 0.5625 / 100 =
        // 10.8.
        fatorWidth1080 = (widthOriginalBackgroundScaled * calc1080)/100f;
        fatorHeight1080 = (heightOriginalBackgroundScaled * calc1080)/100f;

        // Ratios of the old to the new 1080 factor, handed to processarNovoBackground together
        // with the new work factors.
        float razaoWidth = (fatorWidthFundo1080Old / fatorWidth1080);
        float razaoHeight = (fatorHeightbackground1080Old / fatorHeight1080);

        if(Utilidades.MODO_EDITOR_TEMPLATE_STORY_MAKER){
			// The grid spacing only matters in this mode, where dispatchDraw draws the grid.
			pixelsSizeTrava = Utilidades.gcd(widthOriginalBackgroundScaled, heightOriginalBackgroundScaled);
        }

        // Centres the background. In the 720 by 1280 example, posXCanvas = 0 and posYCanvas =
        // (1280 - 720) / 2 = 280.
        posXCanvas = (int) (widthAreaWork / 2 - newWidthBackground / 2);
        posYCanvas = (int) (heightAreaWork / 2 - newHeightBackground / 2);

		// The work factors are refreshed before the elements are adapted, so
		// processarNovoBackground receives the new values.
		setFatorWidthFundoWork(fatorWidthFundo);
		setFatorHeightFundoWork(fatorHeightFundo);
    	// Elements are adapted once per new background. During a load they are skipped, since
    	// loadProjeto restores the elements only afterwards. The flag is cleared either way, which
    	// re-enables drawing.
    	if(isNovoBackground){
			if(!isLoading) {
				for (Elemento elemento : elementosTela) {
					elemento.processarNovoBackground(fatorWidthFundoWork, fatorHeightFundoWork, razaoWidth, razaoHeight);
				}
			}
			isNovoBackground = false;
    	}

        // Dash pattern of 30 on and 30 off. It is drawn over the solid white stroke of
        // paintBorda2, giving a two-tone outline that shows on any background.
        paintBorda.setStrokeWidth(SIZE_BORDA);
		paintBorda2.setStrokeWidth(SIZE_BORDA);
        paintBorda.setPathEffect(new DashPathEffect(new float[] {30,30}, 0));
		// The sibling views live in the parent's coordinates, so this view's own position is added
		// to the centring offset.
		rlContVideos.setX(posXCanvas+getX());
		rlContVideos.setY(posYCanvas+getY());
		rlContVideos.setSizesView((int) newWidthBackground, (int) newHeightBackground);

        viewElementos.setX(posXCanvas+getX());
        viewElementos.setY(posYCanvas+getY());
        viewElementos.setSizesView((int) newWidthBackground, (int) newHeightBackground);

		// The video view is resized only while it is visible.
		if(videoTextureView.getVisibility()==VISIBLE) {
            videoTextureView.setSizesViewVideo((int) newWidthBackground, (int) newHeightBackground);
        }

		// Outside preview, a change in the work-area size stops the background video and the new
		// size is remembered.
		boolean isChangedLayout = oldWidthAreaWork != widthAreaWork || oldHeightAreaWork != heightAreaWork;
		if(!modoVisualizacao & isChangedLayout){
			videoTextureView.stopVideo();
			oldWidthAreaWork = widthAreaWork;
			oldHeightAreaWork = heightAreaWork;
		}

		postInvalidate();
    }
	
	

	/**
	 * True while element animations run in the editor or in a preview. It is passed to
	 * gerarVisualizacao as isSharp, which hides the selection decorations.
	 */
	private boolean isAnimating = false;
	/**
	 * Shared renderer for the screen, exports and thumbnails. scaleBack maps background pixels to
	 * work space and scalePrincipal maps work space to the output; fatorWidth and fatorHeight are
	 * the element factors for this output. Any of isGerarImage, isSharp, isVisualizacao or
	 * isShowButtons hides the editing decorations. The caller must have moved the canvas origin to
	 * the background's top-left corner.
	 */
	public void gerarVisualizacao(Canvas canvas, Bitmap bitmapBackgroundWork, float scaleBack, float scalePrincipal, float scaleInversa,
										   float fatorWidth, float fatorHeight, Rect rectBitmapWork,boolean isGerarImage, boolean isSharp, boolean isVisualizacao, boolean isShowButtons, TipoVizualizacao vizualizacao) {
        if(vizualizacao==TipoVizualizacao.BACKGROUND || vizualizacao==TipoVizualizacao.TUDO) {

            canvas.save();
            // The background is drawn in its own pixel space: on screen the factor is
            // scaleBackgroundScaled times scale, while a still export passes 1 for both, with the
            // rectangle at output size.
            canvas.scale(scaleBack * scalePrincipal, scaleBack * scalePrincipal); //Escala de fundo y eixo
			// Clipping keeps the texture, gradients and bitmap inside the background rectangle.
			canvas.clipRect(rectBitmapWork);
            //Background
            if (dadosBackground.tipoBackground == TipoBackground.Imagem) {
                // Using the same rectangle as source and destination draws the bitmap at 1:1 in
                // its own pixels; the canvas scale does the fitting.
                canvas.drawBitmap(bitmapBackgroundWork, rectBitmapWork, rectBitmapWork, paintBackground);
            }else if (dadosBackground.tipoBackground == TipoBackground.Cor) {
                // Each draw rebuilds paintCor from dadosBackground, so setter changes show on the
                // next frame. Any tipoCorBackground other than 1, 2 or 3 keeps the paint from the
                // previous draw.
                if (dadosBackground.tipoCorBackground == 1) {
                    paintCor.setColor(dadosBackground.corSolidaBackground);
                    paintCor.setShader(null);
                } else if (dadosBackground.tipoCorBackground == 2) {
                    int widthLinear = 0, heightLinear = 0;
                    // Orientation 1 spans the gradient across the width (0,0 to w,0) and
                    // orientation 0 down the height (0,0 to 0,h); REPEAT tiles it past that span.
                    widthLinear = dadosBackground.orientationLinearGradienteBackground == 1 ? rectBitmapWork.width() : 0;
                    heightLinear = dadosBackground.orientationLinearGradienteBackground == 0 ? rectBitmapWork.height() : 0;
                    // Null positions spread the colors evenly; LinearGradient needs at least two
                    // colors in the array.
                    LinearGradient linearGradient = new LinearGradient(0, 0, widthLinear, heightLinear, dadosBackground.coresLinearGradienteBackground, null, Shader.TileMode.REPEAT);
                    paintCor.setShader(linearGradient);
                } else if (dadosBackground.tipoCorBackground == 3) {
                    // The radius is half the longer side scaled by the size percentage, centred on
                    // the rectangle; CLAMP keeps the last color beyond it.
                    int radius = rectBitmapWork.width() < rectBitmapWork.height() ? rectBitmapWork.height() : rectBitmapWork.width();
                    radius = radius / 2;
                    float radiusCalc = radius * (dadosBackground.tamanhoRadialGradienteBackground / 100f); //Area do gradiente raio em porcentagem
                    RadialGradient radialGradient = new RadialGradient(rectBitmapWork.width() / 2, rectBitmapWork.height() / 2, radiusCalc, dadosBackground.coresRadialGradienteBackground, null, Shader.TileMode.CLAMP);
                    paintCor.setShader(radialGradient);
                }

                canvas.drawRect(rectBitmapWork, paintCor);
            } else if (dadosBackground.tipoBackground == TipoBackground.Textura) {
                // drawPaint fills the whole clip with the repeating texture shader, whose tiles
                // start at the background's top-left corner.
                canvas.drawPaint(paintTextura);
            }

            canvas.restore();
        }

        // Elements are drawn in work space, scaled by scalePrincipal only. Each one is placed by
        // translating to its top-left corner and rotating about its centre.
        if(vizualizacao==TipoVizualizacao.ELEMENTOS || vizualizacao==TipoVizualizacao.TUDO) {
            canvas.save();
            canvas.scale(scalePrincipal, scalePrincipal); //Escala de fundo y eixo

            for (int i = 0; i < elementosTela.size(); i++) {
                Elemento elemento = elementosTela.get(i);

                // Elements whose getBackground is null are not drawn.
                if (elemento.getBackground() == null) {
                    continue;
                }
                // Position and size come from the element, converted with this output's factors,
                // so the same element lays out correctly at any resolution.
                int posX = elemento.getPosX(fatorWidth);
                int posY = elemento.getPosY(fatorHeight);
                int width = elemento.getWidthMaisBorda(fatorWidth, fatorHeight);
                int height = elemento.getHeightMaisBorda(fatorWidth, fatorHeight);
                int rot = elemento.getRot();
                canvas.save();
                canvas.translate(posX, posY);
                // Rotation is about the element's own centre, matching the inverse rotation that
                // onTouchEvent uses for hit testing.
                canvas.rotate(rot, (float) width / 2, (float) height / 2);

                // Rendering for an export, preview, animation or button-hidden view flags the
                // element with setGerarNovo(true) before drawing. Exports and button-hidden views
                // flag it again afterwards.
                if(isGerarImage || isVisualizacao || isSharp || isShowButtons){
                    elemento.setGerarNovo(true);
                }

                // Both drawCanvas overloads run for each element, in this order; the sharp flag is
                // passed when animating or previewing.
                elemento.drawCanvas(canvas, fatorWidth, fatorHeight, isSharp || isVisualizacao);
                elemento.drawCanvas(canvas, fatorWidth, fatorHeight, scalePrincipal, scaleInversa, isGerarImage, modoVisualizacao, isSharp || isVisualizacao);
                if (isGerarImage || isShowButtons) {
                    elemento.setGerarNovo(true);
                }
                // The dark shade covers the selected element only while it is being moved, scaled
                // or rotated. It never appears in exports, previews, animations, button-hidden
                // views or templates.
                boolean isMostrarFundoSel = true;
                isMostrarFundoSel = isGerarImage ? false : isMostrarFundoSel;
                isMostrarFundoSel = isSharp ? false : isMostrarFundoSel;
                isMostrarFundoSel = isVisualizacao ? false : isMostrarFundoSel;
                isMostrarFundoSel = isShowButtons ? false : isMostrarFundoSel;
                isMostrarFundoSel = elemento.getIsSel() ? isMostrarFundoSel : false;
                isMostrarFundoSel = !isTemplate ? isMostrarFundoSel : false;
                if (isMostrarFundoSel && (estadoCliqueAtual == ESTADO_CLIQUE_ESCALANDO || estadoCliqueAtual == ESTADO_CLIQUE_MOVENDO || estadoCliqueAtual == ESTADO_CLIQUE_GIRANDO)) {
                    canvas.drawRect(0, 0, width, height, paintFundoSel);
                }

                // The outline and handles show in any view that is not an export, animation,
                // preview or button-hidden one.
                isMostrarFundoSel = true;
                isMostrarFundoSel = isGerarImage ? false : isMostrarFundoSel;
                isMostrarFundoSel = isSharp ? false : isMostrarFundoSel;
                isMostrarFundoSel = isVisualizacao ? false : isMostrarFundoSel;
                isMostrarFundoSel = isShowButtons ? false : isMostrarFundoSel;
                if (isMostrarFundoSel) {
					if (elemento.getIsSel()) {
							// The outline sits SIZE_BORDA screen pixels outside the element;
							// multiplying by scaleInversa converts that distance to work space
							// before the canvas scale applies.
							float left = -SIZE_BORDA * scaleInversa;
							float top = -SIZE_BORDA * scaleInversa;
							float right = width + SIZE_BORDA * scaleInversa;
							float bottom = height + SIZE_BORDA * scaleInversa;
						canvas.drawRect(left, top, right, bottom, paintBorda2);
						canvas.drawRect(left, top, right, bottom, paintBorda);

						// Handles are drawn for every selected element outside templates, and for
						// selected Texto elements inside them, matching the hits onTouchEvent
						// accepts.
						if(!isTemplate || elemento instanceof Texto) {
							canvas.save();
							// Scaling by scaleInversa cancels scalePrincipal, so the icons keep
							// their pixel size, and their offsets are multiplied by scalePrincipal
							// for the same reason. Remove sits top-right, rotate bottom-left and
							// resize bottom-right, the same corners onTouchEvent tests.
							canvas.scale(scaleInversa, scaleInversa);
							canvas.drawBitmap(bitmapRemove, width * scalePrincipal - SIZE_BUTTON, 0, null);
							canvas.drawBitmap(bitmapRotate, 0, height * scalePrincipal - SIZE_BUTTON, null);
							canvas.drawBitmap(bitmapResize, width * scalePrincipal - SIZE_BUTTON, height * scalePrincipal - SIZE_BUTTON, null);
							canvas.restore();
						}
					}

					// The add-image icon is centred on Imagem elements that are not decoration and
					// have no template media yet, whether or not they are selected.
					if(elemento instanceof Imagem & bitmapButtonAddImage!=null & !elemento.isItemDecoracao() && !elemento.isTemplateMidiaSet()){
						canvas.save();
						canvas.scale(scaleInversa, scaleInversa);
						canvas.drawBitmap(bitmapButtonAddImage, width* scalePrincipal/2-bitmapButtonAddImage.getWidth()/2f, height* scalePrincipal/2-bitmapButtonAddImage.getHeight()/2f, null);
						canvas.restore();
					}
                }
                canvas.restore();
            }
            // A selected background gets the two-tone outline. Scaling by scaleBack on top of
            // scalePrincipal maps the background rectangle to its on-screen place.
            if (backgroundClickSel & !isGerarImage & !isShowButtons & !isSharp & !isVisualizacao) {
                canvas.scale(scaleBack, scaleBack);
                canvas.drawRect(rectBitmapWork, paintBorda2);
                canvas.drawRect(rectBitmapWork, paintBorda);
            }
            canvas.restore();
        }
	}


	/**
	 * Draws the background layer after any children; the elements come from ViewElementos and the
	 * video from the sibling container. isAnimating, isPreviewTemplate and modoVisualizacao fill
	 * the isSharp, isVisualizacao and isShowButtons slots, so each of them hides the editing
	 * decorations.
	 */
	@Override
     protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Nothing is drawn while the background is unset or new, or while loading, starting empty
		// or exporting.
		if (backgroundIsSet & !isNovoBackground & !isLoading & !iniciarVazio &!isSalvando) {
			canvas.save();
			canvas.translate(posXCanvas, posYCanvas);
			gerarVisualizacao(canvas, bitmapBackground, scaleBackgroundScaled, scale, scaleInversa, fatorWidthFundoWork, fatorHeightFundoWork, rectBitmapBackgroundWork, false,isAnimating,isPreviewTemplate,modoVisualizacao, TipoVizualizacao.BACKGROUND);
			// In the story-maker template editor a grid is laid over the background while an
			// element is moved or scaled.
			boolean isMostrarGrades = estadoCliqueAtual == ESTADO_CLIQUE_MOVENDO || estadoCliqueAtual == ESTADO_CLIQUE_ESCALANDO;
			if(Utilidades.MODO_EDITOR_TEMPLATE_STORY_MAKER & isMostrarGrades) {
				canvas.scale(scale, scale);
				canvas.clipRect(rectBitmapBackgroundWork);
				desenharGradesTemplate(canvas);
			}
            canvas.restore();
		}
     }

	/**
	 * Draws black hairlines every pixelsSizeTrava units across the fitted background; Paint's
	 * default stroke width of 0 draws a hairline. It relies on getScales having set
	 * pixelsSizeTrava in the same mode.
	 */
	private void desenharGradesTemplate(Canvas c) {

		Paint pf2 = new Paint();
		pf2.setAntiAlias(true);
		pf2.setColor(Color.BLACK);

		pf2.setStyle(Paint.Style.FILL);


		// The line count includes both edges: a 1080-unit width with 120-unit cells rounds to 9,
		// which draws lines from 0 through 1080, ten in all.
		for (int i = 0; i <= Math.round(widthOriginalBackgroundScaled / pixelsSizeTrava); i++){
			c.drawLine(i*pixelsSizeTrava, 0, i*pixelsSizeTrava, heightOriginalBackgroundScaled, pf2);
		}

		for (int i = 0; i <= Math.round(heightOriginalBackgroundScaled / pixelsSizeTrava); i++){
			c.drawLine(0, i*pixelsSizeTrava, widthOriginalBackgroundScaled, i*pixelsSizeTrava, pf2);
		}
	}

	/**
	 * In-memory copy of one tar entry's name and bytes, used while an archive is read fully and
	 * written back.
	 */
	private class TarHeaderBytes {
		private byte[] bytes;
		private String name;

		public TarHeaderBytes(byte[] bytes, String name) {
			this.bytes = bytes;
			this.name = name;

		}

		public byte[] getBytes() {
			return bytes;
		}

		public String getName() {
			return name;
		}

	}

	/**
	 * Exports an mp4 when elements carry animations. The background becomes a still PNG or stays a
	 * video, every element becomes an FFmpeg overlay with its animations, and FFmpeg renders the
	 * result on the AsyncTask's worker thread. The listener call, gallery copy and error report
	 * follow in onPostExecute.
	 */
	public void salvarVideoAnimations(boolean isSharWhatss, boolean isSavedAds) {

        class TaskSalvarImagem extends AsyncTask<Void, Integer, Void> {

            private File fileSave;
            private boolean success = false;
            private ProgressBar progressBarVideo;
            private AlertDialog dialog;
            /**
             * Captured when the task object is created, so a later type change does not affect
             * this export.
             */
            boolean backgroundVideo=(dadosBackground.tipoBackground==TipoBackground.Video);
            private String strErro="";
            /**
             * Temporary files written for FFmpeg; all of them are deleted when the task ends,
             * whether or not it succeeded.
             */
            ArrayList<File> filesUsed = new ArrayList<>();
            @Override
            protected void onPreExecute() {
                // Blocks on-screen drawing for the whole export.
                isSalvando = true;
				// Playback is stopped, and the added audio is paused and rewound to 1 ms, before
				// the export starts.
				getVideoTextureView().stopVideo();
				if (temAudioAdd) {
					mediaPlayerAudioAdd.pause();
					mediaPlayerAudioAdd.seekTo(1);
				}
                for(Elemento elementoVideo : elementosTela){
                    if(elementoVideo instanceof Video){
                        Video video = (Video) elementoVideo;
                        video.stopVideo();
                        break;
                    }
                }


                postInvalidate();
                // All three views are hidden while the export runs and shown again in
                // onPostExecute.
                viewElementos.setVisibility(GONE);
                rlContVideos.setVisibility(GONE);
                setVisibility(GONE);
                final LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                View layoutAlert = li.inflate(R.layout.layout_processar_salvar_video, null);
                builder.setView(layoutAlert);
                dialog = builder.create();
                // The user cannot dismiss the dialog; only onPostExecute closes it.
                dialog.setCancelable(false);


                progressBarVideo = layoutAlert.findViewById(R.id.progressBarVideo);
                progressBarVideo.setProgress(0);

                // With ads enabled, a muted native ad is requested and placed in the dialog when
                // it arrives.
                if (Utilidades.anunciosAtivos) {
                    final FrameLayout framelayoutAdSalvarVideo = layoutAlert.findViewById(R.id.framelayoutAdSalvarVideo);

					AdLoader.Builder builderAds = new AdLoader.Builder(getContext(), getContext().getString(R.string.nativead_salvar_video))
							.forNativeAd(
									new NativeAd.OnNativeAdLoadedListener() {
										@Override
										public void onNativeAdLoaded(NativeAd ad) {
											NativeAdView adView = (NativeAdView) li
													.inflate(R.layout.layout_unified_nativead, null);
											Anuncios.populateUnifiedNativeAdView(ad, adView);
											framelayoutAdSalvarVideo.removeAllViews();
											framelayoutAdSalvarVideo.addView(adView);
										}
									});

					VideoOptions videoOptions = new VideoOptions.Builder()
							.setStartMuted(true)
							.build();

					final NativeAdOptions adOptions = new NativeAdOptions.Builder()
							.setVideoOptions(videoOptions)
							.build();

					builderAds.withNativeAdOptions(adOptions);
					AdLoader adLoader = builderAds.build();
					adLoader.loadAd(new AdRequest.Builder().build());
                }




                dialog.show();

            }

            @Override
            protected Void doInBackground(Void... voids) {

                Bitmap bitmapWork = null;
                float scaleBackground = 1;
                int widthFinal = 0, heightFinal = 0;

                // For an image background, the archived original is decoded again from "b" rather
                // than reusing the screen copy.
                if(dadosBackground.tipoBackground==TipoBackground.Imagem) {
                    byte[] bytesImagemBackground = getBytesFileProjeto(fileProjetoTemp, "b", true);
                    DadosImagem dadosImagemOriginal = Utilidades.getOriginalSizeImagemByte(bytesImagemBackground);

                    // The shorter side is scaled to TAMANHO_IMAGEM_PADRAO. If the longer side then
                    // exceeds TAMANHO_MAX_IMAGEM_PADRAO, the longer side is scaled to that maximum
                    // instead. For example, a 3000 by 4000 image first scales by
                    // TAMANHO_IMAGEM_PADRAO/3000; if 4000 times that is too large, the factor
                    // becomes TAMANHO_MAX_IMAGEM_PADRAO/4000.
                    scaleBackground = dadosImagemOriginal.originalWidthImage < dadosImagemOriginal.originalHeightImage ? (float) Utilidades.TAMANHO_IMAGEM_PADRAO / dadosImagemOriginal.originalWidthImage : (float) Utilidades.TAMANHO_IMAGEM_PADRAO / dadosImagemOriginal.originalHeightImage;
                    if (dadosImagemOriginal.originalWidthImage * scaleBackground > Utilidades.TAMANHO_MAX_IMAGEM_PADRAO || dadosImagemOriginal.originalHeightImage * scaleBackground > Utilidades.TAMANHO_MAX_IMAGEM_PADRAO) {
                        scaleBackground = dadosImagemOriginal.originalWidthImage > dadosImagemOriginal.originalHeightImage ? (float) Utilidades.TAMANHO_MAX_IMAGEM_PADRAO / dadosImagemOriginal.originalWidthImage : (float) Utilidades.TAMANHO_MAX_IMAGEM_PADRAO / dadosImagemOriginal.originalHeightImage;
                    }

                    widthFinal = Math.round(dadosImagemOriginal.originalWidthImage * scaleBackground);
                    heightFinal = Math.round(dadosImagemOriginal.originalHeightImage * scaleBackground);

                    bitmapWork = Utilidades.carregarImagemTamanhoByte(bytesImagemBackground, widthFinal, heightFinal);
                }else if(dadosBackground.tipoBackground==TipoBackground.Video){
                    // Video backgrounds apply the same rule to the crop rectangle.
                    scaleBackground = dadosBackground.widthCropVideo < dadosBackground.heightCropVideo ? (float) Utilidades.TAMANHO_IMAGEM_PADRAO / dadosBackground.widthCropVideo : (float) Utilidades.TAMANHO_IMAGEM_PADRAO / dadosBackground.heightCropVideo;
                    if (dadosBackground.widthCropVideo * scaleBackground > Utilidades.TAMANHO_MAX_IMAGEM_PADRAO || dadosBackground.heightCropVideo * scaleBackground > Utilidades.TAMANHO_MAX_IMAGEM_PADRAO) {
                        scaleBackground = dadosBackground.widthCropVideo > dadosBackground.heightCropVideo ? (float) Utilidades.TAMANHO_MAX_IMAGEM_PADRAO / dadosBackground.widthCropVideo : (float) Utilidades.TAMANHO_MAX_IMAGEM_PADRAO / dadosBackground.heightCropVideo;
                    }
                    widthFinal = Math.round(dadosBackground.widthCropVideo * scaleBackground);
                    heightFinal = Math.round(dadosBackground.heightCropVideo * scaleBackground);
                }else {
                    // Color and texture backgrounds export at the stored aspect size.
                    widthFinal = dadosBackground.widthAspecto;
                    heightFinal = dadosBackground.heightAspecto;
                }

				// Odd sizes are raised by one, because encoders working in 4:2:0 chroma
				// subsampling need even dimensions: 1081 becomes 1082.
				if(widthFinal % 2 != 0){
					widthFinal = widthFinal +1;
				}
				if(heightFinal % 2 != 0){
					heightFinal = heightFinal +1;
				}



                // Analytics record the background kind, the project name and every text font used.
                if(dadosBackground.tipoBackground==TipoBackground.Imagem) {
                    Analytics.enviarAcao("salvar - fundo", "imagem");
                }else if (dadosBackground.tipoBackground==TipoBackground.Cor) {
                    if (dadosBackground.tipoCorBackground == 1) {
                        Analytics.enviarAcao("salvar - fundo", "cor - solida", "" + String.format("#%06X", (0xFFFFFF & dadosBackground.corSolidaBackground)));
                    } else if (dadosBackground.tipoCorBackground == 2) {
                        Analytics.enviarAcao("salvar - fundo", "cor - gradiente linear", "");
                    } else if (dadosBackground.tipoCorBackground == 3) {
                        Analytics.enviarAcao("salvar - fundo", "cor - gradiente radial", "");
                    }
                } else if(dadosBackground.tipoBackground==TipoBackground.Textura) {
                    Analytics.enviarAcao("salvar - fundo", "textura", dadosBackground.arquivoTextura);
                }else if(dadosBackground.tipoBackground==TipoBackground.Video) {
                    Analytics.enviarAcao("salvar - fundo", "video");
                }

                Analytics.enviarAcao("salvar - template", nomeProjeto);
                for (Elemento elemento : elementosTela) {
                    if (elemento instanceof Texto) {
                        Analytics.enviarAcao("salvar - fonte", ((Texto) elemento).getFontName());
                    }
                }

                // One hundredth of the output size. Elements lay out with these factors instead of
                // the editing ones, so their positions scale to the export resolution.
                float fatorWidthFundoFinal = widthFinal / 100f;
                float fatorHeightbackgroundFinal = heightFinal / 100f;

				// Without video support nothing is rendered and success stays false.
				if (Utilidades.isIsVideoSupported()) {

                    filesUsed = new ArrayList<>();
                    // Output goes to a temporary share_ mp4 file.
                    fileSave = Utilidades.createTemporaryFile("share_", ".mp4");
                    long durationVideo = 0;


                    // Duration candidates, in milliseconds: the background video, the longest
                    // video element and the added audio.
                    if (backgroundVideo) {
                        durationVideo = videoTextureView.getDuration();
                    }

                    for (Elemento elementoVideo : elementosTela) {
                        if (elementoVideo instanceof Video) {
                            Video video = (Video) elementoVideo;
                            if (durationVideo < video.getDuration()) {
                                durationVideo = video.getDuration();
                            }
                        }
                    }

                    //Verificando duração audio
                    if(durationVideo < durationAudioAdd){
                        durationVideo = durationAudioAdd;
                    }

                    // Example: with VIDEO_DURATION_MIN_DURATION and a 7000 ms video the export
                    // lasts 7000 ms, and with no media it falls back to minDuration; MIN_DURATION
                    // always uses minDuration.
                    boolean isUsarDuracaoDinamica = dadosBackground.tipoTempoAnimation == TipoTempoAnimation.VIDEO_DURATION_MIN_DURATION;
                    if (!(isUsarDuracaoDinamica & durationVideo > 0)) {
                        durationVideo = dadosBackground.minDuration;
                    }

                    // Non-video backgrounds are flattened to background.png in the cache folder; a
                    // video background is fed to FFmpeg directly.
                    File fileTempBackground = new File(Utilidades.getTempCacheDir(),  "background.png");
					if (!backgroundVideo) {
						// An image background is written straight from the original, decoded at
						// output size.
						if (dadosBackground.tipoBackground == TipoBackground.Imagem) {
							try {
								filesUsed.add(fileTempBackground);
								FileOutputStream fos = new FileOutputStream(fileTempBackground);
								bitmapWork.compress(Bitmap.CompressFormat.PNG, 75, fos);
								fos.flush();
								fos.close();
								// Bitmaps go back to GlideBitmapPool right after compression.
								GlideBitmapPool.putBitmap(bitmapWork);
							} catch (IOException e) {
								e.printStackTrace();
							}
						} else {
							// Color and texture backgrounds are rendered through the background
							// layer of gerarVisualizacao at output size; scaleBackground is still
							// 1 on this path.
							bitmapWork = Bitmap.createBitmap(widthFinal, heightFinal, Bitmap.Config.ARGB_8888);
							Canvas canvasGerar = new Canvas(bitmapWork);
							gerarVisualizacao(canvasGerar, bitmapWork, scaleBackground, 1, 1, fatorWidthFundoFinal, fatorHeightbackgroundFinal, new Rect(0, 0, widthFinal, heightFinal), true, false,false, false, TipoVizualizacao.BACKGROUND);
							try {
								filesUsed.add(fileTempBackground);
								FileOutputStream fos = new FileOutputStream(fileTempBackground);
								bitmapWork.compress(Bitmap.CompressFormat.PNG, 75, fos);
								fos.flush();
								fos.close();
								GlideBitmapPool.putBitmap(bitmapWork);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}



                    // The base input is the background video with its crop, or the still PNG, at
                    // the output size and computed duration. Background audio is kept only when it
                    // is not disabled and the file has an audio track; the added audio path is
                    // passed along unchanged.
                    FFMpegCreator ffMpegCreator = new FFMpegCreator(backgroundVideo ? FFMpegCreator.MediaType.VIDEO : FFMpegCreator.MediaType.IMAGE,
                            backgroundVideo ? dadosBackground.fileVideo : fileTempBackground.getAbsolutePath(),
                            widthFinal,
                            heightFinal,
                            backgroundVideo ? new FFMpegCreator.Crop(dadosBackground.posXCropVideo, dadosBackground.posYCropVideo, dadosBackground.widthCropVideo, dadosBackground.heightCropVideo) : null,
                            Utilidades.strTimeFormatFFmpeg(durationVideo),
                            !videoTextureView.isDesativarAudio() & (backgroundVideo?Utilidades.isVideoHaveAudioTrack(dadosBackground.fileVideo):false),
                            dadosBackground.fileAudio,
                            true,
                            fileSave.getAbsolutePath());

                    // Each element is placed by its rotation-adjusted top-left corner and its
                    // bordered size at the output factors.
                    for (Elemento elemento : elementosTela) {

						int xRotation = Math.round(elemento.getNewXRotation(fatorWidthFundoFinal, fatorHeightbackgroundFinal));
						int yRotation = Math.round(elemento.getNewYRotation(fatorWidthFundoFinal, fatorHeightbackgroundFinal));
						int width = Math.round(elemento.getWidthMaisBorda(fatorWidthFundoFinal, fatorHeightbackgroundFinal));
						int height = Math.round(elemento.getHeightMaisBorda(fatorWidthFundoFinal, fatorHeightbackgroundFinal));
						boolean isGerarFileOverlay = true;

                        // Video elements take one of three routes: a shape mask with a PNG
                        // cut-out, a transparent color box for frames or borders, or a plain
                        // overlay. Only the plain route skips the PNG overlay of the element
                        // itself.
                        if (elemento instanceof Video) {
							Video video = (Video) elemento;
							// Border thickness at output scale; the video sits inside it, offset
							// by half the border.
							float border = video.getBorder(fatorWidthFundoFinal, fatorHeightbackgroundFinal);

							int xvideo = Math.round(video.getElementoVideoX(fatorWidthFundoFinal, 1) + border / 2);
							int yvideo = Math.round(video.getElementoVideoY(fatorHeightbackgroundFinal, 1) + border / 2);

							int widthVideo = Math.round(video.getElementoVideoWidth(fatorWidthFundoFinal, 1));
							int heightVideo = Math.round(video.getElementoVideoHeight(fatorHeightbackgroundFinal, 1));





							if (video.getDadosFormaCrop().getTipoCrop() == Crop.TipoCrop.FORMA) {
								// Shape masks are named by crop id, so videos with the same shape
								// share one file, written only when ffMpegCreator.fileExists
								// reports it absent.
								File fileTempBackgroundOverlay = new File(Utilidades.getTempCacheDir(), video.getDadosFormaCrop().getId() + "_forma.png");
								//Criar arquivo Forma
								if (!ffMpegCreator.fileExists(fileTempBackgroundOverlay.getAbsolutePath())) {
									try {
										filesUsed.add(fileTempBackgroundOverlay);
										FileOutputStream fos1 = new FileOutputStream(fileTempBackgroundOverlay);
										video.getBitmapForma().compress(Bitmap.CompressFormat.PNG, 75, fos1);
										fos1.flush();
										fos1.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}

                                ffMpegCreator.addOverlayMask(FFMpegCreator.MediaType.VIDEO,
                                        video.getFileWork(),
                                        fileTempBackgroundOverlay.getAbsolutePath(),
                                        xRotation,
                                        yRotation,
										widthVideo,
										heightVideo,
										new FFMpegCreator.Crop(video.getPosXCrop(), video.getPosYCrop(), video.getWidthCrop(), video.getHeightCrop()),
										video.getRot(),
										(video.isDesativarAudio()?false:video.isTemAudio()),
                                    elemento.getAnimations());
                           } else if (video.getDadosFormaCrop().getTipoCrop() == Crop.TipoCrop.MOLDURA || border > 0) {
                               ffMpegCreator.addOverlayColorBox(FFMpegCreator.MediaType.VIDEO,
                                       video.getFileWork(),
                                       "black@0.0",
                                       xRotation,
									   yRotation,
									   width,
									   height,
									   xvideo,
									   yvideo,
									   widthVideo,
									   heightVideo,
									   new FFMpegCreator.Crop(video.getPosXCrop(), video.getPosYCrop(), video.getWidthCrop(), video.getHeightCrop()),
									   video.getRot(),
									   (video.isDesativarAudio() ? false : video.isTemAudio()),
                                       elemento.getAnimations());
                            }else{
                                isGerarFileOverlay = false;
                                ffMpegCreator.addOverlay(FFMpegCreator.MediaType.VIDEO,
                                        video.getFileWork(),
                                        xRotation,
                                        yRotation,
										widthVideo,
										heightVideo,
										new FFMpegCreator.Crop(video.getPosXCrop(), video.getPosYCrop(), video.getWidthCrop(), video.getHeightCrop()),
										video.getRot(),
										(video.isDesativarAudio() ? false : video.isTemAudio()),
								elemento.getAnimations());
							}
                        }

						// Named after the current count of temporary files, so each generated
						// overlay gets a distinct name; for example, 1_elemento.png follows
						// background.png.
						File fileTempOverlay = new File(Utilidades.getTempCacheDir(), filesUsed.size() + "_elemento.png");

						if (isGerarFileOverlay) {
							try {
								filesUsed.add(fileTempOverlay);
								FileOutputStream fos1 = new FileOutputStream(fileTempOverlay);
								// The element is drawn unrotated at scale 1 into a bitmap of its
								// own size; FFmpeg applies the rotation and animations from getRot
								// and getAnimations.
								Bitmap bitmapOverlay = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
								Canvas canvasOverlay = new Canvas(bitmapOverlay);
								// setGerarNovo(true) is called before and after drawing, as
								// gerarVisualizacao does for exports.
								elemento.setGerarNovo(true);
								elemento.drawCanvas(canvasOverlay, fatorWidthFundoFinal, fatorHeightbackgroundFinal, false);
								elemento.drawCanvas(canvasOverlay, fatorWidthFundoFinal, fatorHeightbackgroundFinal, 1, 1, true, false, false);
								elemento.setGerarNovo(true);
								bitmapOverlay.compress(Bitmap.CompressFormat.PNG, 75, fos1);
								fos1.flush();
								fos1.close();
								GlideBitmapPool.putBitmap(bitmapOverlay);
								ffMpegCreator.addOverlay(
										FFMpegCreator.MediaType.IMAGE,
										fileTempOverlay.getAbsolutePath(),
										xRotation,
										yRotation,
										width,
										height,
										null,
										elemento.getRot(),
										false,
										elemento.getAnimations());
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}


                    // build turns the collected inputs into the argument list; the commands are
                    // also logged.
                    ffMpegCreator.build();
                    String commands = "";
                    for (String comando : ffMpegCreator.getCommands()) {
						Log.i("teste1_", comando);
						commands = commands + " " + comando;
					}
                    Log.i("teste1_", commands);


                    // Argument array for FFmpeg.execute, in the order build produced.
                    String[] ffmpegCommand = ffMpegCreator.getCommands().toArray(new String[ffMpegCreator.getCommands().size()]);
					// Effectively final copy of the duration for the callback below.
					long finalDurationVideo = durationVideo;
					Config.enableStatisticsCallback(new StatisticsCallback() {
                        @Override
                        public void apply(Statistics newStatistics) {
                            // Progress percent is the encoded time over the total duration,
                            // rounded up: 1500 ms of 3000 ms gives 50.
                            publishProgress((int) Math.ceil((float) newStatistics.getTime() / finalDurationVideo *100));
                        }
                    });

                    Config.enableLogCallback(new LogCallback() {
                        @Override
                        public void apply(LogMessage message) {
                            //Guarda apenas mensagens mais graves que informativas
                            if(message.getLevel().getValue() < Level.AV_LOG_INFO.getValue()){

                                // Severe messages are joined line by line and sent as the error
                                // report if the export fails.
                                strErro = strErro.equals("") ? message.getText() : strErro+System.getProperty("line.separator")+message.getText();
                            }
                        }

                    });

                    // Runs synchronously on the worker thread while the statistics callback feeds
                    // publishProgress.
                    int rc = FFmpeg.execute(ffmpegCommand);
                    // Clears the statistics so the next run starts from zero.
                    Config.resetStatistics();
                    // A cancelled run fails like any code other than success.
                    if (rc == Config.RETURN_CODE_SUCCESS) {
                        success = true;
                    } else if (rc == Config.RETURN_CODE_CANCEL) {
                        success = false;
                    } else {
                        success = false;
                    }
                }


                return null;
            }

			/**
			 * Runs on the UI thread with the percent computed in the statistics callback.
			 */
			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
				progressBarVideo.setProgress(values[0]);
			}

			/**
			 * On success, the listener gets the file unless the share flag is set, the dialog
			 * closes, temporary files are deleted, and the video is copied to the gallery unless
			 * isSavedAds. On failure, the dialog closes, files are deleted, and FFmpeg's errors go
			 * to CloudFirestore when the remote flag allows. The views reappear either way.
			 */
			@Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (success) {
                    if (success & !isSharWhatss & mListenerMidiaSave != null) {
                        mListenerMidiaSave.onMidiaSave(fileSave, true);
                    }
					// The context must be an Activity; the dialog is only touched while that
					// activity is alive.
					if(!((Activity) getContext()).isDestroyed()) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
                    for(File file : filesUsed){
                        file.delete();
                    }

                    try {
                        if (!isSavedAds) {
                            Utilidades.atualizarItemGaleria(getContext(), fileSave, Calendar.getInstance().getTimeInMillis() + ".mp4", File.createTempFile("salvo_", ".mp4", new File(Utilidades.getPastSalvarImg())), true, true);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
					if(!((Activity) getContext()).isDestroyed()) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
					for(File file : filesUsed){
						file.delete();
					}
					boolean isLogErros = RemoteConfig.getRemoteConfig().getBoolean("storymaker_log_erro_ffmpeg");
					if(isLogErros){
						CloudFirestore.addError("erro_ffmpeg_animations",strErro, nomeProjeto);
					}
                }
                isSalvando = false;
                setVisibility(VISIBLE);
                viewElementos.setVisibility(VISIBLE);
                rlContVideos.setVisibility(VISIBLE);

            }
        }

        // Starts on AsyncTask's default executor.
        new TaskSalvarImagem().execute();
	}

	/**
	 * If any element has animations, the export takes the animated video path. Otherwise
	 * salvarImagemNormal produces a still image, or a video when media is present.
	 */
	public void salvarImagem(boolean isSharWhatss, boolean isSavedAds) {
		boolean temAnimations = false;
		for(Elemento elemento : elementosTela){
			if(elemento.getAnimations().size()>0){
				temAnimations = true;
				salvarVideoAnimations(isSharWhatss, isSavedAds);
				break;
			}
		}
		if(!temAnimations) {
			salvarImagemNormal(isSharWhatss,isSavedAds);
		}
	}

    /**
     * Renders the whole composition to one bitmap and saves it as PNG or JPEG. When the background
     * or an element is a video, or audio was added, that bitmap becomes the top overlay of an
     * FFmpeg composition with the video media beneath it, and the mp4 replaces the still as the
     * result.
     */
    public void salvarImagemNormal(boolean isSharWhatss, boolean isSavedAds) {

        class TaskSalvarImagem extends AsyncTask<Void, Integer, Void> {

            private File fileSave;
            private File fileSalvarVideo;
            private boolean success = false;
            private ProgressBar progressBarVideo;
            private AlertDialog dialog;
            /**
             * elementosVideo is set in onPreExecute when a Video element exists.
             */
            boolean elementosVideo=false, backgroundVideo=(dadosBackground.tipoBackground==TipoBackground.Video);
            /**
             * Decided on the UI thread before the worker starts, and read by both later steps.
             */
            private boolean temVideo;
            private String strErro="";
            ArrayList<File> filesUsed = new ArrayList<>();
            @Override
            protected void onPreExecute() {
                isSalvando = true;
				getVideoTextureView().stopVideo();
				if (temAudioAdd) {
					mediaPlayerAudioAdd.pause();
					mediaPlayerAudioAdd.seekTo(1);
				}

                for(Elemento elementoVideo : elementosTela){
                    if(elementoVideo instanceof Video){
                        Video video = (Video) elementoVideo;
                        video.stopVideo();
                        elementosVideo = true;
                        break;
                    }
                }

                postInvalidate();
                viewElementos.setVisibility(GONE);
                rlContVideos.setVisibility(GONE);
                setVisibility(GONE);

                // Video output is needed when the background or an element is a video, or when
                // audio was added.
                temVideo = backgroundVideo || elementosVideo || temAudioAdd;

                final LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                View layoutAlert = li.inflate(R.layout.layout_processar_salvar_video, null);
                builder.setView(layoutAlert);
                dialog = builder.create();
                dialog.setCancelable(false);
                progressBarVideo = layoutAlert.findViewById(R.id.progressBarVideo);
                progressBarVideo.setProgress(0);
                // The ad is only requested for video saves.
                if(temVideo & Utilidades.anunciosAtivos) {
					final FrameLayout framelayoutAdSalvarVideo = layoutAlert.findViewById(R.id.framelayoutAdSalvarVideo);

					AdLoader.Builder builderAds = new AdLoader.Builder(getContext(), getContext().getString(R.string.nativead_salvar_video))
							.forNativeAd(
									new NativeAd.OnNativeAdLoadedListener() {
										@Override
										public void onNativeAdLoaded(NativeAd ad) {
											NativeAdView adView = (NativeAdView) li
													.inflate(R.layout.layout_unified_nativead, null);
											Anuncios.populateUnifiedNativeAdView(ad, adView);
											framelayoutAdSalvarVideo.removeAllViews();
											framelayoutAdSalvarVideo.addView(adView);
										}
									});

					VideoOptions videoOptions = new VideoOptions.Builder()
							.setStartMuted(true)
							.build();

					final NativeAdOptions adOptions = new NativeAdOptions.Builder()
							.setVideoOptions(videoOptions)
							.build();

					builderAds.withNativeAdOptions(adOptions);

					AdLoader adLoader = builderAds.build();
					adLoader.loadAd(new AdRequest.Builder().build());
				}

                dialog.show();

            }

            @Override
            protected Void doInBackground(Void... voids) {
					Bitmap bitmapWork = null;
					float scaleBackground = 1;
					int widthFinal = 0, heightFinal = 0;

					// The output size follows the same rules as the animated export.
					if (dadosBackground.tipoBackground == TipoBackground.Imagem) {
						byte[] bytesImagemBackground = getBytesFileProjeto(fileProjetoTemp, "b", true);
						DadosImagem dadosImagemOriginal = Utilidades.getOriginalSizeImagemByte(bytesImagemBackground);

						scaleBackground = dadosImagemOriginal.originalWidthImage < dadosImagemOriginal.originalHeightImage ? (float) Utilidades.TAMANHO_IMAGEM_PADRAO / dadosImagemOriginal.originalWidthImage : (float) Utilidades.TAMANHO_IMAGEM_PADRAO / dadosImagemOriginal.originalHeightImage;
						if (dadosImagemOriginal.originalWidthImage * scaleBackground > Utilidades.TAMANHO_MAX_IMAGEM_PADRAO || dadosImagemOriginal.originalHeightImage * scaleBackground > Utilidades.TAMANHO_MAX_IMAGEM_PADRAO) {
							scaleBackground = dadosImagemOriginal.originalWidthImage > dadosImagemOriginal.originalHeightImage ? (float) Utilidades.TAMANHO_MAX_IMAGEM_PADRAO / dadosImagemOriginal.originalWidthImage : (float) Utilidades.TAMANHO_MAX_IMAGEM_PADRAO / dadosImagemOriginal.originalHeightImage;
						}

						widthFinal = Math.round(dadosImagemOriginal.originalWidthImage * scaleBackground);
						heightFinal = Math.round(dadosImagemOriginal.originalHeightImage * scaleBackground);

						bitmapWork = Utilidades.carregarImagemTamanhoByte(bytesImagemBackground, widthFinal, heightFinal);
					} else if (dadosBackground.tipoBackground == TipoBackground.Video) {
						scaleBackground = dadosBackground.widthCropVideo < dadosBackground.heightCropVideo ? (float) Utilidades.TAMANHO_IMAGEM_PADRAO / dadosBackground.widthCropVideo : (float) Utilidades.TAMANHO_IMAGEM_PADRAO / dadosBackground.heightCropVideo;
						if (dadosBackground.widthCropVideo * scaleBackground > Utilidades.TAMANHO_MAX_IMAGEM_PADRAO || dadosBackground.heightCropVideo * scaleBackground > Utilidades.TAMANHO_MAX_IMAGEM_PADRAO) {
							scaleBackground = dadosBackground.widthCropVideo > dadosBackground.heightCropVideo ? (float) Utilidades.TAMANHO_MAX_IMAGEM_PADRAO / dadosBackground.widthCropVideo : (float) Utilidades.TAMANHO_MAX_IMAGEM_PADRAO / dadosBackground.heightCropVideo;
						}
						widthFinal = Math.round(dadosBackground.widthCropVideo * scaleBackground);
						heightFinal = Math.round(dadosBackground.heightCropVideo * scaleBackground);
					} else {
						widthFinal = dadosBackground.widthAspecto;
						heightFinal = dadosBackground.heightAspecto;
					}

					if (widthFinal % 2 != 0) {
						widthFinal = widthFinal + 1;
					}
					if (heightFinal % 2 != 0) {
						heightFinal = heightFinal + 1;
					}

					if (dadosBackground.tipoBackground == TipoBackground.Imagem) {
						Analytics.enviarAcao("salvar - fundo", "imagem");
					} else if (dadosBackground.tipoBackground == TipoBackground.Cor) {
						if (dadosBackground.tipoCorBackground == 1) {
							Analytics.enviarAcao("salvar - fundo", "cor - solida", "" + String.format("#%06X", (0xFFFFFF & dadosBackground.corSolidaBackground)));
						} else if (dadosBackground.tipoCorBackground == 2) {
							Analytics.enviarAcao("salvar - fundo", "cor - gradiente linear", "");
						} else if (dadosBackground.tipoCorBackground == 3) {
							Analytics.enviarAcao("salvar - fundo", "cor - gradiente radial", "");
						}
					} else if (dadosBackground.tipoBackground == TipoBackground.Textura) {
						Analytics.enviarAcao("salvar - fundo", "textura", dadosBackground.arquivoTextura);
					} else if (dadosBackground.tipoBackground == TipoBackground.Video) {
						Analytics.enviarAcao("salvar - fundo", "video");
					}

					Analytics.enviarAcao("salvar - template", nomeProjeto);
					for (Elemento elemento : elementosTela) {
						if (elemento instanceof Texto) {
							Analytics.enviarAcao("salvar - fonte", ((Texto) elemento).getFontName());
						}
					}

					// One hundredth of the output size; these are the element factors for this
					// render.
					float fatorWidthFundoFinal = widthFinal / 100f;
					float fatorHeightbackgroundFinal = heightFinal / 100f;


					// Full-size render of both layers at scale 1. bitmapWork is null for non-image
					// backgrounds, whose drawing branches do not read it.
					Bitmap finalBitmap = Bitmap.createBitmap(widthFinal, heightFinal, Bitmap.Config.ARGB_8888);
					Canvas canvasGerar = new Canvas(finalBitmap);
					gerarVisualizacao(canvasGerar, bitmapWork, 1, 1, 1, fatorWidthFundoFinal, fatorHeightbackgroundFinal, new Rect(0, 0, widthFinal, heightFinal), true, false,false, false, TipoVizualizacao.TUDO);

					FileOutputStream fos = null;
					try {
						// When Utilidades.bitmapHasTransparency reports transparent pixels, the
						// file is PNG at quality 75; otherwise it is JPEG at 85. A video
						// background paints nothing in the background layer, so its still keeps
						// transparent areas through which the video later shows.
						boolean transparency = Utilidades.bitmapHasTransparency(finalBitmap);
						fileSave = Utilidades.createTemporaryFile("share_", transparency ? ".png" : ".jpg");
						fos = new FileOutputStream(fileSave);
						finalBitmap.compress(transparency ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, transparency ? 75 : 85, fos);
						// With the share flag set and no video, the image is shared through a
						// FileProvider content URI. success stays false, so the save listener is
						// not called.
						if (isSharWhatss & !temVideo) {
							Uri imageUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", fileSave);

							Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
							shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							shareIntent.setType("image/*");
							shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
							getContext().startActivity(shareIntent);

						} else if (!temVideo) {
							success = true;
							if (!isSavedAds) {
								Utilidades.atualizarItemGaleria(getContext(), fileSave, Calendar.getInstance().getTimeInMillis() + ".jpg", File.createTempFile("salvo_", (!transparency ? ".jpg" : ".png"), new File(Utilidades.getPastSalvarImg())), false, true);
							}
						}
						// Both bitmaps go back to the pool once the file is written.
						if (bitmapWork != null) {
							GlideBitmapPool.putBitmap(bitmapWork);
						}
						GlideBitmapPool.putBitmap(finalBitmap);
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						try {
							if (fos != null) {
								fos.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}


					// Video composition: the media layers go in first and the still overlay last.
					if (temVideo && Utilidades.isIsVideoSupported()) {
						//Video
						filesUsed = new ArrayList<>();
						// The video gets its own file; fileSave keeps pointing at the still until
						// the end of this block.
						fileSalvarVideo = Utilidades.createTemporaryFile("share_", ".mp4");
						long durationVideo = 0;

						if (backgroundVideo) {
							durationVideo = videoTextureView.getDuration();
						}

						for (Elemento elementoVideo : elementosTela) {
							if (elementoVideo instanceof Video) {
								Video video = (Video) elementoVideo;
								if (durationVideo < video.getDuration()) {
									durationVideo = video.getDuration();
								}
							}
						}

						//Verificando duração audio
						if (durationVideo < durationAudioAdd) {
							durationVideo = durationAudioAdd;
						}

						// A non-video background starts from a black color source at the output
						// size. The duration here is always the longest media, without the
						// minDuration rule.
						FFMpegCreator ffMpegCreator = new FFMpegCreator(backgroundVideo ? FFMpegCreator.MediaType.VIDEO : FFMpegCreator.MediaType.COLOR,
								backgroundVideo ? dadosBackground.fileVideo : "black", widthFinal,
								heightFinal,
								backgroundVideo ? new FFMpegCreator.Crop(dadosBackground.posXCropVideo, dadosBackground.posYCropVideo, dadosBackground.widthCropVideo, dadosBackground.heightCropVideo) : null,
								Utilidades.strTimeFormatFFmpeg(durationVideo),
								!videoTextureView.isDesativarAudio() & (backgroundVideo ? Utilidades.isVideoHaveAudioTrack(dadosBackground.fileVideo) : false),
								dadosBackground.fileAudio,
								false,
								fileSalvarVideo.getAbsolutePath());

						// Only Video elements are added as overlays here; every other element is
						// already part of the still.
						for (Elemento elemento : elementosTela) {
							if (elemento instanceof Video) {
								Video video = (Video) elemento;
								float border = video.getBorder(fatorWidthFundoFinal, fatorHeightbackgroundFinal);

								int xvideo = Math.round(video.getElementoVideoX(fatorWidthFundoFinal, 1) + border / 2);
								int yvideo = Math.round(video.getElementoVideoY(fatorHeightbackgroundFinal, 1) + border / 2);
								int width = Math.round(video.getWidthMaisBorda(fatorWidthFundoFinal, fatorHeightbackgroundFinal));
								int height = Math.round(video.getHeightMaisBorda(fatorWidthFundoFinal, fatorHeightbackgroundFinal));
								int widthVideo = Math.round(video.getElementoVideoWidth(fatorWidthFundoFinal, 1));
								int heightVideo = Math.round(video.getElementoVideoHeight(fatorHeightbackgroundFinal, 1));



								if (video.getDadosFormaCrop().getTipoCrop() == Crop.TipoCrop.FORMA) {
									File fileTempBackgroundOverlay = new File(Utilidades.getTempCacheDir(), video.getDadosFormaCrop().getId() + "_forma.png");
									//Criar arquivo Forma
									if (!ffMpegCreator.fileExists(fileTempBackgroundOverlay.getAbsolutePath())) {
										try {
											filesUsed.add(fileTempBackgroundOverlay);
											FileOutputStream fos1 = new FileOutputStream(fileTempBackgroundOverlay);
											video.getBitmapForma().compress(Bitmap.CompressFormat.PNG, 75, fos1);
											fos1.flush();
											fos1.close();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}

									ffMpegCreator.addOverlayMask(FFMpegCreator.MediaType.VIDEO,
											video.getFileWork(),
											fileTempBackgroundOverlay.getAbsolutePath(),
											video.getNewXRotation(fatorWidthFundoFinal, fatorHeightbackgroundFinal),
											video.getNewYRotation(fatorWidthFundoFinal, fatorHeightbackgroundFinal),
											widthVideo,
											heightVideo,
											new FFMpegCreator.Crop(video.getPosXCrop(), video.getPosYCrop(), video.getWidthCrop(), video.getHeightCrop()),
											video.getRot(),
											(video.isDesativarAudio() ? false : video.isTemAudio()),
											elemento.getAnimations());
								} else if (video.getDadosFormaCrop().getTipoCrop() == Crop.TipoCrop.MOLDURA || border > 0) {
									ffMpegCreator.addOverlayColorBox(FFMpegCreator.MediaType.VIDEO,
											video.getFileWork(),
											"black@0.0",
											video.getNewXRotation(fatorWidthFundoFinal, fatorHeightbackgroundFinal),
											video.getNewYRotation(fatorWidthFundoFinal, fatorHeightbackgroundFinal),
											width,
											height,
											xvideo,
											yvideo,
											widthVideo,
											heightVideo,
											new FFMpegCreator.Crop(video.getPosXCrop(), video.getPosYCrop(), video.getWidthCrop(), video.getHeightCrop()),
											video.getRot(),
											(video.isDesativarAudio() ? false : video.isTemAudio()),
											elemento.getAnimations());

								} else {
									ffMpegCreator.addOverlay(FFMpegCreator.MediaType.VIDEO,
											video.getFileWork(),
											video.getNewXRotation(fatorWidthFundoFinal, fatorHeightbackgroundFinal),
											video.getNewYRotation(fatorWidthFundoFinal, fatorHeightbackgroundFinal),
											widthVideo,
											heightVideo,
											new FFMpegCreator.Crop(video.getPosXCrop(), video.getPosYCrop(), video.getWidthCrop(), video.getHeightCrop()),
											video.getRot(),
											(video.isDesativarAudio() ? false : video.isTemAudio()),
											elemento.getAnimations());
								}
							}
						}

						// The full-frame still goes on top, so the elements drawn in it cover the
						// videos, while its transparent areas let the video layers show through.
						ffMpegCreator.addOverlay(FFMpegCreator.MediaType.IMAGE, fileSave.getAbsolutePath(), 0, 0, widthFinal, heightFinal, null, 0, false, new ArrayList<>());
						ffMpegCreator.build();

						String[] ffmpegCommand = ffMpegCreator.getCommands().toArray(new String[ffMpegCreator.getCommands().size()]);
						long finalDurationVideo1 = durationVideo;
						Config.enableStatisticsCallback(new StatisticsCallback() {
							@Override
							public void apply(Statistics newStatistics) {
								publishProgress((int) Math.ceil((float) newStatistics.getTime() / finalDurationVideo1 * 100));
							}
						});

						Config.enableLogCallback(new LogCallback() {
							@Override
							public void apply(LogMessage message) {
								//Guarda apenas mensagens mais graves que informativas
								if (message.getLevel().getValue() < Level.AV_LOG_INFO.getValue()) {
									strErro = strErro.equals("") ? message.getText() : strErro + System.getProperty("line.separator") + message.getText();
								}

							}

						});

						int rc = FFmpeg.execute(ffmpegCommand);
						Config.resetStatistics();
						if (rc == Config.RETURN_CODE_SUCCESS) {
							success = true;
						} else if (rc == Config.RETURN_CODE_CANCEL) {
							success = false;
						} else {
							success = false;
						}
						// From here on fileSave points at the mp4, so the gallery copy uses the
						// video.
						fileSave = fileSalvarVideo;
					}

                return null;
            }

			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
				progressBarVideo.setProgress(values[0]);
			}

			/**
			 * A still result notifies the listener on success and closes the dialog; its gallery
			 * copy already happened on the worker thread. A video result follows the same success
			 * and failure handling as the animated export.
			 */
			@Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if(!temVideo){
					if (!isSharWhatss & success & mListenerMidiaSave != null) {
						mListenerMidiaSave.onMidiaSave(fileSave, temVideo);
					}
					if (!((Activity) getContext()).isDestroyed()) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				}else {
                	if(temVideo){
						if (success) {
							if (success & !isSharWhatss & mListenerMidiaSave != null) {
								mListenerMidiaSave.onMidiaSave(fileSalvarVideo, temVideo);
							}
							if (!((Activity) getContext()).isDestroyed()) {
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
							}
							for (File file : filesUsed) {
								file.delete();
							}



							try {
								if (!isSavedAds) {
									Utilidades.atualizarItemGaleria(getContext(), fileSave, Calendar.getInstance().getTimeInMillis() + ".mp4", File.createTempFile("salvo_", ".mp4", new File(Utilidades.getPastSalvarImg())), true, true);
								}
							} catch (IOException e) {
								e.printStackTrace();
							}

						} else {
							if (!((Activity) getContext()).isDestroyed()) {
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
							}
							for (File file : filesUsed) {
								file.delete();
							}
							boolean isLogErros = RemoteConfig.getRemoteConfig().getBoolean("storymaker_log_erro_ffmpeg");
							if (isLogErros) {
								CloudFirestore.addError("erro_ffmpeg",strErro, nomeProjeto);
							}
						}
					}
                }
                // Drawing resumes and all three views reappear, whatever the outcome.
                isSalvando = false;
                setVisibility(VISIBLE);
                viewElementos.setVisibility(VISIBLE);
                rlContVideos.setVisibility(VISIBLE);

            }
        }

        new TaskSalvarImagem().execute();
    }

    /**
     * Turns screen touches into work-space coordinates and runs a small gesture state machine.
     * ACTION_DOWN picks what was hit (resize, rotate or remove handle, element body, or empty
     * background), ACTION_MOVE changes the selected element in the chosen mode, and ACTION_UP ends
     * the gesture. Returning true keeps the rest of the gesture coming.
     */
    @Override
	public boolean onTouchEvent(MotionEvent event) {
		// A preview ignores touches, leaving them to the views behind it.
		if(isPreviewTemplate){
			return false;
		}
		// Any touch stops running editor animations.
		if (isAnimating) stopAnimations();
		if (!backgroundIsSet) return false;

		if(!modoVisualizacao) {
            // Screen to work space: subtract the centring offset, then multiply by scaleInversa.
            // With posXCanvas 100 and scaleInversa 2, a touch at x = 300 maps to 400.
            float x = (event.getX() * scaleInversa) - posXCanvas * scaleInversa;
            float y = (event.getY() * scaleInversa) - posYCanvas * scaleInversa;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Set once an element claims the touch; every element tested after that is
                    // deselected.
                    boolean encontrouElemento=false;
                    // Walks from the topmost element down.
                    for (int i = elementosTela.size() - 1; i >= 0; i--) {

                        Elemento elemento = elementosTela.get(i);
                        // Decoration items are never hit-tested, so touches pass through them.
                        if(elemento.isItemDecoracao()){
                            continue;
                        }
                        float rotElement = elemento.getRot();
						float posX = elemento.getPosX(fatorWidthFundoWork);
						float posY = elemento.getPosY(fatorHeightFundoWork);
						float width = elemento.getWidthMaisBorda(fatorWidthFundoWork, fatorHeightFundoWork);
						float height = elemento.getHeightMaisBorda(fatorWidthFundoWork, fatorHeightFundoWork);

						float xRotation;
						float yRotation;
                        // The touch is rotated back around the element's centre with the inverse
                        // matrix, so the hit test can use the unrotated rectangle. Only angles
                        // above zero are mapped.
                        if(rotElement > 0) {
                            //Leva o toque para o sistema de coordenadas do elemento sem rotacao
                            float[] pt = {x, y};

                            Matrix mat = new Matrix();
							mat.setRotate(rotElement, posX + width / 2, posY + height / 2);
							mat.invert(mat);
							mat.mapPoints(pt);


							xRotation = pt[0];
							yRotation = pt[1];
                       }else{
                       		//Não houve rotacao
							xRotation = x;
							yRotation = y;
                       }

						// Handle hit areas are SIZE_BUTTON screen pixels converted to work-space
						// units, at the same corners where gerarVisualizacao draws the icons.
						RectF rect = new RectF(posX, posY, posX + width, posY + height);

						RectF rectRot = new RectF(posX, posY + height - SIZE_BUTTON * scaleInversa, posX + SIZE_BUTTON * scaleInversa, posY + height);

                        RectF rectResize = new RectF(posX + width - SIZE_BUTTON * scaleInversa, posY + height - SIZE_BUTTON * scaleInversa, posX + width, posY + height);

                        RectF rectRemove = new RectF(posX + width - SIZE_BUTTON * scaleInversa, posY, posX + width, posY + SIZE_BUTTON * scaleInversa);
                        if(encontrouElemento){
                            elemento.setIsSel(false);
                        }else {
                            // Priority is resize, then rotate, then remove, then the body; handles
                            // only count outside templates or on Texto elements.
                            if ((rectResize.contains(xRotation, yRotation) &  (!isTemplate || elemento instanceof Texto))) {
								encontrouElemento=true;
								estadoCliqueAtual = ESTADO_CLIQUE_ESCALANDO;
								selectElemento(elemento);

								moveOrgX = x;
								moveOrgY = y;
							} else if (rectRot.contains(xRotation, yRotation) & (!isTemplate || elemento instanceof Texto)) {
								encontrouElemento=true;
								selectElemento(elemento);
								estadoCliqueAtual = ESTADO_CLIQUE_GIRANDO;

								centerX = rect.left + width / 2;
								centerY = rect.top + height / 2;

								// The start angle is measured in the element's unrotated frame,
								// like every later angle in ACTION_MOVE.
								startAngle = Math.toDegrees(Math.atan2(yRotation - centerY, xRotation - centerX));

							} else if ((elemento.getIsSel() & rectRemove.contains(xRotation, yRotation)) & (!isTemplate || elemento instanceof Texto)) {
								// Remove needs the element to be selected already and does not
								// claim the touch, so the same touch goes on to test the elements
								// below.
								removeElemento(elemento);
							} else if (rect.contains(xRotation, yRotation)) {
								encontrouElemento=true;
								estadoCliqueAtual = ESTADO_CLIQUE_MOVENDO;
								selectElemento(elemento);


								moveOrgX = x;
								moveOrgY = y;

								// Two touch-downs on an element body within 300 ms report a double
								// tap; the time is stored only for body hits.
								long clickTime = System.currentTimeMillis();
								if(clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA){
									if(mListenerActions!=null) {

										mListenerActions.onDoubleClick(elemento);
									}
								}
								lastClickTime = clickTime;
							} else {
                                // A miss deselects an element that was selected before.
                                if (elemento.getIsSel()) {
                                    elemento.setIsSel(false);
                                    elementoSel = null;
                                }

                            }
                        }

                        // Repaints after each element tested.
                        postInvalidate();

                    }

					// With no element selected, a touch inside the background rectangle selects
					// the background, and a touch outside it clears the background selection and
					// reports onDeselectAll.
					if (elementoSel == null & mListenerActions != null) {
						Rect rectBackground = new Rect(0, 0, (int) widthOriginalBackgroundScaled, (int) heightOriginalBackgroundScaled);
						if (rectBackground.contains((int) x, (int) y)) {
							selectBackground();

						} else {
							backgroundClickSel = false;
							mListenerActions.onDeselectAll();
						}
					}
                    break;
                // Only the first selected element found, from the top, is changed, and the method
                // returns right after it. In a template, that element must also be Texto.
                case MotionEvent.ACTION_MOVE:
                    for (int i = elementosTela.size() - 1; i >= 0; i--) {
                        Elemento elemento = elementosTela.get(i);

                        float rotElement = elemento.getRot();
                        float posX = elemento.getPosX(fatorWidthFundoWork);
                        float posY = elemento.getPosY(fatorHeightFundoWork);
                        float width = elemento.getWidthMaisBorda(fatorWidthFundoWork, fatorHeightFundoWork);
                        float height = elemento.getHeightMaisBorda(fatorWidthFundoWork, fatorHeightFundoWork);

                        float xRotation;
                        float yRotation;
                        if (rotElement > 0) {
                            float[] pt = {x, y};

                            Matrix mat = new Matrix();
                            mat.setRotate(rotElement, width / 2 + posX, height / 2 + posY);
                            mat.invert(mat);
                            mat.mapPoints(pt);

                            xRotation = pt[0];
                            yRotation = pt[1];
                        } else {
                            xRotation = x;
                            yRotation = y;
                        }

                        //Apenas o elemento selecionado pode ser editado
                        if (!(elemento.getIsSel() & !isTemplate) && !(elemento.getIsSel() & isTemplate & elemento instanceof Texto)) {
                            continue;
                        }

                        switch (estadoCliqueAtual) {
                            case ESTADO_CLIQUE_MOVENDO:
                                // Moves by the delta since the previous event, rounded to whole
                                // work-space units.
                                float movingX = x - moveOrgX;
                                float movingY = y - moveOrgY;

                                float newX = Math.round(posX + movingX);
                                float newY = Math.round(posY + movingY);

                                elemento.setPosX(newX, fatorWidthFundoWork);
                                elemento.setPosY(newY, fatorHeightFundoWork);

                                moveOrgX = x;
                                moveOrgY = y;

                                break;

                            case ESTADO_CLIQUE_ESCALANDO:
								// Current size without the border, in work-space units.
								float widthElemento = elemento.getWidthMenosBorda(fatorWidthFundoWork);
								float heightElemento = elemento.getHeightMenosBorda(fatorHeightFundoWork);

								float movingX1 = x - moveOrgX;
								float movingY1 = y - moveOrgY;

								//Movimento projetado nos eixos do elemento rotacionado
								double rad = rotElement * Math.PI / 180;
								// The finger delta is projected onto the element's rotated axes.
								// At 90 degrees sin is 1 and cos is 0, so a downward drag grows
								// the width and a rightward drag shrinks the height.
								float newWidth = (float) (movingY1 * Math.sin(rad) + movingX1 * Math.cos(rad));
								float newHeight = (float) (movingY1 * Math.cos(rad) + movingX1 * (-Math.sin(rad)));

								int newXScaledInt, newYScaledInt;
                                // A free resize clamps each side between one handle size and 135
                                // percent of the background side, in work-space units.
                                if (!elemento.getManterAspecto()) {
									newXScaledInt = Math.round(widthElemento + newWidth);
									newYScaledInt = Math.round(heightElemento + newHeight);

									if (newXScaledInt < Math.round(SIZE_BUTTON * scaleInversa)) {
										newXScaledInt = Math.round(SIZE_BUTTON * scaleInversa);
									}
									if (newYScaledInt < Math.round(SIZE_BUTTON * scaleInversa)) {
										newYScaledInt = Math.round(SIZE_BUTTON * scaleInversa);
									}

									if (newXScaledInt > (int) (newWidthBackground * PORC_MAX_SIZE * scaleInversa)) {
										newXScaledInt = (int) (newWidthBackground * PORC_MAX_SIZE * scaleInversa);
									}

									if (newYScaledInt > (int) (newHeightBackground * PORC_MAX_SIZE * scaleInversa)) {
										newYScaledInt = (int) (newHeightBackground * PORC_MAX_SIZE * scaleInversa);
									}
                                } else {
                                    // An aspect-kept resize lets whichever axis moved more,
                                    // relative to its size, drive the new width, and the height
                                    // follows the original proportions. For a 200 by 100 element
                                    // whose original is also 200 by 100, a drag of +50 across and
                                    // +10 down gives relative changes of 0.25 and 0.1, so the
                                    // width becomes 250 and the height (250 - 200) / 200 x 100 +
                                    // 100 = 125.
                                    float originalWidth = elemento.getOriginalWidth();
                                    float originalHeight = elemento.getOriginalHeight();

									float proporcaoMovimentoX = newWidth/widthElemento;
									float proporcaoMovimentoY = newHeight/heightElemento;

									float razaoScale;

									if (Math.abs(proporcaoMovimentoX) >= Math.abs(proporcaoMovimentoY)) {
										razaoScale = widthElemento + newWidth;
									} else {
										razaoScale = widthElemento + (proporcaoMovimentoY * widthElemento);
									}

                                    float proporcao = (razaoScale - originalWidth) / originalWidth * originalHeight + originalHeight;

                                    newXScaledInt = Math.round(razaoScale);
                                    newYScaledInt = Math.round(proporcao);

									// The minimum scale is the larger of the two needed to keep
									// each side at least one handle size, so neither side goes
									// below it.
									float escalaMinimaWidth = Math.round(SIZE_BUTTON * scaleInversa) / originalWidth;
									float escalaMinimaHeight = Math.round(SIZE_BUTTON * scaleInversa) / originalHeight;
									float escalaMinima = escalaMinimaWidth > escalaMinimaHeight ? escalaMinimaWidth : escalaMinimaHeight;
									float widthMinimo = escalaMinima * originalWidth;
									float heightMinimo = escalaMinima * originalHeight;

									// The maximum fits the original proportions inside the
									// on-screen background; PORC_MAX_SIZE and scaleInversa,
									// applied below, turn it into a work-space limit.
									float escalaMaxima = newWidthBackground / originalWidth < newHeightBackground / originalHeight ? newWidthBackground / originalWidth : newHeightBackground / originalHeight;
									float widthMaximo = escalaMaxima * originalWidth;
									float heightMaximo = originalHeight * escalaMaxima;

									// If either side is at or below its minimum, both sides are
									// reset to the minimum size, which keeps the proportions.
									if (newXScaledInt <= widthMinimo || newYScaledInt <= heightMinimo) {
										newXScaledInt = Math.round(widthMinimo);
									}
									if (newYScaledInt <= heightMinimo || newXScaledInt <= widthMinimo) {
										newYScaledInt = Math.round(heightMinimo);
									}

									if (newXScaledInt > (int) (widthMaximo * PORC_MAX_SIZE * scaleInversa)) {
										newXScaledInt = (int) (widthMaximo * PORC_MAX_SIZE * scaleInversa);
									}
									if (newYScaledInt > (int) (heightMaximo * PORC_MAX_SIZE * scaleInversa)) {
										newYScaledInt = (int) (heightMaximo * PORC_MAX_SIZE * scaleInversa);
									}
                                }

                                // Width is set before height, and both calls receive the work
                                // factors.
                                elemento.setWidth(newXScaledInt, fatorWidthFundoWork, fatorHeightFundoWork);
								elemento.setHeight(newYScaledInt, fatorWidthFundoWork, fatorHeightFundoWork);

								moveOrgX = x;
								moveOrgY = y;
                                break;
                            case ESTADO_CLIQUE_GIRANDO:
                                // The new angle is the element's angle plus the sweep about its
                                // centre since touch-down; results below 0 or from 360 wrap by 360.
                                double angle = Math.toDegrees(Math.atan2(yRotation - centerY, xRotation - centerX));
                                // Example: an element at 30 degrees whose finger has swept from 10
                                // to 55 degrees ends at 75; a result of -20 becomes 340.
                                angleAtual = (float) (angle - startAngle + rotElement);

                                // Keep angle between 0 and 359
                                if (angleAtual < 0) {
                                	angleAtual += 360;
                                } else if (angleAtual >= 360) {
                                	angleAtual -= 360;
                                }
                                // Within GRAUS_TRAVA_ROT of 90, 180 or 270 the angle snaps to the
                                // exact value; for example, 88.5 becomes 90.
                                if (Math.abs(angleAtual) >= 90 - GRAUS_TRAVA_ROT & Math.abs(angleAtual) <= 90 + GRAUS_TRAVA_ROT) {
									angleAtual = angleAtual < 0 ? -90 : 90;
								}
								if (Math.abs(angleAtual) >= 180 - GRAUS_TRAVA_ROT & Math.abs(angleAtual) <= 180 + GRAUS_TRAVA_ROT) {
									angleAtual = angleAtual < 0 ? -180 : 180;
								}
								if (Math.abs(angleAtual) >= 270 - GRAUS_TRAVA_ROT & Math.abs(angleAtual) <= 270 + GRAUS_TRAVA_ROT) {
									angleAtual = angleAtual < 0 ? -270 : 270;
								}
								// Near a full turn (357 or more, or 3 or less) the angle snaps to
								// 0.
								if (Math.abs(angleAtual) >= 360 - GRAUS_TRAVA_ROT | Math.abs(angleAtual) <= 0 + GRAUS_TRAVA_ROT) {
									angleAtual = 0;
								}
								// The int cast drops the fraction: 45.7 becomes 45.
								elemento.setRot((int) angleAtual);

                                break;
                        }
                        postInvalidate();
                        // Returns after the first selected element, so one gesture changes one
                        // element.
                        return true;
                    }
                    break;
                // Ending the gesture hides the selection shade and the template grid.
                case MotionEvent.ACTION_UP:
                    estadoCliqueAtual = ESTADO_CLIQUE_NONE;
                    postInvalidate();
                    break;
            }
        }else{
            // In preview mode every touch event, not just taps, is reported to the listener.
            if(mListenerActions!=null){
                mListenerActions.onBackgroundClickVisualizacao();
            }
        }
        return true;
	}

	public float getFatorWidthFundoWork() {
		return fatorWidthFundoWork;
	}

	public void setFatorWidthFundoWork(float fatorWidthFundoWork) {
		this.fatorWidthFundoWork = fatorWidthFundoWork;
	}

	public float getFatorHeightFundoWork() {
		return fatorHeightFundoWork;
	}

	public void setFatorHeightFundoWork(float fatorHeightFundoWork) {
		this.fatorHeightFundoWork = fatorHeightFundoWork;
	}
	public int getTipoCorBackground() {
		return dadosBackground.tipoCorBackground;
	}

	/**
	 * The color setters only store values and repaint; gerarVisualizacao builds the paint and
	 * shader from them on each draw.
	 */
	public void setTipoCorBackground(int tipoCorBackground) {
		this.dadosBackground.tipoCorBackground = tipoCorBackground;
		postInvalidate();
	}

	public int getCorSolidaBackground() {
		return dadosBackground.corSolidaBackground;
	}

	public void setCorSolidaBackground(int corSolidaBackground) {
		this.dadosBackground.corSolidaBackground = corSolidaBackground;
		postInvalidate();
	}

	/**
	 * Returns a fresh list; changing it does not touch the stored colors.
	 */
	public List<Integer> getCoresLinearGradienteBackground() {
		List<Integer> listCores = new ArrayList<>();
		for (int i = 0; i <= dadosBackground.coresLinearGradienteBackground.length - 1; i++){
			listCores.add(dadosBackground.coresLinearGradienteBackground[i]);
		}
		return listCores;
	}

	/**
	 * Copies into a new array, so later changes to the caller's list are not seen.
	 */
	public void setCoresLinearGradienteBackground(List<Integer> coresLinearGradienteBackground) {
		this.dadosBackground.coresLinearGradienteBackground = new int[coresLinearGradienteBackground.size()];
		for (int i = 0; i<=coresLinearGradienteBackground.size()-1;i++){
			this.dadosBackground.coresLinearGradienteBackground[i] = coresLinearGradienteBackground.get(i);
		}
		postInvalidate();
	}

	public int getOrientationLinearGradienteBackground() {
		return dadosBackground.orientationLinearGradienteBackground;
	}

	public void setOrientationLinearGradienteBackground(int orientationLinearGradienteBackground) {
		this.dadosBackground.orientationLinearGradienteBackground = orientationLinearGradienteBackground;
		postInvalidate();
	}

	public List<Integer> getCoresRadialGradienteBackground() {
		List<Integer> listCores = new ArrayList<>();
		for (int i = 0; i <= dadosBackground.coresRadialGradienteBackground.length - 1; i++){
			listCores.add(dadosBackground.coresRadialGradienteBackground[i]);
		}
		return listCores;
	}

	public void setCoresRadialGradienteBackground(List<Integer> coresRadialGradienteBackground) {
		this.dadosBackground.coresRadialGradienteBackground = new int[coresRadialGradienteBackground.size()];
		for (int i = 0; i<=coresRadialGradienteBackground.size()-1;i++){
			this.dadosBackground.coresRadialGradienteBackground[i] = coresRadialGradienteBackground.get(i);
		}
		postInvalidate();
	}

	/**
	 * The stored float is truncated to int.
	 */
	public int getTamanhoRadialGradienteBackground() {
		return (int) dadosBackground.tamanhoRadialGradienteBackground;
	}

	public void setTamanhoRadialGradienteBackground(float tamanhoRadialGradienteBackground) {
		this.dadosBackground.tamanhoRadialGradienteBackground = tamanhoRadialGradienteBackground;
		postInvalidate();
	}

	public int getPosXCanvas(){
        return posXCanvas;
    }
    public int getPosYCanvas(){
        return posYCanvas;
    }
	/**
	 * Sets up a color or texture background from the stored aspect size during a load, following
	 * the same steps as the other background setters but without an animation.
	 */
	public void setAspectoLoadProjeto(){

		widthOriginalBackground = dadosBackground.widthAspecto;
		heightOriginalBackground = dadosBackground.heightAspecto;

		rectBitmapBackgroundWork = new Rect(0, 0, (int) widthOriginalBackground, (int) heightOriginalBackground);
		// Fits by the tighter ratio, or always by the width ratio in preview. For a 1080 by 1920
		// aspect in a 720 by 1280 view, both ratios are 0.667; the tie picks the height ratio, and
		// either one gives 720 by 1280.
		float scaleInicialNew1 = (widthAreaWork / widthOriginalBackground < heightAreaWork / heightOriginalBackground)|modoVisualizacao ? widthAreaWork / widthOriginalBackground : heightAreaWork / heightOriginalBackground;

		scaleBackgroundScaled = scaleInicialNew1;

		widthOriginalBackgroundScaled = widthOriginalBackground *  scaleInicialNew1;
		heightOriginalBackgroundScaled = heightOriginalBackground *  scaleInicialNew1;

		// Marks the background as set and new, so getScales will adapt the elements; during a load
		// that adaptation is skipped.
		backgroundIsSet = true;
		isNovoBackground = true;

		getScales();

	}

	/**
	 * Resizes the background to the proportions x:y, scaling so the shorter side becomes
	 * TAMANHO_IMAGEM_PADRAO unless the longer side then exceeds TAMANHO_MAX_IMAGEM_PADRAO. The
	 * change is animated from the old size, and every frame refits the background and calls
	 * getScales.
	 */
	public void setAspecto(final float x, final float y, boolean isAnimated){

		float fatScaleNew;
		if (x < y) {
			fatScaleNew = Utilidades.TAMANHO_IMAGEM_PADRAO / x;
		} else {
			fatScaleNew = Utilidades.TAMANHO_IMAGEM_PADRAO / y;
		}

		if (x * fatScaleNew > Utilidades.TAMANHO_MAX_IMAGEM_PADRAO || y * fatScaleNew > Utilidades.TAMANHO_MAX_IMAGEM_PADRAO) {
			if (x > y){
				fatScaleNew = Utilidades.TAMANHO_MAX_IMAGEM_PADRAO / x;
			}else{
				fatScaleNew = Utilidades.TAMANHO_MAX_IMAGEM_PADRAO / y;
			}
		}

		final float widthAntigoBackground = widthOriginalBackground;
		final float heightAntigoBackground = heightOriginalBackground;
		final float widthNovoBackground = x * fatScaleNew;
		final float heightNovoBackground = y * fatScaleNew;
		// Only the animated fraction is used; the animated value itself is ignored.
		ValueAnimator animator = ValueAnimator.ofFloat(widthAntigoBackground-widthNovoBackground);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {

				// Sizes move from the old to the new size by the interpolated fraction and are
				// rounded up to whole pixels; the very first call starts from 0.
				widthOriginalBackground = (int) Math.ceil(widthAntigoBackground + ((widthNovoBackground - widthAntigoBackground) * valueAnimator.getAnimatedFraction()));
				heightOriginalBackground = (int) Math.ceil(heightAntigoBackground + ((heightNovoBackground - heightAntigoBackground) * valueAnimator.getAnimatedFraction()));

				rectBitmapBackgroundWork = new Rect(0, 0, (int) widthOriginalBackground, (int) heightOriginalBackground);

				float scaleInicialNew1 = (widthAreaWork / widthOriginalBackground < heightAreaWork / heightOriginalBackground)|modoVisualizacao ? widthAreaWork / widthOriginalBackground : heightAreaWork / heightOriginalBackground;

				scaleBackgroundScaled = scaleInicialNew1;

				widthOriginalBackgroundScaled = widthOriginalBackground *  scaleInicialNew1;
				heightOriginalBackgroundScaled = heightOriginalBackground *  scaleInicialNew1;

				backgroundIsSet = true;
				// Each frame marks a new background, so the elements are adapted on every frame.
				isNovoBackground = true;

				// The aspect is stored only at the final frame, as the rounded-up target size.
				if (valueAnimator.getAnimatedFraction() >= 1.0f) {
					dadosBackground.widthAspecto = (int) widthOriginalBackground;
					dadosBackground.heightAspecto = (int) heightOriginalBackground;
				}

				getScales();
			}
		});

		animator.setInterpolator(Utilidades.INTERPOLATOR_ANIM_PADRAO);
		// A change that is not animated gets a duration of 0.
		animator.setDuration(isAnimated ? Utilidades.VEL_ANIM_PADRAO : 0);

		animator.start();
	}

    /**
     * Switches only the type and hides the video; the bitmap itself comes from
     * setBitmapBackground.
     */
    public void setTipoBackgroundImagem(){
        dadosBackground.tipoBackground = TipoBackground.Imagem;
        videoTextureView.setVisibility(GONE);
		videoTextureView.stopVideo();
    }

    /**
     * Sets only the type; setVideoProjeto does the rest.
     */
    public void setTipoBackgroundVideo(){
        dadosBackground.tipoBackground = TipoBackground.Video;
    }


	/**
	 * Switches to a color background. Leaving an image background with no stored aspect falls back
	 * to 1:1; otherwise the stored aspect is applied again, which keeps its proportions.
	 */
	public void setTipoBackgroundCor() {
		if( (dadosBackground.tipoBackground==TipoBackground.Imagem & (dadosBackground.widthAspecto == 0|dadosBackground.heightAspecto==0))) {
			Crop crop = Crop.getCrop("aspecto_1_1");
			setAspecto(crop.getDadosFormaCrop().getX1(), crop.getDadosFormaCrop().getX2(), false);
		}else{
			setAspecto(dadosBackground.widthAspecto, dadosBackground.heightAspecto, false);
		}
		dadosBackground.tipoBackground = TipoBackground.Cor;

		// The archived image and texture entries are dropped, and their bitmaps go back to the
		// pool once: the fields are cleared, so no later switch hands them back again.
		if(fileExistsProjeto(fileProjetoTemp, "b")){
			removeFileProjetoAsync(fileProjetoTemp, "b");
		}

		if(fileExistsProjeto(fileProjetoTemp, "tb")){
			removeFileProjetoAsync(fileProjetoTemp, "tb");
		}

		if (bitmapBackground!=null && !bitmapBackground.isRecycled()){
			GlideBitmapPool.putBitmap(bitmapBackground);
			bitmapBackground = null;
		}

		if (bitmapTextura!=null && !bitmapTextura.isRecycled()){
			GlideBitmapPool.putBitmap(bitmapTextura);
			bitmapTextura = null;
		}

		videoTextureView.setVisibility(GONE);
		videoTextureView.stopVideo();

        postInvalidate();

	}

	/**
	 * Installs a tiled texture. The aspect rules match setTipoBackgroundCor, the bitmap is
	 * archived as JPEG at quality 85 in "tb", any image entry is dropped, and the previous texture
	 * bitmap is returned to the pool before the new one replaces it.
	 */
	public void setTipoBackgroundTextura(Bitmap bitmap, String nomeFile) {
		if((dadosBackground.tipoBackground==TipoBackground.Imagem & (dadosBackground.widthAspecto == 0|dadosBackground.heightAspecto==0))){
			Crop crop = Crop.getCrop("aspecto_1_1");
			setAspecto(crop.getDadosFormaCrop().getX1(), crop.getDadosFormaCrop().getX2(), false);
		}else{
			setAspecto(dadosBackground.widthAspecto, dadosBackground.heightAspecto, false);
		}

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream);
        ArrayList<FileBytes> fileBytesArrayList = new ArrayList<>();
        fileBytesArrayList.add(new FileBytes("tb", stream.toByteArray()));
        // Written asynchronously; "tb" replaces any earlier texture entry.
        addFileProjetoAsync(fileProjetoTemp, null, fileBytesArrayList, null, true, "tb");


		dadosBackground.tipoBackground = TipoBackground.Textura;
		dadosBackground.arquivoTextura = nomeFile;

		if(fileExistsProjeto(fileProjetoTemp, "b")){
		    removeFileProjetoAsync(fileProjetoTemp, "b");
        }

        if (bitmapBackground!=null && !bitmapBackground.isRecycled()){
            GlideBitmapPool.putBitmap(bitmapBackground);
            bitmapBackground = null;
        }

        if (bitmapTextura!=null && !bitmapTextura.isRecycled()){
            GlideBitmapPool.putBitmap(bitmapTextura);
        }


		videoTextureView.setVisibility(GONE);
		videoTextureView.stopVideo();

        setBackgroundTextura(bitmap);
	}

	public boolean isBackgroundTextura(){
	    return dadosBackground.tipoBackground == TipoBackground.Textura;
    }

    public boolean isBackgroundCor(){
		return dadosBackground.tipoBackground == TipoBackground.Cor;
	}

	/**
	 * Uses the bitmap as a shader repeating in both directions. The view keeps the bitmap and
	 * returns it to GlideBitmapPool when the background changes.
	 */
	public void setBackgroundTextura(Bitmap bitmap){
	    bitmapTextura = bitmap;
        BitmapShader shader = new BitmapShader(bitmapTextura, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        paintTextura.setShader(shader);
        postInvalidate();
    }

	/**
	 * Callbacks fired on the UI thread from touch handling and selection.
	 */
	public interface OnActionsElementoEventListener {
		void onSelect(Elemento elemento);
		void onDoubleClick(Elemento elemento);
        void onRemove(Elemento elemento);
        void onDeselectAll();
		void onBackgroundSelect();
		void onBackgroundClickVisualizacao();
	}
	
	public void setOnActionsElementoEventListener(OnActionsElementoEventListener l) {
		this.mListenerActions = l;
	}

	public void setOnImagemSave(OnMidiaSaveListener l) {
		this.mListenerMidiaSave = l;
	}

	public void setOnProjetoLoaded(OnProjetoLoadedListener l) {
		this.mListenerProjetoLoaded = l;
	}
	/**
	 * Returns the current id and then increments it, so the first call returns -1.
	 */
	public int gerarNovoId(){
		return idAtual++;
	}

	/**
	 * The screen copy is decoded to fit the work area, while the original file is archived as "b"
	 * for full-resolution exports.
	 */
	public void setBitmapBackgroundFile(File fileImage){
		setBitmapBackground(Utilidades.carregarImagemTamanho(fileImage, (int) widthAreaWork, (int) heightAreaWork));
		ArrayList<FileName> arrayListFiles = new ArrayList<>();
		arrayListFiles.add(new FileName("b", fileImage));
		addFileProjetoAsync(fileProjetoTemp, null, null, arrayListFiles, true, "b");
	}

	/**
	 * Stores the crop and file path, then builds the video background.
	 */
	public void setVideoBackgroundFile(String filePath, Crop.DadosFormaCrop dadosFormaCrop, int posX, int posY, int width, int height){
		dadosBackground.dadosFormaCrop = dadosFormaCrop;
		dadosBackground.posXCropVideo = posX;
		dadosBackground.posYCropVideo = posY;
		dadosBackground.widthCropVideo = width;
		dadosBackground.heightCropVideo = height;
		dadosBackground.fileVideo = filePath;
		setVideoProjeto();
	}

	public void setAudioBackgroundFile(String filePath){

		// Only files with an audio track are kept; any other file clears the added audio. The
		// previous player is released either way.
		removeAudioAdd();
		if(Utilidades.isVideoHaveAudioTrack(filePath)){
			dadosBackground.fileAudio = filePath;
			temAudioAdd = true;
			mediaPlayerAudioAdd = MediaPlayer.create(getContext(), Uri.parse(filePath));
			// The duration is read from the new player, in milliseconds.
			durationAudioAdd = mediaPlayerAudioAdd.getDuration();
		}else{
            dadosBackground.fileAudio = "";
            temAudioAdd = false;
        }


	}

	/**
	 * Clears the audio path and flag and frees the player.
	 */
	public void removeAudioAdd(){
		dadosBackground.fileAudio = "";
		temAudioAdd = false;
		releaseAudioAdd();
	}

	/**
	 * Releases the added audio's player; the audio itself stays set.
	 */
	private void releaseAudioAdd() {
		if (mediaPlayerAudioAdd != null) {
			mediaPlayerAudioAdd.release();
			mediaPlayerAudioAdd = null;
		}
	}

	/**
	 * Turns the stored crop into the background. Bitmaps return to the pool, the crop size becomes
	 * the background size, the video view is shown and given the file and crop, and the image and
	 * texture entries are dropped from the archive.
	 */
	public void setVideoProjeto(){
        if (bitmapBackground!=null && !bitmapBackground.isRecycled()) {
            GlideBitmapPool.putBitmap(bitmapBackground);
            bitmapBackground = null;
        }
        if (bitmapTextura!=null && !bitmapTextura.isRecycled()){
            GlideBitmapPool.putBitmap(bitmapTextura);
            bitmapTextura = null;
        }
        //Default
        widthOriginalBackground = dadosBackground.widthCropVideo;
        heightOriginalBackground = dadosBackground.heightCropVideo;
        rectBitmapBackgroundWork = new Rect(0, 0, (int) widthOriginalBackground, (int) heightOriginalBackground);
        // Same fit as the other setters: by the tighter ratio, or by the width ratio in preview.
        float scaleInicialNew1 = (widthAreaWork /widthOriginalBackground < heightAreaWork /heightOriginalBackground)|modoVisualizacao ? widthAreaWork /widthOriginalBackground : heightAreaWork /heightOriginalBackground;

        scaleBackgroundScaled = scaleInicialNew1;

        widthOriginalBackgroundScaled = widthOriginalBackground *  scaleInicialNew1;
        heightOriginalBackgroundScaled = heightOriginalBackground *  scaleInicialNew1;

        backgroundIsSet = true;
        isNovoBackground = true;

		setTipoBackgroundVideo();

		videoTextureView.setVisibility(VISIBLE);
		videoTextureView.setupSurfaceTextureListener();
		videoTextureView.setDadosCropVideo(dadosBackground.posXCropVideo, dadosBackground.posYCropVideo, dadosBackground.widthCropVideo, dadosBackground.heightCropVideo);
		videoTextureView.setDataSource(dadosBackground.fileVideo);
        // Whether the video has its own sound, read through the video view.
        temAudio = videoTextureView.isVideoHaveAudioTrack(dadosBackground.fileVideo);

        // Scales are computed after the video view is made visible, so the view is resized too.
        getScales();

        if(fileExistsProjeto(fileProjetoTemp, "b")){
            removeFileProjetoAsync(fileProjetoTemp, "b");
        }

        if(fileExistsProjeto(fileProjetoTemp, "tb")){
            removeFileProjetoAsync(fileProjetoTemp, "tb");
        }
	}

	/**
	 * Decodes a bundled image scaled to fit the work area and archives a JPEG of that scaled copy
	 * as "b".
	 */
	public void setBitmapBackgroundRes(int resIdImage){
            // The first pass reads only the dimensions.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), resIdImage, options);

            // Target width: the original width if the image fits, otherwise the width that fits
            // the view by the tighter ratio. A 2000 by 1000 image in a 1080 by 1920 view compares
            // 1080/2000 = 0.54 with 1920/1000 = 1.92, so the target width is 1080.
            int widthTela = options.outWidth;
            float widthOriginal = options.outWidth;
            float heightOriginal = options.outHeight;

            //Reduz a imagem para caber na area de trabalho
            if (widthOriginal > widthAreaWork || heightOriginal > heightAreaWork) {
                if (widthAreaWork / widthOriginal > heightAreaWork / heightOriginal) {
                        widthTela = Math.round(widthOriginal * (heightAreaWork / heightOriginal));
                } else {
                    widthTela = (int) widthAreaWork;
                }
            }

            // Density scaling does the resize: the decoder scales by inTargetDensity / inDensity,
            // here 1080/2000, giving 1080 by 540.
            options.inScaled = true;
            options.inDensity = options.outWidth;
            options.inTargetDensity = widthTela;

            options.inJustDecodeBounds = false;

            // setBitmapBackground must run before the compress below, which reads the new
            // bitmapBackground.
            setBitmapBackground(BitmapFactory.decodeResource(getResources(), resIdImage, options));

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmapBackground.compress(Bitmap.CompressFormat.JPEG, 75, stream);
            ArrayList<FileBytes> fileBytesArrayList = new ArrayList<>();
            fileBytesArrayList.add(new FileBytes("b", stream.toByteArray()));
            addFileProjetoAsync(fileProjetoTemp, null, fileBytesArrayList, null, true, "b");
        }

		/**
		 * Loads the archived "b" image of a project, fitted to the work area.
		 */
		private void setBitmapBackgroundProjeto(File fileProjeto){
			byte[] bytesImagem = getBytesFileProjeto(fileProjeto, "b", true);

			setBitmapBackground(Utilidades.carregarImagemTamanhoByte(bytesImagem, (int) widthAreaWork, (int)heightAreaWork));
		}

		/**
		 * Installs a bitmap as an image background. It returns the old background and texture
		 * bitmaps to the pool, fits the new one into the work area, marks it new, and drops any
		 * texture entry from the archive. The bitmap must not be null.
		 */
		public void setBitmapBackground(Bitmap bitmapTransform){

            if (bitmapBackground!=null && !bitmapBackground.isRecycled()) {
                GlideBitmapPool.putBitmap(bitmapBackground);
            }

            if (bitmapTextura!=null && !bitmapTextura.isRecycled()){
                GlideBitmapPool.putBitmap(bitmapTextura);
                bitmapTextura = null;
            }

            //Default
			bitmapBackground = bitmapTransform;
				widthOriginalBackground = bitmapBackground.getWidth();
				heightOriginalBackground = bitmapBackground.getHeight();
				rectBitmapBackgroundWork = new Rect(0, 0, (int) widthOriginalBackground, (int) heightOriginalBackground);
            // Example: a 1080 by 540 bitmap in a 1080 by 1920 view fits by width at 1.0.
            float scaleInicialNew1 = (widthAreaWork /widthOriginalBackground < heightAreaWork /heightOriginalBackground)|modoVisualizacao ? widthAreaWork /widthOriginalBackground : heightAreaWork /heightOriginalBackground;

			scaleBackgroundScaled = scaleInicialNew1;

			widthOriginalBackgroundScaled = widthOriginalBackground *  scaleInicialNew1;
			heightOriginalBackgroundScaled = heightOriginalBackground *  scaleInicialNew1;

			backgroundIsSet = true;
			isNovoBackground = true;

            setTipoBackgroundImagem();

            getScales();

            if(fileExistsProjeto(fileProjetoTemp, "tb")){
                removeFileProjetoAsync(fileProjetoTemp, "tb");
            }

        }
		
		/**
		 * New elements go on top and become selected.
		 */
		public void addElemento(Elemento elemento){
				elementosTela.add(elemento);
            	selectElemento(elemento);
			postInvalidate();
		}

        /**
         * Replaces the element at a position, keeping that place in the draw order; the old
         * element gets processarRemove first.
         */
        public void addElemento(Elemento elemento, int position){
                elementosTela.get(position).processarRemove();
                elementosTela.set(position, elemento);
                selectElemento(elemento);

            postInvalidate();
        }
        /**
         * Deselects every element except the one passed, matched by id, and clears the background
         * selection. elementoSel is cleared only when null is passed.
         */
        public void deselectAllElements(Elemento elementoPrincipal){
            for(int i = 0; i < elementosTela.size(); i++){
                Elemento elemento = elementosTela.get(i);

                if(elementoPrincipal != null) {
                    if( elemento.getId()==elementoPrincipal.getId()) {
                       continue;
                    }
                }

                elemento.setIsSel(false);
            }

            if(elementoPrincipal == null) {
                elementoSel = null;
            }
            backgroundClickSel = false;
            postInvalidate();
        }

        /**
         * onSelect fires only when the selection changes, so tapping the selected element again
         * does not report it.
         */
        public void selectElemento(Elemento elemento) {
            deselectAllElements(elemento);
            if(elementoSel!=elemento){
                if(mListenerActions!=null){
                    mListenerActions.onSelect(elemento);
                }
                elementoSel = elemento;
                elemento.setIsSel(true);
            }
        }

        /**
         * The listener runs before removal, while the element is still in the list.
         */
        public void removeElemento(Elemento elemento){
            if(mListenerActions!=null){
                mListenerActions.onRemove(elemento);
            }

	        elementosTela.remove(elemento);

	        elementoSel = null;

        }

        public Elemento getElementoSel() {
            return elementoSel;
        }

        /**
         * Moves the element one step up the draw order by swapping it with the next one; the last
         * element stays where it is. Video masks are then restacked.
         */
        public void toFront(Elemento elemento){
			int index = elementosTela.indexOf(elemento);
			if(elementosTela.size()>1 & index < elementosTela.size()-1) {
				elementosTela.set(index, elementosTela.get(index+1));
                elementosTela.set(index+1, elemento);
                adjustZVideo();
            }
            postInvalidate();
        }

        /**
         * Moves the element one step down; the first element stays where it is.
         */
        public void toBack(Elemento elemento){
            int index = elementosTela.indexOf(elemento);
            if(elementosTela.size()>1 & index > 0) {
                elementosTela.set(index, elementosTela.get(index-1));
                elementosTela.set(index-1, elemento);
                adjustZVideo();
            }
            postInvalidate();
        }

        /**
         * Brings each video element's mask to the front in list order, so the topmost video in the
         * list ends on top.
         */
        public void adjustZVideo(){
            for(Elemento elemento : elementosTela){
                if(elemento instanceof Video){
                    Video video = (Video) elemento;
                    video.getVideoMask().bringToFront();
                }
            }

        }

        /**
         * Deep-copies an element through a JSON round trip on a worker thread, gives the copy the
         * next id and offsets it 20 work-space units right and down. The copy joins the list on
         * the UI thread.
         */
        public void duplicateElementoAsync(final Elemento e){
            class Task1 extends AsyncTask<Void, Void, Void> {
                private Elemento novoElemento;

                @Override
                protected Void doInBackground(Void... voids) {
                    synchronized (this) {
						ArrayList<Elemento> list = new ArrayList<Elemento>();
						list.add(e);
						// Wrapping the element in a list sends it through the same custom list
						// adapters used for the archive.
						novoElemento = (Elemento) gson.fromJson(gson.toJson(list), list.getClass()).get(0);
						novoElemento.setBackground(Background.this);
						// Increments before use, unlike gerarNovoId.
						idAtual = idAtual + 1;
						novoElemento.setId(idAtual);
                        novoElemento.setPosX(novoElemento.getPosX(fatorWidthFundoWork)+20, fatorWidthFundoWork);
                        novoElemento.setPosY(novoElemento.getPosY(fatorHeightFundoWork)+20, fatorHeightFundoWork);

                        // Imagem copies receive the source's working image through processarClone;
                        // other copies receive null.
                        if(e instanceof Imagem){
							novoElemento.processarClone(((Imagem) e).getImageWork());
						}else{
							novoElemento.processarClone(null);
						}
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(Void param) {
                    super.onPostExecute(param);
                    // The copy joins the list and is selected on the UI thread, which draws and
                    // touches that list.
                    elementosTela.add(novoElemento);
                    selectElemento(novoElemento);
					postInvalidate();
                }

            }
            new Task1().execute();

        }

        /**
         * Aligns the selected element's rotated bounding box to a background edge or centre line.
         * The box of a w by h element turned by r is w|cos r| + h|sin r| wide and h|cos r| + w|sin
         * r| tall; for 200 by 100 at 90 degrees that is 100 by 200.
         */
        public void setAlignTela(int align){
            if(elementoSel!=null){
                float elementoX = elementoSel.getPosX(fatorWidthFundoWork);
                float elementoY = elementoSel.getPosY(fatorHeightFundoWork);

                float elementoWidth = elementoSel.getWidthMaisBorda(fatorWidthFundoWork, fatorHeightFundoWork);
                float elementoHeight = elementoSel.getHeightMaisBorda(fatorWidthFundoWork, fatorHeightFundoWork);

                //Tamanho da caixa envolvente do elemento rotacionado
                double rad = elementoSel.getRot() * Math.PI / 180f;
                float newWidth = (float) (elementoWidth * Math.abs(Math.cos(rad)) + elementoHeight * Math.abs(Math.sin(rad)));
                float newHeight = (float) (elementoHeight * Math.abs(Math.cos(rad)) + elementoWidth * Math.abs(Math.sin(rad)));

                // Left: the box's left edge goes to 0, so in that example x = 50 - 100 = -50.
                if(align==ALIGN_TELA_LEFT){
                    elementoX = newWidth / 2 - elementoWidth / 2;

                } else if (align == ALIGN_TELA_CENTER_HORIZONTAL) {
					// Centre lines use the unrotated size, since rotation keeps the centre in
					// place; newWidthBackground times scaleInversa is the background width in work
					// space.
					elementoX = (newWidthBackground * scaleInversa) / 2 - elementoWidth / 2;

				} else if (align == ALIGN_TELA_RIGHT) {
					// Right: the background width minus half the box minus half the element.
					elementoX = (newWidthBackground * scaleInversa) - newWidth / 2 - elementoWidth / 2;
				} else if (align == ALIGN_TELA_TOP) {
					elementoY = newHeight / 2 - elementoHeight / 2;
				} else if (align == ALIGN_TELA_CENTER_VERTICAL) {
					elementoY = (newHeightBackground * scaleInversa) / 2 - elementoHeight / 2;
				} else if (align == ALIGN_TELA_BOTTOM) {
					elementoY = (newHeightBackground * scaleInversa) - newHeight / 2 - elementoHeight / 2;

				}

				// Positions are rounded to whole work-space units.
				elementoSel.setPosX(Math.round(elementoX), fatorWidthFundoWork);
				elementoSel.setPosY(Math.round(elementoY), fatorHeightFundoWork);
				postInvalidate();
            }
        }

        public ArrayList<Elemento> getElementosTela(){
		    return elementosTela;
        }
		
		/**
		 * Keeps the caller's list itself, not a copy; the last element flagged as selected becomes
		 * elementoSel.
		 */
		public void setElementosTela(ArrayList<Elemento> elementos) {
			elementosTela= elementos;
			for(Elemento elemento : elementosTela){
				if(elemento.getIsSel()){
					elementoSel = elemento;
				}
			}
			postInvalidate();
		}
		
		public float getWidthBackgroundScaled() {
			return newWidthBackground;
		}
		
		public float getHeightBackgroundScaled() {
			return newHeightBackground;
		}

		
		public float getWidthBackgroundOriginal() {
			return widthOriginalBackground;
		}
		
		public float getHeightBackgroundOriginal() {
			return heightOriginalBackground;
		}
        public int getSizeButton(){
            return SIZE_BUTTON;
        }
		
		public float getScaleInversa(){
            return scaleInversa;
        }

		/**
		 * Saves the whole project into the temp archive synchronously and keeps its path and name
		 * in the bundle; the restore reloads from that file.
		 */
		@Override public Parcelable onSaveInstanceState() {
			salvarProjeto(fileProjetoTemp);
			Bundle bundle = new Bundle();
			bundle.putParcelable("superState", super.onSaveInstanceState());

			bundle.putString("fileTempProjeto", fileProjetoTemp.getAbsolutePath());
			bundle.putString("nomeProjeto", nomeProjeto);
			return bundle;
		}

		@Override public void onRestoreInstanceState(Parcelable state) {
			if (state instanceof Bundle) {
				Bundle bundle = (Bundle) state;
				Parcelable superState = bundle.getParcelable("superState");

				// The restored path replaces fileProjetoTemp before loading, so loadProjeto treats
				// it as the temp file and skips the copy.
				fileProjetoTemp = new File(bundle.getString("fileTempProjeto", ""));
				if(fileProjetoTemp.exists()) {
					nomeProjeto = bundle.getString("nomeProjeto", "");

                    isRestore = true;
					loadProjeto(fileProjetoTemp, true, false, false);
				}
				// The parent state is handed on whether or not the archive still exists.
				state = superState;
			}
            super.onRestoreInstanceState(state);
		}

		/**
		 * Scans the archive entries in order. It returns false when the entry is missing, and also
		 * on any read error.
		 */
		public boolean fileExistsProjeto(File fileProjeto, String nameFile) {
			try {
				TarArchiveInputStream debInputStream = new TarArchiveInputStream(new BufferedInputStream(new FileInputStream(fileProjeto)), "UTF-8");

				TarArchiveEntry entry = null;
				while ((entry = debInputStream.getNextTarEntry()) != null) {
					if(entry.getName().equals(nameFile)){
						debInputStream.close();
						return true;
					}
				}
				debInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return false;
		}

		/**
		 * Rewrites the whole archive. Rewrites hold this view's lock, so a save on the UI thread
		 * waits for a queued rewrite still running on the background thread.
		 */
		public synchronized void addFileProjeto(File fileProjeto, ArrayList<File> arrayListfiles, ArrayList<FileBytes> arrayListfileBytes, ArrayList<FileName> arrayListfileNames, boolean isCriptografar, String nameFileReplace) {
			// Reads every entry except nameFileReplace into memory, then rewrites the archive from
			// scratch with the kept entries followed by the new ones, so a replaced entry moves to
			// the end. If reading fails, the rewritten archive holds only the new entries.
			ArrayList<TarHeaderBytes> tarHeaderBytes = new ArrayList<>();
			try {
				TarArchiveInputStream debInputStream = new TarArchiveInputStream(new BufferedInputStream(new FileInputStream(fileProjeto)), "UTF-8");

				TarArchiveEntry entry = null;
				while ((entry = debInputStream.getNextTarEntry()) != null) {
					if(!entry.getName().equals(nameFileReplace)) {
						byte[] buffer = new byte[2048];

						ByteArrayOutputStream baos = new ByteArrayOutputStream();

						BufferedOutputStream bos = new BufferedOutputStream(baos);
						int len = 0;
						while ((len = debInputStream.read(buffer)) != -1) {
							bos.write(buffer, 0, len);
						}

						bos.flush();
						bos.close();

						byte[] byteImage = baos.toByteArray();
						tarHeaderBytes.add(new TarHeaderBytes(byteImage, entry.getName()));
					}
				}
				debInputStream.close();
			} catch (FileNotFoundException e) {
				if(RemoteConfig.getRemoteConfig().getBoolean("storymaker_log_erro_add_file_projeto")){
					CloudFirestore.addError("erro_add_file_projeto1", e.getMessage(), ((arrayListfiles!=null)?arrayListfiles.size():0)+" - "+((arrayListfileBytes!=null)?arrayListfileBytes.size():0)+ " - "+((arrayListfileNames!=null)?arrayListfileNames.size():0)+ " - "+((fileProjeto!=null)?fileProjeto.getAbsolutePath():""));

				}
				e.printStackTrace();
			} catch (IOException e) {
				if(RemoteConfig.getRemoteConfig().getBoolean("storymaker_log_erro_add_file_projeto")){
					CloudFirestore.addError("erro_add_file_projeto2", e.getMessage(), ((arrayListfiles!=null)?arrayListfiles.size():0)+" - "+((arrayListfileBytes!=null)?arrayListfileBytes.size():0)+ " - "+((arrayListfileNames!=null)?arrayListfileNames.size():0)+ " - "+((fileProjeto!=null)?fileProjeto.getAbsolutePath():""));

				}
				e.printStackTrace();
			}

			try {
				// Opening the FileOutputStream truncates the archive before writing.
				TarArchiveOutputStream taos = new TarArchiveOutputStream(new BufferedOutputStream(new FileOutputStream(fileProjeto)), "UTF-8");

				if(arrayListfiles!=null) {
					for (File fileImage : arrayListfiles) {
						// Files are stored under their own file names, while byte entries and
						// FileName entries use the given names. Encryption, when asked for, goes
						// through Utilidades.encrypt.
						byte[] byteImage = !isCriptografar ? Utilidades.getBytesFromFile(fileImage) : Utilidades.encrypt(Utilidades.getBytesFromFile(fileImage));
						tarHeaderBytes.add(new TarHeaderBytes(byteImage, fileImage.getName()));
					}
				}

				if(arrayListfileBytes!=null) {
					for (FileBytes fileBytes : arrayListfileBytes) {
						byte[] byteImage = !isCriptografar ? fileBytes.getBytes() : Utilidades.encrypt(fileBytes.getBytes());
						tarHeaderBytes.add(new TarHeaderBytes(byteImage, fileBytes.getName()));
					}
				}

				if(arrayListfileNames!=null) {
					for (FileName fileName : arrayListfileNames) {
						byte[] byteImage = !isCriptografar ? Utilidades.getBytesFromFile(fileName.getFile()) : Utilidades.encrypt(Utilidades.getBytesFromFile(fileName.getFile()));
						tarHeaderBytes.add(new TarHeaderBytes(byteImage, fileName.getName()));
					}
				}

				// When remote logging is on, an empty result is reported before writing.
				if(RemoteConfig.getRemoteConfig().getBoolean("storymaker_log_erro_add_file_projeto")& tarHeaderBytes.size()<=0){
					CloudFirestore.addError("erro_add_file_projeto3", "Erro n\u00e3o envioi arquivos", ((arrayListfiles!=null)?arrayListfiles.size():0)+" - "+((arrayListfileBytes!=null)?arrayListfileBytes.size():0)+ " - "+((arrayListfileNames!=null)?arrayListfileNames.size():0)+ " - "+((fileProjeto!=null)?fileProjeto.getAbsolutePath():""));
				}

				// Each entry is written with its exact size, which tar headers require.
				for (TarHeaderBytes tarHeaderBytesEntry : tarHeaderBytes) {
					TarArchiveEntry tarArchiveEntry = new TarArchiveEntry(tarHeaderBytesEntry.getName());
					tarArchiveEntry.setSize(tarHeaderBytesEntry.getBytes().length);
					taos.putArchiveEntry(tarArchiveEntry);

					BufferedInputStream in = new BufferedInputStream(new ByteArrayInputStream(tarHeaderBytesEntry.getBytes()));
					int count;
					byte data[] = new byte[2048];
					while ((count = in.read(data)) != -1) {
						taos.write(data, 0, count);
					}
					in.close();
					taos.closeArchiveEntry();
					taos.flush();
				}
				taos.close();
			} catch (IOException e) {
				if(RemoteConfig.getRemoteConfig().getBoolean("storymaker_log_erro_add_file_projeto")){
					CloudFirestore.addError("erro_add_file_projeto3", e.getMessage(), ((arrayListfiles!=null)?arrayListfiles.size():0)+" - "+((arrayListfileBytes!=null)?arrayListfileBytes.size():0)+ " - "+((arrayListfileNames!=null)?arrayListfileNames.size():0)+ " - "+((fileProjeto!=null)?fileProjeto.getAbsolutePath():""));

				}
				e.printStackTrace();
			}
		}

		/**
		 * Returns the first entry named nameFile, decrypted when asked, or null when the entry is
		 * absent or reading fails. It is static, so it takes no lock.
		 */
		public static byte[] getBytesFileProjeto(File fileProjeto, String nameFile, boolean isDescriptografar) {
			byte[] byteImage = null;
			try {
				TarArchiveInputStream debInputStream = new TarArchiveInputStream(new BufferedInputStream(new FileInputStream(fileProjeto)), "UTF-8");

				TarArchiveEntry entry = null;
				while ((entry = debInputStream.getNextTarEntry()) != null) {
					if(entry.getName().equals(nameFile)){
						byte[] buffer = new byte[2048];

						ByteArrayOutputStream baos = new ByteArrayOutputStream();

						BufferedOutputStream bos = new BufferedOutputStream(baos);
						int len = 0;
						while ((len = debInputStream.read(buffer)) != -1) {
							bos.write(buffer, 0, len);
						}

						bos.flush();
						bos.close();

						byteImage = isDescriptografar ? Utilidades.decrypt(baos.toByteArray()):baos.toByteArray();
						break;
					}
				}
				debInputStream.close();
				return byteImage;
			} catch (FileNotFoundException e) {
				if(RemoteConfig.getRemoteConfig().getBoolean("storymaker_log_erro_add_file_projeto")){
					CloudFirestore.addError("erro_get_file_projeto1", e.getMessage(),"");

				}
				e.printStackTrace();
			} catch (IOException e) {
				if(RemoteConfig.getRemoteConfig().getBoolean("storymaker_log_erro_add_file_projeto")){
					CloudFirestore.addError("erro_get_file_projeto1", e.getMessage(), "");

				}
				e.printStackTrace();
			}
			return byteImage;
		}

		public File getFileProjetoTemp() {
			return fileProjetoTemp;
		}

		/**
		 * Rewrites the archive without nameFile. It shares the view's lock with addFileProjeto, so
		 * two rewrites never overlap.
		 */
		public synchronized void removeFileProjeto(File fileProjeto, String nameFile) {
			ArrayList<TarHeaderBytes> tarHeaderBytes = new ArrayList<>();
			try {
				TarArchiveInputStream debInputStream = new TarArchiveInputStream(new BufferedInputStream(new FileInputStream(fileProjeto)), "UTF-8");

				TarArchiveEntry entry = null;
				while ((entry = debInputStream.getNextTarEntry()) != null) {
					if(!entry.getName().equals(nameFile)) {
						byte[] buffer = new byte[2048];

						ByteArrayOutputStream baos = new ByteArrayOutputStream();

						BufferedOutputStream bos = new BufferedOutputStream(baos);
						int len = 0;
						while ((len = debInputStream.read(buffer)) != -1) {
							bos.write(buffer, 0, len);
						}

						bos.flush();
						bos.close();

						byte[] byteImage = baos.toByteArray();
						tarHeaderBytes.add(new TarHeaderBytes(byteImage, entry.getName()));
					}
				}
				debInputStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				// If reading failed above, the list is empty and the rewritten archive has no
				// entries.
				TarArchiveOutputStream taos = new TarArchiveOutputStream(new BufferedOutputStream(new FileOutputStream(fileProjeto)), "UTF-8");

				for (TarHeaderBytes tarHeaderBytesEntry : tarHeaderBytes) {
					TarArchiveEntry tarArchiveEntry = new TarArchiveEntry(tarHeaderBytesEntry.getName());
					tarArchiveEntry.setSize(tarHeaderBytesEntry.getBytes().length);
					taos.putArchiveEntry(tarArchiveEntry);

					BufferedInputStream in = new BufferedInputStream(new ByteArrayInputStream(tarHeaderBytesEntry.getBytes()));
					int count;
					byte data[] = new byte[2048];
					while ((count = in.read(data)) != -1) {
						taos.write(data, 0, count);
					}
					in.close();
					taos.closeArchiveEntry();
					taos.flush();
				}
				taos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

    /**
     * Runs removeFileProjeto on a worker thread behind a progress dialog that cannot be cancelled.
     */
    public void removeFileProjetoAsyncMsg(final File fileProjeto, final String file) {

        class Task1 extends AsyncTask<Void, Void, Void> {

            private ProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                dialog = new ProgressDialog(getContext());
                dialog.setMessage(getContext().getString(R.string.str_processando));
                dialog.setCancelable(false);
                dialog.show();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                removeFileProjeto(fileProjeto, file);
                return null;
            }

            @Override
            protected void onPostExecute(Void param) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

        }
        new Task1().execute();
    }

        /**
         * Removal with no UI. AsyncTask's default serial executor runs queued archive rewrites one
         * after another, in the order they were queued.
         */
        public void removeFileProjetoAsync(final File fileProjeto, final String file) {

            class Task1 extends AsyncTask<Void, Void, Void> {

                @Override
                protected Void doInBackground(Void... voids) {
                    removeFileProjeto(fileProjeto, file);
                    return null;
                }
            }
            new Task1().execute();
        }

    /**
     * Same as addFileProjetoAsync, with a progress dialog.
     */
    public void addFileProjetoAsyncMsg(final File fileProjeto, final ArrayList<File> arrayListfiles, final ArrayList<FileBytes> arrayListfileBytes, final ArrayList<FileName> arrayListfileNames, final boolean isCriptografar, final String nomeArquivoRemover) {

        class TaskAddFileProjeto extends AsyncTask<Void, Void, Void> {

            private ProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                dialog = new ProgressDialog(getContext());
                dialog.setMessage(getContext().getString(R.string.str_processando));
                dialog.setCancelable(false);
                dialog.show();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                addFileProjeto(fileProjeto, arrayListfiles, arrayListfileBytes, arrayListfileNames, isCriptografar, nomeArquivoRemover);
                return null;
            }

            @Override
            protected void onPostExecute(Void param) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

        }
        new TaskAddFileProjeto().execute();
    }

        /**
         * Queues addFileProjeto on AsyncTask's serial executor, so a later removal or add of the
         * same entry runs after it.
         */
        public void addFileProjetoAsync(final File fileProjeto, final ArrayList<File> arrayListfiles, final ArrayList<FileBytes> arrayListfileBytes, final ArrayList<FileName> arrayListfileNames, final boolean isCriptografar, final String nomeArquivoRemover) {

            class TaskAddFileProjeto extends AsyncTask<Void, Void, Void> {

                @Override
                protected Void doInBackground(Void... voids) {
                    addFileProjeto(fileProjeto, arrayListfiles, arrayListfileBytes, arrayListfileNames, isCriptografar, nomeArquivoRemover);
                    return null;
                }

            }
            new TaskAddFileProjeto().execute();
        }

        /**
         * Stores the background settings as plain Gson JSON, encrypted, in "db".
         */
        public void atualizarDadosBackground(){
        	ArrayList<FileBytes> arrayListfileBytes = new ArrayList<>();
        	arrayListfileBytes.add(new FileBytes("db", new Gson().toJson(dadosBackground, DadosBackground.class).getBytes()));
        	addFileProjeto(fileProjetoTemp, null, arrayListfileBytes, null, true, "db");
		}

        /**
         * Stores the elements through the custom list adapters, encrypted, in "e".
         */
        public void atualizarElementosProjeto(){
            ArrayList<FileBytes> arrayListfileBytes = new ArrayList<>();
            arrayListfileBytes.add(new FileBytes("e", gson.toJson(elementosTela).getBytes()));
            addFileProjeto(fileProjetoTemp, null, arrayListfileBytes, null, true, "e");
        }

        /**
         * Stores a fixed version number as bytes, encrypted, in "v".
         */
        public void atualizarVersaoProjeto(){
            ArrayList<FileBytes> arrayListfileBytes = new ArrayList<>();
            arrayListfileBytes.add(new FileBytes("v", Utilidades.intToByteArray(71)));
            addFileProjeto(fileProjetoTemp, null, arrayListfileBytes, null, true, "v");
        }

		/**
		 * Renders a small JPEG preview at quality 50 into the unencrypted "t" entry, with the
		 * longer side fitted to TAMANHO_THUMB_PROJETO. It is skipped until the background has a
		 * size.
		 */
		public void atualizarThumbProjeto(){
			if(widthOriginalBackground <= 0 || heightOriginalBackground <= 0){
				return;
			}

			// The tighter of the two ratios, so both sides fit the thumbnail limit.
			float scaleSave = (Utilidades.TAMANHO_THUMB_PROJETO/widthOriginalBackground < Utilidades.TAMANHO_THUMB_PROJETO/heightOriginalBackground) ? Utilidades.TAMANHO_THUMB_PROJETO/widthOriginalBackground : Utilidades.TAMANHO_THUMB_PROJETO/heightOriginalBackground;
			Bitmap finalBitmap = Bitmap.createBitmap((int) (widthOriginalBackground * scaleSave), (int) (heightOriginalBackground * scaleSave), Bitmap.Config.ARGB_4444);
			Canvas canvasGerar = new Canvas(finalBitmap);

			// Background pixels are scaled by scaleSave, and elements use factors of one hundredth
			// of the thumbnail size. ARGB_4444 stores two bytes per pixel.
			gerarVisualizacao(canvasGerar, bitmapBackground, scaleSave, 1f, 1f, widthOriginalBackground * scaleSave / 100f, heightOriginalBackground * scaleSave / 100f, new Rect(0, 0, (int) widthOriginalBackground, (int) heightOriginalBackground), true, false,false, false, TipoVizualizacao.TUDO);

			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			finalBitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
			ArrayList<FileBytes> arrayListfileBytes = new ArrayList<>();
			arrayListfileBytes.add(new FileBytes("t", stream.toByteArray()));
			addFileProjeto(fileProjetoTemp, null, arrayListfileBytes, null, false, "t");
			GlideBitmapPool.putBitmap(finalBitmap);
		}

        /**
         * Same as atualizarThumbProjeto, but for the template thumbnail "tt", sized by
         * TAMANHO_THUMB_TEMPLATE and without the size check. The presence of "tt" is what makes
         * loadProjeto treat an archive as a template.
         */
        public void atualizarThumbTemplateProjeto(){
			float scaleSave = (Utilidades.TAMANHO_THUMB_TEMPLATE/widthOriginalBackground < Utilidades.TAMANHO_THUMB_TEMPLATE/heightOriginalBackground) ? Utilidades.TAMANHO_THUMB_TEMPLATE/widthOriginalBackground : Utilidades.TAMANHO_THUMB_TEMPLATE/heightOriginalBackground;
			Bitmap finalBitmap = Bitmap.createBitmap((int) (widthOriginalBackground * scaleSave), (int) (heightOriginalBackground * scaleSave), Bitmap.Config.ARGB_4444);
			Canvas canvasGerar = new Canvas(finalBitmap);

			gerarVisualizacao(canvasGerar, bitmapBackground, scaleSave, 1f, 1f, widthOriginalBackground * scaleSave / 100f, heightOriginalBackground * scaleSave / 100f, new Rect(0, 0, (int) widthOriginalBackground, (int) heightOriginalBackground), true, false,false, false, TipoVizualizacao.TUDO);

			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			finalBitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
			ArrayList<FileBytes> arrayListfileBytes = new ArrayList<>();
			arrayListfileBytes.add(new FileBytes("tt", stream.toByteArray()));
			addFileProjeto(fileProjetoTemp, null, arrayListfileBytes, null, false, "tt");
			GlideBitmapPool.putBitmap(finalBitmap);
		}

		/**
		 * Writes the version, elements, thumbnail and background settings in that order, each a
		 * full synchronous rewrite on the calling thread; the template thumbnail is added only in
		 * the template editor.
		 */
		public void atualizarProjetoSalvar(){
            atualizarVersaoProjeto();
            atualizarElementosProjeto();
            atualizarThumbProjeto();
			atualizarDadosBackground();

			if(Utilidades.isTemplateEditor()){
				atualizarThumbTemplateProjeto();
			}
        }
		/**
		 * Brings the temp archive up to date, then copies it to the target unless the target is
		 * the temp file itself.
		 */
		public void salvarProjeto(File fileProjeto){
            atualizarProjetoSalvar();

			if(!fileProjeto.exists()){
				try {
					fileProjeto.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(!fileProjeto.getAbsolutePath().equals(fileProjetoTemp.getAbsolutePath())) {
				Utilidades.copyFile(fileProjetoTemp, fileProjeto);
			}
        }
		/**
		 * Saves a copy of the project on a worker thread and shares it as application/octet-stream
		 * through the FileProvider.
		 */
		public void compartilharProjeto(){
			class TaskCompartilharProjeto extends AsyncTask<Void, Void, Void> {

				private ProgressDialog dialog;
				private Intent shareIntent;

				@Override
				protected void onPreExecute() {
					dialog = new ProgressDialog(getContext());
					dialog.setMessage(getContext().getString(R.string.str_processando));
					dialog.setCancelable(false);
					dialog.show();
				}

				@Override
				protected Void doInBackground(Void... voids) {
					File fileSalvar = null;
					// A named project is written with its name under the gallery folder's .temp
					// directory; otherwise it goes to a temporary share_ file.
					if (!nomeProjeto.equals("")) {
						fileSalvar = new File(Utilidades.getDiskGalleryDir() + File.separator + ".temp" + File.separator + nomeProjeto);
					} else {
						try {
							fileSalvar = Utilidades.createTemporaryFile("share_", ".pt");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					salvarProjeto(fileSalvar);

					shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("application/octet-stream");
					shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					Uri projetoUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", fileSalvar);
					shareIntent.putExtra(Intent.EXTRA_STREAM, projetoUri);

					return null;
				}

				@Override
				protected void onPostExecute(Void param) {
					// The share activity starts on the UI thread once the file has been written.
					getContext().startActivity(shareIntent);

					if (dialog.isShowing()) {
						dialog.dismiss();
					}

				}

			}
			new TaskCompartilharProjeto().execute();
		}
		/**
		 * Loads an archive in two AsyncTask stages. The first reads "db", checks paid packages,
		 * copies the archive into fileProjetoTemp and decodes an image background. Its
		 * onPostExecute installs the background and audio, then starts the second stage, which
		 * reads and restores the elements, clears the loading flags, closes the dialog and
		 * notifies the listener.
		 */
		public void loadProjeto(final File fileProjeto, boolean isLoadDialog, boolean isPreviewTemplate, boolean isRewardaded){

			final ProgressDialog dialog = new ProgressDialog(getContext());
			// Loading the temp archive itself skips the copy and keeps the current project name.
			boolean isLoadTemp = fileProjetoTemp != null && fileProjeto.getAbsolutePath().equals(fileProjetoTemp.getAbsolutePath());
			class Task1 extends AsyncTask<Void, Void, Void> {

				Bitmap bitmapBytesBackground;
				@Override
				protected void onPreExecute() {
					// Blocks drawing, the default background and element adaptation until the
					// second stage ends.
					isLoading = true;

					if (isLoadDialog) {
						dialog.setMessage(getContext().getString(R.string.str_processando));
						dialog.setCancelable(false);
						dialog.show();
					}
				}

				@Override
				protected Void doInBackground(Void... voids) {

                    if (fileExistsProjeto(fileProjeto, "db")) {
                        byte[] byteDadosBackground = getBytesFileProjeto(fileProjeto, "db", true);
                        String json = new String(byteDadosBackground);
                        dadosBackground = new Gson().fromJson(json, DadosBackground.class);

                        // Settings that lack this field load as VIDEO_DURATION_MIN_DURATION.
                        if(dadosBackground.tipoTempoAnimation == null){
                        	dadosBackground.tipoTempoAnimation = TipoTempoAnimation.VIDEO_DURATION_MIN_DURATION;
						}
					}

					// A project saved with a paid package loads only when the package has been
					// purchased, or when a rewarded load arrives with Anuncios.r set, and that
					// flag is then consumed. Otherwise the background work ends here without
					// copying the archive.
					if(dadosBackground.pacotePago!=null && !dadosBackground.pacotePago.equals("")){
						if(!BPMP.bp().isPurchased(dadosBackground.pacotePago)){
							if(isRewardaded & Anuncios.r){
								Anuncios.r = false;
							}else{
								return null;
							}
						}
					}


					if(!isLoadTemp) {
						Utilidades.copyFile(fileProjeto, fileProjetoTemp);
					}

					// An archive with a "tt" entry counts as a template unless it is opened in the
					// template editor.
					isTemplate = fileExistsProjeto(fileProjetoTemp, "tt") & !Utilidades.isTemplateEditor();

					if(isTemplate & bitmapButtonAddImage==null){
						bitmapButtonAddImage = BitmapFactory.decodeResource(getResources(), R.drawable.ic_add_image_template);
					}

                    // Decoded on the worker thread, so only the install happens on the UI thread.
                    if(dadosBackground.tipoBackground==TipoBackground.Imagem) {
                        bitmapBytesBackground = Utilidades.carregarImagemTamanhoByte(getBytesFileProjeto(fileProjetoTemp, "b", true), (int) widthAreaWork, (int) heightAreaWork);
                    }


					return null;
				}

				@Override
				protected void onPostExecute(Void param) {
                    // Installing the background runs getScales with isLoading set, so the elements
                    // are not adapted here.
                    if(dadosBackground.tipoBackground==TipoBackground.Imagem) {
                        setBitmapBackground(bitmapBytesBackground);
                    }else if(dadosBackground.tipoBackground==TipoBackground.Cor || dadosBackground.tipoBackground==TipoBackground.Textura) {
                        setAspectoLoadProjeto();

                        if(dadosBackground.tipoBackground==TipoBackground.Textura) {
                        	// The texture is decoded at the fitted on-screen size.
                        	Bitmap bitmap = Utilidades.carregarImagemTamanhoByte(getBytesFileProjeto(fileProjetoTemp, "tb", true), (int) getWidthBackgroundScaled(), (int) getHeightBackgroundScaled());
                            setBackgroundTextura(bitmap);
                        }
                    }else if(dadosBackground.tipoBackground==TipoBackground.Video){
                        setVideoProjeto();
                    }

                    // Re-adding the audio creates its player and reads its duration.
                    if(dadosBackground.fileAudio!=null && !dadosBackground.fileAudio.equals("")){
						setAudioBackgroundFile(dadosBackground.fileAudio);
					}

					class Task2 extends AsyncTask<Void, Void, Void> {
						@Override
						protected Void doInBackground(Void... voids) {
							if (fileExistsProjeto(fileProjetoTemp, "e")) {
								byte[] byteElementos = getBytesFileProjeto(fileProjetoTemp, "e", true);
								String json = new String(byteElementos);
								// The element list is replaced on this worker thread; each element
								// is linked to this view, deselected and restored from the temp
								// archive.
								elementosTela = gson.fromJson(json, elementosTela.getClass());
								for (Elemento elemento : elementosTela) {
									elemento.setBackground(Background.this);
									elemento.setIsSel(false);
									Log.i("ONLTY IMAGE", elemento.isOnlyImage()?"SIM":"NAO");
									elemento.processarRestore(fileProjetoTemp);

									if(elemento.getIsSel()){
										elementoSel = elemento;
									}
								}
							}

							return null;
						}

						@Override
						protected void onPostExecute(Void param) {
							// Clearing the flags re-enables drawing.
							isRestore = false;
							isLoading = false;
							iniciarVazio = false;
							if(!isLoadTemp) {
								nomeProjeto = fileProjeto.getName();
							}
							postInvalidate();
							if (dialog.isShowing()) {
								// The dialog is dismissed only while the view is attached.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
									if (isAttachedToWindow()) dialog.dismiss();
								} else {
									dialog.dismiss();
								}
							}

							if(mListenerProjetoLoaded!=null){
								mListenerProjetoLoaded.onProjetoLoaded();
							}

							// The parameter shadows the field: animations start first and then the
							// field is set, so the delayed callback in startAnimations sees it and
							// loops the animation, and touches are ignored from then on.
							if(isPreviewTemplate) {
								startAnimations();
								Background.this.isPreviewTemplate = true;
							}
						}

					}
					new Task2().execute();
				}

			}
			new Task1().execute();
		}

		/**
		 * Saves to a chosen file on a worker thread behind a progress dialog.
		 */
		public void salvarProjetoAsyncMsg(final File fileProjeto) {
			class TaskSalvarProjeto extends AsyncTask<Void, Void, Void> {


				private ProgressDialog dialog;

				@Override
				protected void onPreExecute() {
					dialog = new ProgressDialog(getContext());
					dialog.setMessage(getContext().getString(R.string.str_processando));
					dialog.setCancelable(false);
					dialog.show();
				}

				@Override
				protected Void doInBackground(Void... voids) {
					salvarProjeto(fileProjeto);
					return null;
				}

				@Override
				protected void onPostExecute(Void param) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}

			}
			new TaskSalvarProjeto().execute();
		}

		/**
		 * Saves into the projects folder under nomeProjeto with pacotePago stored in the settings,
		 * then clears it again, so only that saved copy carries the package.
		 */
		public void salvarProjetoAsyncMsgPago() {
			class TaskSalvarProjeto extends AsyncTask<Void, Void, Void> {


				private ProgressDialog dialog;

				@Override
				protected void onPreExecute() {
					dialog = new ProgressDialog(getContext());
					dialog.setMessage(getContext().getString(R.string.str_processando));
					dialog.setCancelable(false);
					dialog.show();
				}

				@Override
				protected Void doInBackground(Void... voids) {
                    dadosBackground.pacotePago = pacotePago;
					salvarProjeto(new File(Utilidades.getPastSalvarProjeto()+ File.separator +nomeProjeto));
					dadosBackground.pacotePago = "";
					return null;
				}

				@Override
				protected void onPostExecute(Void param) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}

			}
			new TaskSalvarProjeto().execute();
		}

		/**
		 * Copies every public field, inherited ones included, from one object to the same-named
		 * public field of another. A missing field throws NoSuchFieldException and a type mismatch
		 * throws IllegalArgumentException.
		 */
		public static void copyObject(Object from, Object to) throws IllegalArgumentException, IllegalAccessException, NoSuchFieldException, SecurityException{ 
			 Field[] fields = from.getClass().getFields();
		     for (Field field : fields) { 
		         //  get value 
		         Object value =  field.get(from); 

		         //  put value 
		         to.getClass().getField (field.getName()).set(to, value); 
		     } 
		}

		public boolean isTemplate() {
			return isTemplate;
		}

		public boolean isIniciarVazio() {
			return iniciarVazio;
		}

		public void setIniciarVazio(boolean iniciarVazio) {
			this.iniciarVazio = iniciarVazio;
		}

		public boolean isBackgroundClickSel() {
			return backgroundClickSel;
		}

		public void setBackgroundClickSel(boolean backgroundClickSel) {
			this.backgroundClickSel = backgroundClickSel;
			postInvalidate();
		}

		/**
		 * Reports onBackgroundSelect only once until the flag is cleared; mListenerActions must be
		 * set.
		 */
		public void selectBackground() {
			if(!backgroundClickSel){
				backgroundClickSel = true;
				mListenerActions.onBackgroundSelect();
			}
		}

		public interface OnMidiaSaveListener {

			void onMidiaSave(File fileImageSaved, boolean isVideo);

		}

		public interface OnProjetoLoadedListener {

			void onProjetoLoaded();

		}


		public boolean getModoVisualizacao() {
			return modoVisualizacao;
		}

		/**
		 * Toggles preview mode. The background video and every Video element play or stop, and the
		 * added audio starts or is paused and rewound to 1 ms.
		 */
		public void setModoVisualizacao(boolean modoVisualizacao) {
			this.modoVisualizacao = modoVisualizacao;
			postInvalidate();
			if(modoVisualizacao){
				getVideoTextureView().playVideo();
			}else {
				getVideoTextureView().stopVideo();
			}

			if (temAudioAdd) {
				if (modoVisualizacao) {
					mediaPlayerAudioAdd.start();
				} else {
					mediaPlayerAudioAdd.pause();
					mediaPlayerAudioAdd.seekTo(1);
				}
			}



			for(Elemento elemento : elementosTela){
				if(elemento instanceof Video){
					if(modoVisualizacao){
						((Video) elemento).playVideo();
					}else {
						((Video) elemento).stopVideo();
					}
				}
			}
		}

		public RelativeLayoutContVideos getContVideos(){
			return rlContVideos;
		}

		public boolean getIsBackgroundVideo(){
			return dadosBackground.tipoBackground==TipoBackground.Video;
		}

		public VideoTextureView getVideoTextureView(){
			return videoTextureView;
		}

		public boolean isTemAudio() {
			return temAudio;
		}

		public boolean isTemAudioAdd() {
			return temAudioAdd;
		}

		/**
		 * Container for the video background, measured to the size set by getScales regardless of
		 * the parent's measure spec.
		 */
		public class RelativeLayoutContVideos extends RelativeLayout {
			private int widthView;
			private int heightView;
			public RelativeLayoutContVideos(Context context) {
				super(context);
			}

			public void setSizesView(int widthView, int heightView){
				// getScales runs on every layout pass, so only a new size asks for another one.
				if (widthView != this.widthView || heightView != this.heightView) {
					this.widthView = widthView;
					this.heightView = heightView;
					requestLayout();
				}
			}

			/**
			 * The measure spec is ignored and the stored size is used instead.
			 */
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				setMeasuredDimension(Math.round(widthView), Math.round(heightView));
			}
		}

        /**
         * Draws the element layer on top of the video container, with the same gating as
         * dispatchDraw. The view is placed at the background's corner, so no translation is needed
         * before gerarVisualizacao.
         */
        public class ViewElementos extends View {
            private int widthView;
            private int heightView;
            public ViewElementos(Context context) {
                super(context);
                // Same layer type choice as the outer view.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                } else {
                    setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }
            }

            public void setSizesView(int widthView, int heightView){
                if (widthView != this.widthView || heightView != this.heightView) {
                    this.widthView = widthView;
                    this.heightView = heightView;
                    requestLayout();
                }
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                setMeasuredDimension(Math.round(widthView), Math.round(heightView));
            }

            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                if (backgroundIsSet & !isNovoBackground & !isLoading & !iniciarVazio &!isSalvando) {
                    gerarVisualizacao(canvas, bitmapBackground, scaleBackgroundScaled, scale, scaleInversa, fatorWidthFundoWork, fatorHeightFundoWork, rectBitmapBackgroundWork, false,isAnimating,isPreviewTemplate, modoVisualizacao, TipoVizualizacao.ELEMENTOS);
                }
            }
        }

		/**
		 * Repaints the element view together with this one; every repaint request in this class
		 * goes through here.
		 */
		@Override
		public void postInvalidate() {
			super.postInvalidate();
			viewElementos.postInvalidate();
		}

		/**
		 * Created on the thread that builds the view, so delayed callbacks run on that thread.
		 */
		private Handler handlerAnimations = new Handler();
		/**
		 * Starts all element animations if at least one element has any, and schedules their stop
		 * after a length worked out much like the export's: the longest video element or added
		 * audio, or minDuration unless the dynamic mode has a positive length. In preview the stop
		 * callback restarts them, which gives a loop.
		 */
		public void startAnimations() {
			boolean temAnimationValido = false;
			for (Elemento elemento : elementosTela) {
				if(temAnimationValido || elemento.getAnimations().size()>0) {
					temAnimationValido = true;
					break;
				}
			}
			if(temAnimationValido) {
				// A running loop is stopped first, so only one delayed callback is ever pending.
				if (isAnimating || isPreviewTemplate) {
					stopAnimations();
				}

				isAnimating = true;

				for (Elemento elemento : elementosTela) {
					elemento.startAnimations();
				}


				long durationVideo = 0;
				for (Elemento elementoVideo : elementosTela) {
					if (elementoVideo instanceof Video) {
						Video video = (Video) elementoVideo;
						if (durationVideo < video.getDuration()) {
							durationVideo = video.getDuration();
						}
					}
				}

				//Verificando duração audio
				if (durationVideo < durationAudioAdd) {
					durationVideo = durationAudioAdd;
				}

				boolean isUsarDuracaoDinamica = dadosBackground.tipoTempoAnimation == TipoTempoAnimation.VIDEO_DURATION_MIN_DURATION;
				if (!(isUsarDuracaoDinamica & durationVideo > 0)) {
					durationVideo = dadosBackground.minDuration;
				}

				handlerAnimations.postDelayed(new Runnable() {
					@Override
					public void run() {
						stopAnimations();
						if (isPreviewTemplate) {
							startAnimations();
						}
					}
				}, durationVideo);
			}
		}


		/**
		 * Cancels every pending callback on the handler, stops the element animations and
		 * repaints. It does nothing when neither animating nor previewing.
		 */
		public void stopAnimations() {
			if(isAnimating || isPreviewTemplate) {
				handlerAnimations.removeCallbacksAndMessages(null);
				isAnimating = false;
				for (Elemento elemento : elementosTela) {
					elemento.stopAnimations();
				}
				postInvalidate();
			}
		}

	public long getMinDuration() {
		return dadosBackground.minDuration;
	}

	/**
	 * Takes effect at the next export or animation start.
	 */
	public void setMinDuration(long minDuration) {
		dadosBackground.minDuration = minDuration;
	}

	public TipoTempoAnimation getTipoTempoAnimation() {
		return dadosBackground.tipoTempoAnimation;
	}

	public void setTipoTempoAnimation(TipoTempoAnimation tipoTempoAnimation) {
		dadosBackground.tipoTempoAnimation = tipoTempoAnimation;
	}

	public DadosBackground getDadosBackground() {
		return dadosBackground;
	}

	/**
	 * Marks a template preview: touches are ignored and animations loop. It is set at the end of
	 * loadProjeto.
	 */
	private boolean isPreviewTemplate = false;

	public boolean getIsAnimating(){
		return isAnimating;
	}

	public float getPorcMaxSize() {
		return PORC_MAX_SIZE;
	}
}
