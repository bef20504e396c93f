/*
 * Lists video folders produced by a VideoLoader in a RecyclerView that uses the superslim
 * LayoutManager, and sends bulk actions to the adapter. Each onStart sets up the list and runs a
 * new loader with this fragment as its listener. onVideosLoaded then installs a fresh
 * VideoAdapter. onClick acts on whichever adapter is installed, so no button responds until the
 * first load has finished. The cut action reloads the folders when the adapter runs its callback,
 * and the studio button goes to the Listener given at creation or taken from the host activity.
 */
package com.dallavan.reversevideo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.aes.aesadsnetwork.AdsLoader;
import com.dallavan.reversevideo.R;
import com.dallavan.reversevideo.gallery.VideoAdapter;
import com.dallavan.reversevideo.gallery.VideoFolder;
import com.dallavan.reversevideo.gallery.VideoLoader;
import com.tonicartos.superslim.LayoutManager;

import java.util.List;

public class FolderFragment extends Fragment implements View.OnClickListener, VideoLoader.VideoLoadListener {


    public static final String TAG = FolderFragment.class.getSimpleName();
    RecyclerView recyclerView;
    private MenuItem menuItem;
    private boolean allSelected = false;
    private Listener listener;
    private AdsLoader adsLoader = null;

    /**
     * The listener is held in a plain field, not in the arguments. A fragment the system recreates
     * through the no-arg constructor takes its host activity as the listener in onAttach.
     */
    public static FolderFragment newInstance(Listener listener) {
        final FolderFragment folderFragment = new FolderFragment();
        folderFragment.listener = listener;
        return folderFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The field is filled here only when newInstance left it empty, so a listener passed there
        // wins over the host activity.
        if (listener == null && context instanceof Listener) {
            listener = (Listener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.folder_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated");
        // Every listed button sends its presses to onClick, which ignores them until an adapter is
        // loaded.
        bindClickListeners();
        // A new AdsLoader is created each time the view is built, and it starts loading straight
        // away.
        adsLoader = new AdsLoader(getActivity(), true);
        adsLoader.load();
    }

    private void bindClickListeners() {
        getView().findViewById(R.id.btn_video_select).setOnClickListener(this);
        getView().findViewById(R.id.btn_cat).setOnClickListener(this);
        getView().findViewById(R.id.btn_video_share).setOnClickListener(this);
        getView().findViewById(R.id.btn_video_delete).setOnClickListener(this);
        getView().findViewById(R.id.folder_exit).setOnClickListener(this);
        getView().findViewById(R.id.image_move_studio).setOnClickListener(this);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to this screen rebuilds the list setup and queries the
        // folders again. The layout manager has to be set before onVideosLoaded installs the
        // adapter.
        initRecyclerView();
        loadFolders();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }


    private void initRecyclerView() {
        final View view = getView();
        // getView is null once the view is destroyed. In that case recyclerView keeps its earlier
        // value, or stays null.
        if (view != null) {
            recyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);
            recyclerView.setLayoutManager(new LayoutManager(getActivity()));
            // Tells RecyclerView that its own size does not depend on the adapter's contents, so
            // item changes do not re-measure the list view.
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        }
    }

    private void loadFolders() {
        // A new loader is built for every load and reports back through onVideosLoaded.
        VideoLoader videoLoader = new VideoLoader(getActivity());
        videoLoader.setListener(this);
        videoLoader.execute();
    }


    @Override
    public void onVideosLoaded(List<VideoFolder> videoFolderList) {
        Log.d(TAG, "onLoadFinish");
        // Each load installs a new adapter, so any selection on the old one is dropped and the next
        // select press selects all.
        allSelected = false;
        VideoAdapter videoAdapter = new VideoAdapter(videoFolderList, getActivity());
        // Replacing the adapter rebinds every row from the new list.
        recyclerView.setAdapter(videoAdapter);
    }


    @Override
    public void onClick(View view) {
        // Until the first load finishes there is no adapter, so every button is ignored, exit
        // included.
        final VideoAdapter adapter = (VideoAdapter) recyclerView.getAdapter();
        if (adapter == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.folder_exit:
                // Finishes the whole host activity, not only this fragment.
                getActivity().finish();
                break;
            case R.id.btn_video_select:
                if (!allSelected) {
                    adapter.selectAll();
                } else {
                    adapter.deselectAll();
                }
                // Flips here and is reset by each load, so it tracks which of select-all or
                // deselect-all the next press performs.
                allSelected = !allSelected;
                break;
            case R.id.btn_cat:
                // Reload the folders once the adapter has finished its work
                adapter.cutSelected(new Runnable() {
                    @Override
                    public void run() {
                        loadFolders();
                    }
                });
                break;
            case R.id.btn_video_share:
                adapter.shareSelected();
                break;
            case R.id.btn_video_delete:
                adapter.deleteSelected();
                break;
            case R.id.image_move_studio:
                Log.d("onItemMovePager ", " 111111 ");
                // Null when the fragment was not built through newInstance and its host is no
                // Listener.
                if (listener != null) {
                    listener.onStudioClick();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Implemented by whoever reacts to the studio button. onAttach falls back to the host activity
     * when it implements this.
     */
    public interface Listener {
        void onStudioClick();
    }

}
