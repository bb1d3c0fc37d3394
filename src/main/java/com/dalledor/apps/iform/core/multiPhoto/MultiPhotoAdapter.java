/*
 * Grid adapter over the caller's list of ZCBitmap, which it reads but never changes. Each cell
 * loads its picture from the local path, or from the photo URL when the path is null, and shows
 * the caption. It also ties a checkbox to pathToDel, the public list of keys marked for deletion,
 * which resetDel clears. The edit button hands the position, path and caption to the listener.
 */
package com.dalledor.apps.iform.core.multiPhoto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.data.ZCBitmap;
import com.dalledor.apps.iform.core.databinding.EditorMultiphotoGridItemBinding;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the multi-photo element's pictures: a checkbox marks a picture for deletion (pathToDel),
 * the edit button asks the listener to edit its caption.
 */
public class MultiPhotoAdapter extends BaseAdapter {
    /**
     * Each key is the photo's path, or its URL when the path is null, and is stored once.
     */
    public final List<String> pathToDel = new ArrayList<>();
    private final Context context;
    private final List<ZCBitmap> photoList;
    private OnItemChildClickListener listener;

    public interface OnItemChildClickListener {
        void onItemChildClick(int position, String path, String caption);
    }

    public MultiPhotoAdapter(Context context, List<ZCBitmap> photoList) {
        this.context = context;
        this.photoList = photoList;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        this.listener = listener;
    }

    public void resetDel() {
        pathToDel.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return photoList.size();
    }

    @Override
    public ZCBitmap getItem(int position) {
        return photoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell carries its binding as a tag under R.id.picture, set on every call, so
        // only new cells are inflated.
        EditorMultiphotoGridItemBinding binding = convertView == null
                ? EditorMultiphotoGridItemBinding.inflate(LayoutInflater.from(context), parent, false)
                : (EditorMultiphotoGridItemBinding) convertView.getTag(R.id.picture);
        binding.getRoot().setTag(R.id.picture, binding);
        ZCBitmap photo = getItem(position);
        String path = photo.getPhotoPath();
        String delKey = path != null ? path : photo.getPhotoURL();
        Glide.with(context)
                .load(path != null ? new File(path) : photo.getPhotoURL())
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(binding.picture);
        binding.caption.setText(photo.getPhotoCaption());
        // The old listener is removed first, or else setChecked on a recycled cell would add or
        // remove the previous photo's key.
        binding.checkbox.setOnCheckedChangeListener(null);
        binding.checkbox.setChecked(pathToDel.contains(delKey));
        binding.checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                if (!pathToDel.contains(delKey))
                    pathToDel.add(delKey);
            } else {
                pathToDel.remove(delKey);
            }
        });
        binding.btnEditCaption.setImageResource(R.drawable.action_bar_edit);
        binding.btnEditCaption.setOnClickListener(v -> {
            if (listener != null)
                listener.onItemChildClick(position, path, photo.getPhotoCaption());
        });
        return binding.getRoot();
    }
}
