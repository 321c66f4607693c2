/*
 * Row view for one language. It inflates view_language into itself, shows a LanguageItem's default
 * value and name, and keeps the item so callers can read it back. setSelected switches between a
 * highlighted background with a check icon and the toolbar background without it.
 */
package privatia.instadownloader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import app.model.LanguageItem;

import privatia.instadownloader.R;

public class LanguageView extends RelativeLayout {
    private AppCompatTextView languageName, defaultName;
    private AppCompatImageView selectedIcon;
    private LanguageItem languageItem;

    public LanguageView(Context context) {
        super(context);
        initViews(context, null, 0);
    }

    public LanguageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs, 0);
    }

    public LanguageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr);
    }

    private void initViews(Context context, AttributeSet attrs, int defStyleAttr) {
        RelativeLayout.inflate(context, R.layout.view_language, this);
        languageName = findViewById(R.id.textViewLanguageName);
        defaultName = findViewById(R.id.textLanguageDefaultName);
        selectedIcon = findViewById(R.id.imgSelectedLanguage);

    }

    public LanguageItem getLanguageItem() {
        return languageItem;
    }

    /**
     * item must be non-null, because both of its getters are called.
     */
    public void setLanguageData(LanguageItem item) {
        this.languageItem = item;
        defaultName.setText(item.getDefaultValue());
        languageName.setText(item.getName());
        invalidate();
    }

    /**
     * Only the background and icon change; super.setSelected is not called, so View's own selected
     * state is not updated here.
     */
    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            setBackgroundResource(R.color.md_grey_200);
            selectedIcon.setVisibility(VISIBLE);
        } else {
            setBackgroundResource(R.color.colorToolbarBackground);
            selectedIcon.setVisibility(GONE);
        }
    }
}
