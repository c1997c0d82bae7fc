/*
 * Click callback for a country row, passing its position, an id and the country name.
 */
package com.taltafen.nwouser.chat.interfaces;

public interface OnCountryRecyclerViewClickListener {

    void onRecyclerViewItemClicked(int position, int id, String country_name);
}
