/*
 * Checkbox preference that recolors its row after the standard binding: the title uses primaryText
 * and the summary uses md_grey_700. Colors are resolved against the context saved by each
 * constructor.
 */
package privatia.instadownloader.ui.view;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import privatia.instadownloader.R;

public class MyCheckBoxPreference extends CheckBoxPreference {
    private Context context;

    public MyCheckBoxPreference(Context context) {
        super(context);
        this.context = context;
    }

    public MyCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MyCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public MyCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    @Override
    protected void onBindView(View view) {
        // super binds first, so the standard title and summary text is in place before the colors
        // are changed.
        super.onBindView(view);
        // onBindView runs every time a row is bound, so recycled rows are colored again.
        TextView titleView = view.findViewById(android.R.id.title);
        titleView.setTextColor(ContextCompat.getColor(context, R.color.primaryText));
        TextView summaryView = view.findViewById(android.R.id.summary);
        summaryView.setTextColor(ContextCompat.getColor(context, R.color.md_grey_700));
    }
}
