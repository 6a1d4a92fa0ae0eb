package com.ralrebex.anim.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A saved recognition: the top result's name and score, the raw response and the photo, so the
 * history screen can rebuild the page without a network call.
 */
@Table(name = "anim_history")
public class AnimDBModel {

    /**
     * Assigned by the database (autoGen), never by the app, which has no setter; read it from a
     * loaded row, as the history screen does for its id extra.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "imageData")
    private String imageData; //图片的Base64
    @Column(name = "data")
    private byte[] data; //图片
    @Column(name = "result")
    private String result; //接口返回的原始结果
    @Column(name = "name")
    private String name;
    /**
     * Kept as the service's decimal string, e.g. "0.29", not the double AnimModel parses.
     */
    @Column(name = "score")
    private String score;

    public int getId() {
        return id;
    }

    public void setImageData(String imageData) {
        this.imageData = imageData;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }
}
