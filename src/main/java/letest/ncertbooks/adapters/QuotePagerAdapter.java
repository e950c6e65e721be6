/*
 * Pages through TitledItem quotes whose names hold HTML, showing each in a TextView rendered by
 * Html.fromHtml. Each page has share and copy actions that hand the quote's plain text to
 * ActivityUtils, and tapping the text opens a centred popup with the full quote that any touch on
 * it dismisses. OnLastQuoteShownListener is told whenever the last page is built. No paging state
 * is saved or restored.
 */
package letest.ncertbooks.adapters;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ncert.books.ncertbookshindi.R;

import java.util.ArrayList;

import letest.ncertbooks.model.TitledItem;
import letest.ncertbooks.utils.ActivityUtils;

public class QuotePagerAdapter extends PagerAdapter {

    private OnLastQuoteShownListener listener;
    private LayoutInflater inflater;
    private Context context;
    private ArrayList<TitledItem> quotes;

    public QuotePagerAdapter(Context context, ArrayList<TitledItem> quotes, OnLastQuoteShownListener listener) {
        this.context = context;
        this.quotes = quotes;
        inflater = (LayoutInflater.from(context));
        this.listener = listener;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

        // Nothing to restore.
    }

    @Override
    public Parcelable saveState() {
        // Return null as nothing to save in the adapter.
        return null;
    }


    @Override
    public int getCount() {
        return quotes.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {


        // attachToRoot is false here; the page is added to the container further down.
        View imageLayout = inflater.inflate(R.layout.slidingimages_layout, container, false);

        assert imageLayout != null;
        TextView quoteTextView = (TextView) imageLayout.findViewById(R.id.tv_quote_text);
        LinearLayout llShare = (LinearLayout) imageLayout.findViewById(R.id.ll_share);
        LinearLayout llCopy = (LinearLayout) imageLayout.findViewById(R.id.ll_copy);


        // position is final so these listeners can capture it; each click reads the list again and
        // strips the HTML to plain text: "<b>Hi</b>" becomes "Hi".
        llShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.shareText(Html.fromHtml(quotes.get(position).getName()).toString(), context);
            }
        });
        llCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.copyToClipboard(context, Html.fromHtml(quotes.get(position).getName()).toString());
            }
        });

        quoteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the raw HTML on; showFullQuote renders it.
                showFullQuote(imageLayout, "" + quotes.get(position).getName());
            }
        });

        quoteTextView.setText(Html.fromHtml(quotes.get(position).getName()));
        container.addView(imageLayout, 0);

        // Fires on every build of the last page, including when it is rebuilt after destroyItem,
        // so the listener can be called more than once.
        if (listener != null && position == quotes.size() - 1) {
            listener.onLastQuoteShown();
        }
        return imageLayout;
    }

    public void showFullQuote(final View layout, String quoteText) {
        // The page's root must carry id activity_main_layout; the popup is centred, so this view
        // only supplies the window it opens in.
        final LinearLayout rlMain = (LinearLayout) layout.findViewById(R.id.activity_main_layout);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View popupView = layoutInflater.inflate(R.layout.popup_window, null);

        final TextView quote = (TextView) popupView.findViewById(R.id.tv_full_quote);

        quote.setText(Html.fromHtml(quoteText));

        // The true argument makes the popup focusable.
        final PopupWindow popupWindow = new PopupWindow(
                popupView,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                true);

        popupWindow.showAtLocation(rlMain, Gravity.CENTER, 0, 0);

        // Any touch on the popup content closes it and consumes the event.
        popupView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popupWindow.dismiss();
                return true;
            }
        });

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {

        // Each page object is its view, so equality with the view decides the match.
        return view.equals(o);

    }

    public interface OnLastQuoteShownListener {
        void onLastQuoteShown();
    }


}
