/*
 * Runs the screen that creates or edits one filecard: a question, a text answer or multiple-choice
 * rows (each with an optional info text), and a crib, each shown in a small WebView, plus one
 * full-screen CKEditor WebView used for actual editing. Tapping a small WebView makes its page
 * send its body HTML back through the JavaScript bridge with mode "2", which opens the full-screen
 * editor. Leaving that editor sends the edited HTML back with mode "3" into lastTappedView. Saving
 * asks every WebView for its HTML in mode "1", or with the row tag for choice rows, and counts the
 * asynchronous replies in setHTML; once all have arrived, saveOrUpdateFilecard persists the card
 * and its image media. Camera and gallery images are copied through BYPhotoManager and inserted at
 * the editor cursor as img elements.
 */
package com.meltavex.meltavex2.ui.filecards;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import androidx.core.content.FileProvider;

import com.meltavex.meltavex2.BYApplication;
import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.authorization.BYAuthorityManager;
import com.meltavex.meltavex2.cloud.util.BYIOUtil;
import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;
import com.meltavex.meltavex2.media.BYMediaManager;
import com.meltavex.meltavex2.media.BYPhotoManager;
import com.meltavex.meltavex2.model.BYChoice;
import com.meltavex.meltavex2.model.BYFeatureType;
import com.meltavex.meltavex2.model.BYFilecard;
import com.meltavex.meltavex2.model.BYFilecardMultipleChoice;
import com.meltavex.meltavex2.model.BYFilecardText;
import com.meltavex.meltavex2.model.BYFilecardType;
import com.meltavex.meltavex2.model.BYMedia;
import com.meltavex.meltavex2.persistence.SharedPreferencesUtil;
import com.meltavex.meltavex2.persistence.dao.BYMediaDAO;
import com.meltavex.meltavex2.ui.BYAbstractActivity;
import com.meltavex.meltavex2.ui.dialog.BYDialogCreator;
import com.meltavex.meltavex2.ui.dialog.BYProgressDialog;
import com.meltavex.meltavex2.ui.html.BYFilecardFormatter;
import com.meltavex.meltavex2.ui.util.BYViewUtil;
import com.meltavex.meltavex2.ui.util.StyleSheetColorizer;
import com.meltavex.meltavex2.util.BYUtility;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener;
import com.karumi.dexter.listener.multi.CompositeMultiplePermissionsListener;
import com.karumi.dexter.listener.multi.SnackbarOnAnyDeniedMultiplePermissionsListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.parser.Tag;
import org.jsoup.select.Elements;

public class BYFilecardWebviewFormActivity extends BYAbstractActivity {

    /**
     * The TYPE_* values are written into JavaScript calls as the second setHTML argument and are
     * matched by the switch in setHTML, so each value must stay unique and equal to its case
     * label.
     */
    private static final int TYPE_QUESTION = 0;
    public static final String IMG_TAG = "img";
    public static final String VIDEO_TAG = "video";
    public static final String AUDIO_TAG = "audio";
    public static final String ATTR_NAME = "name";
    public static final String ATTR_HEIGHT = "height";
    public static final String ATTR_WIDTH = "width";
    public static final String ATTR_ALT = "alt";
    public static final String ATTR_TITLE = "title";
    public static final String ATTR_MEDIATYPE = "mediatype";
    public static final String ATTR_CONTROLS = "controls";
    public static final String ATTR_SRC = "src";
    private static final int TYPE_ANSWER = 1;
    /**
     * This is the name under which the bridge object is exposed in every WebView.
     * hideFullscreenEditor and setTextToWebviewWithEditor also spell the name literally inside
     * their JavaScript, so renaming it means changing those strings too.
     */
    public static final String FILECARD_JAVA_SCRIPT_INTERFACE = "FilecardJavaScriptInterface";
    /**
     * Each entry is keyed by a choice row's random UUID tag and is filled with answer and
     * explanation HTML by setHTML during a save. saveOrUpdateFilecard reads the entries back by
     * the same tag. Entries are added in addMultipleChoiceAnswer and removed in
     * deleteMultipleChoice.
     */
    private HashMap<String, BYChoice> multipleChoice = new HashMap<>();
    private static final int TYPE_CRIB = 2;
    private static final int TYPE_MULTIPLE_CHOICE_ANSWER = 3;
    private static final int TYPE_MULTIPLE_CHOICE_INFO = 4;
    /**
     * Base URL for every loadDataWithBaseURL call, so relative references in the loaded HTML
     * resolve against the bundled editor assets.
     */
    private static final String FILECARD_EDITOR_BASE_URL = "file:///android_asset/filecardEditor/media/";
    /**
     * Request code of the camera/gallery chooser; onActivityResult only reacts to results carrying
     * it.
     */
    private static final int IMAGE_RESULT = 200;

    // CONTAINERS
    private LinearLayout cribLinearLayout = null;
    private LinearLayout multipleChoiceLinearLayout = null;
    /**
     * Choice row views in display order. Saving iterates this list, and deleteMultipleChoice never
     * lets it drop below one entry.
     */
    private ArrayList<View> multipleChoiceViews = null;

    /**
     * Greater than zero means an existing card is being edited; it stays 0 when the extra is
     * absent, which means a new card.
     */
    private long filecardId;
    private long parentLesson;

    /**
     * Pixel offset of the editor's text area from the top, reported by getTopOfTextfield and used
     * as the y coordinate of the simulated tap that brings up the keyboard.
     */
    private int heightInDensityPixel;

    private ViewFlipper filecardTypeFlipper;

    // Flipper
    private ViewFlipper cribFlipper;

    // Elements
    private ImageButton showCribButton;

    /**
     * Loaded from the DAO only in edit mode; its order id and cloud ids are copied onto the saved
     * card.
     */
    private BYFilecard fileCardToEdit;
    /**
     * Stays UNSUPPORTED until the user chooses text or multiple choice; getHtmlInputFromEditor
     * refuses to save while it is UNSUPPORTED.
     */
    private BYFilecardType fileCardType;
    /**
     * Created fresh on every save attempt and filled piece by piece by setHTML replies before
     * saveOrUpdateFilecard persists it.
     */
    private BYFilecard newFileCard;
    private boolean isCribVisible = false;
    /**
     * True while the full-screen editor is shown; it routes the save button and the back button to
     * hideFullscreenEditor instead of saving or leaving.
     */
    private boolean isFullScreen = false;

    // media DAO
    private BYMediaDAO mediaDao;

    // WebView
    private WebView questionWebview;
    private WebView answerWebview;
    private WebView cribWebview;
    /**
     * The WebView whose content is open in the full-screen editor. Its tag (a TYPE value) routes
     * the edited HTML through setHTML, and mode "3" writes that HTML back into it.
     */
    private WebView lastTappedView = null;
    private BYFilecardWebview fullScreenWebview;
    /**
     * Replies that have arrived for the current save. setHTML saves once this equals
     * numberOfItemsMustBeLoadedFromWebview.
     */
    private int numberOfItemsAlreadyLoadedFromWebview = 0;
    /**
     * Number of setHTML replies a save waits for. For example, a text card needs 3 (question,
     * answer, crib), and a card with two choices where one has an info view needs 1 + 2 + 1 + 1 =
     * 5.
     */
    private int numberOfItemsMustBeLoadedFromWebview = 0;
    private String emtpyEditorContent = "";


    /**
     * Holds the file for the image currently being captured; it is created in createNewImageFile
     * and replaced with a fresh instance after insertImage.
     */
    private BYPhotoManager mPhotoManager;
    /**
     * File names of images inserted during this session. At save time, only those still present in
     * the card HTML become BYMedia records.
     */
    private List<String> mNewImageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without extras the rest of the setup, including view lookups and the editor, is skipped.
        if (!isHandleExtrasSuccesfull(getIntent().getExtras())) {
            return;
        }
        mediaDao = MeltaVex2.dataManager().getMediaDAO();
        multipleChoiceViews = new ArrayList<>();
        mNewImageList = new ArrayList<>();

        // Links clicked inside the editor page open in an external viewer through ACTION_VIEW.
        // Returning true keeps the editor page itself loaded.
        fullScreenWebview = findViewById(R.id.webviewFullScreenEditor);

        //WebEditor
        fullScreenWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.getContext().startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
        });

        questionWebview = findViewById(R.id.webviewQuestion);
        answerWebview = findViewById(R.id.webviewAnswer);
        cribWebview = findViewById(R.id.webviewCrib);

        // Each tag holds the TYPE constant of its field. hideFullscreenEditor sends
        // lastTappedView.getTag() to setHTML so the edited HTML returns to the right field.
        questionWebview.setTag(TYPE_QUESTION);
        answerWebview.setTag(TYPE_ANSWER);
        cribWebview.setTag(TYPE_CRIB);

        // JavaScript is needed in every WebView because all content exchange runs through
        // javascript: URLs calling the bridge.
        questionWebview.getSettings().setJavaScriptEnabled(true);
        answerWebview.getSettings().setJavaScriptEnabled(true);
        cribWebview.getSettings().setJavaScriptEnabled(true);
        fullScreenWebview.getSettings().setJavaScriptEnabled(true);

        //AndroidJavaScript Interface
        questionWebview.addJavascriptInterface(new FilecardJavaScriptInterface(), FILECARD_JAVA_SCRIPT_INTERFACE);
        answerWebview.addJavascriptInterface(new FilecardJavaScriptInterface(), FILECARD_JAVA_SCRIPT_INTERFACE);
        cribWebview.addJavascriptInterface(new FilecardJavaScriptInterface(), FILECARD_JAVA_SCRIPT_INTERFACE);
        fullScreenWebview.addJavascriptInterface(new FilecardJavaScriptInterface(), FILECARD_JAVA_SCRIPT_INTERFACE);

        // Loads the CKEditor page into the full-screen WebView before any tap can open it.
        initEditor();

        //TouchListener
        questionWebview.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    lastTappedView = questionWebview;
                    questionWebview.post(new Runnable() {
                        @Override
                        public void run() {
                            questionWebview.loadUrl("javascript:" + FILECARD_JAVA_SCRIPT_INTERFACE + ".setHTML(document.body.innerHTML," + TYPE_QUESTION + ",2);");
                        }
                    });
                }
                return false;
            }
        });

        answerWebview.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    lastTappedView = answerWebview;
                    answerWebview.post(new Runnable() {
                        @Override
                        public void run() {
                            answerWebview.loadUrl("javascript:" + FILECARD_JAVA_SCRIPT_INTERFACE + ".setHTML(document.body.innerHTML," + TYPE_ANSWER + ",2);");
                        }
                    });
                }
                return false;
            }
        });

        cribWebview.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    lastTappedView = cribWebview;
                    cribWebview.post(new Runnable() {
                        @Override
                        public void run() {
                            cribWebview.loadUrl("javascript:" + FILECARD_JAVA_SCRIPT_INTERFACE + ".setHTML(document.body.innerHTML," + TYPE_CRIB + ",2);");
                        }
                    });
                }
                return false;
            }
        });

        // The answer WebView is not filled here because showAnswerTextField loads it once the card
        // type is chosen.
        setTextToWebview(questionWebview, emtpyEditorContent);
        questionWebview.setBackgroundColor(Color.WHITE);
        setTextToWebview(cribWebview, emtpyEditorContent);
        showCribButton = findViewById(R.id.showCribTextFieldButton_editor);
        cribLinearLayout = findViewById(R.id.cribTextFieldLinearLayout_editor);
        multipleChoiceLinearLayout = findViewById(R.id.multipleChoiceLinearLayout_editor);
        // The crib area stays hidden until a card type is picked; both type handlers make it
        // visible.
        cribLinearLayout.setVisibility(View.INVISIBLE);
        showCribButton.setBackgroundResource(R.drawable.ic_esel_zu);

        filecardTypeFlipper = findViewById(R.id.filecardTypeFlipper_editor);
        cribFlipper = findViewById(R.id.cribFlipper_editor);

        cribFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
                R.anim.push_right_in));
        cribFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
                R.anim.push_right_out));

        fileCardType = BYFilecardType.UNSUPPORTED;

        // Edit mode copies the card's media into the media directory, switches to the card's
        // layout, then fills the WebViews. loadFilecardData must come after
        // changeLayoutInEditMode: showAnswerTextField posts empty content to the answer WebView,
        // and posts to one view run in order, so the real answer is loaded last.
        if (filecardId > 0) {
            fileCardToEdit = MeltaVex2.dataManager().getFilecardDAO().loadFilecardForId(filecardId);
            mediaDao.loadAllMediasToSDcard(fileCardToEdit);
            changeLayoutInEditMode();
            loadFilecardData();
        }

        // Check for Keyboard height
        final RelativeLayout rootLayout = findViewById(R.id.filecardEditForm);
        ViewTreeObserver viewTreeObserver = rootLayout.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        BYApplication.setKeyboardHeight(rootLayout, BYFilecardWebviewFormActivity.this);
                    }
                });

    }

    /**
     * Requests camera and both storage permissions through Dexter. The composite listener starts
     * the image chooser only when all three are granted, and shows a snackbar with a settings
     * button when any is denied. Request errors are only logged.
     */
    private void openCameraOrGallery() {
        BaseMultiplePermissionsListener permissionlistener = new BaseMultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                if (report.areAllPermissionsGranted()) {
                    startGetImageIntent();
                }
            }
        };
        SnackbarOnAnyDeniedMultiplePermissionsListener snackbarMultiplePermissionsListener =
                SnackbarOnAnyDeniedMultiplePermissionsListener.Builder
                        .with(findViewById(R.id.filecardEditForm), getString(R.string.snackbar_camera_galery_permissions))
                        .withOpenSettingsButton(R.string.snackbar_button_settings)
                        .build();
        CompositeMultiplePermissionsListener allPermissionsListener =
                new CompositeMultiplePermissionsListener(permissionlistener, snackbarMultiplePermissionsListener);

        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(allPermissionsListener).withErrorListener(new PermissionRequestErrorListener() {
            @Override
            public void onError(DexterError error) {
                Log.e("Dexter", "There was an error: " + error.toString());
            }
        })
                .onSameThread()
                .check();
    }

    /**
     * Builds a chooser that holds one camera intent per camera app, all writing to the same
     * FileProvider URI of the public album file, plus one intent per gallery app. The DocumentsUI
     * activity, or else the last collected intent, becomes the chooser's main intent. It is
     * removed from the extra list so it is not offered twice.
     */
    private void startGetImageIntent() {
        if (createNewImageFile()) {
            // Camera intent..
            List<Intent> intents = new ArrayList<>();
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            PackageManager packageManager = getPackageManager();
            Uri uri = FileProvider.getUriForFile(this, "de.campus.online.wb.digitalelernkarten.provider", mPhotoManager.getPublicAlbumImageFile());
            if (uri != null) {
                List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
                for (ResolveInfo res : listCam) {
                    Intent intent = new Intent(captureIntent);
                    intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                    intent.setPackage(res.activityInfo.packageName);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

                    // For API 21 and below, the URI grant is attached explicitly through ClipData
                    // and read/write flags so the camera app may write to EXTRA_OUTPUT.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                        intent.setClipData(ClipData.newRawUri("", uri));
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }

                    intents.add(intent);
                }
            }

            // Gallery intent...
            Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
            galleryIntent.setType("image/*");

            Intent intent;
            List<ResolveInfo> listGallery = packageManager.queryIntentActivities(galleryIntent, 0);
            for (ResolveInfo res : listGallery) {
                intent = new Intent(galleryIntent);
                intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                intent.setPackage(res.activityInfo.packageName);
                intents.add(intent);
            }

            // Remove default Gallery intent
            Intent defaultGalleryIntent = intents.get(intents.size() - 1);
            for (final Intent galIntent : intents) {
                if (galIntent.getComponent().getClassName().equals("com.android.documentsui.DocumentsActivity")) {
                    defaultGalleryIntent = galIntent;
                    break;
                }
            }
            intents.remove(defaultGalleryIntent);

            // Create the system prompt bar for user to take photo via camera or pick a photo from the gallery.
            Intent chooserIntent = Intent.createChooser(defaultGalleryIntent, getString(R.string.chooser_title));

            // Stick the REST of the intents (not default Documents Gallery intent) on.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[intents.size()]));

            // Start the chooser intent thereby starting a new activity which will open on top of the current.
            startActivityForResult(chooserIntent, IMAGE_RESULT);
        } else {
            // Reached when the image file could not be created in createNewImageFile.
            BYUtility.getSnackbarWithSystemSettingsButton(findViewById(R.id.filecardEditForm),
                    getString(R.string.error_missing_permissions),
                    getString(R.string.snackbar_button_settings)).show();
        }
    }

    /**
     * Returns false if constructing BYPhotoManager or creating its image file throws; the
     * exception is logged with its stack trace.
     */
    private boolean createNewImageFile() {
        try {
            mPhotoManager = new BYPhotoManager(this);
            mPhotoManager.createImageFile();
            return true;
        } catch (Exception ex) {
            BYLogger.log("BYFilecardFormActivity openCameraOrGallery", BYLogSettings.Module.UI, BYLogSettings.Level.e, ExceptionUtils.getStackTrace(ex));
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or foreign results are ignored, leaving the editor content unchanged.
        if (requestCode == IMAGE_RESULT && resultCode == Activity.RESULT_OK) {
            boolean permissionGiven = copyImageToMeltavexMedias(data); //if false => permission not given!
            if (permissionGiven)
                insertImage();
            else
                BYUtility.getSnackbarWithSystemSettingsButton(findViewById(R.id.filecardEditForm),
                        getString(R.string.error_missing_permissions),
                        getString(R.string.snackbar_button_settings)).show();
        }
    }

    /**
     * A camera result brings no data URI because the camera wrote to EXTRA_OUTPUT, so a null
     * intent or null data is treated as camera. Anything else is a gallery URI to copy.
     */
    private boolean copyImageToMeltavexMedias(final Intent data) {
        // Take image from camera.
        boolean isCamera = (data == null || data.getData() == null);
        if (isCamera) {
            return mPhotoManager.generateFromCamera();
        }
        // Take image from gallery.
        return mPhotoManager.generateFromGallery(data.getData());
    }

    /**
     * Builds an img element with name set to the bare file name, width and height from the scaled
     * CSS size, mediatype "image", and src set to the absolute media-directory path so the editor
     * can display it. It is wrapped in a paragraph and inserted at the cursor. On save,
     * replaceMediaFileSrc turns name back into src. A fresh BYPhotoManager is created for the next
     * picture.
     */
    private void insertImage() {
        int[] scaledSize = mPhotoManager.getScaledCSSDimensions();
        String filename = mPhotoManager.getPhotoFileName();
        Element el = new Element(Tag.valueOf(IMG_TAG), "");
        el.attr(ATTR_NAME,  filename);
        el.attr(ATTR_WIDTH, String.valueOf(scaledSize[0]));
        el.attr(ATTR_HEIGHT, String.valueOf(scaledSize[1]));
        el.attr(ATTR_MEDIATYPE, "image");
        el.attr(ATTR_SRC, mPhotoManager.getMeltavexMediaDirImageFile().getAbsolutePath());
        String imgHtml = "<p>" + el.toString() + "</p>";
        insertAtCursorToWebViewWithEditor(imgHtml);
        mNewImageList.add(filename);
        mPhotoManager = new BYPhotoManager(this);
    }

    /**
     * Fills the editor template by replacing #SCRIPT with getScript() and #HEIGHT with the
     * computed editor height, then loads it into the full-screen WebView. It runs again on every
     * configuration change, so the height follows orientation.
     */
    private void initEditor() {
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        String baseURL = FILECARD_EDITOR_BASE_URL;

        AssetManager assetManager = getApplication().getAssets();
        try (InputStream inputStream = assetManager.open("filecardEditor/filecard.html")) {
            String html = BYIOUtil.getInstance().toString(inputStream);

            String newHtml = html.replace("#SCRIPT", getScript());

            //GET HEIGHT
            SharedPreferences sharedPreferences = MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE);

            int keyboardHeight = 0;
            if (!isLandscape) {
                keyboardHeight = sharedPreferences.getInt("keyboardSizePortrait", 0);
            } else {
                keyboardHeight = sharedPreferences.getInt("keyboardSizeLandscape", 0);
            }

            // The 43 is subtracted only on phones in portrait; tablets and landscape use 0.
            final int toolbarHeight = BYApplication.isTablet(MeltaVex2.applicationContext) ? 0 : isLandscape ? 0 : 43;

            int metricsDiff = getDeviceHeight() - keyboardHeight - toolbarHeight;

            // Converts pixels to density-independent units by dividing by densityDpi/160. For
            // example, 1752 usable − 800 keyboard − 43 toolbar = 909 px, and at 480 dpi 909 / 3 =
            // 303.
            float editorHeight = metricsDiff / (getResources().getDisplayMetrics().densityDpi / 160f);
            double editorHeightPx = editorHeight;
            // With no stored keyboard height, a raw fraction of the device height is used instead,
            // without the dpi division: landscape tablet 0.25, landscape phone 0.09, portrait
            // tablet 0.40, portrait phone 0.15. For example, 1752 × 0.15 = 262.8.
            if (keyboardHeight == 0) editorHeightPx = getDeviceHeight() * (isLandscape ? BYApplication.isTablet(MeltaVex2.applicationContext) ? 0.25 : 0.09 : BYApplication.isTablet(MeltaVex2.applicationContext) ? 0.40 : 0.15);

            newHtml = newHtml.replace("#HEIGHT", String.valueOf(editorHeightPx) + "px");
            fullScreenWebview.loadDataWithBaseURL(baseURL, newHtml, "text/html", "UTF-8", null);

        } catch (IOException e) {
            // On a read failure only an empty message is logged, and the full-screen editor stays
            // without its page.
            BYLogger.log(getClass().getName(), BYLogSettings.Module.UI, BYLogSettings.Level.e, "");
        }
    }

    /**
     * Builds the JavaScript that replaces #SCRIPT. Users without the MOBILEFORMATTING right get a
     * hook that calls the page's disableAllButtons once CKEditor is ready. Everyone gets the
     * recoloured stylesheet through CKEDITOR.addCss, escaped with escapeEcmaScript so quotes or
     * line breaks in the CSS cannot end the single-quoted literal.
     */
    private String getScript() {
        BYAuthorityManager authorityManager = BYAuthorityManager.getInstance();

        String newScript = "";

        if (!authorityManager.hasUserRightOf(BYFeatureType.MOBILEFORMATTING)) {
            newScript += " CKEDITOR.on('instanceReady', function (event) { disableAllButtons();});";
        }

        newScript += "CKEDITOR.addCss('" + StringEscapeUtils.escapeEcmaScript(StyleSheetColorizer.loadReColoredCssStyles("filecard_formattable.css", "style_formattable.css")) + "');";
        return newScript;
    }

    private void setTextToWebview(final WebView webView, String webViewText) {

        // A null text loads nothing, so the WebView keeps whatever it showed before.
        if (webViewText == null)
            return;

        // The pattern matches each audio opening tag up to, but not including, its ">". Tags
        // without controls get it appended; for example, <audio src="a.mp3"> becomes <audio
        // src="a.mp3" controls>. String.replace changes every identical occurrence at once.
        Pattern pattern = Pattern.compile("<audio[^>]*");
        Matcher matcher = pattern.matcher(webViewText);
        while (matcher.find()) {
            String s = matcher.group();
            if (!s.contains(ATTR_CONTROLS)) {
                webViewText = webViewText.replace(s + ">", s + " " + ATTR_CONTROLS + ">");
            }

        }

        webViewText = BYFilecardFormatter.formatHTMLFilecardText(webViewText, this);
        // The XML parser keeps the markup as written instead of adding html, head and body
        // wrappers.
        Document doc = Jsoup.parse(webViewText, "", Parser.xmlParser());

        // Bare image sources are made loadable: for example, src="abc.jpg" becomes name="abc.jpg"
        // and src="<mediaDirectory>/abc.jpg". Images already pointing into the media directory,
        // and video or audio placeholders, are left alone. replaceMediaFileSrc reverses this when
        // saving.
        Elements images = doc.select(BYFilecardWebviewFormActivity.IMG_TAG);

        for (Element media : images) {
            String mediaType = media.attr(BYFilecardWebviewFormActivity.ATTR_MEDIATYPE);
            if (!mediaType.equals(BYFilecardWebviewFormActivity.VIDEO_TAG) && !mediaType.equals(BYFilecardWebviewFormActivity.AUDIO_TAG)
                    && !media.attr(ATTR_SRC).contains(MeltaVex2.mediaDirectory.toString())) {
                String src = media.attr(BYFilecardWebviewFormActivity.ATTR_SRC);
                media.attr(BYFilecardWebviewFormActivity.ATTR_NAME, src);
                media.attr(BYFilecardWebviewFormActivity.ATTR_SRC, MeltaVex2.mediaDirectory + "/" + src);
            }
        }
        webViewText = doc.html();
        final String editedContent = webViewText;

        // Loading is posted so it runs on the UI thread in call order for this view. The
        // min-height of 140px on html keeps even an empty field tall enough to tap.
        webView.post(new Runnable() {

            @Override
            public void run() {
                String stylesheet = String.format("<style>%s</style>", StyleSheetColorizer.loadReColoredCssStyles("filecard_formattable.css", "style_formattable.css"));
                String data = "<html style='min-height:140px;'><head>" + stylesheet + "</head><body>" + editedContent + "</body></html>";

                webView.loadDataWithBaseURL(FILECARD_EDITOR_BASE_URL, data, "text/html", "UTF-8", null);
            }
        });
    }

    /**
     * The null argument is accepted because the handlers do not use their View parameter. Multiple
     * choice switches layout without adding an empty row, since loadFilecardData adds one row per
     * stored choice. The crib panel opens only when the card has a non-empty crib.
     */
    private void changeLayoutInEditMode() {
        if (fileCardToEdit instanceof BYFilecardText) {
            showAnswerTextField(null);
        } else {
            showMultipleChoiceTextFieldsFromLayoutChange();
        }
        if (fileCardToEdit.getCrib() != null && !fileCardToEdit.getCrib().equals("")) {
            showCribTextField(null);
        }
    }

    private void loadFilecardData() {
        setTextToWebview(questionWebview, fileCardToEdit.getQuestion());
        setTextToWebview(cribWebview, fileCardToEdit.getCrib());
        if (fileCardToEdit instanceof BYFilecardText) {
            setTextToWebview(answerWebview, ((BYFilecardText) fileCardToEdit).getAnswer());
        } else {
            // Choices come from the DAO in its order, and each one becomes a row.
            for (BYChoice choice : MeltaVex2.dataManager().getFilecardDAO()
                    .loadChoices((BYFilecardMultipleChoice) fileCardToEdit)) {
                addMultipleChoiceToView(choice);
            }
        }
    }

    /**
     * The row comes from addMultipleChoiceAnswer, which also registers an empty BYChoice under its
     * tag. A right choice has its toggle flipped to selected. A non-empty explanation gets an info
     * view, and the flipper moves to it. The map entry stays empty until a save reads the HTML
     * back from the WebViews.
     */
    private void addMultipleChoiceToView(BYChoice choice) {
        View answerView = addMultipleChoiceAnswer(null);
        if (choice.isRight()) {
            ToggleButton toggle = answerView.findViewById(R.id.listitem_multiplechoice_selected_editor);
            changeStateSelected(toggle);
        }
        final WebView answerWebView = answerView.findViewById(R.id.webviewAnswerMultipleChoice_editor);
        setTextToWebview(answerWebView, choice.getAnswer());
        answerWebView.requestFocus();
        if (choice.getExplanation() != null && choice.getExplanation().length() > 0) {
            ViewFlipper viewFlipper = addInfoView(answerView);
            setTextToWebview((WebView) viewFlipper.findViewById(R.id.webviewInfo_editor), choice.getExplanation());
            viewFlipper.showNext();
        }
    }

    /**
     * Missing keys leave parentLesson and filecardId at 0, which means a new card with no lesson
     * id.
     */
    private boolean isHandleExtrasSuccesfull(Bundle extras) {
        if (extras == null) {
            BYLogger.log(getClass().getName(), BYLogSettings.Module.UI, BYLogSettings.Level.e,
                    "No Extras given in BYFilecardFormActivty->oncreate");
            return false;
        }

        if (extras.containsKey("parentLesson")) {
            parentLesson = extras.getLong("parentLesson");
        }

        if (extras.containsKey("filecardId")) {
            filecardId = extras.getLong("filecardId");
        }
        return true;
    }

    /**
     * Asks CKEditor for its data and routes it through setHTML with the tapped view's tag and mode
     * "3", so it is written back into lastTappedView. The call runs asynchronously, so the
     * write-back can arrive after the editor is already hidden. Orientation changes are allowed
     * again.
     */
    private void hideFullscreenEditor() {
        BYApplication.allowOrientationChange(this);

        fullScreenWebview.loadUrl("javascript:FilecardJavaScriptInterface.setHTML(CKEDITOR.instances.by_textfield.getData()," + lastTappedView.getTag() + ",3);");

        fullScreenWebview.setVisibility(View.GONE);
        isFullScreen = false;
        if (getSupportActionBar() != null) getSupportActionBar().show();
    }

    /**
     * Called from setHTML, so all view changes are moved to the UI thread. Orientation is locked
     * while editing, and the editor is sized to the display height with the action bar hidden.
     */
    private void setFullscreenEditor(final String content) {
        BYApplication.restrictOrientationChange(this);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, BYApplication.getDisplayHeight(BYFilecardWebviewFormActivity.this));
                fullScreenWebview.setLayoutParams(params);

                fullScreenWebview.setVisibility(View.VISIBLE);
                if (getSupportActionBar() != null) getSupportActionBar().hide();
                if (content != null) setTextToWebviewWithEditor(content);
            }
        });
    }

    /**
     * Loads the content into CKEditor, focuses it, and reports the top of the cke_1_contents area
     * to getTopOfTextfield. After 500 ms a background thread posts the simulated tap, giving that
     * report time to set heightInDensityPixel first.
     */
    private void setTextToWebviewWithEditor(final String content) {
        fullScreenWebview.post(new Runnable() {

            @Override
            public void run() {
                String formattedContent = toJavaScriptStringContent(content);
                fullScreenWebview.loadUrl("javascript:CKEDITOR.instances['by_textfield'].setData(\"" + formattedContent + "\");CKEDITOR.instances['by_textfield'].focus();FilecardJavaScriptInterface.getTopOfTextfield(document.getElementById('cke_1_contents').getBoundingClientRect().top)");

                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            BYLogger.log("BYFilecardFormActivity setTextToWebviewWithEditor", BYLogSettings.Module.UI, BYLogSettings.Level.e, ExceptionUtils.getStackTrace(e));
                            Thread.currentThread().interrupt();
                        }

                        BYFilecardWebviewFormActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                BYFilecardWebviewFormActivity.this.simulateTapOnWebviewToShowKeyboard();
                            }
                        });

                    }
                }).start();

            }
        });
        // The flag is set at once, before the posted runnable has run.
        isFullScreen = true;
    }

    public void simulateTapOnWebviewToShowKeyboard() {
        BYViewUtil.simulateTapOnWebviewToShowKeyboard(getApplicationContext(), fullScreenWebview, 2f, heightInDensityPixel);
    }

    private static String toJavaScriptStringContent(String content) {
        return StringEscapeUtils.escapeEcmaScript(content.replace("\n", "")).replace("%", "\\u0025");
    }

    /**
     * Inserts HTML at the current CKEditor cursor, then after 500 ms force-toggles the soft
     * keyboard from a background thread.
     */
    private void insertAtCursorToWebViewWithEditor(final String content) {
        fullScreenWebview.post(new Runnable() {

            @Override
            public void run() {
                String formattedContent = toJavaScriptStringContent(content);

                fullScreenWebview.loadUrl("javascript:CKEDITOR.instances['by_textfield'].insertHtml(\"" + formattedContent + "\");");

                fullScreenWebview.loadUrl("javascript:CKEDITOR.instances['by_textfield'].insertHtml(\"\");");

                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(500);
                            InputMethodManager imm = (InputMethodManager) BYFilecardWebviewFormActivity.this
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
                        } catch (InterruptedException e) {
                            BYLogger.log("BYFilecardFormActivity insertAtCursorToWebViewWithEditor", BYLogSettings.Module.UI, BYLogSettings.Level.e, ExceptionUtils.getStackTrace(e));
                            Thread.currentThread().interrupt();
                        }
                    }
                }).start();
            }
        });
        isFullScreen = true;
    }

    /**
     * Click handler for a row's info button; the row sits three parents above the button. The
     * first click creates the info view. Later clicks alternate: if the info layout was gone it is
     * made visible and stays so; otherwise the in-animation listener hides it when the flip ends.
     */
    public void showInfoView(View v) {
        // Get Information Text field from Inflating this Layout:
        // android:id="@+id/showInfoFlipperLinearLayout_editor"
        View parentView = (View) v.getParent().getParent().getParent();
        ViewFlipper showInfoFlipper = parentView.findViewById(R.id.showInfoFlipper_editor);

        if (showInfoFlipper == null) { // User clicks first time on View

            showInfoFlipper = addInfoView(parentView);
        } else {
            ViewFlipper showInfoFlipperFinal = showInfoFlipper;

            // Set View Visible if the View Gone
            final View infoViewLayout = ((LinearLayout) showInfoFlipper.getParent().getParent()).findViewById(R.id.showInfoFlipperLinearLayout_editor);

            boolean wasMadeVisible = false;
            if (infoViewLayout.getVisibility() == View.GONE) {
                infoViewLayout.setVisibility(View.VISIBLE);
                wasMadeVisible = true;
            }

            final boolean wasMadeVisibleFinal = wasMadeVisible;

            // Set No View Visible on Animation End
            showInfoFlipper.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    final View infoLayout = ((LinearLayout) showInfoFlipperFinal.getParent().getParent()).findViewById(R.id.showInfoFlipperLinearLayout_editor);
                    if (!wasMadeVisibleFinal) infoLayout.setVisibility(View.GONE);
                }

                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        showInfoFlipper.showNext();
    }

    /**
     * Switches the info button to its open icon, then inflates an info WebView with its own bridge
     * and tap listener (mode "2" for TYPE_MULTIPLE_CHOICE_INFO). It appends the view to the given
     * view, which must be a LinearLayout. Once appended, getHtmlInputFromEditor finds and counts
     * this WebView when saving.
     */
    private ViewFlipper addInfoView(View view) {

        ImageButton showInfoButton = view.findViewById(R.id.showInfoButton_editor);
        showInfoButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_info_offen));

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View infoView = inflater.inflate(R.layout.listitem_multiple_choiceinfo_webview, null);
        final WebView webview = infoView.findViewById(R.id.webviewInfo_editor);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.addJavascriptInterface(new FilecardJavaScriptInterface(), FILECARD_JAVA_SCRIPT_INTERFACE);

        webview.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    lastTappedView = webview;
                    webview.post(new Runnable() {
                        @Override
                        public void run() {
                            webview.loadUrl("javascript:" + FILECARD_JAVA_SCRIPT_INTERFACE + ".setHTML(document.body.innerHTML," + TYPE_MULTIPLE_CHOICE_INFO + ",2);");
                        }
                    });
                }
                return false;
            }
        });
        setTextToWebview(webview, emtpyEditorContent);

        ((LinearLayout) view).addView(infoView);

        ViewFlipper viewFlipper = infoView.findViewById(R.id.showInfoFlipper_editor);
        viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
        viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));

        return viewFlipper;
    }

    /**
     * Sets the type to TEXT and flips back to the answer layout, then shows the crib area and
     * loads empty answer content.
     */
    public void showAnswerTextField(View v) {
        fileCardType = BYFilecardType.TEXT;
        filecardTypeFlipper.showPrevious();
        cribLinearLayout.setVisibility(View.VISIBLE);
        answerWebview.requestFocus();

        setTextToWebview(answerWebview, emtpyEditorContent);
    }

    /**
     * The user-facing multiple-choice button starts with one empty row before switching layout.
     */
    public void showMultipleChoiceTextFields(View v) {
        addMultipleChoiceAnswer(null);
        showMultipleChoiceTextFieldsFromLayoutChange();
    }

    private void showMultipleChoiceTextFieldsFromLayoutChange() {
        fileCardType = BYFilecardType.MULTIPLE_CHOICE;
        filecardTypeFlipper.showNext();
        cribLinearLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Inflates a choice row and wires its answer WebView with a bridge and a tap listener (mode
     * "2"). If the row already contains an info WebView, that one is wired too; its listener
     * returns true, consuming the touch. The row's random UUID tag doubles as the map key and is
     * the type string passed to setHTML at save time.
     */
    public View addMultipleChoiceAnswer(View v) {

        LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View multipleChoiceView = inflator.inflate(R.layout.listitem_detail_multiplechoice_webview, null);

        final WebView multipleChoicAnswer = multipleChoiceView.findViewById(R.id.webviewAnswerMultipleChoice_editor);

        multipleChoicAnswer.getSettings().setJavaScriptEnabled(true);

        multipleChoicAnswer.addJavascriptInterface(new FilecardJavaScriptInterface(), FILECARD_JAVA_SCRIPT_INTERFACE);

        multipleChoicAnswer.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    lastTappedView = multipleChoicAnswer;
                    multipleChoicAnswer.post(new Runnable() {
                        @Override
                        public void run() {
                            multipleChoicAnswer.loadUrl("javascript:" + FILECARD_JAVA_SCRIPT_INTERFACE + ".setHTML(document.body.innerHTML," + TYPE_MULTIPLE_CHOICE_ANSWER + ",2);");
                        }
                    });
                }
                return false;
            }
        });

        setTextToWebview(multipleChoicAnswer, emtpyEditorContent);

        final WebView multipleChoicInfo = multipleChoiceView.findViewById(R.id.webviewInfo_editor);
        if (multipleChoicInfo != null) {
            multipleChoicInfo.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        lastTappedView = multipleChoicInfo;
                        multipleChoicInfo.post(new Runnable() {
                            @Override
                            public void run() {
                                multipleChoicInfo.loadUrl("javascript:" + FILECARD_JAVA_SCRIPT_INTERFACE + ".setHTML(document.body.innerHTML," + TYPE_MULTIPLE_CHOICE_INFO + ",2);");
                            }
                        });
                    }
                    return true;
                }
            });
            setTextToWebview(multipleChoicInfo, "");
        }

        multipleChoiceView.setTag(UUID.randomUUID().toString());
        multipleChoice.put((String) multipleChoiceView.getTag(), new BYChoice());
        multipleChoiceViews.add(multipleChoiceView);
        multipleChoiceLinearLayout.addView(multipleChoiceView);

        return multipleChoiceView;
    }

    /**
     * At least one row must remain. Otherwise the row three parents above the delete button is
     * removed from the layout, the list and the map together, so a save expects no replies from
     * it.
     */
    public void deleteMultipleChoice(View view) {
        if (multipleChoiceViews.size() == 1) {
            BYDialogCreator.getInstance(this).createAtLeastOneMultipleChoiceAnswer();
            return;
        }

        View layout = (View) view.getParent().getParent().getParent();
        multipleChoiceLinearLayout.removeView(layout);
        multipleChoiceViews.remove(layout);
        multipleChoice.remove(layout.getTag());
    }

    /**
     * The view's selected state, not the ToggleButton checked state, marks a right answer;
     * saveOrUpdateFilecard reads it. The top icon follows the new state.
     */
    public void changeStateSelected(View view) {
        ToggleButton selected = (ToggleButton) view;
        boolean choosed = selected.isSelected();
        selected.setSelected(!choosed);
        selected.setCompoundDrawablesWithIntrinsicBounds(0, (!choosed) ? R.drawable.ic_choice_selected : R.drawable.ic_choice_unselected, 0, 0);
    }

    /**
     * The icon is chosen from the state before toggling: hidden gets the open icon, visible gets
     * the closed one.
     */
    public void showCribTextField(View v) {
        showCribButton.setBackgroundResource(isCribVisible ? R.drawable.ic_esel_zu : R.drawable.ic_esel_offen);
        cribFlipper.showNext();
        isCribVisible = !isCribVisible;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_filecard_form, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // While the full-screen editor is open, this press only closes it and writes the content
        // back; a second press starts the save.
        if (id == R.id.action_save_filecard) {
            if (isFullScreen)
                hideFullscreenEditor();
            else
                getHtmlInputFromEditor();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each session image whose file name still appears in the card HTML gets a BYMedia record tied
     * to newFileCard's id after the DAO call, then an encrypted copy. Encryption errors are only
     * logged, and the record is still kept. Images removed from the text before saving get no
     * record.
     */
    private void createNewMediaObjects() {

        String htmLfromFilecard = getHTMLfromFilecard();

        ArrayList<BYMedia> newMediaList = new ArrayList<>();
        BYMedia newMedia;
        for (String fileName : mNewImageList) {
            if (htmLfromFilecard.contains(fileName)) {
                newMedia = new BYMedia();

                newMedia.setFilename(fileName);
                newMedia.setFilecardId(newFileCard.getFilecardId());
                newMedia.setOriginalName("");
                newMedia.setLastModified(System.currentTimeMillis());
                newMedia.setCloudId(null);
                newMedia.setChanged(true);
                newMedia.setDeleted(false);
                newMedia.setType("IMAGE");

                try {
                    BYMediaManager.getInstance().generateEncryptedMedia(fileName);
                    String fileNameWithExtension = fileName + BYMediaDAO.getExtensionFromMedia(fileName, fileName);
                    BYMediaManager.getInstance().reset(fileNameWithExtension);
                } catch (Exception e) {
                    BYLogger.log("BYFilecardFormActivity createNewMediaObjects", BYLogSettings.Module.UI, BYLogSettings.Level.e, ExceptionUtils.getStackTrace(e));
                }
                newMediaList.add(newMedia);
            }
        }

        if (!newMediaList.isEmpty()) {
            try {
                mediaDao.saveMedias(newMediaList);
                mediaDao.updateMedias(newMediaList);
            } catch( Exception e ) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Anything but TEXT yields a multiple-choice card; UNSUPPORTED was already rejected by the
     * caller.
     */
    private void createNewFileCard() {
        if (fileCardType == BYFilecardType.TEXT) {
            newFileCard = new BYFilecardText();
        } else {
            newFileCard = new BYFilecardMultipleChoice();
        }
    }

    /**
     * Sends one asynchronous HTML request per field and raises the expected count for each.
     * Question, answer and crib pass mode "1". Choice rows pass their tag as a quoted string,
     * which setHTML uses as the map key. The info WebView is requested only when the row has one.
     */
    private void getHtmlInputFromEditor() {
        if (fileCardType == BYFilecardType.UNSUPPORTED) {
            BYDialogCreator.getInstance(this).createNoFileCardTypeSelected();
            return;
        }

        createNewFileCard();
        // A new save waits for its own replies only.
        this.numberOfItemsAlreadyLoadedFromWebview = 0;
        this.numberOfItemsMustBeLoadedFromWebview = 0;

        //GET HTML from question WebView
        questionWebview.loadUrl("javascript:" + FILECARD_JAVA_SCRIPT_INTERFACE + ".setHTML(document.body.innerHTML," + TYPE_QUESTION + ",1);");
        this.numberOfItemsMustBeLoadedFromWebview++;
        if (fileCardType == BYFilecardType.TEXT) {
            answerWebview.loadUrl("javascript:" + FILECARD_JAVA_SCRIPT_INTERFACE + ".setHTML(document.body.innerHTML," + TYPE_ANSWER + ",1);");
            this.numberOfItemsMustBeLoadedFromWebview++;
        } else if (fileCardType == BYFilecardType.MULTIPLE_CHOICE) {

            for (View view : multipleChoiceViews) {

                this.numberOfItemsMustBeLoadedFromWebview++;

                WebView multipleChoiceAnswer = view.findViewById(R.id.webviewAnswerMultipleChoice_editor);
                multipleChoiceAnswer.loadUrl("javascript:" + FILECARD_JAVA_SCRIPT_INTERFACE + ".setHTML(document.body.innerHTML," + TYPE_MULTIPLE_CHOICE_ANSWER + ", '" + view.getTag() + "');");


                WebView multipleChoiceInfo = view.findViewById(R.id.webviewInfo_editor);

                if (multipleChoiceInfo != null) {
                    this.numberOfItemsMustBeLoadedFromWebview++;
                    multipleChoiceInfo.loadUrl("javascript:" + FILECARD_JAVA_SCRIPT_INTERFACE + ".setHTML(document.body.innerHTML," + TYPE_MULTIPLE_CHOICE_INFO + ", '" + view.getTag() + "');");
                }
            }
        }

        this.numberOfItemsMustBeLoadedFromWebview++;

        cribWebview.loadUrl("javascript:" + FILECARD_JAVA_SCRIPT_INTERFACE + ".setHTML(document.body.innerHTML," + TYPE_CRIB + ",1);");
    }

    /**
     * Compares the media stored for the card with its freshly collected HTML.
     */
    private void deleteRemovedMediasFromFilecard() {
        deleteRemovedMediasFromHTML(this.mediaDao.loadMedias(this.newFileCard), getHTMLfromFilecard());
    }

    /**
     * The concatenation is used only for substring checks on file names. A null part turns into
     * the text "null" through string concatenation.
     */
    private String getHTMLfromFilecard() {
        String html = newFileCard.getQuestion() + newFileCard.getCrib();

        if (fileCardType == BYFilecardType.MULTIPLE_CHOICE) {
            for (BYChoice choice : ((BYFilecardMultipleChoice) newFileCard).getChoices()) {
                html += choice.getAnswer();
                html += choice.getExplanation();
            }
        } else {
            html += ((BYFilecardText) newFileCard).getAnswer();
        }

        return html;
    }

    /**
     * Media whose file name no longer occurs in the HTML is marked deleted and changed with a new
     * timestamp, updated in the DAO, and its file data removed.
     */
    private void deleteRemovedMediasFromHTML(List<BYMedia> medias, String html) {
        for (BYMedia media : medias) {
            if (!html.contains(media.getFilename())) {
                media.setDeleted(true);
                media.setChanged(true);
                media.setLastModified(System.currentTimeMillis());
                mediaDao.updateMedia(media);
                mediaDao.deleteDataFromFileSystem(media);
            }
        }
    }

    /**
     * Runs when the last expected reply arrives. For multiple choice, a new BYChoice is built per
     * row, in display order, from the mapped HTML and the toggle's selected state. Edit mode
     * copies order id, ids and cloud ids from the loaded card and updates it; a new card gets
     * order id 0 and is inserted. If the DAO call throws, the error dialog is shown and the media
     * steps and finish are skipped.
     */
    public void saveOrUpdateFilecard() {
        new SharedPreferencesUtil(getApplicationContext()).increaseChangedCounter();

        BYProgressDialog progressDialog = new BYProgressDialog(this, getResources().getString(R.string.save), false, 0);
        progressDialog.show();

        if (fileCardType == BYFilecardType.MULTIPLE_CHOICE) {
            for (View view : multipleChoiceViews) {
                BYChoice choice = new BYChoice();
                ToggleButton selectedButton = view.findViewById(R.id.listitem_multiplechoice_selected_editor);
                choice.setAnswer(multipleChoice.get(view.getTag()).getAnswer());
                choice.setExplanation(multipleChoice.get(view.getTag()).getExplanation());
                choice.setRight(selectedButton.isSelected());
                choice.setFilecard(((BYFilecardMultipleChoice) newFileCard));

                ((BYFilecardMultipleChoice) newFileCard).addChoice(choice);
            }
        }

        newFileCard.setChanged(true);

        newFileCard.setLessonId(parentLesson);

        newFileCard.setShareable(true);
        newFileCard.setLastModified(System.currentTimeMillis());
        newFileCard.setDeleted(false);

        try {
            if (filecardId > 0) {
                newFileCard.setOrderId(fileCardToEdit.getOrderId());
                newFileCard.setCloudId(fileCardToEdit.getCloudId());
                newFileCard.setFilecardId(filecardId);
                newFileCard.setLessonCloudId(fileCardToEdit.getLessonCloudId());
                MeltaVex2.dataManager().getFilecardDAO().updateFilecard(newFileCard);

            } else { // if it's a new card
                newFileCard.setOrderId(0);
                MeltaVex2.dataManager().getFilecardDAO().insertNewFilecard(newFileCard);
            }

        } catch (Exception e) {
            BYLogger.log("BYFilecardFormActivity saveOrUpdateFilecard", BYLogSettings.Module.UI, BYLogSettings.Level.e, ExceptionUtils.getStackTrace(e));
            progressDialog.dismiss();
            BYDialogCreator.getInstance(this).createErrorWhileSaving();
            return;
        }

        createNewMediaObjects();
        deleteRemovedMediasFromFilecard();
        // Every file in the media directory is deleted once the card is stored.
        deleteCopiedMediaFiles();
        MeltaVex2.listActivityState().setFilecardChanged(true);

        MeltaVex2.dataManager().getStatisticsOverviewDAO().updateStatisticsOverviewTable();
        progressDialog.dismiss();
        BYFilecardWebviewFormActivity.this.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A hidden hardware keyboard closes the full-screen editor; the editor page is reloaded in
        // every case so its height matches the new configuration.
        if (isFullScreen && newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
            hideFullscreenEditor();
        }
        initEditor();
    }

    @Override
    public void onBackPressed() {

        // In full screen, back only closes the editor. Otherwise the save dialog receives an undo
        // action that clears the media directory and calls the superclass finish.
        if (isFullScreen) {
            hideFullscreenEditor();

        } else {
            Callable<Void> undoAction = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    deleteCopiedMediaFiles();
                    BYFilecardWebviewFormActivity.super.finish();
                    return null;
                }
            };
            BYDialogCreator.getInstance(this).createSaveFilecard(undoAction);
        }

    }

    /**
     * Deletes each entry directly inside the media directory without recursing, and ignores the
     * delete results. A null listing, for a missing directory or a read error, deletes nothing.
     */
    private void deleteCopiedMediaFiles() {
        File folder = new File(MeltaVex2.mediaDirectory.getAbsolutePath());

        File[] listOfFiles = folder.listFiles();

        if (listOfFiles != null) {
            for (File file : listOfFiles) {
                file.delete();
            }
        }
    }

    /**
     * Screen height minus the theme's action bar height, when the theme defines one. For example,
     * 1920 − 168 = 1752.
     */
    private int getDeviceHeight() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        TypedValue tv = new TypedValue();

        int actionBarHeight = 0;
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

        return height - actionBarHeight;
    }

    class FilecardJavaScriptInterface {

        public FilecardJavaScriptInterface() {
        }

        @JavascriptInterface
        public void showDialogNotPremium() {
            BYDialogCreator.getInstance(BYFilecardWebviewFormActivity.this).createFilecardFormattingNotAllowed();
        }

        @JavascriptInterface
        public void jsOpenCameraOrGallery() {
            openCameraOrGallery();
        }

        /**
         * The top value from getBoundingClientRect is scaled by display density and rounded up.
         * For example, "52" at density 2.625 gives 136.5, which becomes 137; a fractional top
         * such as "52.5" is read as well.
         */
        @JavascriptInterface
        public void getTopOfTextfield(String top) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            float dpi = metrics.density;

            float editorCoords = Float.parseFloat(top);
            heightInDensityPixel = (int) Math.ceil(editorCoords * dpi);
        }

        // type "1": read for saving, "2": open in fullscreen editor, "3": back from fullscreen editor;
        // multiple choice items pass their view tag instead of "1"
        @JavascriptInterface
        public void setHTML(String html, int fieldType, String type) {

            // In save mode, image sources are first turned back into bare file names.
            if (type.equals("1")) {
                html = replaceMediaFileSrc(html);
            }

            switch (fieldType) {
                case BYFilecardWebviewFormActivity.TYPE_QUESTION:
                    if (type.equals("1")) {
                        newFileCard.setQuestion(html);

                        numberOfItemsAlreadyLoadedFromWebview++;
                    } else if (type.equals("2")) {
                        setFullscreenEditor(html);
                    } else if (type.equals("3")) {
                        setTextToWebview(lastTappedView, html);
                    }
                    break;
                case BYFilecardWebviewFormActivity.TYPE_ANSWER:
                    if (type.equals("1")) {
                        ((BYFilecardText) newFileCard).setAnswer(html);

                        numberOfItemsAlreadyLoadedFromWebview++;
                    } else if (type.equals("2")) {
                        setFullscreenEditor(html);
                    } else if (type.equals("3")) {
                        setTextToWebview(lastTappedView, html);
                    }
                    break;
                case BYFilecardWebviewFormActivity.TYPE_CRIB:
                    if (type.equals("1")) {
                        newFileCard.setCrib(html);

                        numberOfItemsAlreadyLoadedFromWebview++;
                    } else if (type.equals("2")) {
                        setFullscreenEditor(html);
                    } else if (type.equals("3")) {
                        setTextToWebview(lastTappedView, html);
                    }
                    break;
                case BYFilecardWebviewFormActivity.TYPE_MULTIPLE_CHOICE_ANSWER:
                    // Choice replies carry the row tag instead of "1", so every type other than
                    // "2" or "3" is a save reply; it is stored in the map under that tag after the
                    // same source rewrite.
                    if (type.equals("3")) {
                        setTextToWebview(lastTappedView, html);
                    } else if (type.equals("2")) {
                        setFullscreenEditor(html);
                    } else {
                        html = replaceMediaFileSrc(html);
                        multipleChoice.get(type).setAnswer(html);
                        numberOfItemsAlreadyLoadedFromWebview++;
                    }
                    break;
                case BYFilecardWebviewFormActivity.TYPE_MULTIPLE_CHOICE_INFO:
                    if (type.equals("3")) {
                        setTextToWebview(lastTappedView, html);
                    } else if (type.equals("2")) {
                        setFullscreenEditor(html);
                    } else {
                        html = replaceMediaFileSrc(html);
                        multipleChoice.get(type).setExplanation(html);
                        numberOfItemsAlreadyLoadedFromWebview++;
                    }
                    break;
                default:
                    break;
            }

            // Every save reply, "1" or a choice row's tag, is checked, so whichever reply arrives
            // last saves the card; saving runs on the UI thread.
            if (!type.equals("2") && !type.equals("3") && numberOfItemsAlreadyLoadedFromWebview == numberOfItemsMustBeLoadedFromWebview) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        saveOrUpdateFilecard();
                    }
                });
            }
        }

    }

    /**
     * Rewrites <br> into XML form so the XML parser does not treat the text after it as nested.
     * Each img's src is replaced by its name, and name is removed; for example, <img
     * name="abc.jpg" src="/m/abc.jpg"> becomes <img src="abc.jpg">. An img with no name ends up
     * with an empty src. Video or audio placeholders become a real video or audio element with
     * controls and that src.
     */
    public String replaceMediaFileSrc(String html) {
        Document doc = Jsoup.parse(html.replaceAll("<br>", "<br />"), "", Parser.xmlParser());

        Elements media = doc.select("img");
        for (Element el : media) {
            el.attr(ATTR_SRC, el.attr(ATTR_NAME));
            el.removeAttr(ATTR_NAME);

            String mediaType = el.attr(ATTR_MEDIATYPE);
            if (mediaType.equals(VIDEO_TAG) || mediaType.equals(AUDIO_TAG)) {
                Element videoElement = new Element(Tag.valueOf(el.attr(ATTR_MEDIATYPE)), "");
                videoElement.attr(ATTR_CONTROLS, ATTR_CONTROLS);
                videoElement.attr(ATTR_SRC, el.attr(ATTR_SRC));

                el.replaceWith(videoElement);
            }
        }
        return doc.html();
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        Menu menu = mode.getMenu();
        // The Paste item is found by its localized title; its click now runs pasteCleanText, and
        // returning true stops the default paste.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getTitle().equals(getString(android.R.string.paste))) {
                item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        pasteCleanText();
                        return true;
                    }
                });
            }
        }
        super.onActionModeStarted(mode);
    }

    /**
     * Takes the first clipboard item, parses it as HTML, keeps only the plain text, and inserts
     * that at the editor cursor; empty text, an empty clipboard or an item without text inserts
     * nothing.
     */
    private void pasteCleanText() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemAt(0).getText() == null) {
            return;
        }
        ClipData.Item item = clip.getItemAt(0);

        String str = Jsoup.parse(item.getText().toString()).text();
        if (str != null && !str.isEmpty()) {
            insertAtCursorToWebViewWithEditor(str);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.contentview_byfilecard_webview_form;
    }

}
