/*
 * Closes the tutorial dialog when its last page is tapped, first telling the dialog it finished
 * and then dismissing it.
 */
package com.raldetix.emojimm.adapter;

import android.view.View;

class DialogDismissListener implements View.OnClickListener {
    final TutorialPagerAdapter owner;

    DialogDismissListener(TutorialPagerAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.dialog.notifyFinish();
        owner.dialog.dismiss();
    }
}
