/*
 * Fragment that lets the reader pick one of three font sizes, stored in ConfigManager as 0
 * (small), 1 (medium) or 2 (large). onAttach reads the stored size and keeps the host activity as
 * a PanelListener if it implements one. onCreate reads the issue date and title from the arguments
 * set by newInstance, and onCreateView marks the stored size's radio image. Tapping a size other
 * than the stored one saves it, hides the panel, sends a local font-changed broadcast and logs an
 * analytics event.
 */
package com.torlelor.bbwa.issue;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.analytics.AnalyticsManager;
import com.torlelor.bbwa.app.BusinessweekApplication;
import com.torlelor.bbwa.config.ConfigManager;
import com.torlelor.bbwa.panel.PanelListener;

/**
 * 
 * Radio buttons to select the font size
 * 
 *
 */
public class FontFragment extends Fragment implements View.OnClickListener {

	/** listener for panel actions */
	private PanelListener panelListener;
	
	/** font size that is selected */
	private int defaultFont;
	
	/** issue data */
	private String issueDate;
	private String issueTitle;
	
	/** view with large text */
	private View largeTextView;
	
	/** view with medium text */
	private View mediumTextView;
	
	/** view with small text */
	private View smallTextView;
	
	/**
	 * onCreate reads the arguments back with these same resource-string keys, so the fragment
	 * should be built through this method.
	 */
	public static FontFragment newInstance(String issueDate, String issueTitle) {
		FontFragment f = new FontFragment();
		Bundle args = new Bundle();
        args.putString(BusinessweekApplication.getInstance().getString(R.string.tag_issue_date), issueDate);
        args.putString(BusinessweekApplication.getInstance().getString(R.string.tag_issue_title), issueTitle);
        f.setArguments(args);
        return f;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Read at attach time because onCreateView, which runs later, needs it to pick which radio
		// image to mark.
		defaultFont = ConfigManager.getInstance(activity).getDefaultRenderFont();
		
		// A host that does not implement PanelListener leaves the listener null, and every use of
		// it checks for null.
		if(activity instanceof PanelListener){
			this.panelListener = (PanelListener) activity;
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that a click after detach does not call back into the old activity.
		panelListener = null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		issueDate = getArguments().getString(BusinessweekApplication.getInstance().getString(R.string.tag_issue_date));
		issueTitle = getArguments().getString(BusinessweekApplication.getInstance().getString(R.string.tag_issue_title));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.font_types_layout, null);
		
		largeTextView = view.findViewById(R.id.large_text);
		largeTextView.setOnClickListener(this);
		
		mediumTextView = view.findViewById(R.id.medium_text);
		mediumTextView.setOnClickListener(this);
		
		smallTextView = view.findViewById(R.id.small_text);
		smallTextView.setOnClickListener(this);
		
		ImageView largeRadioImage = (ImageView) view.findViewById(R.id.large_text_radio);
		ImageView mediumRadioImage = (ImageView) view.findViewById(R.id.medium_text_radio);
		ImageView smallRadioImage = (ImageView) view.findViewById(R.id.small_text_radio);
		
		// Font sizes: 0 = small, 1 = medium, 2 = large
		switch(defaultFont){
		// A stored value outside 0 to 2 matches no case, so no radio image is switched on.
		case 1:
			mediumRadioImage.setImageResource(R.drawable.btn_radio_on_holo_light);
			break;
		case 0:
			smallRadioImage.setImageResource(R.drawable.btn_radio_on_holo_light);
			break;
		case 2:
			largeRadioImage.setImageResource(R.drawable.btn_radio_on_holo_light);
			break;
		}
		
		// Only phones get the panel title and the disabled up button, and only when a host
		// listener exists.
		if(!BusinessweekApplication.isTablet() && panelListener != null){
			panelListener.setPanelTitle(getString(R.string.font_types));
			panelListener.setPanelUpButtonEnabled(false);
		}
		
		return view;
	}

	@Override
	public void onClick(View v) {
		
		// Change font and broadcast the change if a different font was selected
		String fontSize = null;
		
		// Views are matched by identity. Tapping the size already stored leaves fontSize null, so
		// nothing is saved, broadcast or logged; for example, with defaultFont 1, tapping medium
		// does nothing, while tapping large saves 2, broadcasts and logs "Large".
		if(v == largeTextView){
			if(defaultFont != 2){
				ConfigManager.getInstance(v.getContext()).setDefaultRenderFont(2);
				broadcastFontChanged();
				fontSize = "Large";
			}
			
		} else if(v == mediumTextView){
			if(defaultFont != 1){
				ConfigManager.getInstance(v.getContext()).setDefaultRenderFont(1);
				broadcastFontChanged();
				fontSize = "Medium";
			}
			
		} else if(v == smallTextView){
			if(defaultFont != 0){
				ConfigManager.getInstance(v.getContext()).setDefaultRenderFont(0);
				broadcastFontChanged();
				fontSize = "Small";
			}
		}
		
		// Log analytics event if fontSize is not null (i.e. a different font was selected)
		if(fontSize != null){
			AnalyticsManager.logFontEvent(issueDate, issueTitle, fontSize);
		}
	}
	
	/** hide the panel and notify font change listeners that the font size has changed and to apply changes immediately */
	private void broadcastFontChanged(){
		// The panel is hidden before the broadcast goes out.
		if(panelListener != null){
			panelListener.hidePanelView(false);
		}
		
		// The application context is used, so sending does not rely on the fragment's activity;
		// LocalBroadcastManager delivers the intent only to receivers inside this app.
		Context context = BusinessweekApplication.getInstance().getApplicationContext();
		Intent i = new Intent(context.getString(R.string.ACTION_DEFAULT_FONT_CHANGED));
		LocalBroadcastManager.getInstance(context).sendBroadcast(i);
	}

}
