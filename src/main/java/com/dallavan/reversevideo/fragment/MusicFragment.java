package com.dallavan.reversevideo.fragment;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallavan.reversevideo.R;
import com.dallavan.reversevideo.activities.video.VideoFunActivity;
import com.dallavan.reversevideo.custom.video.VideoTimelineView;
import com.dallavan.reversevideo.utils.FileUtils;

import java.io.File;

/**
 * The music screen: picks a sound and the part of it to use, and hands them back to the editor
 * ("music_path", "start_audio_time", "end_audio_time" in ms, "id_music_sql"). Remove answers
 * result code 1.
 */
public class MusicFragment extends Fragment implements View.OnClickListener {

    /**
     * Request code that tells the picker's answer apart in onActivityResult.
     */
    static final int PICK_AUDIO = 224;
    /**
     * Equals Activity.RESULT_FIRST_USER, distinct from RESULT_OK (-1) and RESULT_CANCELED (0), so
     * the host can tell removal from cancel.
     */
    static final int RESULT_REMOVE = 1;

    private VideoTimelineView timeline;
    private TextView nameText;
    private String musicPath;
    private int musicId = -1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.music_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((VideoFunActivity) getActivity()).getToolbar().setTitle(R.string.add_music);
        timeline = (VideoTimelineView) view.findViewById(R.id.music_timeline);
        nameText = (TextView) view.findViewById(R.id.music_name);
        view.findViewById(R.id.pick_music_btn).setOnClickListener(this);
        view.findViewById(R.id.music_ok_btn).setOnClickListener(this);
        view.findViewById(R.id.music_remove_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pick_music_btn:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("audio/*");
                startActivityForResult(Intent.createChooser(intent, "Select Music"), PICK_AUDIO);
                break;
            case R.id.music_ok_btn:
                if (musicPath == null) {
                    // With no file picked, OK acts like cancel.
                    getActivity().setResult(Activity.RESULT_CANCELED);
                } else {
                    Intent data = new Intent();
                    data.putExtra("music_path", musicPath);
                    // Fractions times length give ms, truncated to int: 0.25 of a 200000 ms file
                    // gives 50000.
                    data.putExtra("start_audio_time", (int) (timeline.getLeftProgress() * timeline.getVideoLength()));
                    data.putExtra("end_audio_time", (int) (timeline.getRightProgress() * timeline.getVideoLength()));
                    data.putExtra("id_music_sql", musicId);
                    getActivity().setResult(Activity.RESULT_OK, data);
                }
                getActivity().finish();
                break;
            case R.id.music_remove_btn:
                getActivity().setResult(RESULT_REMOVE);
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_AUDIO && resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getData();
            String path = FileUtils.getPath(getContext(), uri);
            if (path == null) {
                // An unresolvable path keeps the earlier choice untouched.
                return;
            }
            musicPath = path;
            // Only "media" URIs carry a numeric id in their last segment; any other source gives
            // -1.
            musicId = "media".equals(uri.getAuthority()) ? (int) ContentUris.parseId(uri) : -1;
            nameText.setText(new File(musicPath).getName());
            // Reset comes first so the new file starts with its whole length selected.
            timeline.reset();
            timeline.setVideoPath(musicPath);
        }
    }
}
