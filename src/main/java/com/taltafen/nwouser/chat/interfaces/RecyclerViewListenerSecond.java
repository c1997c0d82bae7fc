/*
 * Click callback that passes only the clicked item's position.
 */
package com.taltafen.nwouser.chat.interfaces;

public interface RecyclerViewListenerSecond {
    void itemClickListener(int position);
}
