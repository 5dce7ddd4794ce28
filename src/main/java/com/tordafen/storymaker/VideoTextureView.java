/*
 * Plays one local video file through a MediaPlayer on this TextureView and shows a cropped, scaled
 * part of it through a transform matrix. setDataSource resets the player and prepares it
 * asynchronously, and the prepared callback reads the video size, rebuilds the matrix, stores the
 * duration and notifies the listener. setupSurfaceTextureListener must be called for the surface
 * callbacks to run. The player is released on detach, on texture destruction or by
 * releaseMediaPlayer, and is rebuilt when a texture becomes available again, so methods that use
 * it check it for null first.
 */
package com.tordafen.storymaker;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

public class VideoTextureView extends TextureView implements
		TextureView.SurfaceTextureListener {

	public MediaPlayer mediaPlayer = null;
	private float widthOriginal = 0;
	private float heightOriginal = 0;
	private int posXCropVideo = 0;
	private int posYCropVideo = 0;
	private int widthCropVideo = 0;
	private int heightCropVideo = 0;
	private int widthViewVideo;
	private int heightViewVideo;
	private String fileVideo;
	private Matrix matrixVideo = new Matrix();
	private boolean desativarAudio = false;
	/**
	 * Duration in milliseconds; it stays 0 until the prepared callback sets it.
	 */
	private long duration = 0;
	private OnVideoPronto mListenerVideoPronto;
	private boolean loop = false;
	/**
	 * Cleared by each reset in setDataSource and set once preparation finishes, so focus changes
	 * don't seek an unprepared player.
	 */
	private boolean preparado = false;

	public interface OnVideoPronto {
		public void onVideoPronto();
	}

	public VideoTextureView(Context context) {
		super(context);
		mediaPlayer = new MediaPlayer();
	}

	public void setupSurfaceTextureListener() {
		this.setSurfaceTextureListener(this);
	}

	public VideoTextureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mediaPlayer = new MediaPlayer();
	}

	public VideoTextureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mediaPlayer = new MediaPlayer();
	}

	public void setLoop(boolean loop) {
		this.loop = loop;
	}

	public void setOnVideoPronto(OnVideoPronto mListenerVideoPronto) {
		this.mListenerVideoPronto = mListenerVideoPronto;
	}

	/**
	 * Define o caminho para o video no dispositivo
	 */
	public void setDataSource(String path) {
		fileVideo = path;

		if (path != null && mediaPlayer != null) {
			mediaPlayer.reset();
			preparado = false;

			mediaPlayer
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer mp) {
							widthOriginal = mp.getVideoWidth();
							heightOriginal = mp.getVideoHeight();

							adjustScales();
							// Leaves the prepared player paused 1 ms in, without starting
							// playback.
							mp.seekTo(1);
							duration = mp.getDuration();
							mp.setLooping(loop);
							preparado = true;

							if (mListenerVideoPronto != null)
								mListenerVideoPronto.onVideoPronto();
						}
					});

			try {
				mediaPlayer.setDataSource(fileVideo);
			} catch (IOException e) {
				// The player stays idle, where prepareAsync would throw.
				e.printStackTrace();
				return;
			}

			mediaPlayer.prepareAsync();
			// Looping stays off until the prepared callback applies the loop flag, so a setLoop
			// call made before preparation finishes still takes effect.
			mediaPlayer.setLooping(false);
		}
	}

	public boolean isVideoHaveAudioTrack(String caminhoVideo) {
		return Utilidades.isVideoHaveAudioTrack(caminhoVideo);
	}

	// Para a exibição do video e retona ele para o começo
	public void stopVideo() {
		// Only a playing video is paused and rewound; a paused one is left where it is.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			mediaPlayer.seekTo(1);
		}
	}

	public void playVideo() {
		Log.i("VIDEO", "PROBTO");
		if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
			// Seeking to 0 before each start makes every play begin from the start of the video.
			mediaPlayer.seekTo(0);
			mediaPlayer.start();
		}
	}

	public boolean isPlaying() {
		if (mediaPlayer != null)
			return mediaPlayer.isPlaying();
		else
			return false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);

		// Only a prepared video that is not playing is moved; a playing one keeps its place.
		if (hasWindowFocus) {
			if (mediaPlayer != null && preparado && !mediaPlayer.isPlaying()) {
				mediaPlayer.seekTo(1);
			}
		}
	}

	public void setSizesViewVideo(int widthVideo, int heightVideo) {
		// Background calls this on every layout pass, so only a new size asks for another one.
		boolean isNovoTamanho = widthViewVideo != widthVideo || heightViewVideo != heightVideo;
		widthViewVideo = widthVideo;
		heightViewVideo = heightVideo;

		adjustScales();
		if (isNovoTamanho) {
			requestLayout();
		}
	}

	/**
	 * Crop values are in video pixels and are only stored; the matrix picks them up at the next
	 * adjustScales, from setSizesViewVideo or the prepared callback.
	 */
	public void setDadosCropVideo(int posX, int posY, int width, int height) {
		posXCropVideo = posX;
		posYCropVideo = posY;
		widthCropVideo = width;
		heightCropVideo = height;
	}

	/**
	 * Example: video 1920x1080, crop 960x540 at (480,270), view 480x270. The offsets become
	 * 480*(480/960)=240 and 270*(270/540)=135, the scale is 2 on both axes, and the shift by
	 * -240,-135 brings the crop region into the view. While the crop sizes are still 0, the float
	 * divisions give infinite or NaN values rather than an exception.
	 */
	public void adjustScales() {
		float posXCropView = posXCropVideo * ((float) widthViewVideo / widthCropVideo);
		float posYCropView = posYCropVideo * ((float) heightViewVideo / heightCropVideo);

		matrixVideo.setScale(widthOriginal / widthCropVideo, heightOriginal / heightCropVideo);
		matrixVideo.postTranslate(-posXCropView, -posYCropView);

		this.setTransform(matrixVideo);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Destroi o media player quando a surfaceview não está visivel
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
			int height) {
		Log.i("AVAIABLE", "SURFACE");
		if (mediaPlayer != null) {
			Surface s = new Surface(surface);
			mediaPlayer.setSurface(s);
			// The player keeps its own reference to the surface.
			s.release();
		} else {
			// After a release, a new player is built and the saved path and mute flag are applied
			// again; a null saved path leaves the new player unprepared.
			mediaPlayer = new MediaPlayer();
			Surface s = new Surface(surface);
			mediaPlayer.setSurface(s);
			s.release();
			setDataSource(fileVideo);
			setDesativarAudio(desativarAudio);
		}
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}

		// Nothing else holds the SurfaceTexture, so the view releases it.
		return true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
			int height) {

	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {

	}

	public void releaseMediaPlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	public boolean isDesativarAudio() {
		return desativarAudio;
	}

	/**
	 * Volume 0 on both channels mutes the audio, and 1 restores full volume.
	 */
	public void setDesativarAudio(boolean desativarAudio) {
		this.desativarAudio = desativarAudio;
		// With no player (detached, or its texture gone) the player built next takes the setting.
		if (mediaPlayer == null)
			return;

		if (desativarAudio)
			mediaPlayer.setVolume(0, 0);
		else
			mediaPlayer.setVolume(1, 1);
	}

	/**
	 * The view always measures to widthViewVideo by heightViewVideo, ignoring the parent's specs.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// The stored view size replaces whatever super.onMeasure measured.
		setMeasuredDimension(Math.round(widthViewVideo), Math.round(heightViewVideo));
	}

	public long getDuration() {
		return duration;
	}
}
