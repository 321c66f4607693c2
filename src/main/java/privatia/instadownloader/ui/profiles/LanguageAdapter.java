/*
 * Lists the available languages and marks one as selected. The constructor takes the list from
 * LanguageList and sets selectedPosition to the index whose code equals the saved preference,
 * leaving -1 when none matches. A tap on a row moves the selection to that row and rebinds
 * everything so only that row shows as selected. Callers read the choice back through
 * getSelectedLanguage or getSelectedPosition.
 */
package privatia.instadownloader.ui.profiles;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.model.LanguageItem;
import app.model.LanguageList;

import app.util.AppConstants;

import privatia.instadownloader.R;
import privatia.instadownloader.ui.AppMain;
import privatia.instadownloader.ui.view.LanguageView;

import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {

    public List<LanguageItem> languages;
    public int selectedPosition = -1;

    public LanguageAdapter() {
        languages = LanguageList.getLanguages();
        for (int i = 0; i < languages.size(); i++) {
            // The saved code, or the default when none is saved, is read on each pass, and the
            // first language with an equal code wins.
            String savedCode = AppMain.getInstance().getPreferences().getString(AppConstants.selectedLanguageKey,
                    AppConstants.defaultLanguage);
            if (savedCode.equals(languages.get(i).getCode())) {
                selectedPosition = i;
                break;
            }
        }
    }

    @NonNull
    @Override
    public LanguageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_language,
                parent, false);
        return new LanguageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull LanguageViewHolder holder, int position) {

        LanguageItem item = languages.get(position);
        holder.languageView.setLanguageData(item);
        // Every row is set both ways so a reused view drops an earlier selected state.
        holder.languageView.setSelected(position == selectedPosition);
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    public LanguageItem getSelectedLanguage() {
        // Requires a selection: at -1 the list lookup throws IndexOutOfBoundsException.
        return languages.get(selectedPosition);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    class LanguageViewHolder extends RecyclerView.ViewHolder {

        public LanguageView languageView;

        public LanguageViewHolder(@NonNull View itemView) {
            super(itemView);

            languageView = itemView.findViewById(R.id.languageItem);
            languageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPosition = getAdapterPosition();
                    // A full rebind is needed because the previously selected row must also be
                    // redrawn as unselected.
                    notifyDataSetChanged();
                }
            });
        }
    }
}
