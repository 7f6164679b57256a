/*
 * Shows downloaded emoji packages as list rows, each with a thumbnail from the package host plus
 * icon path, the package name and a count line formatted from its amount. A row is inflated only
 * when convertView is null and is reused otherwise, and every bind refills all fields so a reused
 * row shows no stale package.
 */
package com.raldetix.emojimm.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldetix.emojimm.R;
import com.raldetix.emojimm.model.EmojiPackage;
import com.raldetix.emojimm.view.UrlImageView;

import java.util.ArrayList;
import java.util.List;

public class DownloadedListAdapter extends BaseAdapter {
    private List<EmojiPackage> items = new ArrayList<EmojiPackage>();

    public void setItems(List<EmojiPackage> items) {
        // A null list becomes an empty one, so getCount and getView never see null.
        this.items = (items == null) ? new ArrayList<EmojiPackage>() : items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the package's own id, not its position.
        return items.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EmojiPackage pkg = (EmojiPackage)getItem(position);
        View v = convertView;
        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            v = inflater.inflate(R.layout.downloaded_list_item, parent, false);
        }
        // The tag lets click handlers get the package back from the row view.
        v.setTag(pkg);
        UrlImageView iv = (UrlImageView)v.findViewById(R.id.downloaded_list_item_image);
        iv.setUrl(new StringBuilder(String.valueOf(pkg.serverHost)).append(pkg.iconThumb).toString());
        ((TextView)v.findViewById(R.id.downloaded_list_item_text)).setText(pkg.name);
        ((TextView)v.findViewById(R.id.downloaded_list_item_subtext)).setText(
                parent.getContext().getString(R.string.package_amount, pkg.amount));
        return v;
    }
}
