/*
 * Lists a template's static images, loaded by Glide from drawable resource ids. When the template
 * has a non-empty "pago" value, each row shows a lock image unless BPMP.bp() reports that value as
 * purchased.
 */
package com.tordafen.storymaker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

public class AdapterTemplates extends RecyclerView.Adapter<AdapterTemplates.ViewHolderTemplate>
{
    private Context context;
    private Template template;
    LayoutInflater inflater;

    public class ViewHolderTemplate extends RecyclerView.ViewHolder
    {
        protected ImageView imageViewTemplate;
        protected ImageView imageViewTemplateBlock;

        public ViewHolderTemplate(View v)
        {
            super(v);
            imageViewTemplate = (ImageView) v.findViewById(R.id.imageViewTemplate);
            imageViewTemplateBlock = (ImageView) v.findViewById(R.id.imageViewTemplateBlock);
        }
    }

    public AdapterTemplates(Context context, Template template)
    {
        this.context = context;
        this.template = template;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public void onBindViewHolder(final ViewHolderTemplate holder, final int position)
    {
        // Each item's drawable id comes from dadosTemplates at the same position that getItemCount
        // counts.
        Glide.with(context).load(template.getDadosTemplates().get(position).getIdDrawable()).into(holder.imageViewTemplate);

        // Every row reads the same template, so the check gives the same result throughout; with a
        // null or empty value the overlay keeps the layout's visibility.
        if(template.getPago()!=null && !template.getPago().equals(""))
        {
            if(BPMP.bp().isPurchased(template.getPago()))
                holder.imageViewTemplateBlock.setVisibility(View.GONE);
            else
                holder.imageViewTemplateBlock.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public ViewHolderTemplate onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Not attached to the parent here; RecyclerView adds the item view itself.
        View convertView = inflater.inflate(R.layout.layout_item_template, parent, false);
        ViewHolderTemplate holder = new ViewHolderTemplate(convertView);
        return holder;
    }

    @Override
    public int getItemCount()
    {
        return template.getDadosTemplates().size();
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }
}
