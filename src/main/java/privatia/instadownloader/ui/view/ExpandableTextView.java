/*
 * TextView that shows at most trimLength characters of its text, followed by a space and a
 * clickable ellipsis. Tapping the ellipsis only redraws the widget and calls the OnExpandListener;
 * the view never switches to the full text on its own. setText stores the full text, builds the
 * trimmed version, and displays one of the two based on the trimmed flag. XML attributes supply
 * trimLength (default 200), originalText, ellipsisText (default ".....") and ellipsisColor
 * (default blue).
 */
package privatia.instadownloader.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import app.Styleable;
import app.util.FontHelper;

import privatia.instadownloader.R;
import privatia.instadownloader.ui.AppMain;

public class ExpandableTextView extends AppCompatTextView {

    /**
     * Reset by every getTrimmedText call; true means displayedText, not originalText, is shown.
     */
    private boolean trimmed = true;
    private CharSequence displayedText;
    private CharSequence originalText;
    private int trimLength;
    private String ellipsisText;
    private int ellipsisColor;
    /**
     * Still null when the constructor calls setText, so the first display passes a null buffer
     * type.
     */
    private BufferType bufferType;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.d("ExpandableTextView", "ExpandableTextView: ");
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                Styleable.ExpandableTextView);
        this.trimLength = typedArray.getInt(R.styleable.ExpandableTextView_trimLength, 200);
        originalText = typedArray.getString(R.styleable.ExpandableTextView_originalText);
        String text = typedArray.getString(R.styleable.ExpandableTextView_ellipsisText);
        ellipsisText = text == null || text.equals("") ? "....." : text;
        ellipsisColor = typedArray.getColor(R.styleable.ExpandableTextView_ellipsisTextColor, Color.BLUE);
        typedArray.recycle();
        setText(originalText, this.bufferType);
    }

    /**
     * Works on originalText, which setText assigns just before calling this.
     */
    private CharSequence getTrimmedText(CharSequence text) {
        Log.d("ExpandableTextView", "getTrimmedText: ");

        // A null text, or one no longer than trimLength, is shown whole. With the default 200, a
        // 150-character text is returned unchanged.
        if (originalText != null && originalText.length() > trimLength) {
            trimmed = true;
            Log.d("ExpandableTextView", "getTrimmedText: (originalText != null && originalText.length() > trimLength)");
            Log.d("ExpandableTextView", "getTrimmedText: trim length " + trimLength);
            // Keeps trimLength characters, then a space and the ellipsis. With 200 and "....."
            // that is 200 + 1 + 5 = 206 characters, and the span covers the ellipsis, 201 to 205.
            // The text is longer than trimLength, so the end index is in range.
            SpannableStringBuilder builder = new SpannableStringBuilder(originalText, 0, trimLength).append(" " + ellipsisText);
            // The span starts at trimLength + 1, after the space, so only the ellipsis is
            // clickable.
            builder.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    Log.d("ExpandableTextView", "onClick: ");
                    // Redraws the widget so the span's pressed state is cleared.
                    widget.invalidate();
                    if (expandListener != null) {
                        expandListener.onExpand();
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Replaces the default link look with the medium font family from strings,
                    // ellipsisColor, no underline and a transparent background.
                    super.updateDrawState(ds);
                    ds.setTypeface(Typeface.create(AppMain.getInstance().getString(R.string.font_family_medium), Typeface.NORMAL));
                    ds.setColor(ellipsisColor);
                    ds.setUnderlineText(false);
                    ds.bgColor = Color.TRANSPARENT;
                }
            }, trimLength + 1, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return builder;

        } else {
            trimmed = false;
            return originalText;
        }
    }

    private OnExpandListener expandListener;

    /**
     * Calls super.setText so the override is skipped; going through it would overwrite
     * originalText with the trimmed text.
     */
    private void updateDisplayedText() {
        Log.d("ExpandableTextView", "setText: ");
        super.setText(getDisplayableText(), this.bufferType);
    }

    private CharSequence getDisplayableText() {
        Log.d("ExpandableTextView", "getDisplayableText: " + (trimmed ? displayedText : originalText));
        return trimmed ? displayedText : originalText;
    }

    public CharSequence getOriginalText() {
        return originalText;
    }

    public int getTrimLength() {
        return trimLength;
    }

    public void setOnExpandListener(OnExpandListener listener) {
        this.expandListener = listener;
    }

    @Override
    public void setText(CharSequence text, BufferType bufferType) {
        Log.d("ExpandableTextView", "setText: " + text);
        originalText = text;
        displayedText = getTrimmedText(text);
        this.bufferType = bufferType;
        updateDisplayedText();
        // Without LinkMovementMethod, taps never reach the ClickableSpan's onClick.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Rebuilds the trimmed text from originalText; a length at or above the text's length makes
     * trimmed false and shows the whole text.
     */
    public void setTrimLength(int trimLength) {
        this.trimLength = trimLength;
        displayedText = getTrimmedText(originalText);
        updateDisplayedText();
    }

    public interface OnExpandListener {
        void onExpand();
    }

    /**
     * String overload that hands font selection to FontHelper.applyFont.
     */
    public void setTypeface(String type) {
        FontHelper.applyFont(this, type);
    }
}
