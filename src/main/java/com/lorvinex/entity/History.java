/*
 * Describes one playback history record, mapped to the new_history_model table through the Table
 * and Column annotations, with getters that adjust stored values on read. Fields without a Column
 * annotation (isTitle, num and movie_id) are not part of the mapping. The setters keep num equal
 * to the mapped extra1 column, so either name can be used. On read, negative position and duration
 * become 0, a null source_name becomes an empty string, and the tag time is computed from time.
 */
package com.lorvinex.entity;

import com.lorvinex.sql.Column;
import com.lorvinex.sql.Table;
import com.lorvinex.tools.ComputingTime;

import java.io.Serializable;

@Table(name = "new_history_model")
public class History implements Serializable {

    @Column(name = "device_type")
    int device_type;
    @Column(name = "duration")
    long duration;
    @Column(name = "extra1")
    int extra1;
    @Column(name = "extra2")
    int extra2;
    @Column(name = "extra3")
    String extra3;
    @Column(name = "his_id")
    int his_id;
    @Column(name = "his_type")
    int his_type;
    /**
     * The movie_id column is bound to the field id, not to movie_id. It is the only column marked
     * unique, so id is what identifies a row.
     */
    @Column(isUnique = true, name = "movie_id")
    int id;
    boolean isTitle;
    @Column(name = "is_update")
    int isUpdate;
    int movie_id;
    @Column(name = "movie_name")
    String movie_name;
    int num;
    @Column(name = "position")
    long position;
    @Column(name = "source_id")
    int source_id;
    @Column(name = "source_model")
    int source_model;
    @Column(name = "source_name")
    String source_name;
    @Column(name = "tag_time")
    int tag_time;
    @Column(name = "time")
    int time;

    public History() {
    }

    public int getHis_id() {
        return this.his_id;
    }

    public void setHis_id(int his_id) {
        this.his_id = his_id;
    }

    public int getNum() {
        return this.num;
    }

    /**
     * Also writes extra1, so num and the stored extra1 column stay equal when set through this
     * setter or setExtra1.
     */
    public void setNum(int num) {
        this.num = num;
        this.extra1 = num;
    }

    public int getSource_id() {
        return this.source_id;
    }

    public void setSource_id(int source_id) {
        this.source_id = source_id;
    }

    public int getSource_model() {
        return this.source_model;
    }

    public void setSource_model(int source_model) {
        this.source_model = source_model;
    }

    public String getSource_name() {
        // A null name reads as an empty string, so callers can compare or concatenate without a
        // null check.
        return this.source_name == null ? "" : this.source_name;
    }

    public void setSource_name(String source_name) {
        this.source_name = source_name;
    }

    public int getHis_type() {
        return this.his_type;
    }

    public void setHis_type(int his_type) {
        this.his_type = his_type;
    }

    public String getMovie_name() {
        return this.movie_name;
    }

    public void setMovie_name(String movie_name) {
        this.movie_name = movie_name;
    }

    public int getMovie_id() {
        return this.movie_id;
    }

    public void setMovie_id(int movie_id) {
        this.movie_id = movie_id;
    }

    public int getDevice_type() {
        return this.device_type;
    }

    public void setDevice_type(int device_type) {
        this.device_type = device_type;
    }

    public long getDuration() {
        // A negative stored duration reads as 0: for example, -1 gives 0 while 5000 is returned
        // unchanged. The field itself keeps the negative value.
        return this.duration >= 0 ? this.duration : 0;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getPosition() {
        // Clamped the same way as duration: a negative stored position reads as 0 and a
        // non-negative one is returned as is.
        return this.position >= 0 ? this.position : 0;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public int getTag_time() {
        // Derives the value from time instead of returning the stored tag_time field. time is
        // rendered with the date-only pattern yyyy-MM-dd, " 00:00:00" is appended, and the string
        // is converted back by ComputingTime.getTime. As a result, two records whose time renders
        // to the same date get the same tag value.
        String initTime = ComputingTime.getInitTime("yyyy-MM-dd", this.time);
        int time = ComputingTime.getTime(initTime + " 00:00:00");
        return time;
    }

    public void setTag_time(int tag_time) {
        this.tag_time = tag_time;
    }

    public boolean isTitle() {
        return this.isTitle;
    }

    public void setIsTitle(boolean isTitle) {
        this.isTitle = isTitle;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTime() {
        return this.time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getIsUpdate() {
        return this.isUpdate;
    }

    public void setIsUpdate(int isUpdate) {
        this.isUpdate = isUpdate;
    }

    public int getExtra1() {
        return this.extra1;
    }

    public void setExtra1(int extra1) {
        this.extra1 = extra1;
        // Mirrors setNum in the other direction, keeping num equal to extra1 so code reading
        // either name sees the same count.
        this.num = extra1;
    }

    public int getExtra2() {
        return this.extra2;
    }

    public void setExtra2(int extra2) {
        this.extra2 = extra2;
    }

    public String getExtra3() {
        return this.extra3;
    }

    public void setExtra3(String extra3) {
        this.extra3 = extra3;
    }

    public String toString() {
        // Reports the stored tag_time field, not the value getTag_time derives from time; num is
        // not listed.
        return "History{device_type=" + this.device_type + ", isTitle=" + this.isTitle + ", id=" + this.id + ", tag_time=" + this.tag_time + ", time=" + this.time + ", position=" + this.position + ", duration=" + this.duration + ", extra1=" + this.extra1 + ", extra2=" + this.extra2 + ", extra3='" + this.extra3 + '\'' + ", isUpdate=" + this.isUpdate + ", movie_id=" + this.movie_id + ", movie_name='" + this.movie_name + '\'' + ", his_type=" + this.his_type + ", source_id=" + this.source_id + ", source_name='" + this.source_name + '\'' + ", source_model=" + this.source_model + '}';
    }
}
