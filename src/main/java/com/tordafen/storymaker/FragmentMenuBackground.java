/*
 * Menu panel that lets the user play, stop, mute and unmute the background video of the hosting
 * activity, which must be an AppCompatActivityBackground since it is cast to one. onCreateView
 * only inflates the layout and finds the two buttons. All state comes in onResume, which fetches
 * the current background each time and shows the buttons only for a video background. For a video
 * it also loads the icons, attaches the listeners and brings the icons in line with the player.
 * The listeners read the background field, so they act on whichever background the last onResume
 * found.
 */
package com.tordafen.storymaker;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

public class FragmentMenuBackground extends Fragment {

    private Button buttonPlayVideo;
    private Button buttonDesativarSom;
    /**
     * Set on each onResume; null when the activity has none.
     */
    private Background background;

    private Drawable drawableButtonPlayVideo;
    private Drawable drawableButtonStopVideo;
    private Drawable drawableButtonSomVideo;
    private Drawable drawableButtonSemSomVideo;

    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_menu_backgrounds, container, false);

        buttonPlayVideo = (Button) root.findViewById(R.id.buttonPlayVideo);
        buttonDesativarSom = (Button) root.findViewById(R.id.buttonDesativarSom);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // deixando a barra inferior normal
        ((AppCompatActivityBackground) getActivity()).normalBarraInferior();

        // Re-read on each resume, because the activity's background may have changed while this
        // fragment was paused.
        background = ((AppCompatActivityBackground) getActivity()).getBackground();

        // With no background the video buttons are hidden, as in the layout, so no tap reaches
        // their listeners.
        if (background == null) {
            buttonPlayVideo.setVisibility(View.GONE);
            buttonDesativarSom.setVisibility(View.GONE);
            return;
        }

        if (background.getIsBackgroundVideo()) {
            buttonPlayVideo.setVisibility(View.VISIBLE);
            buttonDesativarSom.setVisibility(View.VISIBLE);

            // Icons are loaded before the listeners and the sync below, which both use them.
            drawableButtonPlayVideo = ContextCompat.getDrawable(getActivity(), R.drawable.ic_play_video);
            drawableButtonStopVideo = ContextCompat.getDrawable(getActivity(), R.drawable.ic_stop_video);

            drawableButtonSomVideo = ContextCompat.getDrawable(getActivity(), R.drawable.ic_volume_ativo);
            drawableButtonSemSomVideo = ContextCompat.getDrawable(getActivity(), R.drawable.ic_volume_inativo);

            // setOnClickListener replaces any listener set on an earlier resume, so repeated
            // resumes leave one listener per button.
            buttonPlayVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // A playing video is stopped and the button switches to play; otherwise the
                    // video starts and the button switches to stop.
                    if (background.getVideoTextureView().isPlaying()) {
                        background.getVideoTextureView().stopVideo();
                        mostrarBotaoPlay(false);
                    } else {
                        background.getVideoTextureView().playVideo();
                        mostrarBotaoPlay(true);
                    }

                }
            });

            buttonDesativarSom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Unlike the play button, the mute button's icon shows the current sound
                    // state, using the active-volume icon while sound is on.
                    if (background.getVideoTextureView().isDesativarAudio()) {
                        background.getVideoTextureView().setDesativarAudio(false);
                        buttonDesativarSom.setCompoundDrawablesWithIntrinsicBounds(null, drawableButtonSomVideo, null, null);

                    } else {
                        background.getVideoTextureView().setDesativarAudio(true);
                        buttonDesativarSom.setCompoundDrawablesWithIntrinsicBounds(null, drawableButtonSemSomVideo, null, null);
                    }
                }
            });

            // Syncs the play and mute buttons with the player's current state, which may have
            // changed while the fragment was paused.
            mostrarBotaoPlay(background.getVideoTextureView().isPlaying());
            if (background.getVideoTextureView().isDesativarAudio()) {
                buttonDesativarSom.setCompoundDrawablesWithIntrinsicBounds(null, drawableButtonSemSomVideo, null, null);
            } else {
                buttonDesativarSom.setCompoundDrawablesWithIntrinsicBounds(null, drawableButtonSomVideo, null, null);
            }
        } else {
            // An image background has no video to control.
            buttonPlayVideo.setVisibility(View.GONE);
            buttonDesativarSom.setVisibility(View.GONE);
        }

    }

    /**
     * The play button shows the action its next tap performs: stop while the video plays.
     */
    private void mostrarBotaoPlay(boolean tocando) {
        buttonPlayVideo.setCompoundDrawablesWithIntrinsicBounds(null, tocando ? drawableButtonStopVideo : drawableButtonPlayVideo, null, null);
        buttonPlayVideo.setText(getString(tocando ? R.string.str_stop_video : R.string.str_play_video));
    }

}
