/*
 * Gives a count, an item and a View for each tab position.
 */
package com.ralvinia.funs.adapter;

import android.view.View;

public interface TabAdapter
{

    public int getCount();

    public Object getItem(int position);

    public View getView(int position);

}
