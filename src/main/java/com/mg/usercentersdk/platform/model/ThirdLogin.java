package com.mg.usercentersdk.platform.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * A third-party login entry from init: its id (the provider), name, icon URL and whether it is used.
 */
public class ThirdLogin {

    private String id;
    private String name;
    private String icon;
    private String used;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setUsed(String used) {
        this.used = used;
    }

    public IconLoader getIconLoader() {
        return new IconLoader(icon);
    }

    /**
     * Loads an icon off the main thread and sets it on a view; a failed load leaves the view as it is.
     */
    public static class IconLoader {

        private final String url;

        public IconLoader(String url) {
            this.url = url;
        }

        public void attachBitmapTo(final ImageView view) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try (InputStream in = new URL(url).openStream()) {
                        final Bitmap bitmap = BitmapFactory.decodeStream(in);
                        if (bitmap != null) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    view.setImageBitmap(bitmap);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }
}
