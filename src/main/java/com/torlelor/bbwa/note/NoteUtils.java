/*
 * Builds and keeps per-story note documents with the pen SDK: clipped article text is added as a
 * text box to a note file under the clippings directory, which is saved together with a PNG
 * preview of its first page, and the story is marked clipped in the cache. initialize records in a
 * static flag whether the pen SDK started, and isInitialized reports that flag. createNotefile
 * opens or creates the document, calls addTextObject to place the text, then saves, captures the
 * preview and closes; the instance fields carry the open document, current page, base path and
 * page size between those steps. Static helpers copy note files to external storage and broadcast
 * a local note-updated intent.
 */
package com.torlelor.bbwa.note;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.app.BusinessweekApplication;
import com.torlelor.bbwa.cache.CacheManager;
import com.torlelor.bbwa.cache.CacheUtils;
import com.torlelor.bbwa.customviews.CustomToast;
import com.torlelor.bbwa.dataobjects.Story;
import com.torlelor.bbwa.debug.DebugUtils;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.document.SpenInvalidPasswordException;
import com.samsung.android.sdk.pen.document.SpenNoteDoc;
import com.samsung.android.sdk.pen.document.SpenObjectTextBox;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.document.SpenUnsupportedTypeException;
import com.samsung.android.sdk.pen.document.SpenUnsupportedVersionException;
import com.samsung.android.sdk.pen.engine.SpenCapturePage;
import com.samsung.android.sdk.pen.engine.SpenTextMeasure;
import com.samsung.android.sdk.pen.util.SpenFont;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class NoteUtils {
	private static final String TAG = NoteUtils.class.getSimpleName();

	public static String SAVE_NOTE_FILE_EXTENSION = ".spd";
	public static String PNG_FILE_EXTENSION = ".png";
	/**
	 * Static and shared across instances; false until initialize succeeds.
	 */
	private static boolean spenInitialized = false;
	private Context mContext;
	/**
	 * Base path without extension; the note file and its preview image both append their extension
	 * to it.
	 */
	private String mNotePath = null;
	private SpenNoteDoc mSpenNoteDoc;
	/**
	 * Page that new text goes onto; addTextObject moves it to a freshly appended page when the
	 * current one is full.
	 */
	private SpenPageDoc mSpenPageDoc;
	/**
	 * Page size used when creating a new document and as the capture area of the preview image.
	 */
	private int mScreenWidth;
	private int mScreenHeight;

	public NoteUtils(Context context) {
		mContext = context;
	}

	/**
	 * Resets the flag, then sets it only when the manufacturer string contains the lowercase name,
	 * feature index 0 is enabled and SDK initialization does not throw; any exception leaves it
	 * false, and the match is case-sensitive.
	 */
	public static void initialize(Context context) {
		spenInitialized = false;
		if (Build.MANUFACTURER.contains("samsung")) {
			Spen spenPackage = new Spen();
			try {
				if (spenPackage.isFeatureEnabled(0))
				{
					DebugUtils.Log.i(TAG, "Device pen feature enabled.");
					spenPackage.initialize(context);
					spenInitialized = true;
				}
			} catch (SsdkUnsupportedException e) {
				// Error handling for devices that are not supported.
				spenInitialized = false;
			} catch (Exception e1) {
				// Error handling for any errors not associated with
				// devices that are not supported.
				spenInitialized = false;
			}
		}
	}

	public static boolean isInitialized() {
		return spenInitialized;
	}

	public void createNotefile(String issueId, String storyId, String clippedText) {
		String path = CacheUtils.getFilesDir().getAbsolutePath();
		mNotePath = path + "/Clippings/" + issueId + "/" + storyId + "/" + "note-" + storyId;

		// Null ids stop here with a toast, before any document is opened.
		if (issueId == null || storyId == null) {
			Toast.makeText(mContext, "Can not make a note file.", Toast.LENGTH_SHORT).show();
			return;
		}

		new SpenFont(mContext, new HashMap<>());

		// Page height always comes from the longer screen side: portrait 1080x1920 with a 50 px
		// status bar gives 1870, while landscape 1920x1080 with a 96 px navigation bar gives 1920
		// - 50 - 96 = 1774.
		int screenHeight = BusinessweekApplication.getScreenHeight();
		int screenWidth = BusinessweekApplication.getScreenWidth();
		if (screenHeight > screenWidth) {
			// Portrait orientation
			mScreenHeight = screenHeight - BusinessweekApplication.getStatusBarHeight();
		} else {
			// Landscape orientation
			mScreenHeight = screenWidth - BusinessweekApplication.getStatusBarHeight() - BusinessweekApplication.getNavigationBarHeight();
		}
		// Page width is the side-panel dimension, not the screen width, and matches the width
		// addTextObject lays text out in.
		mScreenWidth = (int)BusinessweekApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.large_side_panel_related_content_width);

		File fn = new File(mNotePath + SAVE_NOTE_FILE_EXTENSION);
		if (fn.exists()) { //Exist the note file for this story. 
			try {
				mSpenNoteDoc = new SpenNoteDoc(mContext, mNotePath + SAVE_NOTE_FILE_EXTENSION, 
						mScreenWidth,
						1);
				// An existing document with no pages gets one appended; otherwise new text
				// continues on its last page.
				if (mSpenNoteDoc.getPageCount() == 0) {
					mSpenPageDoc = mSpenNoteDoc.appendPage();
				} else {
					mSpenPageDoc = mSpenNoteDoc.getPage(mSpenNoteDoc.getPageCount() - 1);
				}
			} catch (SpenUnsupportedVersionException e) {
				e.printStackTrace();
			} catch (SpenInvalidPasswordException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SpenUnsupportedTypeException e) {
				e.printStackTrace();
			}
		} else { //Not exist the note file for this story. 
			try {
				mSpenNoteDoc = new SpenNoteDoc(mContext,
						mScreenWidth,
						mScreenHeight);
				// A new document starts with a single page, given the same background color
				// addTextObject uses for extra pages.
				mSpenPageDoc = mSpenNoteDoc.appendPage();
				mSpenPageDoc.setBackgroundColor(-2693387);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// If opening or creating the document threw, there is no document to add the text to.
		if (mSpenNoteDoc == null) {
			Toast.makeText(mContext, "Can not make a note file.", Toast.LENGTH_SHORT).show();
			return;
		}
		mSpenPageDoc.setBackgroundImageMode(3);
		mSpenPageDoc.clearHistory();
		// Returns false only for empty text; a null string throws NullPointerException inside
		// addTextObject.
		boolean result = addTextObject(clippedText);

		// With no text added, nothing is written and the story is not marked.
		if (result == false) {
			Toast.makeText(mContext, "Cannot add text", Toast.LENGTH_SHORT).show();
		} else {
			try {
				// The document is saved before the preview image, which reads page 0 from this
				// same document, and before the story is marked, so a failed save marks nothing.
				mSpenNoteDoc.save(mNotePath + SAVE_NOTE_FILE_EXTENSION);
				saveNotePageImage();
				// The first clipping of a story goes through processStoryClipped, later ones
				// through updateStoryClipped, chosen by the cached story's hasClipped flag.
				Story story = CacheManager.getInstance(mContext).getStory(storyId);
				if (!story.hasClipped) {
					CacheManager.getInstance(mContext).processStoryClipped(storyId, true);
				} else {
					CacheManager.getInstance(mContext).updateStoryClipped(storyId, true);
				}
				Toast.makeText(mContext, "Added clipped text to the note file.", Toast.LENGTH_SHORT).show();
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(mContext, "Cannot add text", Toast.LENGTH_SHORT).show();
			}
			// The document is closed whether or not saving worked, and the field is cleared so
			// this instance no longer refers to a closed document.
			try {
				mSpenNoteDoc.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mSpenNoteDoc = null;
			System.gc();
		}
	}

	/**
	 * Builds a fresh list of three paragraph settings for each text box: indent level 0, alignment
	 * 0 and line spacing 1.3 of type 1.
	 */
	private ArrayList<SpenObjectTextBox.TextParagraphInfo> getDefaultParaInfoList() {
		ArrayList<SpenObjectTextBox.TextParagraphInfo> textParaInfoList = new ArrayList<SpenObjectTextBox.TextParagraphInfo>();

		SpenObjectTextBox.IndentLevelParagraphInfo indentLevelParaInfo = new SpenObjectTextBox.IndentLevelParagraphInfo();
		indentLevelParaInfo.indentLevel = 0;
		indentLevelParaInfo.endPos = 0;
		textParaInfoList.add(indentLevelParaInfo);

		SpenObjectTextBox.AlignParagraphInfo align = new SpenObjectTextBox.AlignParagraphInfo();
		align.align = 0;
		align.endPos = 0;
		textParaInfoList.add(align);

		SpenObjectTextBox.LineSpacingParagraphInfo lineSpacing = new SpenObjectTextBox.LineSpacingParagraphInfo();
		lineSpacing.type = 1;
		lineSpacing.lineSpacing = 1.3f;
		lineSpacing.endPos = 0;
		textParaInfoList.add(lineSpacing);

		return textParaInfoList;
	}

	/**
	 * Builds a fresh list of span settings for each text box: size 20 (the same value
	 * addTextObject sets directly), the given text color, no bold, italic or underline, the Roboto
	 * font and text direction 0.
	 */
	private ArrayList<SpenObjectTextBox.TextSpanInfo> getDefaultSpanInfoList() {
		ArrayList<SpenObjectTextBox.TextSpanInfo> textSpanInfoList = new ArrayList<SpenObjectTextBox.TextSpanInfo>();

		SpenObjectTextBox.FontSizeSpanInfo fontSize = new SpenObjectTextBox.FontSizeSpanInfo();
		fontSize.fontSize = 20f;
		fontSize.startPos = 0;
		fontSize.endPos = 0;
		textSpanInfoList.add(fontSize);

		SpenObjectTextBox.ForegroundColorSpanInfo foreColor = new SpenObjectTextBox.ForegroundColorSpanInfo();
		foreColor.foregroundColor = -16777216;
		foreColor.startPos = 0;
		foreColor.endPos = 0;
		textSpanInfoList.add(foreColor);

		SpenObjectTextBox.BoldStyleSpanInfo boldStyle = new SpenObjectTextBox.BoldStyleSpanInfo();
		boldStyle.isBold = false;
		boldStyle.startPos = 0;
		boldStyle.endPos = 0;
		textSpanInfoList.add(boldStyle);

		SpenObjectTextBox.ItalicStyleSpanInfo italicStyle = new SpenObjectTextBox.ItalicStyleSpanInfo();
		italicStyle.isItalic = false;
		italicStyle.startPos = 0;
		italicStyle.endPos = 0;
		textSpanInfoList.add(italicStyle);

		SpenObjectTextBox.UnderlineStyleSpanInfo underLineStyle = new SpenObjectTextBox.UnderlineStyleSpanInfo();
		underLineStyle.isUnderline = false;
		underLineStyle.startPos = 0;
		underLineStyle.endPos = 0;
		textSpanInfoList.add(underLineStyle);

		SpenObjectTextBox.FontNameSpanInfo fontName = new SpenObjectTextBox.FontNameSpanInfo();
		fontName.fontName = "Roboto";
		fontName.startPos = 0;
		fontName.endPos = 0;
		textSpanInfoList.add(fontName);

		SpenObjectTextBox.TextDirectionSpanInfo textDirection = new SpenObjectTextBox.TextDirectionSpanInfo();
		textDirection.textDirection = 0;
		textDirection.startPos = 0;
		textDirection.endPos = 0;
		textSpanInfoList.add(textDirection);

		return textSpanInfoList;
	}

	/**
	 * Needs a page opened by createNotefile. It sizes a text box for the clip, places it below
	 * everything already drawn on the current page or at the top of a newly appended page, narrows
	 * it for single-line text and appends it; returns true once an object is added.
	 */
	public boolean addTextObject(String clipText) {
		// get a local instance of clip text string
		String str = clipText;
		boolean result = false; 

		if (!str.isEmpty())
		{
			int noteWidth = (int)BusinessweekApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.large_side_panel_related_content_width);
			SpenObjectTextBox spenObjectTextBox = new SpenObjectTextBox();
			spenObjectTextBox.setFontSize(20f);
			spenObjectTextBox.setParagraph(getDefaultParaInfoList());
			spenObjectTextBox.setSpan(getDefaultSpanInfoList());
			//set the initial rt of the object to a very large rect which contains all the space of note page 
			RectF rectF = new RectF(10, 10, noteWidth - 15, mSpenPageDoc.getHeight() - 10);

			spenObjectTextBox.setRect(rectF, true);
			spenObjectTextBox.setText(str);
			spenObjectTextBox.setTextStyle(0);
			// The measurer supplies the line count, the minimum height the wrapped text needs and
			// character positions, all used below.
			SpenTextMeasure tm = new SpenTextMeasure();
			tm.setObjectText(spenObjectTextBox);
			// get the rectangle of the object
			RectF rt = spenObjectTextBox.getRect();
			RectF lastObjectRT = mSpenPageDoc.getDrawnRectOfAllObject();
			// Free space below the lowest drawn object, keeping a 20 px margin.
			float un_used_height = mSpenPageDoc.getHeight() - lastObjectRT.bottom - 20; //20 is the margin

			//Check whether the text box can be appended in the current page after the previous object.
			if (un_used_height > tm.getMinHeight()) {
				//can be appended
				rt.left = 10;
				// Fits on this page: the box starts 10 px under the lowest object, e.g. page 1870
				// high with the last object ending at 900 leaves 1870 - 900 - 20 = 950, so text
				// 300 high goes from 910 to 1210.
				rt.top = lastObjectRT.bottom + 10;
				rt.right = noteWidth - 15;
				rt.bottom = rt.top + tm.getMinHeight();
			} else {
				//can not be appended.
				//append a new page.
				mSpenNoteDoc.appendPage();
				mSpenPageDoc = mSpenNoteDoc.getPage(mSpenNoteDoc.getPageCount() - 1);
				mSpenPageDoc.setBackgroundColor(-2693387);
				rt.left = 10;
				rt.top = 10;
				rt.right = noteWidth - 15;
				rt.bottom = rt.top + tm.getMinHeight();
				// Text taller than a page is capped at the document height rather than spilling
				// past the new page.
				if (rt.bottom > mSpenNoteDoc.getHeight()) {
					rt.bottom = mSpenNoteDoc.getHeight();
				}
			}

			if (tm.getLineCount() == 1) { // single line: shrink the box to the text width
				// Right edge of the last character; with that edge at 240 the box ends at 270, and
				// a result past noteWidth - 15 is pulled back to that margin.
				RectF tr = tm.getTextRect(str.length()-1);
				rt.right = tr.right + 30;
				if (rt.right > noteWidth - 15) {
					rt.right = noteWidth - 15;
				}
			}

			spenObjectTextBox.setRect(rt, true);
			spenObjectTextBox.setReadOnlyEnabled(false); 
			spenObjectTextBox.setRotatable(true);
			spenObjectTextBox.setGravity(0);
			spenObjectTextBox.setAutoFitOption(3);
			// Added to whichever page is current, which may be the page appended above.
			mSpenPageDoc.appendObject(spenObjectTextBox);

			result = true;
		}

		return result;
	}


	/**
	 * Renders the area 0,0 to page width by height of the first page, even when the new text went
	 * onto a later page, and writes it next to the note file as a PNG.
	 */
	private void saveNotePageImage() {
		SpenCapturePage capturePage = new SpenCapturePage(mContext);
		Bitmap bmpPage = null;
		int height = mScreenHeight;
		int width = mScreenWidth;
		RectF rectF = new RectF(0, 0, width, height);
		capturePage.setPageDoc(mSpenNoteDoc.getPage(0));
		bmpPage = capturePage.captureRect(rectF);
		OutputStream out = null;

		try {
			out = new FileOutputStream(mNotePath + PNG_FILE_EXTENSION);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		// PNG is lossless, so the quality value 100 has no effect on the output.
		bmpPage.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		capturePage.close();
	}

	/**
	 * Removes both the note file and its preview when present, then marks the story as not clipped
	 * and shows a toast, whether or not either file existed.
	 */
	public void deleteNotefile(String issueId, String storyId) {
		String path = CacheUtils.getFilesDir().getAbsolutePath();
		mNotePath = path + "/Clippings/" + issueId + "/" + storyId + "/" + "note-" + storyId;
		File fn = new File(mNotePath + SAVE_NOTE_FILE_EXTENSION);
		File fi = new File(mNotePath + PNG_FILE_EXTENSION);
		if (fn.exists()) {
			fn.delete();
		}
		if (fi.exists()) {
			fi.delete();
		}
		
		CacheManager.getInstance(mContext).updateStoryClipped(storyId, false);
		CustomToast.createStyledToast(BusinessweekApplication.getInstance(), "Deleted note.", false);
	}

	/**
	 * Copies the note file of every clipped story flagged hasNote whose file exists into a fixed
	 * folder at the root of external storage, named by story id, and reports how many copies
	 * finished.
	 */
	public static void exportNoteFiles(Context context) {
		byte[] buffer = new byte[1024];
		int cntExported = 0;
		String exportPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "Businessweek+ Notes";
		File fileExportPath = new File(exportPath);
		if (!fileExportPath.exists()) {
			fileExportPath.mkdir();
		}
		ArrayList<Story> clippedStories = CacheManager.getInstance(context).getClippedStories();
		for (int index = 0; index < clippedStories.size(); ++index) {
			Story story = clippedStories.get(index);
			if (story.hasNote) {
				String noteFilePath = CacheUtils.getNoteFilePath(NoteUtils.SAVE_NOTE_FILE_EXTENSION, story.issueId, story.id);
				File note = new File(noteFilePath);
				if (note.exists()) {
					try {
						FileOutputStream fileOutputStream = new FileOutputStream(exportPath + "/" + story.id + SAVE_NOTE_FILE_EXTENSION);

						FileInputStream fileInputStream = new FileInputStream(note);

						int length;
						// read returns -1 at end of file, which stops the loop; each pass writes
						// only the bytes actually read, up to the 1 KB buffer.
						while ((length = fileInputStream.read(buffer)) > 0){
							fileOutputStream.write(buffer, 0, length);
						}

						fileOutputStream.close();
						fileInputStream.close();
						// Counted only after both streams close without an exception, so failed
						// copies are left out of the total.
						cntExported++;
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		CustomToast.createStyledToast(BusinessweekApplication.getInstance(), "Exported " + cntExported + " note(s).", false);
	}
	
	/**
	 * Sends the note-updated action through LocalBroadcastManager, so only receivers registered in
	 * this app's process hear it.
	 */
	public static void broadcastNoteStatusChange() {
		Context context = BusinessweekApplication.getInstance().getApplicationContext();
		Intent intent = new Intent(context.getString(R.string.ACTION_NOTE_UPDATED));
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
}
