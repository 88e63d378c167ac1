/*
 * Pairs a drawable resource id with a string resource id for one popup menu row.
 */
package com.welrenor.main.adapters;

class PopupMenuItem {

  public int iconResId;
  public int textResId;

  public PopupMenuItem(int iconResId, int textId) {
    this.iconResId = iconResId;
    this.textResId = textId;
  }
}
