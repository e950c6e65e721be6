/*
 * Shows a list of PDF book items as cards in a RecyclerView and, in view mode 3, opens the
 * download activity for the tapped item. The recycler calls onCreateViewHolder, which inflates one
 * row and caches its views in a SubjectViewHolder. It then calls onBindViewHolder, which passes
 * that holder to bindItem to fill in the row. The adapter holds the caller's list itself, so the
 * caller must change the list and notify the adapter on the main thread. The view mode is fixed
 * when the adapter is built, and it decides whether each row shows the viewer buttons.
 */
package letest.ncertbooks.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ncert.books.ncertbookshindi.R;

import java.util.ArrayList;
import java.util.Random;

import letest.ncertbooks.AndroidDownloadFileByProgressBarActivity;
import letest.ncertbooks.model.PdfItem;

public class SubjectAdapter extends RecyclerView.Adapter {
    private ArrayList<PdfItem> items;
    private Context context;
    private int viewMode = 0;

    /**
     * Palette for the circle behind each row's initial. Every entry must be a colour string that
     * Color.parseColor accepts.
     */
    private String[] colors = {"#13c4a5", "#10a4b8", "#8a63b3", "#3b5295", "#fdbd57", "#f6624e", "#e7486b", "#9c4274"};

    /**
     * A new Random is made on each call, and the result ranges over 0 to colors.length - 1. For
     * the 8 colours here that is 0..7.
     */
    private int randomIndex() {
        return new Random().nextInt(colors.length);
    }

    public SubjectAdapter(Context context, ArrayList<PdfItem> items, int viewMode) {
        this.items = items;
        this.context = context;
        this.viewMode = viewMode;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Inflates a row without attaching it to the parent, since RecyclerView attaches it later. The
     * viewType is ignored, so every row uses the same layout.
     */
    public SubjectViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_subects, parent, false);
        return new SubjectViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((SubjectViewHolder) holder, position);
    }

    /**
     * The title must not be empty, because its first character becomes the circle text. For
     * "Science" the circle shows "S".
     */
    public void bindItem(SubjectViewHolder holder, int position) {
        holder.circleText.setText(String.valueOf(items.get(position).getTitle().charAt(0)));
        holder.titleText.setText(items.get(position).getTitle());
        // A non-empty extra shows "extra . note" as the subtitle; otherwise the subtitle and the
        // class-name view are hidden. A recycled holder gets both back for an item with an extra.
        if (!items.get(position).getExtra().equalsIgnoreCase("")) {
            holder.subtitleText.setText(items.get(position).getExtra() + " . " + items.get(position).getNote());
            holder.subtitleText.setVisibility(View.VISIBLE);
            holder.classNameView.setVisibility(View.VISIBLE);
        } else {
            holder.subtitleText.setVisibility(View.GONE);
            holder.classNameView.setVisibility(View.GONE);
        }
        // The circle layout's background must be a GradientDrawable or this cast throws. A colour
        // is picked at random on every bind, so a row can change colour when it is scrolled away
        // and rebound.
        GradientDrawable drawable = (GradientDrawable) holder.circleColor.getBackground();
        drawable.setColor(Color.parseColor(colors[randomIndex()]));

        // Active items get a grey card. The else branch resets the card to white, because recycled
        // holders keep the colour from their last bind.
        if (items.get(position).isActive()) {
            holder.cardView.setCardBackgroundColor(Color.parseColor("#e9e9e9"));
        } else {
            holder.cardView.setCardBackgroundColor(Color.WHITE);
        }

        // Only mode 3 shows the viewer buttons. The listeners capture the position from this bind,
        // and each one rebuilds the same three extras, differing only in isadvanced.
        if (viewMode == 3) {
            holder.checkPdfLayout.setVisibility(View.VISIBLE);
            holder.advancedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, AndroidDownloadFileByProgressBarActivity.class);
                    intent.putExtra("imagename", items.get(position).getPdf());
                    intent.putExtra("bookid", items.get(position).getId());
                    intent.putExtra("isadvanced", true);
                    context.startActivity(intent);
                }
            });

            holder.basicButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, AndroidDownloadFileByProgressBarActivity.class);
                    intent.putExtra("imagename", items.get(position).getPdf());
                    intent.putExtra("bookid", items.get(position).getId());
                    intent.putExtra("isadvanced", false);
                    context.startActivity(intent);
                }
            });

            // Tapping the row itself behaves like the advanced button and sends isadvanced true.
            holder.backgroundLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, AndroidDownloadFileByProgressBarActivity.class);
                    intent.putExtra("imagename", items.get(position).getPdf());
                    intent.putExtra("bookid", items.get(position).getId());
                    intent.putExtra("isadvanced", true);
                    context.startActivity(intent);
                }
            });
        } else {
            // Other modes hide the button block but do not clear listeners set earlier. Because
            // the mode never changes for one adapter, those listeners cannot be reached.
            holder.checkPdfLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    public class SubjectViewHolder extends RecyclerView.ViewHolder {
        private CardView cardView;
        private LinearLayout circleColor, backgroundLayout;
        private TextView circleText;
        private TextView titleText;
        private TextView subtitleText;
        private View classNameView;
        private LinearLayout checkPdfLayout;
        private Button advancedButton, basicButton;


        /**
         * Looks up every child view once per inflated row, so binding does no further lookups.
         * Each id must exist in list_subects with the matching widget type, or the casts fail.
         */
        public SubjectViewHolder(View view) {
            super(view);
            circleText = (TextView) view.findViewById(R.id.tv_class_circle_text);
            titleText = (TextView) view.findViewById(R.id.tv_class_text);
            classNameView = view.findViewById(R.id.v_class_name);
            subtitleText = (TextView) view.findViewById(R.id.tv_class_name);
            circleColor = (LinearLayout) view.findViewById(R.id.ll_circle_color);
            checkPdfLayout = (LinearLayout) view.findViewById(R.id.ll_checkpdfviwer);
            backgroundLayout = (LinearLayout) view.findViewById(R.id.ll_background);
            advancedButton = (Button) view.findViewById(R.id.btn_advancedviewer);
            basicButton = (Button) view.findViewById(R.id.btn_basicviewer);
            cardView = (CardView) view.findViewById(R.id.cardview1);
        }
    }

}
