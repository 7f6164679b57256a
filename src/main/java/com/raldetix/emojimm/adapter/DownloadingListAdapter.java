/*
 * Shows packages still to be downloaded as list rows, built like the downloaded list but with a
 * download button in each row. The button carries the package as its tag and reports clicks to the
 * downloading fragment. The fragment should be set before rows are bound, because the listener is
 * read from the field on every bind.
 */
package com.raldetix.emojimm.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.raldetix.emojimm.R;
import com.raldetix.emojimm.fragment.DownloadingFragment;
import com.raldetix.emojimm.model.EmojiPackage;
import com.raldetix.emojimm.view.UrlImageView;

import java.util.ArrayList;
import java.util.List;

public class DownloadingListAdapter  extends BaseAdapter {
    private List<EmojiPackage> items = new ArrayList<EmojiPackage>();
    private DownloadingFragment fragment;

    public void setFragment(DownloadingFragment fragment) {
        this.fragment = fragment;
    }

    public void setItems(List<EmojiPackage> items) {
        // A null list becomes an empty one, so the list methods never see null.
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
        return items.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EmojiPackage pkg = (EmojiPackage)getItem(position);
        View v = convertView;
        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            v = inflater.inflate(R.layout.downloading_list_item, parent, false);
        }
        // The row tag and the button tag both hold the package, so either view can be used to find
        // it.
        v.setTag(pkg);
        UrlImageView iv = (UrlImageView)v.findViewById(R.id.downloading_list_item_image);
        iv.setUrl(new StringBuilder(String.valueOf(pkg.serverHost)).append(pkg.iconThumb).toString());
        ((TextView)v.findViewById(R.id.downloading_list_item_text)).setText(pkg.name);
        ((TextView)v.findViewById(R.id.downloading_list_item_subtext)).setText(
                parent.getContext().getString(R.string.package_amount, pkg.amount));
        ImageButton btn = (ImageButton)v.findViewById(R.id.downloading_list_item_button_download);
        btn.setTag(pkg);
        // A focusable button inside a list row takes focus and keeps the row from getting item
        // clicks, so it is made unfocusable in both modes.
        btn.setFocusable(false);
        btn.setFocusableInTouchMode(false);
        // Rebound on every call, so a reused row's button always points at the package the row now
        // shows.
        btn.setOnClickListener(fragment);
        return v;
    }
}
