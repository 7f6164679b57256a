package com.raldetix.emojimm.adapter;

import android.view.View;

// Forwards clicks on a tutorial page to the adapter's dialog
class ClickForwarder implements View.OnClickListener {
	final TutorialPagerAdapter owner;

	ClickForwarder(TutorialPagerAdapter owner)
	{
		this.owner = owner;
	}


	@Override
	public void onClick(View v) {
		owner.dialog.nextPage();

	}

}
