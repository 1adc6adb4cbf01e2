/*
 * Lists sticker images from asset folders in a two-column grid, with a strip of folder tabs when
 * there is more than one folder. getFolders turns the intent extras into folder paths that each
 * end in "/". onCreate builds one tab per folder and shows the first. showFolder refills the
 * stickers list that the adapter reads. Tapping a sticker calls onStickerPicked, which subclasses
 * may override; the default opens StikerEdit. A broadcast receiver, registered in onCreate and
 * unregistered in onDestroy, closes the list when it gets the finish signal.
 */
package com.galridex.camera.masksnap.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galridex.camera.masksnap.Adpater.StickerAdapter;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.SpacingItemDecoration;
import com.galridex.camera.masksnap.R;
import com.galridex.camera.masksnap.options.OptionState;

import java.util.ArrayList;

public class StickerList extends LocalBaseActivity {

    /**
     * The adapter receives this same list instance, so showFolder clears and refills it in place
     * and notifies the adapter, instead of making a new list.
     */
    private final ArrayList<OptionState> stickers = new ArrayList<>();
    private StickerAdapter adapter;
    private LinearLayout folderLayout;

    // StikerEdit sends ACTION_LIST with FINISHLIST=FINISH once the sticker is added
    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("FINISH".equals(intent.getStringExtra("FINISHLIST"))) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_list);
        // Registered before the try block, so a failure later in onCreate still leaves a
        // registration that onDestroy can match.
        registerReceiver(finishReceiver, new IntentFilter("ACTION_LIST"));
        try {
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
            recyclerView.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.inline_padding)));
            adapter = new StickerAdapter(this, stickers);
            adapter.setOnItemClickListener(new StickerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The bounds check ignores any position outside the current list, such as -1.
                    if (position >= 0 && position < stickers.size()) {
                        onStickerPicked(stickers.get(position).title);
                    }
                }
            });
            recyclerView.setAdapter(adapter);

            folderLayout = (LinearLayout) findViewById(R.id.folderLayout);
            final ArrayList<String> folders = getFolders();
            int padding = getResources().getDimensionPixelSize(R.dimen.inline_padding) * 3;
            for (int i = 0; i < folders.size(); i++) {
                // Copied into a final local for the anonymous listener. Each tab's index matches
                // its child index in folderLayout, because tabs are added in list order, and
                // showFolder relies on that for highlighting.
                final int index = i;
                // The tab label is the last path segment. "sticker/kids/".split("/") drops the
                // trailing empty string and gives ["sticker", "kids"], so the label is "kids".
                String[] parts = folders.get(i).split("/");
                TextView folderView = new TextView(this);
                folderView.setText(parts[parts.length - 1]);
                folderView.setPadding(padding, padding, padding, padding);
                folderView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showFolder(folders.get(index), index);
                    }
                });
                folderLayout.addView(folderView);
            }
            // A single folder needs no tab strip, so the strip is hidden.
            findViewById(R.id.folderScroll).setVisibility(folders.size() > 1 ? View.VISIBLE : View.GONE);
            // getFolders never returns an empty list, so index 0 is valid here.
            showFolder(folders.get(0), 0);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    // c1..c20 asset folders ("NO/NO/NO" = empty slot), sticker_type=kid, or emoji1/ when nothing is sent
    private ArrayList<String> getFolders() {
        ArrayList<String> folders = new ArrayList<>();
        Intent intent = getIntent();
        if ("kid".equals(intent.getStringExtra("sticker_type"))) {
            folders.add("sticker/kids/");
            return folders;
        }
        // Reads extras c1 through c20 in order and skips slots that are missing, empty or the
        // placeholder. Each kept folder gets a trailing "/", so an asset path can be built as
        // folder + file name.
        for (int i = 1; i <= 20; i++) {
            String folder = intent.getStringExtra("c" + i);
            if (folder != null && folder.length() != 0 && !folder.equals("NO/NO/NO")) {
                folders.add(folder.endsWith("/") ? folder : folder + "/");
            }
        }
        if (folders.isEmpty()) {
            folders.add("emoji1/");
        }
        return folders;
    }

    private void showFolder(String folder, int index) {
        stickers.clear();
        try {
            // AssetManager.list takes the folder without its trailing slash. Every folder ends in
            // "/", so cutting the last character turns "emoji1/" into "emoji1". If listing fails,
            // the grid is left empty but the adapter is still notified.
            for (String file : getAssets().list(folder.substring(0, folder.length() - 1))) {
                OptionState sticker = new OptionState();
                sticker.title = folder + file;
                stickers.add(sticker);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        adapter.notifyDataSetChanged();
        // Colours tab i red when it matches the shown folder and dark grey otherwise.
        for (int i = 0; i < folderLayout.getChildCount(); i++) {
            ((TextView) folderLayout.getChildAt(i)).setTextColor(i == index ? Color.RED : Color.DKGRAY);
        }
    }

    protected void onStickerPicked(String assetPath) {
        try {
            Intent intent = new Intent(getApplicationContext(), StikerEdit.class);
            // The editor gets the asset path with "/android_asset/" in front: "emoji1/a.png"
            // becomes "/android_asset/emoji1/a.png".
            intent.putExtra("sticker_path", "/android_asset/" + assetPath);
            startActivity(intent);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException. The
            // catch logs it, and super.onDestroy still runs.
            unregisterReceiver(finishReceiver);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        super.onDestroy();
    }
}
