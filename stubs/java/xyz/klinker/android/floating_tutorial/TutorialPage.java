package xyz.klinker.android.floating_tutorial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Stand-in for the klinker floating-tutorial library's TutorialPage (served by no registry): one page of a
 * FloatingTutorialActivity. It holds the page's own layout above a row with a back button (hidden until given a
 * text), the progress view (R.id.tutorial_progress, a dot per page) and the next button (R.id.tutorial_next_button).
 * initPage sets the page up when the activity is created; animateLayout runs each time the page comes into view.
 * The page holds its view rather than being one, so that its findViewById gives the view as it is, without the
 * framework's nullable mark.
 */
public abstract class TutorialPage {

    private final FloatingTutorialActivity activity;
    private final FrameLayout view;
    private final FrameLayout content;
    private final Button backButton;
    private final Button nextButton;
    private final ProgressView progress;

    public TutorialPage(FloatingTutorialActivity activity) {
        this.activity = activity;
        view = new FrameLayout(activity);
        view.setBackgroundColor(Color.WHITE);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        content = new FrameLayout(activity);
        column.addView(content, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setGravity(Gravity.CENTER_VERTICAL);
        backButton = new Button(activity, null, android.R.attr.borderlessButtonStyle);
        backButton.setVisibility(View.GONE);
        backButton.setOnClickListener(clicked -> activity.previousPage());
        buttons.addView(backButton);
        progress = new ProgressView(activity);
        progress.setId(R.id.tutorial_progress);
        int height = (int) (24 * activity.getResources().getDisplayMetrics().density);
        buttons.addView(progress, new LinearLayout.LayoutParams(0, height, 1f));
        nextButton = new Button(activity, null, android.R.attr.borderlessButtonStyle);
        nextButton.setId(R.id.tutorial_next_button);
        nextButton.setText("Next");
        nextButton.setOnClickListener(clicked -> activity.nextPage());
        buttons.addView(nextButton);
        column.addView(buttons, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.addView(column);
    }

    public abstract void initPage();

    public void animateLayout() {
    }

    public FloatingTutorialActivity getActivity() {
        return activity;
    }

    public Context getContext() {
        return activity;
    }

    public <T extends View> T findViewById(int id) {
        return view.findViewById(id);
    }

    public void setContentView(int layoutResource) {
        content.removeAllViews();
        LayoutInflater.from(activity).inflate(layoutResource, content, true);
    }

    public void setNextButtonText(int text) {
        nextButton.setText(text);
    }

    public void setBackButtonText(int text) {
        backButton.setText(text);
        backButton.setVisibility(View.VISIBLE);
    }

    public void hideNextButton() {
        nextButton.setVisibility(View.INVISIBLE);
    }

    View getView() {
        return view;
    }

    void setProgress(int index, int count) {
        progress.index = index;
        progress.count = count;
        progress.invalidate();
    }

    /** A row of dots, one per page; the dots up to this page's are filled. */
    private static final class ProgressView extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private int index;
        private int count;

        ProgressView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float radius = 3 * getResources().getDisplayMetrics().density;
            float start = getWidth() / 2f - (count - 1) * radius * 2;
            for (int i = 0; i < count; i++) {
                paint.setColor(i <= index ? 0xFF555555 : 0xFFCCCCCC);
                canvas.drawCircle(start + i * radius * 4, getHeight() / 2f, radius, paint);
            }
        }
    }
}
