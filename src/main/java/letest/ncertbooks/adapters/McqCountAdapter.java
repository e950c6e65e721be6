/*
 * Draws itemCount numbered circles, one per question, labelled from 1 upward. statusMap, keyed by
 * 0-based position, picks each circle's background: 1 green, 0 white, 2 red. currentNumber is
 * 1-based and puts a marker on the row of that question. Taps pass the 0-based position to
 * OnCountClickListener through each holder.
 */
package letest.ncertbooks.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ncert.books.ncertbookshindi.R;

import java.util.HashMap;

/**
 * A numbered circle for each question, coloured by its status. A marker sits on the current
 * question.
 */
public class McqCountAdapter extends RecyclerView.Adapter {

    OnCountClickListener listener;
    /**
     * Shared with the caller and read on each bind; it needs an entry for every position 0 to
     * itemCount - 1, because the switch unboxes the lookup and a missing key throws
     * NullPointerException.
     */
    private HashMap<Integer, Integer> statusMap;
    /**
     * The row count comes from this value, not from statusMap's size.
     */
    int itemCount;
    int currentNumber;

    public McqCountAdapter(int currentNumber, int itemCount, OnCountClickListener listener, HashMap<Integer, Integer> statusMap) {
        this.currentNumber = currentNumber;
        this.itemCount = itemCount;
        this.listener = listener;
        this.statusMap = statusMap;
    }

    public interface OnCountClickListener {
        public void onCountClicked(int position);
    }

    class CountViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView countText;
        View positionMarker;
        OnCountClickListener listener;
        public int position;
        int defaultTextColor;

        /**
         * The adapter does not override getItemViewType, so viewType is 0 here and
         * defaultTextColor is always captured from the inflated text.
         */
        public CountViewHolder(View itemView, int viewType, OnCountClickListener listener) {
            super(itemView);
            this.countText = (TextView) itemView.findViewById(R.id.tv_adp_mcq_count);
            this.positionMarker = itemView.findViewById(R.id.v_position);
            this.listener = listener;
            itemView.setOnClickListener(this);

            if (viewType == 0) {
                defaultTextColor = countText.getCurrentTextColor();
            }
        }

        @Override
        public void onClick(View v) {
            // listener comes from the adapter at creation and is called without a null check.
            listener.onCountClicked(position);
        }
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCountViewHolder((CountViewHolder) holder, position);
    }

    public void bindCountViewHolder(CountViewHolder holder, int position) {
        // Labels are 1-based: position 0 reads "1", position 9 reads "10".
        holder.countText.setText((position + 1) + "");
        // With currentNumber 3 the marker shows at position 2, labelled "3". With currentNumber 0
        // no row shows it.
        holder.positionMarker.setVisibility(position == (currentNumber - 1) ? View.VISIBLE : View.GONE);
        // The background is set again on each bind so a recycled circle does not keep another
        // question's colour; a status other than 0, 1 or 2 leaves the previous background in
        // place.
        applyStatusBackground(position, holder.countText);
        holder.position = position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCountViewHolder(parent, viewType);
    }

    public CountViewHolder createCountViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_mcq_count, parent, false);
        CountViewHolder countViewHolder = new CountViewHolder(v, viewType, listener);
        return countViewHolder;
    }

    private void applyStatusBackground(int position, View view) {
        // The Integer from get is unboxed by the switch.
        switch (statusMap.get(position)) {
            case 1:
                view.setBackgroundResource(R.drawable.circle_green);
                break;
            case 0:
                view.setBackgroundResource(R.drawable.circle_white);
                break;
            case 2:
                view.setBackgroundResource(R.drawable.circle_red);
                break;
        }
    }

}
