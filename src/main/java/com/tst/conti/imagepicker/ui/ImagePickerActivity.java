/*
 * Shows device images in a grid by folder and returns the chosen ones to its caller.
 * MediaLoaderCallbacks fills folders and images, and both adapters wrap those same list objects,
 * so the lists are changed in place and followed by notifyDataSetChanged. A tap either finishes at
 * once with one image or, in multi mode, toggles it in selected, which the done button returns in
 * tap order. The grid adapter also reads selected to frame picked cells.
 */
package com.tst.conti.imagepicker.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tst.conti.R;

import java.util.ArrayList;

import app.imagepicker.HeightLimitLayout;
import app.imagepicker.MediaLoaderCallbacks;
import base.HostActivity;
import imagecache.ImagePipelineHolder;
import model.ImageFolder;
import model.ImageItem;

/**
 * The gallery screen: a grid of the current folder's images and a folder list. Returns RESULT_OK
 * with the picked images under "extra_image_list".
 */
public class ImagePickerActivity extends HostActivity {
    /** param_select_mode for picking several images; 0 picks one. */
    public static final int SELECT_MODE = 1;

    public final ArrayList<ImageFolder> folders = new ArrayList<>();
    /** The images of the folder the grid shows. */
    public final ArrayList<ImageItem> images = new ArrayList<>();
    /**
     * Picked images in tap order; ImageItem does not override equals, so contains and remove match
     * by object identity.
     */
    public final ArrayList<ImageItem> selected = new ArrayList<>();
    /**
     * SELECT_MODE means multi-pick; any other value, including the default 0, returns on the first
     * tap.
     */
    public int selectMode;
    /**
     * Upper bound on selected in multi mode; it defaults to 1 when the extra is absent.
     */
    public int maxSelectSize;
    public ArrayAdapter<ImageItem> imageAdapter;
    public HeightLimitLayout folderPopup;
    public TextView folderNameView;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_image_picker);
        this.selectMode = getIntent().getIntExtra("param_select_mode", 0);
        this.maxSelectSize = getIntent().getIntExtra("param_max_select_size", 1);
        // 120dp in pixels, truncated; at density 2.0 a cell is 240 px high.
        final int cellHeight = (int) (120 * getResources().getDisplayMetrics().density);
        this.imageAdapter = new ArrayAdapter<ImageItem>(this, 0, this.images) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView cell = (ImageView) convertView;
                if (cell == null) {
                    cell = new ImageView(parent.getContext());
                    cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, cellHeight));
                    cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                ImageItem item = getItem(position);
                // On a cache miss the thumbnail is decoded here, on the UI thread; a null bitmap
                // leaves the cell without an image.
                cell.setImageBitmap(ImagePipelineHolder.instance.getPipeline().getThumbnail(item.path));
                // A selected image is framed in blue
                boolean isSelected = selected.contains(item);
                // The frame is a sixteenth of the cell height: a 240 px cell gets 15 px of
                // padding, and the blue background shows through it.
                int frame = isSelected ? cellHeight / 16 : 0;
                cell.setPadding(frame, frame, frame, frame);
                cell.setBackgroundColor(isSelected ? 0xFF1E88E5 : 0xFFDDDDDD);
                return cell;
            }
        };
        GridView grid = findViewById(R.id.grid);
        grid.setAdapter(this.imageAdapter);
        // The item is looked up in images at click time, so it follows whichever folder showFolder
        // last loaded.
        grid.setOnItemClickListener((parent, view, position, id) -> onImageClick(this.images.get(position)));

        this.folderPopup = findViewById(R.id.folder_popup);
        this.folderPopup.contentView = findViewById(R.id.folder_list);
        this.folderPopup.folderAdapter = new ArrayAdapter<ImageFolder>(this, android.R.layout.simple_list_item_1, this.folders) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base row from simple_list_item_1 is a TextView whose text is replaced with
                // name and count, such as "Camera (2)".
                TextView row = (TextView) super.getView(position, convertView, parent);
                ImageFolder folder = getItem(position);
                row.setText(folder.name + " (" + folder.images.size() + ")");
                return row;
            }
        };
        this.folderPopup.contentView.setAdapter(this.folderPopup.folderAdapter);
        this.folderPopup.contentView.setOnItemClickListener((parent, view, position, id) -> showFolder(this.folders.get(position)));
        this.folderPopup.setOnClickListener(v -> this.folderPopup.setVisibility(View.GONE));
        this.folderNameView = findViewById(R.id.folder_name);
        this.folderNameView.setOnClickListener(v -> this.folderPopup.open(grid));

        View done = findViewById(R.id.btn_done);
        done.setVisibility(this.selectMode == SELECT_MODE ? View.VISIBLE : View.GONE);
        done.setOnClickListener(v -> finishWith(this.selected));
        // Loader id 0; its callbacks fill folders and images and reload them when the media
        // content changes.
        getLoaderManager().initLoader(0, null, new MediaLoaderCallbacks(this));
    }

    public void showFolder(ImageFolder folder) {
        // Clears and refills the list the adapter holds rather than assigning a new one, which the
        // adapter would never see.
        this.images.clear();
        this.images.addAll(folder.images);
        this.imageAdapter.notifyDataSetChanged();
        this.folderNameView.setText(folder.name);
        this.folderPopup.setVisibility(View.GONE);
    }

    /** Single mode returns the image; multi mode toggles it while fewer than the maximum are picked. */
    public void onImageClick(ImageItem item) {
        // In multi mode, remove returning true unselects the image; otherwise it is added only
        // below the cap, so with a cap of 9 a tenth new tap does nothing.
        if (this.selectMode != SELECT_MODE) {
            ArrayList<ImageItem> picked = new ArrayList<>();
            picked.add(item);
            finishWith(picked);
        } else if (!this.selected.remove(item) && this.selected.size() < this.maxSelectSize) {
            this.selected.add(item);
        }
        // Redraws the cells so their frames match selected.
        this.imageAdapter.notifyDataSetChanged();
    }

    public void finishWith(ArrayList<ImageItem> picked) {
        // The list goes out as Parcelable extras, so each ImageItem is written and read back
        // through its Parcel methods.
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("extra_image_list", picked));
        finish();
    }
}
