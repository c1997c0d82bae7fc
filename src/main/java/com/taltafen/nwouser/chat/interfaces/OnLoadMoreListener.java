/*
 * A single no-argument callback, fired to ask for more items.
 */
package com.taltafen.nwouser.chat.interfaces;

public interface OnLoadMoreListener {

    void onLoadMore();
}
