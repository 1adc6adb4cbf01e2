package com.galridex.camera.masksnap.Idea;

// one app of the feed: its name, logo (icon), package and banner image
public class IdeaItem {

    private final String title, icon, appPackage, banner;

    public IdeaItem(String title, String icon, String appPackage, String banner) {
        this.title = title;
        this.icon = icon;
        this.appPackage = appPackage;
        this.banner = banner == null ? "" : banner;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public String getBanner() {
        return banner;
    }
}
