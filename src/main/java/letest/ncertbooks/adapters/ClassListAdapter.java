/*
 * Binds a fixed array of class names to rows of R.layout.list_classes, each with a circle badge
 * and a full title. The viewType given to the constructor, not RecyclerView's per-row type, picks
 * the badge for every row. Types 2 and 3 strip a "Class " or "Year " prefix and tint the circle a
 * random palette colour, type 1 strips a Devanagari prefix and uses a book drawable, and any other
 * value hides the circle. With plainStyle false the icon is hidden and the badge text is white.
 * Clicks reach OnClassClickListener through ClassViewHolder, using the position saved at bind
 * time, and only while listener is non-null.
 */
package letest.ncertbooks.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ncert.books.ncertbookshindi.R;

import java.util.Random;

public class ClassListAdapter extends RecyclerView.Adapter {

    private String[] names;
    private Context context;
    /**
     * Layout mode for every row, fixed by the constructor; it is separate from the per-row
     * viewType that RecyclerView passes to onCreateViewHolder.
     */
    private int viewType = 0;
    /**
     * When false, bind hides the icon and paints the badge text white on every row, since the flag
     * is fixed per adapter.
     */
    private boolean plainStyle = true;
    /**
     * Badge colours for view types 2 and 3; any of the eight entries can be drawn for any row.
     */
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
    /**
     * Receives the clicked row's position; taps are dropped while it is null.
     */
    private OnClassClickListener listener;

    /**
     * names is kept as given and its length sets getItemCount, so it must be non-null.
     */
    public ClassListAdapter(Context context, String[] names, int viewType, boolean isPlainStyle) {
        this.names = names;
        this.context = context;
        this.viewType = viewType;
        this.plainStyle = isPlainStyle;
    }

    @Override
    public int getItemCount() {
        return names.length;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because createClassViewHolder only ever builds ClassViewHolder.
        bindClassViewHolder((ClassViewHolder) viewHolder, position);
    }

    // The circle shows the name without its prefix, depending on the view type
    public void bindClassViewHolder(ClassViewHolder classViewHolder, int position) {
        // Saved so a later tap reports the row this holder was last bound to, not the first one.
        classViewHolder.position = position;
        if (!plainStyle) {
            classViewHolder.iconView.setVisibility(View.GONE);
            classViewHolder.circleText.setTextColor(Color.parseColor("#FFFFFF"));
        }
        // Types 2 and 3 cast the circle background to GradientDrawable, so ll_circle_color must
        // keep a shape background; a fresh random colour is drawn on each bind, so a row can
        // change colour when rebound.
        if (viewType == 2) {
            classViewHolder.circleText.setText(removePrefix(names[position], "Class "));
            ((GradientDrawable) classViewHolder.circleColorView.getBackground()).setColor(Color.parseColor(colorPalette[randomColorIndex()]));
        } else if (viewType == 3) {
            classViewHolder.circleText.setText(removePrefix(names[position], "Year "));
            ((GradientDrawable) classViewHolder.circleColorView.getBackground()).setColor(Color.parseColor(colorPalette[randomColorIndex()]));
        } else if (viewType == 1) {
            // Type 1 swaps the circle background for the book drawable and uses the dark primary
            // colour for the text instead of a tint.
            classViewHolder.circleColorView.setBackground(getBookDrawable());
            classViewHolder.circleText.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
            classViewHolder.circleText.setText(removePrefix(names[position], "कक्षा "));
        } else {
            // Any other type, 0 included, hides the circle and shows only the title.
            classViewHolder.circleColorView.setVisibility(View.GONE);
        }
        classViewHolder.titleText.setText(names[position]);
    }

    private String removePrefix(String string, String removeString) {
        // replace removes every occurrence, not only a leading one: "Class 10" with "Class " gives
        // "10".
        return string.toString().replace(removeString, "");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createClassViewHolder(parent, viewType);
    }

    /**
     * Every row uses the same layout whatever viewType arrives; passing false to inflate leaves
     * attaching the row to RecyclerView.
     */
    public ClassViewHolder createClassViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_classes, parent, false);
        ClassViewHolder classViewHolder = new ClassViewHolder(v);
        return classViewHolder;
    }

    private int randomColorIndex() {
        // A new Random on each call; nextInt gives 0 to colorPalette.length - 1, so 0 to 7 for the
        // eight colours.
        Random random = new Random();
        return random.nextInt(colorPalette.length);
    }

    private Drawable getBookDrawable() {
        // The theme-taking getDrawable exists from API 21; older devices fall back to the
        // themeless form.
        return Build.VERSION.SDK_INT >= 21 ? context.getResources().getDrawable(R.drawable.books, context.getTheme()) : context.getResources().getDrawable(R.drawable.books);
    }

    /**
     * Receives the adapter position stored at the holder's last bind.
     */
    public interface OnClassClickListener {
        void onClassSelected(int position);
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ClassViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView circleText;
        private TextView titleText;
        private View circleColorView;
        public ImageView iconView;
        public int position;

        public ClassViewHolder(View itemView) {
            super(itemView);
            circleText = (TextView) itemView.findViewById(R.id.tv_class_circle_text);
            titleText = (TextView) itemView.findViewById(R.id.tv_class_text);
            circleColorView = itemView.findViewById(R.id.ll_circle_color);
            iconView = (ImageView) itemView.findViewById(R.id.iv_class_icon);
            // The whole row is the click target, with the holder itself as listener.
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onClassSelected(position);
            }
        }
    }
}
