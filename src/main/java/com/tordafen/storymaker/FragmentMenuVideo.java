/*
 * Controls the selected video element of the activity's Background: one button starts or stops
 * playback, one toggles its audio, and one opens the media gallery for the selected element. All
 * wiring happens in onCreateView, where the video is read once from the Background and the
 * drawables for both states of each button are loaded. Each click changes the state on the Video
 * and then swaps the button's top drawable to match, while onResume only returns the bottom bar to
 * its normal size.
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

public class FragmentMenuVideo extends Fragment {
    private Background background;
    private Video video;
    private Button buttonPlayVideo;
    private Drawable drawableButtonPlayVideo;
    private Drawable drawableButtonStopVideo;
    private Button buttonDesativarSom;
    private Drawable drawableButtonSomVideo;
    private Drawable drawableButtonSemSomVideo;
    private Button buttonOpenMenuGallery;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu_video, container, false);

        buttonPlayVideo = view.findViewById(R.id.buttonPlayVideo);
        buttonDesativarSom = view.findViewById(R.id.buttonDesativarSom);

        // The video is captured once, when the view is created. If the Background is null it stays
        // null, and all three buttons return early.
        background = ((AppCompatActivityBackground)getActivity()).getBackground();
        if (background != null)
            video = (Video)background.getElementoSel();

        buttonOpenMenuGallery = view.findViewById(R.id.buttonOpenMenuGallery);

        // The four state drawables are loaded once here and reused, so each click only swaps
        // references.
        drawableButtonPlayVideo = ContextCompat.getDrawable( getActivity(), R.drawable.ic_play_video);
        drawableButtonStopVideo = ContextCompat.getDrawable( getActivity(), R.drawable.ic_stop_video);
        drawableButtonSomVideo = ContextCompat.getDrawable( getActivity(), R.drawable.ic_volume_ativo);
        drawableButtonSemSomVideo = ContextCompat.getDrawable( getActivity(), R.drawable.ic_volume_inativo);

        buttonPlayVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (video == null) return;

                // Label and icon show the next action: after stopping, the button offers play;
                // after starting, it offers stop.
                if (video.isPlaying()) {
                    video.stopVideo();
                    buttonPlayVideo.setCompoundDrawablesWithIntrinsicBounds(null, drawableButtonPlayVideo, null, null);
                    buttonPlayVideo.setText( getString(R.string.str_play_video) );
                } else {
                    video.playVideo();
                    buttonPlayVideo.setCompoundDrawablesWithIntrinsicBounds(null, drawableButtonStopVideo, null, null);
                    buttonPlayVideo.setText( getString(R.string.str_stop_video) );
                }
            }
        });

        buttonDesativarSom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (video == null) return;

                // Flip the audio flag and show the icon of the new state: re-enabled audio gets
                // ic_volume_ativo, disabled audio gets ic_volume_inativo.
                if (video.isDesativarAudio()) {
                    video.setDesativarAudio(false);
                    buttonDesativarSom.setCompoundDrawablesWithIntrinsicBounds(null, drawableButtonSomVideo, null, null);
                } else {
                    video.setDesativarAudio(true);
                    buttonDesativarSom.setCompoundDrawablesWithIntrinsicBounds(null, drawableButtonSemSomVideo, null, null);
                }
            }
        });

        // The audio icon starts from the video's current flag, so a video that is already muted
        // shows ic_volume_inativo.
        if (video != null) {
            if (video.isDesativarAudio())
                buttonDesativarSom.setCompoundDrawablesWithIntrinsicBounds(null, drawableButtonSemSomVideo, null, null);
            else
                buttonDesativarSom.setCompoundDrawablesWithIntrinsicBounds(null, drawableButtonSomVideo, null, null);
        }

        buttonOpenMenuGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The element is read from the Background at click time rather than taken from the
                // video captured at creation, so the gallery receives whatever is selected when
                // tapped.
                if (background == null) return;

                ((AppCompatActivityBackground)getActivity()).openMidiaGalleryTemplate(background.getElementoSel());
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivityBackground)getActivity()).normalBarraInferior();
    }
}
