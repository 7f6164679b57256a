package com.raldetix.emojimm.fragment;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.raldetix.emojimm.api.ApiClient;

/**
 * A screen of the main activity: the activity shows its title, shows the home button as up when
 * isHomeEnabled, and hands the back key to a fragment that handlesBack.
 */
public abstract class BaseFragment extends Fragment {
	protected ApiClient api = new ApiClient();

	public abstract String getTitle();

	public boolean isHomeEnabled() {
		return false;
	}

	public boolean handlesBack() {
		return false;
	}

	public void showToast(String text) {
		// API answers can arrive after the fragment has left its activity.
		if (getActivity() != null)
			Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
	}
}
