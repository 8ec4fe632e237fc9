/*
 * Shows a delayed, non-interactive preview popup beside a view for a story, an issue, one section
 * of an issue or a note image. Each show overload first dismisses whatever preview is pending or
 * showing. It then builds a ShowDialogRunnable that copies its inputs into static fields and posts
 * it to a shared Handler with a 300 ms delay. When the runnable runs, it picks a layout based on
 * which static fields are set, fills it, measures it against the screen and places a translucent
 * Dialog above, below, beside or centred on the source view. The pending runnable, the dialog and
 * the source view are all held in static fields, so at most one preview exists at a time, and
 * dismiss clears them.
 */
package com.torlelor.bbwa.hover;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.app.BusinessweekApplication;
import com.torlelor.bbwa.cache.CacheManager;
import com.torlelor.bbwa.customviews.MaxScaleImageView;
import com.torlelor.bbwa.dataobjects.Image;
import com.torlelor.bbwa.dataobjects.Issue;
import com.torlelor.bbwa.dataobjects.Story;
import com.torlelor.bbwa.reader.ReaderManager;
import com.torlelor.bbwa.reader.ReaderUtils;
import com.torlelor.bbwa.reader.ReaderWebView;

import java.util.ArrayList;

public class ContentHoverDialog
{
	public static final int POSITION_DEFAULT = 0;
	public static final int POSITION_LEFT = 1;
	public static final int POSITION_CENTER = 2;

	private final static int HOVER_DELAY = 300;

	private final static int HOVER_LARGE_IMAGE_WIDTH = 614;
	private final static int HOVER_LARGE_IMAGE_WIDTH_2X = 1228;

	private final static int HOVER_DEFAULT_1_IMAGE_WIDTH = 630;
	private final static int HOVER_DEFAULT_1_IMAGE_HEIGHT = 420;
	private final static int HOVER_DEFAULT_2_IMAGE_WIDTH = 360;
	private final static int HOVER_DEFAULT_2_IMAGE_HEIGHT = 240;

	/**
	 * One shared handler both queues each runnable and lets dismiss cancel it with removeCallbacks
	 * before the delay runs out.
	 */
	private static final Handler handler = new Handler();

	/**
	 * Static state for the single preview that may be pending or showing; currentSourceView is
	 * also written by the runnable constructors and read by run for placement.
	 */
	private static ShowDialogRunnable currentRunnable = null;
	private static Dialog currentDialog = null;
	private static View currentSourceView = null;

	/**
	 * Clears any earlier preview, then schedules the story preview. If the view, its context or
	 * the story is null, the constructor throws, currentRunnable stays null and nothing is posted.
	 */
	public static void show(View sourceView, Story story, boolean isClippings, int position)
	{
		// Passing currentSourceView itself makes the check in dismiss pass, either by the null
		// short-circuit or by equals on the same object, so any earlier runnable or dialog is
		// removed first.
		ContentHoverDialog.dismiss(currentSourceView);

		try
		{
			currentRunnable = new ShowDialogRunnable(sourceView, story, isClippings, position);
		}
		catch(Exception exception)
		{
			currentRunnable = null;
		}
		
		if(currentRunnable != null)
		{
			handler.postDelayed(currentRunnable, HOVER_DELAY);
		}
	}

	/**
	 * Same flow as the story overload, but for an issue's section highlights list; a null issue
	 * means nothing is posted.
	 */
	public static void show(View sourceView, Issue issue, int position)
	{
		ContentHoverDialog.dismiss(currentSourceView);

		try
		{
			currentRunnable = new ShowDialogRunnable(sourceView, issue, position);
		}
		catch(Exception exception)
		{
			currentRunnable = null;
		}

		if(currentRunnable != null)
		{
			handler.postDelayed(currentRunnable, HOVER_DELAY);
		}
	}

	/**
	 * Schedules the table-of-contents preview for one section; a null issue or a null section name
	 * stops scheduling.
	 */
	public static void show(View sourceView, Issue issue, String section, int position)
	{
		ContentHoverDialog.dismiss(currentSourceView);

		try
		{
			currentRunnable = new ShowDialogRunnable(sourceView, issue, section, position);
		}
		catch(Exception exception)
		{
			currentRunnable = null;
		}

		if(currentRunnable != null)
		{
			handler.postDelayed(currentRunnable, HOVER_DELAY);
		}
	}

	/**
	 * Only an empty image path is rejected here. A null story still passes, but run's note branch
	 * then builds no view and shows nothing.
	 */
	public static void show(View sourceView, Story story, String imagePath, int position)
	{
		ContentHoverDialog.dismiss(currentSourceView);

		try
		{
			currentRunnable = new ShowDialogRunnable(sourceView, story, imagePath, position);
		}
		catch(Exception exception)
		{
			currentRunnable = null;
		}

		if(currentRunnable != null)
		{
			handler.postDelayed(currentRunnable, HOVER_DELAY);
		}
	}

	/**
	 * Acts only when sourceView owns the current preview or when no source view is recorded; when
	 * currentSourceView is set, sourceView must be non-null. currentSourceView is reset only if a
	 * dialog existed, so a preview cancelled before it ran keeps it until the next constructor
	 * overwrites it.
	 */
	public static void dismiss(View sourceView)
	{
		// Make sure we only remove the callbacks for the current source view
		// If we dont, and this dialog is used by mulitple source views
		// It could possiby dismiss someone elses dialog
		if(currentSourceView == null || sourceView.equals(currentSourceView))
		{
			handler.removeCallbacks(currentRunnable);
			if(currentRunnable != null)
			{
				// cleanup resets the shared static fields, so the next run cannot pick up content
				// left over from this preview.
				currentRunnable.cleanup();
			}
			if(currentDialog != null)
			{
				currentDialog.dismiss();
				currentDialog = null;
				currentSourceView = null;
			}
		}
	}

	// Builds the hover dialog for the current content and shows it next to the source view
	private static class ShowDialogRunnable implements Runnable
	{
		/**
		 * These fields are static, so all instances share one set. Each constructor sets only its
		 * own fields and relies on cleanup having cleared the rest, because run chooses its branch
		 * by which of them are non-null.
		 */
		private static Context context;
		private static Issue currentIssue;
		private static Story currentStory;
		private static String currentSectionName;
		private static Story currentNoteStory;
		private static String currentImagePath;
		private static boolean currentIsClippings;
		private static int currentPosition;

		/**
		 * Each constructor validates before assigning anything, so a thrown Exception leaves the
		 * shared state as it was.
		 */
		public ShowDialogRunnable(View sourceView, Story story, boolean isClippings, int position) throws Exception
		{
			if(sourceView == null || sourceView.getContext() == null || story == null)
			{
				throw new Exception();
			}

			context = sourceView.getContext();
			currentSourceView = sourceView;
			currentStory = story;
			currentIsClippings = isClippings;
			currentPosition = position;
		}

		public ShowDialogRunnable(View sourceView, Issue issue, int position) throws Exception
		{
			if(sourceView == null || sourceView.getContext() == null || issue == null)
			{
				throw new Exception();
			}

			context = sourceView.getContext();
			currentSourceView = sourceView;
			currentIssue = issue;
			currentPosition = position;
		}

		public ShowDialogRunnable(View sourceView, Issue issue, String sectionName, int position) throws Exception
		{
			if(sourceView == null || sourceView.getContext() == null || issue == null || sectionName == null)
			{
				throw new Exception();
			}

			context = sourceView.getContext();
			currentSourceView = sourceView;
			currentIssue = issue; 
			currentSectionName = sectionName;
			currentPosition = position;
		}

		public ShowDialogRunnable(View sourceView, Story story, String imagePath, int position) throws Exception
		{
			if(sourceView == null || sourceView.getContext() == null || TextUtils.isEmpty(imagePath))
			{
				throw new Exception();
			}

			context = sourceView.getContext();
			currentSourceView = sourceView;
			currentNoteStory = story;
			currentImagePath = imagePath;
			currentPosition = position;
		}

		public void cleanup()
		{
			context = null;
			currentIssue = null;
			currentStory = null;
			currentSectionName = null;
			currentNoteStory = null;
			currentImagePath = null;
			currentIsClippings = false;
			currentPosition = 0;
		}

		/***************
		 * ISSUE       |
		 ***************/

		private void filterIssueSections()
		{
			// Replaces the issue's section list with a filtered copy, dropping sections with empty
			// names and the three named ones. The Issue passed to show is changed in place, and
			// the adapter's row count comes from this filtered list.
			if(currentIssue != null && currentIssue.sections != null)
			{
				ArrayList<Issue.Section> sections = new ArrayList<Issue.Section>();
				for(Issue.Section section : currentIssue.sections)
				{
					if(!TextUtils.isEmpty(section.name))
					{
						// We are not displaying these...
						if(!section.name.equalsIgnoreCase("Opening Remarks") 
								&& !section.name.equalsIgnoreCase("Corrections & Clarifications")
								&& !section.name.equalsIgnoreCase("Feedback"))
						{
							sections.add(section);
						}
					}
				}
				currentIssue.sections = sections;
			}
		}

		/********************
		 * RUN DIALOG       *
		 ********************/

		public void run()
		{
			// The branch order sets precedence: an issue with a section name, then an issue alone,
			// then a story, then a note. If none applies, view stays null and no dialog is
			// created.
			View view = null;
			if(currentIssue != null && currentSectionName != null)
			{
				view = LayoutInflater.from(context).inflate(R.layout.content_hover_webview, null);
				int sectionColor = ReaderUtils.getSectionColor(currentSectionName, currentIssue.getSectionIndex(currentSectionName), true);
				View container = view.findViewById(R.id.hover_container);
				container.setBackgroundColor(sectionColor);
				ReaderWebView webView = (ReaderWebView) view.findViewById(R.id.hover_webview);
				// The initial scale is a percentage, so the table of contents renders at 60
				// percent.
				webView.setInitialScale(60);
				ReaderManager.getInstance(context).populateTOC(context, currentIssue, currentSectionName, webView, true, false);
			}
			else if(currentIssue != null)
			{
				// Filtering must happen before the adapter is attached, because getCount and
				// getItem read currentIssue.sections directly.
				filterIssueSections();

				view = LayoutInflater.from(context).inflate(R.layout.highlights_hover_preview, null);
				ListView listView = (ListView) view.findViewById(R.id.highlights_list_view);

				HighlightsHoverAdapter adapter = new HighlightsHoverAdapter();
				listView.setAdapter(adapter);
				listView.setSelection(0);
			}
			else if(currentStory != null)
			{
				view = LayoutInflater.from(context).inflate(R.layout.content_hover_story_preview, null);
				int sectionColor = 0;
				if(currentIsClippings)
				{
					// Clippings take the section index stored on the story itself.
					sectionColor = ReaderUtils.getSectionColor(currentStory.section, currentStory.specialSectionIndex, true);
				}
				else
				{
					int sectionIndex = 0;
					// Other special sections take their index from the matching section of the
					// cached issue; all remaining sections use index 0.
					if(ReaderUtils.isSpecialSection(currentStory.section))
					{
						Issue issue = CacheManager.getInstance(context).getIssue(currentStory.issueId);
						Issue.Section section = issue.getSection(currentStory.section);
						if(section != null)
						{
							sectionIndex = section.specialSectionIndex;
						}
					}
					sectionColor = ReaderUtils.getSectionColor(currentStory.section, sectionIndex, true);
				}
				View container = view.findViewById(R.id.hover_container);
				container.setBackgroundColor(sectionColor);

				String imageURL = "";
				int[] dimensions = null;
				// Scans every detail of every image. For large-image stories, the first detail
				// 1228 or 614 pixels wide wins. Otherwise a 630x420 detail ends the scan at once,
				// while each 360x240 detail is recorded and replaced by any later match. For
				// example, details 360x240 then 630x420 yield the 630x420 one.
				imageLoop:
				for(Image image : currentStory.images)
				{
					// Choose the large image sizes for large image stories, otherwise the default sizes
					for(Image.ImageDetail imageDetail : image.imageDetails)
					{
						if(currentStory.isLargeImageStory() || currentStory.isLargeImagePopup())
						{
							if(imageDetail.width == HOVER_LARGE_IMAGE_WIDTH_2X
									|| imageDetail.width == HOVER_LARGE_IMAGE_WIDTH)
							{
								imageURL = imageDetail.url;
								dimensions = new int[] { imageDetail.width, imageDetail.height };
								break imageLoop;
							}
						}
						else
						{
							if(imageDetail.width == HOVER_DEFAULT_1_IMAGE_WIDTH
									&& imageDetail.height == HOVER_DEFAULT_1_IMAGE_HEIGHT)
							{
								imageURL = imageDetail.url;
								dimensions = new int[] { imageDetail.width, imageDetail.height };
								break imageLoop;
							}

							// The smaller size is kept while looking further for the larger one
							if(imageDetail.width == HOVER_DEFAULT_2_IMAGE_WIDTH
									&& imageDetail.height == HOVER_DEFAULT_2_IMAGE_HEIGHT)
							{
								imageURL = imageDetail.url;
								dimensions = new int[] { imageDetail.width, imageDetail.height };
							}
						}
					}
				}

				MaxScaleImageView imageView = (MaxScaleImageView) view.findViewById(R.id.hover_story_image);
				// dimensions stays null when no detail matched, and in that case the image view is
				// hidden.
				if(imageURL != null && dimensions != null)
				{
					// The image's own size is given to the view before the asynchronous load.
					imageView.setDimensions(dimensions[0], dimensions[1]);
					imageView.setMaxWidth(true);

					CacheManager.getInstance(context).loadImageAsync(
							imageView, 
							imageURL, 
							currentStory.issueId, 
							currentStory.id, 
							null, 
							ImageView.ScaleType.FIT_CENTER, 
							false, 
							currentStory.hasClipped);
				}
				else
				{
					imageView.setVisibility(View.GONE);
				}

				if(!TextUtils.isEmpty(currentStory.printHeadline))
				{
					TextView title = (TextView) view.findViewById(R.id.hover_story_title);
					// Html.fromHtml followed by toString strips the markup and leaves plain text.
					title.setText(Html.fromHtml(currentStory.printHeadline).toString());
				}

				if(!TextUtils.isEmpty(currentStory.articleContent))
				{
					TextView body = (TextView) view.findViewById(R.id.hover_story_body);
					body.setText(Html.fromHtml(currentStory.articleContent).toString());
				}
			}
			else if(currentNoteStory != null && !TextUtils.isEmpty(currentImagePath))
			{
				view = LayoutInflater.from(context).inflate(R.layout.note_hover_layout, null);
				int sectionColor = ReaderUtils.getSectionColor(currentNoteStory.section, currentNoteStory.specialSectionIndex, true);
				View container = view.findViewById(R.id.hover_container);
				container.setBackgroundColor(sectionColor);

				MaxScaleImageView imageView = (MaxScaleImageView) view.findViewById(R.id.hover_note_image);

				CacheManager.getInstance(context).loadNotePreviewAsync(
						imageView, 
						currentImagePath, 
						false);
			}

			if(view != null)
			{
				currentDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				currentDialog.setCanceledOnTouchOutside(true);
				currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				currentDialog.setContentView(view);

				// The status bar height is subtracted from the measuring cap; for example, a 1280
				// pixel screen with a 50 pixel status bar allows 1230.
				int applicationHeight = BusinessweekApplication.getScreenHeight() - BusinessweekApplication.getStatusBarHeight();
				// Measuring before placement supplies the width and height that all of the
				// position maths below depends on.
				view.measure(
						View.MeasureSpec.makeMeasureSpec(BusinessweekApplication.getScreenWidth(), View.MeasureSpec.AT_MOST),
						View.MeasureSpec.makeMeasureSpec(applicationHeight, View.MeasureSpec.AT_MOST));

				Window window = currentDialog.getWindow();
				// setFlags takes values then a mask. The window takes no focus and no touches, so
				// input reaches the views behind it. Because FLAG_DIM_BEHIND is in the mask but
				// not in the values, dimming is turned off.
				window.setFlags(
						WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
								| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, 
						WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
								| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_DIM_BEHIND);

				WindowManager.LayoutParams params = window.getAttributes();

				params.windowAnimations = android.R.style.Animation_Toast;
				// LEFT|TOP gravity makes x and y absolute offsets from the top left corner.
				params.gravity = (Gravity.LEFT | Gravity.TOP);
				params.width = WindowManager.LayoutParams.WRAP_CONTENT;
				params.height = view.getMeasuredHeight();

				int[] viewScreenRectPosition = new int[2];
				// Window coordinates of the source view's top left corner: index 0 is x and index
				// 1 is y.
				currentSourceView.getLocationInWindow(viewScreenRectPosition);

				switch(currentPosition)
				{
				case POSITION_LEFT:
					// Place it to the left of the source view, vertically centered
					params.x = viewScreenRectPosition[0] - view.getMeasuredWidth();
					params.y = (currentSourceView.getHeight() - view.getMeasuredHeight()) / 2 + viewScreenRectPosition[1];
					// y is kept at or below the status bar height, so a tall dialog centred near
					// the top starts just under it.
					if(params.y <= BusinessweekApplication.getStatusBarHeight())
					{
						params.y = BusinessweekApplication.getStatusBarHeight();
					}
					break;
				case POSITION_CENTER:
					// Center The Y
					params.y = (currentSourceView.getHeight() - view.getMeasuredHeight()) / 2 + viewScreenRectPosition[1];
					if(params.y <= BusinessweekApplication.getStatusBarHeight())
					{
						params.y = BusinessweekApplication.getStatusBarHeight();
					}

					// Center the X
					params.x = viewScreenRectPosition[0] + (currentSourceView.getWidth() - view.getMeasuredWidth()) / 2;
					// For example, a 100 pixel wide source at x 0 with a 400 pixel dialog gives
					// -150, which is clamped to 0.
					if(params.x < 0)
					{
						params.x = 0;
					}
					break;
				default:
					// If we can place it above the source view place it above the source view
					if((viewScreenRectPosition[1] - view.getMeasuredHeight() - BusinessweekApplication.getStatusBarHeight()) >= 0)
					{
						params.y = viewScreenRectPosition[1] - view.getMeasuredHeight();
						// Centred horizontally on the source; for example, a source at x 100 and
						// 200 wide with a 400 wide dialog gives (200-400)/2+100 = 0.
						params.x = (currentSourceView.getWidth() - view.getMeasuredWidth()) / 2 + viewScreenRectPosition[0];
						if(params.x < 0)
						{
							params.x = 0;
						}
					}
					// Otherwise check if there is some room below the source view to place it there
					else if((viewScreenRectPosition[1] + currentSourceView.getHeight() + view.getMeasuredHeight()) < BusinessweekApplication.getScreenHeight())
					{
						// The room check above uses the full screen height, not the height minus
						// the status bar.
						params.y = viewScreenRectPosition[1] + currentSourceView.getHeight();
						params.x = (currentSourceView.getWidth() - view.getMeasuredWidth()) / 2 + viewScreenRectPosition[0];
						if(params.x < 0)
						{
							params.x = 0;
						}
					}
					else
					{
						// Center The Y
						params.y = (currentSourceView.getHeight() - view.getMeasuredHeight()) / 2 + viewScreenRectPosition[1];
						if(params.y <= BusinessweekApplication.getStatusBarHeight())
						{
							params.y = BusinessweekApplication.getStatusBarHeight();
						}

						// If the view is left of the screen center, align the dialog's left edge with the view's
						// right edge; otherwise align the dialog's right edge with the view's left edge
						if(viewScreenRectPosition[0] < (BusinessweekApplication.getScreenWidth() / 2))
						{
							params.x = viewScreenRectPosition[0] + currentSourceView.getWidth();
						}
						else
						{
							params.x = viewScreenRectPosition[0] - view.getMeasuredWidth();
						}
					}
					break;
				}

				// The attributes must be applied before show, so the dialog first appears at the
				// computed spot.
				window.setAttributes(params);
				currentDialog.show();
			}
		}

		/**********************
		 * HIGHLIGHTS ADAPTER *
		 **********************/

		public static class HighlightsHoverAdapter extends BaseAdapter
		{

			/**
			 * Reads the static currentIssue, so the adapter shows whatever issue the runnable last
			 * stored, and has zero rows when there is no issue or no section list.
			 */
			@Override
			public int getCount()
			{
				return (currentIssue != null && currentIssue.sections != null) ? currentIssue.sections.size() : 0;
			}

			@Override
			public Issue.Section getItem(int position)
			{
				return currentIssue.sections.get(position);
			}

			@Override
			public long getItemId(int position)
			{
				// Every row reports id 0.
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				Context context = parent.getContext();
				View view = convertView;
				if(view == null)
				{
					// A view is inflated only when there is none to recycle; recycled rows are
					// rebound below.
					view = LayoutInflater.from(context).inflate(R.layout.highlights_hover_row, null);
				}

				View separator = view.findViewById(R.id.section_separator);
				TextView sectionTitleTextView = (TextView) view.findViewById(R.id.section_title);

				TextView printHeadlineTextView = (TextView) view.findViewById(R.id.print_headline);

				Issue.Section section = getItem(position);
				// The display name is written back into the section, so later binds and other
				// users of this Issue see the converted name.
				section.name = ReaderUtils.getSectionNameToDisplay(section.name);
				int sectionColor = ReaderUtils.getSectionColor(section.name, section.specialSectionIndex);
				separator.setBackgroundColor(sectionColor);
				sectionTitleTextView.setText(section.name);
				sectionTitleTextView.setTextColor(sectionColor);

				// Each row shows the print headline of the section's first item.
				Issue.Section.Item item = section.items.get(0);

				if(!TextUtils.isEmpty(item.printHeadline))
				{
					printHeadlineTextView.setText(Html.fromHtml(item.printHeadline).toString());
				}

				return view;
			}

		}

	}
}
