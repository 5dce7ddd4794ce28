/*
 * Full-screen pager that previews the numbered drawables of one package, named by the "idPacote"
 * and "qtdTemplates" extras, with a rotating page transition and a swipe-back layout set to the
 * top direction.
 */
package com.tordafen.storymaker;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.gw.swipeback.SwipeBackLayout;

import java.util.ArrayList;

public class ActivityPreview extends AppCompatActivity
{
    private ViewPager viewPagerPreview;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        int uiSettings = getWindow().getDecorView().getSystemUiVisibility();

        // Starting from the decor view's current visibility value, each flag is combined only on
        // API levels that define it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            uiSettings ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            uiSettings ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            uiSettings ^= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            uiSettings ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
            uiSettings ^= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }

        getWindow().getDecorView().setSystemUiVisibility(uiSettings);

        viewPagerPreview = (ViewPager) findViewById(R.id.viewPagerPreview);
        viewPagerPreview.setPageMargin(Utilidades.convertDpToPixel(10));

        String idPacote = getIntent().getStringExtra("idPacote");
        // With the default of 0 the loop below never runs and the pager is empty.
        int qtdTemplates = getIntent().getIntExtra("qtdTemplates", 0);    //informa a quantidade de itens do pager

        ArrayList<Integer> arrTemplates = new ArrayList<>();
        for(int i=1; i<=qtdTemplates; i++)
        {
            // Drawables are looked up by name, so idPacote "p" with a count of 3 yields p_1, p_2
            // and p_3; a name with no matching drawable gives an id of 0.
            int id = getResources().getIdentifier(idPacote+"_"+i, "drawable", getPackageName());
            arrTemplates.add(id);
        }

        final PagerAdapterPreview pagerAdapterPreview = new PagerAdapterPreview(ActivityPreview.this, arrTemplates);
        viewPagerPreview.setAdapter(pagerAdapterPreview);
        viewPagerPreview.setPageTransformer(true, new ViewPager.PageTransformer()
        {
            @Override
            public void transformPage(View view, float position)
            {
                // Pages left of centre turn around their right edge and pages right of centre
                // around their left edge, by 45 degrees per page of offset: at -0.5 the page is
                // turned -22.5 degrees.
                view.setPivotX(position < 0 ? view.getWidth() : 0);
                view.setPivotY(view.getHeight() * 0.5f);
                view.setRotationY(position * 45);
            }
        });

        SwipeBackLayout swipeBackLayout = new SwipeBackLayout(this);
        // FROM_TOP sets the drag direction the library uses to close the activity.
        swipeBackLayout.setDirectionMode(SwipeBackLayout.FROM_TOP);
        swipeBackLayout.setMaskAlpha(125);
        swipeBackLayout.setSwipeBackFactor(0.5f);
        swipeBackLayout.attachToActivity(this);
    }
}
