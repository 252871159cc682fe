/*
 * One self-care entry: type, title and image, plus a nested Data holding image and html strings.
 */
package com.priveren.letstalk.model;

public class SelfCareData {
    public String type;
    public String title;
    public String image;
    public Data data;

    public static class Data {
        public String image;
        public String html;
    }
}
