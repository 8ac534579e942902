/*
 * Wraps each screen's layout in the shared title bar layout. setContentView inflates the bar,
 * inflates the screen's layout into the bar's content container, installs the result and keeps the
 * bar's views. The title and button setters therefore need setContentView(int) to have run first.
 * The back image finishes the activity.
 */
package com.brimetix.littlesnail.init;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimetix.littlesnail.R;

/**
 * A screen under the common title bar: setContentView puts the screen's layout below a bar with a
 * back button, the title and an optional right button.
 */
public abstract class TitleBarActivity extends BaseActivity {
    private ImageView backImage;
    private TextView leftText;
    private TextView titleText;
    private TextView rightText;

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with no parent because it becomes the window's root. The screen layout is then
        // attached inside content with attachToRoot true.
        View root = LayoutInflater.from(this).inflate(R.layout.activity_title_bar, null);
        ViewGroup content = (ViewGroup) root.findViewById(R.id.content);
        LayoutInflater.from(this).inflate(layoutResID, content, true);
        super.setContentView(root);
        // Looked up on root only here, so these fields stay null if a screen uses one of the
        // setContentView overloads that take a View.
        backImage = (ImageView) root.findViewById(R.id.img_back);
        leftText = (TextView) root.findViewById(R.id.text_bar_left);
        titleText = (TextView) root.findViewById(R.id.text_title);
        rightText = (TextView) root.findViewById(R.id.text_bar_right);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    public void setRightButton(String text, View.OnClickListener listener) {
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(text);
        rightText.setOnClickListener(listener);
    }

    public void setRightButtonWithColor(String text, int colorRes, View.OnClickListener listener) {
        setRightButton(text, listener);
        rightText.setTextColor(getResources().getColor(colorRes));
    }

    /**
     * Changes only the text and colour. It doesn't make the right text visible or set a listener.
     */
    public void setRightTextWithColor(String text, int colorRes) {
        rightText.setText(text);
        rightText.setTextColor(getResources().getColor(colorRes));
    }

    public void setRightIconButton(String text, int iconRes, View.OnClickListener listener) {
        setRightButton(text, listener);
        // The icon goes to the left of the text; 0 for the other sides means no drawable there.
        rightText.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
    }

    /**
     * Shows a text button in place of the back button.
     */
    public void setLeftButton(String text, View.OnClickListener listener) {
        // With the back image gone, its finish listener can't fire. restoreLeftButton reverses the
        // visibility but keeps the listener set on the left text.
        backImage.setVisibility(View.GONE);
        leftText.setVisibility(View.VISIBLE);
        leftText.setText(text);
        leftText.setOnClickListener(listener);
    }

    /**
     * Brings the back button back after setLeftButton.
     */
    public void restoreLeftButton() {
        leftText.setVisibility(View.GONE);
        backImage.setVisibility(View.VISIBLE);
    }
}
