/*
 * Pages through MockQuestion objects, each page showing the question and up to five options as
 * HTML in WebViews. A finger lifted on an option grades the current page once: the option's id
 * goes into selectedViewIds, answerStatus records 1 for correct or 2 for wrong, and the option
 * turns green or red, with the right option also turned green after a wrong choice. The caller
 * supplies answerStatus through setAnswerStatus, holding 0 for each page, before pages are built,
 * and setViewPager before any touch. When a page is rebuilt, markAnswerBackground repaints its
 * earlier result from both maps. Every such touch is reported to OnAnswerCheckedListener, with
 * whether it answered the page just now.
 */
package letest.ncertbooks.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ncert.books.ncertbookshindi.R;

import java.util.ArrayList;
import java.util.HashMap;

import letest.ncertbooks.model.MockQuestion;
import letest.ncertbooks.utils.ActivityUtils;

public class McqPagerAdapter extends PagerAdapter implements View.OnTouchListener {


    private OnAnswerCheckedListener listener;
    private LayoutInflater inflater;
    private ArrayList<MockQuestion> questions;
    // Per page: 0 unanswered, 1 correct, 2 wrong
    private HashMap<Integer, Integer> answerStatus;
    // Per page: id of the option view that was touched
    private HashMap<Integer, Integer> selectedViewIds;
    /**
     * Used to read the current page and, through the tag set in instantiateItem, to find that
     * page's view.
     */
    private ViewPager viewPager;
    /**
     * CSS colour for the question block's background.
     */
    private String colorHex;


    public interface OnAnswerCheckedListener {

        /**
         * newlyAnswered is true only for the touch that graded the page; statusMap is the
         * adapter's own answerStatus map.
         */
        public void onAnswerChecked(View view, boolean newlyAnswered, HashMap<Integer, Integer> statusMap);

    }

    @SuppressLint("ResourceType")
    public McqPagerAdapter(ArrayList<MockQuestion> questions, Context context, OnAnswerCheckedListener listener) {

        this.questions = questions;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
        // The size is only a capacity hint; the map starts empty and fills as options are touched.
        selectedViewIds = new HashMap<>(questions.size());
        // Drops the first three characters of the colour's string form, the "#" and two alpha
        // digits of an #AARRGGBB value: "#ff112233" becomes "#112233".
        colorHex="#"+context.getResources().getString(R.color.colorPrimary).substring(3);
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.item_pager_mcq, container, false);
        // Tagging the page with its position lets onTouch find it again with findViewWithTag.
        view.setTag(position);
        container.addView(view);
        bindPage(view, position);

        return view;

    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    private void bindPage(View view, int position) {
        WebView wv_que = (WebView) view.findViewById(R.id.wv_que);
        WebView wv_choice_a = (WebView) view.findViewById(R.id.wv_ans_one);
        WebView wv_choice_b = (WebView) view.findViewById(R.id.wv_ans_two);
        WebView wv_choice_c = (WebView) view.findViewById(R.id.wv_ans_three);
        WebView wv_choice_d = (WebView) view.findViewById(R.id.wv_ans_four);
        WebView wv_choice_e = (WebView) view.findViewById(R.id.wv_ans_five);

        // All five options share this adapter as touch listener; onTouch tells them apart by view
        // id.
        wv_choice_a.setOnTouchListener(this);
        wv_choice_b.setOnTouchListener(this);
        wv_choice_c.setOnTouchListener(this);
        wv_choice_d.setOnTouchListener(this);
        wv_choice_e.setOnTouchListener(this);

        loadHtml(wv_que, "<b>Que : </b>" + questions.get(position).getOptionQuestion(), true);
        loadHtml(wv_choice_a, "A : " + questions.get(position).getOptionA(), false);
        loadHtml(wv_choice_b, "B : " + questions.get(position).getOptionB(), false);
        loadHtml(wv_choice_c, "C : " + questions.get(position).getOptionC(), false);
        loadHtml(wv_choice_d, "D : " + questions.get(position).getOptionD(), false);

        // Only a question with non-empty option E makes that view visible and loads it.
        if (!ActivityUtils.isEmpty(questions.get(position).getOptionE())) {
            wv_choice_e.setVisibility(View.VISIBLE);
            loadHtml(wv_choice_e, "E : " + questions.get(position).getOptionE(), false);
        }

        // Restores the colours of a page answered before it was destroyed and built again.
        markAnswerBackground(position, view);
    }

    private void markAnswerBackground(int position, View view) {
        // Needs an entry for this page; onTouch stores the touched view's id before it sets a
        // non-zero status, so the id lookup below finds it.
        if (answerStatus.get(position) != 0) {
            view.findViewById(selectedViewIds.get(position)).setBackgroundColor(answerStatus.get(position) == 1 ? Color.GREEN : Color.RED);
            // A wrong answer shows the right option in green again, as onTouch did.
            int answerViewId = answerViewId(questions.get(position).getOptionAnswer().toUpperCase());
            // answerViewId gives 0 for a code outside A to E, and then no extra option is painted.
            if (answerStatus.get(position) == 2 && answerViewId != 0)
                view.findViewById(answerViewId).setBackgroundColor(Color.GREEN);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the view goes; the page's grade stays in the two maps.
        container.removeView((View) object);
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }

    public void loadHtml(WebView webView, String html, boolean que) {
        // JavaScript and zoom are switched on for each load, with the on-screen zoom buttons
        // hidden.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // The question gets white text on the primary colour, options black text; the localhost
        // base URL is the base for any relative links in the HTML.
        webView.loadDataWithBaseURL("http://localhost",
                que ? buildHtml(html, "#FFF; background-color: " + colorHex) : buildHtml(html, "#000"),
                "text/html",
                "UTF-8",
                null);

    }

    private String buildHtml(String html, String color) {
        // color is pasted straight into the body rule, which is how the question call adds a
        // background after the text colour: "color: #FFF; background-color: #112233; ".
        String htmlData = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
                + "<html>"
                + "<head>"
                + "<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />"
                + "<style type=\"text/css\">"
                + "body{"
                + "color: " + color + "; "
                + "font-size:" + "large" + "; "
                + "}"
                + "</style>"
                + "<head>"
                + "<body>"
                + html
                + "</body>"
                + "</html>";
        return htmlData;
    }

    /**
     * Maps an upper-case answer letter to its option view; any other code gives 0.
     */
    private int answerViewId(String code) {
        int viewId = 0;
        switch (code) {
            case "A":
                viewId = R.id.wv_ans_one;
                break;
            case "B":
                viewId = R.id.wv_ans_two;
                break;
            case "C":
                viewId = R.id.wv_ans_three;
                break;
            case "D":
                viewId = R.id.wv_ans_four;
                break;
            case "E":
                viewId = R.id.wv_ans_five;
                break;

        }
        return viewId;
    }

    /**
     * Must be set before the first page is built or touched; onTouch writes grades into this same
     * map, so the caller sees them.
     */
    public void setAnswerStatus(HashMap<Integer, Integer> answerStatus) {
        this.answerStatus = answerStatus;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the finger-up event grades, so one tap is handled once rather than for every move
        // event.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Grades the page ViewPager reports as current.
            int pos=viewPager.getCurrentItem();
            // A page already graded is not graded again and is reported with newlyAnswered false.
            if (answerStatus.get(pos) == 0) {
                String selectedOption = null;
                switch (v.getId()) {
                    case R.id.wv_ans_one:
                        selectedOption = "A";
                        break;
                    case R.id.wv_ans_two:
                        selectedOption = "B";
                        break;
                    case R.id.wv_ans_three:
                        selectedOption = "C";
                        break;
                    case R.id.wv_ans_four:
                        selectedOption = "D";
                        break;
                    case R.id.wv_ans_five:
                        selectedOption = "E";
                        break;
                }
                // Stored before the status so markAnswerBackground can find the touched option
                // when the page is rebuilt.
                selectedViewIds.put(pos,v.getId());
                if (!ActivityUtils.isEmpty(selectedOption)) {
                    // equalsIgnoreCase accepts the stored answer in either case: "b" matches a tap
                    // on option B.
                    if (selectedOption.equalsIgnoreCase(questions.get(pos).getOptionAnswer())) {
                        // Then background Set Green Color and modify background
                        answerStatus.put(pos, 1);
                        v.setBackgroundColor(Color.GREEN);
                    } else {
                        answerStatus.put(pos, 2);
                        v.setBackgroundColor(Color.RED);
                        //If Option is wrong Check With its right answer and Make It to Green

                        int answerViewId = answerViewId(questions.get(pos).getOptionAnswer().toUpperCase());

                        if (answerViewId != 0) {
                            // Finds the current page by its position tag; the null check skips the
                            // repaint when that page has no view with this id.
                            if (viewPager.findViewWithTag(pos).findViewById(answerViewId) != null)
                                viewPager.findViewWithTag(pos).findViewById(answerViewId).setBackgroundColor(Color.GREEN);
                        }
                    }
                }
                listener.onAnswerChecked(v, true, answerStatus);
            } else {
                listener.onAnswerChecked(v, false, answerStatus);
            }

        }
        // Returning false leaves the event to the WebView, so scrolling and zoom keep working.
        return false;
    }
}
