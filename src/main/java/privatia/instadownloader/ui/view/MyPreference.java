/*
 * Plain preference that colors its title with primaryText and its summary with md_grey_700 after
 * the standard binding. Colors are resolved against the context saved by each constructor.
 */
package privatia.instadownloader.ui.view;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import privatia.instadownloader.R;

public class MyPreference extends Preference {
    Context context;

    public MyPreference(Context context) {
        super(context);
        this.context = context;
    }

    public MyPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MyPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public MyPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    @Override
    protected void onBindView(View view) {
        // Colors are set after super binds, so they are not replaced by the default binding.
        super.onBindView(view);

        // Runs on every bind, so recycled row views get the colors again.
        TextView titleView = view.findViewById(android.R.id.title);
        titleView.setTextColor(ContextCompat.getColor(context, R.color.primaryText));
        TextView summaryView = view.findViewById(android.R.id.summary);
        summaryView.setTextColor(ContextCompat.getColor(context, R.color.md_grey_700));
    }
}
