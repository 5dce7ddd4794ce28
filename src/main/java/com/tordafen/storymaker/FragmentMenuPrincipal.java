/*
 * Main menu panel with one button that adds or removes the extra audio track of the hosting
 * activity's background. onResume fetches the background and sets the button icon to match. A tap
 * removes existing audio at once; when there is none, it either asks for storage write permission
 * through a dialog or hands the addition to the activity. The host must be an
 * AppCompatActivityBackground, since it is cast to one.
 */
package com.tordafen.storymaker;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

public class FragmentMenuPrincipal extends Fragment {

    private Button buttonAudio;
    /**
     * Set in onResume, so taps before the first resume, or with no background, do nothing.
     */
    private Background background;
    private Drawable drawableButtonAddAudio;
    private Drawable drawableButtonRemoveAudio;

    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_menu_principal, container, false);

        buttonAudio = (Button) root.findViewById(R.id.buttonAudio);

        drawableButtonAddAudio = ContextCompat.getDrawable(getActivity(), R.drawable.ic_add_audio);
        drawableButtonRemoveAudio = ContextCompat.getDrawable(getActivity(), R.drawable.ic_remove_audio);

        buttonAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                if (background == null)
                    return;

                if (background.isTemAudioAdd()) {
                    // The icon switches back to "add" right away, but after an addition the
                    // "remove" icon is set only by the next onResume.
                    buttonAudio.setCompoundDrawablesWithIntrinsicBounds(null, drawableButtonAddAudio, null, null);
                    background.removeAudioAdd();
                } else {
                    try {
                        // Without permission a message dialog is shown first, and only its OK
                        // button triggers the request, with request code 0.
                        if (!Utilidades.temPermissionGravarParticao()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage(R.string.str_texto_permissao).setTitle(R.string.str_permissao);
                            builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Utilidades.pedirPermissionGravarParticao(getActivity(), 0);
                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        } else {
                            ((AppCompatActivityBackground) getActivity()).adicionarAudio();
                        }
                    } catch (Exception e) {

                    }

                }
            }
        });


        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // deixando a barra inferior normal
        ((AppCompatActivityBackground) getActivity()).normalBarraInferior();
        background = ((AppCompatActivityBackground) getActivity()).getBackground();

        if (background == null)
            return;

        // The icon offers the action a tap will take: remove when audio is present, add otherwise.
        if (background.isTemAudioAdd()) {
            buttonAudio.setCompoundDrawablesWithIntrinsicBounds(null, drawableButtonRemoveAudio, null, null);
        } else {
            buttonAudio.setCompoundDrawablesWithIntrinsicBounds(null, drawableButtonAddAudio, null, null);
        }

    }

}
