// Stand-in for MultiImageSelector's MultiImageSelectorActivity: a grid, built in code, of the
// images MediaStore holds (and a camera cell when asked); returns the chosen paths in "select_result".
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.bean.ImageItem;

public class MultiImageSelectorActivity extends Activity {

    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
    public static final String EXTRA_RESULT = "select_result";
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;

    private static final int REQUEST_CAMERA = 100;
    private static final int COLUMNS = 3;

    private int mode;
    private int maxCount;
    private boolean showCamera;
    private final List<ImageItem> images = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();
    private Button submit;
    private ImageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mode = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
        maxCount = intent.getIntExtra(EXTRA_SELECT_COUNT, 9);
        showCamera = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, true);
        ArrayList<String> defaults = intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
        if (mode == MODE_MULTI && defaults != null) {
            selected.addAll(defaults);
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        submit = new Button(this);
        submit.setOnClickListener(v -> finishWith(selected));
        submit.setVisibility(mode == MODE_MULTI ? View.VISIBLE : View.GONE);
        root.addView(submit, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        GridView grid = new GridView(this);
        grid.setNumColumns(COLUMNS);
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        adapter = new ImageAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> onCellClick(position));
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        updateSubmit();
        loadImages();
    }

    /** Reads the images from MediaStore, newest first, off the UI thread. */
    private void loadImages() {
        // Every image with a file on disk goes into one flat grid read by a plain thread, with no
        // folder picker and no preview screen, unlike the library's selector.
        new Thread(() -> {
            List<ImageItem> found = new ArrayList<>();
            String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.DATE_ADDED};
            try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    columns, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
                while (cursor != null && cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    if (path != null && new File(path).exists()) {
                        found.add(new ImageItem(path, cursor.getString(1), cursor.getLong(2)));
                    }
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            runOnUiThread(() -> {
                images.clear();
                images.addAll(found);
                adapter.notifyDataSetChanged();
            });
        }).start();
    }

    private void onCellClick(int position) {
        if (showCamera && position == 0) {
            Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (capture.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(capture, REQUEST_CAMERA);
            } else {
                Toast.makeText(this, "No camera app", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        String path = adapter.getItem(position).path;
        if (mode == MODE_SINGLE) {
            ArrayList<String> one = new ArrayList<>();
            one.add(path);
            finishWith(one);
        } else if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() >= maxCount) {
            Toast.makeText(this, "At most " + maxCount, Toast.LENGTH_SHORT).show();
        } else {
            selected.add(path);
        }
        updateSubmit();
        adapter.notifyDataSetChanged();
    }

    private void updateSubmit() {
        submit.setText(getString(android.R.string.ok) + " (" + selected.size() + "/" + maxCount + ")");
        submit.setEnabled(!selected.isEmpty());
    }

    private void finishWith(ArrayList<String> paths) {
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_RESULT, paths);
        setResult(RESULT_OK, data);
        finish();
    }

    /** A photo from the camera app comes back as a bitmap; it is saved and returned with the selection. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA || resultCode != RESULT_OK || data == null || data.getExtras() == null) {
            return;
        }
        // The capture intent carries no EXTRA_OUTPUT, so the camera app hands back only a small
        // thumbnail Bitmap in "data", and the saved JPEG is thumbnail-sized; the library's
        // selector has the camera write a full-size photo to a file instead.
        Object photo = data.getExtras().get("data");
        if (!(photo instanceof Bitmap)) {
            return;
        }
        File file = new File(getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            ((Bitmap) photo).compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        ArrayList<String> result = new ArrayList<>();
        if (mode == MODE_MULTI) {
            result.addAll(selected);
        }
        // In multi mode the new photo is added after the current selection without checking
        // maxCount, so with 9 of 9 chosen the result holds 10 paths.
        result.add(file.getAbsolutePath());
        finishWith(result);
    }

    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size() + (showCamera ? 1 : 0);
        }

        @Override
        public ImageItem getItem(int position) {
            return images.get(showCamera ? position - 1 : position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return showCamera && position == 0 ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int size = parent.getWidth() > 0 ? parent.getWidth() / COLUMNS
                    : getResources().getDisplayMetrics().widthPixels / COLUMNS;
            if (getItemViewType(position) == 0) {
                ImageView camera = convertView != null ? (ImageView) convertView : new ImageView(MultiImageSelectorActivity.this);
                camera.setImageResource(android.R.drawable.ic_menu_camera);
                camera.setScaleType(ImageView.ScaleType.CENTER);
                camera.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                return camera;
            }
            FrameLayout cell = (FrameLayout) convertView;
            if (cell == null) {
                cell = new FrameLayout(MultiImageSelectorActivity.this);
                ImageView image = new ImageView(MultiImageSelectorActivity.this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.addView(image, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                CheckBox check = new CheckBox(MultiImageSelectorActivity.this);
                check.setClickable(false);
                check.setFocusable(false);
                cell.addView(check, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            }
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            ImageItem item = getItem(position);
            Glide.with(MultiImageSelectorActivity.this).load(new File(item.path)).into((ImageView) cell.getChildAt(0));
            CheckBox check = (CheckBox) cell.getChildAt(1);
            check.setVisibility(mode == MODE_MULTI ? View.VISIBLE : View.GONE);
            check.setChecked(selected.contains(item.path));
            return cell;
        }
    }
}
