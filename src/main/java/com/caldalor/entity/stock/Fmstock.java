/*
 * A search result entry of code, pinyin initials, name and type. Code and name can be read back,
 * while the pinyin initials and type can only be set.
 */
package com.caldalor.entity.stock;

/**
 * A search.php result line: code, pinyin initials, name and type.
 */
public class Fmstock {
    private String code;
    private String namePinyinShort;
    private String name;
    private String type;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setNamePinyinShort(String namePinyinShort) {
        this.namePinyinShort = namePinyinShort;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }
}
