package com.raldetix.emojimm.model;

/**
 * One search result: the package's id, category and images, and the title shown for it. Plain data
 * holder; every field starts null, including the Integer ones.
 */
public class PackageInfo {
    public String title;
    public String imagePath;
    public Integer packageId;
    public String serverHost;
    public Integer categoryId;
}
