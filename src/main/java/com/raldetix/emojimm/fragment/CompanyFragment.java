/*
 * Collects company contact details in a form and submits them to the server. onClick checks that
 * the company name, contact and phone are not blank, focusing the first blank one, then sends all
 * five fields through api.submitCompany. The reply comes back to onSuccess or onFailure, which
 * toast the outcome; on success the form is also cleared. The edit fields exist only between
 * onCreateView and onDestroyView, so the reply handlers check each one for null.
 */
package com.raldetix.emojimm.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.raldetix.emojimm.R;
import com.raldetix.emojimm.api.ApiConfig;
import com.raldetix.emojimm.api.ApiTask;
import com.raldetix.emojimm.api.ResponseListener;

public class CompanyFragment extends BaseFragment implements
View.OnClickListener, ResponseListener {
	
	public static interface CompanyCallback {
		
	}
	
	/**
	 * Form fields, set in onCreateView and reset to null in onDestroyView.
	 */
	private EditText companyNameEdit, contactEdit, phoneEdit, emailEdit,
			weixinEdit;
	private Button submitButton;
	
	@Override
	public String getTitle() {
		return getString(R.string.title_company);
	}
	
	@Override
	public boolean isHomeEnabled() {
		return true;
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Enables the options callback so that onCreateOptionsMenu can clear any items the host
		// would otherwise show.
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_company, container,
				false);
		
		submitButton = (Button) rootView.findViewById(R.id.company_submit);
		submitButton.setOnClickListener(this);
		
		companyNameEdit = (EditText) rootView
				.findViewById(R.id.company_edit_company);
		contactEdit = (EditText) rootView.findViewById(R.id.company_edit_contact);
		phoneEdit = (EditText) rootView.findViewById(R.id.company_edit_phone);
		emailEdit = (EditText) rootView.findViewById(R.id.company_edit_email);
		weixinEdit = (EditText) rootView.findViewById(R.id.company_edit_weixin);
		
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		submitButton = null;
		companyNameEdit = null;
		contactEdit = null;
		phoneEdit = null;
		emailEdit = null;
		weixinEdit = null;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		menu.clear();
	}
	
	@Override
	public void onClick(View v) {
		if (v == submitButton) {
			// Each required field is trimmed before the blank check, so a contact of only spaces
			// fails and gets focus, while email and weixin may stay empty. The values actually
			// sent are the untrimmed text.
			String toastStr = getString(R.string.toast_company_required);
			if (companyNameEdit.getText().toString().trim().isEmpty()) {
				companyNameEdit.requestFocus();
				showToast(toastStr);
			} else if (contactEdit.getText().toString().trim().isEmpty()) {
				contactEdit.requestFocus();
				showToast(toastStr);
			} else if (phoneEdit.getText().toString().trim().isEmpty()) {
				phoneEdit.requestFocus();
				showToast(toastStr);
			} else {
				api.submitCompany(this, companyNameEdit.getText()
						.toString(), contactEdit.getText().toString(), phoneEdit
						.getText().toString(),emailEdit.getText().toString(), weixinEdit
						.getText().toString());
			}
		}
	}
	
	@Override
	public void onSuccess(ApiTask task) {
		if (task.getApiMethod() == ApiConfig.ApiMethod.SUBMIT_COMPANY) {
			// The reply may arrive after the fragment has left its activity, so the toast needs
			// isAdded; clearing the text relies on the null checks instead.
			if (isAdded())
				showToast(getString(R.string.toast_company_ok));
			
			if (companyNameEdit != null)
				companyNameEdit.setText(null);
			if (contactEdit != null)
				contactEdit.setText(null);
			if (phoneEdit != null)
				phoneEdit.setText(null);
			if (emailEdit != null)
				emailEdit.setText(null);
			if (weixinEdit != null)
				weixinEdit.setText(null);
			
		}
	}
	
	@Override
	public void onFailure(ApiTask task) {
		if (task.getApiMethod() == ApiConfig.ApiMethod.SUBMIT_COMPANY) {
			if (isAdded())
				showToast(getString(R.string.toast_company_fail));
		}
	}
	
}
