package jp.quavalor.popinfo.sdk.data;

/**
 * Mutable holder pairing an info category string with a list category string.
 */
public class PopinfoCategoryData {
    public String infoCategory;
    public String listCategory;
}
