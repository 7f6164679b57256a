package com.raldetix.emojimm.adapter;

import android.view.View;

// Forwards clicks on a tutorial page to the adapter's dialog
class ClickForwarder implements View.OnClickListener {
	final TutorialPagerAdapter presenter;

	ClickForwarder(TutorialPagerAdapter presenter)
	{
		this.presenter = presenter;
	}


	@Override
	public void onClick(View v) {
		presenter.dialog.nextPage();

	}

}
