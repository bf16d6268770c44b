/*
 * Shows every picture file under the public DCIM and Pictures folders in a three-column grid and
 * lets the user pick up to a maximum, returning the picked paths. onCreate does the whole scan on
 * the calling thread, then sorts newest first before building the grid. selectedPaths is the one
 * shared state. Cell clicks add and drop paths in it, each bind reads it to draw the check mark,
 * and the done button sends it back.
 */
package com.ximalaya.ting.android.xmlyeducation.imagepicker.multi_image_selector;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ximalaya.ting.android.xmlyeducation.common.utils.R;
import com.ximalaya.ting.android.xmlyeducation.imagepicker.multi_image_selector.utils.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 多图选择界面: the phone's pictures (camera and pictures folders, newest first) in a grid; a tap picks
 * or drops one, up to MAX_COUNT_KEY. Done returns the picked paths under RESULT_KEY, with
 * IMAGE_QUALITY_KEY and IS_CAMERA, as ImagePickerController reads them for request code 8.
 */
public class MultiImageSelectorActivity extends AppCompatActivity {
    /**
     * Intent extra with the most pictures that may be picked; 9 when absent.
     */
    public static final String MAX_COUNT_KEY = "MAX_COUNT_KEY";
    /**
     * Grid columns; also divides the screen width to give the cell size.
     */
    private static final int COLUMNS = 3;

    private final List<File> images = new ArrayList<>();
    /**
     * Absolute paths in the order picked, which is also the order returned.
     */
    private final ArrayList<String> selectedPaths = new ArrayList<>();
    private int maxSelectCount;
    private Button doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_image_selector);
        maxSelectCount = getIntent().getIntExtra(MAX_COUNT_KEY, 9);
        collectImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), images);
        collectImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), images);
        // The arguments are swapped in Long.compare, so later modification times sort first.
        Collections.sort(images, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });

        doneButton = findViewById(R.id.btn_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // The list goes back as picked and may be empty. The quality and camera flags are
                // always false from this screen.
                data.putStringArrayListExtra("RESULT_KEY", selectedPaths);
                data.putExtra("IMAGE_QUALITY_KEY", false);
                data.putExtra("IS_CAMERA", false);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        updateDoneButton();
        GridView grid = findViewById(R.id.grid_images);
        grid.setNumColumns(COLUMNS);
        // Cells are square, a third of the screen width each: 360 pixels on a 1080-pixel-wide
        // screen.
        grid.setAdapter(new ImageAdapter(ScreenUtils.getScreenSize(this).x / COLUMNS));
    }

    /** Picture files under dir and its folders (e.g. DCIM/Camera). */
    private static void collectImages(File dir, List<File> into) {
        // listFiles returns null for a folder that doesn't exist or can't be read, which quietly
        // ends that branch.
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Recursion descends into every subfolder.
            if (child.isDirectory()) {
                collectImages(child, into);
            } else if (child.getName().toLowerCase().matches(".+\\.(jpe?g|png|gif|webp)")) {
                into.add(child);
            }
        }
    }

    private void updateDoneButton() {
        // Fills the button text's placeholder with picked/maximum, e.g. "2/9".
        doneButton.setText(String.format(getString(R.string.gallery_limit_button),
                selectedPaths.size() + "/" + maxSelectCount));
    }

    private class ImageAdapter extends BaseAdapter {
        private final int cellSize;

        ImageAdapter(int cellSize) {
            this.cellSize = cellSize;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public File getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A reused cell keeps its old listener and check mark, so both are set again below for
            // the new position.
            final View cell = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.item_multi_image_selector, parent, false);
            cell.setLayoutParams(new GridView.LayoutParams(cellSize, cellSize));
            final String path = getItem(position).getAbsolutePath();
            final ImageView selectView = cell.findViewById(R.id.iv_select);
            // A fixed size: the grid also binds views it only measures, which never get one to wait for.
            Glide.with(MultiImageSelectorActivity.this).load(getItem(position)).apply(RequestOptions.overrideOf(cellSize))
                    .into((ImageView) cell.findViewById(R.id.iv_image));
            ((TextView) cell.findViewById(R.id.tv_name)).setText(getItem(position).getName());
            // The mark comes from selectedPaths, not from the view, so a recycled cell shows the
            // right state.
            selectView.setImageResource(selectedPaths.contains(path)
                    ? R.drawable.hybrid_btn_gallery_checked : R.drawable.hybrid_btn_gallery_check);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dropping is always allowed; picking only below the maximum.
                    if (selectedPaths.remove(path)) {
                        selectView.setImageResource(R.drawable.hybrid_btn_gallery_check);
                    } else if (selectedPaths.size() < maxSelectCount) {
                        selectedPaths.add(path);
                        selectView.setImageResource(R.drawable.hybrid_btn_gallery_checked);
                    } else {
                        Toast.makeText(MultiImageSelectorActivity.this,
                                String.format("最多选择%d张图片", maxSelectCount), Toast.LENGTH_SHORT).show();
                    }
                    // Runs after every tap, including a refused one, so the count stays current.
                    updateDoneButton();
                }
            });
            return cell;
        }
    }
}
