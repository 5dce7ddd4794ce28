/*
 * Feeds a ViewPager with pages built from a list of drawable resource ids, one page per id.
 * instantiateItem creates a new ImageView each time, sized to fill the container, with the
 * drawable center-cropped. The view itself is the page key, so isViewFromObject is an identity
 * check and destroyItem simply removes it.
 */
package com.tordafen.storymaker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public class PagerAdapterPreview extends PagerAdapter {

    private Context context;
    private ArrayList<Integer> images;

    public PagerAdapterPreview(Context context, ArrayList<Integer> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView mImageView = new ImageView(context);
        mImageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mImageView.setImageResource(images.get(position));
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Adds at index 0; the pager lays pages out by their position, not by child order.
        container.addView(mImageView, 0);
        return mImageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
