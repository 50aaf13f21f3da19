/*
 * Serializable value object for one diary record. RecordDBUtilities fills it from the local
 * database cursor and writes it back column by column. Field names match the table's columns, and
 * every field except id is a string, including look, which callers parse as an integer.
 */
package com.quatefen.memo.customerinfo;

import java.io.Serializable;

/**
 * 一条日记记录，字段与服务器返回的record一致；缺少的照片或语音为字符串"null"
 */
public class RecordItemInfo implements Serializable {
    private int id;
    private String date;
    private String username;
    private String look;
    private String lable;
    private String word;
    private String smallphoto;
    private String photo;
    private String voice;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getLook() {
        return look;
    }

    public void setLook(String look) {
        this.look = look;
    }

    public String getLable() {
        return lable;
    }

    public void setLable(String lable) {
        this.lable = lable;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getSmallphoto() {
        return smallphoto;
    }

    public void setSmallphoto(String smallphoto) {
        this.smallphoto = smallphoto;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    //同一id即同一条记录
    @Override
    public boolean equals(Object o) {
        return o instanceof RecordItemInfo && ((RecordItemInfo) o).id == id;
    }

    @Override
    public int hashCode() {
        // Using id as the hash keeps hashCode consistent with equals, so records with the same id
        // collapse in sets and maps whatever their other fields hold.
        return id;
    }
}
