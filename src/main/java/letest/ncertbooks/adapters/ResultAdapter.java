/*
 * Lists Settings records as past test results, each row showing the trimmed title, the subject
 * with the date, and either a score and time or an incomplete marker. createResultViewHolder only
 * builds ResultViewHolder, so bindResultViewHolder's instanceof check holds for every holder from
 * this adapter. Two click targets report to OnResultClickListener: the retake button with
 * showResult false for any result, and the rest of the row with showResult true for finished
 * results only.
 */
package letest.ncertbooks.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ncert.books.ncertbookshindi.R;

import java.util.ArrayList;

import letest.ncertbooks.model.Settings;

public class ResultAdapter extends RecyclerView.Adapter {

    private ArrayList<Settings> results;
    private OnResultClickListener listener;
    private String subjectName;

    public ResultAdapter(ArrayList<Settings> results, OnResultClickListener listener, String subjectName) {
        this.results = results;
        this.listener = listener;
        this.subjectName = subjectName;
    }

    /**
     * Base holder type; it adds nothing to RecyclerView.ViewHolder.
     */
    static class BaseResultViewHolder extends RecyclerView.ViewHolder {

        public BaseResultViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindResultViewHolder((BaseResultViewHolder) holder, position);
    }

    public void bindResultViewHolder(BaseResultViewHolder viewHolder, int position) {
        if (viewHolder instanceof ResultViewHolder) {
            ResultViewHolder holder = (ResultViewHolder) viewHolder;
            Settings result = results.get(position);
            holder.position = position;
            // getTitle must not return null; trim drops leading and trailing spaces.
            holder.titleText.setText(result.getTitle().trim());
            // Shown as "subject | date".
            holder.categoryText.setText(subjectName + " | " + result.getDate());

            // isFinished marks a completed result. Only completed ones show a score such as "7/10"
            // and a time.
            if (result.isFinished()) {
                holder.scoreText.setText(result.getCorrectCount() + "/" + result.getTotalCount());
                holder.timeText.setText(result.getTimeTaken());
                // Both views are set in each branch, so a recycled row never shows the score and
                // the incomplete marker together.
                holder.resultDataView.setVisibility(View.VISIBLE);
                holder.incompleteView.setVisibility(View.GONE);
            } else {
                holder.resultDataView.setVisibility(View.GONE);
                holder.incompleteView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createResultViewHolder(parent, viewType);
    }

    public BaseResultViewHolder createResultViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_result, parent, false);
        // Every row gets the adapter's listener whatever viewType arrives.
        ResultViewHolder resultViewHolder = new ResultViewHolder(v, listener);
        return resultViewHolder;
    }

    public interface OnResultClickListener {
        /**
         * showResult true asks to open a finished result, false to retake the test.
         */
        void onResultClicked(int position, boolean showResult);
    }

    class ResultViewHolder extends BaseResultViewHolder implements View.OnClickListener {
        TextView titleText;
        TextView categoryText;
        TextView scoreText;
        TextView timeText;
        OnResultClickListener listener;
        View incompleteView;
        View resultDataView;
        int position;

        public ResultViewHolder(View itemView, OnResultClickListener listener) {
            super(itemView);
            this.listener = listener;
            titleText = (TextView) itemView.findViewById(R.id.item_tv_title);
            categoryText = (TextView) itemView.findViewById(R.id.item_tv_cat);
            scoreText = (TextView) itemView.findViewById(R.id.item_tv_score);
            timeText = (TextView) itemView.findViewById(R.id.item_tv_time);
            incompleteView = itemView.findViewById(R.id.item_tv_not_complete);
            resultDataView = itemView.findViewById(R.id.ll_result_data);
            itemView.setOnClickListener(this);
            // The retake button has its own click listener, so onClick tells its taps from row
            // taps by view id.
            itemView.findViewById(R.id.bt_retake).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A retake tap is reported for any result, finished or not, using the position from
            // the last bind.
            if (v.getId() == R.id.bt_retake) {
                listener.onResultClicked(position, false);
            } else {
                if (results.get(position).isFinished()) //Don't bother try to open incomplete item
                    listener.onResultClicked(position, true);
            }
        }
    }
}
