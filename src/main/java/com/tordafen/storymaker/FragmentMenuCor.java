/*
 * Provides a bottom-bar color editor for one color target: the selected text's color, border,
 * shadow or fill, the selected image's border, or the background. Two int fields drive it.
 * corEditSel picks the target, and tipoCorSel picks the mode: no type chooser, a
 * solid/linear/radial chooser, or editing a single color of a linear or radial gradient. Callers
 * set these before the fragment resumes; onResume then runs carregarDados, which shows the
 * matching panels, loads current values into the picker and wires listeners that write each change
 * straight back to the model. Tapping a gradient color opens a second instance of this class on
 * the back stack, and that instance works on the same model lists.
 */
package com.tordafen.storymaker;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jaredrummler.android.colorpicker.ColorPickerView;

import java.util.ArrayList;
import java.util.List;

/**
 * One class plays both roles, the type-chooser menu and the nested single-gradient-color editor;
 * which role an instance plays is set through setTipoCorEdit before it resumes.
 */
public class FragmentMenuCor extends Fragment {

    //Valores de tipoCorSel
    private static final int NAO_DEFINIDA = 0;
    /**
     * SOLIDA, LINEAR and RADIAL are also written into the model through setTipoCorTexto,
     * setTipoCorFundoTexto and setTipoCorBackground, so changing these numbers changes what gets
     * stored there, not just what this menu shows.
     */
    private static final int SOLIDA = 1;
    private static final int LINEAR = 2;
    private static final int RADIAL = 3;
    /**
     * The GRADIENTE_COR_ modes are what openMenuCorGradiente passes to the nested editor, which
     * hides the type buttons and edits the color at indexCorGradienteAtual.
     */
    private static final int GRADIENTE_COR_LINEAR = 4;
    private static final int GRADIENTE_COR_RADIAL = 5;

    //Valores de corEditSel
    static final int TEXTO = 0;
    private static final int BORDA = 1;
    private static final int SOMBRA = 2;
    private static final int FUNDO = 3;
    private static final int BORDA_IMAGEM = 4;
    static final int BACKGROUND = 5;

    /**
     * Serves as both the fragment tag and the back-stack entry name of the nested editor, so
     * openMenuCorGradiente can find and reuse an existing instance.
     */
    private static final String FRAGMENT_MENU_COR_GRADIENTE = "fragmentMenuCorGradiente";

    private Button buttonCorSolida, buttonCorLinearGradiente, buttonCorRadialGradiente,
            buttonRemoveCorGradiente, buttonAddCorGradienteLinear, buttonAddCorGradienteRadial;

    private ColorPickerView colorPickerCor;
    /**
     * Re-read from the background each time carregarDados runs; textoSel and imagemSel are this
     * same element narrowed by instanceof, and each stays null when the element is of the other
     * kind or nothing is selected.
     */
    private Elemento elementoSel;
    private Texto textoSel;
    private Imagem imagemSel;
    private Background background;

    /**
     * Holds whichever gradient list the model getter returned for the current target; handlers
     * mutate it in place (set, add, remove) and then pass it back to the matching model setter.
     */
    private List<Integer> coresGradienteAtual = new ArrayList<>();

    /**
     * Fallback palette of red, yellow, green and blue for a target whose gradient list is empty;
     * the list object itself is handed to the model setter when used.
     */
    private List<Integer> coresGradientePad = new ArrayList<>();

    private RelativeLayout rlContCorUnica, rlContCorGradienteLinear, rlContCorGradienteRadial;
    /**
     * llContButtonsTipoCor holds the solid/linear/radial buttons and is hidden in the modes that
     * have no type chooser.
     */
    private LinearLayout llContColorsLinearGradiente, llContColorsRadialGradiente, llContButtonsTipoCor;

    private Switch switchOrientationLinearGradient;
    private SeekBar seekBarTamanhoGradienteRadial;

    /**
     * Each type button has a normal and a selected icon; the selected one is drawn below the
     * button for the active type.
     */
    private Drawable drawableCorSolida, drawableCorGradienteLinear, drawableCorGradienteRadial,
            drawableCorSolidaSel, drawableCorGradienteLinearSel, drawableCorGradienteRadialSel;

    /**
     * Taken from the activity's fragment manager, so the nested editor replaces this fragment
     * inside the activity's barraInferior container, and popBackStack returns to this menu.
     */
    public FragmentManager fm;

    /**
     * Starts at 0 (NAO_DEFINIDA) unless setTipoCorEdit or restored state sets it.
     */
    private int tipoCorSel;

    //Indica qual das cores está sendo editada(texto, borda, sombra, fundo, borda da imagem, background)
    private int corEditSel;

    /**
     * Position, in coresGradienteAtual, of the color the nested editor is changing; it must be a
     * valid index into that list when carregarDados runs in a GRADIENTE_COR_ mode.
     */
    private int indexCorGradienteAtual;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is non-null here because onCreate runs only once the fragment is attached.
        fm = getActivity().getSupportFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment framework adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_menu_cor, container, false);

        // Cleared first so that recreating the view does not append the four defaults again.
        coresGradientePad.clear();
        coresGradientePad.add(Color.RED);
        coresGradientePad.add(Color.YELLOW);
        coresGradientePad.add(Color.GREEN);
        coresGradientePad.add(Color.BLUE);

        // The six icons are loaded once per view so the click handlers can swap them without new
        // lookups.
        drawableCorSolida = ContextCompat.getDrawable(getActivity(), R.drawable.ic_cor_solida);
        drawableCorGradienteLinear = ContextCompat.getDrawable(getActivity(), R.drawable.ic_gradiente_linear);
        drawableCorGradienteRadial = ContextCompat.getDrawable(getActivity(), R.drawable.ic_gradiente_radial);
        drawableCorSolidaSel = ContextCompat.getDrawable(getActivity(), R.drawable.ic_cor_solida_sel);
        drawableCorGradienteLinearSel = ContextCompat.getDrawable(getActivity(), R.drawable.ic_gradiente_linear_sel);
        drawableCorGradienteRadialSel = ContextCompat.getDrawable(getActivity(), R.drawable.ic_gradiente_radial_sel);

        colorPickerCor = (ColorPickerView) view.findViewById(R.id.colorPickerCor);
        buttonCorSolida = (Button) view.findViewById(R.id.buttonCorSolida);
        buttonCorLinearGradiente = (Button) view.findViewById(R.id.buttonCorLinearGradiente);
        buttonCorRadialGradiente = (Button) view.findViewById(R.id.buttonCorRadialGradiente);

        rlContCorUnica = (RelativeLayout) view.findViewById(R.id.rlContCorUnica);
        rlContCorGradienteLinear = (RelativeLayout) view.findViewById(R.id.rlContCorGradienteLinear);
        rlContCorGradienteRadial = (RelativeLayout) view.findViewById(R.id.rlContCorGradienteRadial);

        switchOrientationLinearGradient = (Switch) view.findViewById(R.id.switchOrientationLinearGradient);
        seekBarTamanhoGradienteRadial = (SeekBar) view.findViewById(R.id.seekBarTamanhoGradienteRadial);

        llContColorsLinearGradiente = (LinearLayout) view.findViewById(R.id.llContColorsLinearGradiente);
        llContColorsRadialGradiente = (LinearLayout) view.findViewById(R.id.llContColorsRadialGradiente);
        llContButtonsTipoCor = (LinearLayout) view.findViewById(R.id.llContButtonsTipoCor);

        buttonRemoveCorGradiente = (Button) view.findViewById(R.id.buttonRemoveCorGradiente);
        buttonAddCorGradienteLinear = (Button) view.findViewById(R.id.buttonAddCorGradienteLinear);
        buttonAddCorGradienteRadial = (Button) view.findViewById(R.id.buttonAddCorGradienteRadial);

        // No listeners are attached here; carregarDados wires them after onResume has fetched the
        // model objects they write to.
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The host activity must be an AppCompatActivityBackground, or this cast throws
        // ClassCastException.
        background = ((AppCompatActivityBackground) getActivity()).getBackground();

        ((AppCompatActivityBackground)getActivity()).expandBarraInferior();

        // The selected element may be null, for instance before a project has finished loading.
        elementoSel = background.getElementoSel() != null ? background.getElementoSel() : null;

        // With no selected element, any target other than the background has nothing to load yet,
        // so loading waits for the background's project-loaded callback; background edits can
        // proceed at once.
        if (elementoSel == null && corEditSel != BACKGROUND) {
            background.setOnProjetoLoaded(new Background.OnProjetoLoadedListener() {
                @Override
                public void onProjetoLoaded() {
                    carregarDados();
                }
            });
        } else {
            carregarDados();
        }
    }

    private void carregarDados() {

        // Read again here, not reused from onResume, because this may run later from the
        // project-loaded callback when the selection has been set.
        elementoSel = background.getElementoSel() != null ? background.getElementoSel() : null;

        textoSel = elementoSel instanceof Texto ? (Texto) elementoSel : null;

        imagemSel = elementoSel instanceof Imagem ? (Imagem) elementoSel : null;

        // Shows the panel that matches the current mode and marks its type button as selected; the
        // two GRADIENTE_COR_ modes and NAO_DEFINIDA show only the picker.
        if (tipoCorSel == NAO_DEFINIDA) {
            llContButtonsTipoCor.setVisibility(View.GONE);
        } else if (tipoCorSel == SOLIDA) {
            llContButtonsTipoCor.setVisibility(View.VISIBLE);
            rlContCorUnica.setVisibility(View.VISIBLE);
            rlContCorGradienteLinear.setVisibility(View.GONE);
            rlContCorGradienteRadial.setVisibility(View.GONE);
            // Only the active button's icon is set here; the other two keep the icons from the
            // layout until a type button is tapped.
            buttonCorSolida.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawableCorSolidaSel);
        } else if (tipoCorSel == LINEAR) {
            llContButtonsTipoCor.setVisibility(View.VISIBLE);
            rlContCorUnica.setVisibility(View.GONE);
            rlContCorGradienteLinear.setVisibility(View.VISIBLE);
            // Builds the per-color buttons and orientation switch for the current target; the
            // radial branch below does the same for its own controls.
            carregarLinearGradiente();
            rlContCorGradienteRadial.setVisibility(View.GONE);
            buttonCorLinearGradiente.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawableCorGradienteLinearSel);
        } else if (tipoCorSel == RADIAL) {
            llContButtonsTipoCor.setVisibility(View.VISIBLE);
            rlContCorUnica.setVisibility(View.GONE);
            rlContCorGradienteLinear.setVisibility(View.GONE);
            rlContCorGradienteRadial.setVisibility(View.VISIBLE);
            buttonCorRadialGradiente.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawableCorGradienteRadialSel);
            carregarRadialGradiente();
        } else if (tipoCorSel == GRADIENTE_COR_LINEAR) {
            llContButtonsTipoCor.setVisibility(View.GONE);
        } else if (tipoCorSel == GRADIENTE_COR_RADIAL) {
            llContButtonsTipoCor.setVisibility(View.GONE);
        }

        // Puts the target's current color into the picker; passing false as the second argument
        // keeps the picker's change callback from firing during loading.
        if (tipoCorSel == NAO_DEFINIDA) {
            if (corEditSel == SOMBRA) {
                colorPickerCor.setColor(textoSel.getShadowColor(), false);
            } else if (corEditSel == BORDA_IMAGEM) {
                colorPickerCor.setColor(imagemSel.getBorderColorElemento());
            }
        } else if (tipoCorSel == SOLIDA) {

            // Only the TEXTO branch guards against a missing text element; the other text targets
            // read textoSel directly.
            if (corEditSel == TEXTO) {
                if (textoSel != null) {
                    colorPickerCor.setColor(textoSel.getTextColor(), false);
                }
            } else if (corEditSel == FUNDO) {
                colorPickerCor.setColor(textoSel.getFundoColor(), false);
            } else if (corEditSel == BACKGROUND) {
                colorPickerCor.setColor(background.getCorSolidaBackground(), false);
            }
        } else if (tipoCorSel == GRADIENTE_COR_LINEAR) {
            if (corEditSel == TEXTO) {
                // In the nested editor the gradient list is fetched straight from the model; the
                // type menu has already replaced an empty list with the defaults.
                coresGradienteAtual = textoSel.getCoresGradienteLinearTexto();
            } else if (corEditSel == FUNDO) {
                coresGradienteAtual = textoSel.getCoresGradienteLinearFundo();
            } else if (corEditSel == BACKGROUND) {
                coresGradienteAtual = background.getCoresLinearGradienteBackground();
            }

            // Example: opened for the third color gives indexCorGradienteAtual 2, so the picker
            // starts at coresGradienteAtual.get(2).
            colorPickerCor.setColor(coresGradienteAtual.get(indexCorGradienteAtual), false);

            buttonRemoveCorGradiente.setVisibility(View.VISIBLE);

            // The remove button exists only in the nested editor, and its handler depends on how
            // many colors remain.
            buttonRemoveCorGradiente.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With more than two colors, the current one is dropped and the shortened list
                    // is stored; with two or fewer, removing one would leave no gradient, so the
                    // target becomes solid instead.
                    if (coresGradienteAtual.size() > 2) {
                        coresGradienteAtual.remove(indexCorGradienteAtual);

                        if (corEditSel == TEXTO) {
                            textoSel.setCoresGradienteLinearTexto(coresGradienteAtual);
                        } else if (corEditSel == FUNDO) {
                            textoSel.setCoresGradienteLinearFundo(coresGradienteAtual);
                        } else if (corEditSel == BACKGROUND) {
                            background.setCoresLinearGradienteBackground(coresGradienteAtual);
                        }

                        // Returns to the type menu, whose onResume rebuilds the color buttons from
                        // the updated list.
                        fm.popBackStack();
                    } else {
                        // Example: with colors [A, B] and index 0, the other index is 1, so the
                        // target turns solid with color B; with index 1 it turns solid with A.
                        int indexOutraCor = indexCorGradienteAtual == 0 ? 1 : 0;

                        if (corEditSel == TEXTO) {
                            textoSel.setTipoCorTexto(SOLIDA);
                            textoSel.setTextColor(coresGradienteAtual.get(indexOutraCor));
                        } else if (corEditSel == FUNDO) {
                            textoSel.setTipoCorFundoTexto(SOLIDA);
                            textoSel.setCorFundo(coresGradienteAtual.get(indexOutraCor));
                        } else if (corEditSel == BACKGROUND) {
                            background.setTipoCorBackground(SOLIDA);
                            background.setCorSolidaBackground(coresGradienteAtual.get(indexOutraCor));
                        }

                        // Looks up the type menu registered under the tag "fragmentMenuCor" and
                        // switches it to SOLIDA, so the menu shows the solid panel when the pop
                        // brings it back.
                        FragmentMenuCor fragmentMenuCor = (FragmentMenuCor) fm.findFragmentByTag("fragmentMenuCor");
                        fragmentMenuCor.setTipoCorEdit(SOLIDA);

                        fm.popBackStack();
                    }
                }
            });
        } else if (tipoCorSel == GRADIENTE_COR_RADIAL) {
            // Same flow as the linear branch, working on the radial lists and setters.
            if (corEditSel == TEXTO) {
                coresGradienteAtual = textoSel.getCoresGradienteRadialTexto();
            } else if (corEditSel == FUNDO) {
                coresGradienteAtual = textoSel.getCoresGradienteRadialFundo();
            } else if (corEditSel == BACKGROUND) {
                coresGradienteAtual = background.getCoresRadialGradienteBackground();
            }

            colorPickerCor.setColor(coresGradienteAtual.get(indexCorGradienteAtual), false);

            buttonRemoveCorGradiente.setVisibility(View.VISIBLE);

            buttonRemoveCorGradiente.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Keeps at least two colors in the gradient, the same way as the linear remove
                    // above.
                    if (coresGradienteAtual.size() > 2) {
                        coresGradienteAtual.remove(indexCorGradienteAtual);

                        if (corEditSel == TEXTO) {
                            textoSel.setCoresGradienteRadialTexto(coresGradienteAtual);
                        } else if (corEditSel == FUNDO) {
                            textoSel.setCoresGradienteRadialFundo(coresGradienteAtual);
                        } else if (corEditSel == BACKGROUND) {
                            background.setCoresRadialGradienteBackground(coresGradienteAtual);
                        }

                        fm.popBackStack();
                    } else {
                        // Picks the color that is not being removed, just as in the linear case.
                        int indexOutraCor = indexCorGradienteAtual == 0 ? 1 : 0;

                        if (corEditSel == TEXTO) {
                            textoSel.setTipoCorTexto(SOLIDA);
                            textoSel.setTextColor(coresGradienteAtual.get(indexOutraCor));
                        } else if (corEditSel == FUNDO) {
                            textoSel.setTipoCorFundoTexto(SOLIDA);
                            textoSel.setCorFundo(coresGradienteAtual.get(indexOutraCor));
                        } else if (corEditSel == BACKGROUND) {
                            background.setTipoCorBackground(SOLIDA);
                            background.setCorSolidaBackground(coresGradienteAtual.get(indexOutraCor));
                        }

                        FragmentMenuCor fragmentMenuCor = (FragmentMenuCor) fm.findFragmentByTag("fragmentMenuCor");
                        fragmentMenuCor.setTipoCorEdit(SOLIDA);

                        fm.popBackStack();
                    }
                }
            });
        }

        // Switches the target to a solid color and loads its stored solid color into the picker,
        // so that earlier solid value is kept rather than replaced by the picker's last gradient
        // color.
        buttonCorSolida.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tipoCorSel != SOLIDA) {
                    rlContCorUnica.setVisibility(View.VISIBLE);
                }
                rlContCorGradienteLinear.setVisibility(View.GONE);
                rlContCorGradienteRadial.setVisibility(View.GONE);

                // Set before the model call so the stored type and the picker's later change
                // callbacks agree.
                tipoCorSel = SOLIDA;

                if (corEditSel == TEXTO) {
                    textoSel.setTipoCorTexto(tipoCorSel);
                    // This call uses the single-argument setColor, unlike the loading code, which
                    // passes false.
                    colorPickerCor.setColor(textoSel.getTextColor());
                } else if (corEditSel == FUNDO) {
                    textoSel.setTipoCorFundoTexto(tipoCorSel);
                    colorPickerCor.setColor(textoSel.getFundoColor());
                } else if (corEditSel == BACKGROUND) {
                    background.setTipoCorBackground(tipoCorSel);
                    colorPickerCor.setColor(background.getCorSolidaBackground());
                }

                buttonCorSolida.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawableCorSolidaSel);
                buttonCorLinearGradiente.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawableCorGradienteLinear);
                buttonCorRadialGradiente.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawableCorGradienteRadial);
            }
        });

        buttonCorLinearGradiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the linear panel and hides the others, then records LINEAR as the target's
                // color type.
                if (tipoCorSel != LINEAR) {
                    rlContCorGradienteLinear.setVisibility(View.VISIBLE);
                }
                rlContCorUnica.setVisibility(View.GONE);
                rlContCorGradienteRadial.setVisibility(View.GONE);

                tipoCorSel = LINEAR;

                if (corEditSel == TEXTO) {
                    textoSel.setTipoCorTexto(tipoCorSel);
                } else if (corEditSel == FUNDO) {
                    textoSel.setTipoCorFundoTexto(tipoCorSel);
                } else if (corEditSel == BACKGROUND) {
                    background.setTipoCorBackground(tipoCorSel);
                }

                buttonCorSolida.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawableCorSolida);
                buttonCorLinearGradiente.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawableCorGradienteLinearSel);
                buttonCorRadialGradiente.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawableCorGradienteRadial);

                // Reloads the color list; this may replace an empty one with the defaults and
                // store them on the target.
                carregarLinearGradiente();
            }
        });

        buttonCorRadialGradiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the linear button, but for the radial panel and the RADIAL type.
                if (tipoCorSel != RADIAL) {
                    rlContCorGradienteRadial.setVisibility(View.VISIBLE);
                }
                rlContCorUnica.setVisibility(View.GONE);
                rlContCorGradienteLinear.setVisibility(View.GONE);

                tipoCorSel = RADIAL;

                if (corEditSel == TEXTO) {
                    textoSel.setTipoCorTexto(tipoCorSel);
                } else if (corEditSel == FUNDO) {
                    textoSel.setTipoCorFundoTexto(tipoCorSel);
                } else if (corEditSel == BACKGROUND) {
                    background.setTipoCorBackground(tipoCorSel);
                }

                buttonCorSolida.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawableCorSolida);
                buttonCorLinearGradiente.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawableCorGradienteLinear);
                buttonCorRadialGradiente.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawableCorGradienteRadialSel);

                carregarRadialGradiente();
            }
        });

        // Every picker change is written to the model at once; in the gradient-color modes it
        // replaces the entry at indexCorGradienteAtual and then stores the whole list.
        colorPickerCor.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
            @Override
            public void onColorChanged(int newColor) {
                if (corEditSel == TEXTO) {
                    if (tipoCorSel == SOLIDA) {
                        textoSel.setTextColor(newColor);
                    } else if (tipoCorSel == GRADIENTE_COR_LINEAR) {
                        coresGradienteAtual.set(indexCorGradienteAtual, newColor);
                        textoSel.setCoresGradienteLinearTexto(coresGradienteAtual);
                    } else if (tipoCorSel == GRADIENTE_COR_RADIAL) {
                        coresGradienteAtual.set(indexCorGradienteAtual, newColor);
                        textoSel.setCoresGradienteRadialTexto(coresGradienteAtual);
                    }
                } else if (corEditSel == BORDA) {
                    // Border, image border and shadow have a single color, so their branches
                    // ignore tipoCorSel.
                    textoSel.setBorderColor(newColor);
                } else if (corEditSel == BORDA_IMAGEM) {
                    imagemSel.setBorderColorElemento(newColor);
                } else if (corEditSel == FUNDO) {
                    if (tipoCorSel == SOLIDA) {
                        textoSel.setCorFundo(newColor);
                    } else if (tipoCorSel == GRADIENTE_COR_LINEAR) {
                        coresGradienteAtual.set(indexCorGradienteAtual, newColor);
                        textoSel.setCoresGradienteLinearFundo(coresGradienteAtual);
                    } else if (tipoCorSel == GRADIENTE_COR_RADIAL) {
                        coresGradienteAtual.set(indexCorGradienteAtual, newColor);
                        textoSel.setCoresGradienteRadialFundo(coresGradienteAtual);
                    }

                } else if (corEditSel == SOMBRA) {
                    textoSel.setShadowColor(newColor);
                } else if (corEditSel == BACKGROUND) {
                    if (tipoCorSel == SOLIDA) {
                        background.setCorSolidaBackground(newColor);
                    } else if (tipoCorSel == GRADIENTE_COR_LINEAR) {
                        coresGradienteAtual.set(indexCorGradienteAtual, newColor);
                        background.setCoresLinearGradienteBackground(coresGradienteAtual);
                    } else if (tipoCorSel == GRADIENTE_COR_RADIAL) {
                        coresGradienteAtual.set(indexCorGradienteAtual, newColor);
                        background.setCoresRadialGradienteBackground(coresGradienteAtual);
                    }
                }
            }
        });

        // Labels the button with a plus sign before the localized str_cor string.
        buttonAddCorGradienteLinear.setText("+ " + getString(R.string.str_cor));
        buttonAddCorGradienteLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new color starts as yellow and is stored before the nested editor opens, so
                // that editor finds it in the model list.
                coresGradienteAtual.add(Color.YELLOW);

                if (corEditSel == TEXTO) {
                    textoSel.setCoresGradienteLinearTexto(coresGradienteAtual);
                } else if (corEditSel == FUNDO) {
                    textoSel.setCoresGradienteLinearFundo(coresGradienteAtual);
                } else if (corEditSel == BACKGROUND) {
                    background.setCoresLinearGradienteBackground(coresGradienteAtual);
                }

                // The new color is the last entry; with four colors before the add, the editor
                // opens at index 4.
                openMenuCorGradiente(GRADIENTE_COR_LINEAR, coresGradienteAtual.size() - 1);
            }
        });

        buttonAddCorGradienteRadial.setText("+ " + getString(R.string.str_cor));
        buttonAddCorGradienteRadial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the linear add, but stored through the radial setters.
                coresGradienteAtual.add(Color.YELLOW);

                if (corEditSel == TEXTO) {
                    textoSel.setCoresGradienteRadialTexto(coresGradienteAtual);
                } else if (corEditSel == FUNDO) {
                    textoSel.setCoresGradienteRadialFundo(coresGradienteAtual);
                } else if (corEditSel == BACKGROUND) {
                    background.setCoresRadialGradienteBackground(coresGradienteAtual);
                }

                openMenuCorGradiente(GRADIENTE_COR_RADIAL,coresGradienteAtual.size() - 1);
            }
        });

        // The model keeps orientation as an int: checked stores 1 and unchecked stores 0, matching
        // the == 1 test used when loading.
        switchOrientationLinearGradient.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (corEditSel == TEXTO) {
                    textoSel.setOrientationGradienteLinearTexto(isChecked ? 1 : 0);
                } else if (corEditSel == FUNDO) {
                    textoSel.setOrientationGradienteLinearFundo(isChecked ? 1 : 0);
                } else if (corEditSel == BACKGROUND) {
                    background.setOrientationLinearGradienteBackground(isChecked ? 1 : 0);
                }
            }
        });

        // Stores progress + 1, so a bar at 0 gives size 1 and the stored size is never below 1.
        seekBarTamanhoGradienteRadial.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (corEditSel == TEXTO) {
                    textoSel.setTamanhoGradienteRadialTexto(progress + 1);
                } else if (corEditSel == FUNDO) {
                    textoSel.setTamanhoGradienteRadialFundo(progress + 1);
                } else if (corEditSel == BACKGROUND) {
                    background.setTamanhoRadialGradienteBackground(progress + 1);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Reads the target's linear list and orientation, substitutes and stores the defaults when the
     * list is empty, then rebuilds one button per color.
     */
    private void carregarLinearGradiente() {

        if (corEditSel == TEXTO) {
            coresGradienteAtual = textoSel.getCoresGradienteLinearTexto();
            // Setting the switch here can fire its change listener once it is attached, which
            // writes the same orientation back.
            switchOrientationLinearGradient.setChecked(textoSel.getOrientationGradienteLinearTexto() == 1);
            // An empty list becomes the four-color default palette, and that palette is stored on
            // the target so the model and the buttons agree.
            coresGradienteAtual = coresGradienteAtual.size() > 0 ? coresGradienteAtual : coresGradientePad;
            textoSel.setCoresGradienteLinearTexto(coresGradienteAtual);
        } else if (corEditSel == FUNDO) {
            coresGradienteAtual = textoSel.getCoresGradienteLinearFundo();
            switchOrientationLinearGradient.setChecked(textoSel.getOrientationGradienteLinearFundo() == 1);
            coresGradienteAtual = coresGradienteAtual.size() > 0 ? coresGradienteAtual : coresGradientePad;
            textoSel.setCoresGradienteLinearFundo(coresGradienteAtual);
        } else if (corEditSel == BACKGROUND) {
            coresGradienteAtual = background.getCoresLinearGradienteBackground();
            switchOrientationLinearGradient.setChecked(background.getOrientationLinearGradienteBackground() == 1);
            coresGradienteAtual = coresGradienteAtual.size() > 0 ? coresGradienteAtual : coresGradientePad;
            background.setCoresLinearGradienteBackground(coresGradienteAtual);
        }

        // Clears the buttons from the previous load; this runs on each resume and type tap, so
        // without it the buttons would pile up.
        llContColorsLinearGradiente.removeAllViews();

        // Runs once per color, i from 0 to size - 1.
        for (int i = 0; i <= coresGradienteAtual.size() - 1; i++) {
            // A per-iteration copy of i, so each anonymous listener opens the editor for its own
            // color rather than for the loop counter's last value.
            int indexAtual = i;

            // Inflated with no parent, so the layout parameters are set explicitly on the next
            // line.
            Button button = (Button) LayoutInflater.from(getActivity()).inflate(R.layout.layout_button_color, null);
            button.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.width_item_menu_novo),
                    getResources().getDimensionPixelSize(R.dimen.height_menu_novo)));
            // The label is the localized str_cor string plus the 1-based position, so index 0
            // shows as 1.
            button.setText(getContext().getString(R.string.str_cor) + " " + (i + 1));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMenuCorGradiente(GRADIENTE_COR_LINEAR, indexAtual);
                }
            });

            llContColorsLinearGradiente.addView(button);
        }
    }

    /**
     * Mirrors carregarLinearGradiente for the radial list, with the size bar in place of the
     * orientation switch.
     */
    private void carregarRadialGradiente() {

        // The bar stands at the size less 1, since its listener stores progress + 1.
        if (corEditSel == TEXTO) {
            coresGradienteAtual = textoSel.getCoresGradienteRadialTexto();
            seekBarTamanhoGradienteRadial.setProgress(textoSel.getTamanhoGradienteRadialTexto() - 1);
            coresGradienteAtual = coresGradienteAtual.size() > 0 ? coresGradienteAtual : coresGradientePad;
            textoSel.setCoresGradienteRadialTexto(coresGradienteAtual);
        } else if (corEditSel == FUNDO) {
            coresGradienteAtual = textoSel.getCoresGradienteRadialFundo();
            seekBarTamanhoGradienteRadial.setProgress(textoSel.getTamanhoGradienteRadialFundo() - 1);
            coresGradienteAtual = coresGradienteAtual.size() > 0 ? coresGradienteAtual : coresGradientePad;
            textoSel.setCoresGradienteRadialFundo(coresGradienteAtual);
        } else if (corEditSel == BACKGROUND) {
            coresGradienteAtual = background.getCoresRadialGradienteBackground();
            seekBarTamanhoGradienteRadial.setProgress(background.getTamanhoRadialGradienteBackground() - 1);
            coresGradienteAtual = coresGradienteAtual.size() > 0 ? coresGradienteAtual : coresGradientePad;
            background.setCoresRadialGradienteBackground(coresGradienteAtual);
        }

        // Cleared for the same reason as the linear container: repeated loads would otherwise add
        // duplicate buttons.
        llContColorsRadialGradiente.removeAllViews();

        for (int i = 0; i <= coresGradienteAtual.size() - 1; i++) {
            // Gives each radial color button its own fixed index.
            int indexAtual = i;

            Button button = (Button) LayoutInflater.from(getActivity()).inflate(R.layout.layout_button_color, null);
            button.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.width_item_menu_novo),
                    getResources().getDimensionPixelSize(R.dimen.height_menu_novo)));
            button.setText(getContext().getString(R.string.str_cor) + " " + (i + 1));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMenuCorGradiente(GRADIENTE_COR_RADIAL, indexAtual);
                }
            });

            llContColorsRadialGradiente.addView(button);
        }
    }

    /**
     * These setters only store fields; they take effect when carregarDados next runs, so they must
     * be called before the fragment resumes.
     */
    public void setTipoCorEdit(int tipoCor) {
        this.tipoCorSel = tipoCor;
    }

    public void setCorEdit(int corEdit) {
        this.corEditSel = corEdit;
    }

    public void setIndexCorGradienteAtual(int indexCorGradienteAtual) {
        this.indexCorGradienteAtual = indexCorGradienteAtual;
    }

    /**
     * Opens the nested editor for one gradient color in the bottom bar, reusing the fragment
     * already tagged FRAGMENT_MENU_COR_GRADIENTE if there is one.
     */
    public void openMenuCorGradiente(int tipoCor, int indexCorAtual) {
        FragmentTransaction ft = fm.beginTransaction();

        FragmentMenuCor fragmentMenuCor = (FragmentMenuCor) fm.findFragmentByTag(FRAGMENT_MENU_COR_GRADIENTE);
        fragmentMenuCor = fragmentMenuCor == null ? new FragmentMenuCor() : fragmentMenuCor;

        // The back-stack entry lets popBackStack, called from the remove button, return to this
        // menu.
        ft.replace(R.id.barraInferior, fragmentMenuCor, FRAGMENT_MENU_COR_GRADIENTE);
        ft.addToBackStack(FRAGMENT_MENU_COR_GRADIENTE);
        ft.commit();
        // commit only schedules the transaction, so these fields are set before the new fragment's
        // onResume reads them; the editor inherits this menu's target.
        fragmentMenuCor.setTipoCorEdit(tipoCor);
        fragmentMenuCor.setCorEdit(corEditSel);
        fragmentMenuCor.setIndexCorGradienteAtual(indexCorAtual);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the three fields that carregarDados depends on, so a recreated fragment reopens on
        // the same target, mode and color.
        outState.putInt("tipoCor", tipoCorSel);
        outState.putInt("corEditSel", corEditSel);
        outState.putInt("indexCorGradiente", indexCorGradienteAtual);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The bundle is null on first creation, and the values set through the setters are kept.
        if (savedInstanceState != null) {
            tipoCorSel = savedInstanceState.getInt("tipoCor");
            corEditSel = savedInstanceState.getInt("corEditSel");
            indexCorGradienteAtual = savedInstanceState.getInt("indexCorGradiente");
        }
    }
}
