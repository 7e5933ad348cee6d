/*
 * Shows Global's saved picture paths in a grid and, on a tap, loads the chosen picture large with
 * Picasso in a layer over the grid. A tap records the path and its position in Global, and the
 * delete and wallpaper buttons then act on that recorded picture. After a yes/no dialog, delete
 * removes the file and the list entry at the stored position, resets the position to -1 and
 * refreshes the grid. Back hides the large view first and closes the screen only on a second
 * press.
 */
package com.normeren.stpatricksdaycrop.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.normeren.stpatricksdaycrop.R;
import com.normeren.stpatricksdaycrop.dom.AdapterGridGallery;
import com.normeren.stpatricksdaycrop.dom.Global;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * The saved pictures in a grid, newest first. Tapping one shows it large, to set it as the
 * wallpaper or to delete it.
 */
public class GalleryActivity extends Activity {
    GridView grid;
    AdapterGridGallery adapter;
    RelativeLayout rel_chosen;
    ImageView image_chosen;
    ImageButton btn_delete, btn_wallpaper;
    /**
     * Built once and shown on each delete press, so every press opens a new dialog with the same
     * message and buttons.
     */
    AlertDialog.Builder yesNoBuilderDelete;
    Global m_global;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_gallery);
        m_global = (Global) getApplicationContext();

        grid = (GridView) findViewById(R.id.gallery_activity_grid);
        rel_chosen = (RelativeLayout) findViewById(R.id.gallery_activity_chosen);
        image_chosen = (ImageView) findViewById(R.id.gallery_activity_image_chosen);
        btn_delete = (ImageButton) findViewById(R.id.gallery_activity_btn_delete);
        btn_wallpaper = (ImageButton) findViewById(R.id.gallery_activity_btn_wallpaper);

        // The adapter holds Global's live list, so a removal shows after notifyDataSetChanged.
        adapter = new AdapterGridGallery(m_global.getPathArrayGallery(), this);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                // getItem returns the path string; it goes into Global so the delete listener and
                // WallpaperActivity can read it later.
                m_global.setGalleryPicturePath((String) adapter.getItem(position));
                m_global.setGalleryPicturePathPosition(position);
                // fit() waits until the view has its size and scales the image to it, centerInside
                // keeps the whole picture visible, and the placeholder shows until loading ends.
                Picasso.with(GalleryActivity.this)
                        .load(m_global.getGalleryPicturePath())
                        .fit()
                        .centerInside()
                        .noFade()
                        .placeholder(R.drawable.loading)
                        .into(image_chosen);
                rel_chosen.setVisibility(View.VISIBLE);
            }
        });

        // One listener serves both buttons; only the positive button acts, so "No" just closes the
        // dialog.
        DialogInterface.OnClickListener dialogClickListenerDelete = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    new File(Uri.parse(m_global.getGalleryPicturePath()).getPath()).delete();
                    // Removes by the position recorded on the last tap, not by searching for the
                    // path.
                    m_global.removeImagePathFromPathArrayGallery(m_global.getGalleryPicturePathPosition());
                    // -1 keeps the removed index from being used again by a later action.
                    m_global.setGalleryPicturePathPosition(-1);
                    adapter.notifyDataSetChanged();
                    rel_chosen.setVisibility(View.GONE);
                }
            }
        };
        yesNoBuilderDelete = new AlertDialog.Builder(this);
        yesNoBuilderDelete.setMessage("Are you sure you want to delete this picture?").setNegativeButton("No", dialogClickListenerDelete)
                .setPositiveButton("Yes", dialogClickListenerDelete);

        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                yesNoBuilderDelete.show();
            }
        });

        btn_wallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                // The intent carries no extras; WallpaperActivity gets the path through Global.
                m_global.setWallpaperPicturePath(m_global.getGalleryPicturePath());
                startActivity(new Intent(GalleryActivity.this, WallpaperActivity.class));
            }
        });
    }

    /**
     * From the large picture, back returns to the grid.
     */
    @Override
    public void onBackPressed() {
        if (rel_chosen.getVisibility() == View.VISIBLE) {
            rel_chosen.setVisibility(View.GONE);
        } else {
            finish();
        }
    }
}
