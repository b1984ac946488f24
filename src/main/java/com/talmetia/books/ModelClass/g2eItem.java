/*
 * Holds one word entry's id, word, type and meaning as strings, with a getter and setter for each
 * and no checks on the values.
 */
package com.talmetia.books.ModelClass;

public class g2eItem {
    /**
     * The fields are package-private, so classes in this package can read them without the
     * getters.
     */
    String Id;
    String Word;
    String type;
    String Meaning;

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
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMeaning() {
        return Meaning;
    }

    public void setMeaning(String meaning) {
        Meaning = meaning;
    }
}
