package com.pelrizo.more.channel.javaandroid.presentation;

import android.support.v7.app.ActionBar;
import android.view.View;

public class ActionBarPresenter extends AbstractFlowView {

	@Override
	public String getLabel() {
		return "actionBar";
	}

	@Override
	protected void setContentView(View view) {
			// Without a support action bar the view is not attached. When there is one, the view
			// fills the bar in both directions.
			if (getActivity().getSupportActionBar() != null)
				getActivity().getSupportActionBar().setCustomView(view,
						new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
								ActionBar.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void destroy() {
		super.destroy();
		// The bar is handed back empty; the screen beneath puts its title back when it resumes.
		runOnUiThread(() -> {
			ActionBar bar = getActivity().getSupportActionBar();
			if (bar != null && bar.getCustomView() == rootView)
				bar.setCustomView(null);
		});
	}

	@Override
	public boolean isStandalone() {
		// Its view lives in another screen's action bar, so that screen keeps the back key.
		return false;
	}
	
}
