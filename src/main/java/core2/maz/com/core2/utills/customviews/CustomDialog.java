/*
 * Shows a title-less dialog with three actions for a cropped screenshot that FileManager keeps
 * under the name "screenshot". Cancel deletes that temp file, save hands off to the caller's
 * OnSaveCroppedImage, and share sends the file plus a text link through the system share chooser.
 * The constructor only stores its arguments, and onCreate builds the layout and wires every button
 * to onClick, which dismisses the dialog after each action. The share text is chosen from the menu
 * item and from its parent in the app feed.
 */
package core2.maz.com.core2.utills.customviews;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import core2.maz.com.core2.R;
import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.features.analytics.GoogleAnalyaticHandler;
import core2.maz.com.core2.managers.FileManager;

import java.io.File;

public class CustomDialog extends Dialog implements
        android.view.View.OnClickListener {

    private Context context;
    private Button buttonCancel;
    private LinearLayout shareImage;
    private LinearLayout saveImageInGallery;
    private Menu menu;
    private String title;
    private String url;
    private OnSaveCroppedImage onSaveCroppedImage;

    public CustomDialog(Context context, String url,
                        Menu menu, String title, OnSaveCroppedImage onSaveCroppedImage) {
        super(context);
        this.context = context;
        this.url = url;
        this.title = title;
        this.menu = menu;
        this.onSaveCroppedImage = onSaveCroppedImage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog_layout);
        // Runs after setContentView because the findViewById lookups need the inflated layout.
        initializeView();
    }

    private void initializeView() {
        saveImageInGallery = findViewById(R.id.saveImageInGallery);
        shareImage = findViewById(R.id.shareImage);
        buttonCancel = findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(this);
        shareImage.setOnClickListener(this);
        saveImageInGallery.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.buttonCancel) {
            FileManager.deleteImageInTempFile("screenshot");
            dismiss();
        } else if (id == R.id.saveImageInGallery) {
            // Unlike cancel, this branch does not delete the temp file, so handling it is left to
            // the callback.
            onSaveCroppedImage.saveImage();
            dismiss();
        } else if (id == R.id.shareImage) {
            shareImage();
            dismiss();
        }
    }

    private void shareImage() {
        File finalFile = FileManager.getCropedImageFileName("screenshot");

        // For N and above we need to use FileProvider to share files.
        Uri fileUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = FileProvider.getUriForFile(context,
                    "com.torlelor.bbwa.provider", finalFile);
        } else {
            fileUri = Uri.fromFile(finalFile);
        }

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("image/*");

        // The share text depends on the parent of this item, which is looked up by identifier in
        // the feed.
        Menu parentMenu = AppFeedManager.getParent(menu.getIdentifier());

        String link = AppConstants.isAmazon ? "https://www.amazon.com/gp/mas/dl/android?p=" :
                "https://play.google.com/store/apps/details?id=";

        // Picks the text link. A shareable parent with no hpub URL gives the item's source URL, or
        // its content URL when the source URL is null. A shareable parent with an hpub URL gives
        // the content URL. A non-shareable parent gives the store link plus this app's package
        // name. Each choice ends with a blank line, so a content URL "x" becomes "x\n\n".
        sendIntent.putExtra(Intent.EXTRA_TEXT, parentMenu.isShareable() ? parentMenu.getHpubUrl() == null ?
                menu.getSourceUrl() != null ?
                        menu.getSourceUrl() + "\n\n" : menu.getContentUrl() + "\n\n" :
                menu.getContentUrl() + "\n\n" :
                link + context.getPackageName() + "\n\n");
        sendIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.kAppName));

        // For N and above we need to grant permission to any app requiring access the content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        context.startActivity(Intent.createChooser(sendIntent, "Share"));
        // Logged as soon as the chooser is started, whether or not the user completes the share.
        GoogleAnalyaticHandler.logEventToGA("Share", "Clippings Share", GoogleAnalyaticHandler.getItemPath(menu));
    }

    /**
     * Implemented by the caller to save the image when the gallery action is tapped.
     */
    public interface OnSaveCroppedImage {
        void saveImage();
    }
}
