/*
 * Dialog offering three actions on a cropped screenshot that FileManager keeps under the name
 * screenshot: share it, save it to the gallery, or cancel. onCreate inflates the layout and wires
 * the three views to onClick, which runs the chosen action and then dismisses the dialog. Sharing
 * and saving both log a ClipShare event to mParticle with the section title and this dialog's
 * title. Cancelling deletes the temporary image instead.
 */
package core2.maz.com.core2.utills;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import core2.maz.com.core2.R;
import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.managers.AppFeedManager;
import core2.maz.com.core2.managers.FileManager;
import core2.maz.com.core2.managers.MParticleHandler;
import core2.maz.com.core2.model.Menu;

public class CustomDialog extends Dialog implements View.OnClickListener {
    private String url, title;
    private LinearLayout saveImageInGallery;
    private LinearLayout shareImage;
    private Context context;
    private Button buttonCancel;

private Menu menu;
    public CustomDialog(Context context, String url, Menu menu, String title) {
        super(context);
        this.context = context;
        this.url = url;
        this.title=title;
        this.menu=menu;

    }

    private void initializeView() {
        saveImageInGallery = (LinearLayout) findViewById(R.id.saveImageInGallery);
        shareImage = (LinearLayout) findViewById(R.id.shareImage);
        buttonCancel = (Button) findViewById(R.id.buttonCancel);

        buttonCancel.setOnClickListener(this);
        shareImage.setOnClickListener(this);
        saveImageInGallery.setOnClickListener(this);
    }

    private void shareImage() {
        Uri uri = Uri.fromFile(FileManager.getCropedImageFileName("screenshot"));
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("image/*");
        // Shareability and the hpub URL are read from the parent of the given menu, looked up by
        // its identifier. The links themselves come from the menu.
        Menu menu1=AppFeedManager.getParent(menu.getIdentifier());
        String playStoreUrl="";
       if(AppConstants.isAmazon ){
          playStoreUrl ="https://www.amazon.com/gp/mas/dl/android?p=";
        }
        else
            playStoreUrl = "https://play.google.com/store/apps/details?id=" ;
        // If the parent is shareable and has no hpub URL, the text is the source URL when present,
        // else the content URL. A shareable parent with an hpub URL gives the content URL.
        // Otherwise the text is a store link ending in the package name. Each choice is followed
        // by two newlines.
        intent.putExtra(android.content.Intent.EXTRA_TEXT,menu1.isShareable()?
                (menu1.getHpubUrl()==null?(menu.getSourceUrl()!=null?menu.getSourceUrl()+"\n\n":menu.getContentUrl()+"\n\n"):menu.getContentUrl()+"\n\n"):
                playStoreUrl + context.getPackageName()+"\n\n");

        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
        context.startActivity(Intent.createChooser(intent,"Share"));
        MParticleHandler.logEventToMParticleServer("Content","ClipShare", AppFeedManager.sectionTitle+"|"+title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonCancel:
                FileManager.deleteImageInTempFile("screenshot");
                this.dismiss();
                break;
            case R.id.shareImage:
                shareImage();
                this.dismiss();
                break;
            case R.id.saveImageInGallery:
                FileManager.saveCropImageInGallery(context);
                MParticleHandler.logEventToMParticleServer("Content","ClipShare", AppFeedManager.sectionTitle+"|"+title);
                this.dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is set, and initializeView needs the
        // inflated layout for findViewById, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog_layout);
        initializeView();
    }
}
