/*
 * Fills a list with saved projects, each row showing a thumbnail that Glide decodes from the
 * project's bytes, next to its name. getView reuses recycled rows through a holder kept in the
 * view's tag, so the child views are looked up only when a row is first inflated.
 */
package com.tordafen.storymaker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class AdapterAbrirProjetos extends BaseAdapter
{
    private ArrayList<DadosProjeto> arrDadosProjeto;
    private Context mContext;
    LayoutInflater inflater;

    public AdapterAbrirProjetos(Context context, ArrayList<DadosProjeto> arrDadosProjeto)
    {
        this.mContext = context;
        this.arrDadosProjeto = arrDadosProjeto;
        inflater = LayoutInflater.from(this.mContext);
    }

    @Override
    public int getCount()
    {
        // The adapter keeps the caller's list itself, so changes to it show after
        // notifyDataSetChanged.
        return arrDadosProjeto.size();
    }

    @Override
    public Object getItem(int i)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolderProjeto holder;
        if(convertView==null)
        {
            // Inflated with the parent for its layout params but not attached, as the list adds
            // the row itself.
            convertView = inflater.inflate(R.layout.layout_item_abrir_projeto, parent, false);
            holder = new ViewHolderProjeto();
            holder.imageViewProjeto = (ImageView) convertView.findViewById(R.id.ivThumbProjeto);
            holder.textViewNomeProjeto = (TextView) convertView.findViewById(R.id.tvNomeProjeto);
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolderProjeto) convertView.getTag();

        Glide.with(mContext).load(arrDadosProjeto.get(position).getBytes()).into(holder.imageViewProjeto);
        holder.textViewNomeProjeto.setText(arrDadosProjeto.get(position).getName());

        return convertView;
    }

    /**
     * Caches a row's two child views so a recycled row skips findViewById.
     */
    private class ViewHolderProjeto
    {
        public ImageView imageViewProjeto;
        public TextView textViewNomeProjeto;
    }
}
