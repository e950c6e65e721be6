/*
 * Lists Chapter objects, each row showing a coloured circle with the first character of the title,
 * the full title and, when showDownloadStatus is set, an icon telling whether the chapter is
 * downloaded. The flag is read twice: when holders are created, to show or hide the icon, and when
 * they are bound, to pick its image. Taps go to ItemSelectListener with the position stored at
 * bind time.
 */
package letest.ncertbooks.adapters;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ncert.books.ncertbookshindi.R;

import java.util.List;
import java.util.Random;

import letest.ncertbooks.ItemSelectListener;
import letest.ncertbooks.model.Chapter;

public class McqCategoryAdapter extends RecyclerView.Adapter {

    /**
     * Kept by reference; getItemCount reads its size on every call, so the list must be non-null.
     */
    private List<Chapter> chapters;
    private ItemSelectListener listener;
    private boolean showDownloadStatus;
    private String[] colorPalette = {
            "#13c4a5",
            "#10a4b8",
            "#8a63b3",
            "#3b5295",
            "#fdbd57",
            "#f6624e",
            "#e7486b",
            "#9c4274"
    };

    public McqCategoryAdapter(List<Chapter> chapters, ItemSelectListener listener, boolean showDownloadStatus) {
        this.chapters = chapters;
        this.listener = listener;
        this.showDownloadStatus = showDownloadStatus;
    }

    @Override
    public int getItemCount() {
        return chapters.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCategoryViewHolder((CategoryViewHolder) holder, position);
    }

    public void bindCategoryViewHolder(CategoryViewHolder holder, int position) {
        holder.position = position;

        // charAt(0) needs a non-empty title: "Algebra" gives "A"; joining with "" turns the char
        // into a String.
        holder.headerText.setText("" + chapters.get(position).getTitle().charAt(0));
        holder.titleText.setText(chapters.get(position).getTitle());
        ((GradientDrawable) holder.headerText.getBackground()).setColor(Color.parseColor(colorPalette[randomColorIndex()]));

        // Status 0 shows the download image, any other value the checkmark; with the flag off the
        // icon stays hidden from creation and its image is left alone.
        if (showDownloadStatus)
            holder.downloadIcon.setImageResource(chapters.get(position).getStatus() == 0 ? R.drawable.download : R.drawable.checkmark);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCategoryViewHolder(parent, viewType);
    }

    public CategoryViewHolder createCategoryViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_mcq_category, parent, false);
        CategoryViewHolder categoryViewHolder = new CategoryViewHolder(v);
        return categoryViewHolder;
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView headerText;
        TextView titleText;
        ImageView downloadIcon;
        int position;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            headerText = (TextView) itemView.findViewById(R.id.tv_header);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            downloadIcon = (ImageView) itemView.findViewById(R.id.iv_downloaded);
            // Visibility is decided once per holder here; bind only changes the image.
            downloadIcon.setVisibility(showDownloadStatus ? View.VISIBLE : View.GONE);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // listener is called without a null check, so the constructor must receive a non-null
            // listener.
            listener.onItemSelected(position);
        }
    }


    /**
     * Draws one of the eight palette colours anew on each bind, so a chapter's circle colour can
     * change when its row is rebound.
     */
    private int randomColorIndex() {
        Random random = new Random();
        return random.nextInt(colorPalette.length);
    }
}
