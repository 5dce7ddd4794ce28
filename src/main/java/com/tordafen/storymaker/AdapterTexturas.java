package com.tordafen.storymaker;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

/**
 * Texture picker items: one image per drawable name of textures_array. Taps are handled by the
 * menu's RecyclerItemClickListener.
 */
public class AdapterTexturas extends RecyclerView.Adapter<AdapterTexturas.ViewHolderTextura>
{
    private Context context;
    private String[] arrTexturas;

    public class ViewHolderTextura extends RecyclerView.ViewHolder
    {
        protected ImageView imageViewTextura;

        public ViewHolderTextura(ImageView v)
        {
            super(v);
            imageViewTextura = v;
        }
    }

    public AdapterTexturas(Context context, String[] arrTexturas)
    {
        this.context = context;
        this.arrTexturas = arrTexturas;
    }

    /**
     * The item is a menu-sized ImageView built here.
     */
    @Override
    public ViewHolderTextura onCreateViewHolder(ViewGroup parent, int viewType)
    {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.width_item_menu),
                context.getResources().getDimensionPixelSize(R.dimen.height_item_menu)));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int padding = Utilidades.convertDpToPixel(4);
        imageView.setPadding(padding, padding, padding, padding);
        return new ViewHolderTextura(imageView);
    }

    /**
     * Glide loads the drawable at the item's size, so large textures are not decoded whole.
     */
    @Override
    public void onBindViewHolder(ViewHolderTextura holder, int position)
    {
        int id = context.getResources().getIdentifier(arrTexturas[position], "drawable", context.getPackageName());
        Glide.with(context).load(id).into(holder.imageViewTextura);
    }

    @Override
    public int getItemCount()
    {
        return arrTexturas.length;
    }
}
