package com.lorvinex.entity;

/**
 * Answer to asking whether a movie is a favourite of the user (d.is_favorite 1 = yes).
 */
public class IsFavorite extends BaseEntity {

    D d;

    public D getD() {
        return d;
    }

    public static class D {

        int is_favorite;

        public int getIs_favorite() {
            return is_favorite;
        }

    }

    @Override
    public String toString() {
        return "IsFavorite{" + "d=" + d + "} " + super.toString();
    }
}
