/*
 * Feedback request holding text, an email, and image URLs each wrapped in a FeedbackImage.
 */
package com.sytavik.welretra.protocol.model;

import java.util.List;

public class FeedbackParam {
    public String content;
    public String email;
    public List<FeedbackImage> imgurllist;

    public static class FeedbackImage {
        public String url;
    }
}
