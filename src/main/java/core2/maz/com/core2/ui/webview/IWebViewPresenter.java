/*
 * Declares the user actions the article screen forwards to its presenter, such as crop, share,
 * save and menu taps, plus getting and deleting a pdf by title.
 */
package core2.maz.com.core2.ui.webview;

import java.io.File;

/**
 * What the article pager asks of its presenter.
 */
public interface IWebViewPresenter {

    void performClickOnImageCropOption();

    void performClickOnShareArticle();

    void performClickOnSaveArticle();

    void performClickToGoGigyaActivity();

    void performClickOnContentMenuOption(String contentDeepLinkUrl);

    void performClickOnHomeMenuOption();

    File getPdfFilePath(String titleName);

    void deletaPdfFile(String titleName);
}
