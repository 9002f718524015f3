package com.meltavex.meltavex2.ui.filecards;

import static com.meltavex.meltavex2.ui.AppScreens.browse;
import static com.meltavex.meltavex2.ui.AppScreens.catalogue;
import static com.meltavex.meltavex2.ui.AppScreens.dialog;
import static com.meltavex.meltavex2.ui.AppScreens.idle;
import static com.meltavex.meltavex2.ui.AppScreens.menu;
import static com.meltavex.meltavex2.ui.AppScreens.open;
import static com.meltavex.meltavex2.ui.AppScreens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.model.BYChoice;
import com.meltavex.meltavex2.model.BYFilecard;
import com.meltavex.meltavex2.model.BYFilecardMultipleChoice;
import com.meltavex.meltavex2.model.BYFilecardText;
import com.meltavex.meltavex2.model.BYLesson;
import com.meltavex.meltavex2.ui.BYListActivity;
import com.meltavex.meltavex2.ui.CatalogueTest;
import com.meltavex.meltavex2.ui.AppScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * The card editor (BYFilecardWebviewFormActivity) opened from the catalogue and the preview. Its
 * fields are web pages that answer through the FilecardJavaScriptInterface bridge; the script
 * that calls the bridge doesn't run here, so the test gives the bridge the answers the pages
 * would give: type "2" when a field is tapped, "3" when the fullscreen editor closes, "1" (or a
 * choice row's tag) when the card is saved.
 */
@RunWith(RobolectricTestRunner.class)
public class CardEditorTest {

    public static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    private BYLesson lesson;

    @Before
    public void setUp() throws Exception {
        AppScreens.prefs("introTourRunning", false);
        lesson = CatalogueTest.localLesson("Editor", "Cards");
    }

    @After
    public void tearDown() throws Exception {
        AppScreens.reset();
    }

    private BYFilecardWebviewFormActivity newCardEditor() {
        BYListActivity catalogue = catalogue();
        browse(catalogue, "Editor", "Cards");
        menu(catalogue, R.id.menu_lesson_create_filecard);
        Intent editor = started(catalogue, BYFilecardWebviewFormActivity.class);
        assertEquals(lesson.getLessonId(), editor.getLongExtra("parentLesson", -1));
        return open(BYFilecardWebviewFormActivity.class, editor);
    }

    /** The page of a field answers the bridge with its body. */
    public static void reply(WebView field, int type, String mode, String html) {
        ((BYFilecardWebviewFormActivity.FilecardJavaScriptInterface) shadowOf(field)
                .getJavascriptInterface(BYFilecardWebviewFormActivity.FILECARD_JAVA_SCRIPT_INTERFACE))
                .setHTML(html, type, mode);
        idle();
    }

    /** What the field shows now: the body of the page last loaded into it. */
    public static String body(WebView field) {
        String page = shadowOf(field).getLastLoadDataWithBaseURL().data;
        return page.substring(page.indexOf("<body>") + 6, page.indexOf("</body>"));
    }

    /** A tap on a field opens it in the fullscreen editor with its content. */
    public static WebView tap(Activity editor, WebView field, int type) {
        field.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        reply(field, type, "2", body(field));
        return editor.findViewById(R.id.webviewFullScreenEditor);
    }

    /** Save closes the fullscreen editor, which hands the edited text back to the field. */
    public static void closeFullscreen(Activity editor, int type, String html) {
        menu(editor, R.id.action_save_filecard);
        reply(editor.findViewById(R.id.webviewFullScreenEditor), type, "3", html);
    }

    /** Answers the picture button with a picture from the camera (gallery null) or a gallery. */
    public static String insertPicture(Activity editor, Uri gallery) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        resolver(new ComponentName("com.example.camera", "com.example.camera.Take"), MediaStore.ACTION_IMAGE_CAPTURE, null);
        resolver(new ComponentName("com.example.gallery", "com.example.gallery.Pick"), Intent.ACTION_GET_CONTENT, "image/*");
        WebView fullscreen = editor.findViewById(R.id.webviewFullScreenEditor);
        ((BYFilecardWebviewFormActivity.FilecardJavaScriptInterface) shadowOf(fullscreen)
                .getJavascriptInterface(BYFilecardWebviewFormActivity.FILECARD_JAVA_SCRIPT_INTERFACE)).jsOpenCameraOrGallery();
        idle();
        ShadowActivity.IntentForResult chooser = shadowOf(editor).getNextStartedActivityForResult();
        Intent camera = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        if (gallery == null) {
            // the camera writes into the album file the provider's address names
            Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (OutputStream out = new FileOutputStream(new File(editor.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()))) {
                out.write(PNG);
            }
        }
        shadowOf(editor).receiveResult(chooser.intent, Activity.RESULT_OK, gallery == null ? null : new Intent().setData(gallery));
        idle();
        File[] pictures = MeltaVex2.mediaDirectory.listFiles();
        assertEquals(1, pictures.length);
        return pictures[0].getName();
    }

    static void resolver(ComponentName activity, String action, String type) throws Exception {
        shadowOf(MeltaVex2.applicationContext.getPackageManager()).addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(action);
        if (type != null) {
            filter.addDataType(type);
        }
        shadowOf(MeltaVex2.applicationContext.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    @Test
    public void createsATextCardWithAPictureFromTheCamera() throws Exception {
        BYFilecardWebviewFormActivity editor = newCardEditor();
        editor.findViewById(R.id.editor_type_text_button).performClick();
        WebView question = editor.findViewById(R.id.webviewQuestion);
        tap(editor, question, 0);
        String picture = insertPicture(editor, null);
        closeFullscreen(editor, 0, "<p>Which planet is red?</p><p><img name=\"" + picture + "\" src=\"" + MeltaVex2.mediaDirectory + "/" + picture + "\" /></p>");
        WebView answer = editor.findViewById(R.id.webviewAnswer);
        tap(editor, answer, 1);
        closeFullscreen(editor, 1, "<p>Mars</p>");

        menu(editor, R.id.action_save_filecard);
        reply(question, 0, "1", body(question));
        reply(answer, 1, "1", body(answer));
        reply(editor.findViewById(R.id.webviewCrib), 2, "1", "");
        assertTrue(editor.isFinishing());

        BYFilecardText card = (BYFilecardText) MeltaVex2.dataManager().getFilecardDAO().loadFilecards(lesson).get(0);
        assertTrue(card.getQuestion(), card.getQuestion().contains("Which planet is red?") && card.getQuestion().contains("src=\"" + picture + "\""));
        assertTrue(card.getAnswer().contains("Mars"));
        assertEquals(picture, MeltaVex2.dataManager().getMediaDAO().loadMedias(card).get(0).getFilename());
    }

    /**
     * The choice rows may answer the save after the question and the crib: the card is still
     * saved, and the progress dialog is closed.
     */
    @Test
    public void createsAMultipleChoiceCardWithAPictureFromTheGallery() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.png");
        try (OutputStream out = new FileOutputStream(png)) {
            out.write(PNG);
        }
        BYFilecardWebviewFormActivity editor = newCardEditor();
        editor.findViewById(R.id.editor_type_multiple_choice_button).performClick();
        editor.findViewById(R.id.editor_add_choice_button).performClick();
        LinearLayout rows = editor.findViewById(R.id.multipleChoiceLinearLayout_editor);
        assertEquals(2, rows.getChildCount());
        rows.getChildAt(0).findViewById(R.id.listitem_multiplechoice_selected_editor).performClick();
        WebView question = editor.findViewById(R.id.webviewQuestion);
        tap(editor, question, 0);
        String picture = insertPicture(editor, Uri.fromFile(png));
        closeFullscreen(editor, 0, "<p>Which is Jupiter?</p><img name=\"" + picture + "\" src=\"" + picture + "\" />");

        menu(editor, R.id.action_save_filecard);
        reply(question, 0, "1", body(question));
        reply(editor.findViewById(R.id.webviewCrib), 2, "1", "<p>The largest</p>");
        String[] answers = {"Jupiter", "Mars"};
        for (int i = 0; i < 2; i++) {
            View row = rows.getChildAt(i);
            reply(row.findViewById(R.id.webviewAnswerMultipleChoice_editor), 3, (String) row.getTag(), answers[i]);
        }
        assertTrue(editor.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        BYFilecardMultipleChoice card = (BYFilecardMultipleChoice) MeltaVex2.dataManager().getFilecardDAO().loadFilecards(lesson).get(0);
        assertTrue(card.getQuestion().contains(picture));
        assertEquals("<p>The largest</p>", card.getCrib());
        List<BYChoice> choices = MeltaVex2.dataManager().getFilecardDAO().loadChoices(card);
        assertEquals(2, choices.size());
        assertTrue(choices.get(0).getAnswer().contains("Jupiter") && choices.get(0).isRight());
        assertFalse(choices.get(1).isRight());
        assertEquals(1, MeltaVex2.dataManager().getMediaDAO().loadMedias(card).size());
    }

    /** The fullscreen editor taps its text area to show the keyboard; dense screens report its top as a fraction. */
    @Test
    public void tapsTheFullscreenEditorAtTheTopOfItsTextArea() throws Exception {
        BYFilecardWebviewFormActivity editor = newCardEditor();
        editor.findViewById(R.id.editor_type_text_button).performClick();
        WebView fullscreen = tap(editor, editor.findViewById(R.id.webviewQuestion), 0);
        List<Float> taps = new ArrayList<>();
        fullscreen.setOnTouchListener((view, event) -> taps.add(event.getY()));
        ((BYFilecardWebviewFormActivity.FilecardJavaScriptInterface) shadowOf(fullscreen)
                .getJavascriptInterface(BYFilecardWebviewFormActivity.FILECARD_JAVA_SCRIPT_INTERFACE)).getTopOfTextfield("52.5");
        AppScreens.waitFor(() -> !taps.isEmpty());
        assertEquals(Math.ceil(52.5 * editor.getResources().getDisplayMetrics().density), taps.get(0), 0);
    }

    /** Paste from the text selection's menu, as the editor's page offers it. */
    private static void paste(Activity editor, WebView fullscreen) {
        ActionMode mode = fullscreen.startActionMode(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                menu.add(editor.getString(android.R.string.paste));
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        }, ActionMode.TYPE_FLOATING);
        mode.getMenu().performIdentifierAction(mode.getMenu().getItem(0).getItemId(), 0);
        idle();
    }

    /** Paste inserts nothing while the clipboard is empty or holds no text. */
    @Test
    public void pastesNothingWithoutTextOnTheClipboard() throws Exception {
        BYFilecardWebviewFormActivity editor = newCardEditor();
        editor.findViewById(R.id.editor_type_text_button).performClick();
        WebView fullscreen = tap(editor, editor.findViewById(R.id.webviewQuestion), 0);
        String shown = shadowOf(fullscreen).getLastLoadedUrl();
        paste(editor, fullscreen);
        ((ClipboardManager) editor.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newRawUri("picture", Uri.parse("content://com.example.gallery/1")));
        paste(editor, fullscreen);
        assertEquals(shown, shadowOf(fullscreen).getLastLoadedUrl());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void refusesToSaveWithoutACardTypeAndKeepsOneChoice() {
        BYFilecardWebviewFormActivity editor = newCardEditor();
        menu(editor, R.id.action_save_filecard);
        dialog(editor, "createNoFileCardTypeSelected");
        editor.findViewById(R.id.editor_type_multiple_choice_button).performClick();
        editor.findViewById(R.id.deleteMultipleChoiceButton_editor).performClick();
        dialog(editor, "createAtLeastOneMultipleChoiceAnswer");
        assertFalse(editor.isFinishing());
    }

    @Test
    public void editsACardFromThePreview() throws Exception {
        BYFilecard card = CatalogueTest.textCard(lesson, "Old question");
        BYListActivity catalogue = catalogue();
        ListView list = browse(catalogue, "Editor", "Cards");
        AppScreens.click(list, AppScreens.row(list, "Old question"));
        ActivityController<BYPreviewFilecardActivity> preview = Robolectric.buildActivity(BYPreviewFilecardActivity.class,
                started(catalogue, BYPreviewFilecardActivity.class)).setup();
        idle();
        preview.get().findViewById(R.id.fab_edit).performClick();
        Intent edit = started(preview.get(), BYFilecardWebviewFormActivity.class);
        assertEquals(card.getFilecardId(), edit.getLongExtra("filecardId", -1));
        preview.pause();
        BYFilecardWebviewFormActivity editor = open(BYFilecardWebviewFormActivity.class, edit);

        WebView question = editor.findViewById(R.id.webviewQuestion);
        assertTrue(body(question).contains("Old question"));
        menu(editor, R.id.action_save_filecard);
        reply(question, 0, "1", "<p>New question</p>");
        reply(editor.findViewById(R.id.webviewAnswer), 1, "1", body(editor.findViewById(R.id.webviewAnswer)));
        reply(editor.findViewById(R.id.webviewCrib), 2, "1", "");
        assertTrue(editor.isFinishing());
        assertEquals("<p>New question</p>", MeltaVex2.dataManager().getFilecardDAO().loadFilecardForId(card.getFilecardId()).getQuestion());

        preview.resume();
        assertTrue(CatalogueTest.page(preview.get()).contains("New question"));
    }
}
