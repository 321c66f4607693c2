/*
 * Binds the saved profile history from the application instance into list rows showing picture,
 * profile name and full name, and reports taps on a row or its options button through
 * OnProfileClickListener. The list is fetched once in the constructor, and pictures load through
 * the Glide RequestManager passed in, so their requests follow that manager's lifecycle.
 */
package privatia.instadownloader.ui.profiles;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import app.model.ProfileObject;

import privatia.instadownloader.R;
import privatia.instadownloader.ui.AppMain;

import java.util.List;

public class ProfileListAdapter extends RecyclerView.Adapter<ProfileListAdapter.ProfileViewHolder> {
    /**
     * Taken once from AppMain and not replaced in this class; it may be null, which getItemCount
     * turns into zero rows.
     */
    private List<ProfileObject> profiles;
    private RequestManager glideManager;

    private OnProfileClickListener clickListener;
    public ProfileListAdapter(RequestManager glideManager) {
        this.glideManager = glideManager;
        profiles = AppMain.getInstance().getHistoryItems();
    }
    @Override
    public int getItemCount() {
        // Null and empty lists both give 0; three profiles give 3.
        return profiles != null && profiles.size() > 0 ? profiles.size() : 0;
    }

    public void setOnProfileClickListener(OnProfileClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onBindViewHolder(ProfileViewHolder holder, int position) {
        // RecyclerView binds only positions below getItemCount, so this check in practice guards
        // an empty list.
        if (position >= 0 && profiles.size() > 0) {
            holder.userNameText.setText(profiles.get(position).getProfileName());
            holder.fullNameText.setText(profiles.get(position).getProfileFullName());
            // Centre-cropped picture with the profile icon placeholder; the memory cache is
            // skipped, so each bind reads from the disk cache, which keeps the fetched source
            // data, or from the source.
            RequestBuilder<Drawable> request = glideManager.load(profiles.get(position).getProfilePicPath());
            request.thumbnail(0.3f);
            request
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.DATA))
                    .apply(RequestOptions.skipMemoryCacheOf(true))
                    .apply(RequestOptions.centerCropTransform())
                    .apply(RequestOptions.placeholderOf(R.drawable.ic_profile_50dp))
                    .into(holder.profilePic);
        }
    }

    @Override
    public ProfileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_profile_list, parent, false);
        return new ProfileViewHolder(view);
    }


    public class ProfileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AppCompatImageView profilePic, optionsButton;
        AppCompatTextView userNameText, fullNameText;
        public ProfileViewHolder(View itemView) {
            super(itemView);
            // The row and its options button share one handler, so the listener gets the same
            // position and profile for either tap and cannot tell them apart.
            itemView.setOnClickListener(this);
            profilePic = itemView.findViewById(R.id.imgProfilePicList);
            optionsButton = itemView.findViewById(R.id.imgDownloadProfileListOptions);
            optionsButton.setOnClickListener(this);
            userNameText = itemView.findViewById(R.id.txtProfileNameList);
            fullNameText = itemView.findViewById(R.id.txtProfileFullNameList);
        }

        @Override
        public void onClick(View v) {
            if (null != clickListener) {
                // The position is read at tap time, so it matches the row's current place in the
                // adapter rather than the one it was bound at.
                clickListener.onProfileClick(getAdapterPosition(), profiles.get(getAdapterPosition()));
            }
        }
    }

    public interface OnProfileClickListener {
        void onProfileClick(int position, ProfileObject profileObject);
    }
}
