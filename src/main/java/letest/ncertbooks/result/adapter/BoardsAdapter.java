/*
 * Shows a list of Boards items as a grid of cards, each with a title and an image that Picasso
 * loads from the upload URL PrefsHelper builds from the item's image name. onCreateViewHolder
 * inflates the card layout, and onBindViewHolder fills it and stores the adapter position in the
 * holder. A tap uses that stored position to open ContentActivity with the item's id, but only
 * while ConnectivityChecker reports a connection; otherwise a short toast is shown.
 */
package letest.ncertbooks.result.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.ncert.books.ncertbookshindi.R;

import java.util.List;

import letest.ncertbooks.App;
import letest.ncertbooks.result.ContentActivity;
import letest.ncertbooks.result.model.Boards;
import letest.ncertbooks.result.util.PrefsHelper;
import letest.ncertbooks.utils.ConnectivityChecker;
import letest.ncertbooks.utils.Logger;

public class BoardsAdapter extends RecyclerView.Adapter<BoardsAdapter.BoardViewHolder> {

    /**
     * Kept by reference from the constructor, not copied, so the count and each bind read the
     * caller's list directly; changes made elsewhere need a notify call on this adapter before
     * they show.
     */
    private List<Boards> boards;
    private Context context;
    private String logTag="BoardsAdapter";

    public BoardsAdapter(Context context, List<Boards> boards) {

        this.context = context;
        this.boards = boards;
    }

    private void showToast(String s) {

        Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
    }

    @Override
    public int getItemCount() {

        return boards.size();
    }


    @Override
    public BoardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the item view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_result, parent, false);

        return new BoardViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BoardViewHolder holder, int position) {

        // Saved so onClick can find the tapped item; it is set again on every bind because a
        // recycled holder moves between positions.
        holder.position = position;
        holder.titleView.setText(boards.get(position).getTitle());

        Logger.log(logTag, "==>"+ PrefsHelper.getUploadUrl(boards.get(position).getImage()));

        // The URL is the stored host, then "uploads/crudfiles/", then the image name, e.g. image
        // "a.png" gives host + "uploads/crudfiles/a.png".
        Picasso.with(App.getAppContext())
                .load(PrefsHelper.getUploadUrl(boards.get(position).getImage()))
               .into(holder.imageView);


        Logger.log(logTag, position+"==>"+ boards.get(position).getId());

    }


    class BoardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        int position;
        TextView titleView;
        ImageView imageView;

        public BoardViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.item_cat_tv);
            imageView = (ImageView) itemView.findViewById(R.id.item_cat_iv);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            if (ConnectivityChecker.getInstance(context).isConnected()) {
                Intent intent = new Intent(context, ContentActivity.class);
                // The item's id travels under the extra key "board_category_id", taken from the
                // position saved at the last bind.
                intent.putExtra("board_category_id", boards.get(position).getId());
                context.startActivity(intent);

            } else {
                showToast("No internet Connection");
            }

        }
    }
}
