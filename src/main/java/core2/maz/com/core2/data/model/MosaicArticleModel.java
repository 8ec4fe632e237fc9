/*
 * Holds the entries for one mosaic row: two ItemNAd articles, a Menu as the third entry, two int
 * positions and a view type. All fields are plain mutable state filled through setters. Any
 * reference that is never set stays null and any int stays 0, so a row built with fewer setters
 * hands those defaults to whoever reads it.
 */
package core2.maz.com.core2.data.model;

public class MosaicArticleModel {
    private ItemNAd article1;
    private ItemNAd article2;
    private Menu article3;
    private int position;
    private int secondPosition;
    private int viewType;

    public ItemNAd getArticle1() {
        return article1;
    }

    public ItemNAd getArticle2() {
        return article2;
    }

    public Menu getArticle3() {
        return article3;
    }

    public int getPosition() {
        return position;
    }

    public int getSecondPosition() {
        return secondPosition;
    }

    public int getViewType() {
        return viewType;
    }

    public void setArticle1(ItemNAd article1) {
        this.article1 = article1;
    }

    public void setArticle2(ItemNAd article2) {
        this.article2 = article2;
    }

    public void setArticle3(Menu article3) {
        this.article3 = article3;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSecondPosition(int secondPosition) {
        this.secondPosition = secondPosition;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
