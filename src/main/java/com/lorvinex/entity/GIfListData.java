package com.lorvinex.entity;

import com.lorvinex.ttkvod.usercomment.ImagePath;

import java.util.List;

/**
 * One page of GIF pictures a user can attach to a comment.
 */
public class GIfListData extends BaseEntity {

    D d;

    public D getD() {
        return d;
    }

    public static class D {

        List<ImagePath> data;

        public List<ImagePath> getData() {
            return data;
        }

    }

    @Override
    public String toString() {
        return "GIfListData{" + "d=" + d + "} " + super.toString();
    }
}
