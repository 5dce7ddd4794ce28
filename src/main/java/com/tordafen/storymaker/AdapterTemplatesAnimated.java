/*
 * Lists a template's animated items, each played in a Background view from a file expected under
 * Utilidades.getPathAnimateds() in a folder named by the template id. Items whose file is missing
 * are hidden rather than loaded, and the lock overlay follows the same rule on the template's
 * "pago" value as the static list.
 */
package com.tordafen.storymaker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

public class AdapterTemplatesAnimated extends RecyclerView.Adapter<AdapterTemplatesAnimated.ViewHolderTemplateAnimated>
{
    private Context context;
    private Template template;
    LayoutInflater inflater;

    public class ViewHolderTemplateAnimated extends RecyclerView.ViewHolder
    {
        protected Background videoViewTemplate;
        protected ImageView imageViewTemplateBlock;

        public ViewHolderTemplateAnimated(View v)
        {
            super(v);
            // Cast to Background, so the layout's view with this id must be that type.
            videoViewTemplate = (Background) v.findViewById(R.id.videoViewTemplate);
            imageViewTemplateBlock = (ImageView) v.findViewById(R.id.imageViewTemplateBlock);
        }
    }

    public AdapterTemplatesAnimated(Context context, Template template)
    {
        this.context = context;
        this.template = template;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public ViewHolderTemplateAnimated onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View convertView = inflater.inflate(R.layout.layout_item_template_animated, parent, false);
        ViewHolderTemplateAnimated holder = new ViewHolderTemplateAnimated(convertView);
        return holder;
    }

    @Override
    public void onViewRecycled(ViewHolderTemplateAnimated holder)
    {
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(final ViewHolderTemplateAnimated holder, final int position)
    {
        // For a template id "t1" and an item file "a.mp4", the path is getPathAnimateds() +
        // "/t1/a.mp4"; only the file's name is used, not the folder it came from.
        File file = new File(Utilidades.getPathAnimateds() + "/" + template.getId(), template.getDadosTemplates().get(position).getFile().getName());

        // A file not yet on disk is skipped and the view hidden, so a recycled holder does not
        // keep showing the item it showed before.
        holder.videoViewTemplate.setVisibility(file.exists() ? View.VISIBLE : View.INVISIBLE);
        if(file.exists())
            holder.videoViewTemplate.loadProjeto(file, false, true, false);

        // Every row shares one template, so the lock is shown on all items or none; a null or
        // empty value leaves the overlay as the layout defines it.
        if(template.getPago()!=null && !template.getPago().equals(""))
        {
            if(BPMP.bp().isPurchased(template.getPago()))
                holder.imageViewTemplateBlock.setVisibility(View.GONE);
            else
                holder.imageViewTemplateBlock.setVisibility(View.VISIBLE);
        }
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
