/*
 * Feeds a list of image folders to a list view, with an extra "all images" row at position 0 ahead
 * of the real folders. Positions above 0 map to folders[i - 1], so getCount, getFolder and getView
 * all shift by one. Row 0 shows the image count summed over every folder and uses the first
 * folder's cover. The selected row is held in selectedIndex as an adapter position and is marked
 * by the indicator icon. setFolders and setSelectedIndex both call notifyDataSetChanged so the
 * list redraws, and rows are reused through a ViewHolder stored as each view's tag.
 */
package me.nereo.multi_image_selector.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynefen.libcommonui.R;
import com.squareup.a.t;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.bean.Folder;

/**
 * 图片文件夹Adapter
 * 
 */
public class FolderAdapter extends BaseAdapter {

    /**
     * Never null: it starts as an empty list, and setFolders either swaps in a non-empty list or
     * clears this one.
     */
    private List<Folder> folders = new ArrayList<>();
    private Context context;

    private LayoutInflater inflater;

    /**
     * Pixel size read once from mis_folder_cover_size in the constructor.
     */
    int coverSize;            // 封面大小
    /**
     * Adapter position, not folder index: 0 is the "all" row, so the folder at index k is selected
     * with k + 1.
     */
    int selectedIndex = 0;    // 选中状态

    @Override
    public Object getItem(int i) {
        // Position 0 yields null because getFolder has no Folder for the "all" row.
        return getFolder(i);
    }

    public FolderAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // getDimensionPixelOffset drops any fraction of a pixel.
        coverSize = this.context.getResources().getDimensionPixelOffset(R.dimen.mis_folder_cover_size);
    }

    public void setFolders(List<Folder> folders) {
        // A null list and an empty list end the same way, with no folders and getCount returning
        // 1, so only the "all" row remains.
        if (folders != null && folders.size()>0) {
            // Keeps the caller's list reference rather than a copy.
            this.folders = folders;
        }else{
            this.folders.clear();
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One more than the folder count for the "all" row, so 3 folders give 4 rows.
        return folders.size() + 1;
    }

    public Folder getFolder(int i){
        // Position 0 is the "all" row; position 2 returns folders.get(1).
        if (i == 0) {
            return null;
        }
        return folders.get(i-1);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A fresh view gets a new holder, which tags itself onto the view; a recycled view gets
        // its holder back from the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.mis_list_item_folder, viewGroup,
                    false);
            holder = new ViewHolder(view);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        if (holder != null) {
            if (i == 0) {
                holder.name.setText(R.string.mis_folder_all);
                holder.path.setText("/sdcard");
                // Folders holding 5 and 7 images show 12, followed by the photo unit string.
                holder.size.setText(String.format("%d%s", getTotalImageCount(), context.getResources().getString(R.string.mis_photo_unit)));
                // With no folders the cover view is left as it is.
                if(folders.size()>0) {
                    // The "all" row borrows the first folder's cover.
                    Folder f = folders.get(0);
                    if (f != null && f.cover != null) {
                        // The cover file of the first folder is passed through the chain that
                        // starts at t.a(context), with holder.cover as the last argument and
                        // mis_default_error among the arguments.
                        t.a(context)
                                .a(new File(f.cover.path))
                                .b(R.drawable.mis_default_error)
                                .a(R.dimen.mis_folder_cover_size, R.dimen.mis_folder_cover_size)
                                .d()
                                .a(holder.cover);
                    } else {
                        holder.cover.setImageResource(R.drawable.mis_default_error);
                    }
                }
            } else {
                // Any position above 0 is bound to folders.get(i - 1).
                holder.bind(getFolder(i));
            }

            // INVISIBLE rather than GONE keeps the indicator's space in the row layout, so rows
            // line up whether or not they are selected.
            if (selectedIndex == i) {
                holder.indicator.setVisibility(View.VISIBLE);
            } else {
                holder.indicator.setVisibility(View.INVISIBLE);
            }
        }
        return view;
    }

    /**
     * A folder whose images list is null adds nothing to the count, as bind also checks for null.
     */
    private int getTotalImageCount(){
        int count  = 0;
        // An empty list gives 0.
        if(this.folders != null && this.folders.size()>0) {
            for (Folder folder : this.folders) {
                if (folder.images != null) {
                    count += folder.images.size();
                }
            }
        }
        return count;
    }

    public void setSelectedIndex(int i) {
        // Re-selecting the current position returns early and skips a redraw.
        if (selectedIndex == i) {
            return;
        }
        selectedIndex = i;
        notifyDataSetChanged();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Looks up the five child views once per inflated row and keeps them on the view's tag for
     * reuse.
     */
    class ViewHolder {
        ImageView cover;
        TextView name;
        TextView path;
        TextView size;
        ImageView indicator;

        ViewHolder(View view) {
            cover = (ImageView) view.findViewById(R.id.cover);
            name = (TextView) view.findViewById(R.id.name);
            path = (TextView) view.findViewById(R.id.path);
            size = (TextView) view.findViewById(R.id.size);
            indicator = (ImageView) view.findViewById(R.id.indicator);
            view.setTag(this);
        }

        void bind(Folder folder) {
            // A null folder returns at once and leaves the row's earlier contents in place.
            if (folder == null) {
                return;
            }
            name.setText(folder.name);
            path.setText(folder.path);
            if (folder.images != null) {
                size.setText(String.format("%d%s", folder.images.size(), FolderAdapter.this.context.getResources().getString(R.string.mis_photo_unit)));
            } else {
                // When the image list is unknown, the row shows "*" before the unit instead of a
                // number.
                size.setText("*" + FolderAdapter.this.context.getResources().getString(R.string.mis_photo_unit));
            }
            if(folder.cover!=null){
                t.a(FolderAdapter.this.context)
                        .a(new File(folder.cover.path))
                        .a(R.drawable.mis_default_error)
                        .a(R.dimen.mis_folder_cover_size, R.dimen.mis_folder_cover_size)
                        .d()
                        .a(cover);
            }else{
                // With no cover, the error drawable is set directly and no file is loaded.
                cover.setImageResource(R.drawable.mis_default_error);
            }
        }
    }
}
