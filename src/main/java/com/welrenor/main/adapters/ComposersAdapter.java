/*
 * Builds a two-level SimpleExpandableListAdapter of works for a chosen sorting type. getAdapter
 * fetches a map of group name to work list from Database, turns the sorted keys into group rows
 * and each group's works into child rows, then returns an adapter whose overridden getChildView
 * fills each child row from the stored Work. The fields are overwritten on every call.
 */
package com.welrenor.main.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.welrenor.main.R;
import com.welrenor.main.core.Database;
import com.welrenor.main.core.Work;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class ComposersAdapter {
  Context ctx;
  private HashMap<String, LinkedList<Work>> groupsHash;
  ArrayList<Map<String, String>> groupData;
  Map<String, String> groupItem;
  ArrayList<ArrayList<Map<String, Work>>> childData;
  ArrayList<Map<String, Work>> childDataItem;
  Map<String, Work> childEntry;
  private SimpleExpandableListAdapter adapter;

  public ComposersAdapter(Context ctx) {
    this.ctx = ctx;
  }

  public SimpleExpandableListAdapter getAdapter(String sortingType) {
    String[] groupFrom = new String[]{"groupName"};
    int[] groupTo = new int[]{android.R.id.text1};
    // Starts empty so that an unrecognised sortingType yields an adapter with no groups;
    // sortingType must not be null, since equals is called on it.
    groupsHash = new HashMap<>();

    if (sortingType.equals("byType")) {
      groupsHash = Database.getGroups();
    } else if (sortingType.equals("byYear")) {
      groupsHash = Database.getYears();
    } else if (sortingType.equals("byKey")) {
      groupsHash = Database.getKey();
    } else if (sortingType.equals("byIndex")) {
      groupsHash = Database.getIndexGroups();
    } else if (sortingType.equals("byFamous")) {
      groupsHash = Database.getFamousGroups();
    }

    // Group names are sorted as plain strings, so for example "10" comes before "9" and uppercase
    // letters come before lowercase.
    String[] groupNames = groupsHash.keySet().toArray(new String[groupsHash.keySet().size()]);
    Arrays.sort(groupNames);


    groupData = new ArrayList<>();

    for (String groupName : groupNames) {
      groupItem = new HashMap<>();
      groupItem.put("groupName", groupName);
      groupData.add(groupItem);
    }

    childData = new ArrayList<>();
    for (int i = 0; i < groupData.size(); i++) {
      childDataItem = new ArrayList<>();

      LinkedList<Work> currentGroup = groupsHash.get(groupData.get(i).get("groupName"));

      //we sort the List except when we have composer index list
      if (!sortingType.equals("byIndex")) {
        // Collections.sort reorders the list returned from Database in place, using the natural
        // ordering of Work, which therefore must be Comparable.
        Collections.sort(currentGroup);
      }

      for (Work work : currentGroup) {
        childEntry = new HashMap<String, Work>();
        // Each child row map holds the Work object itself under "composition" rather than a
        // display string, because the empty childFrom below binds nothing automatically.
        childEntry.put("composition", work);
        childDataItem.add(childEntry);
      }
      childData.add(childDataItem);
    }

    // child views are filled in getChildView
    String[] childFrom = new String[]{};
    int[] childTo = new int[]{};

    adapter = new SimpleExpandableListAdapter(
        this.ctx, groupData,
        android.R.layout.simple_expandable_list_item_1,
        groupFrom, groupTo, childData, R.layout.full_list_item, childFrom, childTo) {

      @Override
      public View getChildView(int groupPosition, final int childPosition,
                               boolean isLastChild, View convertView, ViewGroup parent) {
        View v = super.getChildView(groupPosition, childPosition,
            isLastChild, convertView, parent);


        TextView title = (TextView) v.findViewById(R.id.title);
        // Reads the Work back out of the child map through the adapter field, which is already
        // assigned because the list asks for child views only after construction has returned.
        Work work = (Work) ((Map) adapter.getChild(groupPosition, childPosition)).get("composition");
        title.setText(work.title);

        TextView tonality = (TextView) v.findViewById(R.id.tonality);
        tonality.setText(work.key);

        TextView opusIndex = (TextView) v.findViewById(R.id.opus);
        opusIndex.setText(work.opusIndex);

        ImageView scoreIcon = (ImageView) v.findViewById(R.id.score_icon);
        // Hides the score icon when the work's score link is an empty string.
        scoreIcon.setVisibility(work.scorelink.equals("") ? View.GONE : View.VISIBLE);
        return v;
      }
    };
    return adapter;
  }
}
