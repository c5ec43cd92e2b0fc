package com.lorvinex.entity;

/**
 * Answer to an image upload: d.url is where the image now lives.
 */
public class AvatarData extends BaseEntity {

    D d;

    public D getD() {
        return d;
    }

    public static class D {

        String url;

        public String getUrl() {
            return url;
        }

    }

    @Override
    public String toString() {
        return "AvatarData{" + "d=" + d + "} " + super.toString();
    }
}
