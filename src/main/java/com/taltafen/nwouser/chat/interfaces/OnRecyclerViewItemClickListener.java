/*
 * Row callbacks: a plain click with position and id, and a delete-related click with a flag.
 */
package com.taltafen.nwouser.chat.interfaces;

public interface OnRecyclerViewItemClickListener {

    void onRecyclerViewItemClicked(int position, int id);

    void onReycleViewItemClickedtoDelete(int position, boolean b);
}
