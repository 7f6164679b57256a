package com.raldetix.emojimm.model;

/**
 * Plain data holder; every field starts null, including the Integer ones.
 */
public class PackageInfo2 {
    public String title;
    public String author;
    public Integer size;
    public String url;
    public Integer count;
}
