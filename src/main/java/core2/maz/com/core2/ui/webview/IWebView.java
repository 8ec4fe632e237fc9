/*
 * Declares the callbacks a presenter uses to drive the article screen: acting on the current
 * article, paging and results, reading shared preferences, and three navigation methods.
 */
package core2.maz.com.core2.ui.webview;

import android.content.SharedPreferences;

import core2.maz.com.core2.data.model.Menu;

import java.util.ArrayList;

/**
 * What WebViewPresenter asks of the article pager.
 */
public interface IWebView {

    void cropArticle();

    void shareArticle();

    void handleSaveAction();

    void showAlertDialog(int message);

    boolean isLocked();

    Menu getSelectedMenu();

    ArrayList<Menu> getMenuList();

    void setCurrentItem(int position);

    void setWebResult(int resultCode);

    SharedPreferences getSharedPreferenceObject(String name);

    void goToBaseActivityLoginMethod();

    void goToLoginActivity();

    void goToGigyaActivity();
}
