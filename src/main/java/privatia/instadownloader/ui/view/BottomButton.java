/*
 * Compound button that inflates view_bottom_button into itself and fills its icon and label from
 * the bottomText and bottomIcon XML attributes. Every constructor hands its arguments to
 * initViews, which finds the two child views and, only when attributes are present, reads and
 * applies them.
 */
package privatia.instadownloader.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import app.Styleable;

import privatia.instadownloader.R;

public class BottomButton extends LinearLayout {
    private AppCompatImageView icon;
    private AppCompatTextView text;

    public BottomButton(Context context) {
        super(context);
        initViews(context, null, 0);
    }

    public BottomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs, 0);
    }

    public BottomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr);
    }

    private void initViews(Context context, AttributeSet attrs, int defStyleAttr) {
        LinearLayout.inflate(context, R.layout.view_bottom_button, this);
        icon = findViewById(R.id.imgActionBtnIcon);
        text = findViewById(R.id.txtActionBtnText);
        // A view built in code has no attributes, so icon and text keep whatever the layout
        // defines.
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, Styleable.BottomButton, defStyleAttr, 0);
            String textVal = array.getString(R.styleable.BottomButton_bottomText);
            // Falls back to 0 when bottomIcon is not set in XML.
            int iconResourceId = array.getResourceId(R.styleable.BottomButton_bottomIcon, 0);
            icon.setImageResource(iconResourceId);
            // textVal was already read, so the text can be set after the TypedArray is recycled.
            array.recycle();
            text.setText(textVal);
        }
    }
}
