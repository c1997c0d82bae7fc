/*
 * Backs a Spinner with a list of CountryModel. getView draws the closed spinner with
 * simple_spinner_item, and getDropDownView draws each open row with simple_spinner_dropdown_item,
 * both through bindView.
 */
package com.taltafen.nwouser.common.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltafen.nwouser.common.Models.CountryModel;

import java.util.ArrayList;

/**
 * Countries for a Spinner, each shown by its text_to_show ("name (+code)").
 */
public class SpinnerAdapter extends BaseAdapter {

    private Context context;
    /**
     * The caller's list itself, not a copy: its current size and order are what getCount and
     * getItem report.
     */
    private ArrayList<CountryModel> countryList;

    public SpinnerAdapter(Context context, ArrayList<CountryModel> countryList) {
        this.context = context;
        this.countryList = countryList;
    }

    @Override
    public int getCount() {
        return countryList.size();
    }

    @Override
    public CountryModel getItem(int position) {
        return countryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * Inflates the given layout only when no recycled view is offered. Both platform layouts hold
     * a TextView with id text1, so the same lookup works for either.
     */
    private View bindView(int position, View convertView, ViewGroup parent, int layout) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(countryList.get(position).getText_to_show());
        return convertView;
    }
}
