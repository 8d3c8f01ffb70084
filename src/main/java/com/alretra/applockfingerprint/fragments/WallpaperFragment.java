/*
 * Shows a video preview that pauses with the fragment and resumes from the same spot. Tapping the
 * video or the wallpaper button opens WallpaperActivity.
 */
package com.alretra.applockfingerprint.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.alretra.applockfingerprint.R;
import com.alretra.applockfingerprint.WallpaperActivity;

public class WallpaperFragment extends Fragment implements View.OnClickListener {
    public VideoView videoView;
    public int savedPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Saves the playback position before pausing. videoView must already be assigned in onCreateView.
     */
    @Override
    public void onPause() {
        super.onPause();
        savedPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    /**
     * Seeks to the position saved in onPause. On the first resume savedPosition is still 0, so
     * playback starts from the beginning.
     */
    @Override
    public void onResume() {
        super.onResume();
        videoView.seekTo(savedPosition);
        videoView.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_style, container, false);

        videoView = rootView.findViewById(R.id.video_view);
        videoView.setOnClickListener(this);

        rootView.findViewById(R.id.wallpaperButton).setOnClickListener(this);
        return rootView;
    }

    /**
     * Both registered views launch the same activity, and any other id is ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.video_view ||
                id == R.id.wallpaperButton) {
            Intent intent = new Intent(getContext(), WallpaperActivity.class);
            getContext().startActivity(intent);
        }
    }
}
