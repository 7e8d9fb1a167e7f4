package xyz.klinker.android.floating_tutorial;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

/**
 * Stand-in for the klinker floating-tutorial library's FloatingTutorialActivity (served by no registry): a card over
 * a dimmed screen that shows the pages of getPages() one at a time. A page's next button moves to the next page and,
 * after the last, finishes; its back button (when given a text) moves back, or finishes on the first page.
 */
public abstract class FloatingTutorialActivity extends Activity {

    private List<TutorialPage> pages;
    private int current;

    public abstract List<TutorialPage> getPages();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0x99000000);
        int margin = (int) (16 * getResources().getDisplayMetrics().density);
        pages = getPages();
        for (int i = 0; i < pages.size(); i++) {
            TutorialPage page = pages.get(i);
            page.setProgress(i, pages.size());
            page.initPage();
            page.getView().setVisibility(i == 0 ? View.VISIBLE : View.GONE);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            params.setMargins(margin, margin, margin, margin);
            root.addView(page.getView(), params);
        }
        setContentView(root);
        if (!pages.isEmpty()) {
            pages.get(0).animateLayout();
        }
    }

    /** Closes the tutorial, fading it out. */
    public void finishAnimated() {
        finish();
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    void nextPage() {
        if (current + 1 < pages.size()) {
            showPage(current + 1);
        } else {
            finishAnimated();
        }
    }

    void previousPage() {
        if (current > 0) {
            showPage(current - 1);
        } else {
            finishAnimated();
        }
    }

    private void showPage(int index) {
        pages.get(current).getView().setVisibility(View.GONE);
        current = index;
        pages.get(current).getView().setVisibility(View.VISIBLE);
        pages.get(current).animateLayout();
    }
}
