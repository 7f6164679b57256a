/*
 * Shows the user's downloaded emoji packages in a horizontal list, with the emojis of the selected
 * package in a paged grid and a dot indicator below it. The views, adapters, the package list and
 * the listener are inherited from MyEmojiFragment. onCreateView wires them together. refreshPacks
 * reloads downloaded packages from EmojiDao and, when the list changed, rebuilds the list, resets
 * the pager to the first package and re-checks where the add control goes. The listener must also
 * implement AddClickListener, because add taps are cast to it.
 */
package com.raldetix.emojimm.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raldetix.emojimm.R;
import com.raldetix.emojimm.adapter.MyEmojiGridAdapter;
import com.raldetix.emojimm.adapter.MyEmojiWithAddAdapter;
import com.raldetix.emojimm.adapter.MyEmojiWxPagerAdapter;
import com.raldetix.emojimm.database.EmojiDao;
import com.raldetix.emojimm.model.Emoji;
import com.raldetix.emojimm.model.EmojiPackage;
import com.raldetix.emojimm.util.DisplayUtils;
import com.raldetix.emojimm.view.DotIndicator;
import com.raldetix.emojimm.view.HorizontalListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class MyEmojiWXFragment extends MyEmojiFragment implements View.OnClickListener {

    /**
     * Both onClick and onItemClick cast the inherited listener to this type, so a listener that
     * does not implement it fails with ClassCastException on an add tap.
     */
    public static interface AddClickListener extends MyEmojiListener {
        void onAddClick();
    }

    private ImageView addButton;

    @Override
    public void updateIndicator() {
        // An empty adapter gives zero dots; otherwise there is one dot per pager page.
        if (emojiAdapter.isEmpty()) {
            indicator.setCount(0);
        } else {
            indicator.setCount(emojiAdapter.getCount());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        drawerLayout = (LinearLayout) inflater.inflate(R.layout.fragment_my_emoji_wx, container, false);
        drawerLayout.setClickable(true);

        viewPager = (ViewPager) drawerLayout.findViewById(R.id.my_emoji_wx_pager);
        emojiAdapter = new MyEmojiWxPagerAdapter();
        emojiAdapter.setFragment(this);

        indicator = (DotIndicator) drawerLayout.findViewById(R.id.my_emoji_wx_pager_indicator);
        updateIndicator();

        // The indicator receives page changes so it can follow the current page.
        viewPager.setOnPageChangeListener(indicator);
        viewPager.setAdapter(emojiAdapter);

        addButton = (ImageView) drawerLayout.findViewById(R.id.my_emoji_wx_add);
        addButton.setOnClickListener(this);

        packAdapter = new MyEmojiWithAddAdapter();
        packList = (HorizontalListView) drawerLayout.findViewById(R.id.my_emoji_wx_pkg_list);
        packList.setAdapter(packAdapter);
        packList.setOnItemClickListener(this);

        // Must run after packAdapter is created, since it reads its count and casts it to
        // MyEmojiWithAddAdapter.
        updateAddButton();
        return drawerLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onEvent(getActivity(), "WXEmojiOpen");
    }

    @Override
    public void refreshPacks() {
        List<EmojiPackage> curPacks = EmojiDao.getPackagesByState(EmojiPackage.STATE_DOWNLOADED);
        // List.equals compares the packages element by element, so an unchanged list keeps the
        // current selection and page.
        if (!packs.equals(curPacks)) {
            packs = curPacks;
            packAdapter.setItems(packs);
            updateAddButton();
            packAdapter.notifyDataSetChanged();

            // Switch to top page if packs changed.
            emojiAdapter.setEmojiPackage(packs.isEmpty() ? null : packs.get(0));
            emojiAdapter.notifyDataSetChanged();
            updateIndicator();
        }
    }

    private void updateAddButton() {
        // Total width is n items of ITEM_WIDTH plus n-1 one-unit gaps. For example, 4 packs at
        // width 100 need 403; if that fits the screen, the standalone button is hidden and the
        // list shows its own add entry. With zero packs the result is -1, so the add entry always
        // goes in the list.
        if (packAdapter.getCount() * MyEmojiGridAdapter.ITEM_WIDTH
                + packAdapter.getCount() - 1 <= DisplayUtils.screenWidth) {
            addButton.setVisibility(View.GONE);
            ((MyEmojiWithAddAdapter) packAdapter).setShowAddButton(true);
        } else {
            addButton.setVisibility(View.VISIBLE);
            ((MyEmojiWithAddAdapter) packAdapter).setShowAddButton(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view reference once the view hierarchy is gone.
        addButton = null;
    }

    @Override
    public void onClick(View view) {
        // Only the standalone add button has this fragment as its click listener.
        if (view == addButton) {
            ((AddClickListener) listener).onAddClick();
        }
    }

    @Override
    public void onTap(View view) {
        // Only grid cells tagged with an Emoji count as a selection. The analytics label is the
        // package name and the emoji tagInfo joined by a dot.
        if (view.getTag() instanceof Emoji) {
            if (listener != null) {
                listener.onEmojiSelected((Emoji) view.getTag());
            }
            MobclickAgent.onEvent(getActivity(), "WXEmojiEmojiClick",
                    emojiAdapter.getEmojiPackage().name + "." + ((Emoji) view.getTag()).tagInfo);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // While the standalone button is visible every position is a package. Otherwise the last
        // adapter position is treated as the in-list add entry and goes to onAddClick.
        if (addButton.isShown() || position != packAdapter.getCount() - 1) {
            // Add click event
            if (view.getTag() instanceof EmojiPackage) {
                // The tap is logged only when the cell carries an EmojiPackage tag, but
                // selectPackAt runs either way.
                MobclickAgent.onEvent(getActivity(), "WXEmojiPackageClick", ((EmojiPackage) (view.getTag())).name);
            }
            selectPackAt(position);
        } else {
            ((AddClickListener)listener).onAddClick();
        }
    }
}
