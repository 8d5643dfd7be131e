/*
 * Room entity for one row of the idiom table. Room maps each private field to a column of the same
 * name through the public getters and setters, which is why every field has both. The same names
 * let a field-name based parser read an idiom from the data file straight into this class.
 */
package com.mj.tv.appstore.pojo;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * 成语：表 idiom 的一行，字段名也是成语数据文件里的键
 */
@Entity(tableName = "idiom")
public class IdiomBean {

    /**
     * With autoGenerate, Room treats an id of 0 as unset and assigns the next id on insert; a bean
     * read back from the table carries the stored id.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String derivation;
    private String example;
    private String explanation;
    private String pinyin;
    private String word;
    private String abbreviation;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDerivation() {
        return derivation;
    }

    public void setDerivation(String derivation) {
        this.derivation = derivation;
    }

    public String getExample() {
        return example;
    }

    public void setExample(String example) {
        this.example = example;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }
}
