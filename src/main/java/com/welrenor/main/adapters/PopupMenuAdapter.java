/*
 * Renders an array of PopupMenuItem as rows whose text1 TextView shows the item's string resource,
 * with its icon drawn on the left. A view is inflated from the given layout only when no recycled
 * view is passed in.
 */
package com.welrenor.main.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class PopupMenuAdapter extends ArrayAdapter<PopupMenuItem> {

  Context context;
  int layoutResourceId;


  PopupMenuItem data[] = null;

  public PopupMenuAdapter(Context context, int layoutResourceId, PopupMenuItem[] data) {
    super(context, layoutResourceId, data);
    this.layoutResourceId = layoutResourceId;
    this.context = context;
    this.data = data;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    PopupMenuItem item = data[position];

    if (convertView == null) {
      // The context must be an Activity, because it is cast to reach the inflater, and the layout
      // must contain a TextView with id text1.
      LayoutInflater inflater = ((Activity) context).getLayoutInflater();
      convertView = inflater.inflate(layoutResourceId, parent, false);
    }
    TextView tv = (TextView) convertView.findViewById(android.R.id.text1);

    tv.setText(item.textResId);
    // An icon id of 0 leaves the left side without a drawable.
    tv.setCompoundDrawablesWithIntrinsicBounds(item.iconResId, 0, 0, 0);

    return convertView;
  }
}
