package app.dorteren.model;

/** The page's share content (shareMessage). */
public class ShareData {
    public String title;
    public String titleUrl;
    public String text;
    public String imageUrl;
}
