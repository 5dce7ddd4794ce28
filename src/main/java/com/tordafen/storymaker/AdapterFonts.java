/*
 * Horizontal picker listing font files from the assets "fonts" folder, each row drawn in its own
 * typeface under a tidied name. selectedPosition is shared by the click handler, the initial
 * lookup and onBindViewHolder: a tap or a match on fontSelected moves it, the old and new rows are
 * rebound to swap colours, and the list scrolls so the chosen row sits centred.
 */
package com.tordafen.storymaker;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

public class AdapterFonts extends RecyclerView.Adapter<AdapterFonts.ViewHolderFont>
{
    private Context context;
    private String[] arrFonts;
    private LayoutInflater inflater;
    private RecyclerView recyclerView;
    /**
     * Starts at 0, so the first font is highlighted until a tap or the initial lookup moves it.
     */
    private int selectedPosition = 0;

    public class ViewHolderFont extends RecyclerView.ViewHolder
    {
        protected AppCompatTextView textViewFont;

        public ViewHolderFont(View v)
        {
            super(v);
            textViewFont = (AppCompatTextView) v.findViewById(R.id.textViewFont);
            textViewFont.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The old row is notified before the index changes so it rebinds with the dim
                    // colour, then the new one with the highlight.
                    notifyItemChanged(selectedPosition);
                    selectedPosition = getLayoutPosition();
                    notifyItemChanged(selectedPosition);

                    // Distance from the row's centre to the list's centre: a row at x 300 and 200
                    // wide in a list 1000 wide gives 300 + 100 - 500 = -100, a scroll of 100
                    // pixels to the left.
                    int offsetX = (int) (v.getX() + v.getWidth()/2f - recyclerView.getWidth()/2f);
                    recyclerView.smoothScrollBy(offsetX, 0);
                }
            });
        }
    }

    public AdapterFonts(Context context, RecyclerView recyclerView, String[] arrFonts, final String fontSelected)
    {
        this.context = context;
        this.recyclerView = recyclerView;
        this.arrFonts = arrFonts;
        inflater = LayoutInflater.from(context);

        this.recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                View view = null;
                int position = 0;

                for (int i = 0; i < arrFonts.length; i++)
                {
                    if (arrFonts[i].equals(fontSelected))
                    {
                        recyclerView.scrollToPosition(i);
                        // findViewByPosition returns null while the row is not laid out yet; the
                        // method then returns with the listener still attached, so the next layout
                        // pass tries again, and a fontSelected not in the array keeps it trying.
                        view = recyclerView.getLayoutManager().findViewByPosition(i);
                        position = i;
                        break;
                    }
                }

                if (view==null)
                    return;

                notifyItemChanged(selectedPosition);
                selectedPosition = position;
                notifyItemChanged(selectedPosition);

                int offsetX = (int) (view.getX() + view.getWidth()/2f - recyclerView.getWidth()/2f);
                recyclerView.scrollBy(offsetX, 0);

                // Removed only after a row is found, so the centring runs once; before Jelly Bean
                // only the older removal method exists.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                else
                    recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    public ViewHolderFont onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View convertView = inflater.inflate(R.layout.layout_item_font, parent, false);
        ViewHolderFont holder = new ViewHolderFont(convertView);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolderFont holder, final int position)
    {
        // A new Typeface is read from the assets on every bind.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + arrFonts[position]);

        holder.textViewFont.setTypeface(tf);
        String fonte = arrFonts[position].replaceAll("_", " ");
        fonte = fonte.replaceAll("(?i)-regular", "");
        fonte = fonte.replaceAll("(?i)regular", "");
        fonte = fonte.replaceAll("-", " ");
        fonte = fonte.replaceAll("(?i)inline block", "");
        // Example: "My_Font-Regular.ttf" becomes "My Font-Regular.ttf", then "My Font.ttf", and
        // the text before the last dot is "My Font"; a name with no dot makes substring throw.
        holder.textViewFont.setText(fonte.substring(0, fonte.lastIndexOf('.')));
        holder.textViewFont.setTextColor(selectedPosition==position? context.getResources().getColor(R.color.text_icon_color_menu): context.getResources().getColor(R.color.text_icon_disable_color_menu));
    }

    @Override
    public int getItemCount()
    {
        return arrFonts.length;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }
}
