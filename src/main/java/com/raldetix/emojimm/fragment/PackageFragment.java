/*
 * Shows one emoji package: icon, texts, like and download counts, a grid of emoji thumbnails, and
 * a button slot that switches between unlock, download, progress and downloaded. Package data
 * comes from the EmojiDao cache or from api.loadPackage; server results are merged into
 * packageData, saved and shown again. Like and download clicks raise the counters before the API
 * request, and onFailure takes them back. Downloads run through a PackDownloader whose progress,
 * completion and failure callbacks update the buttons. Events go to the host activity through
 * PackageCallbacks. View fields are null outside onCreateView to onDestroyView, so every display
 * method checks them first.
 */
package com.raldetix.emojimm.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.raldetix.emojimm.PendingNotice;
import com.raldetix.emojimm.R;
import com.raldetix.emojimm.api.ApiTask;
import com.raldetix.emojimm.api.ResponseListener;
import com.raldetix.emojimm.dialog.PackageUnlockDialog;
import com.raldetix.emojimm.dialog.ShareDialog;
import com.raldetix.emojimm.database.EmojiDao;
import com.raldetix.emojimm.touch.ChildPressHandler;
import com.raldetix.emojimm.download.ImageLoader;
import com.raldetix.emojimm.download.PackDownloader;
import com.raldetix.emojimm.model.Emoji;
import com.raldetix.emojimm.model.EmojiPackage;
import com.raldetix.emojimm.view.AnimationImageView;
import com.raldetix.emojimm.view.UrlImageView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;

public class PackageFragment extends BaseFragment implements
    DialogInterface.OnClickListener, View.OnClickListener, ResponseListener,
    ShareDialog.ShareDialogListener,
    ChildPressHandler.PressCallback, PackDownloader.PackDownloadListener {
  /**
   * The host activity must implement this; onAttach casts it directly.
   */
  public static interface PackageCallbacks {
    void onPackageOpened();

    void onPackageOpenRequested(EmojiPackage pack);

    void onEmojiReleased();

    void onUnlockPackage(Object platform, EmojiPackage pack);

    void onDownloadedPackageUpdated(EmojiPackage pack);

    void onPackageDownloaded(EmojiPackage pack);

    void onPackageUnlocked(EmojiPackage pack);

    void onEmojiLongPress(Emoji emoji, View view);
  }

  /**
   * Used only to work out how many rows are needed; the cells in each row come from the
   * package_image_row layout.
   */
  private static final int IMAGES_PER_ROW = 3;

  private UrlImageView thumbView;
  private TextView copyrightView;
  private TextView nameView;
  private TextView numberView;
  private TextView likeCountView;
  private TextView downloadCountView;
  private TextView descriptionView;
  private LinearLayout imageList;
  private LinearLayout likeButton;
  private LinearLayout likedButton;
  private LinearLayout downloadButton;
  private LinearLayout downloadedButton;
  private LinearLayout progressButton;
  private ProgressBar progressBar;
  private LinearLayout unlockButton;

  // member data
  private EmojiPackage packageData;
  private PackageCallbacks callbacks;
  private ChildPressHandler pressHandler;
  /**
   * Recreated by showPackage for every non-null package it shows.
   */
  private PackDownloader packageLoader;
  /**
   * Set from outside; while it is true, each onResume restarts the download.
   */
  private boolean needsRefresh;

  @Override
  public String getTitle() {
    return getString(R.string.title_package);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    callbacks = (PackageCallbacks) activity;
  }

  /**
   * Does nothing before the view exists or when there is no package.
   */
  public void showDownloadCount(EmojiPackage pack) {
    if (pack != null && downloadCountView != null) {
      downloadCountView.setText(pack.downloadNum.toString());
    }
  }

  public void updateButtons(EmojiPackage pack) {
    if (pack == null || unlockButton == null || downloadButton == null || downloadedButton == null || progressButton == null) {
      // 还没有准备好? sorry, return.
      return;
    }
    // Unlock type 2 with state 0 shows only the unlock button, STATE_DOWNLOADED only the downloaded
    // button, and anything else shows download. The progress row is always hidden here; only
    // showProgress reveals it.
    if (pack.unlockType.equals(2) && pack.state.equals(0)) {
      unlockButton.setVisibility(View.VISIBLE);
      downloadButton.setVisibility(View.INVISIBLE);
      downloadedButton.setVisibility(View.INVISIBLE);
      progressButton.setVisibility(View.INVISIBLE);
    } else if (pack.state.equals(EmojiPackage.STATE_DOWNLOADED)) {
      unlockButton.setVisibility(View.INVISIBLE);
      downloadButton.setVisibility(View.INVISIBLE);
      downloadedButton.setVisibility(View.VISIBLE);
      progressButton.setVisibility(View.INVISIBLE);
    } else {
      unlockButton.setVisibility(View.INVISIBLE);
      downloadButton.setVisibility(View.VISIBLE);
      downloadedButton.setVisibility(View.INVISIBLE);
      progressButton.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * progress is a fraction scaled to the bar's maximum and truncated. For example, 0.25 with a
   * maximum of 100 sets 25. The unlock button is left as it is.
   */
  public void showProgress(EmojiPackage pack, float progress) {
    if (pack == null || progressBar == null || downloadButton == null || downloadedButton == null || progressButton == null) {
      // 还没有准备好? sorry, return.
      return;
    }
    downloadButton.setVisibility(View.INVISIBLE);
    downloadedButton.setVisibility(View.INVISIBLE);
    progressButton.setVisibility(View.VISIBLE);
    progressBar.setProgress((int) (progress * progressBar.getMax()));
  }

  public void showLikeCount(EmojiPackage pack) {
    if (pack != null && likeCountView != null) {
      likeCountView.setText(pack.likeNum.toString());
    }
  }

  public void updateLikeState(EmojiPackage pack) {
    // The like and liked buttons share one slot, and exactly one of them is visible.
    if (pack != null && likeButton != null && likedButton != null) {
      if (pack.likeFlag == EmojiPackage.FLAG_ON) {
        likedButton.setVisibility(View.VISIBLE);
        likeButton.setVisibility(View.INVISIBLE);
      } else {
        likedButton.setVisibility(View.INVISIBLE);
        likeButton.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * The rows are built from packageData.emojis, not from pack, so callers pass packageData.
   */
  public void showImages(EmojiPackage pack) {
    if (pack == null || imageList == null) {
      return;
    }

    LayoutInflater inflater = LayoutInflater.from(getActivity());
    // Create rows as needed
    int numRows = (packageData.emojis.size() + IMAGES_PER_ROW - 1)
        / IMAGES_PER_ROW;
    // Surplus rows are removed from the end. Missing rows are inflated straight into imageList,
    // because inflate with a root attaches the new row.
    if (imageList.getChildCount() > numRows) {
      // too many rows already, remove them
      imageList.removeViews(numRows, imageList.getChildCount() - numRows);
    } else {
      while (imageList.getChildCount() < numRows) {
        inflater.inflate(R.layout.package_image_row, imageList);
      }
    }
    // Display images
    int imgIndex = 0;
    for (int rowIdx = 0; rowIdx < numRows; rowIdx += 1) {
      LinearLayout row = (LinearLayout) imageList.getChildAt(rowIdx);
      // imgIndex runs across all rows. With 7 emojis and three-cell rows, the last two cells of
      // the third row are hidden and untagged; INVISIBLE keeps their space in the layout.
      for (int colIdx = 0; colIdx < row.getChildCount(); ++colIdx, ++imgIndex) {
        UrlImageView img = (UrlImageView) row.getChildAt(colIdx);
        if (imgIndex < packageData.emojis.size()) {
          Emoji emoji = packageData.emojis.get(imgIndex);
          // onPress reads this tag to find which emoji was pressed.
          img.setTag(emoji);
          img.setUrl(pack.serverHost + emoji.path);
          img.setVisibility(View.VISIBLE);
        } else {
          img.setTag(null);
          img.setVisibility(View.INVISIBLE);
        }
      }
    }
  }

  public void showPackage(EmojiPackage pack) {
    // A null package is still stored, and every view write is guarded, because this can run before
    // the view exists; onResume calls it again once views are ready.
    packageData = pack;
    if (pack != null) {
      // The icon is prefetched even when no thumbnail view exists yet.
      ImageLoader.getInstance().prefetch(packageData.serverHost + packageData.iconPath);
      packageLoader = new PackDownloader(this, pack);
      if (thumbView != null) {
        thumbView.setUrl(pack.serverHost + pack.iconPath);
      }
      if (copyrightView != null && !TextUtils.isEmpty(pack.publishBy)) {
        copyrightView
            .setText("Copyright © " + pack.publishBy);
      }
      if (nameView != null) {
        nameView.setText(pack.name);
      }
      if (numberView != null) {
        numberView.setText(getString(R.string.package_amount, pack.amount));
      }
      if (descriptionView != null) {
        descriptionView.setText(pack.description);
      }

      // Runs before updateButtons, which reads the state and unlockType of this same object.
      EmojiDao.loadPackageState(packageData);
      updateButtons(pack);
      showDownloadCount(pack);
      updateLikeState(pack);
      showLikeCount(pack);
      showImages(pack);
    }
  }

  public void loadPackage(int packageId) {
    EmojiPackage pack = EmojiDao.getPackage(packageId);
    // On a cache miss the result arrives later through onSuccess with GET_PACKAGE.
    if (pack == null) {
      // The pack is not cached, load it through the API
      api.loadPackage(this, packageId);
    } else {
      showPackage(pack);
    }
  }

  public void setNeedsRefresh(boolean flag) {
    needsRefresh = flag;
  }

  // ==== BEGIN Fragment Lifecycle ====
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Needed for onCreateOptionsMenu to add the share item.
    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_package, container, false);

    imageList = (LinearLayout) view.findViewById(R.id.package_image_list);
    pressHandler = new ChildPressHandler(this);
    // Presses inside the image list come back through onPress, onTap and onRelease.
    pressHandler.attachInterceptable(imageList, true);
    thumbView = (UrlImageView) view.findViewById(R.id.package_thumb);
    copyrightView = (TextView) view.findViewById(R.id.package_title);
    nameView = (TextView) view.findViewById(R.id.package_name);
    numberView = (TextView) view.findViewById(R.id.package_number);
    likeCountView = (TextView) view.findViewById(R.id.package_like_count);
    downloadCountView = (TextView) view.findViewById(R.id.package_download_count);
    descriptionView = (TextView) view.findViewById(R.id.package_description);
    likeButton = (LinearLayout) view.findViewById(R.id.package_button_like);
    likeButton.setOnClickListener(this);
    likedButton = (LinearLayout) view.findViewById(R.id.package_button_liked);
    downloadButton = (LinearLayout) view.findViewById(R.id.package_button_download);
    downloadButton.setOnClickListener(this);
    downloadedButton = (LinearLayout) view.findViewById(R.id.package_button_downloaded);
    downloadedButton.setOnClickListener(this);
    unlockButton = (LinearLayout) view.findViewById(R.id.package_button_unlock);
    unlockButton.setOnClickListener(this);
    progressButton = (LinearLayout) view.findViewById(R.id.package_button_progress);
    progressBar = (ProgressBar) view.findViewById(R.id.package_button_progress_bar);

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    // The flag is not cleared here, so every resume restarts the download while it stays true.
    if (needsRefresh && packageLoader != null) {
      packageLoader.start();
    }
    // Shows the package on the fresh views first, then asks the server for newer data on every
    // resume.
    showPackage(packageData);
    if (packageData != null) {
      api.loadPackage(this, packageData.id);
    }
    if (PendingNotice.isPending() && callbacks != null) {
      // Cleared before the callback, so the notice is raised once.
      PendingNotice.setPending(false);
      callbacks.onPackageOpened();
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Detached while the handler reference still exists, just before it is cleared.
    pressHandler.detach();
    imageList = null;
    pressHandler = null;
    thumbView = null;
    copyrightView = null;
    nameView = null;
    numberView = null;
    likeCountView = null;
    downloadCountView = null;
    descriptionView = null;
    likeButton = null;
    likedButton = null;
    downloadButton = null;
    unlockButton = null;
    downloadedButton = null;
    progressButton = null;
    progressBar = null;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    callbacks = null;
  }

  // ==== END Fragment Lifecycle ====

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    // Clears the existing items so only the share menu remains.
    menu.clear();
    inflater.inflate(R.menu.share, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Any item other than share returns false. Share returns true even when there is no package
    // and nothing is shown.
    boolean result = true;
    int id = item.getItemId();
    if (id == R.id.share) {
      if (packageData != null) {
        ShareDialog dialog = new ShareDialog(getActivity(),
            R.style.AppBottomDialog);
        dialog.setListener(this);
        dialog.show();
        MobclickAgent.onEvent(getActivity(), "PackageShare", packageData.name);
      }
    } else {
      result = false;
    }

    return result;
  }

  // === BEGIN implements ChildPressHandler.PressCallback ===
  @Override
  public void onPress(View child) {
    if (child.getTag() instanceof Emoji && callbacks != null) {
      // Only a long press on a thumbnail tagged with an Emoji reaches the host, along with the
      // pressed view.
      callbacks.onEmojiLongPress((Emoji) child.getTag(), child);
    }
  }

  @Override
  public void onTap(View child) {
  }

  @Override
  public void onRelease() {
    if (callbacks != null) {
      callbacks.onEmojiReleased();
    }
  }

  // === END implements ChildPressHandler.PressCallback ===

  // ==== BEGIN implements View.OnClickListener ====
  @Override
  public void onClick(View v) {
    if (v == likeButton) {
      // The change is applied before the request. A SET_LIKE success saves it, and a failure
      // reverses it. The flag check stops a second like.
      if (packageData.likeFlag == EmojiPackage.FLAG_OFF) {
        packageData.likeFlag = EmojiPackage.FLAG_ON;
        packageData.likeNum++;
        api.setLike(this, packageData.id);
      }
    } else if (v == downloadButton) {
      // The counter rises once per package, but the downloader starts on every click.
      if (packageData.downloadFlag == EmojiPackage.FLAG_OFF) {
        packageData.downloadFlag = EmojiPackage.FLAG_ON;
        packageData.downloadNum++;
        api.setDownload(this, packageData.id);
      }
      if (packageLoader != null) {
        packageLoader.start();
      }
    } else if (v == downloadedButton) {
      if (callbacks != null) {
        callbacks.onPackageOpenRequested(packageData);
      }
    } else if (v == unlockButton) {
      // The same condition under which updateButtons shows this button.
      if (packageData.unlockType.equals(2) && packageData.state.equals(0)) {
        PackageUnlockDialog dialog = new PackageUnlockDialog(getActivity(), R.style.AppDialog);
        dialog.setMessage(getString(R.string.package_unlock_content, packageData.name));
        dialog.setImageUrl(packageData.serverHost + packageData.iconThumb);
        // The dialog's buttons come back to onClick(DialogInterface, int).
        dialog.setButtonListener(this);
        dialog.show();
      }
    }
  }

  // ==== END implements View.OnClickListener ====
  @Override
  public void onShare(Object platform, ShareDialog sender) {
    if (callbacks != null) {
      // Hands the platform chosen in the share dialog to the host together with the package to
      // unlock.
      callbacks.onUnlockPackage(platform, packageData);
    }
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Only the positive button tells the host the package is unlocked. Both choices are logged,
    // and the dialog is dismissed for any button.
    if (which == DialogInterface.BUTTON_POSITIVE) {
      if (callbacks != null) {
        callbacks.onPackageUnlocked(packageData);
      }
      MobclickAgent.onEvent(getActivity(), "PackageUnlock", packageData.name);
    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
      MobclickAgent.onEvent(getActivity(), "PackageGiveup", packageData.name);
    }
    dialog.dismiss();
  }


  // ==== BEGIN implements PackDownloader.PackDownloadListener ====
  @Override
  public void onComplete(EmojiPackage pack) {
    // The download can finish after the fragment is detached, so UI work happens only while it is
    // added. The host callback below is still called whenever callbacks is set.
    if (isAdded()) {
      if (pack != null) {
        // The downloader's result is merged into the shown object so later displays see the new
        // state.
        packageData.copyFrom(pack);
      }
      updateButtons(pack);
      Toast toast = Toast.makeText(getActivity(), getString(R.string.toast_pkg_ok, pack.name), Toast.LENGTH_LONG);
      ViewGroup group = (ViewGroup) toast.getView();
      AnimationImageView animationView = new AnimationImageView(getActivity());
      animationView.setImageResource(R.drawable.anim_ok);
      // The animated image is inserted before the toast's text. Text toasts have no view from
      // API 30 on; the text alone is shown then.
      if (group != null)
        group.addView(animationView, 0);
      toast.show();
    }
    if (callbacks != null) {
      callbacks.onPackageDownloaded(pack);
    }
  }

  @Override
  public void onFailed(EmojiPackage pack) {
    if (isAdded()) {
      if (pack != null) {
        packageData.copyFrom(pack);
      }
      updateButtons(pack);
      showToast(getString(R.string.toast_pkg_error, pack.name));
    }
  }

  @Override
  public void onProgress(EmojiPackage pack, float progress) {
    if (isAdded()) {
      // Keeps packageData in step on every progress report, then moves the bar.
      if (pack != null) {
        packageData.copyFrom(pack);
      }
      showProgress(pack, progress);
    }
  }
  // ==== END implements PackDownloader.PackDownloadListener ====


  // === BEGIN implements ResponseListener ===
  @Override
  public void onSuccess(ApiTask task) {
    switch (task.getApiMethod()) {
      case GET_PACKAGE:
        // Load package data
        EmojiPackage pack = EmojiPackage.fromJsonArray((JSONArray) task.getResult());
        if (pack != null && !pack.equals(packageData)) {
          if (packageData != null) {
            // Copying keeps the same packageData object instead of replacing it.
            packageData.copyFrom(pack);
          } else {
            packageData = pack;
          }
          // Saved before display, so the cache holds the server version.
          EmojiDao.savePackage(packageData);

          if (isAdded()) {
            showPackage(packageData);
          }
          // Only packages already downloaded trigger the host's update callback.
          if (pack.state.equals(EmojiPackage.STATE_DOWNLOADED) && callbacks != null) {
            callbacks.onDownloadedPackageUpdated(pack);
          }
        }
        break;
      case SET_LIKE:
        // NOTE: flag and number have been updated by button click handler.
        EmojiDao.updatePackageLike(packageData);
        updateLikeState(packageData);
        showLikeCount(packageData);
        break;
      case SET_DOWNLOAD:
        // NOTE: flag and number have been updated by button click handler.
        EmojiDao.updatePackageDownload(packageData);
        showDownloadCount(packageData);
        break;
    }
  }

  @Override
  public void onFailure(ApiTask task) {
    // The toast needs an attached fragment, but the counter rollback below runs regardless.
    if (isAdded())
      showToast(getString(R.string.toast_api_error));
    switch (task.getApiMethod()) {
      case SET_LIKE:
        // Reverses the like click's change; for example, a like count of 11 goes back to 10.
        packageData.likeFlag = EmojiPackage.FLAG_OFF;
        packageData.likeNum -= 1;
        break;
      case SET_DOWNLOAD:
        // Reverses the download click's change. A failed GET_PACKAGE leaves the data untouched.
        packageData.downloadFlag = EmojiPackage.FLAG_OFF;
        packageData.downloadNum -= 1;
        break;
    }
  }
// === END implements ResponseListener ===
}
