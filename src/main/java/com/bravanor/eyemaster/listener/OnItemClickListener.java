/*
 * Click callback carrying the clicked view, its position and its typed item.
 */
package com.bravanor.eyemaster.listener;

import android.view.View;

public interface OnItemClickListener<T> {
    void onItemClick(View view, int position, T status);
}
