/*
 * A two-page pager for saved creations, each page a two-column grid of file paths. getItem makes a
 * new CFC_CreationPage for each position and passes the position in a "page" argument. The page
 * reads that argument back in onCreateView to choose the folder and the file extension. It then
 * lists the folder and hands the matching absolute paths to CFC_Creation_Adpter.
 */
package com.bramevio.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralevo.natureeffectvideomaker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.io.comparator.NameFileComparator;

/**
 * The two pages of the creations screen: page 0 the GIFs of the gif folder, page 1 the videos of
 * the output folder.
 */
public class CFC_VP_Adapter extends FragmentPagerAdapter {

    Context context;

    public CFC_VP_Adapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        // The "page" key is the only link between position and content: onCreateView reads it
        // back, and the tests find each page's fragment by it.
        args.putInt("page", position);
        CFC_CreationPage page = new CFC_CreationPage();
        page.setArguments(args);
        return page;
    }

    @Override
    public int getCount() {
        // Only position 0 means GIFs in onCreateView, so any count above 2 would add more video
        // pages.
        return 2;
    }

    /**
     * One page: the page's files, sorted by name, in a two-column grid.
     */
    public static class CFC_CreationPage extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            RecyclerView rcv = (RecyclerView) inflater.inflate(R.layout.cfc_fragment_creation, container, false);
            // Any value other than 0 is treated as the video page.
            boolean gifs = getArguments().getInt("page") == 0;
            File root = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_folder));
            File folder = new File(root, getString(gifs ? R.string.gif : R.string.output));
            ArrayList<String> paths = new ArrayList<>();
            // listFiles gives null when the folder is missing or not a directory; paths then stays
            // empty and the grid shows nothing.
            File[] files = folder.listFiles();
            if (files != null) {
                // Sorting comes before filtering, so the kept paths stay in name order: GIF_2.gif,
                // GIF_1.gif and notes.txt become GIF_1.gif then GIF_2.gif, and notes.txt is
                // dropped.
                Arrays.sort(files, NameFileComparator.NAME_COMPARATOR);
                for (File file : files) {
                    // Lower-casing first makes the extension match ignore case, so "A.GIF" is
                    // listed too.
                    if (file.getName().toLowerCase().endsWith(gifs ? ".gif" : ".mp4")) {
                        paths.add(file.getAbsolutePath());
                    }
                }
            }
            rcv.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            rcv.setAdapter(new CFC_Creation_Adpter(getActivity(), paths));
            return rcv;
        }
    }
}
