/*
 * Hosts a handwritten note for one story of one issue, drawn and typed on a Samsung Pen SDK
 * surface. onCreate builds the note's base file path from the issue and story ids. onCreateView
 * opens the saved note, or starts a new one-page note, then wires the surface listeners and
 * restores the pen, text and eraser settings. Toolbar listeners switch tools, undo and redo, and
 * add, delete or move between pages, keeping mSpenPageDoc and mPageId on the page shown. onPause
 * stores the settings and saves a changed note unless it was marked deleted. Deleting a
 * single-page note goes through a confirm dialog and the activity's NoteListener.
 */
package com.torlelor.bbwa.note;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.analytics.AnalyticsManager;
import com.torlelor.bbwa.app.BusinessweekApplication;
import com.torlelor.bbwa.app.ConfirmDialogFragment;
import com.torlelor.bbwa.cache.CacheManager;
import com.torlelor.bbwa.cache.CacheUtils;
import com.torlelor.bbwa.config.ConfigManager;
import com.torlelor.bbwa.customviews.CustomToast;
import com.torlelor.bbwa.dataobjects.Issue;
import com.torlelor.bbwa.dataobjects.Story;
import com.torlelor.bbwa.panel.PanelListener;
import com.samsung.android.sdk.pen.SpenSettingEraserInfo;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.document.SpenInvalidPasswordException;
import com.samsung.android.sdk.pen.document.SpenNoteDoc;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectTextBox;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.document.SpenUnsupportedTypeException;
import com.samsung.android.sdk.pen.document.SpenUnsupportedVersionException;
import com.samsung.android.sdk.pen.engine.SpenCapturePage;
import com.samsung.android.sdk.pen.engine.SpenColorPickerListener;
import com.samsung.android.sdk.pen.engine.SpenContextMenuItemInfo;
import com.samsung.android.sdk.pen.engine.SpenControlBase;
import com.samsung.android.sdk.pen.engine.SpenControlListener;
import com.samsung.android.sdk.pen.engine.SpenControlTextBox;
import com.samsung.android.sdk.pen.engine.SpenPenDetachmentListener;
import com.samsung.android.sdk.pen.engine.SpenSurfaceView;
import com.samsung.android.sdk.pen.engine.SpenTextChangeListener;
import com.samsung.android.sdk.pen.engine.SpenTouchListener;
import com.samsung.android.sdk.pen.settingui.SpenSettingEraserLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class NoteFragment extends Fragment implements ConfirmDialogFragment.ConfirmDialogListener {

    /**
     * Request code passed with this fragment as the delete dialog's target; onConfirmDialog tells
     * its dialog apart by instance, not by this code.
     */
    private static final int DELETE_NOTE_CONFIRM_REQUEST_CODE = 335383;

    /**
     * Packs the ids and flag under keys read from string resources, and onCreate reads them back
     * with the same keys, so the two must stay in step. fromClippings later decides whether the
     * story is looked up among clipped stories or regular ones.
     */
    public static NoteFragment newInstance(String issueId, String storyId, boolean fromClippings) {
        final NoteFragment fragment = new NoteFragment();
        final Bundle args = new Bundle();
        args.putString(BusinessweekApplication.getInstance().getString(R.string.tag_issue_id), issueId);
        args.putString(BusinessweekApplication.getInstance().getString(R.string.tag_story_id), storyId);
        args.putBoolean(BusinessweekApplication.getInstance().getString(R.string.tag_from_clippings), fromClippings);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Taken from the container in onCreateView, so it is null before the view is built; settings,
     * saving and resource lookups all use it.
     */
    private Context mContext;

    private SpenSurfaceView mSpenSurfaceView;
    private SettingView mSettingView;
    private ActionMode mActionMode = null;

    /**
     * Holds every page of the note; it is the object that is saved, checked for changes and
     * closed.
     */
    private SpenNoteDoc mSpenNoteDoc;
    /**
     * The page currently on the surface; its history drives the undo and redo buttons, and it is
     * replaced on every page change.
     */
    private SpenPageDoc mSpenPageDoc;

    private TextView mPageCount;
    /**
     * Id of the page shown; navigation looks up its index by id each time, so the index stays
     * right after pages are inserted or removed.
     */
    private String mPageId;
    /**
     * Both sizes are computed in onCreateView; the width also sizes the note document, new text
     * boxes and the preview capture.
     */
    private int mScreenHeight;
    private int mScreenWidth;

    private ImageView mPenBtn;
    private ImageView mEraserBtn;
    private ImageView mTextBtn;
    private ImageView mUndoBtn;
    private ImageView mRedoBtn;
    private ImageView mDeletePageBtn;
    private ImageView mAddPageBtn;
    private ImageView mPrevPageBtn;
    private ImageView mNextPageBtn;

    private String storyId;
    private String issueId;
    private boolean fromClippings;

    /**
     * Base path without extension; the note file and its PNG preview each add their own extension
     * to it.
     */
    private String notePath = null;
    /**
     * Set only for a new note, to a copy in the cache dir saved when the view is built;
     * saveNoteFile removes that copy.
     */
    private String tempNotefilePath = null;
    /**
     * True once an existing note file was found, which makes the save log "Updated" rather than
     * "Created".
     */
    private boolean noteFileExists;
    /**
     * Once true, onPause no longer saves, so a note the user deleted is not written back.
     */
    private boolean noteFileDeleted;

    private RelativeLayout mCanvasLayout;

    /**
     * Menu id handled by onMenuSelected, which removes the selected object.
     */
    public static final int CONTEXT_MENU_DELETE_OBJECT = 20;

    /**
     * Preference keys filled in by initSettingInfo and reused by onPause to store the current
     * settings.
     */
    private String prefPenInfo;
    private String prefTextInfo;
    private String prefEraserInfo;

    /**
     * Margins read in onCreateView that size each text box made by the stylus touch listener.
     */
    private int textSideMargin;
    private int textBottomMargin;
    private NoteListener noteListener;

    /**
     * Kept so onConfirmDialog can check that the confirmed dialog is the delete dialog.
     */
    private ConfirmDialogFragment deleteNoteConfirmDialog;

    private PanelListener panelListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof NoteListener) {
            noteListener = (NoteListener) activity;
        }

        if (activity instanceof PanelListener) {
            panelListener = (PanelListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.noteListener = null;
        this.panelListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        storyId = bundle.getString(getString(R.string.tag_story_id));
        issueId = bundle.getString(getString(R.string.tag_issue_id));
        fromClippings = bundle.getBoolean(getString(R.string.tag_from_clippings), false);

        String filesDirAbsolutePath = CacheUtils.getFilesDir().getAbsolutePath();
        notePath = filesDirAbsolutePath + "/Clippings/" + issueId + "/" + storyId + "/note-" + storyId;
    }

    @Override
    public void onPause() {
        Activity activity = getActivity();
        if (activity != null && mSpenSurfaceView != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mSpenSurfaceView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        if (mSpenSurfaceView != null) {
            ConfigManager.getInstance(mContext).setNoteSettings(prefPenInfo, mSpenSurfaceView.getPenSettingInfo());
            ConfigManager.getInstance(mContext).setNoteSettings(prefTextInfo, mSpenSurfaceView.getTextSettingInfo());
            ConfigManager.getInstance(mContext).setNoteSettings(prefEraserInfo, mSpenSurfaceView.getEraserSettingInfo());
        }

        // A note marked deleted is skipped even when changed, so deleting it is not undone by this
        // save.
        if (mSpenNoteDoc != null && mSpenNoteDoc.isChanged() && !noteFileDeleted) {
            SpenControlBase control = mSpenSurfaceView.getControl();
            // An open text box is closed first, so the save happens with no text box still in
            // edit.
            if (control != null && control instanceof SpenControlTextBox) {
                control.close();
            }
            saveNoteFile();
        }

        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.note_layout, container, false);
        // The container must be non-null here, since the context is taken from it.
        mContext = container.getContext();

        mCanvasLayout = (RelativeLayout) view.findViewById(R.id.canvas_layout);

        mSpenSurfaceView = new SpenSurfaceView(mContext);
        if (mSpenSurfaceView == null) {
            return null;
        }
        // Zoom is turned off, though convertAbsolute still divides by the zoom ratio the surface
        // reports.
        mSpenSurfaceView.setZoomable(false);
        mSpenSurfaceView.setScrollBarEnabled(true);
        mCanvasLayout.addView(mSpenSurfaceView);

        FrameLayout mCanvasContainer = (FrameLayout) view.findViewById(R.id.canvas_container);
        // The setting panel is given the canvas layout and then the surface view, whose tool
        // settings it shows and edits.
        mSettingView = new SettingView(mContext, mCanvasLayout);
        if (mSettingView == null) {
            return null;
        }
        mCanvasContainer.addView(mSettingView);
        mSettingView.setCanvasView(mSpenSurfaceView);

        mPenBtn = (ImageView) view.findViewById(R.id.pen_button);
        mPenBtn.setOnClickListener(mBtnClickListener);
        // The pen starts as the selected tool, matching the surface's stroke action.
        mPenBtn.setSelected(true);
        mEraserBtn = (ImageView) view.findViewById(R.id.eraser_button);
        mEraserBtn.setOnClickListener(mBtnClickListener);
        mTextBtn = (ImageView) view.findViewById(R.id.text_button);
        mTextBtn.setOnClickListener(mBtnClickListener);
        mUndoBtn = (ImageView) view.findViewById(R.id.undo_button);
        mUndoBtn.setOnClickListener(mUndoNredoBtnClickListener);
        // Undo and redo start disabled; mHistoryListener enables them once the page reports
        // history.
        mUndoBtn.setEnabled(false);
        mRedoBtn = (ImageView) view.findViewById(R.id.redo_button);
        mRedoBtn.setOnClickListener(mUndoNredoBtnClickListener);
        mRedoBtn.setEnabled(false);

        mDeletePageBtn = (ImageView) view.findViewById(R.id.delete_page_button);
        mDeletePageBtn.setOnClickListener(mPageControlListener);
        mDeletePageBtn.setEnabled(true);
        mAddPageBtn = (ImageView) view.findViewById(R.id.add_page_button);
        mAddPageBtn.setOnClickListener(mPageControlListener);
        mAddPageBtn.setEnabled(true);
        mPrevPageBtn = (ImageView) view.findViewById(R.id.prev_page_button);
        mPrevPageBtn.setOnClickListener(mPageControlListener);
        mPrevPageBtn.setEnabled(true);
        mNextPageBtn = (ImageView) view.findViewById(R.id.next_page_button);
        mNextPageBtn.setOnClickListener(mPageControlListener);
        mNextPageBtn.setEnabled(true);

        mPageCount = (TextView) view.findViewById(R.id.page_count);

        int statusBarHeight = BusinessweekApplication.getStatusBarHeight();
        int navigationBarHeight = BusinessweekApplication.getNavigationBarHeight();
        int deviceWidth = BusinessweekApplication.getScreenWidth();
        int deviceHeight = BusinessweekApplication
                .getScreenHeight();
        // Height is taken from the longer side. In portrait, 1080x1920 with a 50 px status bar
        // gives 1870; in landscape, 1920x1080 with a 100 px navigation bar gives 1920-50-100 =
        // 1770.
        if (deviceHeight > deviceWidth) {
            mScreenHeight = deviceHeight - statusBarHeight;
        } else {
            mScreenHeight = deviceWidth - statusBarHeight - navigationBarHeight;
        }
        // On tablets the note is as wide as the side panel dimension; on phones it spans the whole
        // screen width.
        if (BusinessweekApplication.isTablet()) {
            mScreenWidth = BusinessweekApplication.getInstance().getResources()
                    .getDimensionPixelSize(R.dimen.large_side_panel_related_content_width);
        } else {
            mScreenWidth = BusinessweekApplication.getScreenWidth();
        }

        textSideMargin = BusinessweekApplication.getInstance().getResources()
                .getDimensionPixelSize(R.dimen.note_text_side_margin);
        textBottomMargin = BusinessweekApplication.getInstance().getResources()
                .getDimensionPixelSize(R.dimen.note_text_bottom_margin);

        // Without both ids there is no path to read or write, so no view is built.
        if (issueId == null || storyId == null) {
            return null;
        }
        String noteFilePath = notePath + NoteUtils.SAVE_NOTE_FILE_EXTENSION;
        File noteFile = new File(noteFilePath);
        if (noteFile.exists()) {

            try {
                // The saved note opens at the current width; a saved note with no pages gets one
                // new page with the note background colour.
                mSpenNoteDoc = new SpenNoteDoc(mContext, noteFilePath, mScreenWidth, 1);
                if (mSpenNoteDoc.getPageCount() == 0) {
                    mSpenPageDoc = mSpenNoteDoc.appendPage();
                    mSpenPageDoc.setBackgroundColor(mContext.getResources().getColor(R.color.note_background));
                } else {
                    mSpenPageDoc = mSpenNoteDoc.getPage(0);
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

            this.noteFileExists = true;
        } else {
            try {
                // A new note is sized to the computed width and height and starts with one page.
                mSpenNoteDoc = new SpenNoteDoc(mContext, mScreenWidth, mScreenHeight);
                mSpenPageDoc = mSpenNoteDoc.appendPage();
                mSpenPageDoc.setBackgroundColor(mContext.getResources().getColor(R.color.note_background));

                tempNotefilePath = null;
                // For story "B" the copy goes to the cache dir plus "/B" and the note extension.
                tempNotefilePath = mContext.getCacheDir().getAbsolutePath() + "/" + storyId + NoteUtils.SAVE_NOTE_FILE_EXTENSION;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // A note that could not be opened leaves no page to show, so no view is created.
        if (mSpenPageDoc == null) {
            return null;
        }
        mSpenPageDoc.setBackgroundImageMode(3);

        // History is cleared so that setting up the page is not offered as an undo step; the label
        // starts at "1 / n".
        mSpenPageDoc.clearHistory();
        mPageId = mSpenNoteDoc.getPageIdByIndex(0);
        updatePageCount(0, mSpenNoteDoc.getPageCount());
        mSpenSurfaceView.setPageDoc(mSpenPageDoc, true);

        mSpenSurfaceView.setControlListener(controlListener);
        mSpenSurfaceView.setTouchListener(penTouchListener);
        mSpenSurfaceView.setTextChangeListener(mTextChangedListener);
        mSpenSurfaceView.setColorPickerListener(penColorPickerListener);
        mSpenSurfaceView.setPenDetachmentListener(new SpenPenDetachmentListener() {
            @Override
            public void onDetached(boolean status) {
            }
        });
        // Keeps the undo and redo buttons enabled only while the page can undo or redo.
        mSpenPageDoc.setHistoryListener(mHistoryListener);

        // Runs after the surface view exists, since the fallback settings are read from it.
        initSettingInfo();

        mSettingView.setEraserListener(new SpenSettingEraserLayout.EventListener() {

            // Clear-all empties only the current page, redraws it and hides the eraser panel.
            @Override
            public void onClearAll() {
                mSpenPageDoc.removeAllObject();
                mSpenSurfaceView.update();
                mSettingView.getSpenSettingEraserLayout().setVisibility(View.GONE);
            }
        });

        // A new note is saved at once to its cache copy; a failure here is ignored.
        if (tempNotefilePath != null) {
            try {
                mSpenNoteDoc.save(tempNotefilePath);
            } catch (IOException e) {
                // ignore
            }
        }

        // On phones the host panel shows the notes title with its up button disabled.
        if (!BusinessweekApplication.isTablet() && panelListener != null) {
            panelListener.setPanelTitle(getString(R.string.notes));
            panelListener.setPanelUpButtonEnabled(false);
        }
        return view;
    }

    /**
     * For each of pen, text and eraser, loads the stored setting by its key. If loading throws or
     * returns null, it falls back to the surface's current setting. The pen default is black ink
     * at size 1.655, and the eraser default is size 30. The same object then goes to both the
     * surface and the setting panel, so they show the same values.
     */
    private void initSettingInfo() {
        prefPenInfo = getString(R.string.pref_key_note_pen_info);
        prefTextInfo = getString(R.string.pref_key_note_text_info);
        prefEraserInfo = getString(R.string.pref_key_note_eraser_info);

        SpenSettingPenInfo penInfo = null;
        try {
            penInfo = (SpenSettingPenInfo) ConfigManager.getInstance(mContext).getNoteSettings(prefPenInfo, SpenSettingPenInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (penInfo == null) {
            penInfo = mSpenSurfaceView.getPenSettingInfo();
            penInfo.name = "com.samsung.android.sdk.pen.pen.preload.InkPen";
            penInfo.color = Color.BLACK;
            penInfo.size = 1.655f;
        }
        mSpenSurfaceView.setPenSettingInfo(penInfo);
        mSettingView.setSpenPenInfo(penInfo);

        SpenSettingTextInfo textInfo = null;
        try {
            textInfo = (SpenSettingTextInfo) ConfigManager.getInstance(mContext).getNoteSettings(prefTextInfo, SpenSettingTextInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (textInfo == null) {
            textInfo = mSpenSurfaceView.getTextSettingInfo();
        }
        mSpenSurfaceView.setTextSettingInfo(textInfo);
        mSettingView.setTextInfo(textInfo);

        SpenSettingEraserInfo eraserInfo = null;
        try {
            eraserInfo = (SpenSettingEraserInfo) ConfigManager.getInstance(mContext).getNoteSettings(prefEraserInfo, SpenSettingEraserInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (eraserInfo == null) {
            eraserInfo = mSpenSurfaceView.getEraserSettingInfo();
            eraserInfo.size = 30;
        }
        mSpenSurfaceView.setEraserSettingInfo(eraserInfo);
        mSettingView.setEraserInfo(eraserInfo);
    }

    /**
     * Set/unset this flag if the user deletes/un-deletes the note; a deleted note is not saved on pause.
     */
    public void setNoteDeleted(boolean flag) {
        this.noteFileDeleted = flag;
    }

    /**
     * Handles the SDK selection control around objects on the page; only menu selection and
     * closing act here.
     */
    private SpenControlListener controlListener = new SpenControlListener() {

        @Override
        public boolean onCreated(ArrayList<SpenObjectBase> object,
                ArrayList<Rect> rect, ArrayList<SpenContextMenuItemInfo> menu,
                ArrayList<Integer> styleList, int pressType, PointF point) {
            // Returns whether the SDK passed a non-null object list.
            return object != null;
        }

        @Override
        public void onRectChanged(RectF rect, SpenObjectBase object) {
        }

        @Override
        public void onRotationChanged(float angle, SpenObjectBase object) {
        }

        @Override
        public boolean onMenuSelected(ArrayList<SpenObjectBase> objectList,
                int menuId) {
            // Only the first selected object is acted on; deleting removes it, closes the control
            // and redraws.
            SpenObjectBase object = objectList.get(0);
            switch (menuId) {
                case CONTEXT_MENU_DELETE_OBJECT:
                    mSpenPageDoc.removeObject(object);
                    mSpenSurfaceView.closeControl();
                    mSpenSurfaceView.update();
                    break;
                default:
                    break;
            }
            return false;
        }

        @Override
        public boolean onClosed(ArrayList<SpenObjectBase> object) {
            // Closing the control ends any text action mode, whose onDestroyActionMode resets
            // mActionMode.
            if (mActionMode != null) {
                mActionMode.finish();
            }

            return false;
        }

        @Override
        public void onObjectChanged(ArrayList<SpenObjectBase> objectList) {
        }

    };

    /**
     * Keeps the setting panel's text settings and the text action mode in step with the text box
     * being edited.
     */
    private SpenTextChangeListener mTextChangedListener = new SpenTextChangeListener() {

        @Override
        public void onChanged(SpenSettingTextInfo textInfo, int mode) {
            // Only mode 0 copies the box's text settings into the setting panel; other modes are
            // ignored.
            if (mSettingView != null) {
                if (mode == 0) {
                    mSettingView.setTextInfo(textInfo);
                }
            }
        }

        @Override
        public void onFocusChanged(boolean focus) {
        }

        @Override
        public boolean onSelectionChanged(int start, int end) {
            // Starts the action mode on the first non-empty selection and returns false then. For
            // example, selecting 3..7 with no mode open starts one, while 0..0 or an already open
            // mode returns true.
            boolean ret = true;
            if (mActionMode == null && (start != 0 || end != 0)) {
                mActionMode = getActivity().startActionMode(mActionModeCallback);
                ret = false;
            }
            return ret;
        }

        @Override
        public void onMoreButtonDown(SpenObjectTextBox textBox) {
        }
    };

    /**
     * Contextual menu for text selection: select all, copy, paste and cut on the open text box,
     * through the system clipboard.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.note_context_menu, menu);
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            // Assumes the open control is a text box, since the action mode is only started from a
            // text selection.
            SpenControlTextBox control = (SpenControlTextBox) mSpenSurfaceView.getControl();
            switch (item.getItemId()) {
                case R.id.select_all:
                    // Select all leaves the mode open; copy, paste and cut each finish it.
                    control.selectAllText();
                    break;
                case R.id.copy: {
                    String str = control.getText(true);
                    if (str != null) {
                        ClipData clipData = ClipData.newPlainText("clipData", str);
                        clipboard.setPrimaryClip(clipData);
                    }
                    mode.finish();
                    break;
                }
                case R.id.paste:
                    if (clipboard.hasPrimaryClip()) {
                        ClipData clipData = clipboard.getPrimaryClip();
                        // Paste takes only the first clip item's text and appends it; a clip with
                        // no text adds nothing.
                        CharSequence str = clipData.getItemAt(0).getText();
                        if (str != null) {
                            control.appendText(str.toString());
                        }
                    }
                    mode.finish();
                    break;
                case R.id.cut: {
                    String str = control.getText(true);
                    if (str != null) {
                        ClipData clipData = ClipData.newPlainText("clipData", str);
                        clipboard.setPrimaryClip(clipData);
                    }
                    // Cut copies the text first, then removes it from the box.
                    control.removeText();
                    mode.finish();
                }
                    break;
                default:
                    // Unknown items return false, so the system handles them.
                    return false;
            }
            return true;
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Resetting to null lets the next selection start a new action mode.
            mActionMode = null;

            SpenControlTextBox control = (SpenControlTextBox) mSpenSurfaceView.getControl();
            if (control != null) {
                int position = control.getTextCursorPosition();
                control.setTextCursorPosition(position);
            }
        }
    };

    /**
     * Reacts only to stylus events. Pressing down closes any setting panel; lifting in text mode
     * with no open text box creates one at the lift point.
     */
    private SpenTouchListener penTouchListener = new SpenTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mSettingView != null) {
                        mSettingView.closeSettingView();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (mSpenSurfaceView.getToolTypeAction(SpenSurfaceView.TOOL_SPEN) == SpenSurfaceView.ACTION_TEXT) {
                        SpenControlTextBox control = (SpenControlTextBox) mSpenSurfaceView.getControl();
                        if (control == null) {
                            RectF rectSrc = new RectF();
                            float left = textSideMargin;
                            float top = event.getY();
                            SpenObjectTextBox textBox = new SpenObjectTextBox();
                            // The box spans the width minus both side margins and is one text size
                            // plus the bottom margin tall. With margin 20, width 600, size 30,
                            // bottom margin 10 and y 200, it is (20, 200, 580, 240) before
                            // conversion.
                            float right = left + mScreenWidth - (textSideMargin * 2);
                            float bottom = top + mSpenSurfaceView.getTextSettingInfo().size + textBottomMargin;
                            rectSrc.set(left, top, right, bottom);
                            RectF rect = convertAbsolute(mSpenSurfaceView, rectSrc);

                            textBox.setRect(rect, true);
                            mSpenPageDoc.appendObject(textBox);
                            mSpenPageDoc.selectObject(textBox);
                            mSpenSurfaceView.update();
                        }
                        // A stylus lift in text mode is consumed; finger events, other actions and
                        // lifts in other modes return false.
                        return true;
                    }
                } else {
                    return false;
                }
            }
            return false;
        }
    };

    /**
     * Applies a picked colour to the setting panel's pen and text settings alike, so strokes and
     * text share it; nothing happens before the panel exists.
     */
    private SpenColorPickerListener penColorPickerListener = new SpenColorPickerListener() {
        @Override
        public void onChanged(int color, int mode, int HsvValue) {
            if (mSettingView != null) {
                SpenSettingPenInfo penInfo = mSettingView.getSpenPenInfo();
                penInfo.color = color;
                mSettingView.setSpenPenInfo(penInfo);

                SpenSettingTextInfo textInfo = mSettingView.getTextInfo();
                textInfo.color = color;
                mSettingView.setTextInfo(textInfo);
            }
        }
    };

    /**
     * Turns a rect in view pixels into page coordinates by dividing by the zoom and adding the
     * pan. It then shifts a rect that sticks out past the left or top edge to 0, or past the right
     * or bottom edge back to the page edge, keeping its size when that still fits. With zoom 1 and
     * no pan on a 600 px view, (70, 200, 650, 240) becomes (20, 200, 600, 240).
     */
    private RectF convertAbsolute(SpenSurfaceView mscreen, RectF srcRect) {
        RectF rtAbs = new RectF();
        PointF vPos = mscreen.getPan();
        float vZoom = mscreen.getZoomRatio();
        rtAbs.left = srcRect.left / vZoom + vPos.x;
        rtAbs.right = srcRect.right / vZoom + vPos.x;
        rtAbs.top = srcRect.top / vZoom + vPos.y;
        rtAbs.bottom = srcRect.bottom / vZoom + vPos.y;
        float pageLeft = mscreen.getLeft() / vZoom + vPos.x;
        float pageRight = mscreen.getRight() / vZoom + vPos.x;
        float pageTop = mscreen.getTop() / vZoom + vPos.y;
        float pageBottom = mscreen.getBottom() / vZoom + vPos.y;

        if (rtAbs.left < 0) {
            float offsetX = 0 - rtAbs.left;
            float recalOffsetX = rtAbs.right + offsetX;
            if (recalOffsetX < pageRight) {
                // Below zoom 1 the shifted values are multiplied back by the zoom.
                if (vZoom < 1) {
                    rtAbs.left = 0;
                    rtAbs.right = recalOffsetX * vZoom;
                } else {
                    rtAbs.left = 0;
                    rtAbs.right = recalOffsetX;
                }
            }
        }
        if (rtAbs.right > pageRight) {
            float offsetX = rtAbs.right - pageRight;
            float recalOffsetX = rtAbs.left - offsetX;
            if (recalOffsetX > pageLeft) {
                if (vZoom < 1) {
                    rtAbs.left = recalOffsetX * vZoom;
                    rtAbs.right = pageRight * vZoom;
                } else {
                    rtAbs.left = recalOffsetX;
                    rtAbs.right = pageRight;
                }
            }
        }
        if (rtAbs.top < 0) {
            float offsetY = 0 - rtAbs.top;
            float recalOffsetY = rtAbs.bottom + offsetY;
            if (recalOffsetY < pageBottom) {
                if (vZoom < 1) {
                    rtAbs.top = 0;
                    rtAbs.bottom = recalOffsetY * vZoom;
                } else {
                    rtAbs.top = 0;
                    rtAbs.bottom = recalOffsetY;
                }
            }
        }
        if (rtAbs.bottom > pageBottom) {
            float offsetY = rtAbs.bottom - pageBottom;
            float recalOffsetY = rtAbs.top - offsetY;
            if (recalOffsetY > pageTop) {
                if (vZoom < 1) {
                    rtAbs.top = recalOffsetY * vZoom;
                    rtAbs.bottom = pageBottom * vZoom;
                } else {
                    rtAbs.top = recalOffsetY;
                    rtAbs.bottom = pageBottom;
                }
            }
        }
        return rtAbs;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mSpenSurfaceView != null) {
            mSpenSurfaceView.closeControl();
        }
        try {
            mSpenNoteDoc.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mSpenNoteDoc = null;
        mSpenSurfaceView.setPageDoc(null, false);
        if (mSpenSurfaceView != null) {
            mSpenSurfaceView.close();
            mSpenSurfaceView = null;
        }
        if (mSettingView != null) {
            mSettingView.close();
            mSettingView = null;
        }
        System.gc();
    }

    /**
     * Handles the pen, eraser and text buttons, where setting mode 1, 2 or 3 picks the panel to
     * show.
     */
    private View.OnClickListener mBtnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Any open control is closed before the tool changes.
            mSpenSurfaceView.closeControl();
            // Close setting view from other mode
            if (mSpenSurfaceView.getToolTypeAction(SpenSurfaceView.TOOL_SPEN) == SpenSurfaceView.ACTION_SELECTION) {
                mSettingView.closeSettingView();
            }
            // Setting modes: 1 = pen, 2 = eraser, 3 = text
            int settingMode = 1;
            // The finger action value is the same for every tool; only the stylus action and the
            // setting mode differ.
            int tempFinger = 1;
            int tempPen = SpenSurfaceView.ACTION_STROKE;
            int subMode = 0;

            if (v.equals(mEraserBtn)) {
                settingMode = 2;
                tempFinger = 1;
                tempPen = SpenSurfaceView.ACTION_ERASER;
            } else if (v.equals(mTextBtn)) {
                settingMode = 3;
                tempFinger = 1;
                tempPen = SpenSurfaceView.ACTION_TEXT;
            }

            // Tapping the tool that is already active opens its setting panel; otherwise the tap
            // only switches tools. With the pen active, tapping pen shows panel 1, tapping eraser
            // switches to the eraser, and a second eraser tap shows panel 2.
            if ((mSpenSurfaceView.getToolTypeAction(SpenSurfaceView.TOOL_FINGER) == tempFinger) &&
                    (mSpenSurfaceView.getToolTypeAction(SpenSurfaceView.TOOL_SPEN) == tempPen)) {
                mSettingView.setViewMode(settingMode, subMode);
            } else {
                mSpenSurfaceView.setToolTypeAction(SpenSurfaceView.TOOL_FINGER, tempFinger);
                mSpenSurfaceView.setToolTypeAction(SpenSurfaceView.TOOL_SPEN, tempPen);
            }
            // The tapped button becomes the only selected tool button in either case.
            updateBtnState(v);
        }
    };

    private View.OnClickListener mPageControlListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.equals(mAddPageBtn)) {
                addPage();
            } else if (v.equals(mDeletePageBtn)) {
                // Delete always asks first, passing the page count so the dialog can say whether
                // the whole note or one page goes.
                displayDeleteNoteDialog(mSpenNoteDoc.getPageCount());
            } else if (v.equals(mPrevPageBtn)) {
                moveLeftPage();
            } else if (v.equals(mNextPageBtn)) {
                moveRightPage();
            }
        }
    };

    private View.OnClickListener mUndoNredoBtnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Undo and redo act only when the page allows them; the history info returned is
            // handed to the surface so it redraws the affected area.
            if (v.equals(mUndoBtn)) {
                if (mSpenPageDoc.isUndoable()) {
                    SpenControlBase control = mSpenSurfaceView.getControl();
                    // An open text box is closed before undo so the undo applies to the committed
                    // page.
                    if (control != null) {
                        if (control instanceof SpenControlTextBox) {
                            control.close();
                        }
                    }
                    SpenPageDoc.HistoryUpdateInfo[] userData = mSpenPageDoc.undo();
                    mSpenSurfaceView.updateUndo(userData);
                }
            } else if (v.equals(mRedoBtn)) {
                if (mSpenPageDoc.isRedoable()) {
                    SpenPageDoc.HistoryUpdateInfo[] userData = mSpenPageDoc.redo();
                    mSpenSurfaceView.updateRedo(userData);
                }
            }
            // The control is closed after either action, even when nothing was undone.
            mSpenSurfaceView.closeControl();
        }
    };

    private SpenPageDoc.HistoryListener mHistoryListener = new SpenPageDoc.HistoryListener() {
        @Override
        public void onCommit(SpenPageDoc page) {
        }

        @Override
        public void onUndoable(SpenPageDoc page, boolean isUndoable) {
            mUndoBtn.setEnabled(isUndoable);
        }

        @Override
        public void onRedoable(SpenPageDoc page, boolean isRedoable) {
            mRedoBtn.setEnabled(isRedoable);
        }
    };

    /**
     * Captures a w by h area from the origin of the first page, not of the page shown, and writes
     * it as PNG at quality 100 next to the note file.
     */
    private void saveNotePageImage() {
        SpenCapturePage capturePage = new SpenCapturePage(mContext);
        int h = mScreenHeight;
        int w = mScreenWidth;
        RectF captureRect = new RectF(0, 0, w, h);
        capturePage.setPageDoc(mSpenNoteDoc.getPage(0));
        Bitmap bitmap = capturePage.captureRect(captureRect);
        OutputStream out = null;

        try {
            out = new FileOutputStream(notePath + NoteUtils.PNG_FILE_EXTENSION);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        capturePage.close();
    }

    private void saveNoteFile() {
        // Without ids nothing is saved and the cache copy is not removed.
        if (issueId == null || storyId == null) {
            return;
        }
        // A successful save marks the story as clipped. A story not yet clipped gets a toast, a
        // clip analytics event and processStoryClipped. A story already clipped only has its flag
        // updated. The note file and its preview image are written only when the story is found.
        if (mSpenNoteDoc.isChanged()) {
            try {
                Story story = null;
                // The story comes from the clipped list when the note was opened from clippings,
                // and otherwise from the regular cache.
                if (fromClippings) {
                    story = CacheManager.getInstance(mContext).getClippedStory(storyId);
                } else {
                    story = CacheManager.getInstance(mContext).getStory(storyId);
                }
                if (story != null) {
                    // The note file is written before the preview image, and both use the same
                    // base path with different extensions. Both come before the story is marked,
                    // so a failed save neither clips it nor reports it clipped.
                    mSpenNoteDoc.save(notePath + NoteUtils.SAVE_NOTE_FILE_EXTENSION);
                    saveNotePageImage();

                    if (!story.hasClipped) {
                        Activity activity = getActivity();
                        if (activity != null) {
                            CustomToast.createStyledToast(activity, getString(R.string.article_clipped_with_note_message), true);
                            Issue issue = CacheManager.getInstance(activity).getIssue(issueId);
                            if (issue != null) {
                                AnalyticsManager.logClippingEvent("Clipped", story.id, story.printHeadline, story.pubDate,
                                        story.section, story.authors, issue.date, issue.title, "clip.add");
                            }
                        }

                        CacheManager.getInstance(mContext).processStoryClipped(storyId, true);
                    } else {
                        CacheManager.getInstance(mContext).updateStoryClipped(storyId, true);
                    }

                    // Logged for every saved note, as "Updated" if a file existed when the view
                    // was built and "Created" otherwise.
                    AnalyticsManager.logNoteEvent(noteFileExists ? "Updated" : "Created",
                            story.printHeadline);
                }
            } catch (IOException e) {
                // An I/O failure stops the rest of the story handling but still reaches the
                // cache-copy removal below.
                e.printStackTrace();
            }
        }

        // The cache copy is removed whether or not a save happened, once the ids are present.
        if (tempNotefilePath != null) {
            File tempNoteFile = new File(tempNotefilePath);
            if (tempNoteFile.exists()) {
                tempNoteFile.delete();
            }
        }
    }

    private void updateBtnState(View view) {
        // Leaves exactly one tool button selected: the view passed in, which must be one of the
        // three.
        mEraserBtn.setSelected(false);
        mPenBtn.setSelected(false);
        mTextBtn.setSelected(false);
        view.setSelected(true);
    }

    private void updatePageCount(int current, int total) {
        // Shows a 1-based position, so current 0 of 3 reads "1 / 3", then updates the arrows.
        mPageCount.setText((current + 1) + " / " + total);

        updatePageBtnState(current, total);
    }

    private void updatePageBtnState(int current, int total) {
        // At 0 of 3 only next is enabled, at 2 of 3 only prev, and at 1 of 3 both; a single page
        // disables both.
        if (total > 1) {
            if (current == 0) {
                mPrevPageBtn.setEnabled(false);
                mNextPageBtn.setEnabled(true);
            } else if (current == total - 1) {
                mPrevPageBtn.setEnabled(true);
                mNextPageBtn.setEnabled(false);
            } else {
                mPrevPageBtn.setEnabled(true);
                mNextPageBtn.setEnabled(true);
            }
        } else {
            mPrevPageBtn.setEnabled(false);
            mNextPageBtn.setEnabled(false);
        }
    }

    /**
     * Each newly shown page starts with empty history and gets the listener, and the buttons are
     * set directly from the page's own state.
     */
    private void updateHistory() {
        mSpenPageDoc.clearHistory();
        mSpenPageDoc.setHistoryListener(mHistoryListener);
        mUndoBtn.setEnabled(mSpenPageDoc.isUndoable());
        mRedoBtn.setEnabled(mSpenPageDoc.isRedoable());
    }

    /**
     * Inserts the new page right after the shown one, or appends it when the shown page is last.
     * With three pages, adding from index 0 puts it at 1, while adding from index 2 appends at
     * index 3. The new page gets the note background colour and becomes the shown page.
     */
    private void addPage() {
        int pageIndex = mSpenNoteDoc.getPageIndexById(mPageId);
        if (pageIndex < mSpenNoteDoc.getPageCount() - 1) {
            mSpenNoteDoc.insertPage(pageIndex + 1);
            mSpenPageDoc = mSpenNoteDoc.getPage(pageIndex + 1);
        } else {
            mSpenNoteDoc.appendPage();
            mSpenPageDoc = mSpenNoteDoc.getPage(mSpenNoteDoc.getPageCount() - 1);
        }
        mSpenPageDoc.setBackgroundColor(mContext.getResources().getColor(R.color.note_background));
        mSpenSurfaceView.setPageDoc(mSpenPageDoc, true);
        mPageId = mSpenPageDoc.getId();
        updateHistory();
        updatePageCount(mSpenNoteDoc.getPageIndexById(mPageId), mSpenNoteDoc.getPageCount());
    }

    /**
     * Does nothing on the last remaining page, since deleting that page deletes the whole note.
     * After removal it shows the page now at the same index, or the new last page. Deleting index
     * 2 of three shows index 1; deleting index 0 shows the page that moved to 0.
     */
    private void deletePage() {
        if (mSpenNoteDoc.getPageCount() != 1) {
            int pageIndex = mSpenNoteDoc.getPageIndexById(mPageId);
            mSpenNoteDoc.removePage(pageIndex);

            if (pageIndex > mSpenNoteDoc.getPageCount() - 1) {
                mSpenPageDoc = mSpenNoteDoc.getPage(mSpenNoteDoc.getPageCount() - 1);
            } else {
                mSpenPageDoc = mSpenNoteDoc.getPage(pageIndex);
            }
            mSpenSurfaceView.setPageDoc(mSpenPageDoc, true);
            mPageId = mSpenPageDoc.getId();
            mSpenSurfaceView.update();
            updateHistory();
            updatePageCount(mSpenNoteDoc.getPageIndexById(mPageId), mSpenNoteDoc.getPageCount());
        }
    }

    /**
     * Moves to the previous page only when one exists, and refreshes the surface, history and
     * counter.
     */
    private void moveLeftPage() {
        int pageIndex = mSpenNoteDoc.getPageIndexById(mPageId);
        if (pageIndex > 0) {
            mSpenPageDoc = mSpenNoteDoc.getPage(pageIndex - 1);
            mPageId = mSpenPageDoc.getId();
            mSpenSurfaceView.setPageDoc(mSpenPageDoc, true);
            mSpenSurfaceView.update();
            updateHistory();
            updatePageCount(mSpenNoteDoc.getPageIndexById(mPageId), mSpenNoteDoc.getPageCount());
        }
    }

    /**
     * Moves to the next page only when one exists, with the same refresh steps as moving left.
     */
    private void moveRightPage() {
        int pageIndex = mSpenNoteDoc.getPageIndexById(mPageId);
        if (pageIndex < mSpenNoteDoc.getPageCount() - 1) {
            mSpenPageDoc = mSpenNoteDoc.getPage(pageIndex + 1);
            mPageId = mSpenPageDoc.getId();
            mSpenSurfaceView.setPageDoc(mSpenPageDoc, true);
            mSpenSurfaceView.update();
            updateHistory();
            updatePageCount(mSpenNoteDoc.getPageIndexById(mPageId), mSpenNoteDoc.getPageCount());
        }
    }

    @SuppressWarnings("unused")
    private void pasteFromClipboard(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        if (clipboard.hasPrimaryClip()) {
            ClipData clipData = clipboard.getPrimaryClip();
            CharSequence str = clipData.getItemAt(0).getText();

            if (str != null) {
                NoteUtils noteUtil = new NoteUtils(context);
                noteUtil.createNotefile(issueId, storyId, str.toString());
            }
        }
    }

    private void displayDeleteNoteDialog(int pageCount) {
        int titleResId;
        int bodyResId;

        // A single page means the whole note would go, so the dialog uses the delete-note texts;
        // otherwise it uses the delete-page texts.
        if (pageCount == 1) {
            titleResId = R.string.dialog_note_title_confirm_delete_note;
            bodyResId = R.string.dialog_note_body_confirm_delete_note;
        } else {
            titleResId = R.string.dialog_note_title_confirm_delete_page;
            bodyResId = R.string.dialog_note_body_confirm_delete_page;
        }

        deleteNoteConfirmDialog = ConfirmDialogFragment.newInstance(titleResId, bodyResId, R.string.confirm, R.string.cancel);
        // Setting this fragment as the target lets the dialog report back through onConfirmDialog.
        deleteNoteConfirmDialog.setTargetFragment(this, DELETE_NOTE_CONFIRM_REQUEST_CODE);
        deleteNoteConfirmDialog.show(getFragmentManager(), ConfirmDialogFragment.class.getSimpleName());
    }

    @Override
    public void onConfirmDialog(ConfirmDialogFragment dialog, ActionMode mode) {
        if (dialog.equals(deleteNoteConfirmDialog)) {
            // The page count is checked again when confirmed. For a single page it logs the delete
            // when the story is found, marks the note deleted so onPause does not save it, and
            // asks the activity to delete it; otherwise only the shown page is removed.
            if (mSpenNoteDoc.getPageCount() == 1) {
                Story story = null;
                if (fromClippings) {
                    story = CacheManager.getInstance(mContext).getClippedStory(storyId);
                } else {
                    story = CacheManager.getInstance(mContext).getStory(storyId);
                }
                if (story != null) {
                    AnalyticsManager.logNoteEvent("Deleted", story.printHeadline);
                }
                this.noteFileDeleted = true;

                if (this.noteListener != null) {
                    this.noteListener.onDeleteNote(issueId, storyId);
                }
            } else {
                deletePage();
            }
        }
    }

    @Override
    public void onCancelDialog(ConfirmDialogFragment dialog, ActionMode mode) {
    }

    @Override
    public void onDismissDialog(ConfirmDialogFragment dialog, ActionMode mode) {
    }

    /**
     * Implemented by the hosting activity and picked up in onAttach, so it can delete a note file
     * on the fragment's behalf.
     */
    public interface NoteListener {
        /**
         * A note is being deleted
         * 
         * @param issueId
         *            the ID of the issue that the story belongs to
         * @param storyId
         *            the ID of the story that has the note to be deleted
         */
        public void onDeleteNote(String issueId, String storyId);
    }

}
