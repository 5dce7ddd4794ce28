// Stand-in for com.gw.swipeback's SwipeBackLayout: wraps an activity's content so that dragging it
// away finishes the activity.
package com.gw.swipeback;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {

    /** Direction modes: where the drag starts, so 4 drags the content down from the top. */
    public static final int FROM_LEFT = 1;
    public static final int FROM_RIGHT = 2;
    public static final int FROM_TOP = 4;
    public static final int FROM_BOTTOM = 8;

    private int directionMode = FROM_LEFT;
    private int maskAlpha = 125;
    private float swipeBackFactor = 0.5f;

    private Activity activity;
    private final int touchSlop;
    private float downX, downY;
    private boolean arrastando = false;
    /** How far the content is dragged, 0 at rest, in the direction mode's sense. */
    private float deslocamento = 0;

    public SwipeBackLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
    }

    public void setDirectionMode(int directionMode) {
        this.directionMode = directionMode;
    }

    /** Alpha (0 to 255) of the black that dims what shows behind the dragged content. */
    public void setMaskAlpha(int maskAlpha) {
        this.maskAlpha = Math.max(0, Math.min(255, maskAlpha));
    }

    /** The part of the width or height the content must be dragged to finish the activity. */
    public void setSwipeBackFactor(float swipeBackFactor) {
        this.swipeBackFactor = Math.max(0f, Math.min(1f, swipeBackFactor));
    }

    /** Moves the decor's content into this layout, which takes its place. */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View conteudo = decor.getChildAt(0);
        decor.removeView(conteudo);
        addView(conteudo);
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private boolean horizontal() {
        return directionMode == FROM_LEFT || directionMode == FROM_RIGHT;
    }

    /** The drag since the touch went down, positive in the direction mode's sense. */
    private float arrasto(MotionEvent ev) {
        switch (directionMode) {
            case FROM_RIGHT: return downX - ev.getRawX();
            case FROM_TOP: return ev.getRawY() - downY;
            case FROM_BOTTOM: return downY - ev.getRawY();
            default: return ev.getRawX() - downX;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getRawX();
            downY = ev.getRawY();
            arrastando = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = Math.abs(ev.getRawX() - downX), dy = Math.abs(ev.getRawY() - downY);
            // Taken over only when the drag goes the mode's way more than across it.
            arrastando = arrasto(ev) > touchSlop && (horizontal() ? dx > dy : dy > dx);
        }
        return arrastando;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                mover(Math.max(0, arrasto(ev)));
                return true;
            case MotionEvent.ACTION_UP:
                float tamanho = horizontal() ? getWidth() : getHeight();
                if (activity != null && Math.max(0, arrasto(ev)) > tamanho * swipeBackFactor)
                    activity.finish();
                else
                    mover(0);
                arrastando = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mover(0);
                arrastando = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    /** Shifts the content by the drag and redraws the mask behind it. */
    private void mover(float d) {
        deslocamento = d;
        View conteudo = getChildAt(0);
        if (conteudo != null) {
            float sinal = directionMode == FROM_RIGHT || directionMode == FROM_BOTTOM ? -1 : 1;
            conteudo.setTranslationX(horizontal() ? sinal * d : 0);
            conteudo.setTranslationY(horizontal() ? 0 : sinal * d);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float tamanho = horizontal() ? getWidth() : getHeight();
        if (deslocamento > 0 && tamanho > 0) {
            // The mask fades as the content leaves.
            int alpha = Math.round(maskAlpha * (1 - Math.min(1f, deslocamento / tamanho)));
            canvas.drawColor(Color.argb(alpha, 0, 0, 0));
        }
    }
}
