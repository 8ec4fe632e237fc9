/*
 * Exercises the pen-note panel of the story reader under Robolectric. The Before/After pair sets
 * Build.MANUFACTURER to the pen device's value for each test and then restores it. Tests open a
 * story and toggle the panel with the note button. They draw with synthetic stylus events sent to
 * the shown SpenSurfaceView, which a tree search finds. They then check the note files under
 * Clippings/<issue>/<story>, the story's hasClipped flag in the cache and the toasts. Failures are
 * set up by putting a plain file where the note folder goes, or by writing bytes that are not a
 * note as the note.
 */
package com.torlelor.bbwa.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.android.sdk.pen.document.SpenNoteDoc;
import com.samsung.android.sdk.pen.engine.SpenSurfaceView;
import com.torlelor.bbwa.BbwaServerRule;
import com.torlelor.bbwa.R;
import com.torlelor.bbwa.cache.CacheManager;
import com.torlelor.bbwa.cache.CacheUtils;
import com.torlelor.bbwa.issue.IssuePhoneStoryActivity;
import com.torlelor.bbwa.issue.ReaderScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/**
 * Notes on a pen device: write on a story's note panel, close it (the note is saved and the story
 * clipped), reopen it, and export the notes as the settings' "Export notes" does.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {
    @Rule
    public BbwaServerRule server = new BbwaServerRule();

    /**
     * Holds the real manufacturer between penDevice and sameDeviceAgain; Build.MANUFACTURER is a
     * static field, so restoring it keeps the change from outliving the test.
     */
    private String manufacturer;

    @Before
    public void penDevice() {
        manufacturer = Build.MANUFACTURER;
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "samsung");
    }

    @After
    public void sameDeviceAgain() {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
    }

    /**
     * Depth-first search of the view tree that returns the first SpenSurfaceView that is shown; a
     * null result means no surface is shown, i.e. the panel is closed, which is why tests use it
     * both as a poll condition and to get the drawing target.
     */
    private static SpenSurfaceView surface(View view) {
        if (view instanceof SpenSurfaceView && view.isShown()) {
            return (SpenSurfaceView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SpenSurfaceView found = surface(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Builds a single-pointer event marked as a stylus so it reads as pen input; down and event
     * time are both now, x and y precision are 1, and meta state, buttons, device, edge flags,
     * source and flags are all 0.
     */
    private static MotionEvent pen(int action, float x, float y) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.id = 0;
        properties.toolType = MotionEvent.TOOL_TYPE_STYLUS;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = x;
        coords.y = y;
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 1, new MotionEvent.PointerProperties[] {properties},
                new MotionEvent.PointerCoords[] {coords}, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** A file where the story's note folder goes, so its note cannot be written. */
    private static void blockTheNoteFolder() throws Exception {
        // An empty regular file sitting at the story folder's path means nothing can be created
        // inside that path, so the note and its image cannot be written.
        File folder = new File(CacheUtils.getFilesDir() + "/Clippings/20240105/s-20240105-1");
        folder.getParentFile().mkdirs();
        Files.write(folder.toPath(), new byte[0]);
    }

    /** A story note file that is no note, so it cannot be opened. */
    private static void writeANoteThatCannotBeOpened() throws Exception {
        File note = new File(CacheUtils.getFilesDir() + "/Clippings/20240105/s-20240105-1/note-s-20240105-1.spd");
        note.getParentFile().mkdirs();
        Files.write(note.toPath(), "not a note".getBytes("UTF-8"));
    }

    @Test
    public void writeSaveReopenAndExportANote() throws Exception {
        IssuePhoneStoryActivity story = ReaderScreens.openStory(server, "s-20240105-1");
        assertTrue(NoteUtils.isInitialized());
        View noteButton = story.findViewById(R.id.note_button);
        noteButton.performClick();
        server.waitFor("the note panel", 5000, () -> surface(story.getWindow().getDecorView()) != null);

        SpenSurfaceView page = surface(story.getWindow().getDecorView());
        // Down, move and up make a single stroke, which is why the saved document is later
        // expected to hold exactly one object on page 0.
        page.dispatchTouchEvent(pen(MotionEvent.ACTION_DOWN, 20, 20));
        page.dispatchTouchEvent(pen(MotionEvent.ACTION_MOVE, 60, 40));
        page.dispatchTouchEvent(pen(MotionEvent.ACTION_UP, 120, 80));

        // The second click closes the panel, which saves the note; the test polls until both the
        // .spd document and its .png image exist.
        noteButton.performClick();
        String base = CacheUtils.getFilesDir() + "/Clippings/20240105/s-20240105-1/note-s-20240105-1";
        server.waitFor("the saved note", 5000, () -> new File(base + ".spd").exists() && new File(base + ".png").exists());
        // Reopening the saved file with the pen SDK confirms the stroke itself was written, not
        // just that a file exists.
        assertEquals(1, new SpenNoteDoc(story, base + ".spd", 100, 1).getPage(0).getObjectList().size());
        assertTrue(CacheManager.getInstance(story).getStory("s-20240105-1").hasClipped);

        // A third click reopens the panel on the existing note, so the page counter should read
        // one page of one; the fourth click closes it again before export.
        noteButton.performClick();
        server.waitFor("the note reopened", 5000, () -> surface(story.getWindow().getDecorView()) != null);
        assertEquals("1 / 1", ((TextView) story.findViewById(R.id.page_count)).getText().toString());
        noteButton.performClick();

        // The exported copy is looked for in external storage, named by the story ID with the .spd
        // extension.
        NoteUtils.exportNoteFiles(story);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Businessweek+ Notes/s-20240105-1.spd").exists());
    }

    @Test
    public void aNoteThatCannotBeOpenedLeavesTheStoryOpen() throws Exception {
        IssuePhoneStoryActivity story = ReaderScreens.openStory(server, "s-20240105-1");
        writeANoteThatCannotBeOpened();

        View noteButton = story.findViewById(R.id.note_button);
        noteButton.performClick();
        // Idling runs whatever the click posted; with an unreadable note no surface may appear,
        // and the story must still be open after the second click.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(surface(story.getWindow().getDecorView()));
        noteButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(story.isFinishing());
    }

    @Test
    public void clippedTextForANoteThatCannotBeOpenedIsRefused() throws Exception {
        IssuePhoneStoryActivity story = ReaderScreens.openStory(server, "s-20240105-1");
        writeANoteThatCannotBeOpened();

        // createNotefile is called directly with clipped text; the unreadable note already in
        // place makes it report failure through a toast.
        new NoteUtils(story).createNotefile("20240105", "s-20240105-1", "Rates hold steady.");
        assertEquals("Can not make a note file.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clippedTextThatCannotBeSavedIsNotReportedAdded() throws Exception {
        IssuePhoneStoryActivity story = ReaderScreens.openStory(server, "s-20240105-1");
        blockTheNoteFolder();

        new NoteUtils(story).createNotefile("20240105", "s-20240105-1", "Rates hold steady.");
        assertEquals("Cannot add text", ShadowToast.getTextOfLatestToast());
        // The flag is read only after the looper idles, so anything the failed call posted to the
        // main thread has run by then.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(CacheManager.getInstance(story).getStory("s-20240105-1").hasClipped);
    }

    @Test
    public void aNoteThatCannotBeSavedDoesNotClipTheStory() throws Exception {
        IssuePhoneStoryActivity story = ReaderScreens.openStory(server, "s-20240105-1");
        blockTheNoteFolder();
        View noteButton = story.findViewById(R.id.note_button);
        noteButton.performClick();
        server.waitFor("the note panel", 5000, () -> surface(story.getWindow().getDecorView()) != null);
        surface(story.getWindow().getDecorView()).dispatchTouchEvent(pen(MotionEvent.ACTION_DOWN, 20, 20));
        surface(story.getWindow().getDecorView()).dispatchTouchEvent(pen(MotionEvent.ACTION_UP, 120, 80));

        // Counting toasts before closing lets the test show that the failed save added none, such
        // as the clipped-story message.
        int toasts = ShadowToast.shownToastCount();
        noteButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no \"Story clipped with your note\"", toasts, ShadowToast.shownToastCount());
        assertFalse(CacheManager.getInstance(story).getStory("s-20240105-1").hasClipped);
    }
}
