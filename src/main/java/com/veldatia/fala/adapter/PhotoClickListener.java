/*
 * Callbacks for tapping the add cell or deleting a photo.
 */
package com.veldatia.fala.adapter;

public interface PhotoClickListener {
    void onAddClick();
    void onDeleteClick(int position);
}
