/*
 * Holds one word entry's id, word, type and meaning as strings; the meaning accessors are
 * getMeaniing and setMeaniing, matching the field.
 */
package com.talmetia.books.ModelClass;

public class g2gItem {
    /**
     * The fields are package-private, so same-package code can bypass the accessors.
     */
    String Id;
    String Word;
    String Type;
    String Meaniing;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getWord() {
        return Word;
    }

    public void setWord(String word) {
        Word = word;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getMeaniing() {
        return Meaniing;
    }

    public void setMeaniing(String meaniing) {
        Meaniing = meaniing;
    }
}
