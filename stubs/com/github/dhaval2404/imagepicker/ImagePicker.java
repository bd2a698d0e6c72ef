/*
 * Stand-in for the ImagePicker library (com.github.dhaval2404.imagepicker), which no registry here
 * serves: asks the system for one image of the given types; it does no cropping.
 */
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

public class ImagePicker {
    public static final int REQUEST_CODE = 2404;
    public static final int RESULT_ERROR = 64;
    public static final String EXTRA_ERROR = "extra.error";
    public static final Companion Companion = new Companion();

    public static class Companion {
        public Builder with(Activity activity) {
            return new Builder(activity);
        }

        /**
         * The File of the result's file: URI.
         */
        public File getFile(Intent data) {
            return new File(data.getData().getPath());
        }

        public String getError(Intent data) {
            String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
            return error == null ? "Unknown error" : error;
        }
    }

    public static class Builder {
        private final Activity activity;
        private String[] mimeTypes = {"image/*"};

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder crop() {
            return this;
        }

        public Builder galleryMimeTypes(String[] mimeTypes) {
            this.mimeTypes = mimeTypes;
            return this;
        }

        public Builder galleryOnly() {
            return this;
        }

        /**
         * Sends a plain ACTION_GET_CONTENT to the system, while the library opens its own picker
         * activity; both use REQUEST_CODE.
         */
        public void start() {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }
}
