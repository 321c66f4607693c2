/*
 * Preference category header that colors its title with floating_action_dark after the standard
 * binding. The color is resolved against the context saved by each constructor.
 */
package privatia.instadownloader.ui.view;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import privatia.instadownloader.R;

public class MyPreferenceCategory extends PreferenceCategory {
    Context context;

    public MyPreferenceCategory(Context context) {
        super(context);
        this.context = context;
    }

    public MyPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MyPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public MyPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    @Override
    protected void onBindView(View view) {
        // The color is applied after super so it is the last one set, and every bind repeats it.
        super.onBindView(view);
        TextView titleView = view.findViewById(android.R.id.title);
        titleView.setTextColor(ContextCompat.getColor(context, R.color.floating_action_dark));
    }
}
